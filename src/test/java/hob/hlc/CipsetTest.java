package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.appsrv.SetServer;
import hob.hlc.utilc.HlSetUtil;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.tracer.trace_writer;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Connection type 1: cipset against the application-server stand-in on a free port of 127.0.0.1. */
class CipsetTest {

   /**
    * Holds the portal database and the server's data, and in socketWithTcpTrace also the trace
    * files.
    */
   @TempDir
   Path ds_dir;
   /**
    * logonToBackupAndReconnect replaces this with a new server on the same port, so m_stop closes
    * the latest one.
    */
   private SetServer ds_srv;
   /**
    * Expected error messages are built from this bundle's texts, so the assertions hold for
    * whatever language it resolves to.
    */
   private ResourceBundle ds_res;

   @BeforeEach
   void m_start() throws Exception {
      // The database must exist before SetServer is created on the same folder.
      PortalDb.m_make(ds_dir);
      // hConnect loads the bundle before it refuses ctype 1 without the licence; the tests begin behind it
      ds_res = CHM.getResourceBundle("hob.hlc.res.RcHlSet");
      // The bundle is handed to HlSet, so the texts cipset puts in its exceptions and the ones the
      // tests compare against come from the same bundle.
      HlSet.setRes(ds_res);
      // Port 0 lets the system pick a free port; m_su reads the real one back through m_get_port.
      ds_srv = new SetServer(0, ds_dir.toString());
      ds_srv.start();
   }

   @AfterEach
   void m_stop() throws Exception {
      ds_srv.m_close();
   }

   /**
    * Builds type 1 options aimed at the running server; the password is stored encrypted, with the
    * user name as the second argument of m_encrypt_password.
    */
   private Startup m_su(String strp_user, String strp_pw, String strp_context) throws Exception {
      Startup dsl_su = new Startup();
      dsl_su.ctype = 1;
      dsl_su.hostip1 = "127.0.0.1";
      dsl_su.port = ds_srv.m_get_port();
      dsl_su.user = strp_user;
      dsl_su.password = HlSet.m_encrypt_password(strp_pw, strp_user);
      dsl_su.context = strp_context;
      return dsl_su;
   }

   /**
    * Logs alice on in the "users,firm" context; connect throws if the logon is refused, which
    * changePassword relies on.
    */
   private cipset m_alice() throws Exception {
      cipset dsl_set = new cipset();
      dsl_set.connect(m_su("alice", PortalDb.USER_PW, "users,firm"));
      return dsl_set;
   }

   /**
    * Each Vector getfiles returns holds the file's content as a byte array at index 2; it is
    * turned into text with the platform charset.
    */
   private static String m_text(Vector dsp_v, int inp_i) {
      return new String((byte[]) dsp_v.get(inp_i));
   }

   @Test
   void logonToBackupAndReconnect() throws Exception {
      Startup dsl_su = m_su("alice", PortalDb.USER_PW, "users,firm");
      dsl_su.hostip1 = "127.0.0.2";               // loopback, but the server listens on 127.0.0.1 only
      dsl_su.hostip2 = "127.0.0.1";
      cipset dsl_set = new cipset();
      PNode dsl_pn = dsl_set.connect(dsl_su);
      assertEquals("u1013", dsl_pn.readString("id", ""));
      assertEquals("127.0.0.1", dsl_pn.readString("ishostip", ""));
      assertEquals(1, dsl_pn.readInt("ctype", 0), "the reply keeps the client's own values");
      // the server goes down and comes back on the same port: checkConnect logs on again
      int inl_port = ds_srv.m_get_port();
      ds_srv.m_close();
      ds_srv = new SetServer(inl_port, ds_dir.toString());
      ds_srv.start();
      // checkConnect has to notice the dropped connection and log on to the new server; the
      // getfiles call after it shows the session works there.
      dsl_set.checkConnect();
      assertEquals("Hello, alice", m_text(dsl_set.getfiles(null, new String[] {"hello.txt"}, new int[] {0})[0], 2));
   }

   @Test
   void filesItemsReloadAndGeneric() throws Exception {
      cipset dsl_set = m_alice();
      // One Vector comes back per name, in the order given; index 0 holds the user id and index 2
      // the content.
      Vector[] dsrl_v = dsl_set.getfiles(null, new String[] {"hello.txt", "none.txt"}, new int[] {2, 0});
      assertEquals(2, dsrl_v.length);
      assertEquals("u1013", dsrl_v[0].get(0));
      assertEquals("Hello, alice", m_text(dsrl_v[0], 2));
      assertTrue(dsrl_v[0].size() > 3, "inherited files follow the own one");
      dsl_set.putfiles(null, new String[] {"new.txt"}, new byte[][] {"fresh".getBytes()});
      assertEquals("fresh", m_text(dsl_set.getfiles(null, new String[] {"new.txt"}, new int[] {0})[0], 2));
      // Putting a null array clears the file, so the next read gives null at index 2.
      dsl_set.putfiles(null, new String[] {"new.txt"}, new byte[][] {null});
      assertNull(dsl_set.getfiles(null, new String[] {"new.txt"}, new int[] {0})[0].get(2));
      dsl_set.reload(null);

      cipset dsl_admin = new cipset();
      // The admin logs on in the "firm" context, and this connection creates and deletes bob.
      dsl_admin.connect(m_su("admin", PortalDb.ADMIN_PW, "firm"));
      HashMap dsl_map = new HashMap();
      dsl_map.put("userPassword", "bob");
      // createnode returns the new node's id, and getID must give the same id for the DN
      // "bob,users,firm".
      String strl_id = dsl_admin.createnode("users,firm", "bob", 'u', dsl_map);
      assertEquals(strl_id, new HlSetUtil(dsl_admin).getID("bob,users,firm"));
      assertEquals("u1013", new HlSetUtil(dsl_admin).getID("alice,users,firm"));
      // bob logs on with the userPassword given in the map, and the id in his logon reply is the
      // one createnode returned.
      assertEquals(strl_id, new cipset().connect(m_su("bob", "bob", "users,firm")).readString("id", ""));
      dsl_admin.deleteNode("users,firm", "bob", 'u');
      // Once the node is deleted, the logon is refused with a message containing 7012.
      Exception dsl_e = assertThrows(Exception.class, () -> new cipset().connect(m_su("bob", "bob", "users,firm")));
      assertTrue(dsl_e.getMessage().contains("7012"), dsl_e.getMessage());
   }

   @Test
   void changePassword() throws Exception {
      HlSetUtil dsl_util = new HlSetUtil(m_alice());
      // m_change_pw takes the old and the new password in encrypted form, each encrypted with the
      // user name.
      dsl_util.m_change_pw("alice", HlSet.m_encrypt_password(PortalDb.USER_PW, "alice"), HlSet.m_encrypt_password("n3w", "alice"));
      assertEquals("u1013", new cipset().connect(m_su("alice", "n3w", "users,firm")).readString("id", ""));
      // The old password no longer works; the message is two bundle texts joined.
      Exception dsl_e = assertThrows(Exception.class, () -> m_alice());
      assertEquals(ds_res.getString("\u7302") + ds_res.getString("\u7014"), dsl_e.getMessage());
   }

   @Test
   void fileTransferAndInstall() throws Exception {
      // Two full chunks plus 100 bytes, so the transfer needs three chunks and the last one is
      // short.
      byte[] byrl_data = new byte[2 * HlSetUtil.LEN_FT_CHUNK + 100];
      // The fixed seed makes the data the same on every run.
      new Random(5).nextBytes(byrl_data);
      Path dsl_src = ds_dir.resolve("pkg.bin");
      Files.write(dsl_src, byrl_data);
      HlSetUtil dsl_util = new HlSetUtil(m_alice());
      // Index 0 is the path of the received file, index 1 a non-empty value that m_install_copy
      // takes later.
      String[] strrl_ret = dsl_util.m_file_transfer(dsl_src.toString(), null);
      assertArrayEquals(byrl_data, Files.readAllBytes(Path.of(strrl_ret[0])));
      assertFalse(strrl_ret[1].isEmpty());
      assertEquals(strrl_ret[0], dsl_util.m_extract(strrl_ret[0]));
      // Each install step is expected to give an empty string as the first element of its result.
      assertEquals("", dsl_util.m_actions_before_install(strrl_ret[0])[0]);
      assertEquals("", dsl_util.m_install_copy(strrl_ret[0], strrl_ret[1], 1)[0]);
      assertEquals("", dsl_util.m_actions_after_install(strrl_ret[0])[0]);
   }

   @Test
   void socketWithTcpTrace() throws Exception {
      // The home folder points at the test folder, so the trace folder listed below holds only
      // this test's file; finally restores it.
      String strl_home = CHM.m_OurHome;
      CHM.m_OurHome = ds_dir.toString();
      HobContext.setFeature("tcptrace_on", "y");
      // The setting names the server's port, so the cipset connection below is traced.
      HobContext.setFeature("tcptrace", "1;" + ds_srv.m_get_port());
      // A plain loopback socket stays open for the wrapping checks that follow.
      try (Socket dsl_plain = new Socket(InetAddress.getLoopbackAddress(), ds_srv.m_get_port())) {
         m_alice().getfiles(null, new String[] {"hello.txt"}, new int[] {0});
         File[] dsrl_files = new File(trace_writer.m_create_file_path()).listFiles();
         assertEquals(1, dsrl_files.length);
         String strl_trace = Files.readString(dsrl_files[0].toPath());
         assertTrue(strl_trace.contains("sent") && strl_trace.contains("received"), strl_trace);
         // an open socket is wrapped for the ports the setting names only
         HobContext.setFeature("tcptrace", "1");
         assertSame(dsl_plain, CHM.m_get_socket(dsl_plain, null, -1));
         HobContext.setFeature("tcptrace", "*");
         try (Socket dsl_traced = CHM.m_get_socket(dsl_plain, null, -1)) {
            assertNotSame(dsl_plain, dsl_traced);
         }
      }
      finally {
         HobContext.removeFeature("tcptrace_on");
         HobContext.removeFeature("tcptrace");
         CHM.m_OurHome = strl_home;
      }
      HobContext.removeFeature("tcptrace_on");
      // With tracing off, a null socket plus host and port makes m_get_socket open a new
      // connection itself.
      try (Socket dsl_s = CHM.m_get_socket(null, "127.0.0.1", ds_srv.m_get_port())) {
         assertTrue(dsl_s.isConnected());
      }
   }

   @Test
   void connectionCheckLeavesWaitingDataToTheNextReply() throws Exception {
      // the server sends an admin check (command 10) of its own with the logon reply, then answers each request
      try (ServerSocket dsl_srv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         // A thread plays the server: it takes one client and closes the listener, so a second
         // connection cannot get in.
         Thread dsl_t = new Thread(() -> {
            try (Socket dsl_s = dsl_srv.accept()) {
               dsl_srv.close();
               DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
               // The logon reply carries an empty PNode with protocol version 3603 and command 1,
               // and is built once.
               byte[] byrl_logon = HlSet.m_create_ea_protocol_data(new PNode().toByteArray(), 3603, 1, false);
               byte[] byrl_req = new byte[4];
               while (true) {
                  dsl_in.readFully(byrl_req);
                  // The first 4 bytes give the message length little-endian, including themselves:
                  // a length of 40 means 36 more bytes to read.
                  byte[] byrl_rest = new byte[ByteBuffer.wrap(byrl_req).order(ByteOrder.LITTLE_ENDIAN).getInt() - 4];
                  dsl_in.readFully(byrl_rest);
                  // Byte 16 of the rest holds the command; a logon (1) is answered with an empty
                  // command 10, anything else with an empty reply carrying its own command.
                  byte[] byrl_reply = HlSet.m_create_ea_protocol_data((byte[]) null, 3603, (byrl_rest[16] == 1) ? 10 : byrl_rest[16], false);
                  if (byrl_rest[16] == 1)
                     byrl_reply = ByteBuffer.allocate(byrl_logon.length + 28).put(byrl_logon).put(byrl_reply).array();
                  dsl_s.getOutputStream().write(byrl_reply);
               }
            }
            catch (Exception ds_x) {
            }
         });
         dsl_t.start();
         Startup dsl_su = m_su("alice", PortalDb.USER_PW, "users,firm");
         dsl_su.port = dsl_srv.getLocalPort();
         cipset dsl_set = new cipset();
         // connect, checkConnect and reload must each take their own reply although the extra
         // command 10 reply is already waiting.
         dsl_set.connect(dsl_su);
         dsl_set.checkConnect();
         dsl_set.reload(null);
         dsl_set.disconnect();
         // The thread ends once disconnect closes the socket and readFully throws; the join waits
         // at most 5 seconds.
         dsl_t.join(5000);
      }
   }

   @Test
   void serverReportsErrors() throws Exception {
      // a code above 255 comes as the bundle text, the store's detail after it
      HlSetUtil dsl_util = new HlSetUtil(m_alice());
      // An old password that is not in encrypted form is refused, and the user name is appended to
      // the message.
      Exception dsl_e = assertThrows(Exception.class, () -> dsl_util.m_change_pw("alice", "wrong", "x"));
      assertEquals(ds_res.getString("\u7302") + ds_res.getString("\u7014") + " alice", dsl_e.getMessage());
      // a server with an older protocol version
      try (ServerSocket dsl_old = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         Thread dsl_t = new Thread(() -> {
            try (Socket dsl_s = dsl_old.accept()) {
               DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
               byte[] byrl_req = new byte[4];
               dsl_in.readFully(byrl_req);
               dsl_in.readFully(new byte[ByteBuffer.wrap(byrl_req).order(ByteOrder.LITTLE_ENDIAN).getInt() - 4]);
               // The reply carries version 3503 instead of 3603.
               dsl_s.getOutputStream().write(HlSet.m_create_ea_protocol_data(new PNode().toByteArray(), 3503, 1, false));
               // Keeps the socket open until the client closes it.
               dsl_in.read();
            }
            catch (Exception ds_x) {
            }
         });
         dsl_t.start();
         Startup dsl_su = m_su("alice", PortalDb.USER_PW, "users,firm");
         dsl_su.port = dsl_old.getLocalPort();
         dsl_e = assertThrows(Exception.class, () -> new cipset().connect(dsl_su));
         // Only the start of the message is fixed by the bundle text; details may follow it.
         assertTrue(dsl_e.getMessage().startsWith(ds_res.getString("\u7115")), dsl_e.getMessage());
         dsl_t.join(5000);
      }
   }
}
