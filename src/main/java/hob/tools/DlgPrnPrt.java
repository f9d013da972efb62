package hob.tools;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextField;

/**
 * Modal dialog that asks for the printer port or device path of a printer scheme, and on
 * Windows for the native printer name or the default printer.
 */
public class DlgPrnPrt extends DlgPrnBase {

   private static final long serialVersionUID = 1L;

   private final TextField dsc_port;
   private final TextField dsc_native;
   private final Checkbox dsc_default;

   /** dsp_unused is not used (callers pass null). */
   public DlgPrnPrt(Frame dsp_owner, Object dsp_unused, PrnInfo dsp_info) {
      super(dsp_owner, "Print to Printer", dsp_info);
      dsc_port = m_add_text("Printer port", dsc_info.prnPort);
      dsc_native = m_add_text("Native printer", dsc_info.nativeName);
      dsc_default = m_add_check("Windows default printer", dsc_info.toWinDefPrn);
      m_finish();
   }

   @Override
   protected void m_store() {
      dsc_info.prnPort = dsc_port.getText().trim();
      dsc_info.nativeName = dsc_native.getText().trim();
      dsc_info.toWinDefPrn = dsc_default.getState();
   }
}
