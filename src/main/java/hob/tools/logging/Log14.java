package hob.tools.logging;

import java.util.logging.Logger;

/**
 * Access to the java.util.logging logger behind {@link Log}. Callers use it to skip costly
 * logging when a level is off.
 */
public class Log14 {

   // The default logger, named after the Log class.
   private static final Logger dsg_default_logger = Logger.getLogger(Log.class.getName());

   /** Returns the logger that Log writes to when no logger is given. */
   public static Logger getDss_default_logger() {
      return dsg_default_logger;
   }
}
