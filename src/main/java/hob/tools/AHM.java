package hob.tools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * AWT helpers: finding a usable owner frame for dialogs and centring windows.
 */
public class AHM {

   // Invisible frame that owns dialogs when no other frame is found.
   private static Frame dsg_shared_frame;

   /**
    * Returns the frame containing comp. When comp is null or in no frame, the frame of the
    * "applet" feature is used (applet mode), else the newest showing frame, else a shared
    * invisible frame. Headless there is no frame and null is returned.
    */
   public static Frame getNearestFrame(Component comp) {
      Window dsl_win = m_find(comp, true);
      return (dsl_win != null) ? (Frame) dsl_win : m_fallback();
   }

   /** Returns the first Frame or Dialog containing comp, else the frame of getNearestFrame. */
   public static Window getNearestFrameOrDialog(Component comp) {
      Window dsl_win = m_find(comp, false);
      return (dsl_win != null) ? dsl_win : m_fallback();
   }

   /** Centres a window over its owner when the owner is showing, else on the screen. */
   public static void centerComponent(Component comp) {
      if (comp instanceof Window) {
         Window dsl_owner = ((Window) comp).getOwner();
         ((Window) comp).setLocationRelativeTo((dsl_owner != null && dsl_owner.isShowing()) ? dsl_owner : null);
      }
   }

   // Walks the parents to a Frame (or also a Dialog when bop_frame_only is false).
   private static Window m_find(Component comp, boolean bop_frame_only) {
      for (Component dsl_c = comp; dsl_c != null; dsl_c = dsl_c.getParent()) {
         if (dsl_c instanceof Frame || (!bop_frame_only && dsl_c instanceof Dialog))
            return (Window) dsl_c;
      }
      return null;
   }

   // The frame of the applet, else the newest showing frame (the host of an applet whose init
   // has not yet registered it), else the shared invisible frame of size 0 at the centre of the
   // screen (null when headless).
   private static synchronized Frame m_fallback() {
      Object dsl_applet = HobContext.getFeature("applet");
      Window dsl_win = (dsl_applet instanceof Component) ? m_find((Component) dsl_applet, true) : null;
      if (dsl_win != null && dsl_win.isShowing())
         return (Frame) dsl_win;
      Frame[] dsrl_frames = Frame.getFrames();
      for (int iml_i = dsrl_frames.length - 1; iml_i >= 0; iml_i--) {
         if (dsrl_frames[iml_i].isShowing())
            return dsrl_frames[iml_i];
      }
      if (dsg_shared_frame == null && !GraphicsEnvironment.isHeadless()) {
         dsg_shared_frame = new Frame();
         dsg_shared_frame.setLocationRelativeTo(null);  // at the screen's centre: dialogs centred on it are too
      }
      return dsg_shared_frame;
   }
}
