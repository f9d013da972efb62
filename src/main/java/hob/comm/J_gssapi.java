/*
 * Runs Java GSS-API Kerberos v5 steps, each under a logged-in JAAS Subject. m_get_tgt logs in
 * through Krb5LoginModule and keeps the resulting Subject. m_get_ticket, m_check_resp,
 * m_decrypt_key and m_close each store their inputs in public fields, set imc_function, and pass
 * this object to Subject.doAsPrivileged. run() then performs that GSS step with the Subject's
 * credentials and leaves its result in a field, which the method returns. The GSSContext created
 * by m_get_ticket is reused by the later steps, so m_get_tgt and then m_get_ticket must come
 * before the rest.
 */
package hob.comm;

import com.sun.security.auth.callback.TextCallbackHandler;

import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;

import java.security.Key;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/*************************
 * jvm interface for GSSAPI
 */
public class J_gssapi
       implements
        I_gssapi, PrivilegedAction
    
 {
    /**
     * Subject filled by m_get_tgt; every doAsPrivileged call here runs under it, and m_is_close
     * tests whether it holds any principal.
     */
    private Subject dsc_subj;
    /**
     * Security context created in run() case 0 and reused by cases 1 to 3; each m_get_ticket call
     * replaces it.
     */
    private GSSContext dsc_context;
    private Oid dsc_krb5_oid1, dsc_krb5_principal_name_type;

    /**
     * Selects the step run() performs: 0 creates the context and first token, 1 consumes the
     * peer's reply token, 2 unwraps data, 3 disposes the context.
     */
    public int imc_function;
    /**
     * byrc_ticket is the output token of case 0; byrc_respticket, with the offset and length
     * below, is the input of case 1.
     */
    public byte[] byrc_ticket, byrc_respticket;
    public int imc_respticket_pos;
    public int imc_respticket_len;
    /**
     * byrc_encry, with imc_encry_pos and imc_encry_len, is the input of case 2, and byrc_decry is
     * its output.
     */
    public byte[] byrc_encry, byrc_decry;
    public int imc_encry_pos;
    public int imc_encry_len;
    public String strc_hostname;
    /**
     * Result of case 1: false until initSecContext accepts the reply token without throwing.
     */
    public boolean boc_is_valid;

    public J_gssapi( String str_home)
   {
    }


/**
 * PrivilegedAction - function call
*/
     public Object run()
    {
     // Runs inside doAsPrivileged, so GSS calls here find credentials in the Subject; results
     // travel back through fields because the callers shown ignore the returned null.
     switch( imc_function)
      {case 0:                   // get ticket
        {byte[] byrl_ticket = new byte [0];
         byrc_ticket = null;
         try
          {String  str_oid_1 = "1.2.840.113554.1.2.2";
           // Kerberos v5 mechanism OID; with ".1" appended it is the Kerberos principal name type,
           // so strc_hostname is parsed as a Kerberos principal name.
           dsc_krb5_oid1 = new Oid( str_oid_1);
           dsc_krb5_principal_name_type = new Oid( str_oid_1 + ".1");
           GSSManager dsl_manager = GSSManager.getInstance();
           GSSName dsl_gss_name = dsl_manager.createName( strc_hostname, dsc_krb5_principal_name_type);
           // A null credential lets the mechanism pick the default initiator credentials, and
           // lifetime 0 equals GSSContext.DEFAULT_LIFETIME.
           dsc_context = dsl_manager.createContext
                                                       ( dsl_gss_name, dsc_krb5_oid1, null, 0);
           // With mutual auth the peer answers with a reply token, which case 1 feeds back into
           // this same context.
           dsc_context.requestMutualAuth( true);
           byrc_ticket = dsc_context.initSecContext( byrl_ticket, 0, byrl_ticket.length);
           // A null token means nothing to send, so the context is released here and byrc_ticket
           // stays null for m_get_ticket to return; an exception also leaves it null.
           if( byrc_ticket == null)
            {dsc_context.dispose();
            }
          }
         catch( Exception eh1)
          {
           System.out.println( "Exception jstgssapi3 l00089 " + eh1);
           eh1.printStackTrace();
          }
        }
       break;
       case 1:                   // check responded ticket
        {boc_is_valid = false;
         try
          {
          // Continues the handshake on the same context; boc_is_valid turns true once this returns
          // without throwing, whether or not another token comes back.
          byte[] byrl_ticket = dsc_context.initSecContext( byrc_respticket, 
                                                  imc_respticket_pos, imc_respticket_len);
           boc_is_valid = true;
           if( byrl_ticket == null)
            {System.out.println( "jstgssapi3 run() check_resp() l00100 no ticket returned");
            }
           else
            {System.out.println( "jstgssapi3 run() check_resp() l00102 ticket returned - length="
                                + byrl_ticket.length);
            }
          }
         catch( Exception eh1)
          {
           System.out.println( "Exception jstgssapi3 l00106 " + eh1);
           eh1.printStackTrace();
          }
        }
       break;
       case 2:                   // decrypt
         byrc_decry = null;
         try
          {MessageProp dsl_msgpr1 = new MessageProp( true);
           // On any exception byrc_decry stays null, and m_decrypt_key returns that null.
           byrc_decry = dsc_context.unwrap( byrc_encry, imc_encry_pos, 
                                                 imc_encry_len, dsl_msgpr1);
           if( byrc_decry == null)
            {System.out.println( "jstgssapi3 run() decrypt_key() l00120 no key normal returned");
            }
          }           
         catch( Exception eh1)
          {
          }
       break;
       case 3:                   // close
         try
          {dsc_context.dispose();
          }           
         catch( Exception eh1)
          {
          }
       break;
      }
     return null;
    }

    /**
     * Runs a caller-supplied action under the same Subject, so other code can use the Kerberos
     * credentials gained by m_get_tgt; failures are only printed.
     */
    public void m_ldap_login( PrivilegedAction ds_privileged)
    {
     try
      {Subject.doAsPrivileged( dsc_subj, ds_privileged, null);
      }
     catch( Exception eh1)
      {
       System.out.println( "Exception jstgssapi3 l00151 " + eh1);
       eh1.printStackTrace();
      }
    }

    /**
     * Creates a new context for strp_hostname through run() case 0 and returns its first token, or
     * null on failure.
     */
    public byte[] m_get_ticket( String strp_hostname, boolean bo_mutual)
    {imc_function = 0;
     strc_hostname = strp_hostname;
     try
      {Subject.doAsPrivileged( dsc_subj, this, null);
      }
     catch( Exception eh1)
      {
       System.out.println( "Exception jstgssapi3 l00150 " + eh1);
       eh1.printStackTrace();
      }
     // Only when a "kerb5_host" feature is present does the session key of the matching service
     // ticket get published, after the token has been built.
     String str_service_principal = (String) HobContext.removeFeature( "kerb5_host");  
     if( str_service_principal != null)
      {KerberosTicket kTicket = null;
       Set privateCred = dsc_subj.getPrivateCredentials();
       Iterator it = privateCred.iterator();//getiterator of the set
       it = privateCred.iterator();//reinitialize
       // Builds the full server principal, e.g. "svc/hostname" with realm property "REALM" gives
       // "svc/hostname@REALM". It is compared case-insensitively with each ticket's server name,
       // and the first match stores its session key as "kerb5_session_key".
       str_service_principal += "@" + System.getProperty( "java.security.krb5.realm");
       while (it.hasNext())
        {Object tkt = it.next();
         if (tkt instanceof KerberosTicket)//check if it is the right instanceof
          {kTicket = (KerberosTicket) tkt;
           String str_principal = kTicket.getServer().getName(); 
           if( str_principal.equalsIgnoreCase( str_service_principal))     
            {Key sk = kTicket.getSessionKey();
             HobContext.setFeature( "kerb5_session_key", sk);
             break;
            }
          }
        }
      }
     return( byrc_ticket);
    }

    public boolean m_check_resp( byte[] byrp_response, int imp_offset, int imp_length)
    {imc_function = 1;
     byrc_respticket = byrp_response;
     imc_respticket_pos = imp_offset;
     imc_respticket_len = imp_length;
     try
      {Subject.doAsPrivileged( dsc_subj, this, null);
      }
     catch( Exception eh1)
      {
       System.out.println( "Exception jstgssapi3 l00166 " + eh1);
       eh1.printStackTrace();
      }
     return( boc_is_valid);
    }

    public byte[] m_decrypt_key( byte[] byrp_crypted_key, int imp_offset, int imp_length)
    {imc_function = 2;
     byrc_encry = byrp_crypted_key;
     imc_encry_pos = imp_offset;
     imc_encry_len = imp_length;
     try
      {Subject.doAsPrivileged( dsc_subj, this, null);
      }
     catch( Exception eh1)
      {
       System.out.println( "Exception jstgssapi3 l00182 " + eh1);
       eh1.printStackTrace();
      }
     return( byrc_decry);
    }

    public void m_close()
    {imc_function = 3;
     try
      {Subject.doAsPrivileged( dsc_subj, this, null);
      }
     catch( Exception eh1)
      {
       System.out.println( "Exception jstgssapi3 l00195 " + eh1);
       eh1.printStackTrace();
      }
    }

    /**
     * Logs in via JAAS with a fixed in-memory configuration and keeps the Subject; this must run
     * before the other methods so they have credentials to act with.
     */
    public void m_get_tgt()
    {
  // GSS Kerberos init
     try
     {dsc_subj = new Subject();
      // The anonymous Configuration returns the same single REQUIRED Krb5LoginModule entry for any
      // application name, which is why the LoginContext below can use an empty name; refresh has
      // nothing to reload.
      Configuration dsl_conf1 = new Configuration()
      {public AppConfigurationEntry[]  getAppConfigurationEntry( String name)

       {Map ops = new HashMap();
        ops.put( "renewTGT", "true");
        // useTicketCache lets login reuse an existing ticket cache and renewTGT renews the cached
        // TGT; debug makes the module print its trace.
        ops.put( "useTicketCache", "true");
        ops.put( "debug", "true");
        AppConfigurationEntry[] dsl_conf2 = {new AppConfigurationEntry( "com.sun.security.auth.module.Krb5LoginModule",
                                              AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, ops)};
        return( dsl_conf2);
       }
       public void refresh()
       {
       }
      }
     ;   // get configuration for kerberos login


      // TextCallbackHandler prompts on the console for anything the module still needs, such as a
      // password when no cached ticket is usable.
      LoginContext dsl_lc = new LoginContext( "", dsc_subj, 
                                                 new TextCallbackHandler(), dsl_conf1);

      dsl_lc.login();

      Subject subj = dsl_lc.getSubject();

      // Only the first KerberosTicket found is used; its client name is published as
      // "kerb5_principal".
      Set privateCred = subj.getPrivateCredentials();
      Iterator ds_it = privateCred.iterator();//getiterator of the set
      while( ds_it.hasNext())
       {Object tkt = ds_it.next();
        if( tkt instanceof KerberosTicket)//check if it is the right instanceof
         {KerberosTicket kTicket = (KerberosTicket) tkt;
          HobContext.setFeature( "kerb5_principal", kTicket.getClient().getName());
          break;
         }
       }

     }
     catch( Exception eh1)
      {if( CHM.in_jvm_version < 17104896)
        {ResourceBundle resSess = CHM.getResourceBundle( "hob.te.res.RcTESat");
         MessageDialog.messageBox( AHM.getNearestFrame( null),
               CHM.getResourceString( resSess, "\u053d"), 131073);
        }
       System.out.println( "Exception jstgssapi3 l00272 " + eh1);
      }
     }


    public boolean m_is_native()
    {return( false);
    }

    public boolean m_is_close()
    {// A failed login leaves the subject without principal: Hprovider then logs in again
     return( dsc_subj == null || dsc_subj.getPrincipals().isEmpty());
    }


 } //  J_gssapi
