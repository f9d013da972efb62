/*
 * Exercises logon and settings in the local file store, using a fresh portal database that
 * PortalDb builds in the temporary directory for each test. Each test logs on through PortalDb or
 * HlSetsvc.hConnect and then checks the returned PNode, the files under portal.db and the error
 * codes found in exception messages. The static helpers wrap repeated steps: m_logon turns
 * credentials into a startup node and logs on, and m_fails expects an exception carrying a code.
 * m_cmd and m_gen build and send generic command nodes, and m_text reads one entry from a getfiles
 * result. Tests that change static fields of CHM or HlSetsvc reset them in finally blocks.
 */
package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.utilc.HlSetUtil;
import hob.tools.CHM;
import hob.tools.PNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Logon and settings in the local store (lfset, ctype 0) through HlSetsvc.hConnect. */
class LocalStoreTest {

   /**
    * JUnit injects a new directory for each test method into this instance field, so files one
    * test writes are not seen by another.
    */
   @TempDir
   Path dsc_dir;

   /**
    * The HlSet returned here is the store that later calls act on; a failed logon surfaces as an
    * exception, which is what m_fails relies on.
    */
   private static HlSet m_logon(String strp_db, String strp_user, String strp_pw, String strp_context) throws Exception {
      return PortalDb.m_logon(PortalDb.m_startup(strp_db, strp_user, strp_pw, strp_context, 0));
   }

   /**
    * The check passes only if the call throws and the message contains the code. String.valueOf
    * turns a null message into "null", so contains fails the assertion instead of throwing
    * NullPointerException. The message is also the failure text, so a wrong code shows what was
    * thrown.
    */
   private static void m_fails(String strp_code, Executable dsp_call) {
      Exception dsl_e = assertThrows(Exception.class, dsp_call);
      assertTrue(String.valueOf(dsl_e.getMessage()).contains(strp_code), dsl_e.getMessage());
   }

   /**
    * A getfiles vector holds one triple per entry: ID, DN, then data at offset 2. Entry 1
    * therefore reads element 1*3+2 = 5. Null data, as for a missing file, is returned as null
    * rather than text.
    */
   private static String m_text(Vector dsp_triples, int inp_entry) {
      byte[] byrl_data = (byte[]) dsp_triples.get(inp_entry * 3 + 2);
      return (byrl_data == null) ? null : new String(byrl_data);
   }

   /**
    * The command number goes into attribute cmd, and the varargs are read as name/value pairs. An
    * odd count makes strrp_attrs[inl_i + 1] throw ArrayIndexOutOfBoundsException. For example,
    * m_cmd("35", "dn", "x") yields cmd=35 and dn=x.
    */
   private static PNode m_cmd(String strp_cmd, String... strrp_attrs) {
      PNode dsl_cmd = new PNode();
      dsl_cmd.writeString("cmd", strp_cmd, null);
      for (int inl_i = 0; inl_i < strrp_attrs.length; inl_i += 2)
         dsl_cmd.writeString(strrp_attrs[inl_i], strrp_attrs[inl_i + 1], null);
      return dsl_cmd;
   }

   // Generic command whose answer is a PNode.
   private static PNode m_gen(HlSet dsp_set, String strp_cmd, String... strrp_attrs) throws Exception {
      // The answer bytes of hlGeneric are parsed as a PNode; commands that answer with plain text,
      // such as command 35, are sent through hlGeneric directly instead.
      return new PNode(dsp_set.hlGeneric(m_cmd(strp_cmd, strrp_attrs), null));
   }

   @Test
   void logonFromStartupOptionsAndCommandLine() throws Exception {
      // The startup options go into a file that is passed with -s, and the user password is passed
      // separately with -p. The handle from m_keep_startup is closed in finally whatever the
      // outcome.
      String strl_db = PortalDb.m_make(dsc_dir);
      Path dsl_opts = dsc_dir.resolve("startup.hxml");
      // The stored password is left empty, so the test depends on the -p argument to supply it.
      Files.write(dsl_opts, PortalDb.m_startup(strl_db, "alice", "", "", 0).toByteArray());
      AutoCloseable dsl_restore = PortalDb.m_keep_startup();
      // This one-element array serves as an out parameter: hConnect puts the connected HlSet into
      // slot 0, which the test reads after the call.
      HlSet[] dsrl_set = new HlSet[1];
      try {
         String[] strrl_args = {"-s" + dsl_opts, "-p" + PortalDb.USER_PW};
         CHM.setSysParam(strrl_args, null);
         HlSetsvc.iModeReport = 4;                              // errors are thrown, not shown
         PNode dsl_node = HlSetsvc.hConnect(null, null, strrl_args, null, dsrl_set);
         assertEquals("u1013", dsl_node.readString("id", null));
         assertEquals("alice,users,firm", dsl_node.readString("dn", null));
         assertEquals("alice,users,firm", dsl_node.readString("fn", null));
         assertFalse(dsl_node.readBool("isadmin", true));
         assertEquals(2107, dsl_node.readInt("psversion", 0));
         assertSame(dsl_node, CHM.get_startup_pnode());
         assertArrayEquals(new String[] {"alice", "alice", "", "alice"}, HlSetsvc.m_get_credentials());
         // The same HlSet is used for getfiles after hDisconnect, so the test expects the local
         // store to keep serving files after disconnecting.
         HlSetsvc.hDisconnect(dsrl_set[0]);
         assertEquals("Hello, alice", m_text(dsrl_set[0].getfiles(null, new String[] {"hello.txt"}, new int[] {0})[0], 0));
      }
      finally {
         // These static fields outlive the test, so the command-line password and report mode are
         // reset here, and the startup handle is closed, even when an assertion fails.
         CHM.m_CmdLinePassword = "";
         HlSetsvc.iModeReport = 2;
         dsl_restore.close();
      }
   }

   @Test
   void logonWithUrlParametersBeforeAnyConnectionAfterTheRadiusHashExpired() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      Path dsl_opts = dsc_dir.resolve("startup.hxml");
      // The startup node names user nobody with userfromurl set, while the URL parameters below
      // carry alice's name, password and context; the expected DN shows the logon took alice.
      PNode dsl_su = PortalDb.m_startup(strl_db, "nobody", "x", "", 0);
      dsl_su.writeBool("userfromurl", true, false);
      Files.write(dsl_opts, dsl_su.toByteArray());
      AutoCloseable dsl_restore = PortalDb.m_keep_startup();
      try {
         CHM.setSysParam(new String[] {"-s" + dsl_opts}, null);
         CHM.ds_applet_url_params = new Hashtable(Map.of("eaconfig", "alice", "eapw", PortalDb.USER_PW, "eacontext", "users,firm"));
         CHM.get_startup().radiushashexpires = 1;               // minute 1 after 1970: expired
         HlSetsvc.m_hlset = null;                                // no connection made yet
         HlSetsvc.iModeReport = 4;
         PNode dsl_node = HlSetsvc.hConnect(null, null, null, null, new HlSet[1]);
         assertEquals("alice,users,firm", dsl_node.readString("dn", null));
      }
      finally {
         CHM.ds_applet_url_params = null;
         HlSetsvc.iModeReport = 2;
         dsl_restore.close();
      }
   }

   @Test
   void logonErrorsAndDialogCancel() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      // These are three bad logons, each expected to carry its own code: alice with a wrong
      // password, a user bob, and alice in the context users,nofirm.
      m_fails("7014", () -> m_logon(strl_db, "alice", "wrong", ""));
      m_fails("7012", () -> m_logon(strl_db, "bob", "alice", ""));
      m_fails("7017", () -> m_logon(strl_db, "alice", "alice", "users,nofirm"));
      // without autologon the logon dialog would be shown; it cannot be built, which counts as Cancel
      PNode dsl_node = PortalDb.m_startup(strl_db, "alice", "alice", "", 0);
      dsl_node.delAttr("autologon");
      // The slot is pre-filled with an lfset so the assertion below proves that hConnect actively
      // sets it to null on Cancel.
      HlSet[] dsrl_set = {new lfset()};
      assertNull(HlSetsvc.hConnect(null, null, null, dsl_node, dsrl_set));
      assertNull(dsrl_set[0]);
   }

   @Test
   void settingsFilesAreReadStoredAndDeleted() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      HlSet dsl_set = m_logon(strl_db, "alice", "alice", "");
      // Names and modes are matched by index. hello.txt is fetched with modes 0, 1 and 2, and
      // none.txt with mode 0, giving four result vectors in that order.
      String[] strrl_names = {"hello.txt", "hello.txt", "hello.txt", "none.txt"};
      Vector[] dsrl_got = dsl_set.getfiles(null, strrl_names, new int[] {0, 1, 2, 0});
      assertEquals("[u1013, alice,users,firm]", dsrl_got[0].subList(0, 2).toString());
      assertEquals("Hello, alice", m_text(dsrl_got[0], 0));
      assertEquals(9, dsrl_got[1].size());                      // group, then the trees of the context
      assertEquals("[g1014, staff,firm]", dsrl_got[1].subList(0, 2).toString());
      assertEquals("Hello, users", m_text(dsrl_got[1], 1));
      assertEquals("Hello, firm", m_text(dsrl_got[1], 2));
      // Mode 2 yields four triples, and the first is the user's own file, unlike mode 1, which
      // starts with the group.
      assertEquals(12, dsrl_got[2].size());
      assertEquals("Hello, alice", m_text(dsrl_got[2], 0));
      assertEquals(3, dsrl_got[3].size());                      // own file missing: null data
      assertNull(dsrl_got[3].get(2));
      // m_getfiles_ex returns userdata_ea objects rather than flat triples; for mode 1 the first
      // object carries the same group ID and DN as the vector form above.
      ArrayList[] dsrl_ex = dsl_set.m_getfiles_ex(null, new String[] {"hello.txt"}, new int[] {1});
      userdata_ea dsl_first = (userdata_ea) dsrl_ex[0].get(0);
      assertEquals("g1014 staff,firm Hello, staff",
                   dsl_first.m_get_id() + " " + dsl_first.m_get_dn() + " " + new String(dsl_first.m_get_data()));
      // another item, by ID or by DN
      assertEquals("Hello, staff", m_text(dsl_set.getfiles("g1014", new String[] {"hello.txt"}, new int[] {0})[0], 0));
      // The leading star selects the item by DN, and the result matches the file of the firm tree.
      assertEquals("Hello, firm", m_text(dsl_set.getfiles("*firm", new String[] {"hello.txt"}, new int[] {0})[0], 0));
      // Written files land under portal.db/<item ID>/ by plain name, here u1013 for alice.
      dsl_set.putfiles(null, new String[] {"new.txt"}, new byte[][] {"stored".getBytes()});
      assertEquals("stored", new String(Files.readAllBytes(dsc_dir.resolve("portal.db/u1013/new.txt"))));
      // Null data removes the file, so a later read gives null data exactly as for a missing file.
      dsl_set.putfiles(null, new String[] {"new.txt"}, new byte[][] {null});
      assertNull(dsl_set.getfiles(null, new String[] {"new.txt"}, new int[] {0})[0].get(2));
      // A backslash path addresses another item, here u1011, which this user may not write; the
      // name ui.exml is refused with a different code.
      m_fails("7101", () -> dsl_set.putfiles(null, new String[] {"\\u1011\\x.txt"}, new byte[][] {{1}}));
      m_fails("7032", () -> dsl_set.putfiles(null, new String[] {"ui.exml"}, new byte[][] {{1}}));
   }

   @Test
   void ownItemIsTheWholeId() throws Exception {
      // bob gets u10110, which holds the admin's ID u1011 as a prefix
      String strl_db = PortalDb.m_minimal(dsc_dir, 10110, false);
      HlSet dsl_adm = m_logon(strl_db, "admin", PortalDb.ADMIN_PW, "firm");
      assertEquals("u10110", dsl_adm.createnode("firm", "bob", 'u', null));
      // The admin writes a.txt to its own item and, through the backslash path, to bob's. The
      // reads below show that each ID resolves to its own directory, so matching by prefix would
      // return the admin's file for bob.
      dsl_adm.putfiles(null, new String[] {"a.txt", "\\u10110\\a.txt"}, new byte[][] {"admin's".getBytes(), "bob's".getBytes()});
      // bob was created without an attribute map and logs on here with an empty password.
      HlSet dsl_bob = m_logon(strl_db, "bob", "", "firm");
      assertEquals("admin's", m_text(dsl_bob.getfiles("u1011", new String[] {"a.txt"}, new int[] {0})[0], 0));
      assertEquals("bob's", m_text(dsl_bob.getfiles("u10110", new String[] {"a.txt"}, new int[] {0})[0], 0));
   }

   @Test
   void adminCreatesAndDeletesItems() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      HlSet dsl_adm = m_logon(strl_db, "admin", PortalDb.ADMIN_PW, "firm");
      HashMap dsl_map = new HashMap();
      dsl_map.put("userPassword", "pw");
      HlSet dsl_user = m_logon(strl_db, "alice", "alice", "");
      // A non-admin user must not create or delete items; both attempts are expected to be refused
      // with the same code.
      m_fails("7101", () -> dsl_user.createnode("users,firm", "eve", 'u', dsl_map));
      m_fails("7101", () -> dsl_user.deleteNode("firm", "staff", 'g'));
      // a user changes no other item, the root's name nor the server settings; nor does a store not logged on
      m_fails("7101", () -> dsl_user.putfiles("u1011", new String[] {"hlserver.hxml"}, new byte[][] {{1}}));
      m_fails("7101", () -> dsl_user.hlGeneric(m_cmd("2", "rnn", "firm", "dnn", "corp"), null));
      m_fails("7101", () -> dsl_user.hlGeneric(m_cmd("92"), new byte[] {1}));
      m_fails("7100", () -> new lfset().hlGeneric(m_cmd("92"), new byte[] {1}));
      // IDs come in sequence, 1015 to 1019, one per created item, each prefixed with its type
      // character. Names are stored lower-cased, so Branch is addressed as branch below.
      assertEquals("o1015", dsl_adm.createnode("firm", "Branch", 'o', null));
      assertEquals("c1016", dsl_adm.createnode("branch,firm", "sales", 'c', null));
      assertEquals("u1017", dsl_adm.createnode("sales,branch,firm", "dave", 'u', dsl_map));
      assertEquals("b1018", dsl_adm.createnode("sales,branch,firm", "gate", 'b', dsl_map));
      assertEquals("g1019", dsl_adm.createnode("sales,branch,firm", "team", 'g', null));
      // Dave collides with the existing dave, so names are compared without regard to case.
      m_fails("7061", () -> dsl_adm.createnode("sales,branch,firm", "Dave", 'u', dsl_map));
      // The new item's settings file holds fn, dn and dnid, the last listing IDs from the item up
      // to the root o1010.
      PNode dsl_item = new PNode(Files.readAllBytes(dsc_dir.resolve("portal.db/u1017/hlserver.hxml")));
      assertEquals("dave,sales,branch,firm dave,sales,branch,firm u1017,c1016,o1015,o1010", dsl_item.readString("fn", "")
                   + " " + dsl_item.readString("dn", "") + " " + dsl_item.readString("dnid", ""));
      dsl_adm.reload(null);
      m_logon(strl_db, "dave", "pw", "sales,branch,firm");
      m_fails("7016", () -> m_logon(strl_db, "gate", "pw", "sales,branch,firm"));
      // alice joins team; deleting the branch removes all its items and alice's membership
      dsl_adm.putfiles(null, new String[] {"\\g1019\\hlserver.hxml"},
                       new byte[][] {("PNODE/1\nN team\n A dn=team,sales,branch,firm\n N member\n  A u1013=alice,users,firm\n E\nE\n").getBytes()});
      PNode dsl_alice = new PNode(Files.readAllBytes(dsc_dir.resolve("portal.db/u1013/hlserver.hxml")));
      dsl_alice.getNode("memberof").writeString("g1019", "team,sales,branch,firm", null);
      dsl_adm.putfiles("u1013", new String[] {"hlserver.hxml"}, new byte[][] {dsl_alice.toByteArray()});
      // Deleting the o item is expected to remove every item beneath it and to strip g1019 from
      // alice's memberof, leaving only g1014. Both sides of the membership were written above, so
      // the group file and alice's own file are both checked.
      dsl_adm.deleteNode("firm", "branch", 'o');
      for (String strl_id : new String[] {"o1015", "c1016", "u1017", "b1018", "g1019"})
         assertFalse(new File(strl_db, strl_id).exists(), strl_id);
      m_fails("7017", () -> m_logon(strl_db, "dave", "pw", "sales,branch,firm"));
      dsl_alice = new PNode(Files.readAllBytes(dsc_dir.resolve("portal.db/u1013/hlserver.hxml")));
      assertEquals("[g1014]", java.util.Collections.list(dsl_alice.getNode("memberof").enumAttrs()).toString());
      // deleting a user removes it from its groups
      dsl_adm.deleteNode("users,firm", "alice", 'u');
      assertFalse(new File(strl_db, "u1013").exists());
      // Command 4 on staff earlier returned alice's ID as an attribute; an empty answer now shows
      // she left the group's member list with her deletion.
      assertEquals(0, m_gen(dsl_adm, "4", "dnn", "staff,firm").getAttrCount());
      m_fails("7012", () -> m_logon(strl_db, "alice", "alice", ""));
      // an item at the root enters the index; a search from the root finds it
      assertEquals("o1020", dsl_adm.createnode("", "Other", 'o', null));
      assertEquals("o1020", m_gen(dsl_adm, "11", "dn", "other").readString("id", null));
      assertEquals(1, m_gen(dsl_adm, "34", "rnn", "other").getAttrCount());
   }

   @Test
   void genericCommandsOfTheLocalStore() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      HlSet dsl_adm = m_logon(strl_db, "admin", PortalDb.ADMIN_PW, "firm");
      HlSetUtil dsl_util = new HlSetUtil(dsl_adm);
      assertEquals("u1013", dsl_util.getID("alice,users,firm"));
      assertEquals("staff,firm", dsl_util.getDN("g1014"));
      assertEquals('c', dsl_util.getType("c1012"));
      assertEquals("c1012", dsl_util.getParent("u1013"));
      m_fails("7103", () -> dsl_util.getID("bob,users,firm"));
      m_fails("Invalid type", () -> dsl_util.getType("x1"));
      // In command 3 answers an ID carries its type letter once more in front, as uu1013 and
      // oo1010 show.
      assertEquals("uu1013", m_gen(dsl_adm, "3", "dnn", "users,firm").getExistingChild("users").readString("alice", null));
      PNode dsl_tree = m_gen(dsl_adm, "3", "xml", "true");
      assertEquals("firm oo1010", dsl_tree.getExistingChild("own").readString("name", "") + " " + dsl_tree.getExistingChild("own").readString("id", ""));
      assertEquals("alice,users,firm", m_gen(dsl_adm, "4", "dnn", "staff,firm").readString("u1013", null));
      assertEquals("staff,firm", m_gen(dsl_adm, "5", "dnn", "alice,users,firm").readString("g1014", null));
      assertTrue(m_gen(dsl_adm, "14", "id", "u1013", "group", "g1014").readBool("p_ret", false));
      assertTrue(m_gen(dsl_adm, "15", "id", "u1013", "tree", "o1010").readBool("p_ret", false));
      PNode dsl_found = m_gen(dsl_adm, "34", "rcn", "firm", "rnn", "a*");
      // Search 34 returns DNs prefixed by their type letter, matching a* against admin and alice.
      assertEquals("[uadmin,firm, ualice,users,firm]", java.util.Collections.list(dsl_found.enumAttrs()).toString());
      String strl_pw = HlSet.m_encrypt_password("alice", "alice");
      // Command 35 answers with text: 0 for the correctly encrypted password, 28692 for a wrong
      // one, and 7012 for an unknown DN.
      assertEquals("0", new String(dsl_adm.hlGeneric(m_cmd("35", "dn", "alice,users,firm", "password", strl_pw), null)));
      assertEquals("28692", new String(dsl_adm.hlGeneric(m_cmd("35", "dn", "alice,users,firm", "password", "x"), null)));
      assertEquals("7012", new String(dsl_adm.hlGeneric(m_cmd("35", "dn", "bob,users,firm"), null)));
      // settings as attributes, copy settings
      dsl_adm.hlGeneric(m_cmd("38", "id", "u1013", "name", "note.txt", "value", "n1", "writemode", "1"), null);
      assertEquals("n1", new String(m_gen(dsl_adm, "8", "dnn", "u1013", "attributes", "note.txt").getNode("note.txt\\value").readArray("0")));
      // Command 10 copies the settings from rid to did, which is why note.txt then appears in
      // g1014's directory.
      dsl_adm.hlGeneric(m_cmd("10", "rid", "u1013", "did", "g1014"), null);
      assertEquals("n1", new String(Files.readAllBytes(dsc_dir.resolve("portal.db/g1014/note.txt"))));
      dsl_adm.hlGeneric(m_cmd("38", "id", "u1013", "name", "note.txt", "writemode", "2"), null);
      assertFalse(new File(strl_db, "u1013/note.txt").exists());
      // copy a group, move a user: both keep their files and groups
      assertEquals("g1015", new String(dsl_adm.hlGeneric(m_cmd("0", "rcn", "firm", "rnn", "staff", "dcn", "users,firm", "dnn", "staff2"), null)));
      assertEquals("n1", new String(Files.readAllBytes(dsc_dir.resolve("portal.db/g1015/note.txt"))));
      // Command 1 moves alice under firm with the new ID u1016. Her file and her membership in
      // staff follow, and the old DN no longer logs on.
      assertEquals("u1016", new String(dsl_adm.hlGeneric(m_cmd("1", "rcn", "users,firm", "rnn", "alice", "dcn", "firm", "dnn", "alice"), null)));
      HlSet dsl_alice = m_logon(strl_db, "alice", "alice", "firm");
      assertEquals("Hello, alice", m_text(dsl_alice.getfiles(null, new String[] {"hello.txt"}, new int[] {0})[0], 0));
      assertEquals("alice,firm", m_gen(dsl_adm, "4", "dnn", "staff,firm").readString("u1016", null));
      m_fails("7012", () -> m_logon(strl_db, "alice", "alice", ""));
      // rename the root: index, server settings and the DNs of the items follow
      dsl_adm.hlGeneric(m_cmd("2", "rnn", "firm", "dnn", "Corp"), null);
      assertEquals("users,corp", m_gen(dsl_adm, "91").readString("context", null));
      assertEquals("u1016", dsl_util.getID("alice,corp"));
      assertEquals("alice,corp", dsl_util.getDN("u1016"));
      String strl_item = new String(Files.readAllBytes(dsc_dir.resolve("portal.db/u1016/hlserver.hxml")));
      assertEquals(2, strl_item.split("g1014=staff,corp").length, strl_item);   // once, and no stale copy
      // server settings: replace (with a backup), monitor file
      PNode dsl_srv = m_gen(dsl_adm, "91");
      dsl_srv.writeInt("inherit", 2, 3);
      dsl_adm.hlGeneric(m_cmd("92"), dsl_srv.toByteArray());
      assertEquals(2, new PNode(Files.readAllBytes(dsc_dir.resolve("easerver/hlserver.xml"))).readInt("inherit", 3));
      // Exactly two entries remain in easerver: the replaced hlserver.xml and a single backup.
      assertEquals(2, dsc_dir.resolve("easerver").toFile().list().length);
      Files.write(dsc_dir.resolve("portal.db/monitor.hxml"), "mon".getBytes());
      // Command 93 answers with the raw bytes of portal.db/monitor.hxml.
      assertEquals("mon", new String(dsl_adm.hlGeneric(m_cmd("93"), null)));
      m_fails("7111", () -> dsl_adm.hlGeneric(m_cmd("17"), null));
   }

   @Test
   void userIsCreatedAtLogon() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      PNode dsl_create = PortalDb.m_startup(strl_db, "Carol", "secret", "", 0);
      dsl_create.writeBool("createuser", true, false);
      // A clone is passed each time so every logon, including the hConnect call below, starts from
      // the same unchanged startup node.
      m_fails("7063", () -> PortalDb.m_logon((PNode) dsl_create.clone()));   // not allowed by the server settings
      HlSet dsl_adm = m_logon(strl_db, "admin", PortalDb.ADMIN_PW, "firm");
      PNode dsl_srv = m_gen(dsl_adm, "91");
      dsl_srv.writeBool("createuser", true, false);
      // The admin turns createuser on in the server settings through commands 91 and 92; only then
      // does the same startup node create the user at logon.
      dsl_adm.hlGeneric(m_cmd("92"), dsl_srv.toByteArray());
      HlSet[] dsrl_set = new HlSet[1];
      PNode dsl_node = HlSetsvc.hConnect(null, null, null, dsl_create, dsrl_set);
      // Carol is stored lower-cased as carol in users,firm with the next free ID, and the answer
      // flags that the user was created.
      assertTrue(dsl_node.readBool("iscreateuser", false));
      assertEquals("u1015", dsl_node.readString("id", null));
      assertEquals("carol,users,firm", dsl_node.readString("dn", null));
      assertEquals("Hello, users", m_text(dsrl_set[0].getfiles(null, new String[] {"hello.txt"}, new int[] {1})[0], 0));
      m_logon(strl_db, "carol", "secret", "");
      m_fails("7062", () -> PortalDb.m_logon((PNode) dsl_create.clone()));   // exists now
   }
}
