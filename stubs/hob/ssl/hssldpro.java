// Stand-in for the separate SSL library's client set-up (outside code, not served).
package hob.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client set-up on an HSISTR, with JSSE doing the TLS work (forms of the files: see hsslglib).
 * Retcode gets 0, -3 (configuration or certificate database unusable), -410 (password file not
 * in the stand-in's form) or -411 (wrong password). A server certificate that the database (or
 * without one the JDK's trust store) does not trust is handed to the HSISTR's ask-user method,
 * which accepts it by returning 1. Entity bit 2 (compression off) needs nothing: JSSE never
 * compresses.
 */
public class hssldpro
{
	SSLContext dsc_context;
	String[] strrc_protocols; // null = JSSE's defaults

	public hssldpro(HSISTR dsp_hsistr)
	{
		dsp_hsistr.Retcode = -3;
		Properties dsl_cfg = hsslglib.m_read_cfg(dsp_hsistr.pCfgDataBuf, dsp_hsistr.CfgDataLen);
		if (dsl_cfg == null)
			return;
		byte[] byrl_pw = (dsp_hsistr.CfgPwdType == 1) ? hsslglib.m_read_pwd(dsp_hsistr.pCfgPwdBuf, dsp_hsistr.CfgPwdLen)
				: Arrays.copyOf(dsp_hsistr.pCfgPwdBuf, dsp_hsistr.CfgPwdLen);
		if (byrl_pw == null)
		{
			dsp_hsistr.Retcode = -410;
			return;
		}
		char[] achl_pw = new String(byrl_pw).toCharArray();
		try
		{
			KeyStore dsl_cdb = null;
			KeyManagerFactory dsl_kmf = null;
			if (dsl_cfg.getProperty("cdb", "yes").equals("yes"))
			{
				if (dsp_hsistr.pCertDataBuf == null)
					return;
				dsl_cdb = KeyStore.getInstance("PKCS12");
				dsl_cdb.load(new ByteArrayInputStream(dsp_hsistr.pCertDataBuf, 0, dsp_hsistr.CertDataLen), achl_pw);
				dsl_kmf = KeyManagerFactory.getInstance("SunX509");
				dsl_kmf.init(dsl_cdb, achl_pw);
			}
			TrustManagerFactory dsl_tmf = TrustManagerFactory.getInstance("PKIX");
			dsl_tmf.init(dsl_cdb);
			X509TrustManager dsl_tm = (X509TrustManager) dsl_tmf.getTrustManagers()[0];
			dsc_context = SSLContext.getInstance("TLS");
			dsc_context.init((dsl_kmf != null) ? dsl_kmf.getKeyManagers() : null, new TrustManager[] { new X509TrustManager()
			{
				public void checkServerTrusted(X509Certificate[] dsrp_chain, String strp_auth) throws CertificateException
				{
					try
					{
						dsl_tm.checkServerTrusted(dsrp_chain, strp_auth);
					}
					catch (CertificateException dsl_exc)
					{
						if (m_ask_user(dsp_hsistr, dsrp_chain) != 1)
							throw dsl_exc;
					}
				}

				public void checkClientTrusted(X509Certificate[] dsrp_chain, String strp_auth) throws CertificateException
				{
					dsl_tm.checkClientTrusted(dsrp_chain, strp_auth);
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return dsl_tm.getAcceptedIssuers();
				}
			} }, null);
		}
		catch (IOException dsl_exc)
		{
			if (dsl_exc.getCause() instanceof UnrecoverableKeyException)
				dsp_hsistr.Retcode = -411;
			return;
		}
		catch (GeneralSecurityException dsl_exc)
		{
			return;
		}
		if (dsl_cfg.getProperty("protocols") != null)
			strrc_protocols = dsl_cfg.getProperty("protocols").split("\\s*,\\s*");
		dsp_hsistr.Retcode = 0;
	}

	/**
	 * Asks the HSISTR's object about an untrusted chain: error flags 1 (ask) plus 0x40 / 0x80 (end
	 * certificate expired / not yet valid), 0x10 (root), 0x20 (intermediate certificate out of its
	 * validity), else 2 (no trusted root); one HCERWTXT per certificate; the end certificate's SHA-1.
	 * Returns the answer, 1 = accept; 0 without anyone to ask.
	 */
	static int m_ask_user(HSISTR dsp_hsistr, X509Certificate[] dsrp_chain) throws CertificateException
	{
		Object dsl_obj = dsp_hsistr.pAskUserCertsClassObj;
		if (dsl_obj == null || dsrp_chain.length == 0)
			return 0;
		HCERWTXT[] dsrl_txt = new HCERWTXT[dsrp_chain.length];
		int iml_flags = 0;
		try
		{
			for (int iml1 = 0; iml1 < dsrp_chain.length; iml1++)
			{
				X509Certificate dsl_cert = dsrp_chain[iml1];
				HCERWTXT dsl_txt = dsrl_txt[iml1] = new HCERWTXT();
				dsl_txt.SF = dsl_cert.getNotBefore().after(new Date()) ? 2 : dsl_cert.getNotAfter().before(new Date()) ? 3 : 1;
				if (dsl_txt.SF != 1)
					iml_flags |= (iml1 == 0) ? ((dsl_txt.SF == 2) ? 0x80 : 0x40) : (iml1 == dsrp_chain.length - 1) ? 0x10 : 0x20;
				dsl_txt.pID = m_text(dsl_cert.getIssuerX500Principal().getName());
				dsl_txt.pSD = m_text(dsl_cert.getSubjectX500Principal().getName());
				dsl_txt.pSN = m_text(dsl_cert.getSerialNumber().toString(16));
				dsl_txt.pFP = m_text(m_hex(MessageDigest.getInstance("SHA-1").digest(dsl_cert.getEncoded())));
				m_date(dsl_cert.getNotBefore(), dsl_txt.NB);
				m_date(dsl_cert.getNotAfter(), dsl_txt.NA);
			}
			byte[] byrl_sha1 = MessageDigest.getInstance("SHA-1").digest(dsrp_chain[0].getEncoded());
			return (Integer) dsl_obj.getClass().getMethod(dsp_hsistr.pAskUserCertsMethName, int.class, Object.class, int.class, byte[].class)
					.invoke(dsl_obj, 1 | ((iml_flags != 0) ? iml_flags : 2), dsrl_txt, dsrl_txt.length, byrl_sha1);
		}
		catch (ReflectiveOperationException | GeneralSecurityException dsl_exc)
		{
			throw new CertificateException("Cannot ask about the server certificate", dsl_exc);
		}
	}

	// 2-byte big-endian count of UTF-16 units, then the units big-endian
	private static byte[] m_text(String strp)
	{
		byte[] byrl_out = new byte[2 + 2 * strp.length()];
		byrl_out[0] = (byte) (strp.length() >> 8);
		byrl_out[1] = (byte) strp.length();
		System.arraycopy(strp.getBytes(StandardCharsets.UTF_16BE), 0, byrl_out, 2, 2 * strp.length());
		return byrl_out;
	}

	private static String m_hex(byte[] byrp)
	{
		StringBuilder dsl_sb = new StringBuilder();
		for (byte byl1 : byrp)
			dsl_sb.append((dsl_sb.length() > 0) ? ":" : "").append(String.format("%02X", byl1 & 0xff));
		return dsl_sb.toString();
	}

	// year, month (1-based), day, hour, minute, second in the local time zone
	private static void m_date(Date dsp_date, int[] imrp_out)
	{
		Calendar dsl_cal = Calendar.getInstance();
		dsl_cal.setTime(dsp_date);
		int[] imrl_fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
		for (int iml1 = 0; iml1 < 6; iml1++)
			imrp_out[iml1] = dsl_cal.get(imrl_fields[iml1]) + ((iml1 == 1) ? 1 : 0);
	}
}
