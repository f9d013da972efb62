/*
 * Tests DSSUP through Ds, a subclass that records the cursor positions and keys the input code
 * hands it, and through the default logger Log14 exposes. One test reads the EBCDIC and Unicode
 * tables under a German default locale and checks the call order writeInPS produces. The other
 * loads the tables that a connection's code page selects, and checks that a missing code page is
 * reported both in a dialog, answered through Dlgs, and in the log.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.te.SchConn;
import hob.te.Soul;
import hob.tools.logging.Log14;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

/** DSSUP's tables and input, with the test as the emulator's data stream. */
class DSSUPTest {

   /** The emulator's data stream: records the cursor moves and keys it is fed. */
   static class Ds extends DSSUP {
      /**
       * Each setCursor appends '@' and the position, each key its character, so one string shows
       * the order of all calls.
       */
      final StringBuilder dsc_seen = new StringBuilder();
      /**
       * Returned by every keyhandle call; the test swaps in another array to change how writeInPS
       * continues.
       */
      int[] imrc_key_ret = new int[4];

      Ds(Soul dsp_soul) {
         m_soul = dsp_soul;
      }

      public int[] setCursor(int imp_pos) { dsc_seen.append('@').append(imp_pos); return null; }
      public int[] keyhandle(int imp_key, int imp_sec) { dsc_seen.append((char) imp_key); return imrc_key_ret; }
      public void setstream(Object dsp_data) {}
      public int[] procstream(byte[] byrp_data, int imp_len) { return null; }
      public int display(int imp_row, int imp_col, char[] crp_num, int[] imrp_attr) { return 0; }
      public void getstatusline(int imp_max, char[] crp_out) {}
      public int[] getFieldsEx() { return null; }
   }

   @Test
   void defaultLanguageTableMapsEbcdicAndInputIsKeyed() {
      Locale dsl_locale = Locale.getDefault();
      // getTable with language -1 is checked under a German default locale; restoring it in
      // finally keeps later tests on their own locale.
      Locale.setDefault(Locale.GERMANY);
      try {
         char[] crl_e2u = (char[]) DSSUP.getTable((short) 1002, -1, false);
         assertEquals('\u00c4', crl_e2u[0x4a]);                  // code page 273
         assertEquals('A', crl_e2u[0xc1]);
         byte[] byrl_u2e = (byte[]) DSSUP.getTable((short) 1102);
         assertEquals(0x4a, byrl_u2e['\u00c4']);
         assertEquals((byte) 0x9f, byrl_u2e[128]);               // Euro in code page 1141
      }
      finally {
         Locale.setDefault(dsl_locale);
      }
      Ds dsl_ds = new Ds(null);
      dsl_ds.writeInPS(5, "ab", 2, false);
      dsl_ds.imrc_key_ret = new int[] {0, 0, 2, 1};             // the emulator asks for the cursor back
      dsl_ds.writeInPS(7, "xyz".toCharArray(), 2, 0, false);
      // '@5ab' comes from the first write; from the second only 'x' and 'y' (count 2), with the
      // cursor set at 7 before each and at 8 after them.
      assertEquals("@5ab@7x@7y@8", dsl_ds.dsc_seen.toString());
   }

   @Test
   void loadTableOfTheSchemeReadsTheCommonTableAndAMissingPageIsReported() throws Exception {
      List<String> dsl_log = new ArrayList<String>();
      Handler dsl_h = new Handler() {
         public void publish(LogRecord dsp_r) { dsl_log.add(dsp_r.getMessage()); }
         public void flush() {}
         public void close() {}
      };
      // Collects the messages of the default logger, where DSSUP's errors are expected; removed in
      // finally so it does not outlive the test.
      Log14.getDss_default_logger().addHandler(dsl_h);
      SchConn dsl_conn = new SchConn();
      dsl_conn.codePage = 0x22;                                  // Cyrillic, code page 1025
      dsl_conn.useEuro = true;
      Ds dsl_ds = new Ds(new Soul(null, dsl_conn, null, null, null));
      try {
         // code page 275 (language 9) is not shipped
         CompletableFuture<Void> dsl_user = Dlgs.m_answer("Error", ds_d -> Dlgs.m_press(ds_d, "OK"));
         assertNull(DSSUP.getTable((short) 1002, 9, false));
         dsl_user.get();
         // The message is matched exactly, with the language number in parentheses.
         assertTrue(dsl_log.contains("Error 4106 (9) - DSSUP"), dsl_log.toString());
         dsl_log.clear();
         // an error box would block LoadTable
         assertTimeoutPreemptively(Duration.ofSeconds(20), dsl_ds::LoadTable, dsl_log::toString);
      }
      finally {
         Log14.getDss_default_logger().removeHandler(dsl_h);
      }
      // The log was cleared before LoadTable, so any "Error" here came from it.
      assertFalse(dsl_log.stream().anyMatch(ds_m -> ds_m.startsWith("Error")), dsl_log.toString());
      assertArrayEquals(new byte[] {-1, -1, 4, 1}, dsl_ds.m_byGCID);   // no Euro page: the base one
      assertEquals('\u0410', dsl_ds.m_cEtoU[0xb9]);
      assertEquals(0x3f, dsl_ds.m_byEURO);
      assertEquals(256, dsl_ds.m_cApl.length);
      assertEquals('A', dsl_ds.m_cApl['A']);
   }
}
