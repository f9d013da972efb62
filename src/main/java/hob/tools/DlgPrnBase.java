package hob.tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Common part of the modal printer-scheme dialogs: a copy of the scheme, a grid of fields
 * and OK/Cancel buttons. OK (or Enter in a text field) stores the fields into the copy.
 */
abstract class DlgPrnBase extends Dialog implements ActionListener {

   private static final long serialVersionUID = 1L;

   protected final PrnInfo dsc_info;
   protected final Panel dsc_fields = new Panel(new GridLayout(0, 2, 6, 6));
   private final Button dsc_ok;
   private boolean boc_accepted = false;

   DlgPrnBase(Frame dsp_owner, String strp_title, PrnInfo dsp_info) {
      super(dsp_owner, strp_title, true);
      dsc_info = (dsp_info == null) ? new PrnInfo() : dsp_info.clone();
      setLayout(new BorderLayout(6, 6));
      add(dsc_fields, BorderLayout.CENTER);
      dsc_ok = MessageDialog.m_add_buttons(this, this, "OK", "Cancel")[0];
   }

   /** Copies the fields into dsc_info. */
   protected abstract void m_store();

   // Adds a named text field with its label to the field grid.
   protected TextField m_add_text(String strp_label, String strp_value) {
      TextField dsl_field = new TextField((strp_value == null) ? "" : strp_value, 30);
      dsl_field.setName(strp_label);
      dsl_field.addActionListener(this);
      dsc_fields.add(new Label(strp_label));
      dsc_fields.add(dsl_field);
      return dsl_field;
   }

   @Override
   public void actionPerformed(ActionEvent dsp_e) {
      if (dsp_e.getSource() == dsc_ok || dsp_e.getSource() instanceof TextField) {
         m_store();
         boc_accepted = true;
      }
      dispose();
   }

   /** True when the dialog was closed with OK. */
   public boolean getAccepted() {
      return boc_accepted;
   }

   /** The edited copy of the scheme; the one passed in is left unchanged. */
   public PrnInfo getPrnInfo() {
      return dsc_info;
   }
}
