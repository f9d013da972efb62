package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.res.RcHlSet_de;
import hob.hlc.res.RcHlSet_en;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tests' PATH starts with stubs/ (pom.xml), whose firefox stand-in prints the URL it got. */
class DefaultBrowserTest {

   interface Job { void run() throws Exception; }

   /** Runs the job and returns what the browser it started was given. */
   private static String browsed(Job dsp_job) throws Exception {
      DefaultBrowser.m_BrowserProcess = null;
      dsp_job.run();
      assertNotNull(DefaultBrowser.m_BrowserProcess, "no browser started");
      return new String(DefaultBrowser.m_BrowserProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
   }

   /** Child JVM: openURL with the PATH this JVM was started with; without a URL it prints the platform found. */
   public static void main(String[] strrp_args) {
      if (strrp_args.length == 0) {
         System.out.print(DefaultBrowser.jvm);
         return;
      }
      try {
         DefaultBrowser.openURL(strrp_args[0]);
         System.out.print("opened");
      }
      catch (Exception ds_e) {
         System.out.print(ds_e.getMessage());
      }
   }

   /** Output of main in a child JVM with the system name given (null: this one's), the PATH given (null: this one's) and the URL. */
   private static String child(String strp_os, Path dsp_path, String... strrp_url) throws Exception {
      ProcessBuilder dsl_pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Dos.name=" + ((strp_os == null) ? System.getProperty("os.name") : strp_os),
            "-cp", System.getProperty("java.class.path"), DefaultBrowserTest.class.getName());
      dsl_pb.command().addAll(java.util.List.of(strrp_url));
      if (dsp_path != null)
         dsl_pb.environment().put("PATH", dsp_path.toString());
      dsl_pb.redirectErrorStream(true);
      Process dsl_p = dsl_pb.start();
      String strl_out = new String(dsl_p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(dsl_p.waitFor(30, TimeUnit.SECONDS));
      return strl_out;
   }

   @Test
   void openUrlRunsTheBrowserAndFailsWithoutOne(@TempDir Path dsp_empty) throws Exception {
      assertEquals("http://127.0.0.1:1/a b c", browsed(() -> DefaultBrowser.openURL("http://127.0.0.1:1/a%20b%20c")));
      // a JVM looks programs up on its own PATH: start one whose PATH holds none of the three browsers
      String strl_out = child(null, dsp_empty, "http://127.0.0.1:1/");
      assertTrue(strl_out.contains("Cannot find one of the following browsers: Firefox, Mozilla, Konquerer"), strl_out);
   }

   @Test
   void systemNamesChooseTheLauncher() throws Exception {
      String strl_out = child("Mac OS X", null, "http://127.0.0.1:1/");   // a current Mac JVM has no mrj.version
      assertTrue(strl_out.endsWith("opened"), strl_out);
      assertEquals("2", child("Windows Server 2019", null));        // JVM_WIN_UNK (cmd.exe), not Windows 95 (3)
   }

   @Test
   void browseAndShowDocOpenTheUrlOrHelpPage() throws Exception {
      assertEquals("http://127.0.0.1:1/order", browsed(() -> C_jvmsupport.get_tools().m_browse("http://127.0.0.1:1/order")));
      // as HlSetsvc calls them on answer 16; the page lies below the bundle's HELPBASE in the install folder
      for (ResourceBundle dsl_res : new ResourceBundle[] {new RcHlSet_en(), new RcHlSet_de()}) {
         String strl_dir = CHM.m_InstallDir + dsl_res.getString("HELPBASE");
         URI dsl_ssl = new URI(browsed(() -> CHM.showDoc(dsl_res, "ErrorSSL.html", false)));
         assertEquals(new File(strl_dir, "ErrorSSL.html"), new File(dsl_ssl));
         assertTrue(new File(dsl_ssl).isFile());
         URI dsl_comm = new URI(browsed(() -> CHM.showDoc(dsl_res, "ErrorComm.html", "_blank", "7118")));
         assertEquals("7118", dsl_comm.getQuery());
         File dsl_page = new File(new URI(dsl_comm.getScheme(), null, dsl_comm.getPath(), null));
         assertEquals(new File(strl_dir, "ErrorComm.html"), dsl_page);
         assertTrue(dsl_page.isFile());
      }
   }
}
