package hob.tools;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;

/**
 * Modal dialog that asks for the file name and file mode (append, numbered, replace) of a
 * printer scheme that prints to a file.
 */
public class DlgPrnFile extends DlgPrnBase {

   private static final long serialVersionUID = 1L;

   // Choice index = PrnInfo.fileMde.
   private static final String[] STRRG_MODES = {"Append", "Numbered (#)", "Replace"};

   private final TextField dsc_file;
   private final Choice dsc_mode = new Choice();

   /** dsp_unused is not used (callers pass null). */
   public DlgPrnFile(Frame dsp_owner, Object dsp_unused, PrnInfo dsp_info) {
      super(dsp_owner, "Print to File", dsp_info);
      dsc_file = m_add_text("File name", dsc_info.fileNme);
      for (String strl_mode : STRRG_MODES)
         dsc_mode.add(strl_mode);
      dsc_mode.select(Math.max(0, Math.min(dsc_info.fileMde, STRRG_MODES.length - 1)));
      dsc_mode.setName("File mode");
      dsc_fields.add(new Label("File mode"));
      dsc_fields.add(dsc_mode);
      m_finish();
   }

   @Override
   protected void m_store() {
      dsc_info.fileNme = dsc_file.getText().trim();
      dsc_info.fileMde = dsc_mode.getSelectedIndex();
   }
}
