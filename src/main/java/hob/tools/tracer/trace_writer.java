/*
 * Wraps a socket, when the trace settings name its remote port, in a socket that logs every block
 * it sends and receives as a hex dump into a file of its own. m_trace_socket checks the settings,
 * numbers and names the file, and builds a java.util.logging Logger with a StreamHandler writing
 * to that file. The wrapper passes that logger to Log.m_trace for each read or write and flushes
 * the handler after each dump. Its two streams are made once per socket on first request, and
 * close() detaches and closes the handler after closing the traced socket.
 */
package hob.tools.tracer;

import hob.tools.CHM;
import hob.tools.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * TCP tracing: a traced socket writes every block it sends and receives as a hex dump into a
 * trace file of its own in the folder m_create_file_path() gives.
 */
public class trace_writer {

   /**
    * Incremented under the class lock in m_trace_socket, so two sockets traced in the same
    * millisecond still get distinct file names.
    */
   private static int ing_files = 0;   // numbers the trace files of this process

   /** Returns the directory for trace files: the "trace" folder in CHM.m_OurHome. */
   public static String m_create_file_path() {
      return CHM.m_OurHome + File.separator + "trace";
   }

   /**
    * Returns dsp_socket wrapped so that its traffic is traced, when strp_settings ("*", or the
    * remote ports to trace separated by ',' or ';') names its port; else dsp_socket itself.
    * The trace goes to m_create_file_path()/tcp_&lt;host&gt;_&lt;port&gt;_&lt;millis&gt;_&lt;n&gt;.trc.
    */
   public static Socket m_trace_socket(Socket dsp_socket, String strp_settings) throws IOException {
      // Padding with commas on both ends lets each entry be matched whole as ",entry,", so 80 does
      // not match 8080; semicolons become commas and spaces are dropped. Example: "80; 443" gives
      // ",80,443,", which contains ",443," for a socket on port 443. A null settings string throws
      // NullPointerException here.
      String strl_set = "," + strp_settings.replace(';', ',').replace(" ", "") + ",";
      // getPort() is the remote port, so the match is on the peer's port, not the local one.
      if (!strl_set.contains(",*,") && !strl_set.contains("," + dsp_socket.getPort() + ",")) {
         return dsp_socket;
      }
      int inl_no;
      synchronized (trace_writer.class) {
         inl_no = ++ing_files;
      }
      // Colons of an IPv6 address become dots so the host part of the name has none; the
      // millisecond time plus the counter keep names apart.
      File dsl_file = new File(m_create_file_path(), "tcp_" + dsp_socket.getInetAddress().getHostAddress().replace(':', '.')
                               + "_" + dsp_socket.getPort() + "_" + System.currentTimeMillis() + "_" + inl_no + ".trc");
      // Creates the trace folder on first use; the result is not checked, so a folder that cannot
      // be made surfaces as the FileOutputStream's FileNotFoundException on the next line.
      dsl_file.getParentFile().mkdirs();
      StreamHandler dsl_handler = new StreamHandler(new FileOutputStream(dsl_file), new SimpleFormatter());
      dsl_handler.setLevel(Level.ALL);
      // Naming the logger after the file gives each traced socket its own logger. Without parent
      // handlers the dumps stay out of the normal log, and Level.ALL on both logger and handler
      // lets Log.m_trace's FINER (400) check pass.
      Logger dsl_logger = Logger.getLogger("tcptrace." + dsl_file.getName());
      dsl_logger.setUseParentHandlers(false);
      dsl_logger.setLevel(Level.ALL);
      dsl_logger.addHandler(dsl_handler);
      // Written to the default logger at INFO (800), so the normal log tells where the trace file
      // is.
      Log.ds_log.m_log(null, 800, "TCP trace of " + dsp_socket.getRemoteSocketAddress() + " in " + dsl_file, null, null);
      return new dsd_trace_socket(dsp_socket, dsl_logger, dsl_handler);
   }

   /** The socket handed out while tracing: forwards everything to the traced socket. */
   private static class dsd_trace_socket extends Socket {
      private final Socket ds_socket;
      private final Logger ds_logger;
      private final StreamHandler ds_handler;
      private InputStream ds_in;
      private OutputStream ds_out;

      dsd_trace_socket(Socket dsp_socket, Logger dsp_logger, StreamHandler dsp_handler) {
         ds_socket = dsp_socket;
         ds_logger = dsp_logger;
         ds_handler = dsp_handler;
      }

      /**
       * Skips zero-length writes and end-of-stream reads (read returns -1), and flushes after each
       * dump so the file is current even while the socket stays open.
       */
      private void m_trace(String strp_title, byte[] byrp_data, int inp_off, int inp_len) {
         if (inp_len > 0) {
            Log.ds_log.m_trace(ds_logger, strp_title, byrp_data, inp_off, inp_len);
            ds_handler.flush();
         }
      }

      /**
       * Synchronized with one-time creation, so every caller gets the same wrapping stream; its
       * read() goes through the array read, so single bytes are traced too.
       */
      public synchronized InputStream getInputStream() throws IOException {
         if (ds_in == null) {
            ds_in = new FilterInputStream(ds_socket.getInputStream()) {
               public int read() throws IOException {
                  byte[] byrl_b = new byte[1];
                  return (read(byrl_b, 0, 1) < 0) ? -1 : byrl_b[0] & 0xFF;
               }
               public int read(byte[] byrp_b, int inp_off, int inp_len) throws IOException {
                  // Traced after the read, using the count actually read, so only received bytes
                  // are dumped.
                  int inl_n = in.read(byrp_b, inp_off, inp_len);
                  m_trace("received", byrp_b, inp_off, inl_n);
                  return inl_n;
               }
            };
         }
         return ds_in;
      }

      public synchronized OutputStream getOutputStream() throws IOException {
         if (ds_out == null) {
            ds_out = new FilterOutputStream(ds_socket.getOutputStream()) {
               public void write(int inp_b) throws IOException {
                  write(new byte[] {(byte) inp_b}, 0, 1);
               }
               public void write(byte[] byrp_b, int inp_off, int inp_len) throws IOException {
                  // Traced before forwarding, so the block is in the trace even if the write then
                  // fails.
                  m_trace("sent", byrp_b, inp_off, inp_len);
                  out.write(byrp_b, inp_off, inp_len);
               }
            };
         }
         return ds_out;
      }

      public void close() throws IOException {
         try {
            // The finally removes and closes the handler even when closing the socket throws,
            // which releases the trace file.
            ds_socket.close();
         }
         finally {
            ds_logger.removeHandler(ds_handler);
            ds_handler.close();
         }
      }

      /**
       * Options, shutdowns and addresses forward to the traced socket, so callers see its state,
       * not that of the unconnected base Socket.
       */
      public void setSoTimeout(int inp_timeout) throws java.net.SocketException { ds_socket.setSoTimeout(inp_timeout); }
      public int getSoTimeout() throws java.net.SocketException { return ds_socket.getSoTimeout(); }
      public void setTcpNoDelay(boolean bop_on) throws java.net.SocketException { ds_socket.setTcpNoDelay(bop_on); }
      public void shutdownInput() throws IOException { ds_socket.shutdownInput(); }
      public void shutdownOutput() throws IOException { ds_socket.shutdownOutput(); }
      public InetAddress getInetAddress() { return ds_socket.getInetAddress(); }
      public InetAddress getLocalAddress() { return ds_socket.getLocalAddress(); }
      public int getPort() { return ds_socket.getPort(); }
      public int getLocalPort() { return ds_socket.getLocalPort(); }
      public SocketAddress getRemoteSocketAddress() { return ds_socket.getRemoteSocketAddress(); }
      public SocketAddress getLocalSocketAddress() { return ds_socket.getLocalSocketAddress(); }
      public boolean isConnected() { return ds_socket.isConnected(); }
      public boolean isClosed() { return ds_socket.isClosed(); }
      public String toString() { return "traced " + ds_socket; }
   }
}
