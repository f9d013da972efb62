package hob.tools;

import hob.tools.logging.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Modal AWT message box. The low byte of the flags selects the buttons: 1 OK, 2 Cancel, 4 Yes,
 * 8 No, 16 Help (e.g. 0x0C Yes/No, 0x11 OK/Help); the result is the bit of the button pressed,
 * or 0 when the window is closed. The upper word gives the kind of message: 1 information,
 * 2 error, 3 warning, 4 question; it sets the default title and the log level. Headless, the
 * message is only logged and the first button's bit is returned.
 */
public class MessageDialog extends Dialog implements ActionListener {

   private static final long serialVersionUID = 1L;

   // Button bits in display order, with their labels.
   private static final int[] IMRG_BUTTONS = {1, 4, 8, 2, 16};
   private static final String[] STRRG_LABELS = {"OK", "Yes", "No", "Cancel", "Help"};
   // Title and log level per kind (upper word of the flags).
   private static final String[] STRRG_KINDS = {"Message", "Information", "Error", "Warning", "Question"};
   private static final int[] IMRG_LEVELS = {800, 800, 1000, 900, 800};

   private int imc_result = 0;

   private MessageDialog(Frame dsp_owner, String strp_title, String strp_msg, int imp_buttons) {
      super(dsp_owner, strp_title, true);
      setLayout(new BorderLayout(8, 8));
      add(new WrapLabel(strp_msg, Label.LEFT), BorderLayout.CENTER);
      ArrayList<String> dsl_labels = new ArrayList<String>();
      for (int iml_i = 0; iml_i < IMRG_BUTTONS.length; iml_i++) {
         if ((imp_buttons & IMRG_BUTTONS[iml_i]) != 0)
            dsl_labels.add(STRRG_LABELS[iml_i]);
      }
      m_add_buttons(this, this, dsl_labels.toArray(new String[0]));
      pack();
      AHM.centerComponent(this);
   }

   /** Ends the dialog with the bit of the button pressed. */
   @Override
   public void actionPerformed(ActionEvent dsp_e) {
      imc_result = IMRG_BUTTONS[Arrays.asList(STRRG_LABELS).indexOf(dsp_e.getActionCommand())];
      dispose();
   }

   /**
    * Adds a row of buttons at the bottom of a BorderLayout dialog, each named after its label,
    * and lets closing the window dispose the dialog. Returns the buttons in label order.
    */
   static Button[] m_add_buttons(Dialog dsp_dlg, ActionListener dsp_listener, String... strrp_labels) {
      Panel dsl_row = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 6));
      Button[] dsrl_buttons = new Button[strrp_labels.length];
      for (int iml_i = 0; iml_i < strrp_labels.length; iml_i++) {
         dsrl_buttons[iml_i] = new Button(strrp_labels[iml_i]);
         dsrl_buttons[iml_i].setName(strrp_labels[iml_i]);
         dsrl_buttons[iml_i].addActionListener(dsp_listener);
         dsl_row.add(dsrl_buttons[iml_i]);
      }
      dsp_dlg.add(dsl_row, BorderLayout.SOUTH);
      dsp_dlg.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent dsp_e) {
            dsp_dlg.dispose();
         }
      });
      return dsrl_buttons;
   }

   /** Shows the message with the kind of message as title; see the class comment for flags. */
   public static int messageBox(Frame dsp_owner, String strp_msg, int imp_flags) {
      return messageBox(dsp_owner, null, strp_msg, imp_flags);
   }

   /** Shows the message and blocks until a button is pressed; returns that button's bit. */
   public static int messageBox(Frame dsp_owner, String strp_title, String strp_msg, int imp_flags) {
      int iml_kind = imp_flags >>> 16;
      if (iml_kind >= STRRG_KINDS.length)
         iml_kind = 0;
      if (strp_title == null)
         strp_title = STRRG_KINDS[iml_kind];
      int iml_buttons = imp_flags & 0x1F;
      if (iml_buttons == 0)
         iml_buttons = 1;
      if (GraphicsEnvironment.isHeadless()) {
         Log.ds_log.m_log(null, IMRG_LEVELS[iml_kind], strp_title + ": " + strp_msg, null, null);
         for (int iml_bit : IMRG_BUTTONS) {
            if ((iml_buttons & iml_bit) != 0)
               return iml_bit;
         }
      }
      MessageDialog dsl_dlg = new MessageDialog(dsp_owner, strp_title, strp_msg, iml_buttons);
      dsl_dlg.setVisible(true);
      return dsl_dlg.imc_result;
   }
}
