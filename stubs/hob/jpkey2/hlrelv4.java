// Stand-in for the licence library's release file reader (outside code, not served); it reads no release.
package hob.jpkey2;

import java.io.IOException;

public class hlrelv4
{
	/** Contents of a release file. */
	public static class ds_file_content
	{
		public ds_rel_info dsc_rel_info;
		public ds_key_data dsc_key_data; // may be null
		public ds_key_info dsc_key_info;
	}

	public static class ds_rel_info
	{
		public String strc_product_name;
		public String strc_revision;
		public String strc_version;
		public String strc_release;
		public String strc_serial;
		public int imc_product_id;
		public int imc_components;
	}

	public static class ds_key_data
	{
		public int imc_version;
		public int imc_variant;
		public int imc_components;
		public boolean boc_expires;
		public ds_date dsc_expiring_date;
	}

	public static class ds_date
	{
		public long ilc_time_in_millis;

		public long m_get_time_in_millis()
		{
			return ilc_time_in_millis;
		}
	}

	public static class ds_key_info
	{
		public String strc_key;
	}

	/**
	 * Never reads a release: every file is refused with an IOException.
	 */
	public static ds_file_content m_read_release(byte[] byrp_data, int imp_off, int imp_len) throws IOException
	{
		throw new IOException("Cannot read the release file: no release is accepted.");
	}
}
