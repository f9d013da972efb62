package hob.comm;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/** Test support: plays the user of the modal dialogs the code under test shows. */
final class Dlgs {

   /** Waits in the background (up to 10 s) for a showing dialog whose title starts with strp_name
    *  or whose class has that name, then runs dsp_action on it on the event thread. get() on the
    *  result fails if none came. */
   static CompletableFuture<Void> m_answer(String strp_name, Consumer<Dialog> dsp_action) {
      return CompletableFuture.runAsync(() -> {
         try {
            for (int iml_i = 0; iml_i < 200; iml_i++) {
               for (Window dsl_w : Window.getWindows()) {
                  if (dsl_w instanceof Dialog && dsl_w.isShowing()
                      && (((Dialog) dsl_w).getTitle().startsWith(strp_name) || dsl_w.getClass().getSimpleName().equals(strp_name))) {
                     EventQueue.invokeAndWait(() -> dsp_action.accept((Dialog) dsl_w));
                     return;
                  }
               }
               Thread.sleep(50);
            }
         }
         catch (Exception ds_e) {
            throw new IllegalStateException(ds_e);
         }
         throw new IllegalStateException("no dialog " + strp_name);
      });
   }

   /** The component named strp_name inside dsp_c, or null. */
   static Component m_find(Container dsp_c, String strp_name) {
      for (Component dsl_c : dsp_c.getComponents()) {
         Component dsl_f = strp_name.equals(dsl_c.getName()) ? dsl_c : (dsl_c instanceof Container) ? m_find((Container) dsl_c, strp_name) : null;
         if (dsl_f != null)
            return dsl_f;
      }
      return null;
   }

   /** Presses the button named strp_name. */
   static void m_press(Container dsp_c, String strp_name) {
      Button dsl_b = (Button) m_find(dsp_c, strp_name);
      for (ActionListener dsl_l : dsl_b.getActionListeners())
         dsl_l.actionPerformed(new ActionEvent(dsl_b, ActionEvent.ACTION_PERFORMED, dsl_b.getLabel()));
   }
}
