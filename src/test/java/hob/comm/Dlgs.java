package hob.comm;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.swing.AbstractButton;

/** Test support: finds the windows the code under test shows and plays their user. */
public final class Dlgs {

   /** The first showing window that matches, waited for up to 10 s. It is returned 300 ms after
    *  it shows: a modal dialog shown off the event thread and closed before its show entered the
    *  modal loop would block that show forever. */
   public static Window m_wait(Predicate<Window> dsp_match) throws InterruptedException {
      for (int iml_i = 0; iml_i < 500; iml_i++) {
         for (Window dsl_w : Window.getWindows()) {
            if (dsl_w.isShowing() && dsp_match.test(dsl_w)) {
               Thread.sleep(300);
               return dsl_w;
            }
         }
         Thread.sleep(20);
      }
      throw new AssertionError("window not shown");
   }

   /** Waits in the background (see m_wait) for a showing dialog whose title starts with strp_name
    *  or whose class has that name, then runs dsp_action on it on the event thread. get() on the
    *  result fails if none came. */
   static CompletableFuture<Void> m_answer(String strp_name, Consumer<Dialog> dsp_action) {
      return CompletableFuture.runAsync(() -> {
         try {
            Dialog dsl_d = (Dialog) m_wait(dsp_w -> dsp_w instanceof Dialog
                  && (((Dialog) dsp_w).getTitle().startsWith(strp_name) || dsp_w.getClass().getSimpleName().equals(strp_name)));
            EventQueue.invokeAndWait(() -> dsp_action.accept(dsl_d));
         }
         catch (Exception ds_e) {
            throw new IllegalStateException(ds_e);
         }
      });
   }

   /** The components of class dsp_class inside dsp_c, depth first. */
   public static <T> List<T> m_all(Container dsp_c, Class<T> dsp_class) {
      List<T> dsl_l = new ArrayList<>();
      for (Component dsl_c : dsp_c.getComponents()) {
         if (dsp_class.isInstance(dsl_c))
            dsl_l.add(dsp_class.cast(dsl_c));
         if (dsl_c instanceof Container)
            dsl_l.addAll(m_all((Container) dsl_c, dsp_class));
      }
      return dsl_l;
   }

   /** The component named strp_name inside dsp_c, or null. */
   static Component m_find(Container dsp_c, String strp_name) {
      return m_all(dsp_c, Component.class).stream().filter(dsp_f -> strp_name.equals(dsp_f.getName())).findFirst().orElse(null);
   }

   /** The labels of the AWT buttons inside dsp_c. */
   public static List<String> m_labels(Container dsp_c) {
      return m_all(dsp_c, Button.class).stream().map(Button::getLabel).toList();
   }

   /** The AWT or Swing button labelled strp_label inside dsp_c, or null. */
   static Component m_button(Container dsp_c, String strp_label) {
      return m_all(dsp_c, Component.class).stream().filter(dsp_f -> strp_label.equals((dsp_f instanceof Button) ? ((Button) dsp_f).getLabel()
            : (dsp_f instanceof AbstractButton) ? ((AbstractButton) dsp_f).getText() : null)).findFirst().orElse(null);
   }

   /** Presses the button labelled strp_label inside dsp_c (see m_press(Component)). */
   public static void m_press(Container dsp_c, String strp_label) {
      m_press(Objects.requireNonNull(m_button(dsp_c, strp_label), strp_label));
   }

   /** Presses an AWT or Swing button as a click would, on the event thread: at once when called there, else queued. */
   public static void m_press(Component dsp_b) {
      Runnable dsl_click = (dsp_b instanceof AbstractButton) ? ((AbstractButton) dsp_b)::doClick
            : () -> dsp_b.dispatchEvent(new ActionEvent(dsp_b, ActionEvent.ACTION_PERFORMED, ((Button) dsp_b).getActionCommand()));
      if (EventQueue.isDispatchThread())
         dsl_click.run();
      else
         EventQueue.invokeLater(dsl_click);
   }
}
