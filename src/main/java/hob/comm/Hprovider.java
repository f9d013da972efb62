/*
 * Registers a JCA security provider whose SASL client factory HOBGSSAPI maps to Sasl_factory_impl,
 * and hands out one shared I_gssapi that is rebuilt when it is missing or closed. Before building
 * one, it sets the Kerberos realm and KDC system properties from the startup settings. On osType 0
 * without HOB_FORCE_J_GSSAPI it adds the provider and picks a native or an RDVPN-based
 * implementation depending on whether dsv_rdvpn is null; otherwise it creates J_gssapi and asks it
 * for a ticket-granting ticket.
 */
package hob.comm;

import hob.tools.CHM;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.Vector;

/* The Hobprovider */
public final class Hprovider  extends Provider
{
/**
 * Cached across calls; m_get_gssapi is synchronized, so concurrent callers get the same instance.
 */
private static I_gssapi ds_gssapi = null;
  public Hprovider()
  {
    super("HOBSASL", 1.1, "HOB SASL provider(implements client mechanisms for: HOBGSSAPI using Windows Native, server mechanisms for: GSSAPI5)");

    AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
      put("SaslClientFactory.HOBGSSAPI", "hob.comm.Sasl_factory_impl");
         return null; // nothing to return
            }
          });
  }
//---------------------------------
public static synchronized I_gssapi m_get_gssapi(Vector dsv_rdvpn)throws Exception
{
if(ds_gssapi == null || ds_gssapi.m_is_close() == true)
 {
  Startup su = CHM.get_startup();
  System.setProperty("java.security.krb5.realm", su.kerb5_realm);
  System.setProperty("java.security.krb5.kdc", su.kerb5_kdc);

  if(CHM.osType == 0 && System.getProperty("HOB_FORCE_J_GSSAPI")==null)
  {
  /* dynamically add a Provider , - add it to the Java VM */
  Provider ds_provider = new Hprovider();
  // addProvider returns -1 when a provider with this name is already installed, as when the
  // instance is rebuilt after a close; that case is only logged.
  int in_result = Security.addProvider(ds_provider);
  if ( in_result < 0)
      Log.ds_log.m_log(null, 1000, "Couldn't HOBGSSAPI Provider",null,null);

   if(dsv_rdvpn == null)
   {
    /* Load krb5jni native interface */
    CHM.loadNative(ds_provider.getClass(), "krb5jni", 5);

    ds_gssapi = new jnative_gssapi(CHM.m_OurHome);
   }
  else
   {
    jswspkrb5ts101 ds_jswspkrb5ts101 = new jswspkrb5ts101();
    Startup ds_startup = CHM.get_startup();
    // Index 2 stays null; only the user and password are passed on.
    String[] strp_user_pwd = new String[3];
    strp_user_pwd[0] =  ds_startup.user; 
    strp_user_pwd[1] =  ds_startup.password; 
    
    ds_jswspkrb5ts101.m_set_params(dsv_rdvpn, strp_user_pwd, "*", 8080);
    ds_gssapi = ds_jswspkrb5ts101;
   }
  }
 else 
  {
   ds_gssapi = new J_gssapi(CHM.m_OurHome);
   ds_gssapi.m_get_tgt();
  }
 }
 return ds_gssapi;
}
//---------------------------------
}// End of class Hprovider
//-----------------------------------------------------------------------------
