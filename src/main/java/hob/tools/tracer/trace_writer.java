package hob.tools.tracer;

import hob.tools.CHM;

import java.io.File;

/**
 * Location of the TCP trace files written while tracing is on.
 */
public class trace_writer {

   /** Returns the directory for trace files: the "trace" folder in the user's working directory. */
   public static String m_create_file_path() {
      return CHM.m_OurHome + File.separator + "trace";
   }
}
