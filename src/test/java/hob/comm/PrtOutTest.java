/*
 * Drives PrtOut as the emulator would, with Open, write, Sync and Close, and queues each code its
 * response callback reports: 0 answers a Sync, and 134283264 ends a failed or cancelled job.
 * Targets, the home directory with localprn.properties, a raw IP printer and an LPD server all
 * live in a temporary directory or on loopback sockets, so each test checks the bytes that
 * actually arrived. A printer thread may still be writing after Close, so file content is polled,
 * and queue reads use timeouts.
 */
package hob.comm;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import hob.tools.CHM;
import hob.tools.PrnInfo;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's print data through PrtOut, with the test as the emulator and as PrtOut's parent. */
class PrtOutTest {

   @TempDir
   Path dsc_dir;
   // The codes the parent's PrinterResponse got.
   private final LinkedBlockingQueue<Integer> dsc_codes = new LinkedBlockingQueue<Integer>();
   /**
    * Home directory from before the test; m_restore puts it back so the redirect to the temp
    * directory does not reach other tests.
    */
   private String strc_home;

   @BeforeEach
   void m_home() {
      strc_home = CHM.m_OurHome;
      // With the home in the temp directory, the localprn.properties that each test writes or
      // reads is the one PrtOut uses for file numbers.
      CHM.m_OurHome = dsc_dir.toString();
   }

   @AfterEach
   void m_restore() {
      CHM.m_OurHome = strc_home;
   }

   private PrtOut m_prt(PrnInfo dsp_info, int imp_type, String strp_target, int imp_mode, boolean bop_prompt) {
      dsp_info.type = imp_type;
      // The same target goes into both fileNme and prnPort, so one helper serves the file types
      // and the port types alike.
      dsp_info.fileNme = strp_target;
      dsp_info.prnPort = strp_target;
      dsp_info.fileMde = imp_mode;
      dsp_info.prompt = bop_prompt;
      // dsc_codes::add is the response callback, so every code PrtOut reports lands in the shared
      // queue in the order reported.
      return new PrtOut(null, dsp_info, dsc_codes::add);
   }

   // One job as the emulator sends it: open, the data, Sync answered with 0, close.
   private void m_job(PrtOut dsp_prt, String... strrp_data) throws Exception {
      dsp_prt.Open();
      for (String strl_data : strrp_data)
         dsp_prt.write(strl_data.getBytes(ISO_8859_1));
      dsp_prt.Sync();
      // A Sync must be answered with 0 within 10 s; the null from a timed-out poll fails this
      // assertion too.
      assertEquals(0, dsc_codes.poll(10, SECONDS));
      dsp_prt.Close();
   }

   // The printer thread may still be writing: waits up to 10 s for the content (null = no file).
   private static void m_expect(String strp_exp, Path dsp_file) throws Exception {
      // 200 tries 50 ms apart give the 10 s; the loop stops early once the content matches, and
      // the last read is what gets asserted.
      for (int iml_i = 0; iml_i < 200 && !String.valueOf(strp_exp).equals(m_read(dsp_file)); iml_i++)
         Thread.sleep(50);
      assertEquals(strp_exp, m_read(dsp_file));
   }

   private static String m_read(Path dsp_file) throws Exception {
      // A missing file reads as null, so tests can assert that a target was never written.
      return Files.exists(dsp_file) ? new String(Files.readAllBytes(dsp_file), ISO_8859_1) : null;
   }

   @Test
   void printsJobsInOrderToPortAndFiles() throws Exception {
      // With FileNumber=41 stored, ### takes the next number padded to three digits: the first job
      // writes out042.prn, the second out043.prn, and 043 is stored back.
      Files.write(dsc_dir.resolve("localprn.properties"), "FileNumber=41\n".getBytes(ISO_8859_1));
      PrtOut dsl_prt = m_prt(new PrnInfo(), 4, dsc_dir.resolve("out###.prn").toString(), 1, false);
      dsl_prt.Open();
      dsl_prt.write("first ".getBytes(ISO_8859_1));
      // Only the 3 bytes from offset 1 of "-job-", that is "job", are written, giving "first job".
      dsl_prt.write("-job-".getBytes(ISO_8859_1), 1, 3);
      // This job closes without a Sync and is still printed, as the out042.prn check below shows.
      dsl_prt.Close();
      m_job(dsl_prt, "second");
      m_expect("first job", dsc_dir.resolve("out042.prn"));
      m_expect("second", dsc_dir.resolve("out043.prn"));
      assertTrue(m_read(dsc_dir.resolve("localprn.properties")).contains("FileNumber=043"));

      Path dsl_file = dsc_dir.resolve("a.prn");
      Files.write(dsl_file, "old;".getBytes(ISO_8859_1));
      // File mode 0 appends both writes after the existing "old;"; mode 2 below replaces the
      // content.
      m_job(m_prt(new PrnInfo(), 4, dsl_file.toString(), 0, false), "app", "ended");
      m_expect("old;appended", dsl_file);
      m_job(m_prt(new PrnInfo(), 4, dsl_file.toString(), 2, false), "new");
      m_expect("new", dsl_file);
      // Type 0 writes the bytes as they are to the port, here a plain file named lpt1, form feed
      // included.
      m_job(m_prt(new PrnInfo(), 0, dsc_dir.resolve("lpt1").toString(), 0, false), "raw\f");
      m_expect("raw\f", dsc_dir.resolve("lpt1"));
   }

   @Test
   void opensWithoutDataKeepTheNextJobsApart() throws Exception {
      PrtOut dsl_prt = m_prt(new PrnInfo(), 4, dsc_dir.resolve("out###.prn").toString(), 1, false);
      // Two Opens and a Close with no data use no file number: with no localprn.properties the
      // next jobs still get 000 and 001.
      dsl_prt.Open();
      dsl_prt.Open();
      dsl_prt.Close();
      m_job(dsl_prt, "one");
      m_job(dsl_prt, "two");
      m_expect("one", dsc_dir.resolve("out000.prn"));
      m_expect("two", dsc_dir.resolve("out001.prn"));
   }

   @Test
   void aFailedWriteOrFileNumberEndsTheJobWithOneError() throws Exception {
      // /dev/full opens but fails every write, which brings up the Error Printing message.
      PrtOut dsl_prt = m_prt(new PrnInfo(), 0, "/dev/full", 0, false);
      dsl_prt.Open();
      dsl_prt.write("a".getBytes(ISO_8859_1));
      Dialog dsl_msg = (Dialog) Dlgs.m_wait(ds_w -> ds_w instanceof Dialog && "Error Printing".equals(((Dialog) ds_w).getTitle()));
      // Data and a Sync sent while the message is open must add no second message and no second
      // code once OK is pressed.
      dsl_prt.write("b".getBytes(ISO_8859_1));
      dsl_prt.Sync();                                          // while the printer shows the error
      Dlgs.m_press(dsl_msg, "OK");
      dsl_prt.Close();
      assertEquals(134283264, dsc_codes.poll(10, SECONDS));   // the job ends: no message for "b"
      assertNull(dsc_codes.poll(1, SECONDS));                   // and no second answer to the Sync

      Path dsl_props = dsc_dir.resolve("localprn.properties");
      Files.write(dsl_props, "FileNumber=41\n".getBytes(ISO_8859_1));
      dsl_prt = m_prt(new PrnInfo(), 4, dsc_dir.resolve("out###.prn").toString(), 1, false);
      m_job(dsl_prt, "first");
      m_expect("first", dsc_dir.resolve("out042.prn"));
      // With FileNumber empty no number can be made, so the second job ends with the error code
      // and out042.prn keeps "first".
      Files.write(dsl_props, "FileNumber=\n".getBytes(ISO_8859_1));   // the number is lost
      dsl_prt.Open();
      dsl_prt.write("second".getBytes(ISO_8859_1));
      dsl_prt.Close();
      assertEquals(134283264, dsc_codes.poll(10, SECONDS));
      assertEquals("first", m_read(dsc_dir.resolve("out042.prn")));
   }

   @Test
   void printDialogsChangeTheTargetOrCancel() throws Exception {
      // prompt true makes PrtOut show the Print to File dialog; Cancel drops the job's data and
      // reports the error code.
      PrtOut dsl_prt = m_prt(new PrnInfo(), 4, dsc_dir.resolve("a.prn").toString(), 2, true);
      CompletableFuture<Void> dsl_user = Dlgs.m_answer("Print to File", ds_d -> Dlgs.m_press(ds_d, "Cancel"));
      dsl_prt.Open();
      dsl_prt.write("lost".getBytes(ISO_8859_1));
      dsl_prt.Close();
      dsl_user.get();
      assertEquals(134283264, dsc_codes.poll(10, SECONDS));
      // The answer is registered before the job starts, so it is waiting when the dialog shows.
      dsl_user = Dlgs.m_answer("Print to File", ds_d -> {
         ((TextField) Dlgs.m_find(ds_d, "File name")).setText(dsc_dir.resolve("b.prn").toString());
         Dlgs.m_press(ds_d, "OK");
      });
      m_job(dsl_prt, "kept");
      dsl_user.get();
      m_expect("kept", dsc_dir.resolve("b.prn"));
      // The typed name replaces the target for this job only through the dialog; a.prn is never
      // created.
      assertNull(m_read(dsc_dir.resolve("a.prn")));

      PrnInfo dsl_info = new PrnInfo();
      // dsl_info is kept so the test can see the dialog's checkbox written back into the PrnInfo.
      dsl_prt = m_prt(dsl_info, 0, dsc_dir.resolve("lpt1").toString(), 0, true);
      dsl_user = Dlgs.m_answer("Print to Printer", ds_d -> {
         ((TextField) Dlgs.m_find(ds_d, "Printer port")).setText(dsc_dir.resolve("lpt2").toString());
         ((Checkbox) Dlgs.m_find(ds_d, "Ask before printing")).setState(false);
         Dlgs.m_press(ds_d, "OK");
      });
      m_job(dsl_prt, "x");
      dsl_user.get();
      m_expect("x", dsc_dir.resolve("lpt2"));
      assertNull(m_read(dsc_dir.resolve("lpt1")));
      // Unticking Ask before printing set prompt to false in the PrnInfo passed to PrtOut.
      assertFalse(dsl_info.prompt);
   }

   @Test
   void printsThroughTheDriversLoadedByName() throws Exception {
      // Both servers listen on loopback with free ports and a backlog of 5, so a client can
      // connect before accept is reached.
      try (ServerSocket dsl_ip = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
           ServerSocket dsl_lpd = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
         // One task plays the IP printer for two jobs and then the LPD server, so the LPD
         // connection waits in the backlog until both IP jobs are read.
         CompletableFuture<String> dsl_got = CompletableFuture.supplyAsync(() -> m_ip_jobs(dsl_ip) + "|" + m_lpd_job(dsl_lpd));
         // Type 3 with host:port prints raw over TCP, one connection per job: A1 and A2 arrive
         // together as one job, B as the next.
         PrtOut dsl_prt = m_prt(new PrnInfo(), 3, "127.0.0.1:" + dsl_ip.getLocalPort(), 0, false);
         dsl_prt.Open();
         dsl_prt.write("A1".getBytes(ISO_8859_1));
         dsl_prt.write("A2".getBytes(ISO_8859_1));
         dsl_prt.Close();
         m_job(dsl_prt, "B");
         // Type 2 with host:port/queue sends an LPD job; the queue raw and both writes come back
         // as raw:lpd data.
         m_job(m_prt(new PrnInfo(), 2, "127.0.0.1:" + dsl_lpd.getLocalPort() + "/raw", 0, false), "lpd ", "data");
         assertEquals("A1A2,B|raw:lpd data", dsl_got.get(10, SECONDS));
      }
      Path dsl_file = dsc_dir.resolve("easy.prn");
      Files.write(dsl_file, "1".getBytes(ISO_8859_1));
      // Type 1 with a file target and mode 0 keeps the existing 1 and adds 2.
      m_job(m_prt(new PrnInfo(), 1, dsl_file.toString(), 0, false), "2");
      m_expect("12", dsl_file);
   }

   // Plays a raw IP printer for two jobs, one connection each.
   private static String m_ip_jobs(ServerSocket dsp_ss) {
      StringBuilder dsl_sb = new StringBuilder();
      for (int iml_i = 0; iml_i < 2; iml_i++) {
         try (Socket dsl_s = dsp_ss.accept()) {
            // readAllBytes returns only when the client closes the connection, so each entry is
            // everything one job sent.
            dsl_sb.append(iml_i == 0 ? "" : ",").append(new String(dsl_s.getInputStream().readAllBytes(), ISO_8859_1));
         }
         catch (Exception ds_e) {
            throw new IllegalStateException(ds_e);
         }
      }
      return dsl_sb.toString();
   }

   // Plays an LPD server for one job: acknowledges each command and file; gives "queue:data file".
   private static String m_lpd_job(ServerSocket dsp_ss) {
      try (Socket dsl_s = dsp_ss.accept()) {
         DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
         OutputStream dsl_out = dsl_s.getOutputStream();
         // The first line is the receive-job command byte followed by the queue name; substring(1)
         // keeps the name.
         String strl_ret = m_line(dsl_in).substring(1) + ":";
         dsl_out.write(0);
         for (int iml_i = 0; iml_i < 2; iml_i++) {
            String strl_cmd = m_line(dsl_in);
            dsl_out.write(0);
            // A subcommand line holds a command byte, the byte count, a space and a file name;
            // count + 1 bytes are read because the file is followed by a zero byte, as RFC 1179
            // specifies.
            byte[] byrl_file = new byte[Integer.parseInt(strl_cmd.substring(1, strl_cmd.indexOf(' '))) + 1];
            dsl_in.readFully(byrl_file);
            dsl_out.write(0);
            // Command byte 3 marks the data file; the control file is read and acknowledged but
            // not kept, and the trailing zero byte is dropped.
            if (strl_cmd.charAt(0) == 3)
               strl_ret += new String(byrl_file, 0, byrl_file.length - 1, ISO_8859_1);
         }
         return strl_ret;
      }
      catch (Exception ds_e) {
         throw new IllegalStateException(ds_e);
      }
   }

   private static String m_line(DataInputStream dsp_in) throws Exception {
      StringBuilder dsl_sb = new StringBuilder();
      // Reads one byte at a time up to the newline, which is not kept; each byte becomes one char.
      for (int iml_c = dsp_in.read(); iml_c != '\n'; iml_c = dsp_in.read())
         dsl_sb.append((char) iml_c);
      return dsl_sb.toString();
   }
}
