/*
 * Authenticates a user against an LDAP directory through JNDI, then serves the program's other
 * directory requests over the resulting LdapContext. connect() finds the user's DN in one of four
 * ways: a saved value, a process-wide cache, a search made as a configured search user, or by
 * joining prefix, context and root. It then binds with simple or Kerberos authentication through
 * connectServer() and collects the containers and groups the user inherits from. Later calls such
 * as getfiles(), putfiles() and hlGeneric() read and write "files" kept as attributes of directory
 * entries. They normally pass through checkConnect(), which binds again after the idle-timer
 * thread in run() has disconnected. The fields su, env, ctx and the connect flags are shared by
 * these methods, so connect() must succeed first, while the failover state toward a backup server
 * is static and shared by every instance.
 */
package hob.hlc;

import javax.naming.ldap.LdapName;

import hob.comm.Hprovider;
import hob.comm.I_gssapi;
import hob.hlc.util.LDAPext;
import hob.hlc.utilc.HelperAWT;
import hob.hlc.utilc.HelperExcep;
import hob.hlc.utilc.I_ldap_helper;
import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NoPermissionException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LDAPSet extends HlSet implements Runnable
{
   /**
    * When true, connectServer() starts the idle-timer thread if su.ldaptimeout is non-zero, and
    * getfiles() may write fail-save data; when false, connect() and connectAsAdminSearchuser()
    * switch the thread's context class loader to the system class loader.
    */
   public boolean          b_NoSrv=true;

   /**
    * Connection state read by checkConnect(): b_Connect means ctx is bound and usable; b_Suspend,
    * set by disconnect(), means the binding was dropped but can be restored from the stored env
    * without a new connect().
    */
   public boolean          b_Connect=false;
   public boolean          b_Suspend=false;

   /**
    * Created on first use by loadHelper() through reflection; used for password changes in
    * putAttr() and for creating storage users.
    */
   I_ldap_helper           ds_ldap_helper=null;

   /**
    * Idle-timer thread started by connectServer(); run() compares itself with this field every
    * second and stops once disconnect() has cleared it or a newer thread has replaced it.
    */
   private Thread                 TimeThread=null;


   /************************************************************************************************
   ; Is set true, if LDAP server supports Microsofts paged searches. Set in method determineSupportedControls().
   ;--*/

   public boolean bPagedSearchSupported=false;

   /************************************************************************************************
   ; If set true, getfiles(), putfiles() and hlGeneric() do not call checkConnect().
   ; Normally set by an extending class.
   ;--*/

   public boolean bCalledByExtendingClass=false;

   /************************************************************************************************
   ; Set true in connect(), if the groups were already read from the search result of the user.
   ; See also psOurGroups.
   ;--*/

   public boolean bGroupsAlreadyEvaluated=false;

   /**
    * Set by connect() when the platform path separator is a backslash; on other platforms
    * getfiles() and putfiles() turn backslashes in file names into the local separator.
    */
   public boolean          b_SysWin=false;

   /**
    * Inheritance mode used by getfiles() and getTreesAndGroups(): 1 trees, 2 groups, 3 groups and
    * trees; -1 means not yet set, so connect() takes su.inherit.
    */
   public int              i_Inh=-1;
   /**
    * Number of slots in psOurGroups and psOurTrees that getfiles() walks for the connected user;
    * psOurTrees[0] is nulled, so the user's own entry is not read again as an inherited tree.
    */
   public int              i_Gr=0, i_Tr;

   /**
    * Server type remembered at the end of connect(); m_change_auth_pw() accepts only types 8 and
    * 9.
    */
   private int       ing_srv_type=2;

   /**
    * URL of the server the last bind reached, from connectServer() or from the Kerberos feature;
    * connect() reports it as ishostip.
    */
   private String          szHost;
   /**
    * DN of the logged-in user after connect(), lower-cased by useLDAPParser(); getfiles() compares
    * requested IDs with it to decide whether the trees and groups computed at connect apply.
    */
   public  String          sOurDN;

   /**
    * Filled from the Kerberos login features; connect() turns sObjectGUID into an escaped byte
    * filter and strips a domain prefix from sSAM before searching the user's entry.
    */
   public  String          sObjectGUID="";
   public  String          sSAM="";

   /**
    * DN under which the user's files are read and written: the user DN with its root replaced by
    * su.storageBase when a storage base is configured, otherwise sOurDN itself.
    */
   protected String        str_storage_dn;

   /*************************************************************************************************
   ;  Key of the user in the users cache (which is stored in HobContext):
   ;  the user name used for searching the DN of the user.
   ;  Used in methods addToUsersCache() and removeFromUsersCache().
   ;--*/

   public  String          sKeyInCache="";


   /**
    * DNs of the user's groups and of the containers above the user, filled during connect() and
    * read by getfiles() for inheritance.
    */
   public String[]         psOurGroups;
   public String[]         psOurTrees;
   /**
    * JNDI environment built in connect(); connectServer(), connectAsAdminSearchuser() and
    * onVerify() reuse it, so a reconnect after a timeout binds again with the stored principal and
    * credentials.
    */
   public Hashtable        env = null;
   public Startup          su;

   /**
    * Bound context of the logged-in user; every directory operation after connect() goes through
    * it, and disconnect() closes and clears it.
    */
   public LdapContext      ctx = null;

   /**
    * Seconds left before the idle timer disconnects; checkConnect() resets it to su.ldaptimeout on
    * every use, and disconnect() sets it to -1 to end run()'s loop.
    */
   private int             iConTime = 0;

   /**
    * Static like the fields below, so the decision to skip the first server is shared by every
    * LDAPSet in the JVM; connectServer() and connectAsAdminSearchuser() both read and update it.
    */
   private static int      TIME_RETRY_SERVER1 = 600000; // 10 minutes
   private static long     lo_time_next_try_server1;

   /**
   * Specifies whether the last connection was made with server1 or server2 (backup server).
   * Default is that it does not use server2.
   */

   private static boolean bo_use_backup;

   /**
    * Set when connect() has just reset the password of a user whose context starts with '@';
    * checkMSoftOrSetupUserDN() then builds a full DN instead of taking the special path.
    */
   private boolean bog_disable_ms_flag_after_pw_was_changed=false;

   static
   {
      /*****************************************************************************************************
      ;  While the backup server is in use, the first server is not tried again before this time.
      ;  Set to:   System.currentTimeMillis() + TIME_RETRY_SERVER1
      ;--*/
      lo_time_next_try_server1 = 0;

      bo_use_backup = false;
   }

   //-------------------------------------------------------------------------------------------------
   /**
   * Sets a new password (attribute unicodePwd) for a user.
   *
   * @param dsl_ctx Context of connection.
   * @param str_user_dn DN of the user.
   * @param str_new_password New password in clear text.
   * @param dsl_su Connection startup data.
   *
   * @exception Exception If the password could not be changed.
   **/
   public static void m_change_pwd(LdapContext dsl_ctx, String str_user_dn, String  str_new_password,
      Startup dsl_su) throws Exception
   {
      // When the startup data asks for it, the new password is first converted by
      // HlSet.m_create_pw_sha before it is encoded.
      if (dsl_su.ldap_pw_sha) str_new_password=HlSet.m_create_pw_sha(str_new_password);
      // The unicodePwd value is the password enclosed in double quotes and encoded as UTF-16LE,
      // two bytes per character; for example pw becomes the four characters "pw", eight bytes in
      // all.
      String str_quoted_pw = "\"" + str_new_password + "\"";
      byte[] byr_unicode_pw = str_quoted_pw.getBytes("UTF-16LE");
      ModificationItem[] dslr_mods = new ModificationItem[1];
      // A single REPLACE modification sets the attribute without the old password, so it succeeds
      // only if the account bound to dsl_ctx may reset passwords.
      dslr_mods[0] = new ModificationItem (DirContext.REPLACE_ATTRIBUTE,
         new BasicAttribute ("unicodePwd", byr_unicode_pw));
      try {
         Log.ds_log.m_log(null, 800, "Setting new password.", 831302, null);
         dsl_ctx.modifyAttributes(str_user_dn, dslr_mods);
      }
      catch (Exception dsle_pw) {
         String str_msg = "Cannot refresh password of user "+str_user_dn;
         Log.ds_log.m_log(null, 1000, str_msg+"("+dsle_pw.getMessage()+")", 831608, null);
         // The failure is rethrown as a plain Exception whose message holds the DN and the text of
         // the original exception; the original object is not attached as cause.
         throw new Exception(str_msg+"; "+dsle_pw.toString());
      }
      Log.ds_log.m_log(null, 800, "Refreshed password for user: " + str_user_dn, 831609, null);
   }


   /************************************************************************************************
   * Constructor
   *************************************************************************************************
   ;--*/
   public LDAPSet() throws Exception
   {
      try {
         SearchControls constraints = new SearchControls();
      } catch (Exception e) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831693, null);
         throw e;
      }
   }

   /**
    * Sets the server flag and the inheritance mode before connect(); an i_Inherit of -1 lets
    * connect() take the mode from the startup data.
    */
   public void m_setup(boolean b_NoPSrv, int i_Inherit)
   {
      b_NoSrv=b_NoPSrv;
      i_Inh=i_Inherit;
   }

   /**
    * Traces request and reply around m_do_hlgeneric(), which does the actual dispatch; byInput is
    * traced only when present.
    */
   public byte[] hlGeneric(PNode PNode_In, byte[] byInput) throws Exception
   {
      Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: PNode_In", PNode_In.toByteArray());
      if (byInput != null)
         Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: byInput", byInput);
      byte[] byr_ret = m_do_hlgeneric(PNode_In, byInput);
      Log.ds_log.m_trace(dsg_hlset_logger, "hlGeneric: returned data", byr_ret);
      return byr_ret;
   }

   /************************************************************************************************
   ;
   ; Connects the user to the LDAP server and returns the connect data.
   ;
   *************************************************************************************************
   *
   *  @param   su                  data filled at connect
   **/
   public PNode connect(Startup su) throws Exception
   {
      String    sContext;
      // The login name is kept as given because sUsername may be rewritten from the search result,
      // while HlSet.m_decrypt_password is called with the name as entered at login.
      String    sUserNameForPasswordDecryption = su.user;
      String    sUsername                = su.user;
      String    sSearchOkID_out          = "";
      // True when the real entry must be searched after binding (the UPN or '@' context case, or
      // Kerberos); the second search further down then fills sOurDN.
      boolean   bMS_special              = false;
      String    sDN_FromUserCache = null;
      String    sSavedDNforLogin = "";
      LdapContext    dsl_ctx_searchuser=null;


      // Cleared on each connect so that groups found by an earlier login are not reused by
      // getTreesAndGroups().
      bGroupsAlreadyEvaluated=false;

      // Clear some flags, which could be set from previous "connect".
      sContext        = su.context;
      bog_disable_ms_flag_after_pw_was_changed=false;
      // For server type 2, any disable_paged_search left over from an earlier connect is cleared
      // here.
      if( su.srvtype==2 ) {
         su.disable_paged_search=false;
      }

      /*********************************************************************************************
      ;  1. Check group mapping
      ;--*/
      GroupMapping dsl_grp_map=null;
      // Group mapping is read only when a storage base is configured; any failure, such as a
      // missing or incomplete properties file, is logged and leaves dsl_grp_map null, which skips
      // mapping.
      if (su.storageBase.length() > 0) {
         try {
            dsl_grp_map=m_read_groupmapping("/hob/props/GroupMapping.properties");
         } catch (Throwable dsl_e) {
            String str = "Group mapping must be disabled (Reason="+dsl_e.getMessage()+")";
            Log.ds_log.m_log(null, 900, str, 831738, null);
         }
      }

      /*********************************************************************************************
      ;  2. If already connected, first disconnect.
      ;--*/
      if( b_Connect ) disconnect();

      /*********************************************************************************************
      ;  3. Inherit groups and/or trees?
      ;--*/
      if( i_Inh==-1 ) i_Inh=su.inherit;
      // Both flags are cleared before any binding, so until connectServer() runs, checkConnect()
      // raises an error instead of reconnecting.
      b_Suspend         = false;
      b_Connect         = false;
      // The Startup object is kept by reference and changed in place later: password after a
      // reset, conn_state, ldaproot and ldapsearch_ok_dn.
      this.su=su;

      // The hosts are trimmed because connectServer() and connectAsAdminSearchuser() concatenate
      // them straight into the provider URL.
      su.hostip1=su.hostip1.trim();
      su.hostip2=su.hostip2.trim();

      /*********************************************************************************************
      ;   4. Check the OS.
      ;--*/
      try
      {
         // Only the separator character is tested; nothing in this class sets b_SysWin back to
         // false once it is true.
         if( File.separatorChar=='\\' ) b_SysWin=true;
      }
      catch( SecurityException e )
      {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831694, null);
         throw e;
      }

      // A fresh environment per connect drops the principal and credentials of a previous login;
      // objectSid and objectGUID are declared binary so JNDI returns them as byte arrays, which
      // getAttrData() relies on when casting.
      env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.REFERRAL, "follow");
      env.put("java.naming.ldap.derefAliases", "never");
      env.put("java.naming.ldap.attributes.binary", "objectSid objectGUID");

      // An empty key means no cache entry is written after the bind, because addToUsersCache()
      // ignores empty keys; only the search branch below fills it.
      sKeyInCache="";

      // A password reset needs the DN of the user, so it is searched.
      if( (su.conn_state & 0x200)==0x200 && su.newpassword.length()>0 )
      {
         // Forcing the '*' context sends the login through the search branch, which is where
         // m_change_pwd() is called with the search user's context.
         sContext="*";
         Log.ds_log.m_log(null, 800, "State: Reset LDAP password", 831604, null);
      }

      /*********************************************************************************************
      ;  5. Search the user under root and replace su->user and su->context?
      ;--*/

      if( sContext.equals("*") )
      {
         // Escape the special characters of a search filter in the user name; an escaped '*' stays a literal '*'.
         sUsername=m_escape_filter_value(sUsername);

         // Example: with ldapuserprefix cn= and user joe, sUsername becomes cn=joe and
         // sUserNameWithoutPrefix joe; a name that already holds '=' keeps its own attribute.
         if( sUsername.indexOf('=')==-1 ) sUsername=su.ldapuserprefix+sUsername;
         String sUserNameWithoutPrefix=sUsername.substring(sUsername.indexOf('=')+1);

         // The escaped, prefixed name is the cache key, so the same login string finds the same
         // cached DN.
         sKeyInCache=sUsername;
         // A DN from an earlier successful search is reused when the login name equals the stored
         // search id, ignoring case; otherwise the process-wide user cache is tried, and only on a
         // miss is the directory searched.
         if( !su.ldapsearch_ok_dn.equalsIgnoreCase("") && !sUsername.equals("")  && su.user.equalsIgnoreCase(su.ldapsearch_ok_id)) sSavedDNforLogin=su.ldapsearch_ok_dn;
         else if( (sDN_FromUserCache=getFromUsersCache(sKeyInCache))!=null )
         {
            Log.ds_log.m_log(null, 500, "sDN_FromUserCache " + sDN_FromUserCache, 831670, null);
         }
         else
         {
            String sSearchFilter="" , sStartSearchAt="" ;
            try
            {
               String sDnUserFoundByAttribute=null;

               // The search runs on a separate context bound as the configured search user, since
               // the user's own DN is not yet known; that context is closed on success and on
               // failure.
               dsl_ctx_searchuser = connectAsAdminSearchuser();

               // Set of attributes to be returned (Default when omitted is all attributes that the user is privileged to read)
               SearchControls constraints = new SearchControls();
               // An empty attribute list asks the server for no attributes, because only the
               // entry's name is needed.
               constraints.setReturningAttributes(new String[0]);

               boolean bTryToEvaluateGroups=false;
               // With a member attribute configured and no storage base, the user's groups are
               // requested in the same search, so getTreesAndGroups() can skip a second lookup.
               if( su.ldapkeymember!=null && su.ldapkeymember.trim().length()>0 && su.storageBase.length()<=0 )
               {
                  constraints.setReturningAttributes(new String[]{su.ldapkeymember});
                  bTryToEvaluateGroups=true;
               }

               constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);


               // Find entry with given objectclass and uid
               if(su.ldapsearchuserstart.equals("") )          sStartSearchAt=su.ldaproot                             ;
               // special case: users are all in the root only
               else if(su.ldaproot.length()==0 )               sStartSearchAt=su.ldapsearchuserstart                  ;
               else                                            sStartSearchAt=su.ldapsearchuserstart+","+su.ldaproot  ;

               // A configured filter is used only if it contains {user}, which is replaced by the
               // name without its prefix: (mail={user}) becomes (mail=joe).
               if( su.ldapsearchattr.length() > 0  &&  su.ldapsearchattr.indexOf("{user}")!=-1)
               {
                  sSearchFilter = HelperAWT.replaceAll( su.ldapsearchattr, "{user}", sUserNameWithoutPrefix );
               }
               else
               {
                  // Example: ldapkeyuser person and sUsername cn=joe give
                  // (&(objectclass=person)(cn=joe)).
                  sSearchFilter = "(&(objectclass="+su.ldapkeyuser+")("+sUsername+"))" ;
                  // For server type 2 the filter also matches sAMAccountName or userPrincipalName,
                  // the UPN getting @ and kerb5_realm appended when a realm is set, and the object
                  // class is fixed to person.
                  if(su.srvtype==2 ) {
                     sSearchFilter = "(&(|("+sUsername+")("+ "sAMAccountName" +"="+sUserNameWithoutPrefix+")("+ "userPrincipalName" +"="+sUserNameWithoutPrefix+(su.kerb5_realm!=null? '@'+su.kerb5_realm : "")+"))("+ "objectclass" +"=person))";
                  }
                  Log.ds_log.m_info("LDAP Search filter (connect-SearchAdmin): " + sSearchFilter);
               }

               NamingEnumeration results;
               // A non-empty base is wrapped as one component of a CompositeName so JNDI does not
               // split the DN at '/' characters; an empty base is passed as a plain string.
               if (sStartSearchAt.length()==0) results = dsl_ctx_searchuser.search(sStartSearchAt, sSearchFilter, constraints);
               else {
                  Log.ds_log.m_info("LDAP Search base: " + sStartSearchAt);
                  Name composite = new CompositeName().add(sStartSearchAt);
                  results = dsl_ctx_searchuser.search(composite, sSearchFilter, constraints);
               }

               // Only the first result is used; further entries matching the filter are ignored.
               if( !results.hasMore() ) throw new Exception("Searching failed (no results) ");

               SearchResult si=(SearchResult)results.next();

               // Password reset: the new password is decrypted with the login name, set through
               // the search user's context, and copied into su.password so that the bind below
               // uses the new value.
               if ((su.conn_state & 0x200) == 0x200 && su.newpassword.length()>0) {
                  String str_new_pw_clear = HlSet.m_decrypt_password(su.newpassword, sUserNameForPasswordDecryption);
                  m_change_pwd(dsl_ctx_searchuser, si.getNameInNamespace(), str_new_pw_clear, su);
                  su.password = su.newpassword;
                  // Subtracting 0x200 clears that bit, which the test above has shown to be set.
                  su.conn_state -= 0x200;
                  // For an '@' context the flag makes checkMSoftOrSetupUserDN() build a full DN,
                  // because the login now goes on with the DN found by the search.
                  if (su.context!=null && su.context.length()>0 && su.context.charAt(0)=='@') bog_disable_ms_flag_after_pw_was_changed=true;
               }

               results.close();
               // getName() is relative to the search base and may come quoted, so the quotes are
               // stripped.
               sDnUserFoundByAttribute=si.getName();
               sDnUserFoundByAttribute=HelperAWT.m_cut_lead_trail("\"", sDnUserFoundByAttribute);

               if( bTryToEvaluateGroups )
               {
                  psOurGroups=getGroupsFromSearchResult(si, su.ldapkeymember);
                  bGroupsAlreadyEvaluated=true;
               }


               // Only the search start is appended; the root is added later by
               // checkMSoftOrSetupUserDN(). Example: cn=joe,ou=x found under ou=users gives
               // cn=joe,ou=x,ou=users, split into user cn=joe and context ou=x,ou=users.
               if( !su.ldapsearchuserstart.equals("") ) sDnUserFoundByAttribute=sDnUserFoundByAttribute+","+su.ldapsearchuserstart;
               // Doubled backslashes in the returned name are halved before parsing.
               sDnUserFoundByAttribute=halveBackSlashes(sDnUserFoundByAttribute);
               try
               {
                  sUsername=useLDAPParser(sDnUserFoundByAttribute, 1);
                  sContext=useLDAPParser(sDnUserFoundByAttribute, 2);
               }
               catch (Exception dsl_e) {
                  // A parse failure is only logged; sUsername and sContext then keep their earlier
                  // values.
                  Log.ds_log.m_log(null, 900, "NameParsing failed ("+dsl_e.getMessage()+")", 831000, null);
               }


               dsl_ctx_searchuser.close();
               dsl_ctx_searchuser=null;
               // Marks the DN as freshly searched, so the connect result carries ldapsearch_ok_id
               // and ldapsearch_ok_dn for a later connect to reuse.
               sSearchOkID_out=su.user;

            } catch (Exception dsl_e) {
               Log.ds_log.m_log(null, 900, dsl_e.getMessage(), 831671, null);
               try {   if( dsl_ctx_searchuser!=null ) dsl_ctx_searchuser.close();
               } catch( Exception dsl_e3 ) {
                  Log.ds_log.m_log(null, 900, dsl_e3.getMessage(), 831672, null);
               }
               // The rethrown message includes filter and base, the details needed to trace a
               // wrong search configuration.
               throw HelperExcep.m_get_rethrow_exception(dsl_e.getMessage()+" Search failed: sSearchFilter( "+ sSearchFilter+ ")  Start search: " + sStartSearchAt ,dsl_e );
            }
         }

      } // Performed if context==*



      /*********************************************************************************************
      ;  6. Set environment data for the connect call
      ;--*/
      env.put(Context.SECURITY_AUTHENTICATION,"simple");

      // The ssl setting goes into the JNDI environment and is also published under the
      // ldap_conn_ssl feature; the socket factory class is set whatever the setting.
      if( su.secure ) env.put(Context.SECURITY_PROTOCOL,"ssl") ;
      HobContext.setFeature("ldap_conn_ssl",su.secure );
      env.put("java.naming.ldap.factory.socket", "hob.hlc.LDAPSSLSocketFactory");

      // Under these conditions the thread's context class loader becomes the system class loader
      // before JNDI creates any context.
      if( !b_NoSrv || (su.conn_state & 0x40) == 0x40 )
         Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());


      // DN priority: the saved search result, then the user cache, then a DN built from name,
      // context and root by checkMSoftOrSetupUserDN().
      if( !sSavedDNforLogin.equals("") ) {
         sOurDN=sSavedDNforLogin;
         sSearchOkID_out=su.ldapsearch_ok_id;
      }
      else if( sDN_FromUserCache!=null ) sOurDN=sDN_FromUserCache;
      else
      {
         sOurDN=sUsername;
         String[] psTrans={sOurDN};  // eventually to specially change

         bMS_special=checkMSoftOrSetupUserDN( psTrans, sContext );
         if( !bMS_special ) sOurDN=psTrans[0];

      }

      Log.ds_log.m_info("User DN: " + sOurDN);


      /*********************************************************************************************
      ; Do server normal authentication.
      ;--*/
      if( su.kerb5_state==0 )
      {
         env.put(Context.SECURITY_PRINCIPAL, sOurDN);
         if( bMS_special && sContext!=null && sContext.length()>0 && sContext.charAt(0)=='@') {
            env.put(Context.SECURITY_PRINCIPAL, sOurDN+sContext);
         }
         Log.ds_log.m_log(null, 800, "Connecting user: "+env.get(Context.SECURITY_PRINCIPAL), 831573, null);

         // An empty password is accepted only for the name anonymous; any other name without a
         // password fails before a bind is tried.
         if( su.password.length()==0 )
         {
            if( !sUsername.equalsIgnoreCase("anonymous") ) throw new Exception(res.getString("\u7014"));
         }
         else env.put(Context.SECURITY_CREDENTIALS, HlSet.m_decrypt_password(su.password, sUserNameForPasswordDecryption));

         // If the bind fails with a saved or cached DN, that shortcut is dropped and connect()
         // runs again, which ends in a fresh search; a failure with a freshly found DN is
         // rethrown.
         try {   szHost = connectServer();
         }
         catch (Exception e) {
            Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831673, null);

            // Retry with a new search, if a saved or cached DN was used.
            if( !sSavedDNforLogin.equals("") ) { su.ldapsearch_ok_dn=""; return connect(su); }
            if( sDN_FromUserCache!=null ) { removeFromUsersCache(sKeyInCache); return connect(su); }
            throw HelperExcep.m_get_rethrow_exception(e);
         }

         // The resolved DN is cached only after a successful bind, and only when it did not
         // already come from the cache.
         if( sDN_FromUserCache == null ) addToUsersCache(sKeyInCache, sOurDN);   // now add it
      }


      /*********************************************************************************************
      ; Kerberos authentication.
      ;--*/
      if( (su.kerb5_state & 1)==1 )
      {
         // Kerberos login replaces the simple bind; principal, GUID and SAM name come back as
         // HobContext features, and bMS_special forces the search for the real entry below.
         m_connect_kerb();
         bMS_special=true;

         sOurDN=(String)HobContext.getFeature("kerb5_principal", "");
         sObjectGUID=(String)HobContext.getFeature("kerb5_guid", "");
         sSAM=(String)HobContext.getFeature("kerb5_sam", "");
      }


      if( !su.managerof.equals("") )
      {
         // A configured managed object must exist; a failed lookup through the new context aborts
         // the connect.
         Name composite = new CompositeName().add(su.managerof);
         try
         {
            ctx.lookup(composite);
         }
         catch (Exception ee)
         {
            Log.ds_log.m_log(null, 1000, "Exception ("+ee.getMessage()+")", 831674, null);
            throw HelperExcep.m_get_rethrow_exception("Cannot find managed object "+su.managerof, ee ) ;
         }
      }

      // Evaluated after binding because it reads the root entry through ctx; hlGenSearch() and the
      // tree command use the result.
      bPagedSearchSupported=determineSupportedControls();
      if( bMS_special )
      {
         String sCN_ToSearchFor="";
         String sUPN=sOurDN;
         String sDomainPart="";

         if( sOurDN.indexOf('@')!=-1 )
         {
            sCN_ToSearchFor=sOurDN.substring(0, sOurDN.indexOf('@'));
            sDomainPart=sOurDN.substring(sOurDN.indexOf('@')+1 /*Omit '@'*/);
         }
         else
         {
            sCN_ToSearchFor=sOurDN;
            sUPN=sOurDN+sContext;

            if( sContext!=null ) sDomainPart=sContext.substring(sContext.indexOf('@')+1 /*Omit '@'*/);
         }

         SearchControls ctls=new SearchControls();
         ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
         ctls.setReturningAttributes(new String[0]);

         boolean bTryToEvaluateGroups=false;
         // Same group shortcut as in the search-user branch, so the groups come from this search
         // result.
         if( su.ldapkeymember!=null && su.ldapkeymember.trim().length()>0 && su.storageBase.length()<=0 )
         {
            ctls.setReturningAttributes(new String[]{su.ldapkeymember});
            bTryToEvaluateGroups=true;
         }

         String root=su.ldaproot;
         // Without a configured root, the base is derived from the domain, a.b becoming dc=a,dc=b;
         // a domain without a dot is rejected.
         if( root.length()==0 )
         {
            /*****************************************************************************************
            ; No ldaproot: build it from the domain part.
            ;--*/

            int iml1;
            if( (iml1=sDomainPart.indexOf('.'))==-1 ) throw new Exception("Domain-part of UPN contains no '.': "+sDomainPart);
            root="dc="+sDomainPart.replace(".", ",dc=");
         }
         else if( su.srvtype==1 )
         {
            // For server type 1 the base becomes the user entry itself: prefix cn=, name joe,
            // context ou=x and root dc=a give cn=joe,ou=x,dc=a, which is also taken as sOurDN.
            root=su.ldapuserprefix+sCN_ToSearchFor+","+(su.context.equals("")? "": su.context+",")+root;
            sOurDN=root;
         }

         Name composite=new CompositeName().add(root);

         String sSearchFilter="";
         if( su.srvtype==1 ) {
            // Server type 1 searches with a filter that any entry matches, returning objectclass
            // and, with group mapping, the mapping attribute too.
            sSearchFilter="(objectclass=*)";

            if (dsl_grp_map!=null) {
               String[] str_attr=new String[2];
               str_attr[0]=new String("objectclass");
               str_attr[1]=dsl_grp_map.getAttributeName();
               ctls.setReturningAttributes(str_attr);
            }
            else ctls.setReturningAttributes(new String[]{"objectclass"});
         }
         else
         {
            // objectGUID as escaped bytes for the search filter
            StringBuffer str_sb=new StringBuffer();
            try {
               // The GUID string becomes sixteen escaped bytes with its first three groups
               // byte-reversed, matching the order getAttrData() reverses when formatting
               // objectGUID. Example: {00112233-4455-6677-8899-aabbccddeeff} gives
               // \33\22\11\00\55\44\77\66\88\99\aa\bb\cc\dd\ee\ff.
               if (sObjectGUID.length()>0) {
                  if (sObjectGUID.charAt(0)=='{') sObjectGUID=sObjectGUID.substring(1, sObjectGUID.length()-1);
                  StringTokenizer str_GUIDtoken=new StringTokenizer(sObjectGUID,"-");
                  String[] str_GUID=new String[str_GUIDtoken.countTokens()];
                  int iml_1=0;
                  while (str_GUIDtoken.hasMoreTokens()) { str_GUID[iml_1]=str_GUIDtoken.nextToken(); iml_1++; }
                  str_sb.append("\\"+str_GUID[0].substring(6, 8));
                  str_sb.append("\\"+str_GUID[0].substring(4, 6));
                  str_sb.append("\\"+str_GUID[0].substring(2, 4));
                  str_sb.append("\\"+str_GUID[0].substring(0, 2));
                  str_sb.append("\\"+str_GUID[1].substring(2, 4));
                  str_sb.append("\\"+str_GUID[1].substring(0, 2));
                  str_sb.append("\\"+str_GUID[2].substring(2, 4));
                  str_sb.append("\\"+str_GUID[2].substring(0, 2));
                  str_sb.append("\\"+str_GUID[3].substring(0, 2));
                  str_sb.append("\\"+str_GUID[3].substring(2, 4));
                  str_sb.append("\\"+str_GUID[4].substring(0, 2));
                  str_sb.append("\\"+str_GUID[4].substring(2, 4));
                  str_sb.append("\\"+str_GUID[4].substring(4, 6));
                  str_sb.append("\\"+str_GUID[4].substring(6, 8));
                  str_sb.append("\\"+str_GUID[4].substring(8, 10));
                  str_sb.append("\\"+str_GUID[4].substring(10, 12));
               }
            } catch (IndexOutOfBoundsException e) {}

            try {
               if (sSAM.length()>0) {
                  // Example: a SAM name dom\joe is cut to joe.
                  int iml_1=sSAM.lastIndexOf('\\');
                  if (iml_1!=(-1)) sSAM=sSAM.substring(iml_1+1, sSAM.length());
               }
            } catch (IndexOutOfBoundsException e) {}

            // The entry may match on the prefixed name, the UPN, the SAM name (or the plain name
            // when none is known), or the GUID when one is known, and must carry objectclass
            // ldapkeyuser.
            sSearchFilter=
               "(&(|("+su.ldapuserprefix+sCN_ToSearchFor+")("+ "userPrincipalName" +"="+sUPN+")("+"sAMAccountName" +"="+ (sSAM.length()>0?sSAM:sCN_ToSearchFor) +")"+(sObjectGUID.length()>0?"("+ "objectGUID" +"="+str_sb.toString()+')':"")+")("+ "objectclass" +"="+su.ldapkeyuser+"))";
         }

         Log.ds_log.m_info("LDAP Search filter (connect): " + sSearchFilter);
         Log.ds_log.m_info("LDAP Search base (connect): " + composite.toString());
         try
         {
            // Only the first hit is used; its name is relative to the search base, so the root is
            // appended to form sOurDN.
            NamingEnumeration results = ctx.search(composite, sSearchFilter, ctls);
            if( results.hasMore() )
            {
               SearchResult si=(SearchResult)results.next();
               String str=si.getName();

               Attributes attrs=si.getAttributes();
               // The mapping attribute is only logged here; its value is read again from the entry
               // when the group is resolved.
               if (attrs!=null && dsl_grp_map!=null) {
                  Attribute attr=attrs.get(dsl_grp_map.getAttributeName());
                  if (attr!=null)
                     Log.ds_log.m_log(null, 800, "Attribute: "+attr.get(), null, null);
               }

               str=HelperAWT.m_cut_lead_trail("\"", str);
               // An empty name means the base entry itself matched, as in the server type 1 case,
               // so sOurDN keeps the DN set above.
               if( !str.equals("") )
               {
                  sOurDN=str;
                  sOurDN=sOurDN+","+(su.ldaproot.length()!=0 ? su.ldaproot : root);   // the name is relative to the search base
               }
               if( bTryToEvaluateGroups )
               {
                  psOurGroups=getGroupsFromSearchResult(si, su.ldapkeymember);
                  bGroupsAlreadyEvaluated=true;
               }
            }
            results.close();
         }
         catch (PartialResultException ds_partialexp) {
            Log.ds_log.m_info("LDAP Search Connect PartialResultException ("+ds_partialexp.getMessage()+")");
         }
         catch( Exception ds_exp )
         {
            Log.ds_log.m_log(null, 900, ds_exp.getMessage(), 831675, null);
            throw HelperExcep.m_get_rethrow_exception("7300:  User not found as DN\n" +ds_exp.getMessage() + ";  sSearchFilter: "+sSearchFilter, ds_exp) ;
         }
      }  //*** Microsoft special


      // The DN and the root are normalized to lower case by the same parser, so the later
      // substring matches in tokenizeContext() and m_replace_base() compare like with like.
      sOurDN=useLDAPParser(sOurDN,0);
      Log.ds_log.m_info("User DN: " + sOurDN) ;
      if( su.ldaproot.length()>0 ) su.ldaproot=useLDAPParser(su.ldaproot, 0);



      /*********************************************************************************************
      ; If storage base defined, then create storage user (if not exist) and
      ; work always with it; object to authenticate still used only to
      ; authenticate at login and to complete group mapping.
      ;--*/

      if( su.storageBase.length()>0 ) {
         // Find the group associated with the DN of the user.
         String str_dn_group=null;
         // The user's value of the mapping attribute is read from the authenticating entry and
         // mapped to a group DN; failures are only logged and leave no group.
         if (dsl_grp_map!=null) {
            try {
               String strl_key=(String)fileLDAPContent(sOurDN, dsl_grp_map.getAttributeName());
               if (strl_key!=null)
                  str_dn_group=dsl_grp_map.m_find_mapping(strl_key);
               if (str_dn_group==null)
                  Log.ds_log.m_log(null, 900, "No group found, where user must become memberof.", 831739, null);
            } catch (Exception dsl_e) {
               Log.ds_log.m_log(null, 900, "Group mapping failed: "+dsl_e.getMessage(), 831749, null);
            }
         }

         // Files are kept on a copy of the user in the storage tree, which is created on first
         // login.
         str_storage_dn=m_replace_base(su, sOurDN);
         m_create_storage_user(su, str_storage_dn);

         // Process group mappings and where the user has to become a member.
         if (dsl_grp_map!=null) {
            // A user without a matching value falls back to the default group, when one is
            // configured.
            if(str_dn_group==null && dsl_grp_map.getDefaultGroup()!=null)
               str_dn_group=dsl_grp_map.m_find_mapping(dsl_grp_map.getDefaultGroup());
            try {
               process_grp_mapping(str_storage_dn, str_dn_group, dsl_grp_map);
            } catch (Exception dsl_e) {
               Log.ds_log.m_log(null, 1000, "Group mapping failed: "+dsl_e.getMessage(), 831752, null);
            }
         }
      }
      else {
         str_storage_dn=sOurDN;
      }

      /*********************************************************************************************
      ; All needed data of Startup.
      ;--*/

      PNode PNode_Out = new PNode();
      // Serializes the Startup data into the result; the entries written below add to it or
      // override it.
      CHM.serial(PNode_Out, su, false);

      // Written only after a fresh search and removed otherwise, so a stale saved DN is not handed
      // back.
      if( !sSearchOkID_out.equals("") )
      {
         PNode_Out.writeString("ldapsearch_ok_id", sSearchOkID_out, "");
         PNode_Out.writeString("ldapsearch_ok_dn", sOurDN, "");
      }
      else {
         PNode_Out.delAttr("ldapsearch_ok_id");
         PNode_Out.delAttr("ldapsearch_ok_dn");
      }

      // The DN serves as id, full name and dn of the connected user.
      PNode_Out.writeString("id",sOurDN,"");
      PNode_Out.writeString("fn", sOurDN,"");      // Fullname

      PNode_Out.writeString("dn",sOurDN,"");

      // issuperadmin and isadmin are written as true for every login through this method.
      PNode_Out.writeBool("issuperadmin",true,false);
      // When no user name was serialized, the value of the first RDN is used: cn=joe,ou=x gives
      // joe. The check requires at least one character between '=' and ','.
      if (PNode_Out.readString("user", null)==null) {
         String   str_kerb_username="";
         int      in_pos_equals=sOurDN.indexOf('=');
         int      in_pos_comma=sOurDN.indexOf(',');
         if (in_pos_equals!=-1 && in_pos_comma!=-1 && in_pos_equals<(in_pos_comma-1))
                  str_kerb_username=sOurDN.substring(in_pos_equals+1,in_pos_comma);
         if (str_kerb_username.length()>0) PNode_Out.writeString("user", str_kerb_username, "guest");
      }


      // Version marker of this connect result.
      PNode_Out.writeInt("ldapset_version", 2124, 0);
      PNode_Out.writeBool("isadmin",true,false);


      /*********************************************************************************************
      ; Trees and groups of the user.
      ;--*/
      getTreesAndGroups(PNode_Out, str_storage_dn, sContext, sUsername, bGroupsAlreadyEvaluated);


      // URL of the successful bind, or the Kerberos host.
      PNode_Out.writeString("ishostip", szHost,"");

      // b_Connect becomes true only here, after every step above has succeeded.
      ing_srv_type=su.srvtype;
      b_Connect = true;
      return PNode_Out;
   }


   /**
    * Moves the storage user into the mapped group. It returns early when the user is already a
    * member; otherwise it removes the user from the other groups the mapping names, adds the
    * membership on both group and user, and clears the user's saved display and printer sessions.
    */
   private void process_grp_mapping(String str_dn_user, String str_dn_group, GroupMapping dsl_grp_map) throws Exception
   {
      Log.ds_log.m_log(null, 800, "Make user "+str_dn_user+" a member of group "+str_dn_group, 831740, null);

      /*************************************************************************************************
      ;  1. Case: User is already member in the group (where the user must become member)?
      ;--*/
      String[] strr_dns_members=getMembers(str_dn_group);
      // getMembers() returns null for a group without members; DNs are compared ignoring case.
      if (strr_dns_members!=null) {
         for (int i=0; i<strr_dns_members.length; i++) {
            if (str_dn_user.equalsIgnoreCase(strr_dns_members[i])) {
               Log.ds_log.m_log(null, 800, "User is already member of the group "+str_dn_group, 831741, null);
               return;
            }
         }
      }

      /*************************************************************************************************
      ; 2.  Remove the user from the other mapped groups, where he is member:
      ;      - Remove him from group membership.
      ;      - Remove group membership from user.
      ;--*/
      ArrayList dsl_lst_group_dns=dsl_grp_map.m_get_groups(str_dn_group);
      // Which groups are checked is decided by GroupMapping.m_get_groups(); a failure for one
      // group is logged and the loop moves on.
      Iterator dsl_it=dsl_lst_group_dns.iterator();
      while (dsl_it.hasNext()) {
         String str_dn_grp_to_check=(String)dsl_it.next();
         Name dsl_comp_grp=new CompositeName().add(str_dn_grp_to_check);
         SearchControls dsl_constraints=new SearchControls();
         // An object-scope search with the membership filter tests whether this group lists the
         // user, without reading all of its members.
         dsl_constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

         NamingEnumeration dsl_results=null;
         try {
            dsl_results=ctx.search(dsl_comp_grp, "("+su.ldapkeymembership+"="+str_dn_user+")", dsl_constraints);
            if( dsl_results!=null && dsl_results.hasMore() ) {
               // Delete the membership attribute at the group!
               ModificationItem[] rmi_remove=new ModificationItem[1];
               // Removing the attribute with a value deletes only that value, so other members
               // stay.
               rmi_remove[0]=new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(su.ldapkeymembership, str_dn_user));
               ctx.modifyAttributes(dsl_comp_grp , rmi_remove);

               // If so, also delete the membership attribute at the user!
               if( su.ldapkeymember.length()>0 ) {
                  // The reverse link on the user entry is removed only when a member attribute is
                  // configured.
                  rmi_remove[0]=new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(su.ldapkeymember, str_dn_grp_to_check));
                  ctx.modifyAttributes(new CompositeName().add(str_dn_user), rmi_remove);
               }
               Log.ds_log.m_log(null, 800, "User "+str_dn_user+" was removed from group "+str_dn_grp_to_check, 831743, null);
            }
         } catch (Exception dsl_e) {
            Log.ds_log.m_log(null, 1000, "Could not delete membership of user "+str_dn_user+" from group "+str_dn_grp_to_check, 831742, null);
            // Don't throw an exception here; continue with the process.
         }
      }

      /*************************************************************************************************
      ;  Make user to be a member of DN group.
      ;--*/
      ModificationItem[] rmi_add=new ModificationItem[1];
      // Unlike the removal loop, failures while adding are thrown to the caller, where connect()
      // logs them.
      rmi_add[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(su.ldapkeymembership, str_dn_user));
      ctx.modifyAttributes(new CompositeName().add(str_dn_group) , rmi_add);

      if( su.ldapkeymember.length()>0 ) {
         rmi_add[0]=new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(su.ldapkeymember, str_dn_group));
         ctx.modifyAttributes(new CompositeName().add(str_dn_user), rmi_add);
      }
      Log.ds_log.m_log(null, 800, "User "+str_dn_user+" is now a member of group "+str_dn_group, 831744, null);


      /*************************************************************************************************
      ;  Now delete the display and printer sessions of the user.
      ;--*/

      Log.ds_log.m_log(null, 800, "Delete display and printer sessions of user "+str_dn_user, 831754, null);
      try {
         // Reads the user's own hobte file only (method 0); the vector holds DN, DN and content,
         // so index 2 is the content.
         Vector[] dsr_vec=getfiles(str_dn_user, new String[]{"hobte"}, new int[]{0} );
         if (dsr_vec==null || dsr_vec.length<1) {
            Log.ds_log.m_log(null, 800, "No file 'hobte' found -> nothing to delete.", 831756, null);
            return;
         }

         if (dsr_vec[0].size()<=2) {
            Log.ds_log.m_log(null, 800, "dsr_vec[0].size() <= 2 is an error.", 831758, null);
            return;
         }

         byte[] byr_hobte=(byte[])dsr_vec[0].elementAt(2);
         if (byr_hobte==null || byr_hobte.length<1) {
            Log.ds_log.m_log(null, 800, "byr_hobte == null is an error.", 831759, null);
            return;
         }
         PNode dsl_pn_hobte=new PNode(byr_hobte);
         // Sessions are removed in the PNode and the whole file is written back with putfiles().
         PNode dsl_pn_hobte_new=m_remove_sessions(dsl_pn_hobte);
         byte[][] rrby_save=new byte[1][];
         rrby_save[0]=dsl_pn_hobte_new.toByteArray();
         putfiles(str_dn_user, new String[]{"hobte"}, rrby_save);
      } catch (Exception dsl_e) {
         Log.ds_log.m_log(null, 1000, "Cannot delete display and printer sessions of user "+str_dn_user , 831755, null);
      }
   }

   /***********************************************************************************************************
   *   Delete sessions of the user.
   *
   *   @param  ds_pnode       PNode
   *   @return ds_pnode       PNode data with deleted sessions.
   */
   private static PNode m_remove_sessions(PNode ds_pnode)
   {
      // Deletes every child node under Sessions/Display and Sessions/Printer and returns the same,
      // changed PNode.
      PNode ds_dispnode = ds_pnode.getNode("Sessions").getNode("Display");
      Enumeration dsl_en1=ds_dispnode.enumNodes();
      while (dsl_en1.hasMoreElements()) ds_dispnode.delNode((String)dsl_en1.nextElement());

      PNode ds_prnpnode = ds_pnode.getNode("Sessions").getNode("Printer");
      Enumeration dsl_en2=ds_prnpnode.enumNodes();
      while (dsl_en2.hasMoreElements()) ds_prnpnode.delNode((String)dsl_en2.nextElement());

      return ds_pnode;
   }


   /************************************************************************************************
   ;  Connect to the LDAP server.
   ;
   * @return        Server URL, at which login was successful.
   *
   * @exception  Exception
   *************************************************************************************************
   ;--*/
   public String connectServer() throws Exception
   {
      String szFail = "";
      String sLdapProt="ldap://";
      if( su.secure ) sLdapProt="ldaps://" ;

      // An address containing ':' is taken as IPv6 and put in brackets, fe80::1 becoming
      // [fe80::1]; an address already bracketed at either end is left alone.
      String sIP=su.hostip1;
      if (sIP.indexOf(':')!=(-1) && !sIP.startsWith("[") && !sIP.endsWith("]"))
         sIP="["+sIP+"]";   /*------------ work-around to support IPv6 (without using URL class) */

      String str_first_server=sLdapProt+sIP+":"+su.port;

      String str_connected_server="";
      String szHostErrMsg=str_first_server;
      boolean bo_first_was_tried=false;


      // When already bound, no new context is created and the returned URL stays empty.
      if( !b_Connect )
      {
         //  Security and Context
         disconnect();

         try
         {
            // Authentication Type
            if( su.kerb5_state!=0 )
            {
               // For Kerberos the environment is rebuilt without the simple-bind principal and
               // credentials, using the HOBGSSAPI mechanism when the GSSAPI provider is native and
               // standard GSSAPI otherwise.
               env = new Hashtable(5);
               env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
               env.put(Context.REFERRAL, "follow");

               I_gssapi dsl_gssapi=Hprovider.m_get_gssapi(CHM.vRD_VPN);

               if( dsl_gssapi.m_is_native() ) env.put(Context.SECURITY_AUTHENTICATION, "HOBGSSAPI");
               else                           env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
            }

            /*****************************************************************************************
            ; While the backup server is in use, the 1st server is tried again only after its retry time.
            ;--*/

            if( bo_use_backup )
            {
               // Inside the retry window this throws on purpose; the generic catch below then goes
               // straight to the backup server without contacting the first one.
               if(  System.currentTimeMillis() <= lo_time_next_try_server1 ) throw new Exception("LDAPSet.connectServer(): use the backup server");
               Log.ds_log.m_log(null, 800, "Try connect again to 1st server "+str_first_server, 831001, null);
            }

            env.put(Context.PROVIDER_URL  , str_first_server);
            // The deadline is set before the attempt: with a backup configured, an attempt at time
            // t keeps the first server skipped until t+TIME_RETRY_SERVER1 if it fails; without a
            // backup no deadline is kept.
            if (su.hostip2.length()>0) lo_time_next_try_server1=System.currentTimeMillis()+TIME_RETRY_SERVER1;
            else lo_time_next_try_server1=0;

            /*****************************************************************************************
            ;  Connect to 1st IP
            ;--*/

            Log.ds_log.m_info("Connecting to " +str_first_server);
            // Marks that the first server was really contacted, as opposed to being skipped inside
            // the retry window.
            bo_first_was_tried=true;
            ctx = new InitialLdapContext(env, null);   //Hashtable as environment
            str_connected_server=str_first_server;

            /*****************************************************************************************
            ; The 1st server is up again.
            ;--*/
            bo_use_backup=false;
            // Success on the first server clears backup mode and the deadline for all instances.
            lo_time_next_try_server1=0;
         }

         /*****************************************************************************************
         ;  Connect to 2nd IP
         ;--*/

         catch( NoClassDefFoundError noClaFExc )
         {
            Log.ds_log.m_log(null, 1000, "NoClassDefFoundError ("+noClaFExc.getMessage()+")", 831030, null);
            // A missing class is reported at once; no backup attempt is made.
            throw HelperExcep.m_get_rethrow_exception(res.getString("\u7109")+ noClaFExc.getMessage() , noClaFExc );
         }
         catch( AuthenticationException dsl_ae )
         {
            Log.ds_log.m_log(null, 1000, "AuthenticationException ("+dsl_ae.getMessage()+")", 831031, null);
            String str_msg_with_number=res.getString("\u7036");

            // For server type 2, an authentication message containing 532 or 773 selects a
            // different resource text; an authentication failure is not retried on the backup
            // here.
            if( su.srvtype==2 )
            {
               if( dsl_ae.getMessage().indexOf("532")!=-1 || dsl_ae.getMessage().indexOf("773")!=-1 ) {
                  str_msg_with_number=res.getString("\u7773");
               }
            }
            throw HelperExcep.m_get_rethrow_exception(str_msg_with_number, dsl_ae );
         }
         catch( Exception e1 )
         {
            Log.ds_log.m_log(null, 1000, "Exception ("+e1.getMessage()+")", 831032, null);
            // Any other failure, including the deliberate skip above, leads to the backup server
            // when one is configured.
            szFail = res.getString("\u7119") + ": " + str_first_server+"\n"+e1;
            Log.ds_log.m_log(null, 800, szFail, 831003, null);    // No exception here, because of second connect try

            if (su.hostip2.length()>0) {
               sIP=su.hostip2;
               if (sIP.indexOf(':')!=(-1) && !sIP.startsWith("[") && !sIP.endsWith("]"))
                  sIP="["+sIP+"]";   /*------------ work-around to support IPv6 (without using URL class) */
               String str_url_backup="ldap://"+sIP+":"+su.port;
               try {
                  env.put(Context.PROVIDER_URL, str_url_backup );
                  Log.ds_log.m_log(null, 800, "Connect backup LDAP server " + str_url_backup, 831005, null);
                  ctx = new InitialLdapContext(env, null);
                  str_connected_server=str_url_backup;
                  // Success on the backup turns backup mode on; the deadline set before the first
                  // attempt keeps the first server skipped until it passes.
                  bo_use_backup=true;
               }
               catch (Exception e2)
               {
                  Log.ds_log.m_log(null, 1000, "Exception ("+e2.getMessage()+")", 831040, null);
                  szFail = res.getString("\u7119") + ": " + szHostErrMsg+"\n"+e1;
                  Log.ds_log.m_log(null, 800, res.getString("\u7119") + "(Backup-Server): " + str_url_backup, 831006, null);

                  bo_use_backup=false;
                  // If the first server was really tried, both have failed and the error is
                  // thrown; if it was skipped, it gets one attempt now.
                  if(  bo_first_was_tried ) throw HelperExcep.m_get_rethrow_exception( szFail ,e2 );
                  else
                  {
                     // First now tried
                     Log.ds_log.m_log(null, 800, "Connect to backup failed. First server was not tried. Try now " + str_first_server, 831007, null);
                     env.put(Context.PROVIDER_URL, str_first_server );
                     try
                     {
                        ctx = new InitialLdapContext(env, null);
                        str_connected_server=str_first_server;
                     }
                     catch (Exception e3)
                     {
                        Log.ds_log.m_log(null, 1000, "Connect to first server failed ("+e3.getMessage()+")", 831041, null);
                        // The reported error is the backup server's, with the first server's
                        // failure text in the message.
                        throw HelperExcep.m_get_rethrow_exception(szFail, e2);  /*** Throw the error of connect to the Backup server! */
                     }
                  }
               }  // catch 2nd server
            }
            else throw HelperExcep.m_get_rethrow_exception( szFail ,e1 );  // Final fail
         }  // catch 1st server
      }  // !b_Connect so far

      // The idle timer starts only in the server case with a timeout; the new thread replaces
      // TimeThread, so an older thread finds itself no longer current and ends.
      if( b_NoSrv && su.ldaptimeout!=0 )
      {
         TimeThread = new Thread(this, "LDAPSet-1");
         TimeThread.start();
      }
      return str_connected_server;
   }


   /************************************************************************************************
   ;
   *************************************************************************************************
   *
   *   To be able to close context and so on.
   *
   ;--*/
   public synchronized void disconnect() throws Exception
   {
      // b_Suspend marks the connection as resumable, so checkConnect() binds again with the stored
      // env instead of failing.
      b_Connect = false;
      b_Suspend = true;
      try {
         if( ctx!=null )
         {
            ctx.close();
            ctx=null;
         }
         if( TimeThread!=null )
         {
            // Setting the counter to -1 and clearing the thread reference makes run() end without
            // calling disconnect() a second time.
            iConTime=-1;
            TimeThread=null;
         }
      }
      catch( Exception e1 ) {
         // Errors while closing are only logged; the flags above are already set even if close()
         // fails.
         Log.ds_log.m_log(null, 800, "Exception ("+e1.getMessage()+")", 831676, null);
      }
   }

   public void reload(String szStartup) throws Exception
   {
      // Nothing is reloaded; the call only checks that a connection exists.
      if( !b_Connect ) throw new Exception(res.getString("\u7100"));
   }


   //-------------------------------------------------------------------------------------------------
   /**
   * Find all formal groups/users in one part of the LDAP tree root.
   *
   * @param PNode_In Search parameters.
   * @return byte[] with result.
   **/
   public byte[] hlGenSearch(PNode PNode_In) throws Exception
   {
      String szRCN      = PNode_In.readString("rcn","");
      String sSearchString = PNode_In.readString("rnn","");
      boolean bo_xml = PNode_In.readBool("xml",false);

      // Without an explicit filter in rnn, type chooses one: 0 all entries, 1 user objects
      // (ldapkeyuser), 2 group objects (ldapkeygroup); other values are rejected.
      if (sSearchString.length()==0) {
         int in_type_to_search = PNode_In.readInt("type",-1);
         switch (in_type_to_search) {
            case 0: /* All */
               sSearchString = "objectclass=*";
               break;

            case 1: /* Person */
               sSearchString = "objectclass=" + su.ldapkeyuser;
               break;

            case 2: /* Shared resource */
               sSearchString = "objectclass=" + su.ldapkeygroup;
               break;

            default:
               throw new Exception("Unsupported type to search "+in_type_to_search);
         }
      }

      int in_deny_type = PNode_In.readInt("deny_type",-1);
      if (in_deny_type!=-1) {
         switch (in_deny_type) {
            case 3: // Exclude computers.
               // Example: objectclass=* becomes &(objectclass=*)(!(objectclass=computer)); the
               // outer parentheses are added when the search is run.
               sSearchString = "&("+sSearchString+")(!(" + "objectclass" + "=computer))";
               break;

            default:
               throw new Exception("Unsupported deny-type "+in_deny_type);
         }
      }

      // A bare value such as joe gets the user prefix, giving cn=joe with prefix cn=; a {user}
      // placeholder is replaced by the user object class name.
      if (sSearchString.indexOf('=')==-1) sSearchString = su.ldapuserprefix+sSearchString;
      if (sSearchString.indexOf("{user}")!=-1)
         sSearchString = HelperAWT.replaceAll(sSearchString, "{user}", su.ldapkeyuser);


      // A trailing ",." on the base is cut off, so ou=x,. becomes ou=x.
      if( szRCN.endsWith(",.") ) szRCN = szRCN.substring(0,szRCN.length()-2);

      SearchControls constraints = new SearchControls();
      constraints.setReturningAttributes(new String[]{"objectclass"});
      // rid defaults to true for a subtree search; false searches only the direct children of the
      // base.
      constraints.setSearchScope(PNode_In.readBool("rid", true)?SearchControls.SUBTREE_SCOPE:SearchControls.ONELEVEL_SCOPE);
      Name composite = new CompositeName().add(szRCN);

      PNode dsl_pn_ret=new PNode();
      if( bo_xml ) {
         dsl_pn_ret.bXML=true;
         dsl_pn_ret.writeBool("xml",true,false);
      }

      NamingEnumeration dsl_results=null;
      // When paged search is supported, LDAPext.m_paged_search() collects the results; any failure
      // there, including the class not loading, is rethrown with the class name.
      if( bPagedSearchSupported ) {
         String str_class_to_load="hob.hlc.util.LDAPext";
         try {
            LDAPext dsl_ldap=new LDAPext(su);
            dsl_ldap.m_paged_search(dsl_pn_ret, ctx, composite, "("+sSearchString+")", constraints);
         }
         catch( Throwable dsl_t ) {
            Log.ds_log.m_log(null, 1000, "Exception ("+dsl_t.getMessage()+")", 831234, null);
            throw new Exception("Class '"+str_class_to_load+"':\n"+HelperExcep.m_get_exception_msg(dsl_t)+(dsl_t.getCause()!=null? "\n"+dsl_t.getCause() : ""));
         }
      }
      else {
         // Otherwise a plain search is made and converted by the same result writer.
         dsl_results=ctx.search(composite, "("+sSearchString+")", constraints);
         m_handle_search_results(dsl_results, dsl_pn_ret, bo_xml, szRCN, 0);
      }
      return dsl_pn_ret.toByteArray();
   }


   //-------------------------------------------------------------------------------------------------
   /**
   * Handle search result.
   *
   * @param dsl_results Results of search.
   * @param dsl_pn_ret  PNode to write results.
   * @param bo_xml      Output as XML (true) or INI (false).
   * @param str_root    Root for results (DN) needed for XML presentation.
   * @param inl_counter Start value of counter. New count value is returned.
   *
   * @return int New value of counter.
   **/

   public int m_handle_search_results(NamingEnumeration<?> dsl_results, PNode dsl_pn_ret, boolean bo_xml, String str_root, int inl_counter)
   {
      String str_name=null, str_type=null;
      int in_counter=inl_counter;
      try
      {
         // A failure during enumeration is logged and the entries written so far are kept.
         while( dsl_results!=null && dsl_results.hasMoreElements() )
         {
            SearchResult si=(SearchResult)dsl_results.next();
            str_name=si.getName();

            str_name=HelperAWT.m_cut_lead_trail("\"", str_name);
            // Names are unquoted and their doubled backslashes halved; an empty name, meaning the
            // base itself, is skipped.
            str_name=halveBackSlashes(str_name);
            if( str_name.equals("") ) continue;

            str_type=hlGetOCID(si.getAttributes());
            // XML output numbers entries dn0, dn1, ... with value type letter + name + "," + root,
            // and only this branch advances the counter; INI output uses that string as key and
            // the type letter as value. Example: cn=joe of type u under ou=x gives ucn=joe,ou=x.
            if( bo_xml ) {
               dsl_pn_ret.writeString("dn"+in_counter, str_type+str_name+","+str_root, null);
               in_counter++;
            }
            // Rückgabe alter Stil
            else dsl_pn_ret.writeString(str_type+str_name+","+str_root, str_type,null);
         } // while
      }
      catch( Exception ne ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831042, null);
      }
      return in_counter;
   }




   public int onVerify(PNode PNode_In) throws Exception
   {
      String szDN=PNode_In.readString("dn","");
      Name composite = new CompositeName().add(szDN);

      // Only test, if the DN exists
      if( PNode_In.readInt("verify",0)==1 )
      {
         try
         {
            // Verify mode 1 only checks existence: the lookup result decides between 0 and 28690,
            // whatever the cause of a failure.
            ctx.lookup(composite);
            return 0;
         }
         catch (Exception e) {
            Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831677, null);
            return 28690;   // DN does not exist
         }
      }

      String szpwd=PNode_In.readString("password","");

      // The first RDN, such as cn=joe from cn=joe,ou=x, is passed with the encrypted password to
      // HlSet.AUrps2 to obtain the clear text.
      int i = szDN.indexOf(',');
      String szUser=(i==-1? szDN : szDN.substring(0,i));
      szUser=szUser.trim();

      char[][] ppchPwd=new char[1][];
      ppchPwd[0]=null;
      String szPwd="";

      if( szpwd.length()>0 ){
         if( !HlSet.AUrps2(szpwd.toCharArray(), szUser.toCharArray(), ppchPwd))
            return 28692;
         szPwd=new String(ppchPwd[0]);
      }
      try
      {
         // An empty or undecryptable password returns 28692 without contacting the server.
         if( szPwd.length()==0 ) return 28692;    // Invalid password
         // The bind test uses a copy of the session environment with this DN and password, leaving
         // ctx and env unchanged; the test context is closed at once.
         Hashtable envtemp=(Hashtable)env.clone();
         envtemp.put(Context.SECURITY_PRINCIPAL, szDN);
         envtemp.put(Context.SECURITY_CREDENTIALS, szPwd);

         InitialLdapContext ctx2  = new InitialLdapContext(envtemp, null);
         ctx2.close();
         return 0;                                                   // OK
      }
      catch( Exception e2 ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e2.getMessage()+")", 831678, null);
         return 28692;                          // Invalid password
      }
   }


   /************************************************************************************************
   ;  Returns the groups of an LDAP object.
   ;  Either read from the member attribute of the object or searched below ldaproot (or the group DN).
   *************************************************************************************************
   *
   *  @param   sUserDN
   *  @return  DN(s) of group(s) of this LDAP object
   *  @exception  Exception
   **/
   public String[] getGroups(String sUserDN) throws Exception
   {
      int                  iGroups=0;
      String[]             sz_Group = null;

      Vector Vec_Temp = new Vector();

      // With a member attribute configured, the groups are read directly from the object's own
      // attribute values.
      if( su.ldapkeymember!=null && su.ldapkeymember.trim().length()>0 )
      {
         Name composite = new CompositeName().add(sUserDN);
         Attributes resultAttr = ctx.getAttributes(composite, new String[]{su.ldapkeymember});

         if( resultAttr!=null )
         {
            Attribute attr = resultAttr.get(su.ldapkeymember);
            if( attr!=null )
            {
               try
               {
                  NamingEnumeration vals = attr.getAll();
                  while( vals.hasMoreElements() )
                  {
                     // Values are stored as returned; an enumeration error keeps those already
                     // read.
                     Vec_Temp.addElement(vals.nextElement());
                     iGroups++;
                  }
               }
               catch( Exception ne ) {
                  Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831679, null);
               }
            }
         }
      }
      else
      {
         // Set of attributes to be returned (Default when omitted is all attributes that the user is privileged to read)
         SearchControls constraints = new SearchControls();
         // Otherwise group objects whose membership attribute names the user are searched, below
         // the root or the separate group DN, each mapped to the storage base when one is set.
         constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
         constraints.setReturningAttributes(new String[]{"objectclass"});
         String sDN_StartSearch  = m_replace_base(su, su.ldaproot);

         /*** Separate group tree, if configured. */
         if( su.ldapgroupDN.trim().length()>0 ) sDN_StartSearch=m_replace_base(su, su.ldapgroupDN).trim();

         try
         {
            Name composite     = new CompositeName().add(sDN_StartSearch);

            String sSearchString=sUserDN;
            // For server type 6 the login name su.user is searched for instead of the DN.
            if( su.srvtype==6 ) sSearchString=su.user;

            if( su.ldapgroupmemberattr.length()>0 )
            {
               // When configured, the first value of ldapgroupmemberattr on the user entry
               // replaces the searched value.
               Object[] dsr_obj=m_read_attribute(ctx, sUserDN, su.ldapgroupmemberattr);
               if (dsr_obj!=null && dsr_obj.length>=1) {
                  sSearchString=(String)dsr_obj[0];
               }
            }
            // Example: group class groupOfNames, membership member and DN cn=joe,dc=a give (&
            // (objectclass=groupOfNames)(member=cn=joe,dc=a)), the value first passed through
            // HelperAWT.doubleBackSlashes.
            NamingEnumeration results = ctx.search(composite, "(& (objectclass="+su.ldapkeygroup+")("+su.ldapkeymembership+"=" + HelperAWT.doubleBackSlashes(sSearchString,',',true) + "))", constraints);

            if( results!=null )
            {
               try
               {
                  while( results.hasMore() )
                  {
                     CompositeName ds_cname = new CompositeName(((SearchResult)results.next()).getName());
                     // Each result name is relative to the base; its first component joined with
                     // the base forms the group DN, so cn=g1 under ou=groups gives
                     // cn=g1,ou=groups.
                     String str_name=ds_cname.get(0);
                     Vec_Temp.addElement(str_name+ "," + sDN_StartSearch);
                     iGroups++;
                  }
               } catch (PartialResultException ds_partialexp ) {
                  Log.ds_log.m_info("LDAP Search Group PartialResultException ("+ds_partialexp.getMessage()+")");
               }
               catch( Exception ne ) {
                  Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831680, null);
               }
            }
         }
         catch( Exception ne ) {
            Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831681, null);
         }
      }                             // Else

      // Returns null rather than an empty array when no group was found; callers test for null.
      if( iGroups>0 )
      {
         sz_Group = new String[iGroups];
         for( int i = 0; i<iGroups; i++ ) sz_Group[i] = (String)Vec_Temp.elementAt(i);
      }
      return sz_Group;
   }

   /** ***********************************************************************************************
   ;  Get the DNs of all group members from the membership attribute of the group.
   *
   *  @param   sz_DN                the DN where to get the members from
   *  @return  String[]             DNs of group members
   *  @exception  Exception
   **/
   public String[] getMembers(String sz_DN) throws Exception
   {
      int                  iMembers=0;
      String               sz_Members[] = null;

      // Reads the membership attribute of the given DN; null is returned when it is missing or has
      // no values.
      Name composite = new CompositeName().add(sz_DN);
      Attributes resultAttr = ctx.getAttributes(composite, new String[]{su.ldapkeymembership});

      if( resultAttr != null )
      {
         Attribute attr = resultAttr.get(su.ldapkeymembership);
         if( attr != null )
         {
            Vector Vec_Temp = new Vector();
            try
            {
               NamingEnumeration vals = attr.getAll();
               while( vals.hasMoreElements() )
               {
                  Vec_Temp.addElement(vals.nextElement());
                  iMembers++;
               }
            }
            catch( Exception ne ) {
               Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831682, null);
            }

            if( iMembers>0 )
            {
               sz_Members = new String[iMembers];
               for( int i = 0; i < iMembers; i++ ) sz_Members[i] = (String)Vec_Temp.elementAt(i);
            }
         }
      }
      return sz_Members;
   }


   /************************************************************
   ;  check the connect state
   *************************************************************
   * @exception  Exception
   **/
   public synchronized void checkConnect() throws Exception
   {
      // While bound, every use restarts the idle countdown at su.ldaptimeout seconds.
      if( b_Connect )
      {
         iConTime = su.ldaptimeout;;
         return;
      }
      if( b_Suspend )
      {
         // After a timeout disconnect the binding is restored, with Kerberos or with
         // connectServer() and the stored env.
         if( (su.kerb5_state & 1) == 1 )
         {
            m_connect_kerb();
         }
         else connectServer();

         b_Suspend = false;
         b_Connect = true;
         return;
      }
      // Neither bound nor suspended means connect() has not yet succeeded.
      throw new Exception(res.getString("\u7100"));
   }

   public Vector[] getfiles(String sz_UID, String[] filenames, int[] method) throws Exception
   {
      // Extending classes manage the connection themselves, so the check is skipped for them.
      if( !bCalledByExtendingClass ) checkConnect();

      int i_Group = 0,i_Tree  = 0 ;

      int i_Length=method.length;
      // filenames and method are parallel arrays and must be the same length.
      if( filenames.length!=i_Length ) throw new Exception(res.getString("\u7102")+" (3)");

      String sz_UsrPath="";
      String [] sz_Group=null;
      String [] sz_Tree=null;

      // An empty ID or the logged-in DN (ignoring case) uses the storage DN, trees and groups
      // computed at connect(); any other ID has them computed now.
      if( sz_UID==null || sz_UID.length()==0 || sOurDN.equalsIgnoreCase(sz_UID) )
      {
         sz_UsrPath = str_storage_dn;
         sz_Tree    = psOurTrees;
         sz_Group   = psOurGroups;
         i_Tree     = i_Tr;
         i_Group    = i_Gr;
      }
      else
      {
         // A leading '*' on the ID is dropped before the root is mapped to the storage base.
         if( sz_UID.startsWith("*") ) sz_UID = sz_UID.substring(1);

         sz_UID     = m_replace_base(su, sz_UID);
         sz_UsrPath = chkContext(sz_UID);

         sz_Group   = getGroups(sz_UsrPath);
         if( sz_Group!=null ) i_Group = sz_Group.length;

         String[] ps=tokenizeContext(sz_UsrPath, false, true);
         sz_Tree=new String[ps.length];


         // Trees are the suffixes of the DN: cn=joe,ou=x,dc=a with root dc=a gives
         // cn=joe,ou=x,dc=a, then ou=x,dc=a, then dc=a; the first, the entry itself, is nulled
         // below.
         for( int iStart=0; iStart<ps.length; iStart++ ) {
            sz_Tree[iStart]="";
            for( int iPart=iStart; iPart < ps.length; iPart++) {
               sz_Tree[iStart] = sz_Tree[iStart] + ps[iPart] + (iPart==ps.length-1 ? "" : "," ) ;
            }
         }

         i_Tree    = sz_Tree.length;
         sz_Tree[0]= null;
      }


      // Each result vector collects DN, DN, content triples in inheritance order: the user, then
      // groups, then trees from the nearest container up to the root.
      Vector[] VecR=new Vector[i_Length];
      for( int i=0; i<i_Length; i++ )
      {
         VecR[i]=new Vector();
         String sz_FileNameTemp = filenames[i];
         // Backslashes in file names act as path separators on every platform; on Windows they are
         // already the separator.
         if( !b_SysWin ) sz_FileNameTemp=sz_FileNameTemp.replace('\\', File.separatorChar);

         // System wide files in separate OU besides user files
         if( sz_FileNameTemp.charAt(0)==File.separatorChar )
         {
            // A name starting with the separator addresses a system-wide file: \ou=sys\hobcfg
            // reads hobcfg from ou=sys, and without a second separator the user's DN is used. No
            // inheritance applies to it.
            String sz_UsrDN=sz_UsrPath;

            // Extract UsrDN, if any
            sz_FileNameTemp=sz_FileNameTemp.substring(1);
            int iPos=sz_FileNameTemp.lastIndexOf(File.separator);
            if( iPos!=-1 && iPos<sz_FileNameTemp.length() )
            {
               sz_UsrDN=sz_FileNameTemp.substring(0, iPos);
               sz_FileNameTemp=sz_FileNameTemp.substring(iPos+1);
            }
            VecR[i]=vec_AddFC(VecR[i], sz_UsrDN, sz_FileNameTemp, false);
            continue;
         }

         // Method 0 reads only the user's file, 1 only the inherited copies, 2 both; any other
         // value is rejected.
         if( method[i]==0 || method[i]==2 )
         {
            // User
            VecR[i]=vec_AddFC(VecR[i], sz_UsrPath, sz_FileNameTemp, true);
         }
         else if( method[i]!=1 ) throw new Exception(res.getString("\u7022")+sz_FileNameTemp);

         if( method[i]!=0 )
         {
            // Inherit
            switch( i_Inh )
            {
               // Case 3 falls through into the tree case after the groups; modes outside 1 to 3
               // add nothing inherited.
               case 2:                  // Groups
               case 3:                  // Groups + Trees
                  for( int iNo=0; iNo<i_Group; iNo++ )    // Group
                     if( sz_Group!=null && sz_Group[iNo]!=null ) VecR[i]=vec_AddFC(VecR[i], sz_Group[iNo], sz_FileNameTemp, false);
                  if( i_Inh==2 ) break;                 // else Tree

               case 1:                  // Tree
                  for( int iNo=0; iNo<i_Tree; iNo++ )     // Tree
                     if( sz_Tree[iNo]!=null ) VecR[i]=vec_AddFC(VecR[i], sz_Tree[iNo], sz_FileNameTemp, false);
                  break;
            }
         }
      }  // for all WANTED files

      // Fail-save data is written only when the lowest bit of su.failsave is set, the lowest bit
      // of HlSetsvc.iState is clear and b_NoSrv holds.
      if( (su.failsave & 1)==1 && (HlSetsvc.iState & 1)==0 && b_NoSrv )
      {
         HlSet.saveFailSave(HlSetsvc.sFileFailSave, HlSetsvc.pnFailSave, VecR, sz_UID, filenames, method);
      }
      return VecR;
   }


   //***************************************************************************************************
   //  write a file according to your data
   //***************************************************************************************************

   public void putfiles(String szUser, String[] filenames, byte[][] FileContents) throws Exception
   {
      if( !bCalledByExtendingClass ) checkConnect();

      int i_Length = filenames.length;
      // Every file name needs one content entry; a null content removes the attribute through
      // writeLDAPFile().
      if( FileContents.length != i_Length ) throw new Exception(res.getString("\u7102")+" (4)");

      String sz_UsrPath = null;
      if( szUser == null || szUser.equals("") )
      {
         sz_UsrPath = str_storage_dn;
      }
      else
      {
         sz_UsrPath=chkContext(m_replace_base(su, szUser));
      }
      // With a storage base the target entry is created first, so the writes go to an existing
      // object.
      if( su.storageBase.length()>0 ) m_create_storage_user(su, sz_UsrPath);

      for( int i=0; i<i_Length; i++ )
      {
         String sz_FileNameTemp = filenames[i];
         // System-wide names are split as in getfiles(); other names are written on the user's DN.
         String sz_UsrDN=sz_UsrPath;
         if( !b_SysWin ) sz_FileNameTemp=sz_FileNameTemp.replace('\\', File.separatorChar);

         // System wide files in separate OU besides user files
         if( sz_FileNameTemp.charAt(0)==File.separatorChar )
         {
            // Extract UsrDN, if any
            sz_FileNameTemp=sz_FileNameTemp.substring(1);
            int iPos=sz_FileNameTemp.lastIndexOf(File.separator);
            if( iPos!=-1 && iPos<sz_FileNameTemp.length() )
            {
               sz_UsrDN=sz_FileNameTemp.substring(0, iPos);
               sz_FileNameTemp=sz_FileNameTemp.substring(iPos+1);
            }
         }
         try
         {
            // Stored under the attribute name from getLDAPFileName(); a permission error gets its
            // own message, other errors name the file.
            writeLDAPFile(sz_UsrDN, getLDAPFileName(sz_FileNameTemp), FileContents[i] );
         }
         catch(NoPermissionException pe)
         {
            Log.ds_log.m_log(null, 1000, "NoPermissionException ("+pe.getMessage()+")", 831043, null);
            throw HelperExcep.m_get_rethrow_exception(res.getString("\u7035"), pe);
         }
         catch( Exception e1 )
         {
            Log.ds_log.m_log(null, 1000, "Exception ("+e1.getMessage()+")", 831044, null);
            throw HelperExcep.m_get_rethrow_exception(res.getString("\u7031")+sz_FileNameTemp+" "+e1.getMessage(), e1);
         }
      }
   }

   /** ***********************************************************************************************
   *  Not supported by this class; always throws an exception.
   *
   *  @param  sz_Context           Context
   *  @param  NodeName             Node Name
   *  @param  NodeType             Node type
   *  @param  ds_map               Attributes
   *  @return Complete context of the new LDAP node
   *  @exception Exception
   **/
   public synchronized  String createnode(String sz_Context, String NodeName, char NodeType, HashMap ds_map)  throws Exception
   {
      throw new Exception(res.getString("\u7061"));
   }

   /************************************************************************************************
   ;  Not supported by this class; always throws an exception.
   *************************************************************************************************
   *
   *  @param sz_Context
   *  @param NodeName
   *  @param NodeType
   *  @exception Exception
   **/
   public void deleteNode(String sz_Context, String NodeName, char NodeType)  throws Exception
   {
      throw new Exception(res.getString("\u7071"));
   }

   /************************************************************************************************
   ;  Joins the tokens of a context with ','
   *************************************************************************************************
   * @param sz_Context
   * @exception Exception
   * @return Result string.
   **/
   private String chkContext(String sz_Context) throws Exception
   {
      String sz_Ret = "";
      // Tokenizing with the root split too, then joining with ',', lower-cases the DN and trims
      // spaces around components: CN=Joe, OU=X becomes cn=joe,ou=x. An empty context yields an
      // empty string.
      String[] sz_ContextPath = tokenizeContext(sz_Context, true, false);

      if( sz_ContextPath!=null )
      {
         int i_No = sz_ContextPath.length;
         for( int i = 0; i<i_No; i++ ) sz_Ret = sz_Ret+(i==0 ? "" : ",") + sz_ContextPath[i];
      }
      return sz_Ret;
   }

   /************************************************************************************************
   ;  Add DN and file contents to vector
   *************************************************************************************************
   * @param VecIn
   * @param sz_DN
   * @param sz_FileN
   * @param b_User
   * @exception Exception
   * @return Vector with DN, DN and file contents
   **/
   private Vector vec_AddFC(Vector VecIn, String sz_DN, String sz_FileN, boolean b_User) throws Exception
   {
      // Reading a user's own file first creates the storage user when needed, so a missing entry
      // does not make the read fail.
      if( su.storageBase.length()>0 && b_User ) m_create_storage_user(su, sz_DN);

      try
      {
         String FileName = getLDAPFileName(sz_FileN);
         // The value is turned into bytes with ISO-8859-1, mirroring how writeLDAPFile() stores
         // bytes as text, so content survives the round trip byte for byte.
         byte[] by_filecontents = fileLDAPContent(sz_DN, FileName).toString().getBytes("8859_1");
         VecIn.addElement(sz_DN);
         VecIn.addElement(sz_DN);
         VecIn.addElement(by_filecontents);
      }
      catch (HOBException ds_e)
      {
         // A missing attribute, reported as HOBException by fileLDAPContent(), still adds a triple
         // with null content for the user; missing group or tree files add nothing. Other
         // exceptions propagate.
         if( b_User )
         {
            byte[] by_Null = null;
            VecIn.addElement(sz_DN);
            VecIn.addElement(sz_DN);
            VecIn.addElement(by_Null);
         }
      }
      return VecIn;
   }

   /************************************************************************************************
   ;  Adjusts the file name: If it ends with ".hxml", this is removed and "hob" is prefixed.
   *************************************************************************************************
   *  @param sz_FileName   String
   *  @return Modified String
   **/
   public String getLDAPFileName(String sz_FileName)
   {
      // Example: Settings.HXML becomes hobSettings; the suffix test ignores case.
      if (sz_FileName.toLowerCase(Locale.ENGLISH).endsWith(".hxml".toLowerCase(Locale.ENGLISH)))
      {
        return "hob"+sz_FileName.substring(0, sz_FileName.toLowerCase(Locale.ENGLISH).lastIndexOf(".hxml"));
      }
      else
      {
        return sz_FileName;
      }
   }

   /************************************************************************************************
   ; Reads the content of a formal file, stored in an attribute of an LDAP object.
   ; Multiple values are joined, each followed by a 0 byte; the last one by two 0 bytes.
   * @param szDN              DN
   * @param sz_ReadFileName   Filename
   *************************************************************************************************
   * @return      content of the formal file (or HOBException, if not found)
   * @exception Exception
   ;--*/
   public Object fileLDAPContent(String szDN, String sz_ReadFileName) throws Exception
   {
      String sRet="";
      Log.ds_log.m_info("File '"+sz_ReadFileName+"' ("+szDN+')');

      Name composite = new CompositeName().add(szDN);
      try
      {
         // Only the requested attribute is fetched.
         Attributes resultFile = ctx.getAttributes(composite, new String[]{sz_ReadFileName});
         if( resultFile!=null )
         {
            Attribute attrFile = resultFile.get(sz_ReadFileName);
            if( attrFile!=null )
            {
               int iSize = attrFile.size();
               // A single value is returned as JNDI gives it, a String unless the attribute is
               // declared binary; several values are joined, so a and b give a\0b\0\0.
               if( iSize==1 ) return attrFile.get();
               byte[] byte0={0};
               for( int i=0;i<iSize;i++ )
               {
                  Object objValue=attrFile.get(i);
                  sRet=sRet+objValue.toString()+(i==iSize-1 ? new String(byte0) + new String(byte0) : new String(byte0));
               }
               return sRet;
            }
         }
         // A missing attribute and a missing entry both end as HOBException 1000, which
         // vec_AddFC() treats as file not found.
         throw new HOBException(1000, "Attribute \""+ sz_ReadFileName +"\" not found for DN "+szDN);
      } catch( NameNotFoundException dsl_exp ) {
         Log.ds_log.m_log(null, 900, dsl_exp.getMessage(), 831701, null);
         throw new HOBException(1000, "Attribute \""+ sz_ReadFileName +"\" not found for DN "+szDN);
      }
      catch( Exception dsl_exp_1 ) {
         // Not logged: a missing file is a normal situation.
         throw dsl_exp_1;
      }
   }

   /************************************************************************************************
   ; Writes the content of a formal file into an attribute of an LDAP object.
   ; If the content is null, the attribute is removed.
   *************************************************************************************************
   * @param szDN             DN
   * @param sz_FileName      Name of the attribute
   * @param by_filecontent   Content or null
   * @exception Exception
   **/
   public void writeLDAPFile(String szDN, String sz_FileName, byte[] by_filecontent) throws Exception
   {
      ModificationItem[] mods = new ModificationItem[1];
      Name composite = new CompositeName().add(szDN);
      // Ensures the entry carries object class hobphone for names starting with hobphone and hoboc
      // otherwise, subject to insertObjectClass()'s own conditions.
      if( sz_FileName.startsWith("hobphone") ) insertObjectClass("hobphone", composite);
      else                                     insertObjectClass("hoboc", composite);

      if( by_filecontent!=null )
      {
         // Bytes are decoded as ISO-8859-1, one character per byte, and replace all existing
         // values.
         Attribute attrmod1 = new BasicAttribute(sz_FileName, new String(by_filecontent, "8859_1"));
         mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attrmod1);
         ctx.modifyAttributes(composite, mods);
      }
      else
      {
         Attribute attrmod1 = new BasicAttribute(sz_FileName);
         mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrmod1);
         try {
            ctx.modifyAttributes(composite, mods);
         }
         catch( NoSuchAttributeException dsl_e ) {
            // Removing a file that does not exist is not an error.
            Log.ds_log.m_log(null, 800, "Attribute to remove does not exist: " + sz_FileName, 831222, null);
         }
      }
   }

   /************************************************************************************************
   ; Writes attributes given in a PNode (or a single binary attribute).
   *************************************************************************************************
   * @param pNd
   * @param pByte
   * @exception Exception
   **/
   public void writeAttribute(PNode pNd, byte[] pByte) throws Exception
   {
      String sID="";

      sID=pNd.readString("id", "");
      // The target DN is required; with a storage base the entry is created first, then its object
      // class is ensured.
      if( sID.equals("")) throw new Exception("LDAPSet.writeAttribute: No target DN specified.");

      Name composite = new CompositeName().add(sID);
      if( su.storageBase.length()>0 ) m_create_storage_user(su, sID);

      insertObjectClass(pNd.readString("objectclass", ""), composite);

      String sBinary=pNd.readString("binary", "");

      // Without a binary name, every entry under attributes is written as a text value with the
      // same writemode; with one, pByte is written under that name.
      if( sBinary.equals("") )
      {
         Enumeration<?> enAttr=pNd.getNode("attributes").enumAttrs();
         while( enAttr.hasMoreElements() )
         {
            String szTemp=(String)enAttr.nextElement();
            writeAttr(sID, szTemp, pNd.getNode("attributes").readString(szTemp, "").getBytes("8859_1"), pNd.readInt("writemode",0) );
         }
      }
      else writeAttr(sID, sBinary, pByte, pNd.readInt("writemode",0) );
   }

   /****************************************************************************************************
   * <p>
   *   Generic modification of an attribute, accepting byte-arrays and String.
   *   The following "writemodes" are supported:
   *   <ul>
   *      <li>  1  Add an additional attribute value with the given name.
   *      <li>  2  Delete the attribute value(s).
   *      <li>  3  Replace old attribute value. In this mode, another attribute "oldvalue" must be specified
   *               in the PNode.
   *   </ul>
   *   If the attribute name is "userPassword", the password is changed instead.
   * <p>
   * The PNode should have the following form:
   * <pre>
   * [setvalue]
   *   ["id"]              Target DN, where the attribute is to be saved.
   *   ["objectclass"]     [optional] Object class to set in case the DN does not yet exist.
   *   ["writemode"]       Write mode; 1=Add, 2=Delete, 3=Replace old value by new value
   *   ["name"]            Name of attribute to be set.
   *   ["binary"]          [optional] If value is to be set as byte array, set this parameter true.
   *   ["value"]           Value to be set in attribute.
   *   ["oldvalue"]        Value to be replaced (writemode 3).
   * [/setvalue]
   * </pre>
   *
   * @param pNdCom      PNode with command
   * @return            DN, where the object was set finally (changes e.g. in case of renaming).
   * @exception Exception
   ;-----------------------------------------------------------------------------------------------------*/
   public String putAttr(PNode pNdCom) throws Exception
   {
      String sTargetDN = pNdCom.readString("id","");
      String str_DN = sTargetDN;
      if (sTargetDN.equals("")) throw new Exception("LDAPSet.putAttr: No target DN specified.");

      Name composite = new CompositeName().add(sTargetDN);
      // Create user, if he does not yet exist.
      if(su.storageBase.length()>0) m_create_storage_user(su, sTargetDN);
      insertObjectClass(pNdCom.readString("objectclass", ""), composite);

      String  sNameAttr=null;
      ModificationItem[] miAdd;

      if ((sNameAttr = pNdCom.readString("name",null)) == null) throw new Exception("No attribute name was specified.");

      // userPassword is not written as an attribute: the helper changes the password instead, and
      // the DN is returned unchanged.
      if (sNameAttr.equalsIgnoreCase("userPassword") ) {
         loadHelper();
         ds_ldap_helper.m_change_pw(sTargetDN, pNdCom.readString("value", ""), su, ctx);
         return str_DN;
      }


      boolean bValueIsBinary = pNdCom.readBool("binary",false);
      int iMode = pNdCom.readInt("writemode",0);

      Object oToProcess = null;
      Object oToBeReplaced = null;
      // Binary values are read as arrays from the PNode; text values default to empty strings.
      if( bValueIsBinary )
      {
         oToProcess = pNdCom.readArray("value");
         oToBeReplaced = pNdCom.readArray("oldvalue");
      }
      else
      {
         oToProcess = pNdCom.readString("value","");
         oToBeReplaced = pNdCom.readString("oldvalue","");
      }

      switch (iMode) {
         case 1:  // Add an additional attribute value with the given name
            miAdd = new ModificationItem[1];
            miAdd[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(sNameAttr, oToProcess ));
            ctx.modifyAttributes(composite, miAdd);
            break;

         case 2:  // Delete the attribute value(s)
            ModificationItem[] miRemove = new ModificationItem[1];
            miRemove[0]= new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(sNameAttr, oToProcess));
            ctx.modifyAttributes(composite, miRemove);
            break;

         case 3:  // Replace attribute value
            if( oToBeReplaced==null ) throw new Exception("No value specified, which shall be replaced.");
            // Mode 3 reads the current values; if the attribute does not exist, nothing is changed
            // and the original DN is returned.
            Attributes aActual= ctx.getAttributes(composite, new String[]{sNameAttr});
            if( aActual!=null && aActual.get(sNameAttr)!=null )
            {

               Attribute attr = aActual.get(sNameAttr);
               // No modification of attributes, which are read-only in the schema.
               Attributes ds_context=attr.getAttributeDefinition().getAttributes("");
               Attribute ds_readonly=ds_context.get("no-user-modification");
               if( ds_readonly!=null && ds_readonly.get().equals("true") ) throw new Exception(res.getString("\u710a"));

               NamingEnumeration values=attr.getAll();
               int index=0;
               Object oCurrentVal=null;

               // Every value equal to oldvalue is replaced in the local copy; Strings compare with
               // equals, other values as byte arrays.
               while( values.hasMore() ) {
                  oCurrentVal=values.next();
                  if( oCurrentVal instanceof String ) {
                     if( ((String)oCurrentVal).equals(oToBeReplaced))  {
                        attr.set(index, oToProcess);
                     }
                  }
                  else if( HelperAWT.compareByteArray((byte[]) oCurrentVal, (byte[]) oToBeReplaced ))
                  {
                     attr.set(index, oToProcess);
                  }
                  index++;
               }
                  String str_attrID=attr.getID();
                  // For cn or ou the entry is renamed instead. LdapName counts RDNs from the
                  // right, so removing index size-1 and adding at size replaces the leftmost RDN:
                  // cn=old,ou=x with value new becomes cn=new,ou=x.
                  if (str_attrID.equalsIgnoreCase("ou") || str_attrID.equalsIgnoreCase("cn") )
                  {
                     // Naming attribute: rename the object
                     LdapName dsl_dn = new LdapName(sTargetDN);
                     dsl_dn.remove(dsl_dn.size() - 1);
                     dsl_dn.add(dsl_dn.size(), str_attrID + '=' + (String)oToProcess);
                     str_DN= dsl_dn.toString();

                     ctx.rename(sTargetDN, str_DN);
                  }
                  else
                  {
                     // Other attributes are written back whole, with the replaced values.
                     BasicAttributes newAttribs = new BasicAttributes();
                     newAttribs.put(attr);
                     ctx.modifyAttributes(composite, DirContext.REPLACE_ATTRIBUTE, newAttribs);
                  }
            }
            break;

         default:
            throw new Exception("LDAPSet.putAttr: Invalid command " + iMode );
      }

      return str_DN;
   }

   /************************************************************************************************
   ; Writes (writemode 0: replace, else add) or removes (writemode 2 or no data) an attribute.
   *************************************************************************************************
   * @param sID
   * @param sAttrName
   * @param pByteToSave
   * @param iWriteMode
   * @exception Exception
   **/
   public void writeAttr(String sID, String sAttrName, byte[] pByteToSave, int iWriteMode) throws Exception
   {
      Name composite = new CompositeName().add(sID);

      ModificationItem[] mods  = new ModificationItem[1];
      // Mode 2 or null data removes the whole attribute (a missing one is only logged); mode 0
      // replaces all values, any other mode adds one. Bytes become text through ISO-8859-1.
      if( iWriteMode==2 || pByteToSave==null )
      {
         Attribute attrmod1 = new BasicAttribute(sAttrName);
         mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrmod1);
         try{
            ctx.modifyAttributes(composite, mods);
         }
         catch( javax. naming.directory.NoSuchAttributeException e ) {
            Log.ds_log.m_log(null, 1000, "Item to remove does not exist: " + sAttrName+"("+e.getMessage()+")", 831045, null);
         }

      } else {
         String sVal = new String(pByteToSave,"8859_1");
         Attribute attrmod1 = new BasicAttribute(sAttrName, sVal);
         mods[0] = new ModificationItem(iWriteMode==0 ? DirContext.REPLACE_ATTRIBUTE: DirContext.ADD_ATTRIBUTE, attrmod1);
         ctx.modifyAttributes(composite, mods);
      }

   }


   /************************************************************************************************
   ;  Add the objectclass to the object, if it does not yet have it.
   *************************************************************************************************
   * @param sObjectClass
   * @param composite
   * @exception Exception
   **/
   public void insertObjectClass(String sObjectClass, Name composite) throws Exception
   {
      // Nothing is done for server types 2 and 5, or when su.ldapinsertoc is off.
      if( su.srvtype==2 || su.srvtype==5 ) return;
      if( su.ldapinsertoc )
      {
         if( sObjectClass.equals("") ) throw new Exception("Parameter error: No object class specified.");

         SearchControls constraints = new SearchControls();
         constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

         NamingEnumeration results=null;
         try
         {
            // An object-scope search with the class filter tests whether the entry already has the
            // class; a failing search counts as absent.
            results = ctx.search(composite, "(objectclass=" + sObjectClass + ")", constraints);
         }
         catch (Throwable e) {
            Log.ds_log.m_log(null, 1000, "Object class '"+sObjectClass+"' not found. Trying to insert it... ("+e.getMessage()+")", 831046, null);
         }

         if( results==null || !results.hasMore() )
         {
            // ADD_ATTRIBUTE on objectclass appends the class to those already present.
            Attribute attrmod1 = new BasicAttribute("objectclass",sObjectClass);
            ModificationItem[] mods  = new ModificationItem[1];
            mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attrmod1);
            ctx.modifyAttributes(composite, mods);
         }
      }
   }


   /************************************************************************************************
   ;
   *************************************************************************************************
   * @param PNode_In    Input PNode
   * @param byInput     Input for PNode with binary data
   * @exception Exception
   * @return            Result array
   **/
   private byte[] m_do_hlgeneric(PNode PNode_In, byte[] byInput) throws Exception
   {
      if( !bCalledByExtendingClass ) checkConnect();

      // Commands: 8 reads attributes, 0, 1 and 10 copy or move hob attributes, 2 does nothing, 36
      // and 38 write, 4 and 5 list members or groups, 3 builds a tree, 11 and 12 normalize a DN,
      // 13 returns a type letter, 14 to 16 test membership, 34 searches, 35 checks a password; 17
      // and unknown numbers are rejected.
      int iCommNr=PNode_In.readInt("cmd", -1);
      boolean bo_xml = PNode_In.readBool("xml",false);

      String sz_Ret="";

      switch( iCommNr )
      {
         case 8:
         {
            // dnn defaults to the root; attributes is a comma list, or null for all.
            return getAttributesData(PNode_In.readString("dnn",su.ldaproot), PNode_In.readString("attributes",null), bo_xml);
         }

         case 0:
         case 1:
         case 10:
            sz_Ret=hlGenNode(PNode_In, iCommNr);
            break;

         // Command 2 returns an empty result.
         case 2:
            break;

         case 36:
            // writeAttribute needs PNode and byte array!!!
            writeAttribute(PNode_In, byInput);
            break;

         case 38:
            sz_Ret=putAttr(PNode_In);
            break;

         case 4:
         case 5:
            return hlGetMembers(PNode_In, iCommNr);

         case 3:
         {
            String str_class_to_load="hob.hlc.util.LDAPext";
            try {
               LDAPext claInstance=new LDAPext();
               sz_Ret=claInstance.getTree(PNode_In, su.ldaproot, ctx, this, bPagedSearchSupported );
               // In XML mode the tree is returned directly; otherwise the string goes through the
               // UTF-8 conversion at the end.
               if( PNode_In.readBool("xml",false) ) return sz_Ret.getBytes("UTF8");
            }
            catch( Throwable t ) {
               Log.ds_log.m_log(null, 1000, "Exception ("+t.getMessage()+")", 831684, null);
               throw new Exception("Class '"+str_class_to_load+"':\n"+HelperExcep.m_get_exception_msg(t)+(t.getCause()!=null? "\n"+t.getCause() : ""));
            }  // catch Throwable
         }
         break;

         case 11:
         {
            String sDN=PNode_In.readString("dn", null);
            if( sDN==null ) throw new Exception("No DN specified.");

            // Commands 11 and 12 both return the normalized lower-case DN under dn and id.
            sDN=useLDAPParser(sDN, 0);

            PNode pNdRet=new PNode();
            if( bo_xml ) pNdRet.bXML=true;

            pNdRet.writeString("dn", sDN, null);
            pNdRet.writeString("id", sDN, null);
            return pNdRet.toByteArray();
         }

         case 12:
         {
            String sID=PNode_In.readString("id", null);
            if( sID==null ) throw new Exception("No ID specified.");

            sID=useLDAPParser(sID, 0);

            PNode pNdRet=new PNode();
            if( bo_xml ) pNdRet.bXML=true;

            pNdRet.writeString("dn", sID, null);
            pNdRet.writeString("id", sID, null);
            return pNdRet.toByteArray();
         }

         case 13:
         {
            String sID=PNode_In.readString("id", null);
            if( sID==null ) throw new Exception("No ID specified.");

            String[] szLDAPOC={"objectclass"};
            Name composite = new CompositeName().add(sID);

            // The entry's object classes are reduced to hlGetOCID()'s one-letter type.
            String sType=hlGetOCID(ctx.getAttributes(composite, szLDAPOC));
            PNode pNdRet=new PNode();

            pNdRet.writeString("type", sType, "");
            pNdRet.writeString("id", sID, null);

            return pNdRet.toByteArray();
         }

         case 14:
            return hlGenIsUserInGroup(PNode_In);

         case 15:
            return hlGenIsUserInTree(PNode_In, iCommNr);

         case 16:
            return hlGenIsUserInTree(PNode_In, iCommNr);

         case 17:
            throw new Exception(res.getString("\u7112")+": "+String.valueOf(iCommNr));

         case 34:
            return hlGenSearch(PNode_In);

         case 35:
            // The verify result code is returned as decimal text, such as 0 or 28692.
            sz_Ret=new String(String.valueOf(onVerify(PNode_In)));
            break;

         default:
            throw new Exception(res.getString("\u7111") +": "+String.valueOf(iCommNr));
      }

      if( sz_Ret==null ) throw new Exception( "sz_Ret is null: " + String.valueOf(iCommNr) );

      // Every string result is returned as UTF-8 bytes.
      return sz_Ret.getBytes("UTF8");
   }

   /** *************************************************************************************************
   ;  Returns PNode with member or groups of a node/an object.
   *
   * @param  dsl_pn_in             request PNode
   * @param  in_mode               mode of evaluation (5: groups, else members)
   * @return byte[]                PNode coded as byte array
   * @exception Exception
   **/
   public synchronized byte[] hlGetMembers(PNode dsl_pn_in, int in_mode) throws Exception {
      // Erzeuge Rückgabe dsl_pn_ret.
      PNode dsl_pn_ret=new PNode("Member", null);
      if( dsl_pn_in.bXML ) dsl_pn_ret.bXML=true;

      // Hole Mitglieder oder Gruppen und fülle Rückgabe dsl_pn_ret.
      String str_dn=dsl_pn_in.readString("dnn", su.ldaproot);
      String[] strr_dns=null;
      // Mode 5 asks for the groups of the DN, any other mode for the members listed in its
      // membership attribute.
      if(in_mode==5) strr_dns=this.getGroups(str_dn);
      else           strr_dns=this.getMembers(str_dn);
      if (strr_dns!=null) {
         for (int i=0; i<strr_dns.length; i++) {
            // Each DN is normalized; XML output adds nodes dn0, dn1, ... holding dn and id, while
            // INI output writes the DN as both key and value.
            strr_dns[i]=useLDAPParser(strr_dns[i], 0);

            if( dsl_pn_ret.bXML ) {
               PNode dsl_pn_item=new PNode("dn"+i, null);
               dsl_pn_item.writeString("dn", strr_dns[i], "");
               dsl_pn_item.writeString("id", strr_dns[i], "");
               dsl_pn_ret.addNode(dsl_pn_item);
            }
            else dsl_pn_ret.writeString(strr_dns[i], strr_dns[i], "");
         }
      }
      return dsl_pn_ret.toByteArray();
   }

   /**
    * Reduces an entry's objectclass values to one letter: o organization, c container, d
    * organizationalUnit, m domain, g group class, u user class, b gateway, computer or
    * extensibleObject; z when nothing matches and v when reading fails.
    */
   public String hlGetOCID(Attributes resultAttr)
   {
      char[] cRet={'z'};
      String szT=null;
      boolean bItIsAGateway = false;
      boolean bItIsAComputer = false;

      try
      {
         // The do-while(true) runs once and only serves to let break leave it early.
         do
         {
            if( resultAttr==null  ) break;

            Attribute attr = resultAttr.get("objectclass");
            if( attr==null ) break;

            try
            {
               // The gateway and computer flags are taken from all values before the loop, so a
               // user class listed before computer still yields b.
               if (attr.contains("hobgateway")) bItIsAGateway = true;
               if (attr.contains("computer")) bItIsAComputer = true;

               NamingEnumeration vals=attr.getAll();
               // Values are checked in the order the server returns them, and the first match
               // wins: top, person, organizationalUnit with ldapkeyuser person gives u.
               while( vals.hasMoreElements() )
               {
                  szT=(String)vals.nextElement();
                  if( szT.equalsIgnoreCase("organization") )
                  {
                     cRet[0]='o';
                     break;
                  }
                  if( szT.equalsIgnoreCase("container") )
                  {
                     cRet[0]='c';
                     break;
                  }
                  if( szT.equalsIgnoreCase("organizationalUnit") )
                  {
                     cRet[0]='d';
                     break;
                  }
                  if( szT.equalsIgnoreCase("domain") )
                  {
                     cRet[0]='m';
                     break;
                  }
                  if( szT.equalsIgnoreCase(su.ldapkeygroup) )
                  {
                     cRet[0]='g';
                     break;
                  }
                  if( szT.equalsIgnoreCase(su.ldapkeyuser) )
                  {
                     // Gateways and computers are not treated as users
                     if (bItIsAGateway || bItIsAComputer) cRet[0]='b';
                     else cRet[0]='u';
                     break;
                  }
                  if( szT.equalsIgnoreCase("extensibleObject") )
                  {
                     cRet[0]='b';
                     break;
                  }
               }
            }
            catch( Exception ne ) {
               Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831685, null);
            }
            break;
         } while(true);
      }
      catch( Exception e ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831686, null);
         cRet[0]='v';
      }
      // A gateway without a recognized class is still reported as b.
      if (cRet[0]=='z' && bItIsAGateway) cRet[0]='b';

      return new String(cRet);
   }


   public void run()
   {
      // Counts down once per second from su.ldaptimeout; checkConnect() refills the counter on
      // every use, so only an idle connection reaches 0 and is disconnected, e.g. after about 300
      // idle seconds for a timeout of 300.
      iConTime = su.ldaptimeout;
      try
      {
         while( iConTime>0 )
         {
            Thread.sleep(1000);       /** 1 Seconds wait */
            if( TimeThread!=Thread.currentThread() ) return;   // disconnected meanwhile: a new thread counts
            iConTime--;
         }
         // -1, set by disconnect(), ends the loop without a second disconnect.
         if( iConTime==0 ) disconnect();
      }
      catch( Throwable t ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+t.getMessage()+")", 831687, null);
      }
   }

   //***************************************************************************************************
   //  Copy or move the "hob" attributes of a node to another node
   //***************************************************************************************************
   /************************************************************************************************
   ;
   *************************************************************************************************
   * @param PNode_In    Input PNode
   * @param in_cmd      Command; 1 moves the attributes
   * @exception Exception
   **/
   public synchronized String hlGenNode(PNode PNode_In, int in_cmd) throws Exception
   {

      String szRCN      = PNode_In.readString("rcn",null);
      String szRNN      = PNode_In.readString("rnn",null);
      String szRID      = PNode_In.readString("rid",null);
      String szDCN      = PNode_In.readString("dcn",null);
      String szDNN      = PNode_In.readString("dnn",null);


      // The source is rid, or rnn joined with rcn: rnn cn=a and rcn ou=x give cn=a,ou=x.
      if( szRID==null )
      {
         if( szRNN==null ) throw new Exception(res.getString("\u7102")+" (1)");
         if( szRCN==null )  szRID = szRNN;
         else               szRID = szRNN + "," + szRCN;
      }

      if( szDNN!=null )
      {
         // The destination is dnn, extended by dcn when given.
         if( szDCN!=null ) szDNN=szDNN+","+szDCN;

         Name composite = new CompositeName().add(szRID);
         Attributes resultAttr = ctx.getAttributes(composite);
         if( resultAttr!=null )
         {
            boolean bMove=false;
            if( in_cmd==1 )     bMove=true;

            String szA="";
            try
            {
               NamingEnumeration enum_attr = resultAttr.getIDs();
               while( enum_attr.hasMoreElements() )
               {
                  szA=(String)enum_attr.nextElement();
                  // Only attributes whose names start with hob are copied; each must be
                  // single-valued and is written through writeLDAPFile(), which also ensures the
                  // destination's object class.
                  if( !szA.startsWith("hob") ) continue;

                  Attribute attrFile = resultAttr.get(szA);

                  if( attrFile==null ) throw new Exception("Reading source data failed.");
                  if( attrFile.size() != 1 ) throw new Exception("Copying of data failed; the attribute is not single-valued.");

                  byte[] byA = ((String)attrFile.get()).getBytes("8859_1");
                  writeLDAPFile(szDNN, szA, byA );
                  // Command 1 removes the source attribute after copying, which makes it a move.
                  if( bMove ) writeLDAPFile(szRID, szA, null );
               }
            }
            catch( Exception ne ) {
               Log.ds_log.m_log(null, 1000, "Exception ("+ne.getMessage()+")", 831688, null);
               // The name of the failing attribute prefixes the message.
               throw new Exception(szA+": "+ne);
            }
         }
         return szDNN;
      }
      else throw new Exception(res.getString("\u7102")+" (2)");
   }


   /** ***********************************************************************************************
   ;   Replaces each double backslash '\\' in a String by a single one.
   *
   *   @param   sOrg                String without modification
   *   @return  sNew                formated String
   **/
   public String halveBackSlashes(String sOrg)
   {
      // Example: the characters a\\b become a\b, and a run of four backslashes becomes two;
      // strings without backslashes are returned as they are.
      if( sOrg.indexOf('\\')==-1 ) return sOrg;

      String sNew="";
      String sThis="";
      String sNext="";

      for( int i=0; i<sOrg.length(); i++ )
      {
         sThis=sOrg.substring(i, i+1);
         // Reading past the end at the last character returns the result with that character
         // appended.
         try {   sNext=sOrg.substring(i+1, i+2);  }
         catch( StringIndexOutOfBoundsException e ) {   return sNew + sThis;  }

         if( sThis.equals("\\") && sNext.equals("\\") ) i++;
         sNew=sNew+sThis;
      }
      return sNew;
   }


   /** ***********************************************************************************************
   ;  Splits a context at unescaped commas; the context is converted to lower case.
   *
   * @param sz_Context          String with context to tokenize
   * @param bTokenizeRoot       If not set, the root (su.storageBase, if set, else su.ldaproot) is cut off
   *                            and appended as one single token.
   * @param bIsComleteDN        If set, the context must end with the root.
   * @exception Exception
   * @return   The tokens, or null if there are none.
   **/
   public String[] tokenizeContext( String sz_Context,  boolean bTokenizeRoot, boolean bIsComleteDN) throws Exception
   {
      if( sz_Context==null )  throw new Exception( res.getString("\u7103") );
      // Only the context is lower-cased; su.ldaproot is used as stored, which connect() has
      // already normalized to lower case.
      sz_Context= sz_Context.toLowerCase(Locale.ENGLISH);

      String str_root;
      if (su.storageBase.length()>0) str_root=su.storageBase.toLowerCase(Locale.ENGLISH);
      else str_root=su.ldaproot;

      // With bIsComleteDN set, a context that does not end with the root is rejected.
      int iPosRoot=sz_Context.lastIndexOf(str_root);
      if( bIsComleteDN && (iPosRoot==-1 || !sz_Context.endsWith(str_root)) )
         throw new Exception("Root ("+str_root+") does not match the context ("+sz_Context+")") ;

      /*** If bTokenizeRoot is NOT set, the Root will not included to the context string. */
      if( !bTokenizeRoot ) sz_Context=sz_Context.substring(0, iPosRoot);

      // Without bTokenizeRoot, everything from the root on has been cut off above, and the root is
      // added back later as one token.
      sz_Context=sz_Context.trim();
      StringBuffer sbToken=new StringBuffer();
      int iLen=sz_Context.length();
      String[] psRet=null;

      Vector vTokens = new Vector();
      int i;

      // Splits at unescaped commas; an escaped backslash, comma or semicolon stays in the token
      // with its backslash. Example: cn=a\,b,ou=x gives cn=a\,b and ou=x.
      for( i=0; i<iLen; i++ ) {
         char cTest = sz_Context.charAt(i);

         if( cTest=='\\') {
            char cNextChar = sz_Context.charAt(i+1);

            if( cNextChar=='\\')
            {
               sbToken.append(cTest);
               sbToken.append(cTest);
               i++;
            }
            else if( cNextChar==',' || cNextChar==';') {
               // Escaped comma or semicolon stays in the token
               sbToken.append('\\');
               sbToken.append(cNextChar);
               i++;
            }
            else sbToken.append(cTest);
         }
         else if( cTest==',') {
            // Token direct to the Vector
            vTokens.addElement(sbToken.toString());
            sbToken = new StringBuffer();
         }
         else sbToken.append(cTest);
      }

      // A trailing comma adds no empty token: cn=joe,ou=x, with the root cut off gives cn=joe and
      // ou=x, and then the root dc=a is appended.
      if( sbToken.length()>0 ) vTokens.addElement(sbToken.toString());
      if( !bTokenizeRoot ) {
         if( str_root.length()>0 ) vTokens.addElement(str_root);
      }

      int iVecSize = vTokens.size();
      // Tokens are trimmed; null is returned when there are none.
      if( iVecSize>0 ) {
         psRet=new String[iVecSize];
         for( i=iVecSize-1; i>-1; i-- ) {
            psRet[i] = (String)vTokens.elementAt(i);
            psRet[i]=psRet[i].trim();
         }
      }

      return psRet;
   }


   /** *************************************************************************************************
   ;  Normalizes a DN with tokenizeContext().
   ;----------------------------------------------------------------------------------------------------
   *
   *  @param   sToParse     String with container to tokenize
   *  @param   iMode        0: whole DN, 1: only the first token, 2: DN without the first token
   *  @exception  Exception
   *  @return  String in lower case
   **/
   public String useLDAPParser(String sToParse, int iMode) throws Exception
   {
      if( sToParse==null ) return null;

      // Example for cn=Joe,ou=X,dc=a: mode 0 gives cn=joe,ou=x,dc=a, mode 1 cn=joe, mode 2
      // ou=x,dc=a.
      String[] psTokens=tokenizeContext(sToParse, true, false);

      // Input that yields no tokens, such as an empty string, is rejected; null input has already
      // returned null.
      if( psTokens==null || psTokens.length<1 ) throw new Exception("LDAPASet: Parsing failed: "+sToParse );


      int iCountTokens=psTokens.length;
      if( iMode==1)     // Mode 1: return only the first token
         return psTokens[0].toLowerCase(Locale.ENGLISH);

      String sRet="";

      // Use start index

      int iStartIdx=0;
      if( iMode==2) iStartIdx=1;

      // Mode 0: the whole DN; mode 2: without the first token

      for( int iToken=iStartIdx; iToken<iCountTokens; iToken++ ) sRet=sRet+psTokens[iToken]+",";
      if( sRet.endsWith(",")) sRet=sRet.substring(0, sRet.length()-1);
      return  sRet.toLowerCase(Locale.ENGLISH);
   }

   /** *************************************************************************************************
   ;  Checks, whether a user is member of a group.
   *
   *  @param   PNode_In     Request with "id" and "group"
   *  @return  PNode with "p_ret" as byte array
   *  @exception  Exception
   **/
   public byte[] hlGenIsUserInGroup(PNode PNode_In) throws Exception
   {
      String sUserID=PNode_In.readString("id", null);
      if( sUserID==null ) throw new Exception("No UserID specified.");
      sUserID=useLDAPParser(sUserID, 0);

      String sGroupID=PNode_In.readString("group", null);
      if( sGroupID==null ) throw new Exception("No GroupID specified.");
      sGroupID=useLDAPParser(sGroupID, 0);

      boolean bIsInGroup=false;
      // Both IDs and every group DN are normalized before comparing, so case and spacing do not
      // matter; p_ret stays false when no group matches.
      String[] psGroups=getGroups(sUserID);
      if( psGroups!=null && psGroups.length>0 )
      {
         for( int i=0; i<psGroups.length; i++ )
         {
            if( sGroupID.equalsIgnoreCase(useLDAPParser(psGroups[i], 0)) )
            {
               bIsInGroup=true;
               break;
            }
         }
      }

      PNode pNdRet=new PNode();
      pNdRet.writeBool("p_ret", bIsInGroup, false);
      return pNdRet.toByteArray();
   }

   /** *************************************************************************************************
   ;  Mode 15: checks, whether an item is in a tree ("p_ret").
   ;  Mode 16: returns the tree (container) of an item ("id").
   *
   *  @param   dsl_pn_in    Request with "id" (and "tree" for mode 15)
   *  @param   in_mode      15 or 16
   *  @return  PNode as byte array
   *  @exception  Exception
   **/
   public byte[] hlGenIsUserInTree(PNode dsl_pn_in, int in_mode) throws Exception
   {
      String str_item_id=dsl_pn_in.readString("id", null);
      if( str_item_id==null ) throw new Exception("No ItemID specified.");
      str_item_id=useLDAPParser(str_item_id, 0);
      // The root has no parent to search in, so it is rejected.
      if( str_item_id.equalsIgnoreCase(su.ldaproot) ) throw new Exception("ID is the root element: "+str_item_id);

      PNode dsl_pn_tmp=new PNode();
      dsl_pn_tmp.writeString("dn", str_item_id, "");
      dsl_pn_tmp.writeInt("verify", 1, 0);
      // The item must exist, checked with onVerify()'s lookup mode.
      if( onVerify(dsl_pn_tmp)!=0 ) throw new Exception("Item does not exist "+str_item_id);

      String str_tree_id="";
      if( in_mode==15 )
      {
         str_tree_id=dsl_pn_in.readString("tree", null);
         if( str_tree_id==null ) throw new Exception("No sTreeID specified.");
      }
      else if( in_mode==16 ) str_tree_id=useLDAPParser(str_item_id, 2);

      // The item's first RDN is searched below the tree: mode 15 searches the whole subtree of the
      // given tree, mode 16 only the direct children of the item's own parent (rid false).
      String str_first=useLDAPParser(str_item_id, 1);
      dsl_pn_tmp=new PNode();
      dsl_pn_tmp.writeString("rcn", str_tree_id, "");
      dsl_pn_tmp.writeString("rnn", str_first, "");
      if( in_mode==16 ) dsl_pn_tmp.writeBool("rid", false, true);

      boolean bo_is_in_tree=false;
      byte[] byr_ret=hlGenSearch(dsl_pn_tmp);
      if( byr_ret!=null )
      {
         dsl_pn_tmp=new PNode(byr_ret);
         if( dsl_pn_tmp.getAttrCount()>0 )
         {
            Enumeration<?> dsl_enum=dsl_pn_tmp.enumAttrs();
            while( dsl_enum.hasMoreElements() )
            {
               // hlGenSearch() returns INI keys of the form type letter + DN; the letter is
               // stripped and the rest normalized before comparing, so ucn=joe,ou=x gives
               // cn=joe,ou=x.
               String str_type_dn=(String)dsl_enum.nextElement();
               if( str_type_dn!=null && str_type_dn.length()>1 )
               {
                  // First character is the type
                  String str_id_found=str_type_dn.substring(1);
                  if( useLDAPParser(str_id_found, 0).equalsIgnoreCase(str_item_id) )
                  {
                     bo_is_in_tree=true;
                     break;
                  }
               }
            }
         }
      }

      PNode dsl_pn_ret=new PNode();
      if( dsl_pn_in.bXML ) dsl_pn_ret.bXML=true;

      if( in_mode==15 ) dsl_pn_ret.writeBool("p_ret", bo_is_in_tree, false);
      else if( in_mode==16 )
      {
         // Mode 16 fails when the item is not found as a direct child of its parent.
         if( !bo_is_in_tree ) throw new Exception("'"+str_item_id+"' not found in '"+str_tree_id+"'");
         dsl_pn_ret.writeString("id", str_tree_id, null);
      }
      return dsl_pn_ret.toByteArray();
   }

   /** *************************************************************************************************
   ;  Returns true for the Microsoft special case (UPN or '@'-context); otherwise completes the user DN
   ;  in psDN[0] with prefix, context and root.
   *
   *  @param   psDN         DN of the user (in/out)
   *  @param   sContext     Context
   *  @return  true for the Microsoft special case
   *  @exception  Exception
   **/
   private boolean checkMSoftOrSetupUserDN(String[] psDN, String sContext) throws Exception
   {
      // The special case applies only to server type 2 when the name holds '@' or su.context
      // starts with '@', and not right after a password reset.
      if( su.srvtype==2 && (psDN[0].indexOf('@')!=-1 || su.context!=null && su.context.startsWith("@"))
            && !bog_disable_ms_flag_after_pw_was_changed ) return true;

      if( psDN[0].indexOf('=')==-1 )
      {
         // A name without '=' gets a prefix: uid= for server type 3, cn= otherwise, or
         // ldapuserprefix when one is configured.
         String sPrefix=(su.srvtype==3 ? "uid=" : "cn=");
         if( !su.ldapuserprefix.equals("") ) sPrefix=su.ldapuserprefix;
         psDN[0]=sPrefix+psDN[0];
      }

      // Context # means the prefixed name is used without context or root.
      if( su.context.equals("#") ) return false;

      // Example: joe with context ou=x and root dc=a gives cn=joe,ou=x,dc=a; the context is
      // normalized by chkContext().
      if( sContext!=null && sContext.length()!=0 ) psDN[0]=psDN[0]+","+chkContext(sContext);
      if( su.ldaproot.length()>0 ) psDN[0]=psDN[0]+","+su.ldaproot;
      return false;
   }

   /** *************************************************************************************************
   ;  Reads attributes of an object.
   *
   *  @param   sDN            DN of the object
   *  @param   sAttrToRead    Comma separated names of attributes, or null for all
   *  @param   bo_xml         Output as XML
   *  @return  PNode as byte array
   *  @exception  Exception
   **/
   public byte[] getAttributesData(String sDN, String sAttrToRead, boolean bo_xml) throws Exception
   {
      PNode pnRet=new PNode();
      if( bo_xml ) pnRet.bXML=true;

      Name composite=new CompositeName().add(sDN);
      // Takes a single name, a comma list split into names, or null for all attributes.
      String[] strr_attr_ids={sAttrToRead};
      if( sAttrToRead==null ) strr_attr_ids=null;
      else if( sAttrToRead.indexOf(',')!=-1 ) strr_attr_ids=sAttrToRead.split("[,]");

      // With a storage base the entry is created first when missing.
      if( su.storageBase.length()>0 ) m_create_storage_user(su, sDN);

      Attributes answer=ctx.getAttributes(composite, strr_attr_ids);
      if( answer!=null )
      {
         NamingEnumeration<?> enAttr=answer.getAll();
         while( enAttr.hasMoreElements() )
         {
            Attribute attr=(Attribute)enAttr.nextElement();
            // Each attribute becomes a child node built by getAttrData().
            PNode pnSub=getAttrData(attr);
            pnRet.addNode(pnSub);
         }
      }
      return pnRet.toByteArray();
   }

   /**
    * Escapes filter special characters as hex escapes: a(b) becomes a\28b\29 and a*b becomes
    * a\2ab. A backslash directly before '*' is dropped, so a\*b gives a\2ab as well.
    */
   private static String m_escape_filter_value(String str_value)
   {
      StringBuffer dsl_sb=new StringBuffer();
      int in_len=str_value.length();
      for( int i=0; i<in_len; i++ )
      {
         char ch=str_value.charAt(i);
         if( ch=='\\' && i+1<in_len && str_value.charAt(i+1)=='*' ) continue;
         switch( ch )
         {
            case '\\': dsl_sb.append("\\5c"); break;
            case '*':  dsl_sb.append("\\2a"); break;
            case '(':  dsl_sb.append("\\28"); break;
            case ')':  dsl_sb.append("\\29"); break;
            case '\0': dsl_sb.append("\\00"); break;
            default:   dsl_sb.append(ch);
         }
      }
      return dsl_sb.toString();
   }

   /**
    * Two-digit lower-case hex of the unsigned byte: -1 gives ff, 5 gives 05.
    */
   private static String m_byte2hex(byte byp)
   {
      String str_by=Integer.toHexString(byp & 0xff);
      if( str_by.length()<2 ) str_by='0'+str_by;
      return str_by;
   }

   /**
    * Pads values below 16 to two hex digits: 10 gives 0a, 200 gives c8.
    */
   private static String m_add_leading_zero(int imp)
   {
      return imp<=15 ? '0'+Integer.toHexString(imp) : Integer.toHexString(imp);
   }

   /** *************************************************************************************************
   ;  Converts the values of an attribute into a PNode. objectSid and objectGUID are converted
   ;  to their string forms, other binary values are written as arrays.
   *
   *  @param   ds_attr      Attribute
   *  @return  PNode
   *  @exception  Exception
   **/
   private static PNode getAttrData(Attribute ds_attr) throws Exception
   {
      String sAttrName=ds_attr.getID();
      PNode pnRet=new PNode(sAttrName, null);
      PNode pnValues=pnRet.getNode("value");
      int iValCount=0;
      try
      {
         Object ds_obj=null;
         NamingEnumeration<?> enValues=ds_attr.getAll();
         while( enValues.hasMoreElements() )
         {
            ds_obj=enValues.nextElement();
            // Text values are written as they are under keys 0, 1, 2, ...
            if( ds_obj instanceof String )
            {
               pnValues.writeString(Integer.toString(iValCount), (String)ds_obj, null);
            }
            else if( sAttrName.equalsIgnoreCase("objectSid") )
            {
               // objectSid bytes become S-revision-authority-subauthorities: byte 0 is the
               // revision, bytes 2 to 7 the big-endian authority, byte 1 the count, and each
               // following group of four bytes a little-endian subauthority. Example: 01 02 00 00
               // 00 00 00 05 15 00 00 00 ... starts S-1-5-21.
               String str_sid="";
               String str_rid="";
               byte[] byr_sid=(byte[])ds_obj;
               str_sid="S-"+Integer.toString(byr_sid[0]);
               for( int iml_1=2; iml_1<8; iml_1++ ) str_rid=str_rid+m_byte2hex(byr_sid[iml_1]);
               str_sid=str_sid+"-"+Long.toString(Long.parseLong(str_rid, 16));
               int iml_count=byr_sid[1] & 0xff;
               for( int iml_1=0; iml_1<iml_count; iml_1++ )
               {
                  str_rid="";
                  for( int iml_2=11; iml_2>7; iml_2-- ) str_rid=str_rid+m_byte2hex(byr_sid[iml_2+iml_1*4]);
                  str_sid=str_sid+"-"+Long.parseLong(str_rid, 16);
               }
               pnValues.writeString(Integer.toString(iValCount), str_sid, null);
            }
            else if( sAttrName.equalsIgnoreCase("objectGUID") )
            {
               // objectGUID bytes are printed in braces with the first three groups byte-reversed:
               // bytes 3,2,1,0, then 5,4, then 7,6, then 8,9, then 10 to 15, groups separated by
               // '-'.
               byte[] byr_guid=(byte[])ds_obj;
               String str_guid='{'+m_add_leading_zero(byr_guid[3] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[2] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[1] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[0] & 0xff);
               str_guid=str_guid+'-'+m_add_leading_zero(byr_guid[5] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[4] & 0xff);
               str_guid=str_guid+'-'+m_add_leading_zero(byr_guid[7] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[6] & 0xff);
               str_guid=str_guid+'-'+m_add_leading_zero(byr_guid[8] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[9] & 0xff);
               str_guid=str_guid+'-'+m_add_leading_zero(byr_guid[10] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[11] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[12] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[13] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[14] & 0xff);
               str_guid=str_guid+m_add_leading_zero(byr_guid[15] & 0xff)+'}';
               pnValues.writeString(Integer.toString(iValCount), str_guid, null);
            }
            else
            {
               // Other binary values are written as arrays, and the node is marked binary.
               pnRet.writeBool("binary", true, false);
               pnValues.writeArray(Integer.toString(iValCount), (byte[])ds_obj, null, false);
            }
            iValCount++;
         }
      }
      catch( Exception e ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831690, null);
         // On failure, asterisks are written under the index that failed.
         pnRet.writeString(Integer.toString(iValCount), "********", null);
      }
      return pnRet;
   }

   /**
    * Stores the search-key-to-DN pair in the Hashtable kept by HobContext under ldap_user_cache,
    * creating it on first use; empty keys or DNs are ignored.
    */
   public void addToUsersCache(String sStringOfSearch, String sResolvedDN)
   {
      if( sStringOfSearch==null || sStringOfSearch.length()==0 || sResolvedDN==null || sResolvedDN.length()==0 ) return;

      Hashtable htCache=(Hashtable)HobContext.getFeature("ldap_user_cache");
      if( htCache==null ) htCache=new Hashtable();
      htCache.put(sStringOfSearch, sResolvedDN);
      HobContext.setFeature("ldap_user_cache", htCache);
   }

   public void removeFromUsersCache(String sStringOfSearch)
   {
      if( sStringOfSearch==null || sStringOfSearch.length()==0 ) return;

      Hashtable htCache=(Hashtable)HobContext.getFeature("ldap_user_cache");
      if( htCache==null ) return;
      // Removal changes the shared table in place.
      htCache.remove(sStringOfSearch);
   }

   public String getFromUsersCache(String sStringOfSearch)
   {
      if( sStringOfSearch==null || sStringOfSearch.length()==0 ) return null;

      try
      {
         Hashtable htCache=(Hashtable)HobContext.getFeature("ldap_user_cache");
         if( htCache==null ) return null;
         // An empty key, a missing table, a missing entry or a failure all return null, which
         // connect() treats as a cache miss.
         return (String)htCache.get(sStringOfSearch);
      }
      catch( Exception e ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831691, null);
         return null;
      }
   }

   /** *************************************************************************************************
   ;  Determines the trees (psOurTrees) and, if inherited, the groups (psOurGroups) of the user.
   *
   *  @param   pnTrans                    PNode of connect
   *  @param   sDN                        DN of the user
   *  @param   sContext                   Context
   *  @param   sUsername                  User name
   *  @param   bGroupsAreAlreadySearched  If set, psOurGroups is already filled
   *  @exception  Exception
   **/
   public void getTreesAndGroups(PNode pnTrans, String sDN, String sContext, String sUsername,
      boolean bGroupsAreAlreadySearched) throws Exception
   {
      i_Tr=0;
      String[] ps;
      // Context # splits the whole DN, root included, into single components; otherwise the root
      // stays one token and the DN must end with it.
      if( sContext.equals("#") ) ps=tokenizeContext(sDN, true, false);
      else                       ps=tokenizeContext(sDN, false, true);

      psOurTrees=new String[ps.length];
      // Same suffix construction as in getfiles(); the first suffix, the user entry itself, is
      // nulled, while i_Tr counts every slot.
      for( int iStart=0; iStart<ps.length; iStart++ ) {
         psOurTrees[iStart]="";
         for( int iPart=iStart; iPart<ps.length; iPart++ ) {
            psOurTrees[iStart]=psOurTrees[iStart]+ps[iPart]+(iPart==ps.length-1 ? "" : ",");
         }
      }
      if( psOurTrees!=null )
      {
         i_Tr=psOurTrees.length;
         psOurTrees[0]=null;
      }

      // Groups are needed only for inheritance modes 2 and 3 and not for the anonymous user;
      // groups already taken from the connect search are reused.
      if( (i_Inh==3 || i_Inh==2) && !sUsername.equalsIgnoreCase("anonymous") )
      {
         i_Gr=0;
         if( !bGroupsAreAlreadySearched ) psOurGroups=getGroups(sDN);
         if( psOurGroups!=null ) i_Gr=psOurGroups.length;
      }
   }

   public String[] getGroupsFromSearchResult(SearchResult sr, String sMemberAttr) throws Exception
   {
      // Returns an empty array, not null, when the result has no member attribute; values are
      // unquoted.
      String[] psGroups=new String[0];
      Attributes attributes=sr.getAttributes();
      if( attributes!=null )
      {
         Attribute attr=attributes.get(sMemberAttr);
         if( attr!=null )
         {
            Vector vGroups=new Vector();
            int iGroupsCount=0;
            String str="";
            NamingEnumeration vals=attr.getAll();
            while( vals.hasMoreElements() )
            {
               str=(String)vals.nextElement();
               str=HelperAWT.m_cut_lead_trail("\"", str);
               vGroups.addElement(str);
               iGroupsCount++;
            }
            if( iGroupsCount>0 )
            {
               psGroups=new String[iGroupsCount];
               for( int b=0; b<iGroupsCount; b++ ) psGroups[b]=(String)vGroups.elementAt(b);
            }
         }
      }
      return psGroups;
   }

   /** *************************************************************************************************
   ;  Checks, whether the server supports the paged results control.
   *
   *  @return  true, if paged search is supported
   **/
   public boolean determineSupportedControls()
   {
      // Server type 5 or a disabled paged search skips the check.
      if( su.srvtype==5 || su.disable_paged_search ) return false;

      try
      {
         // The empty name addresses the root entry, whose supportedcontrol values list the
         // server's controls.
         Attributes atrrSupportedSrvCtrl=ctx.getAttributes("", new String[]{"supportedcontrol"});
         if( atrrSupportedSrvCtrl!=null )
         {
            Attribute attr=atrrSupportedSrvCtrl.get("supportedcontrol");
            if( attr!=null )
            {
               NamingEnumeration vals=attr.getAll();
               while( vals.hasMoreElements() )
               {
                  String szA=(String)vals.nextElement();
                  // OID of the paged results control
                  if( szA.equalsIgnoreCase("1.2.840.113556.1.4.319") ) return true;
               }
               return false;
            }
         }
         return false;
      }
      catch( Exception e ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831047, null);
         return false;
      }
   }

   /** *************************************************************************************************
   ;  Connects the configured search user to the LDAP server (or the backup server).
   *
   *  @return  Context of the search user
   *  @exception  Exception
   **/
   public LdapContext connectAsAdminSearchuser() throws Exception
   {
      // Prepares the shared env for the search user and binds with the same failover as
      // connectServer(); connect() later puts the user's own principal into the same env.
      if( su.ldapsearchuser.equals("") ) throw new Exception("No user configured, who will process searching in LDAP server.");

      // The stored search-user password is decrypted with the search user's name; without a
      // password no credentials are set here.
      if( !su.ldapsearchuserpw.equals("") )
      {
         char[] pchInput=su.ldapsearchuserpw.toCharArray();
         char[] pchUserNm=su.ldapsearchuser.toCharArray();
         char[][] ppchPwOutput=new char[1][];
         if( !HlSet.AUrps2(pchInput, pchUserNm, ppchPwOutput) ) throw new Exception("Cannot decrypt password of SearchUser.");
         env.put(Context.SECURITY_CREDENTIALS, new String(ppchPwOutput[0]));
      }

      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      // The search user is given relative to the root: cn=search with root dc=a gives
      // cn=search,dc=a.
      if( su.ldaproot.length()==0 ) env.put(Context.SECURITY_PRINCIPAL, su.ldapsearchuser);
      else                          env.put(Context.SECURITY_PRINCIPAL, su.ldapsearchuser+","+su.ldaproot);

      String sLdapProt="ldap://";
      if( su.secure )
      {
         env.put(Context.SECURITY_PROTOCOL, "ssl");
         sLdapProt="ldaps://";
      }

      String sIP=su.hostip1;
      if (sIP.indexOf(':')!=(-1) && !sIP.startsWith("[") && !sIP.endsWith("]"))
         sIP="["+sIP+"]";   /*------------ work-around to support IPv6 (without using URL class) */

      String str_first_server=sLdapProt+sIP+":"+su.port;
      String szHostErrMsg=str_first_server;

      HobContext.setFeature("ldap_conn_ssl", su.secure);
      env.put("java.naming.ldap.factory.socket", "hob.hlc.LDAPSSLSocketFactory");

      if( !b_NoSrv || (su.conn_state & 0x40) == 0x40 )
         Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

      boolean bo_first_was_tried=false;
      LdapContext ctxRet=null;
      try
      {
         // Inside the retry window the first server is skipped by throwing into the generic catch,
         // as in connectServer().
         if( bo_use_backup )
         {
            if( System.currentTimeMillis() <= lo_time_next_try_server1 ) throw new Exception("LDAPSet.connectAsAdminSearchuser() Use backup server");
            Log.ds_log.m_log(null, 800, "Try to connect to 1st server (again): "+str_first_server, 831010, null);
         }

         env.put(Context.PROVIDER_URL, str_first_server);
         Log.ds_log.m_log(null, 800, "Connecting to "+str_first_server, 831011, null);
         if (su.hostip2.length()>0) lo_time_next_try_server1=System.currentTimeMillis()+TIME_RETRY_SERVER1;
         else lo_time_next_try_server1=0;

         bo_first_was_tried=true;
         ctxRet=new InitialLdapContext(env, null);
         bo_use_backup=false;
         lo_time_next_try_server1=0;
         return ctxRet;
      }
      catch( NoClassDefFoundError noClaFExc )
      {
         Log.ds_log.m_log(null, 1000, "NoClassDefFoundError ("+noClaFExc.getMessage()+")", 831017, null);
         throw new Exception(res.getString("\u7109")+noClaFExc.getMessage());
      }
      catch( AuthenticationException ae )
      {
         Log.ds_log.m_log(null, 1000, "AuthenticationException ("+ae.getMessage()+")", 831018, null);
         // A failed authentication of the search user is not retried on the backup.
         throw HelperExcep.m_get_rethrow_exception(res.getString("\u7036")+res.getString("\u8004"), ae);
      }
      catch( Exception e1 )
      {
         Log.ds_log.m_log(null, 1000, "Connect to LDAP server "+str_first_server+" failed ("+e1.getMessage()+")", 831014, null);
         String szFail=res.getString("\u7119")+": "+str_first_server+"\n"+e1;

         if( su.hostip2.length()>0 )
         {
            sIP=su.hostip2;
            if (sIP.indexOf(':')!=(-1) && !sIP.startsWith("[") && !sIP.endsWith("]"))
               sIP="["+sIP+"]";   /*------------ work-around to support IPv6 (without using URL class) */
            // The backup URL here uses the same ldap or ldaps prefix as the first server.
            String str_url_backup=sLdapProt+sIP+":"+su.port;
            try
            {
               Log.ds_log.m_log(null, 800, "Connect to backup "+str_url_backup, 831012, null);
               env.put(Context.PROVIDER_URL, str_url_backup);
               ctxRet=new InitialLdapContext(env, null);
               bo_use_backup=true;
               return ctxRet;
            }
            catch( Exception e2 )
            {
               Log.ds_log.m_log(null, 1000, "Connect to backup server "+str_url_backup+" failed ("+e2.getMessage()+")", 831013, null);
               szFail=res.getString("\u7119")+": "+szHostErrMsg+"\n"+e1;
               bo_use_backup=false;
               // If the first server was skipped, it gets one attempt; if that fails too, the
               // backup's error is thrown.
               if( !bo_first_was_tried )
               {
                  Log.ds_log.m_log(null, 800, "Connect to backup failed. First server was not tried. Try now "+str_first_server, 831015, null);
                  env.put(Context.PROVIDER_URL, str_first_server);
                  try
                  {
                     ctxRet=new InitialLdapContext(env, null);
                     return ctxRet;
                  }
                  catch( Exception e3 )
                  {
                     Log.ds_log.m_log(null, 1000, "Connect to first server failed ("+e3.getMessage()+")", 831016, null);
                  }
               }
               throw HelperExcep.m_get_rethrow_exception(szFail, e2);
            }
         }
         throw HelperExcep.m_get_rethrow_exception(szFail, e1);
      }
   }

   /** *************************************************************************************************
   ;  Kerberos login to the LDAP server.
   *
   *  @exception  Exception
   **/
   private void m_connect_kerb() throws Exception
   {
      // Registers this instance under CLASS_LDAPSet and sets the JVM-wide Kerberos realm property
      // before the login.
      HobContext.setFeature("CLASS_LDAPSet", this);
      System.setProperty("java.security.krb5.realm", su.kerb5_realm);
      Log.ds_log.m_info("Kerberos realm: "+su.kerb5_realm);

      I_gssapi ds_gssapi=Hprovider.m_get_gssapi(CHM.vRD_VPN);
      // hob.hlc.KerbLDAP is loaded by name and run as a PrivilegedAction by the GSSAPI provider's
      // LDAP login.
      PrivilegedAction ds_privileged=(PrivilegedAction)Class.forName("hob.hlc.KerbLDAP").newInstance();
      ds_gssapi.m_ldap_login(ds_privileged);

      // Success is read from the kerb5_ldap_ip feature; an empty or missing value counts as a
      // failed login.
      szHost=(String)HobContext.getFeature("kerb5_ldap_ip", "");
      if( szHost!=null && szHost.length()!=0 ) return;
      throw new HOBException(6030, "Kerberos login failed");
   }

   /** *************************************************************************************************
   ;  Reads all values of an attribute.
   *
   *  @param   dsl_ctx          Context
   *  @param   str_dn           DN of the object
   *  @param   str_attr_name    Name of the attribute
   *  @return  Values, or null if not found or failed
   **/
   public static Object[] m_read_attribute(LdapContext dsl_ctx, String str_dn, String str_attr_name)
   {
      // Returns all values, or null when the entry or attribute is missing or the read fails;
      // errors are only logged.
      try
      {
         Attributes dsl_attributes=dsl_ctx.getAttributes(new CompositeName().add(str_dn), new String[]{str_attr_name});
         if( dsl_attributes==null ) return null;

         Attribute dsl_attr=dsl_attributes.get(str_attr_name);
         if( dsl_attr==null ) return null;

         int in_size=dsl_attr.size();
         Object[] dsr_obj=new Object[in_size];
         for( int i=0; i<in_size; i++ ) dsr_obj[i]=dsl_attr.get(i);
         return dsr_obj;
      }
      catch( Exception e ) {
         Log.ds_log.m_log(null, 1000, "Exception ("+e.getMessage()+")", 831692, null);
         return null;
      }
   }

   /** *************************************************************************************************
   ;  If a storage base is configured, replaces the root of a DN by the storage base.
   *
   *  @param   dsl_su     Startup
   *  @param   str_dn     DN
   *  @return  DN in the storage
   *  @exception  Exception
   **/
   protected String m_replace_base(Startup dsl_su, String str_dn) throws Exception
   {
      // Example: root dc=a,dc=b and storage o=store turn cn=joe,ou=x,dc=a,dc=b into
      // cn=joe,ou=x,o=store. A DN without the root that already contains the storage base
      // (ignoring case) is returned unchanged; otherwise it is rejected.
      if( dsl_su.storageBase.length()>0 )
      {
         int in_pos=str_dn.lastIndexOf(dsl_su.ldaproot);
         if( in_pos==-1 && dsl_su.ldaproot.length()!=0 )
         {
            int in_pos1=str_dn.toLowerCase(Locale.ENGLISH).lastIndexOf(dsl_su.storageBase.toLowerCase(Locale.ENGLISH));
            if( in_pos1==-1 ) throw new Exception("831433: DN '"+str_dn+"' does not match the root '"+dsl_su.ldaproot+"'.");
            return str_dn;
         }
         return str_dn.substring(0, in_pos)+dsl_su.storageBase;
      }
      return str_dn;
   }

   /** *************************************************************************************************
   ;  Creates the user in the storage, if he does not yet exist.
   *
   *  @param   dsl_su         Startup
   *  @param   str_store_dn   DN of the user in the storage
   *  @return  str_store_dn
   *  @exception  Exception
   **/
   protected String m_create_storage_user(Startup dsl_su, String str_store_dn) throws Exception
   {
      try
      {
         ctx.lookup(new CompositeName().add(str_store_dn));
      }
      catch( Exception ee )
      {
         Log.ds_log.m_log("hob.hlset", 800, "DN '"+str_store_dn+"' not found in storage. Create it.", 831733, null);

         // When the lookup fails, the entry is created below the storage base: cn=joe,ou=x,o=store
         // is split into cn=joe with uid joe under ou=x,o=store, and cn=joe,o=store goes directly
         // under o=store.
         int in_pos=str_store_dn.toLowerCase(Locale.ENGLISH).lastIndexOf(dsl_su.storageBase.toLowerCase(Locale.ENGLISH));
         if( in_pos==-1 ) throw new Exception("831434: DN '"+str_store_dn+"' does not match the root '"+dsl_su.storageBase+"'.");

         String str_context=str_store_dn.substring(0, in_pos);
         in_pos=str_context.indexOf(',');
         String str_user_name;
         if( in_pos==-1 ) str_user_name=str_context;
         else
         {
            str_user_name=str_context.substring(0, in_pos);
            str_context=str_context.substring(in_pos+1);
         }

         in_pos=str_user_name.indexOf('=');
         String str_user_uid;
         if( in_pos!=-1 ) str_user_uid=str_user_name.substring(in_pos+1);
         else             str_user_uid=str_user_name;

         HashMap ds_map=new HashMap();
         ds_map.put("uid", str_user_uid);
         // The new entry gets the logged-in user's decrypted password as userPassword.
         ds_map.put("userPassword", HlSet.m_decrypt_password(dsl_su.password, dsl_su.user));
         loadHelper();
         ds_ldap_helper.m_createnode(str_context+dsl_su.storageBase, str_user_name, 'u', ds_map, dsl_su, ctx);
      }
      return str_store_dn;
   }

   void loadHelper() throws Exception
   {
      // The helper class is loaded by name on first use and kept for the life of this instance.
      if (ds_ldap_helper==null)
      {
         ds_ldap_helper=(I_ldap_helper)Class.forName("hob.hlc.util.LDAP_Helper").newInstance();
      }
   }

   /************************************************************************************************
   ;  Changes the authentication password. Only supported for server types 8 and 9.
   ;
   * @param  dsl_pn                 PNode with parameters.
   * @exception Exception
   ;--*/
   public void m_change_auth_pw(PNode dsl_pn) throws Exception {
      if( ing_srv_type!=8 && ing_srv_type!=9 ) throw new Exception("Method m_change_auth_pw is not supported for servertype "+ing_srv_type);

      String str_old_pw=dsl_pn.readString("password", "");
      String str_new_pw=dsl_pn.readString("newpassword", "");
      ModificationItem[] mods=new ModificationItem[1];
      mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE , new BasicAttribute("userpassword", str_new_pw));
      // The new password is first set on cn=systemadmin,dc=root; the second change swaps old for
      // new on the directory manager entry by removing the old value and adding the new one.
      ctx.modifyAttributes("cn=systemadmin,dc=root", mods);

      mods=new ModificationItem[2];
      mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE  , new BasicAttribute("userPassword", str_old_pw));
      mods[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE     , new BasicAttribute("userPassword", str_new_pw));
      try {
         ctx.modifyAttributes("cn=Directory Manager,cn=Root DNs,cn=config", mods);
      } catch (Exception dsl_e) {
         // Undo changed auth pw for obj cn=systemadmin,dc=root
         mods=new ModificationItem[1];
         // If the second change fails, the first is reverted to the old password before the error
         // is thrown, so the two entries are left as before.
         mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE , new BasicAttribute("userpassword", str_old_pw));
         ctx.modifyAttributes("cn=systemadmin,dc=root", mods);

         throw new Exception("Changing of password failed. "+dsl_e.getMessage());
      }
   }



   /**
    * Builds a GroupMapping from the resource: each line with '=' is split at its first '=', the
    * required attributeName and the optional defaultGroup are taken out, and every remaining pair
    * becomes a mapping, at least one being required.
    */
   private GroupMapping m_read_groupmapping(String str_path) throws Exception {
      InputStream ds_in=CHM.getResourceAsStream(this.getClass(), str_path);
      if (ds_in==null) {
         String str="Cannot read properties file for group mapping: "+str_path;
         Log.ds_log.m_log(null, 900, str, 831734, null);
         throw new Exception("831734: "+str);
      }
      Properties dsl_prp_groupmapping=new Properties();
      BufferedReader ds_reader=new BufferedReader(new InputStreamReader(ds_in));
      String strl_line;
      while((strl_line=ds_reader.readLine())!=null) {
         // Example: the line dept=cn=sales,ou=groups yields key dept and value cn=sales,ou=groups,
         // since only the first '=' splits.
         if (strl_line.length()>0 && strl_line.indexOf('=')!=-1) {
            String strl_key=strl_line.substring(0,strl_line.indexOf('='));
            String strl_val=strl_line.substring(strl_line.indexOf('=')+1);
            dsl_prp_groupmapping.setProperty(strl_key, strl_val);
         }
      }
      ds_in.close();

      String strl_attributename=(String)dsl_prp_groupmapping.remove("attributeName");
      String strl_defaultgroup=(String)dsl_prp_groupmapping.remove("defaultGroup");

      if (strl_attributename==null) {
         String str="Missing property 'attributeName' in "+str_path;
         Log.ds_log.m_log(null, 900, str, 831735, null);
         throw new Exception("831735: "+str);
      }

      if (dsl_prp_groupmapping.size()<1) {
         String str="No group mappings found in "+str_path;
         Log.ds_log.m_log(null, 900, str, 831736, null);
         throw new Exception("831736: "+str);
      }

      GroupMapping dsl_groupmapping=new GroupMapping();
      dsl_groupmapping.setAttributeName(strl_attributename);
      dsl_groupmapping.setDefaultGroup(strl_defaultgroup);

      Enumeration<?> dsl_e=dsl_prp_groupmapping.keys();
      while (dsl_e.hasMoreElements()) {
         String strl_key=(String)dsl_e.nextElement();
         String strl_val=dsl_prp_groupmapping.getProperty(strl_key);
         dsl_groupmapping.m_add_mapping(strl_key, strl_val);
      }
      return dsl_groupmapping;
   }


}
