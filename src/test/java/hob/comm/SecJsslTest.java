/*
 * Makes TLS connections with the JSSE provider against local test servers from TlsBase, answering
 * the trust, password and PIN dialogs with m_press. Each test puts its stores into the test home
 * and sets Startup fields such as action_untrusted_cert and user_keystore. It then checks the byte
 * 42 the server sends, the HSSL-RET code of a failure, or the client certificate subject a server
 * saw. CHM.m_logout between connections drops the SSL context, so a later connection shows what
 * was stored rather than what was resumed.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.Startup;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import javax.net.ssl.X509TrustManager;
import javax.swing.JFileChooser;
import org.junit.jupiter.api.Test;

/** CHM.getSSLsock through JSSE (Sec_jssl, the default provider) with Trust_manager. */
class SecJsslTest extends TlsBase {

   /**
    * The SoftHSM PKCS#11 library: named in kt.cfg for keytool, chosen in the library dialog, and
    * expected afterwards in userset.hxml.
    */
   private static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";

   @Test
   void untrustedServerIsAskedAboutAndTrustAlwaysIsKept() throws Exception {
      try (Server dsl_a = new Server("a", false); Server dsl_b = new Server("b", false)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         m_press(null, false, "Trust only now");
         assertEquals(42, m_get(dsl_f));
         CHM.m_logout();                               // a new SSL context: nothing to resume
         dsl_f = m_connect(dsl_a);
         m_press(null, false, "Trust Always");         // asked again: "only now" was not kept
         assertEquals(42, m_get(dsl_f));
         dsl_f = m_connect(dsl_b);                     // the same issuer as a
         // b needs its own answer: trusting a did not trust their common issuer.
         m_press(null, false, "Trust Always");
         assertEquals(42, m_get(dsl_f));
         CHM.m_logout();
         CHM.get_startup().action_untrusted_cert = 1;  // from here an unknown server is refused
         // These connect without a dialog only because both Trust Always answers were stored,
         // since unknown servers are now refused.
         assertEquals(42, m_get(m_connect(dsl_a)));
         assertEquals(42, m_get(m_connect(dsl_b)));
      }
   }

   @Test
   void untrustedServerIsRefused() throws Exception {
      try (Server dsl_a = new Server("a", false)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         m_press(null, false, "Do not Trust");
         // Do not Trust fails the connection with HSSL-RET-6052.
         assertTrue(m_failure(dsl_f).contains("HSSL-RET-6052"));
         CHM.get_startup().action_untrusted_cert = 1;  // refused without asking
         assertTrue(m_failure(m_connect(dsl_a)).contains("HSSL-RET-6052"));
      }
   }

   @Test
   void clientKeyOfTheJksStoreIsSent() throws Exception {
      // b's key becomes the client key and a goes into trusted.certs, so the server is trusted
      // without a question and only the store password is asked.
      m_client_store();
      m_trust_store(dsc_home.resolve("trusted.certs"), "JKS", "", "a");
      CHM.get_startup().user_keystore = 1;
      try (Server dsl_a = new Server("a", true)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         m_press("wrong-pw", false, "OK");             // PIN dialog: a wrong password asks again
         m_press("userpw1", false, "OK");
         assertEquals(42, m_get(dsl_f));
         // The server saw the subject of b's certificate.
         assertEquals("CN=b", dsl_a.strc_client);
      }
   }

   @Test
   void keystoreErrorsAreReported() throws Exception {
      m_client_store();
      Startup dsl_st = CHM.get_startup();
      dsl_st.user_keystore = 1;
      try (Server dsl_a = new Server("a", true)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         // Cancelling the key store prompt ends the connection with 6053.
         m_press(null, false, "Cancel");
         assertTrue(m_failure(dsl_f).contains("HSSL-RET-6053"));
         HOBException dsl_e = assertThrows(HOBException.class, () -> new Sec_jssl().m_get_trustmanager("wrong-pw".toCharArray()));
         assertEquals(6053, dsl_e.error_code);
         // Eight bytes that are no key store make the client store unreadable.
         Files.write(dsc_home.resolve("trusted.clientcerts"), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
         String strl_msg = m_failure(m_connect(dsl_a));                // the store's own error, not a ClassCastException
         assertTrue(strl_msg.contains("Invalid keystore format") && strl_msg.contains("HSSL-RET-6053"), strl_msg);
      }
   }

   @Test
   void clientKeyOnPkcs11TokenWithPin() throws Exception {
      String strl_conf = System.getenv("SOFTHSM2_CONF");
      assertNotNull(strl_conf, "SOFTHSM2_CONF is set for the tests in pom.xml");
      Path dsl_tokens = Files.createDirectories(dsc_home.resolve("tokens"));
      // The SoftHSM configuration named by SOFTHSM2_CONF is rewritten to keep its tokens under the
      // test home.
      Files.writeString(Path.of(strl_conf), "directories.tokendir = " + dsl_tokens + "\nobjectstore.backend = file\n");
      // Creates a token labelled hob with user PIN 1234 in the first free slot.
      m_run(dsc_home, "softhsm2-util --init-token --free --label hob --pin 1234 --so-pin 123456");
      Files.writeString(dsc_home.resolve("kt.cfg"), "name=kt\nlibrary=" + LIB + "\n");
      // keytool writes an EC key pair with subject CN=token onto the token through SunPKCS11 and
      // kt.cfg; keystore NONE with store type PKCS11 is how keytool addresses a token.
      m_run(dsc_home, "keytool -genkeypair -alias tok -keyalg EC -dname CN=token -keystore NONE -storetype PKCS11 "
            + "-addprovider SunPKCS11 -providerArg kt.cfg -storepass 1234");
      m_trust_store(dsc_home.resolve("trusted.certs"), "JKS", "", "a");
      // user_keystore 2 makes the client key come from the PKCS#11 token.
      CHM.get_startup().user_keystore = 2;
      try (Server dsl_a = new Server("a", true)) {
         CompletableFuture<Integer> dsl_f = m_connect(dsl_a);
         Dlgs.m_answer("HOB - Open PKCS#11 Library", ds_d -> {   // no userset.hxml yet: the user picks the library
            JFileChooser dsl_fc = Dlgs.m_all(ds_d, JFileChooser.class).get(0);
            dsl_fc.setSelectedFile(new File(LIB));
            dsl_fc.approveSelection();
         }).get();
         m_press("1234", false, "OK");                  // PIN dialog of Gui_callback_handler
         assertEquals(42, m_get(dsl_f));
         assertEquals("CN=token", dsl_a.strc_client);
         CHM.m_logout();
         // The chosen library was saved under JTE as pkcs11_library in userset.hxml.
         assertEquals(LIB, CHM.getPNode(dsc_home.resolve("userset.hxml").toString()).getNode("JTE").readString("pkcs11_library", null));
         dsl_a.strc_client = null;
         Sec_jssl dsl_jssl = new Sec_jssl();           // the token's key stays after the trust manager is built
         dsl_jssl.m_get_trustmanager("1234".toCharArray());
         // The factory from m_get_factory(null, null) presents the token key without going through
         // CHM.
         try (Socket dsl_s = dsl_jssl.m_get_factory(null, null).createSocket("127.0.0.1", dsl_a.m_port())) {
            assertEquals(42, dsl_s.getInputStream().read());
         }
         assertEquals("CN=token", dsl_a.strc_client);
         dsl_jssl.m_logout();
      }
   }

   @Test
   void factoryAndTrustManagerFromTheStores() throws Exception {
      m_trust_store(dsc_home.resolve("trusted.certs"), "JKS", "", "a");
      // Unknown servers are refused, so the trust manager accepts a from trusted.certs and throws
      // for b without a dialog.
      CHM.get_startup().action_untrusted_cert = 1;
      Sec_jssl dsl_jssl = new Sec_jssl();
      X509TrustManager dsl_tm = dsl_jssl.m_get_trustmanager(null);
      dsl_tm.checkServerTrusted(new X509Certificate[] {m_cert("a")}, "ECDHE_ECDSA");
      assertThrows(CertificateException.class, () -> dsl_tm.checkServerTrusted(new X509Certificate[] {m_cert("b")}, "ECDHE_ECDSA"));
      try (Server dsl_a = new Server("a", false); Socket dsl_s = dsl_jssl.m_get_factory(null, null).createSocket("127.0.0.1", dsl_a.m_port())) {
         assertEquals(42, dsl_s.getInputStream().read());
      }
   }

   /** The user's client key store: b's key, password userpw1. */
   private void m_client_store() throws Exception {
      KeyStore dsl_ks = m_key_store("b", "JKS", "userpw1");
      try (OutputStream dsl_out = Files.newOutputStream(dsc_home.resolve("trusted.clientcerts"))) {
         // Saved with the password that the dialog must later receive.
         dsl_ks.store(dsl_out, "userpw1".toCharArray());
      }
   }
}
