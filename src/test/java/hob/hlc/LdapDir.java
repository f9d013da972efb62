/*
 * Builds the in-memory directory the LDAP tests connect to and the Startup they log on with. start
 * serves four base DNs, merges extra attribute types and two auxiliary object classes into the
 * standard schema, adds a search account, imports DATA and listens on a free local port. An
 * interceptor rewrites unicodePwd writes and user@domain bind names the way Active Directory
 * treats them. startup fills a Startup for that port with the user and the encrypted password, and
 * binds tests a password by opening a connection. The tests share the DN constants, and
 * LDAPSetTest restores a snapshot between tests because several of them write.
 */
package hob.hlc;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.schema.Schema;
import hob.tools.CHM;
import hob.tools.Startup;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The in-memory directory the LDAP tests log on to: schema elements the code writes, a small DIT. */
final class LdapDir {

   /**
    * DNs of the entries the tests assert on; all of them lie below ROOT.
    */
   static final String ROOT = "dc=example,dc=com", ANNA = "uid=anna,ou=people," + ROOT, BOB = "uid=bob,ou=people," + ROOT,
         STAFF = "cn=staff,ou=groups," + ROOT;
   // OIDs below the enterprise number reserved for documentation (RFC 5612)
   private static final String[] SCHEMA = {"dn: cn=schema", "objectClass: subschema",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.1 NAME 'hobx' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.2 NAME 'hobte' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.3 NAME 'hobphonelist' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.4 NAME 'objectGUID' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.5 NAME 'unicodePwd' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 SINGLE-VALUE )",
      "attributeTypes: ( 1.3.6.1.4.1.32473.1.6 NAME 'objectSid' SYNTAX 1.3.6.1.4.1.1466.115.121.1.40 )",
      "objectClasses: ( 1.3.6.1.4.1.32473.2.1 NAME 'hoboc' SUP top AUXILIARY MAY ( hobx $ hobte $ objectGUID $ unicodePwd $ objectSid ) )",
      "objectClasses: ( 1.3.6.1.4.1.32473.2.2 NAME 'hobphone' SUP top AUXILIARY MAY hobphonelist )"};
   /**
    * LDIF with one entry per block, each ending in an empty line, parents before children. Entries
    * with hoboc carry the hobx values the tests read back (own, group, people, root). The bob
    * entry has neither hoboc nor hobx, so writing to it needs the object class added first. The
    * store groups list member cn=nobody because groupOfNames requires at least one member.
    */
   private static final String DATA = String.join("\n",
      "dn: " + ROOT, "objectClass: domain", "objectClass: hoboc", "dc: example", "hobx: root", "",
      "dn: ou=people," + ROOT, "objectClass: organizationalUnit", "objectClass: hoboc", "ou: people", "hobx: people", "",
      "dn: " + ANNA, "objectClass: inetOrgPerson", "objectClass: hoboc", "uid: anna", "cn: Anna", "sn: Berg",
      "userPassword: annapw", "departmentNumber: sales", "objectGUID:: AQIDBAUGBwgJCgsMDQ4PEA==", "hobx: own", "",
      "dn: " + BOB, "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: Carl", "userPassword: bobpw", "",
      "dn: ou=groups," + ROOT, "objectClass: organizationalUnit", "ou: groups", "",
      "dn: " + STAFF, "objectClass: groupOfNames", "objectClass: hoboc", "cn: staff", "member: " + ANNA, "hobx: group", "",
      "dn: dc=store", "objectClass: domain", "dc: store", "",
      "dn: ou=people,dc=store", "objectClass: organizationalUnit", "ou: people", "",
      "dn: ou=groups,dc=store", "objectClass: organizationalUnit", "ou: groups", "",
      "dn: cn=sales,ou=groups,dc=store", "objectClass: groupOfNames", "cn: sales", "member: cn=nobody", "",
      "dn: cn=other,ou=groups,dc=store", "objectClass: groupOfNames", "cn: other", "member: cn=nobody", "",
      "dn: dc=root", "objectClass: domain", "dc: root", "",
      "dn: cn=systemadmin,dc=root", "objectClass: person", "cn: systemadmin", "sn: admin", "userPassword: sysold", "",
      "dn: cn=config", "objectClass: organizationalRole", "cn: config", "",
      "dn: cn=Root DNs,cn=config", "objectClass: organizationalRole", "cn: Root DNs", "",
      "dn: cn=Directory Manager,cn=Root DNs,cn=config", "objectClass: person", "cn: Directory Manager", "sn: dm",
      "userPassword: sysold", "");

   /** Starts the directory on a free port of 127.0.0.1; a SASL handler is optional. */
   static InMemoryDirectoryServer start(InMemorySASLBindHandler dsp_sasl) throws Exception {
      // Each base DN given here is a naming context, so entries such as dc=store and cn=config can
      // be added.
      InMemoryDirectoryServerConfig dsl_cfg = new InMemoryDirectoryServerConfig(ROOT, "dc=store", "dc=root", "cn=config");
      // Port 0 lets the system pick a free port; callers read it back with getListenPort.
      dsl_cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
      // The added types use the octet-string syntax, so binary values are stored as sent.
      dsl_cfg.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry(SCHEMA))));
      // cn=search authenticates from configuration alone, with no entry in the tree; the tests use
      // it as the search user.
      dsl_cfg.addAdditionalBindCredentials("cn=search," + ROOT, "searchpw");
      // Without a handler only simple binds work, which is all LDAPSetTest needs.
      if (dsp_sasl != null) dsl_cfg.addSASLBindHandler(dsp_sasl);
      // As Active Directory does, a quoted UTF-16LE unicodePwd sets the password.
      dsl_cfg.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
         public void processModifyRequest(InMemoryInterceptedModifyRequest dsp_req) {
            List<Modification> dsl_mods = new ArrayList<>();
            // Other modifications pass through unchanged, and the rebuilt request keeps their
            // order.
            for (Modification dsl_m : dsp_req.getRequest().getModifications()) {
               if (dsl_m.getAttributeName().equalsIgnoreCase("unicodePwd")) {
                  // Only the first value is read. It must decode as UTF-16LE text in double
                  // quotes, e.g. "bobnew" with its quotes becomes the userPassword bobnew.
                  String strl_pw = new String(dsl_m.getValueByteArrays()[0], StandardCharsets.UTF_16LE);
                  if (!strl_pw.startsWith("\"") || !strl_pw.endsWith("\"")) throw new IllegalArgumentException(strl_pw);
                  // The modification is always a REPLACE, so the old password no longer binds
                  // afterwards.
                  dsl_m = new Modification(ModificationType.REPLACE, "userPassword", strl_pw.substring(1, strl_pw.length() - 1));
               }
               dsl_mods.add(dsl_m);
            }
            dsp_req.setRequest(new ModifyRequest(dsp_req.getRequest().getDN(), dsl_mods));
         }
         // A user principal name binds as Active Directory takes it: user@a.b here as uid=user,dc=a,dc=b.
         public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest dsp_req) {
            String strl_dn = dsp_req.getRequest().getBindDN();
            int inl_at = strl_dn.indexOf('@');
            if (inl_at > 0) dsp_req.setRequest(new SimpleBindRequest("uid=" + strl_dn.substring(0, inl_at) + ",dc="
                  + strl_dn.substring(inl_at + 1).replace(".", ",dc="), dsp_req.getRequest().getPassword().getValue()));
         }
      });
      InMemoryDirectoryServer dsl_ds = new InMemoryDirectoryServer(dsl_cfg);
      // The true argument clears the contents before importing, so the directory holds exactly the
      // entries of DATA.
      dsl_ds.importFromLDIF(true, new com.unboundid.ldif.LDIFReader(new java.io.BufferedReader(new java.io.StringReader(DATA))));
      dsl_ds.startListening();
      // Loads the bundle whose texts the tests compare messages with through HlSet.res, before any
      // test uses them.
      HlSet.setRes(CHM.getResourceBundle("hob.hlc.res.RcHlSet"));
      return dsl_ds;
   }

   /** Startup of a logon as strp_user (password encrypted as the logon dialog does). */
   static Startup startup(Startup dsp_su, InMemoryDirectoryServer dsp_ds, String strp_user, String strp_pw) throws Exception {
      // Defaults that the tests override field by field, e.g. srvtype 2 or 8, or context "*" or a
      // domain.
      dsp_su.ctype = 3;
      dsp_su.hostip1 = "127.0.0.1";
      dsp_su.port = dsp_ds.getListenPort();
      dsp_su.srvtype = 3;
      dsp_su.ldaproot = ROOT;
      dsp_su.ldapuserprefix = "uid=";
      dsp_su.ldapkeyuser = "inetOrgPerson";
      dsp_su.ldapkeygroup = "groupOfNames";
      dsp_su.ldapkeymembership = "member";
      // With these fields a logon as anna resolves to ANNA, as LDAPSetTest asserts.
      dsp_su.context = "ou=people";
      dsp_su.user = strp_user;
      // The user name is the key, the same way the tests encrypt search-user and new passwords.
      dsp_su.password = HlSet.m_encrypt_password(strp_pw, strp_user);
      return dsp_su;
   }

   /** True if strp_dn can bind with strp_pw. */
   static boolean binds(InMemoryDirectoryServer dsp_ds, String strp_dn, String strp_pw) {
      // The connection binds as soon as it opens, so any failure, whether a wrong password or an
      // unknown DN, gives false; try-with-resources closes a connection that opened.
      try (LDAPConnection dsl_c = new LDAPConnection("127.0.0.1", dsp_ds.getListenPort(), strp_dn, strp_pw)) {
         return true;
      } catch (Exception ds_e) {
         return false;
      }
   }
}
