/*
 * Runs logons of connection type 2 through HlSetsvc.hConnect against a WebServer that serves a
 * portal.db which PortalDb.m_make builds under the temporary www folder. Before each test the
 * store is written first, then the server starts on it, and CHM.m_OurHome is pointed at the
 * temporary home folder so that local copies and failsave files land there. The teardown stops the
 * server and puts the home back. Each test builds an autologon node through m_startup, whose
 * writeto and failsave values choose where files are stored and whether a saved copy is kept. The
 * tests then check the files read, generic commands, uploads and the failsave logon.
 */
package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.tools.CHM;
import hob.tools.PNode;
import hob.websrv.WebServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Connection type 2 (Webset) against the web-server stand-in on 127.0.0.1, through HlSetsvc.hConnect. */
class WebsetTest {
   /**
    * JUnit gives each test a new directory; the served tree (www) and the home (home) both lie
    * below it, so no test sees another's files.
    */
   @TempDir Path ds_dir;
   private WebServer ds_web;
   /**
    * Holds the global home from before the test, so the teardown can put it back for later tests.
    */
   private String strc_home_saved;

   @BeforeEach
   void m_setup() throws Exception {
      PortalDb.m_make(ds_dir.resolve("www"));
      // The server is given port 0; m_startup reads the port actually used through m_get_port to
      // build the weburl.
      ds_web = new WebServer(0, ds_dir.resolve("www").toString());
      strc_home_saved = CHM.m_OurHome;
      // From here on, local stores go to home/hob/ea/1.0/<id> and the failsave file to
      // home/fs_t.hxml, as the tests below check.
      CHM.m_OurHome = ds_dir.resolve("home").toString();
   }

   @AfterEach
   void m_teardown() {
      // The failsave test has already stopped the server itself, so in that test m_stop runs a
      // second time here.
      ds_web.m_stop();
      CHM.m_OurHome = strc_home_saved;
   }

   // Autologon startup of ctype 2 for alice with the given password.
   private PNode m_startup(String strp_pw, boolean bop_auth, int inp_writeto, int inp_failsave) throws Exception {
      return m_startup("alice", strp_pw, "users,firm", bop_auth, inp_writeto, inp_failsave);
   }

   private PNode m_startup(String strp_user, String strp_pw, String strp_context, boolean bop_auth, int inp_writeto, int inp_failsave) throws Exception {
      // basepath is empty for type 2; the store is named only by the weburl written next, which
      // points at portal.db below the served www folder.
      PNode dsl_node = PortalDb.m_startup("", strp_user, strp_pw, strp_context, 2);
      dsl_node.writeString("weburl", "http://127.0.0.1:" + ds_web.m_get_port() + "/portal.db", "");
      dsl_node.writeBool("web_do_auth", bop_auth, false);
      // writeto 0 keeps stored files in the local home, 1 uploads them to the store (see
      // storesLocallyOrByUploadWithTheUsersCredentials).
      dsl_node.writeInt("writeto", inp_writeto, 0);
      dsl_node.writeInt("failsave", inp_failsave, 0);
      // With failsave set, the files are saved as fs_<failsavename>.hxml in the home, so "t" gives
      // home/fs_t.hxml.
      dsl_node.writeString("failsavename", "t", "");
      return dsl_node;
   }

   /**
    * Each found file takes three Vector elements: its ID at i, something unused here at i+1, and
    * its bytes at i+2. So the triple (u1013, x, "Hello, alice") becomes "u1013=Hello, alice;". A
    * size that is not a multiple of three makes get(i + 2) throw.
    */
   private static String m_texts(Vector dsp_v) {
      StringBuilder dsl_sb = new StringBuilder();
      for (int inl_i = 0; inl_i < dsp_v.size(); inl_i += 3) {
         dsl_sb.append(dsp_v.get(inl_i)).append('=').append(new String((byte[]) dsp_v.get(inl_i + 2))).append(';');
      }
      return dsl_sb.toString();
   }

   @Test
   void logonReadsOwnGroupAndTreeFilesAndAnswersGenericCommands() throws Exception {
      HlSet dsl_set = PortalDb.m_logon(m_startup(PortalDb.USER_PW, true, 0, 0));
      assertTrue(dsl_set instanceof Webset);
      // At level 2, alice gets her own file, then her group's, then those of the tree above her:
      // u1013, g1014, c1012, o1010, in that order.
      Vector[] dsrl_v = dsl_set.getfiles(null, new String[] {"hello.txt"}, new int[] {2});
      assertEquals("u1013=Hello, alice;g1014=Hello, staff;c1012=Hello, users;o1010=Hello, firm;", m_texts(dsrl_v[0]));
      PNode dsl_cmd = new PNode();
      // One node serves all four commands: each writeInt replaces cmd, while dn, id and dnn
      // written earlier stay in the node.
      dsl_cmd.writeInt("cmd", 11, -1);
      dsl_cmd.writeString("dn", "alice,users,firm", null);
      assertEquals("u1013", new PNode(dsl_set.hlGeneric(dsl_cmd, null)).readString("id", null));
      dsl_cmd.writeInt("cmd", 13, -1);
      dsl_cmd.writeString("id", "g1014", null);
      assertEquals("g", new PNode(dsl_set.hlGeneric(dsl_cmd, null)).readString("type", null));
      dsl_cmd.writeInt("cmd", 3, -1);
      dsl_cmd.writeString("dnn", "users,firm", null);
      // The reply holds a child named after the container, and its alice entry is the type letter
      // followed by the ID: "u" + "u1013" gives "uu1013".
      assertEquals("uu1013", new PNode(dsl_set.hlGeneric(dsl_cmd, null)).getNode("users").readString("alice", null));
      dsl_cmd.writeInt("cmd", 91, -1);
      assertEquals("alice,users,firm", new PNode(dsl_set.hlGeneric(dsl_cmd, null)).readString("dn", null));
      // the context given at logon is used: the admin of firm logs on and reads the tree's file
      dsrl_v = PortalDb.m_logon(m_startup("admin", PortalDb.ADMIN_PW, "firm", true, 0, 0)).getfiles(null, new String[] {"hello.txt"}, new int[] {1});
      assertEquals("o1010=Hello, firm;", m_texts(dsrl_v[0]));
      // without a context the default one (users,firm) is used
      dsrl_v = PortalDb.m_logon(m_startup("alice", PortalDb.USER_PW, "", true, 0, 0)).getfiles(null, new String[] {"hello.txt"}, new int[] {0});
      assertEquals("u1013=Hello, alice;", m_texts(dsrl_v[0]));
      // without web_do_auth the password is not checked; with it a wrong one is refused
      assertNotNull(PortalDb.m_logon(m_startup("wrong", false, 0, 0)));
      Exception dsl_e = assertThrows(Exception.class, () -> PortalDb.m_logon(m_startup("wrong", true, 0, 0)));
      // The blank after 7014 keeps a longer number that begins with those digits from matching.
      assertTrue(dsl_e.getMessage().contains("7014 "), dsl_e.getMessage());
   }

   @Test
   void storesLocallyOrByUploadWithTheUsersCredentials() throws Exception {
      HlSet dsl_set = PortalDb.m_logon(m_startup(PortalDb.USER_PW, true, 0, 0));
      dsl_set.putfiles(null, new String[] {"note.txt"}, new byte[][] {"local".getBytes()});
      Path dsl_local = ds_dir.resolve("home/hob/ea/1.0/u1013/note.txt");
      assertEquals("local", new String(Files.readAllBytes(dsl_local)));
      // The read back comes from the local copy written just before.
      assertEquals("u1013=local;", m_texts(dsl_set.getfiles(null, new String[] {"note.txt"}, new int[] {0})[0]));
      dsl_set = PortalDb.m_logon(m_startup(PortalDb.USER_PW, true, 1, 0));
      dsl_set.putfiles(null, new String[] {"note.txt"}, new byte[][] {"uploaded".getBytes()});
      Path dsl_remote = ds_dir.resolve("www/portal.db/u1013/note.txt");
      assertEquals("uploaded", new String(Files.readAllBytes(dsl_remote)));
      // The new session with writeto 1 reads "uploaded", although the local file from the first
      // session still holds "local".
      assertEquals("u1013=uploaded;", m_texts(dsl_set.getfiles(null, new String[] {"note.txt"}, new int[] {0})[0]));
      // the admin stores a setting for alice's ID: it lands in alice's folder
      PortalDb.m_logon(m_startup("admin", PortalDb.ADMIN_PW, "firm", true, 1, 0))
              .putfiles("U1013", new String[] {"admin.txt"}, new byte[][] {"by admin".getBytes()});
      // The ID is given in upper case, yet the file lands in the lower-case folder u1013.
      assertEquals("by admin", new String(Files.readAllBytes(ds_dir.resolve("www/portal.db/u1013/admin.txt"))));
      // a session without the password check cannot upload with a wrong password
      HlSet dsl_bad = PortalDb.m_logon(m_startup("wrong", false, 1, 0));
      assertThrows(java.io.IOException.class,
                   () -> dsl_bad.putfiles(null, new String[] {"note.txt"}, new byte[][] {"x".getBytes()}));
      // The failed upload left the file on the server as it was.
      assertEquals("uploaded", new String(Files.readAllBytes(dsl_remote)));
   }

   @Test
   void failSaveLogsOnFromTheSavedFilesWhenTheServerIsGone() throws Exception {
      HlSet dsl_set = PortalDb.m_logon(m_startup(PortalDb.USER_PW, true, 0, 1));
      String strl_files = m_texts(dsl_set.getfiles(null, new String[] {"hello.txt"}, new int[] {2})[0]);
      // The first logon with failsave 1 finds the server and saves the files it read into
      // home/fs_t.hxml.
      assertTrue(strl_files.startsWith("u1013=Hello, alice;") && Files.isRegularFile(ds_dir.resolve("home/fs_t.hxml")));
      ds_web.m_stop();
      dsl_set = PortalDb.m_logon(m_startup(PortalDb.USER_PW, true, 0, 1));
      // With the server stopped, the same startup gives a FailSave session, which answers from the
      // saved file with the same texts.
      assertTrue(dsl_set instanceof FailSave);
      assertEquals(strl_files, m_texts(dsl_set.getfiles(null, new String[] {"hello.txt"}, new int[] {2})[0]));
      Exception dsl_e = assertThrows(Exception.class, () -> PortalDb.m_logon(m_startup("wrong", true, 0, 1)));
      assertTrue(dsl_e.getMessage().contains("81003"), dsl_e.getMessage());
      // This node starts out as alice's; since the password is encrypted together with the user
      // name, changing the user to admin means encrypting the password again with "admin". Both
      // logons share failsavename t, so admin meets alice's saved file.
      PNode dsl_other = m_startup(PortalDb.ADMIN_PW, true, 0, 1);
      dsl_other.writeString("user", "admin", "");
      dsl_other.writeString("password", HlSet.m_encrypt_password(PortalDb.ADMIN_PW, "admin"), "");
      dsl_e = assertThrows(Exception.class, () -> PortalDb.m_logon(dsl_other));
      assertTrue(dsl_e.getMessage().contains("81002"), dsl_e.getMessage());
   }
}
