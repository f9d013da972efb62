/*
 * Connects with sec_provider 1, which takes its files from CertificatePath: hclient.cfg, the
 * PKCS12 store hclient.cdb holding b, and hclient.pwd once the password is saved. The first test
 * answers the password, message and certificate dialogs in order. It then checks that the saved
 * answers let later connections through without dialogs and that a rejected server fails. The
 * second test calls askUserShowDialog directly.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.ssl.HCERWTXT;
import hob.tools.CHM;
import hob.tools.HobContext;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

/** CHM.getSSLsock through the separate SSL library (sec and the hob.ssl stand-in). */
class SecTest extends TlsBase {

   @Test
   @SuppressWarnings("removal")
   void passwordPromptCertificateQuestionsAndFactory() throws Exception {
      Path dsl_certs = Files.createDirectories(dsc_home.resolve("certs"));
      m_userset("CertificatePath", dsl_certs + File.separator);
      Files.writeString(dsl_certs.resolve("hclient.cfg"), "cdb=yes\nprotocols=TLSv1.3,TLSv1.2\n");
      // hclient.cdb is a PKCS12 store with password sslpw12 that holds b, so b is trusted and a
      // and ca are not.
      m_trust_store(dsl_certs.resolve("hclient.cdb"), "PKCS12", "sslpw12", "b");
      CHM.get_startup().sec_provider = 1;
      HobContext.setFeature("applet", new java.applet.Applet() {   // its page asks for the "save password" box
         public String getParameter(String strp_name) {
            return "passwordCheckBox".equals(strp_name) ? "yes" : null;
         }
      });
      try (Server dsl_a = new Server("a", false); Server dsl_b = new Server("b", false); Server dsl_ca = new Server("ca", false)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         m_press("wrong-pw", true, "OK");            // commpw: no hclient.pwd yet
         m_press(null, false, "OK");                 // message: invalid password
         m_press("sslpw12", true, "OK");             // commpw again, "save password" ticked
         m_press(null, false, "Accept always");      // CertPoInfoDlgAWT: a is not in hclient.cdb
         assertEquals(42, m_get(dsl_f));
         // The ticked box stored the password in hclient.pwd in exactly this form.
         assertEquals("PWD1:sslpw12", Files.readString(dsl_certs.resolve("hclient.pwd")));
         CHM.m_logout();
         assertEquals(42, m_get(m_connect(dsl_a)));  // saved password and decision: no dialog
         assertEquals(42, m_get(m_connect(dsl_b)));  // trusted by hclient.cdb
         dsl_f = m_connect(dsl_ca);
         m_press(null, false, "Reject");
         // Rejecting ca fails the connection with an HSSL-RET code.
         assertTrue(m_failure(dsl_f).contains("HSSL-RET"));
         sec dsl_sec = new sec();
         // m_init(null, false) prepares this sec instance so that m_get_factory alone can make a
         // socket to b.
         dsl_sec.m_init(null, false);
         try (Socket dsl_s = dsl_sec.m_get_factory(null, null).createSocket("127.0.0.1", dsl_b.m_port())) {
            assertEquals(42, dsl_s.getInputStream().read());
         }
      }
   }

   @Test
   void certificateQuestionWithoutAKnownFlag() throws Exception {
      HCERWTXT dsl_txt = new HCERWTXT();
      dsl_txt.SF = 1;
      sec dsl_sec = new sec();
      for (int iml_flags : new int[] {1, 1 | 0x20}) {       // ask only; intermediate flag, yet every certificate valid
         // askUserShowDialog waits for the dialog's answer, so it runs on another thread while
         // m_press answers Reject, which yields 0.
         CompletableFuture<Integer> dsl_f = CompletableFuture.supplyAsync(() -> dsl_sec.askUserShowDialog(iml_flags, new HCERWTXT[] {dsl_txt}, 1, null));
         m_press(null, false, "Reject");
         assertEquals(0, m_get(dsl_f));
      }
   }
}
