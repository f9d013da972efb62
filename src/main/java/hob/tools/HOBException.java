package hob.tools;

/**
 * Checked exception that carries a numeric error code, e.g. 6005 or the 6010 range for
 * connection failures and 1001 for an invalid DN.
 */
public class HOBException extends Exception {

   private static final long serialVersionUID = 1L;

   /** The error code given at construction. */
   public int error_code;

   public HOBException(int imp_code, String strp_msg) {
      super(strp_msg);
      error_code = imp_code;
   }

   public HOBException(int imp_code, String strp_msg, Throwable dsp_cause) {
      super(strp_msg, dsp_cause);
      error_code = imp_code;
   }

   /** Class name, error code in brackets and message, e.g. "...(1001): invalid DN". */
   @Override
   public String toString() {
      return getClass().getName() + "(" + error_code + "): " + getMessage();
   }
}
