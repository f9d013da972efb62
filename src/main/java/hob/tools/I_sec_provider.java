package hob.tools;

import java.awt.Component;
import java.net.Socket;

import javax.net.ssl.X509TrustManager;

/**
 * A pluggable SSL provider. Providers ask their i_callback with this interface's full name
 * followed by ".GET_COMPONENT" or ".ASK_USER".
 */
public interface I_sec_provider {

   /** Sets the provider up; comp is the parent for its dialogs. */
   void m_init(Component comp, boolean force_compression_off) throws Throwable;

   /** Opens an SSL connection to host (a String) or over a connected Socket. */
   Socket SSLConnect(Object host, int port, boolean handshake, Component parent, i_callback cb, Object cbuser) throws Exception;

   void m_logout() throws Exception;

   // Sec_jssl declares its implementation with @Override.
   X509TrustManager m_get_trustmanager(char[] keypassword) throws HOBException;
}
