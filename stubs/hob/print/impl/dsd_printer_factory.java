// Stand-in for the printer-driver library (easy, LPD and IP printers) that PrtOut loads by name (outside code).
package hob.print.impl;

import hob.print.i_printer;
import hob.print.i_printer_factory;
import hob.print.i_printer_listener;
import hob.tools.PrnInfo;
import hob.tools.i_callback;
import hob.tools.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Printers as devices. Each takes the scheme (option 48), an open, queued writes and a close, prints
 * on its own thread and reports state 0 (opened), 1 (buffer done) and 2 (closed) to its listener,
 * with error 134283264 on failure. The easy printer writes the file fileNme (mode 0 appends); the IP
 * printer sends the data as they are to prnPort "host[:port]" (9100); the LPD printer hands the job
 * to the queue of prnPort "host[:port][/queue]" (515, "lp") as RFC 1179 describes.
 */
public class dsd_printer_factory implements i_printer_factory {

   public i_printer m_create_easy_printer(i_printer_listener dsp_listener, i_callback dsp_cb, Object dsp_entry, File dsp_dir) {
      return new dsd_printer(0, dsp_listener);
   }

   public i_printer m_create_lpd_printer(i_printer_listener dsp_listener) {
      return new dsd_printer(1, dsp_listener);
   }

   public i_printer m_create_ip_printer(i_printer_listener dsp_listener) {
      return new dsd_printer(2, dsp_listener);
   }

   static class dsd_printer implements i_printer, Runnable {

      private static final int IMS_ERROR = 134283264;
      private static int ims_job_no = 0;
      private final int imc_kind;                // 0 easy (file), 1 LPD, 2 IP
      private final i_printer_listener dsc_listener;
      private final LinkedBlockingQueue<byte[]> dsc_queue = new LinkedBlockingQueue<byte[]>();
      private PrnInfo dsc_info;
      private Socket dsc_socket;
      private OutputStream dsc_out;
      private ByteArrayOutputStream dsc_job;     // LPD: the data file, sent on close

      dsd_printer(int imp_kind, i_printer_listener dsp_listener) {
         imc_kind = imp_kind;
         dsc_listener = dsp_listener;
      }

      public void m_set_option(int imp_code, Object dsp_value) {
         if (imp_code == 48)
            dsc_info = (PrnInfo) dsp_value;
      }

      /** Opens the file or the connection and starts the print thread; reports state 0. */
      public void m_open(Object dsp_param) {
         dsc_queue.clear();
         try {
            if (imc_kind == 0) {
               dsc_out = new FileOutputStream(dsc_info.fileNme, dsc_info.fileMde == 0);
            }
            else {
               String strl_target = dsc_info.prnPort;
               String strl_queue = "lp";
               int iml_slash = strl_target.indexOf('/');
               if (iml_slash >= 0) {
                  strl_queue = strl_target.substring(iml_slash + 1);
                  strl_target = strl_target.substring(0, iml_slash);
               }
               int iml_colon = strl_target.lastIndexOf(':');
               int iml_port = (iml_colon < 0) ? ((imc_kind == 1) ? 515 : 9100) : Integer.parseInt(strl_target.substring(iml_colon + 1));
               dsc_socket = new Socket((iml_colon < 0) ? strl_target : strl_target.substring(0, iml_colon), iml_port);
               dsc_out = dsc_socket.getOutputStream();
               if (imc_kind == 1) {
                  m_lpd_command("\002" + strl_queue + "\n", null);     // receive a printer job
                  dsc_job = new ByteArrayOutputStream();
               }
            }
         }
         catch (Exception ds_e) {
            Log.ds_log.m_log(null, 1000, "Printer " + dsc_info.fileNme + " / " + dsc_info.prnPort + " not available", null, ds_e);
            m_end();
            dsc_listener.m_printer_state_changed(0, IMS_ERROR, dsp_param);
            return;
         }
         new Thread(this, "printer").start();
         dsc_listener.m_printer_state_changed(0, 0, dsp_param);
      }

      public void m_write(byte[] byrp_data, int imp_off, int imp_len, Object dsp_att) {
         dsc_queue.add(Arrays.copyOfRange(byrp_data, imp_off, imp_off + imp_len));
      }

      public void m_close(Object dsp_param) {
         dsc_queue.add(new byte[0]);
      }

      /** Prints the queued buffers until the close mark, then ends the job and reports state 2. */
      public void run() {
         int iml_error = 0;
         try {
            for (byte[] byrl_data = dsc_queue.take(); byrl_data.length > 0; byrl_data = dsc_queue.take()) {
               int iml_rc = 0;
               try {
                  ((dsc_job != null) ? dsc_job : dsc_out).write(byrl_data);
               }
               catch (IOException ds_e) {
                  Log.ds_log.m_log(null, 1000, "Printing failed", null, ds_e);
                  iml_rc = IMS_ERROR;
               }
               dsc_listener.m_printer_state_changed(1, iml_rc, null);
            }
            if (dsc_job != null) {
               String strl_name = String.format("fA%03dlocalhost", ++ims_job_no % 1000);
               byte[] byrl_ctrl = ("Hlocalhost\nP" + System.getProperty("user.name") + "\nld" + strl_name + "\n").getBytes(StandardCharsets.US_ASCII);
               m_lpd_command("\003" + dsc_job.size() + " d" + strl_name + "\n", dsc_job.toByteArray());
               m_lpd_command("\002" + byrl_ctrl.length + " c" + strl_name + "\n", byrl_ctrl);
            }
         }
         catch (Exception ds_e) {
            Log.ds_log.m_log(null, 1000, "Print job failed", null, ds_e);
            iml_error = IMS_ERROR;
         }
         m_end();
         dsc_listener.m_printer_state_changed(2, iml_error, null);
      }

      // Sends an LPD command line and, when given, a file ended by a zero byte; each needs a zero ack.
      private void m_lpd_command(String strp_line, byte[] byrp_file) throws IOException {
         InputStream dsl_in = dsc_socket.getInputStream();
         dsc_out.write(strp_line.getBytes(StandardCharsets.US_ASCII));
         if (dsl_in.read() != 0)
            throw new IOException("LPD refused " + strp_line.trim());
         if (byrp_file != null) {
            dsc_out.write(byrp_file);
            dsc_out.write(0);
            if (dsl_in.read() != 0)
               throw new IOException("LPD refused the file " + strp_line.trim());
         }
      }

      private void m_end() {
         try {
            if (dsc_out != null)
               dsc_out.close();
            if (dsc_socket != null)
               dsc_socket.close();
         }
         catch (IOException ds_e) {
            Log.ds_log.m_log(null, 900, "Close error", null, ds_e);
         }
         dsc_out = null;
         dsc_socket = null;
         dsc_job = null;
      }
   }
}
