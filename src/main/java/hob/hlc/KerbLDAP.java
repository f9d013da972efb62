/*
 * Fetches the LDAPSet registered in HobContext, connects it to its server and publishes the
 * returned server URL as the "kerb5_ldap_ip" feature; run as a PrivilegedAction, it returns null
 * in every case and reports failures only through the log.
 */
package hob.hlc;

import hob.tools.HobContext;
import hob.tools.logging.Log;

import java.security.PrivilegedAction;

/*
 * Connects to the LDAP server via the LDAPSet registered in the HobContext
 * and stores the resulting server URL as feature "kerb5_ldap_ip".
 */


class KerbLDAP 
         implements PrivilegedAction
{

  public Object run()
  {
     
    LDAPSet claLDAPSet = (LDAPSet)HobContext.getFeature("CLASS_LDAPSet");
    if(claLDAPSet == null)
    {
      Log.ds_log.m_log(null, 800, "claLDAPSet == null", new Integer(0), null);
      return null;
    }
      
            
    String sLDAPServerUrl = "";
    
    try {
        // Any Throwable here returns early, so the feature set below is left unchanged.
        sLDAPServerUrl = claLDAPSet.connectServer();
    } 
    catch(Throwable ds_ex)
    {
      Log.ds_log.m_log(null, 900, ds_ex.getMessage(), new Integer(1), null);
      String exp = ds_ex.toString();
      // Only this exact exception text adds the registry hint to the log.
      if (exp.indexOf("KDC has no support for encryption type (14)") != -1)
      {
        Log.ds_log.m_log(null, 800, "you have to activate Kerberos in your registry", new Integer (1), null);
      }  
      return null;
    }  
    
    HobContext.setFeature("kerb5_ldap_ip", sLDAPServerUrl);
    
    Log.ds_log.m_log(null, 500, "end of KerbLDAP.run", new Integer(2), null);
    
    return null;

  }
  

}
