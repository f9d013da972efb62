// Stand-in for the separate SSL library's socket factory (outside code, not served).
package hob.ssl.htsc;

import hob.ssl.HSISTR;
import hob.ssl.hsslcsoc;
import hob.ssl.hssldpro;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory on the settings of an HSISTR: its sockets are hsslcsoc on one hssldpro set up
 * from them. Layered sockets always close the socket below.
 */
public class hob_sslsocketfactory extends SSLSocketFactory
{
	private final hssldpro dsc_pro;
	private final int imc_retcode;

	public hob_sslsocketfactory(HSISTR dsp_hsistr)
	{
		dsc_pro = new hssldpro(dsp_hsistr);
		imc_retcode = dsp_hsistr.Retcode;
	}

	private Socket m_ssl(Socket dsp_socket) throws IOException
	{
		if (imc_retcode != 0)
		{
			dsp_socket.close();
			throw new IOException("HSSL-RETCODE:" + imc_retcode);
		}
		return new hsslcsoc(dsc_pro, dsp_socket);
	}

	public String[] getDefaultCipherSuites()
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites()
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
	}

	public Socket createSocket(Socket dsp_s, String strp_host, int imp_port, boolean bop_auto_close) throws IOException
	{
		return m_ssl(dsp_s);
	}

	public Socket createSocket(String strp_host, int imp_port) throws IOException
	{
		return m_ssl(new Socket(strp_host, imp_port));
	}

	public Socket createSocket(String strp_host, int imp_port, InetAddress dsp_local, int imp_local_port) throws IOException
	{
		return m_ssl(new Socket(strp_host, imp_port, dsp_local, imp_local_port));
	}

	public Socket createSocket(InetAddress dsp_host, int imp_port) throws IOException
	{
		return m_ssl(new Socket(dsp_host, imp_port));
	}

	public Socket createSocket(InetAddress dsp_host, int imp_port, InetAddress dsp_local, int imp_local_port) throws IOException
	{
		return m_ssl(new Socket(dsp_host, imp_port, dsp_local, imp_local_port));
	}
}
