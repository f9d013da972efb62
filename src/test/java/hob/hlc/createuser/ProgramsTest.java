/*
 * Drives the real windows of ChangePwd, of CreateUser inside the example AppletHost, and of three
 * dialogs, finding them with m_wait and pressing their buttons by label. The texts expected are
 * read from the program's own resource bundle, so the test follows the active locale. The programs
 * write into global state: the command line fields of CHM, the home, the startup and its node, and
 * the "applet" feature. The setup keeps the startup and home, and the teardown clears the command
 * line fields, removes the feature and restores the rest. Modal dialogs are shown on another
 * thread and awaited through a CompletableFuture with a five-second limit.
 */
package hob.hlc.createuser;

import static hob.comm.Dlgs.*;
import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.PortalDb;
import hob.hlc.utilc.DlgNewPW;
import hob.hlc.utilc.JDlgShowMsg;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ChangePwd as an application, CreateUser in the example applet host, and the dialogs they show (under Xvfb). */
class ProgramsTest {

   @TempDir
   Path dsc_dir;
   /**
    * Labels and titles are compared with texts from this bundle, never with fixed strings.
    */
   private final ResourceBundle dsc_res = CHM.getResourceBundle("hob.hlc.createuser.res.RcCreaUs");
   /**
    * Closing it writes the kept Startup fields and startup node back into CHM.
    */
   private AutoCloseable dsc_restore;
   private String strc_home;

   // The programs read the command line or startup options into the global state: kept and put back.
   @BeforeEach
   void m_save() throws Exception {
      dsc_restore = PortalDb.m_keep_startup();
      strc_home = CHM.m_OurHome;
   }

   @AfterEach
   void m_restore() throws Exception {
      // The chained assignment sets all three command line fields to the empty string, so a later
      // test does not log on with this one's user.
      CHM.m_CmdLineUsername = CHM.m_CmdLinePassword = CHM.m_CmdLineContext = "";
      CHM.m_OurHome = strc_home;
      // CreateUser registers itself under this feature, as createUserAppletInTheExampleHost reads
      // it back.
      HobContext.removeFeature("applet");
      dsc_restore.close();
   }

   @Test
   void changePwdApplicationLogsOnWithItsCommandLine() throws Exception {
      String strl_db = PortalDb.m_make(dsc_dir);
      Path dsl_opts = dsc_dir.resolve("startup.hxml");
      // The options file names alice with an empty password and an empty context; the command line
      // below is meant to override them.
      Files.write(dsl_opts, PortalDb.m_startup(strl_db, "alice", "", "", 0).toByteArray());
      // store and autologon from the startup options, the admin's logon from the command line
      ChangePwd.main(new String[] {"-s" + dsl_opts, "-uadmin", "-p" + PortalDb.ADMIN_PW, "-cfirm"});
      Frame dsl_frm = (Frame) m_wait(dsl_w -> dsl_w instanceof ChngPwdFrm);
      try {
         assertEquals(dsc_res.getString("\u2050"), dsl_frm.getTitle());
         assertTrue(dsl_frm.isAlwaysOnTop());
         assertNotNull(dsl_frm.getIconImage());
         assertEquals(List.of(dsc_res.getString("\u2000"), dsc_res.getString("\u2001")), m_labels(dsl_frm));
         m_press(dsl_frm, dsc_res.getString("\u2000"));
         // autologon asks first; the logon reached the store as the command line's user
         Window dsl_box = m_wait(dsl_w -> dsl_w instanceof MessageDialog);
         // The startup node now holds admin's DN, which shows that -u, -p and -c won over the user
         // in startup.hxml.
         assertEquals("admin,firm", CHM.get_startup_pnode().readString("dn", null));
         assertSame(dsl_frm, dsl_box.getOwner());
         m_press(dsl_box, "Yes");
         Window dsl_dlg = m_wait(dsl_w -> dsl_w instanceof ChngPwdDlg);
         List<TextField> dsl_fields = m_all(dsl_dlg, TextField.class);
         // The two fields differ, so pressing the button gives a message box and the dialog stays
         // open.
         dsl_fields.get(0).setText("new");
         dsl_fields.get(1).setText("other");
         m_press(dsl_dlg, dsc_res.getString("\u2083"));
         assertEquals(dsc_res.getString("\u2060"), m_ok(m_wait(dsl_w -> dsl_w instanceof MessageDialog)));
         // With equal fields the change goes to the store; the local store answers with an error
         // whose text starts with 7111, shown in a JOptionPane.
         dsl_fields.get(1).setText("new");
         m_press(dsl_dlg, dsc_res.getString("\u2083"));
         // the local store does not know the password change (generic command 17)
         Window dsl_err = m_wait(dsl_w -> dsl_w instanceof JDialog && !m_all((JDialog) dsl_w, JOptionPane.class).isEmpty());
         assertTrue(m_all((JDialog) dsl_err, JOptionPane.class).get(0).getMessage().toString().startsWith("7111"));
         m_press(m_all((JDialog) dsl_err, JButton.class).get(0));
         m_gone(dsl_err);
         // After the error the main frame is still open.
         assertTrue(dsl_frm.isShowing());
      }
      finally {
         dsl_frm.dispose();                                     // Close would end the JVM
      }
   }

   @Test
   void createUserAppletInTheExampleHost() throws Exception {
      // The last argument sets createuser in easerver/hlserver.xml; the counter 1012 means the
      // next ID is numbered 1012.
      String strl_db = PortalDb.m_minimal(dsc_dir, 1012, true);
      Files.write(dsc_dir.resolve("startup.hxml"), PortalDb.m_startup(strl_db, "", "", "firm", 0).toByteArray());
      // The startup written just above holds no user, only the store and context firm.
      CHM.m_OurHome = dsc_dir.toString();                       // the applet reads <home>/startup.hxml
      Path dsl_out = Files.createDirectories(dsc_dir.resolve("host"));
      // The host is compiled at run time with javac against target/classes. This needs a JDK and a
      // working directory at the project root, since both paths are relative. A result of 0 means
      // it compiled.
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", "-d", dsl_out.toString(),
                                                               "examples/AppletHost.java"));
      // The loader's parent is the test's own loader, so CreateUser and CHM are the same classes
      // here, and the cast below and the shared static state work.
      Class<?> dsl_host = new URLClassLoader(new URL[] {dsl_out.toUri().toURL()}, getClass().getClassLoader()).loadClass("AppletHost");
      // The host gets the applet's class name, then parameters as name=value pairs; bob with pw is
      // the user to be created.
      Frame dsl_frm = (Frame) dsl_host.getConstructor(String[].class)
            .newInstance((Object) new String[] {CreateUser.class.getName(), "username=bob", "password=pw"});
      try {
         CreateUser dsl_applet = (CreateUser) HobContext.getFeature("applet");
         assertSame(dsl_frm, dsl_applet.getParent());
         assertSame(dsl_frm, AHM.getNearestFrame(null));
         m_press(dsl_frm, dsc_res.getString("\u2000"));
         Window dsl_box = m_wait(dsl_w -> dsl_w instanceof MessageDialog);
         assertSame(dsl_frm, dsl_box.getOwner());
         // The box's title must match the bundle text; m_ok closes it and waits until it is gone.
         assertEquals(dsc_res.getString("\u2010"), m_ok(dsl_box));
      }
      finally {
         // Closing by event goes the way a user would; the host then disposes its frame, as the
         // next assertion checks.
         dsl_frm.dispatchEvent(new WindowEvent(dsl_frm, WindowEvent.WINDOW_CLOSING));
      }
      assertFalse(dsl_frm.isDisplayable());
      // Bob can log on with pw, so the applet really created the user in the store.
      assertNotNull(PortalDb.m_logon(PortalDb.m_startup(strl_db, "bob", "pw", "firm", 0)));
      // without its texts (class path without the bundle) the applet is destroyed and init returns
      ClassLoader dsl_bare = new URLClassLoader(new URL[] {Path.of("target/classes").toUri().toURL(), dsl_out.toUri().toURL()},
                                                ClassLoader.getPlatformClassLoader()) {
         protected Class<?> findClass(String strp_name) throws ClassNotFoundException {
            if (strp_name.contains("RcCreaUs"))
               throw new ClassNotFoundException(strp_name);
            return super.findClass(strp_name);
         }
      };
      ((Frame) dsl_bare.loadClass("AppletHost").getConstructor(String[].class)
            .newInstance((Object) new String[] {CreateUser.class.getName()})).dispose();
   }

   @Test
   void dialogsCheckTheirFieldsAndAnswer() throws Exception {
      // This frame owns every dialog of this test.
      Frame dsl_owner = AHM.getNearestFrame(null);
      // ChngPwdDlg: an empty second field is refused (-7782), equal fields give the password
      char[][] dsrl_pw = new char[1][];
      ChngPwdDlg dsl_chng = new ChngPwdDlg(dsl_owner, dsrl_pw);
      // setVisible blocks until the dialog closes, so it runs on another thread, and dsl_done
      // completes when the dialog is gone.
      CompletableFuture<Void> dsl_done = CompletableFuture.runAsync(() -> dsl_chng.setVisible(true));
      m_wait(dsl_w -> dsl_w == dsl_chng);
      List<TextField> dsl_fields = m_all(dsl_chng, TextField.class);
      dsl_fields.get(0).setText("secret");
      m_press(dsl_chng, dsc_res.getString("\u2083"));
      // Only the first field is filled, so the dialog refuses, shows a box and stays open.
      m_ok(m_wait(dsl_w -> dsl_w instanceof MessageDialog));
      assertTrue(dsl_chng.isShowing());
      dsl_fields.get(1).setText("secret");
      m_press(dsl_chng, dsc_res.getString("\u2083"));
      // The dialog closed within five seconds after the fields matched; otherwise get throws a
      // TimeoutException.
      dsl_done.get(5, TimeUnit.SECONDS);
      assertEquals("secret", new String(dsrl_pw[0]));
      // DlgNewPW: both fields are required
      String[] strrl_pw = new String[1];
      DlgNewPW dsl_new = new DlgNewPW(dsl_owner, strrl_pw);
      // Set to modal here, so that setVisible blocks like that of ChngPwdDlg.
      dsl_new.setModal(true);
      dsl_done = CompletableFuture.runAsync(() -> dsl_new.setVisible(true));
      m_wait(dsl_w -> dsl_w == dsl_new);
      Button dsl_ok = m_all(dsl_new, Button.class).get(0);
      dsl_fields = m_all(dsl_new, TextField.class);
      // Only the second field is filled: the dialog refuses, stays open and leaves the holder
      // null.
      dsl_fields.get(1).setText("x");
      m_press(dsl_ok);
      m_ok(m_wait(dsl_w -> dsl_w instanceof MessageDialog));
      assertTrue(dsl_new.isShowing());
      assertNull(strrl_pw[0]);
      dsl_fields.get(0).setText("x");
      m_press(dsl_ok);
      dsl_done.get(5, TimeUnit.SECONDS);
      assertEquals("x", strrl_pw[0]);
      // JDlgShowMsg: title, question icon, the number of the button pressed
      int[] imrl_answer = new int[1];
      dsl_done = CompletableFuture.runAsync(() -> JDlgShowMsg.swingMsgBox(dsl_owner, true, "Title", "Keep the changes?", 3,
                                                                          new String[] {"Yes", "No", "Later"}, imrl_answer));
      JDialog dsl_msg = (JDialog) m_wait(dsl_w -> dsl_w instanceof JDlgShowMsg);
      assertEquals("Title", dsl_msg.getTitle());
      assertNotNull(m_all(dsl_msg, JLabel.class).get(0).getIcon());
      m_press(m_all(dsl_msg, JButton.class).get(1));
      dsl_done.get(5, TimeUnit.SECONDS);
      // The second button, at index 1, gives 2, so buttons are numbered from one.
      assertEquals(2, imrl_answer[0]);
      // a message of blanks only still shows its box
      dsl_done = CompletableFuture.runAsync(() -> JDlgShowMsg.swingMsgBox(dsl_owner, true, null, " ", 0, null, imrl_answer));
      m_press(m_all((JDialog) m_wait(dsl_w -> dsl_w instanceof JDlgShowMsg), JButton.class).get(0));
      dsl_done.get(5, TimeUnit.SECONDS);
      assertEquals(1, imrl_answer[0]);
   }

   /**
    * Polls up to 250 times, 20 ms apart, which gives a window about five seconds to close.
    */
   private static void m_gone(Window dsp_w) throws InterruptedException {
      for (int iml_i = 0; iml_i < 250 && dsp_w.isShowing(); iml_i++)
         Thread.sleep(20);
      assertFalse(dsp_w.isShowing());
   }

   // Answers a message box with OK; returns its title.
   private static String m_ok(Window dsp_box) throws InterruptedException {
      // Pressing OK closes the box, and the title can still be read afterwards.
      m_press(dsp_box, "OK");
      m_gone(dsp_box);
      return ((Dialog) dsp_box).getTitle();
   }
}
