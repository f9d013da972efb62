package hob.tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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
 * and OK/Cancel buttons. OK (or Enter in a text field) stores the fields into the copy; the
 * last field, "Ask before printing", is the scheme's prompt flag.
 */
abstract class DlgPrnBase extends Dialog implements ActionListener {

   private static final long serialVersionUID = 1L;

   protected final PrnInfo dsc_info;
   protected final Panel dsc_fields = new Panel(new GridLayout(0, 2, 6, 6));
   private final Button dsc_ok;
   private Checkbox dsc_prompt;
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

   // Adds the prompt flag as last field and sizes the dialog; called by the subclass constructors.
   protected void m_finish() {
      dsc_prompt = m_add_check("Ask before printing", dsc_info.prompt);
      pack();
   }

   // Adds a named check box with its label to the field grid.
   protected Checkbox m_add_check(String strp_label, boolean bop_value) {
      Checkbox dsl_box = new Checkbox("", bop_value);
      dsl_box.setName(strp_label);
      dsc_fields.add(new Label(strp_label));
      dsc_fields.add(dsl_box);
      return dsl_box;
   }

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
         dsc_info.prompt = dsc_prompt.getState();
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
