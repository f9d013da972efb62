// Stand-in for the separate SSL library's client socket (outside code, not served).
package hob.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLSocket;

/**
 * SSL client socket, either connecting to host and port or layered on a connected socket
 * (closing it closes that socket too). The handshake runs in the constructor; the socket's
 * calls go to the JSSE socket inside.
 */
public class hsslcsoc extends Socket
{
	private final SSLSocket dsc_ssl;

	public hsslcsoc(hssldpro dsp_pro, String strp_host, int imp_port) throws IOException
	{
		this(dsp_pro, new Socket(strp_host, imp_port), strp_host);
	}

	public hsslcsoc(hssldpro dsp_pro, Socket dsp_socket) throws IOException
	{
		this(dsp_pro, dsp_socket, dsp_socket.getInetAddress().getHostName());
	}

	private hsslcsoc(hssldpro dsp_pro, Socket dsp_socket, String strp_host) throws IOException
	{
		try
		{
			dsc_ssl = (SSLSocket) dsp_pro.dsc_context.getSocketFactory().createSocket(dsp_socket, strp_host, dsp_socket.getPort(), true);
			if (dsp_pro.strrc_protocols != null)
				dsc_ssl.setEnabledProtocols(dsp_pro.strrc_protocols);
			dsc_ssl.startHandshake();
		}
		catch (IOException | RuntimeException dsl_exc)
		{
			dsp_socket.close();
			throw dsl_exc;
		}
	}

	/**
	 * Copies the connection data into byrp_buf (imrp_len[0] is its size, and gets the length
	 * used); the stand-in fills only the server certificate's common name: its length as 2 bytes
	 * little-endian at 193, its characters UTF-16LE from 195.
	 */
	public void GetConnQDat(byte[] byrp_buf, int[] imrp_len)
	{
		String strl_cn = "";
		try
		{
			X509Certificate dsl_cert = (X509Certificate) dsc_ssl.getSession().getPeerCertificates()[0];
			for (Rdn dsl_rdn : new LdapName(dsl_cert.getSubjectX500Principal().getName()).getRdns())
			{
				if (dsl_rdn.getType().equalsIgnoreCase("CN"))
					strl_cn = dsl_rdn.getValue().toString();
			}
		}
		catch (Exception dsl_exc)
		{
			// no certificate or no name: the length stays 0
		}
		if (imrp_len[0] < 195)
			return;
		int iml_len = Math.min(strl_cn.length(), Math.min(127, (imrp_len[0] - 195) / 2));
		byrp_buf[193] = (byte) iml_len;
		byrp_buf[194] = 0;
		System.arraycopy(strl_cn.substring(0, iml_len).getBytes(StandardCharsets.UTF_16LE), 0, byrp_buf, 195, 2 * iml_len);
		imrp_len[0] = 195 + 2 * iml_len;
	}

	public InputStream getInputStream() throws IOException { return dsc_ssl.getInputStream(); }
	public OutputStream getOutputStream() throws IOException { return dsc_ssl.getOutputStream(); }
	public void close() throws IOException { dsc_ssl.close(); }
	public boolean isClosed() { return dsc_ssl.isClosed(); }
	public boolean isConnected() { return dsc_ssl.isConnected(); }
	public InetAddress getInetAddress() { return dsc_ssl.getInetAddress(); }
	public int getPort() { return dsc_ssl.getPort(); }
	public InetAddress getLocalAddress() { return dsc_ssl.getLocalAddress(); }
	public int getLocalPort() { return dsc_ssl.getLocalPort(); }
	public void setSoTimeout(int imp_ms) throws SocketException { dsc_ssl.setSoTimeout(imp_ms); }
	public int getSoTimeout() throws SocketException { return dsc_ssl.getSoTimeout(); }
	public void setTcpNoDelay(boolean bop_on) throws SocketException { dsc_ssl.setTcpNoDelay(bop_on); }
	public String toString() { return "hsslcsoc[" + dsc_ssl + "]"; }
}
