// Stand-in for the terminal emulator's session object (outside code, not served).
package hob.te;

import hob.comm.DSSUP;

/**
 * One emulator session: its schemes (228613 = display, 229121 = connection), its
 * communication part and the user's logon, as the emulator (a test) gives them.
 */
public class Soul
{
	/** The session's communication part; ds is its data-stream handler. */
	public static class Comm
	{
		public DSSUP ds;
	}

	private final SchDisp dsc_disp;
	private final SchConn dsc_conn;
	private final Comm dsc_comm = new Comm();
	private final String strc_user;
	private final String strc_pwd;

	public Soul(SchDisp dsp_disp, SchConn dsp_conn, DSSUP dsp_ds, String strp_user, String strp_pwd)
	{
		dsc_disp = dsp_disp;
		dsc_conn = dsp_conn;
		dsc_comm.ds = dsp_ds;
		strc_user = strp_user;
		strc_pwd = strp_pwd;
	}

	/** The display scheme (228613) or the connection scheme (229121); null for other ids. */
	public Object getScheme(int imp_id)
	{
		return (imp_id == 228613) ? dsc_disp : (imp_id == 229121) ? dsc_conn : null;
	}

	public SchConn getActiveConnScheme() { return dsc_conn; }
	public Comm getComm() { return dsc_comm; }
	public String getUserName() { return strc_user; }
	public String getUserPwd() { return strc_pwd; }
}
