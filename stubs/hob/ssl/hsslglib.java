// Stand-in for the separate SSL library's configuration helpers (outside code, not served).
package hob.ssl;

public class hsslglib
{
	/**
	 * Checks a configuration file; returns 0 when valid. Bit 0 of imrp_out[0] set means no
	 * certificate database is needed.
	 */
	public static int H5N(byte[] byrp_cfg, int imp_len, int[] imrp_out)
	{
		throw new UnsupportedOperationException("The configuration check comes with the SSL library issue");
	}

	/**
	 * Turns a password into the stored password-file form in byrrp_out[0] (length in
	 * imrp_out_len[0]); returns 0 when done.
	 */
	public static int GPD(byte[] byrp_pw, int imp_off, int imp_len, int imp_p1, int imp_p2, byte[][] byrrp_out, int[] imrp_out_len)
	{
		throw new UnsupportedOperationException("The password file comes with the SSL library issue");
	}
}
