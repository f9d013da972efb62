// Stand-in for the separate SSL library's socket factory (outside code, not served).
package hob.ssl.htsc;

import hob.ssl.HSISTR;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory on the settings of an HSISTR.
 */
public class hob_sslsocketfactory extends SSLSocketFactory
{
	public hob_sslsocketfactory(HSISTR dsp_hsistr)
	{
		throw m_later();
	}

	private static UnsupportedOperationException m_later()
	{
		return new UnsupportedOperationException("The SSL socket factory comes with the SSL library issue");
	}

	public String[] getDefaultCipherSuites() { throw m_later(); }
	public String[] getSupportedCipherSuites() { throw m_later(); }
	public Socket createSocket(Socket dsp_s, String strp_host, int imp_port, boolean bop_auto_close) { throw m_later(); }
	public Socket createSocket(String strp_host, int imp_port) { throw m_later(); }
	public Socket createSocket(String strp_host, int imp_port, InetAddress dsp_local, int imp_local_port) { throw m_later(); }
	public Socket createSocket(InetAddress dsp_host, int imp_port) { throw m_later(); }
	public Socket createSocket(InetAddress dsp_host, int imp_port, InetAddress dsp_local, int imp_local_port) { throw m_later(); }
}
