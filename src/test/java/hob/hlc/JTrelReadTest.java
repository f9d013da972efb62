/*
 * Tests the release check in JTrelRead: m_validate with a missing or refused release file, the
 * TryoutMessage dialog that isExpired and dsd_gui_awt show, and the licence gate that CHM and
 * HlSetsvc apply to connections. Messages go to dsc_handler, which records each one as a single
 * string of its five arguments joined by '|', so assertions compare whole message lists. The
 * default locale is set to English before all tests and put back after, because the expected texts
 * are the English ones. The dialog test runs the blocking call on another thread and drives the
 * window through Dlgs, and static switches are reset in finally blocks so later tests see the
 * defaults.
 */
package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.comm.Dlgs;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log14;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JTrelReadTest {

   /**
    * Locale in force before the tests, put back by m_restore.
    */
   static Locale dss_locale;
   final List<String> dsc_shown = new ArrayList<>();
   /**
    * Each call appends header, subtitle, message and both URL arguments, e.g. "Hdr|Evaluation
    * Version|Release File not found.|null|null"; JUnit creates one instance per test method, so
    * each test starts with an empty list.
    */
   final JTrelRead.i_msg_handler dsc_handler = (h, s, m, u1, u2) -> dsc_shown.add(h + "|" + s + "|" + m + "|" + u1 + "|" + u2);

   @BeforeAll
   static void m_english() {
      dss_locale = Locale.getDefault();
      Locale.setDefault(Locale.ENGLISH);
   }

   @AfterAll
   static void m_restore() {
      Locale.setDefault(dss_locale);
   }

   @Test
   void noReleaseFileIsReportedAndGivesNull() {
      // The directory does not exist, so no release file is found: the result is null and exactly
      // one message is reported.
      assertNull(JTrelRead.m_validate(102, "Hdr", "no/such/", dsc_handler, 0x13, 1));
      assertEquals(List.of("Hdr|Evaluation Version|Release File not found.|null|null"), dsc_shown);
   }

   @Test
   void presentReleaseIsRefusedAndBadFlagsAreReported(@TempDir Path dsp_dir) throws Exception {
      // The file name carries the same 102 as the m_validate calls below.
      Files.write(dsp_dir.resolve("rel102.dat"), new byte[] {0x47, 0x49, 0x46, 7, 1});
      // The directory is passed with a trailing slash, in the same form as "no/such/" above.
      String strl_dir = dsp_dir.toString() + "/";
      // no .gif: the local .dat is read and refused
      assertNull(JTrelRead.m_validate(102, "Hdr", strl_dir, dsc_handler, 0x13, 1));
      // The same file with other flag bits: this time the flags themselves are reported, giving
      // the second message.
      assertNull(JTrelRead.m_validate(102, "Hdr", strl_dir, dsc_handler, 0x1C, 1));
      assertEquals(List.of("Hdr|Evaluation Version|During checking the Release Info there occured an error.|null|null",
                           "Hdr|Evaluation Version|Invalid flags.|null|null"), dsc_shown);
   }

   @Test
   void tryoutMessageButtons() throws Exception {
      // no release file: the dialog has only OK, and the close box ends it
      CompletableFuture<String[]> dsl_ret = CompletableFuture.supplyAsync(() -> JTrelRead.isExpired(102, "Hdr", null, "no/such/"));
      // Waits for a window that is a TryoutMessage and valid, so its buttons are laid out before
      // m_labels reads them.
      Window dsl_dlg = Dlgs.m_wait(dsp_w -> dsp_w instanceof TryoutMessage && dsp_w.isValid());
      assertEquals(List.of("OK"), Dlgs.m_labels(dsl_dlg));
      // The dialog is ended through the window system rather than a button, and that must end
      // isExpired with a null result.
      dsl_dlg.dispatchEvent(new WindowEvent(dsl_dlg, WindowEvent.WINDOW_CLOSING));
      // The 5-second bound makes a dialog that never returns fail the test instead of hanging it.
      assertNull(dsl_ret.get(5, TimeUnit.SECONDS));
      // expired, with URLs: Exit, Order and Extend
      JTrelRead.bos_expired = true;
      try {
         // m_output_msg blocks until the dialog ends, hence runAsync and the later get on
         // dsl_done.
         CompletableFuture<Void> dsl_done = CompletableFuture.runAsync(() -> new JTrelRead.dsd_gui_awt(null)
               .m_output_msg("Hdr", "Sub", "Expired.", "http://127.0.0.1/shop", "http://127.0.0.1/ext"));
         dsl_dlg = Dlgs.m_wait(dsp_w -> dsp_w instanceof TryoutMessage && dsp_w.isValid());
         assertEquals(List.of("Exit", "Order now", "Extend Test Period"), Dlgs.m_labels(dsl_dlg));
         // Order opens its URL through m_browse: the browser stand-in gets it, the dialog stays
         DefaultBrowser.m_BrowserProcess = null;
         Dlgs.m_press(dsl_dlg, "Order now");
         // Waits up to 100 × 50 ms = 5 s for the process to appear.
         for (int inl_i = 0; inl_i < 100 && DefaultBrowser.m_BrowserProcess == null; inl_i++) Thread.sleep(50);
         // The process output holds the URL it was given; trim drops the line end.
         assertEquals("http://127.0.0.1/shop", new String(DefaultBrowser.m_BrowserProcess.getInputStream().readAllBytes()).trim());
         // Order must leave the dialog open; only Exit ends m_output_msg.
         assertTrue(dsl_dlg.isShowing());
         Dlgs.m_press(dsl_dlg, "Exit");
         dsl_done.get(5, TimeUnit.SECONDS);
      }
      finally {
         JTrelRead.bos_expired = false;
      }
   }

   @Test
   void enterpriseConnectionsNeedTheLicence() throws Exception {
      // The stdout in force, restored in finally because the test redirects output to dsl_buf.
      PrintStream dsl_out = System.out;
      ByteArrayOutputStream dsl_buf = new ByteArrayOutputStream();
      List<String> dsl_logged = new ArrayList<>();
      // Collects the text of each record the default logger publishes, so the refusal message can
      // be matched.
      Handler dsl_h = new Handler() {
         public void publish(LogRecord dsp_r) { dsl_logged.add(dsp_r.getMessage()); }
         public void flush() {}
         public void close() {}
      };
      Log14.getDss_default_logger().addHandler(dsl_h);
      int iml_mode = HlSetsvc.iModeReport;
      HlSetsvc.iModeReport = 9;                 // log, no box; automatic logon
      System.setOut(new PrintStream(dsl_buf, true));
      try {
         // Without a release file the component check fails and prints the release message to the
         // redirected stdout.
         assertFalse(CHM.isCompAvail(8));
         assertTrue(dsl_buf.toString().contains("Release File not found."));
         // Connection types 1 and 3 must both be refused in the same way.
         for (int iml_ctype : new int[] {1, 3}) {
            Startup dsl_st = new Startup();
            dsl_st.ctype = iml_ctype;
            dsl_st.user = "anna";
            dsl_st.autologon = true;
            PNode dsl_node = new PNode();
            // The Startup is serialised into dsl_node, the form hConnect takes.
            CHM.serial(dsl_node, dsl_st, false);
            // Cleared for each type so the message found belongs to this connection attempt.
            dsl_logged.clear();
            // A refused connection gives null, and the logged reason must be the text from the
            // RcHlSet bundle.
            assertNull(HlSetsvc.hConnect(null, null, new String[0], dsl_node, new HlSet[1]));
            assertTrue(dsl_logged.contains(CHM.getResourceBundle("hob.hlc.res.RcHlSet").getString("\u9004")), dsl_logged.toString());
         }
      }
      finally {
         System.setOut(dsl_out);
         HlSetsvc.iModeReport = iml_mode;
         Log14.getDss_default_logger().removeHandler(dsl_h);
      }
   }
}
