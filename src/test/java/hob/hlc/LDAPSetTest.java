package hob.hlc;

import static hob.hlc.LdapDir.*;
import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import hob.hlc.util.LDAPext;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.Startup;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** LDAPSet and LDAPext against an in-memory LDAP server on 127.0.0.1. */
class LDAPSetTest {

   static InMemoryDirectoryServer ds;
   static InMemoryDirectoryServerSnapshot snap;

   @BeforeAll
   static void start() throws Exception {
      ds = LdapDir.start(null);
      snap = ds.createSnapshot();
   }

   @AfterAll
   static void stop() {
      ds.shutDown(true);
   }

   @BeforeEach
   void reset() {
      ds.restoreSnapshot(snap);
      HobContext.removeFeature("ldap_user_cache");
   }

   static Startup su(String strp_user, String strp_pw) throws Exception {
      return startup(new Startup(), ds, strp_user, strp_pw);
   }

   @Test
   void logonResolvesGroupsAndTrees() throws Exception {
      LDAPSet dsl_set = new LDAPSet();
      PNode dsl_node = dsl_set.connect(su("anna", "annapw"));
      assertEquals(ANNA, dsl_node.readString("id", null));
      assertEquals(ANNA, dsl_node.readString("dn", null));
      assertEquals("anna", dsl_node.readString("user", null));
      assertEquals(2124, dsl_node.readInt("ldapset_version", 0));
      assertEquals("ldap://127.0.0.1:" + ds.getListenPort(), dsl_node.readString("ishostip", null));
      assertArrayEquals(new String[] {STAFF}, dsl_set.psOurGroups);
      assertArrayEquals(new String[] {null, "ou=people," + ROOT, ROOT}, dsl_set.psOurTrees);
      assertFalse(dsl_node.attrExists("ldapsearch_ok_id"));

      // context "*": the search user finds the DN; LDAPext is the same store
      Startup dsl_su = su("Bob", "bobpw");
      dsl_su.context = "*";
      dsl_su.ldapsearchuser = "cn=search";
      dsl_su.ldapsearchuserpw = HlSet.m_encrypt_password("searchpw", "cn=search");
      dsl_su.ldapsearchuserstart = "ou=people";
      dsl_node = new LDAPext().connect(dsl_su);
      assertEquals(BOB, dsl_node.readString("dn", null));
      assertEquals("Bob", dsl_node.readString("ldapsearch_ok_id", null));
      assertEquals(BOB, dsl_node.readString("ldapsearch_ok_dn", null));

      // Microsoft server without ldaproot: the search base is built from the domain (one dc= per label), the DN found below it
      ds.add("dn: dc=corp," + ROOT, "objectClass: domain", "dc: corp");
      ds.add("dn: uid=carl,dc=corp," + ROOT, "objectClass: inetOrgPerson", "uid: carl", "cn: Carl", "sn: Carl", "userPassword: carlpw");
      dsl_su = su("carl", "carlpw");
      dsl_su.srvtype = 2;
      dsl_su.ldaproot = "";
      dsl_su.context = "@corp.example.com";
      assertEquals("uid=carl,dc=corp," + ROOT, new LDAPSet().connect(dsl_su).readString("dn", null));
   }

   @Test
   void wrongPasswordAndUnknownUserAreRefused() throws Exception {
      assertEquals(HlSet.res.getString("\u7036"), assertThrows(Exception.class, () -> new LDAPSet().connect(su("anna", "bobpw"))).getMessage());
      Startup dsl_su = su("nobody", "x");
      dsl_su.context = "*";
      dsl_su.ldapsearchuser = "cn=search";
      dsl_su.ldapsearchuserpw = HlSet.m_encrypt_password("searchpw", "cn=search");
      assertTrue(assertThrows(Exception.class, () -> new LDAPSet().connect(dsl_su)).getMessage().contains("no results"));
   }

   static byte[] data(Vector dsp_v, int inp_i) {
      return (byte[]) dsp_v.get(inp_i * 3 + 2);
   }

   @Test
   void filesAreReadInheritedStoredAndDeleted() throws Exception {
      LDAPSet dsl_set = new LDAPSet();
      dsl_set.connect(su("anna", "annapw"));
      Vector[] dsrl_v = dsl_set.getfiles(null, new String[] {"x.hxml", "x.hxml", "x.hxml", "hobte", "\\" + STAFF + "\\x.hxml"},
                                        new int[] {0, 1, 2, 0, 0});
      assertEquals(java.util.List.of(ANNA, ANNA), dsrl_v[0].subList(0, 2));
      assertEquals("own", new String(data(dsrl_v[0], 0)));
      // inherited: groups, then the parent entries
      assertEquals(java.util.List.of(STAFF, STAFF), dsrl_v[1].subList(0, 2));
      assertEquals("group|people|root", new String(data(dsrl_v[1], 0)) + "|" + new String(data(dsrl_v[1], 1)) + "|" + new String(data(dsrl_v[1], 2)));
      assertEquals(12, dsrl_v[2].size());
      assertNull(data(dsrl_v[3], 0));                           // own file missing
      assertEquals("group", new String(data(dsrl_v[4], 0)));     // absolute name: DN and file
      assertEquals("own", new String(data(dsl_set.getfiles("*" + ANNA, new String[] {"x.hxml"}, new int[] {0})[0], 0)));

      // bob's entry has no hoboc yet: the object classes are added first (ldapinsertoc)
      Startup dsl_su = su("bob", "bobpw");
      dsl_su.ldapinsertoc = true;
      dsl_set.connect(dsl_su);
      byte[] byrl_x = "Gr\u00fc\u00dfe \u00ff\u0001".getBytes("8859_1");
      dsl_set.putfiles(null, new String[] {"x.hxml", "hobphonelist"}, new byte[][] {byrl_x, {'p'}});
      assertTrue(ds.getEntry(BOB).hasObjectClass("hoboc") && ds.getEntry(BOB).hasObjectClass("hobphone"));
      assertArrayEquals(byrl_x, data(dsl_set.getfiles(null, new String[] {"x.hxml"}, new int[] {0})[0], 0));
      dsl_set.disconnect();                                      // suspended: the next call binds again
      dsl_set.putfiles(null, new String[] {"x.hxml", "x.hxml"}, new byte[][] {null, null});
      assertFalse(ds.getEntry(BOB).hasAttribute("hobx"));
      assertNull(data(dsl_set.getfiles(null, new String[] {"x.hxml"}, new int[] {0})[0], 0));
      assertThrows(Exception.class, () -> dsl_set.putfiles(ANNA, new String[] {"unknownattr"}, new byte[][] {{1}}));
   }

   static PNode gen(LDAPSet dsp_set, String... strrp_attrs) throws Exception {
      return new PNode(dsp_set.hlGeneric(pn(strrp_attrs), null));
   }

   @Test
   void genericQueries() throws Exception {
      LDAPSet dsl_set = new LDAPSet();
      dsl_set.connect(su("anna", "annapw"));
      assertTrue(dsl_set.bPagedSearchSupported);
      assertEquals(ANNA, gen(dsl_set, "cmd", "4", "dnn", STAFF).readString(ANNA, null));
      assertEquals(STAFF, gen(dsl_set, "cmd", "5", "dnn", ANNA).readString(STAFF, null));
      PNode dsl_p = gen(dsl_set, "cmd", "8", "dnn", ANNA, "attributes", "sn,objectGUID");
      assertEquals("Berg", dsl_p.getNode("sn\\value").readString("0", null));
      assertEquals("{04030201-0605-0807-090a-0b0c0d0e0f10}", dsl_p.getNode("objectGUID\\value").readString("0", null));
      // objectSid with other sub-authority counts than five: a builtin group and a mandatory label
      ds.modify("dn: " + STAFF, "changetype: modify", "add: objectSid", "objectSid:: AQIAAAAAAAUgAAAAIAIAAA==", "objectSid:: AQEAAAAAABAAMAAA");
      dsl_p = gen(dsl_set, "cmd", "8", "dnn", STAFF, "attributes", "objectSid").getNode("objectSid\\value");
      assertEquals("S-1-5-32-544 S-1-16-12288", dsl_p.readString("0", null) + " " + dsl_p.readString("1", null));
      assertEquals(ANNA, gen(dsl_set, "cmd", "11", "dn", "UID=Anna, OU=People,dc=example,dc=com").readString("id", null));
      assertEquals(STAFF, gen(dsl_set, "cmd", "12", "id", "CN=Staff,ou=groups,dc=example,dc=com").readString("dn", null));
      assertEquals("u g d m", gen(dsl_set, "cmd", "13", "id", ANNA).readString("type", null) + " "
            + gen(dsl_set, "cmd", "13", "id", STAFF).readString("type", null) + " "
            + gen(dsl_set, "cmd", "13", "id", "ou=people," + ROOT).readString("type", null) + " "
            + gen(dsl_set, "cmd", "13", "id", ROOT).readString("type", null));
      assertTrue(gen(dsl_set, "cmd", "14", "id", ANNA, "group", STAFF).readBool("p_ret", false));
      assertFalse(gen(dsl_set, "cmd", "14", "id", BOB, "group", STAFF).readBool("p_ret", false));
      assertTrue(gen(dsl_set, "cmd", "15", "id", ANNA, "tree", "ou=people," + ROOT).readBool("p_ret", false));
      assertFalse(gen(dsl_set, "cmd", "15", "id", ANNA, "tree", "ou=groups," + ROOT).readBool("p_ret", false));
      assertEquals("ou=people," + ROOT, gen(dsl_set, "cmd", "16", "id", BOB).readString("id", null));

      // tree (LDAPext.getTree): containers as nodes, users as attributes; XML: one node per entry
      dsl_p = gen(dsl_set, "cmd", "3").getExistingChild(ROOT);
      assertEquals("dou=people," + ROOT, dsl_p.getExistingChild("ou=people").readString("#", null));
      assertEquals(2, dsl_p.getNodeCount());
      dsl_p = gen(dsl_set, "cmd", "3", "dnn", "ou=people," + ROOT, "xml", "true");
      assertEquals("gettree", dsl_p.getName());
      assertEquals("u" + BOB, dsl_p.getExistingChild("dn1").readString("id", null));
      assertEquals("uid=bob", dsl_p.getExistingChild("dn1").readString("name", null));
      assertEquals("u" + BOB, gen(dsl_set, "cmd", "3", "dnn", "ou=people," + ROOT).getExistingChild("ou=people," + ROOT).readString("uid=bob", null));

      // search (paged through LDAPext): more entries than one page
      for (int inl_i = 0; inl_i < 520; inl_i++) ds.add("dn: uid=u" + inl_i + ",ou=people," + ROOT, "objectClass: inetOrgPerson", "uid: u" + inl_i, "cn: u", "sn: u");
      dsl_p = gen(dsl_set, "cmd", "34", "rcn", ROOT, "rnn", "uid=*", "xml", "true");
      java.util.Set<String> dsl_found = new java.util.HashSet<>();
      for (int inl_i = 0; inl_i < 522; inl_i++) dsl_found.add(dsl_p.readString("dn" + inl_i, null));
      assertEquals(523, dsl_p.getAttrCount());                   // 522 entries and "xml"
      assertTrue(dsl_found.size() == 522 && dsl_found.contains("u" + ANNA) && dsl_found.contains("uuid=u519,ou=people," + ROOT));
      dsl_p = gen(dsl_set, "cmd", "34", "rcn", "ou=people," + ROOT, "rnn", "an*", "rid", "false");
      assertEquals("u", dsl_p.readString("u" + ANNA, null));     // INI form: type+DN = type
      assertEquals(1, dsl_p.getAttrCount());
      dsl_p = gen(dsl_set, "cmd", "34", "rcn", ROOT, "type", "2");
      assertEquals("g", dsl_p.readString("g" + STAFF, null));
      assertEquals(1, dsl_p.getAttrCount());

      // verify: DN exists, password (encrypted with the first RDN)
      assertEquals("0", new String(dsl_set.hlGeneric(pn("cmd", "35", "dn", BOB, "verify", "1"), null)));
      assertEquals("28690", new String(dsl_set.hlGeneric(pn("cmd", "35", "dn", "uid=x," + ROOT, "verify", "1"), null)));
      assertEquals("0", new String(dsl_set.hlGeneric(pn("cmd", "35", "dn", BOB, "password", HlSet.m_encrypt_password("bobpw", "uid=bob")), null)));
      assertEquals("28692", new String(dsl_set.hlGeneric(pn("cmd", "35", "dn", BOB, "password", HlSet.m_encrypt_password("annapw", "uid=bob")), null)));
      assertThrows(Exception.class, () -> gen(dsl_set, "cmd", "17"));
      assertThrows(Exception.class, () -> gen(dsl_set, "cmd", "99"));
   }

   static PNode pn(String... strrp_attrs) {
      PNode dsl_in = new PNode();
      for (int inl_i = 0; inl_i < strrp_attrs.length; inl_i += 2) dsl_in.writeString(strrp_attrs[inl_i], strrp_attrs[inl_i + 1], null);
      return dsl_in;
   }

   @Test
   void genericWrites() throws Exception {
      LDAPSet dsl_set = new LDAPSet();
      Startup dsl_su = su("anna", "annapw");
      dsl_su.ldapinsertoc = true;
      dsl_set.connect(dsl_su);
      // copy (10) and move (1) of the hob attributes; the target gets the object class first
      assertEquals(BOB, new String(dsl_set.hlGeneric(pn("cmd", "10", "rid", ANNA, "dnn", "uid=bob", "dcn", "ou=people," + ROOT), null)));
      assertEquals("own", ds.getEntry(BOB).getAttributeValue("hobx"));
      assertTrue(ds.getEntry(BOB).hasObjectClass("hoboc"));
      dsl_set.hlGeneric(pn("cmd", "1", "rnn", "uid=anna", "rcn", "ou=people," + ROOT, "dnn", STAFF), null);
      assertEquals("own", ds.getEntry(STAFF).getAttributeValue("hobx"));
      assertFalse(ds.getEntry(ANNA).hasAttribute("hobx"));
      assertEquals(0, dsl_set.hlGeneric(pn("cmd", "2"), null).length);

      // 36: attributes of a PNode
      PNode dsl_in = pn("cmd", "36", "id", BOB, "objectclass", "hobphone");
      dsl_in.getNode("attributes").writeString("hobphonelist", "0815", null);
      dsl_in.getNode("attributes").writeString("description", "desk", null);
      dsl_set.hlGeneric(dsl_in, null);
      assertEquals("0815", ds.getEntry(BOB).getAttributeValue("hobphonelist"));
      assertEquals("desk", ds.getEntry(BOB).getAttributeValue("description"));

      // 38: add, replace, delete a value; userPassword through LDAP_Helper; renaming by cn
      dsl_su.ldapinsertoc = false;                               // else each call names its object class
      dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "mail", "value", "a@x", "writemode", "1"), null);
      dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "mail", "value", "b@x", "writemode", "1"), null);
      dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "mail", "value", "c@x", "oldvalue", "a@x", "writemode", "3"), null);
      dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "mail", "value", "b@x", "writemode", "2"), null);
      assertArrayEquals(new String[] {"c@x"}, ds.getEntry(BOB).getAttributeValues("mail"));
      assertEquals(BOB, new String(dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "title", "value", "v", "oldvalue", "o", "writemode", "3"), null)));
      assertFalse(ds.getEntry(BOB).hasAttribute("title"));        // absent attribute: nothing to replace
      assertEquals(HlSet.res.getString("\u710a"), assertThrows(Exception.class,
            () -> gen(dsl_set, "cmd", "38", "id", BOB, "name", "entryUUID", "value", "v", "oldvalue", "o", "writemode", "3")).getMessage());
      dsl_set.hlGeneric(pn("cmd", "38", "id", BOB, "name", "userPassword", "value", "bobnew"), null);
      assertTrue(binds(ds, BOB, "bobnew") && !binds(ds, BOB, "bobpw"));
      assertEquals("cn=team,ou=groups," + ROOT, new String(dsl_set.hlGeneric(
            pn("cmd", "38", "id", STAFF, "name", "cn", "value", "team", "oldvalue", "staff", "writemode", "3"), null)));
      assertNotNull(ds.getEntry("cn=team,ou=groups," + ROOT));
      assertThrows(Exception.class, () -> gen(dsl_set, "cmd", "38", "id", BOB, "name", "mail", "value", "x", "writemode", "7"));
   }

   @Test
   void storageUserIsCreatedAndMappedToItsGroup() throws Exception {
      String strl_store = "uid=anna,ou=people,dc=store", strl_sales = "cn=sales,ou=groups,dc=store", strl_other = "cn=other,ou=groups,dc=store";
      Startup dsl_su = su("anna", "annapw");
      dsl_su.storageBase = "dc=store";
      dsl_su.ldapinsertoc = true;
      LDAPSet dsl_set = new LDAPSet();
      PNode dsl_node = dsl_set.connect(dsl_su);
      assertEquals(ANNA, dsl_node.readString("dn", null));
      assertTrue(binds(ds, strl_store, "annapw"));                // created by LDAP_Helper
      assertTrue(ds.getEntry(strl_sales).hasAttributeValue("member", strl_store));
      assertArrayEquals(new String[] {strl_sales}, dsl_set.psOurGroups);
      dsl_set.putfiles(null, new String[] {"x.hxml"}, new byte[][] {{'s'}});
      assertEquals("s", ds.getEntry(strl_store).getAttributeValue("hobx"));
      assertEquals("own", ds.getEntry(ANNA).getAttributeValue("hobx"));

      // another department: no mapping, so the default group; sessions of the old group are dropped
      ds.modify("dn: " + ANNA, "changetype: modify", "replace: departmentNumber", "departmentNumber: unknown");
      PNode dsl_te = new PNode();
      dsl_te.getNode("Sessions\\Display\\d1").writeString("host", "h", null);
      dsl_te.getNode("Sessions\\Printer\\p1").writeString("host", "h", null);
      dsl_te.getNode("Keys").writeString("k", "v", null);
      dsl_set.putfiles(null, new String[] {"hobte"}, new byte[][] {dsl_te.toByteArray()});
      dsl_set.connect(dsl_su);
      assertFalse(ds.getEntry(strl_sales).hasAttributeValue("member", strl_store));
      assertTrue(ds.getEntry(strl_other).hasAttributeValue("member", strl_store));
      dsl_te = new PNode(data(dsl_set.getfiles(null, new String[] {"hobte"}, new int[] {0})[0], 0));
      assertEquals(0, dsl_te.getNode("Sessions\\Display").getNodeCount() + dsl_te.getNode("Sessions\\Printer").getNodeCount());
      assertEquals("v", dsl_te.getNode("Keys").readString("k", null));

      // the storage base written in upper case
      dsl_su.storageBase = "DC=Store";
      dsl_set.connect(dsl_su);
      dsl_set.putfiles(BOB, new String[] {"x.hxml"}, new byte[][] {{'b'}});   // creates bob's storage entry
      assertEquals("b", new String(data(dsl_set.getfiles("uid=bob,ou=people,dc=store", new String[] {"x.hxml"}, new int[] {0})[0], 0)));
   }

   @Test
   void passwordsAreResetAndChanged() throws Exception {
      // forced reset at logon: the search user writes unicodePwd, then the user binds with the new one
      Startup dsl_su = su("bob", "bobpw");
      dsl_su.conn_state = 0x200;
      dsl_su.newpassword = HlSet.m_encrypt_password("bobnew", "bob");
      dsl_su.ldapsearchuser = "cn=search";
      dsl_su.ldapsearchuserpw = HlSet.m_encrypt_password("searchpw", "cn=search");
      assertEquals(BOB, new LDAPSet().connect(dsl_su).readString("dn", null));
      assertEquals(0, dsl_su.conn_state);
      assertEquals(dsl_su.newpassword, dsl_su.password);
      assertTrue(binds(ds, BOB, "bobnew") && !binds(ds, BOB, "bobpw"));

      // administrator passwords of server types 8 and 9; a wrong old one changes nothing on the manager
      String strl_dm = "cn=Directory Manager,cn=Root DNs,cn=config";
      LDAPSet dsl_set = new LDAPSet();
      dsl_su = su("systemadmin", "sysold");
      dsl_su.srvtype = 8;
      dsl_su.ldaproot = "dc=root";
      dsl_su.context = "";
      dsl_su.ldapuserprefix = "";
      dsl_set.connect(dsl_su);
      dsl_set.m_change_auth_pw(pn("password", "sysold", "newpassword", "sysnew"));
      assertTrue(binds(ds, "cn=systemadmin,dc=root", "sysnew") && binds(ds, strl_dm, "sysnew"));
      assertThrows(Exception.class, () -> dsl_set.m_change_auth_pw(pn("password", "wrong", "newpassword", "sys3")));
      assertTrue(binds(ds, strl_dm, "sysnew") && !binds(ds, "cn=systemadmin,dc=root", "sys3"));
      dsl_set.connect(su("anna", "annapw"));
      assertThrows(Exception.class, () -> dsl_set.m_change_auth_pw(pn("password", "annapw", "newpassword", "x")));
   }
}
