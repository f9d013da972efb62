package hob.print;

/**
Printer interface.
*/
public interface i_printer {

   /**
   Sends data to printer.
   @param b print data
   @param off offset of the data in the buffer
   @param len length of the data
   @param attachment attachment object
   */
   public void m_write (byte[] b, int off, int len, Object attachment);


   /**
   Sets a printer option.
   @param opt_code option code
   @param opt_value option value
   */
   public void m_set_option(int opt_code, Object opt_value);

   /**
   Opens the printer.
   @param param open parameter
   */
   public void m_open(Object param);

   /**
   Closes the printer.
   @param param close parameter
   */
   public void m_close(Object param);
}
