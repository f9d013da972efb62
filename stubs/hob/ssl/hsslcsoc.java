// Stand-in for the separate SSL library's client socket (outside code, not served).
package hob.ssl;

import java.io.IOException;
import java.net.Socket;

/**
 * SSL client socket, either connecting to host and port or layered on a connected socket.
 */
public class hsslcsoc extends Socket
{
	public hsslcsoc(hssldpro dsp_pro, String strp_host, int imp_port) throws IOException
	{
		throw new UnsupportedOperationException("SSL sockets come with the SSL library issue");
	}

	public hsslcsoc(hssldpro dsp_pro, Socket dsp_socket) throws IOException
	{
		throw new UnsupportedOperationException("SSL sockets come with the SSL library issue");
	}

	/**
	 * Copies the connection data into byrp_buf (imrp_len[0] is its size); the server
	 * certificate's common name length is at byte 193, its characters at 195 + 2 * n.
	 */
	public void GetConnQDat(byte[] byrp_buf, int[] imrp_len)
	{
		throw new UnsupportedOperationException("SSL sockets come with the SSL library issue");
	}
}
