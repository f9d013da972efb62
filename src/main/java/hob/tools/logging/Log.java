package hob.tools.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Central logging facade on java.util.logging. Levels are the int values of
 * java.util.logging.Level (1000 SEVERE, 900 WARNING, 800 INFO, 500 FINE, 400 FINER). The logger
 * argument is null (the default logger of {@link Log14}), a handle from {@link #m_get_logger}
 * or a logger name. No method throws.
 */
public class Log {

   /** The shared instance all callers log through. */
   public static Log ds_log = new Log();

   // Finds the first caller outside this class, so records name the real source.
   private static final StackWalker dsg_walker = StackWalker.getInstance();

   /** Returns the logger handle for a name; pass it as the logger argument. */
   public Logger m_get_logger(String strp_name) {
      return Logger.getLogger(strp_name);
   }

   /** Tells whether a message of this level would be written to the logger. */
   public boolean m_is_loggable(Object dsp_logger, int imp_level) {
      return m_logger(dsp_logger).isLoggable(Level.parse(Integer.toString(imp_level)));
   }

   /** Logs at INFO on the default logger. */
   public void m_info(String strp_msg) {
      m_log(null, 800, strp_msg, null, null);
   }

   /**
    * Logs a message. A non-null message id (number or text) is put in front as "[id] ", the
    * throwable is attached to the record.
    */
   public void m_log(Object dsp_logger, int imp_level, String strp_msg, Object dsp_id, Throwable dsp_thrown) {
      Logger dsl_logger = m_logger(dsp_logger);
      Level dsl_level = Level.parse(Integer.toString(imp_level));
      if (!dsl_logger.isLoggable(dsl_level))
         return;
      StackWalker.StackFrame dsl_frame = dsg_walker.walk(ds_s -> ds_s.filter(ds_f -> !ds_f.getClassName().equals(Log.class.getName())).findFirst()).orElse(null);
      String strl_msg = (dsp_id == null) ? strp_msg : "[" + dsp_id + "] " + strp_msg;
      if (dsl_frame == null)
         dsl_logger.log(dsl_level, strl_msg, dsp_thrown);
      else
         dsl_logger.logp(dsl_level, dsl_frame.getClassName(), dsl_frame.getMethodName(), strl_msg, dsp_thrown);
   }

   /** Writes a hex dump of the whole array at FINER. */
   public void m_trace(Object dsp_logger, String strp_title, byte[] byrp_data) {
      m_trace(dsp_logger, strp_title, byrp_data, 0, (byrp_data == null) ? 0 : byrp_data.length);
   }

   /** Writes a hex dump of len bytes from off at FINER: offset, 16 bytes in hex, then as text. */
   public void m_trace(Object dsp_logger, String strp_title, byte[] byrp_data, int imp_off, int imp_len) {
      if (!m_is_loggable(dsp_logger, 400))
         return;
      if (byrp_data == null) {
         m_log(dsp_logger, 400, strp_title + " (no data)", null, null);
         return;
      }
      StringBuilder dsl_sb = new StringBuilder(strp_title).append(" (").append(imp_len).append(" bytes)");
      for (int iml_row = 0; iml_row < imp_len; iml_row += 16) {
         dsl_sb.append(String.format("%n%04X ", iml_row));
         StringBuilder dsl_text = new StringBuilder();
         for (int iml_i = iml_row; iml_i < iml_row + 16; iml_i++) {
            if (iml_i >= imp_len) {
               dsl_sb.append("   ");
               continue;
            }
            int iml_b = byrp_data[imp_off + iml_i] & 0xFF;
            dsl_sb.append(String.format(" %02X", iml_b));
            dsl_text.append((iml_b >= 0x20 && iml_b < 0x7F) ? (char) iml_b : '.');
         }
         dsl_sb.append("  ").append(dsl_text);
      }
      m_log(dsp_logger, 400, dsl_sb.toString(), null, null);
   }

   // null gives the default logger, a Logger itself, anything else is taken as a logger name.
   private static Logger m_logger(Object dsp_logger) {
      if (dsp_logger == null)
         return Log14.getDss_default_logger();
      if (dsp_logger instanceof Logger)
         return (Logger) dsp_logger;
      return Logger.getLogger(dsp_logger.toString());
   }
}
