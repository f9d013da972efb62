package hob.tools;

import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.net.MulticastSocket;

/**
 * Helpers for features that depend on the JVM: showing modal dialogs, always-on-top windows,
 * multicast TTL and opening a browser.
 */
public class C_jvmsupport {

   private static final C_jvmsupport dsg_tools = new C_jvmsupport();

   /** Returns the shared instance. */
   public static C_jvmsupport get_tools() {
      return dsg_tools;
   }

   /**
    * Shows a dialog modally and returns when it is closed. A dialog without a size is packed and
    * one still at (0,0) is centred; dialogs that size or place themselves keep that.
    */
   public void m_showDlg(Dialog dsp_dlg) {
      dsp_dlg.setModal(true);
      if (dsp_dlg.getWidth() <= 0 || dsp_dlg.getHeight() <= 0)
         dsp_dlg.pack();
      if (dsp_dlg.getX() == 0 && dsp_dlg.getY() == 0)
         AHM.centerComponent(dsp_dlg);
      dsp_dlg.setVisible(true);
   }

   /** Keeps the window above other windows, or releases it. */
   public void m_set_always_on_top(Window dsp_win, boolean bop_on_top) {
      dsp_win.setAlwaysOnTop(bop_on_top);
   }

   /** Sets how many router hops multicast packets may cross. */
   public void set_time_to_live(MulticastSocket dsp_socket, int imp_ttl) throws IOException {
      dsp_socket.setTimeToLive(imp_ttl);
   }

   /** Opens the URL in the system's browser. */
   public void m_browse(String strp_url) throws IOException {
      hob.hlc.DefaultBrowser.openURL(strp_url);
   }
}
