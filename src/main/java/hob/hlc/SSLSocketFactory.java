/*
 * Builds client sockets for LDAP connections. It opens a TCP connection, bound to a local address
 * when the "adap_ldap" feature is set, and passes it through CHM.m_get_socket. When the
 * "ldap_conn_ssl" feature is true, it then upgrades the socket with CHM.getSSLsock. getDefault
 * exposes this as a javax.net.SocketFactory whose two-argument methods go through m_create, which
 * turns a null socket or a non-IO exception into an IOException.
 */
package hob.hlc;

import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.logging.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public abstract class SSLSocketFactory 
{

	/**
	 * Returns the javax.net.SocketFactory that JNDI asks for (LDAPSSLSocketFactory); its sockets come
	 * from the static createSocket below.
	 */
	public static javax.net.SocketFactory getDefault ()
	{
		// Only the two methods without a local address are supported; the four-argument variants
		// always throw, because the local address is taken from the feature instead.
		return new javax.net.SocketFactory () {
			public Socket createSocket (String sHost, int iPort) throws IOException
			{
				return m_create (sHost, iPort);
			}
			public Socket createSocket (InetAddress dsl_host, int iPort) throws IOException
			{
				// The host is turned into its textual address so both variants share the same path
				// through m_create.
				return m_create (dsl_host.getHostAddress (), iPort);
			}
			// The local address is the one of the feature "adap_ldap".
			public Socket createSocket (String sHost, int iPort, InetAddress dsl_local, int iLocalPort) throws IOException
			{
				throw new SocketException ("Local address comes from the feature adap_ldap");
			}
			public Socket createSocket (InetAddress dsl_host, int iPort, InetAddress dsl_local, int iLocalPort) throws IOException
			{
				throw new SocketException ("Local address comes from the feature adap_ldap");
			}
		};
	}

	/**
	 * Adapts createSocket to the IOException-only contract of SocketFactory: IOExceptions pass
	 * through unchanged, other exceptions are wrapped with their message, and a null result
	 * becomes an IOException.
	 */
	private static Socket m_create (String sHost, int iPort) throws IOException
	{
		Socket socket;
		try {
			socket = createSocket (sHost, iPort);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException (e.getMessage (), e);
		}
		if (socket == null) throw new IOException ("SSL could not be established (" + sHost + ":" + iPort + ")");
		return socket;
	}

	public static Socket createSocket (String sHost,int iPort) 
															throws Exception, 
																										 IOException, 
																										 UnknownHostException
	{
		
		// A null feature value means no local binding, and the OS chooses the source address.
		String sAdap_IP         = (String)HobContext.getFeature ("adap_ldap", null);
		SocketAddress dsl_sa_dest = new InetSocketAddress (sHost, iPort);
		Socket        socket      = new Socket ();
		
		if (sAdap_IP != null) {
			
			// Port 0 lets the OS pick a free local port, so only the source interface is fixed.
			SocketAddress dsl_sa_local = new InetSocketAddress (InetAddress.getByName (sAdap_IP), 0); 
			socket.bind (dsl_sa_local);
		}
				
		Log.ds_log.m_log (null,500,"Connect (TCP) to "+sHost+":"+iPort, new Integer(2), null);
		// Connect timeout is 10000 ms; a timeout or refusal propagates to the caller as an
		// exception.
		socket.connect (dsl_sa_dest, 10000);
		Log.ds_log.m_log (null,500,"Connection (TCP) established to "+sHost+":"+iPort, new Integer(3), null);

		try {
			// If this call fails, the error is only logged and the plain socket from above is
			// kept.
			socket = CHM.m_get_socket (socket, null, -1);
		} catch (Exception dsl_e) {
			Log.ds_log.m_log (null,1000,"Init of tracing failed -> ignored", new Integer(4), dsl_e);
		}
				
		Boolean B_SSL = (Boolean)HobContext.getFeature ("ldap_conn_ssl", new Boolean (false));
		
		// The feature defaults to false, so without it a plain TCP socket is returned.
		if (!B_SSL) return socket;

		try {
			socket=CHM.getSSLsock (socket,iPort,null);
		} catch (Throwable e1) {
			Log.ds_log.m_log (null,1000,"SSL could not be established (" +sHost+":"+iPort+  ")", new Integer(1), e1);
			// The connected TCP socket is of no use without SSL.
			try { socket.close (); } catch (IOException e2) { }
			String szTmp=e1.getMessage();
			// A failure whose message contains "HSSL-RET" is rethrown with that message; any other
			// failure yields null, which m_create reports as "SSL could not be established".
			if (szTmp != null && szTmp.indexOf("HSSL-RET")!=-1) throw (new Exception (szTmp));
			return null;
		}
		return socket;

	}

}
