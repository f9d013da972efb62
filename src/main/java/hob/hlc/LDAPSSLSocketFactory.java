package hob.hlc;

/**
 *
 * Placeholder factory; getDefault() always returns null.
 *
 */


public abstract class LDAPSSLSocketFactory
    extends SSLSocketFactory
{

    /**
     * Always returns null, so every caller has to cope without a default factory.
     */
    public static SSLSocketFactory getDefault()
    {
        return null;
    }
        
}
