package hob.hlc;

/**
 *
 * Socket factory that LDAPSet names to JNDI ("java.naming.ldap.factory.socket").
 *
 */


public abstract class LDAPSSLSocketFactory
    extends SSLSocketFactory
{

    /**
     * Returns the javax.net.SocketFactory JNDI connects through; its sockets come from
     * SSLSocketFactory.createSocket (local address, tracing, SSL when "ldap_conn_ssl" is set).
     */
    public static javax.net.SocketFactory getDefault()
    {
        return SSLSocketFactory.getDefault();
    }
        
}
