package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.comm.Dlgs;
import hob.metsrv.MeterSrv;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.WrapLabel;
import java.awt.BorderLayout;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeterClTest {

   private MeterSrv dsc_srv;
   private MeterCl dsc_mc;

   @AfterEach
   void stop() throws Exception {
      if (dsc_mc != null) {
         dsc_mc.bStopMeterCl = true;
         dsc_mc.wakeUp();
      }
      if (dsc_srv != null)
         dsc_srv.close();
   }

   private static void await(BooleanSupplier dsp_cond, String strp_what) throws InterruptedException {
      for (int iml_i = 0; iml_i < 200 && !dsp_cond.getAsBoolean(); iml_i++)
         Thread.sleep(25);
      assertTrue(dsp_cond.getAsBoolean(), strp_what);
   }

   private static MessageDialog box() {
      for (Window dsl_w : Window.getWindows())
         if (dsl_w instanceof MessageDialog && dsl_w.isShowing())
            return (MessageDialog) dsl_w;
      return null;
   }

   /** Waits for the failure box, checks its text, presses OK and waits until the client waits again. */
   private void answerBox() throws Exception {
      await(() -> box() != null, "failure box shown");
      MessageDialog dsl_box = box();
      BorderLayout dsl_lay = (BorderLayout) dsl_box.getLayout();
      Field dsl_f = WrapLabel.class.getDeclaredField("strc_text");
      dsl_f.setAccessible(true);
      assertEquals(CHM.getResourceBundle("hob.hlc.res.RcHlSet").getString("\u8050"),
            dsl_f.get(dsl_lay.getLayoutComponent(BorderLayout.CENTER)));
      Dlgs.m_press(dsl_box, "OK");
      await(() -> dsc_mc.getState() == Thread.State.TIMED_WAITING, "client waits for the next turn");
   }

   @Test
   void logonStartsMeteringAndSessionsAreReportedAtOnceAndOnChange(@TempDir Path dsp_dir) throws Exception {
      dsc_srv = new MeterSrv(0, null, 1);
      PNode dsl_su = PortalDb.m_startup(PortalDb.m_minimal(dsp_dir, 1012, false), "admin", PortalDb.ADMIN_PW, "firm", 0);
      dsl_su.writeInt("metstatus", 1, 0);                     // UDP, TCP as fallback
      dsl_su.writeString("metip", "127.0.0.1", "");
      dsl_su.writeInt("metport", dsc_srv.m_get_port(), 13270);
      assertNotNull(PortalDb.m_logon(dsl_su));
      Field dsl_f = HlSetsvc.class.getDeclaredField("mcAkt");
      dsl_f.setAccessible(true);
      dsc_mc = (MeterCl) dsl_f.get(null);                     // stopped after the test
      HlSetsvc.updateSessionStatus(3, true);
      HlSetsvc.updateSessionStatus(3, true);
      HlSetsvc.updateSessionStatus(7, true);
      await(() -> dsc_srv.m_get_counts("admin,firm").equals(Map.of(3, 2, 7, 1)), "counts sent at once");
      HlSetsvc.updateSessionStatus(7, false);                 // sent with the next turn (1 s)
      HlSetsvc.updateSessionStatus(3, false);
      await(() -> dsc_srv.m_get_counts("admin,firm").equals(Map.of(3, 1)), "new counts sent");
   }

   @Test
   void withoutUdpTheReportGoesOverTcp() throws Exception {
      dsc_srv = new MeterSrv(0, null, 900);
      dsc_mc = MeterCl.create("127.0.0.1", dsc_srv.m_get_port(), "bert", null, null, 8);
      dsc_mc.statusChanged(2, true);
      await(() -> dsc_srv.m_get_counts("bert").equals(Map.of(2, 1)), "count sent over TCP");
      assertNull(box());
   }

   @Test
   void noMeterServerShowsTheFailureBox() throws Exception {
      int iml_port;
      try (ServerSocket dsl_s = new ServerSocket(0)) {
         iml_port = dsl_s.getLocalPort();
      }
      dsc_mc = MeterCl.create("127.0.0.1", iml_port, "carl", null, null, 8);
      dsc_mc.statusChanged(1, true);
      answerBox();
   }

   @Test
   void answersWithoutIdentOrInWrongDirectionAreNoContact() throws Exception {
      try (DatagramSocket dsl_fake = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
         dsl_fake.setSoTimeout(5000);
         dsc_mc = MeterCl.create("127.0.0.1", dsl_fake.getLocalPort(), "dora", null, null, 4);
         for (int iml_case = 0; iml_case < 2; iml_case++) {
            dsc_mc.statusChanged(1, true);
            DatagramPacket dsl_p = new DatagramPacket(new byte[500], 500);
            dsl_fake.receive(dsl_p);
            byte[] byrl_req = Arrays.copyOf(dsl_p.getData(), dsl_p.getLength());
            byte[] byrl_ans = HlSet.setupSendData(3, 0, null, null, 60, null);
            if (iml_case == 0)
               byrl_ans[2] = 'X';                             // ident spoilt
            else
               byrl_ans = byrl_req;                           // mode 5: client to server
            int iml_reply = ((byrl_req[9] & 0xFF) << 8) | (byrl_req[10] & 0xFF);
            dsl_fake.send(new DatagramPacket(byrl_ans, byrl_ans.length, dsl_p.getAddress(), iml_reply));
            answerBox();
         }
      }
   }

   @Test
   void multicastSearchFindsTheServer() throws Throwable {
      dsc_srv = new MeterSrv(0, "239.255.42.42", 900);
      Vector dsl_found = MeterCl.sendMulticast(dsc_srv.m_get_port(), 3000, 1, 1, "239.255.42.42");
      assertEquals(1, dsl_found.size());
      String strl_ip = ((PNode) dsl_found.elementAt(0)).readString("metip", "");
      assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(strl_ip)), strl_ip + " is this host");
   }

   @Test
   void packetsOfBothModesAndDirections() throws Exception {
      byte[][] byrrl_rec = new byte[2][];
      byte[] byrl_p = HlSet.setupSendData(5, 4711, "127.0.0.1", "anna", 900, new byte[] {0, 3, 0, 2});
      assertEquals(16 + 9 + 4 + 4, byrl_p.length);
      assertArrayEquals(new byte[] {0, 33}, Arrays.copyOf(byrl_p, 2));
      assertTrue(new String(byrl_p, 2, 6, "UTF8").endsWith("Met"));
      assertArrayEquals(new byte[] {5, 0x12, 0x67, 3, (byte) 0x84, 9}, Arrays.copyOfRange(byrl_p, 8, 14));
      assertArrayEquals(new int[] {33, 1, 4711, 900}, HlSet.readRecvData(byrl_p, byrrl_rec, true));
      assertEquals("\u0009127.0.0.1\u0000\u0004anna", new String(byrrl_rec[0], "UTF8"));
      assertArrayEquals(new byte[] {3, 0, 3, 0, 2}, byrrl_rec[1]);
      assertNull(HlSet.readRecvData(byrl_p, null, false));    // not server to client

      byrl_p = HlSet.setupSendData(12, 4711, null, null, 900, "sync".getBytes("UTF8"));
      assertEquals(13 + 2 + 4, byrl_p.length);
      assertArrayEquals(new int[] {19, 8, 4711, 900}, HlSet.readRecvData(byrl_p, byrrl_rec, true));
      assertEquals("sync", new String(byrrl_rec[0], "UTF8"));

      for (int iml_mode : new int[] {3, 10}) {                 // server to client, 13 bytes
         byrl_p = HlSet.setupSendData(iml_mode, 13270, null, null, 60, null);
         assertArrayEquals(new int[] {13, iml_mode & 9, 13270, 60}, HlSet.readRecvData(byrl_p, null, false));
         assertNull(HlSet.readRecvData(byrl_p, null, true));
         byrl_p[7] = 'x';
         assertNull(HlSet.readRecvData(byrl_p, null, false));
      }
   }
}
