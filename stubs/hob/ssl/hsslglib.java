// Stand-in for the separate SSL library's configuration helpers (outside code, not served).
package hob.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

/**
 * The stand-in's file forms. hclient.cfg is a properties text with two optional keys: cdb
 * (yes, the default: the PKCS#12 store hclient.cdb, opened with the SSL password, holds the
 * trusted certificates and the client key; no: the JDK's trust store is used) and protocols
 * (TLS versions, comma separated). hclient.pwd is "PWD1:" followed by the password's bytes.
 */
public class hsslglib
{
	private static final byte[] BYRS_PWD_TAG = "PWD1:".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Checks a configuration file; returns 0 when valid, -1 if not. Bit 0 of imrp_out[0] set means no
	 * certificate database is needed.
	 */
	public static int H5N(byte[] byrp_cfg, int imp_len, int[] imrp_out)
	{
		Properties dsl_cfg = m_read_cfg(byrp_cfg, imp_len);
		if (dsl_cfg == null)
			return -1;
		imrp_out[0] = dsl_cfg.getProperty("cdb", "yes").equals("no") ? 1 : 0;
		return 0;
	}

	/** The settings of a configuration, or null when a key is unknown or cdb is not yes / no. */
	static Properties m_read_cfg(byte[] byrp_cfg, int imp_len)
	{
		Properties dsl_cfg = new Properties();
		try
		{
			dsl_cfg.load(new ByteArrayInputStream(byrp_cfg, 0, imp_len));
		}
		catch (IOException | RuntimeException dsl_exc)
		{
			return null;
		}
		for (String strl_key : dsl_cfg.stringPropertyNames())
		{
			if (!strl_key.equals("cdb") && !strl_key.equals("protocols"))
				return null;
		}
		return dsl_cfg.getProperty("cdb", "yes").matches("yes|no") ? dsl_cfg : null;
	}

	/**
	 * Turns imp_len password bytes from imp_off into the password-file form in byrrp_out[0] (length
	 * in imrp_out_len[0]); returns 0, or -1 for a bad range. imp_p1 and imp_p2 pick a form in the
	 * library; the stand-in has one form only.
	 */
	public static int GPD(byte[] byrp_pw, int imp_off, int imp_len, int imp_p1, int imp_p2, byte[][] byrrp_out, int[] imrp_out_len)
	{
		if (byrp_pw == null || imp_off < 0 || imp_len < 0 || imp_off + imp_len > byrp_pw.length)
			return -1;
		byte[] byrl_out = Arrays.copyOf(BYRS_PWD_TAG, BYRS_PWD_TAG.length + imp_len);
		System.arraycopy(byrp_pw, imp_off, byrl_out, BYRS_PWD_TAG.length, imp_len);
		byrrp_out[0] = byrl_out;
		imrp_out_len[0] = byrl_out.length;
		return 0;
	}

	/** The password bytes of a password file, or null when it is not in the form GPD writes. */
	static byte[] m_read_pwd(byte[] byrp_file, int imp_len)
	{
		if (byrp_file == null || imp_len < BYRS_PWD_TAG.length
				|| !Arrays.equals(byrp_file, 0, BYRS_PWD_TAG.length, BYRS_PWD_TAG, 0, BYRS_PWD_TAG.length))
			return null;
		return Arrays.copyOfRange(byrp_file, BYRS_PWD_TAG.length, imp_len);
	}
}
