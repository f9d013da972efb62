package hob.tools;

import java.awt.Frame;
import java.awt.TextField;

/**
 * Modal dialog that asks for the printer port or device path of a printer scheme.
 */
public class DlgPrnPrt extends DlgPrnBase {

   private static final long serialVersionUID = 1L;

   private final TextField dsc_port;

   /** dsp_unused is not used (callers pass null). */
   public DlgPrnPrt(Frame dsp_owner, Object dsp_unused, PrnInfo dsp_info) {
      super(dsp_owner, "Print to Printer", dsp_info);
      dsc_port = m_add_text("Printer port", dsc_info.prnPort);
      pack();
   }

   @Override
   protected void m_store() {
      dsc_info.prnPort = dsc_port.getText().trim();
   }
}
