/*
 * Checks three parts of CHM: that CHM.serial and CHM.deserObj carry every public Startup field
 * through a PNode and back, that setSysParam reads -u, -h and -s from a command line, and that
 * resource bundles fall back to English for a locale they lack. The tests change the global home,
 * command line user, startup and default locale, and put each back in a finally block.
 */
package hob.tools;

import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.PortalDb;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CHMTest {

   @Test
   void serialThenDeserObjGivesTheSameStartup() throws Exception {
      // Fields are set away from their defaults so that the round trip must really carry each one.
      Startup dsl_st = new Startup();
      dsl_st.user = "anna";
      dsl_st.hostip2 = "backup.example";
      dsl_st.port = 4711;
      dsl_st.ctype = 3;
      dsl_st.secure = true;
      dsl_st.toweb = false;
      PNode dsl_node = new PNode();
      dsl_node.bXML = true;
      dsl_node.writeString("domain", "dom", null);
      // Writing into a node that is already XML and holds "domain" keeps both.
      CHM.serial(dsl_node, dsl_st, false);
      assertTrue(dsl_node.bXML);
      assertEquals("dom", dsl_node.readString("domain", null));
      assertNull(dsl_node.readString("context", null));     // default left out
      Startup dsl_back = new Startup();
      CHM.deserObj(new PNode(dsl_node.toByteArray()), dsl_back);
      // Every public field is compared by reflection, so a field added to Startup is checked too,
      // with its name in the failure message.
      for (Field dsl_f : Startup.class.getFields()) {
         assertEquals(dsl_f.get(dsl_st), dsl_f.get(dsl_back), dsl_f.getName());
      }
   }

   @Test
   void setSysParamReadsOptionsAndStartupFile(@TempDir Path dsp_dir) throws Exception {
      String strl_home = CHM.m_OurHome;
      String strl_title = CHM.get_startup().logonDlgTitle;
      AutoCloseable dsl_keep = PortalDb.m_keep_startup();
      PNode dsl_node = new PNode();
      dsl_node.writeString("logonDlgTitle", "Title from file", "");
      Files.write(dsp_dir.resolve("opts.hxml"), dsl_node.toByteArray());
      try {
         // Home is given with a trailing separator and comes back without it; -s names a file that
         // does not exist.
         CHM.setSysParam(new String[] {"-uanna", "-h" + dsp_dir + File.separator, "-sx-missing"}, null);
         assertEquals("anna", CHM.m_CmdLineUsername);
         assertEquals(dsp_dir.toString(), CHM.m_OurHome);
         assertEquals(strl_title, CHM.get_startup().logonDlgTitle);   // missing file: only logged
         // Three bytes that are no valid node format make a corrupt startup file.
         Files.write(dsp_dir.resolve("bad.hxml"), new byte[] {1, 2, 3});
         CHM.setSysParam(new String[] {"-s" + dsp_dir.resolve("bad.hxml")}, null);
         assertEquals(strl_title, CHM.get_startup().logonDlgTitle);   // corrupt file: only logged
         CHM.setSysParam(new String[] {"-s" + dsp_dir.resolve("opts.hxml")}, null);
         assertEquals("Title from file", CHM.get_startup().logonDlgTitle);
         // A good file sets both the Startup field and the startup node.
         assertEquals("Title from file", CHM.get_startup_pnode().readString("logonDlgTitle", null));
      }
      finally {
         CHM.m_OurHome = strl_home;
         CHM.m_CmdLineUsername = "";
         dsl_keep.close();
      }
   }

   @Test
   void bundlesFallBackToEnglish() {
      Locale dsl_saved = Locale.getDefault();
      try {
         // Italian has no texts of its own here, so the English ones come back.
         Locale.setDefault(Locale.ITALIAN);
         assertEquals("File with Startup options not found. ",
                      CHM.getResourceBundle("hob.hlc.res.RcHlSet").getString("\u8000"));
         Locale.setDefault(Locale.GERMAN);
         assertEquals("Datei mit Startoptionen nicht gefunden. ",
                      CHM.getResourceBundle("hob.hlc.res.RcHlSet").getString("\u8000"));
         // RcDyn_es has no trust-dialog texts; they come from English
         Locale.setDefault(new Locale("es"));
         assertEquals("Trust only now", CHM.getResourceBundle("hob.comm.res.RcDyn").getString("\u0120"));
         // An unknown bundle name still throws instead of falling back.
         assertThrows(MissingResourceException.class, () -> CHM.getResourceBundle("hob.hlc.res.NoSuchBundle"));
      }
      finally {
         Locale.setDefault(dsl_saved);
      }
   }
}
