package hob.print;

/**
Printer listener interface, see {@link i_printer i_printer}.
*/
public interface i_printer_listener {
   /**
   Printer state is changed.

   @param i_new_state new printer state
   @param i_error error type in case of error
   @param ol_attachment attachment object passed by {@link i_printer#m_write(byte [], int, int, Object)}
   */
   public void m_printer_state_changed(int i_new_state, int i_error, Object ol_attachment);
}
