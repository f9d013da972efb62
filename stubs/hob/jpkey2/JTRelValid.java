// Stand-in for the licence library's release check (outside code, not served); it refuses every release.
package hob.jpkey2;

import hob.jpkey2.res.JTPKConst;

public class JTRelValid
{
	/**
	 * Refuses every release: strrp_ret[0] gets the title, strrp_ret[1] the error message, and
	 * the result is 1, which the caller treats as expired.
	 */
	public static int m_validate(int imp_prod_id, hlrelv4.ds_file_content dsp_content, boolean bop_flag, int imp_mkv, String[] strrp_ret)
	{
		JTPKConst dsl_res = JTPKConst.m_get_by_locale(null);
		strrp_ret[0] = dsl_res.STRC_TTL_ERROR;
		strrp_ret[1] = dsl_res.STRC_MSG_RELFILE_ERROR;
		return 1;
	}
}
