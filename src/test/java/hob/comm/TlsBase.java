package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.PNode;
import hob.tools.Startup;

import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the SSL tests: keys made once with keytool, TLS servers on 127.0.0.1, answering the
 * dialogs, and per test a fresh home folder (it holds the user's trust stores) and default startup
 * options. The provider set up by CHM.getSSLsock is dropped after each test.
 */
abstract class TlsBase {

   static final String PW = "secret1";
   private static final String STRS_HOME = CHM.m_OurHome;
   private static Path dsg_keys;

   @TempDir
   Path dsc_home;

   @BeforeEach
   void m_fresh() throws Exception {
      m_reset();
      CHM.m_OurHome = dsc_home.toString();
      System.setProperty("deployment.user.security.trusted.certs", dsc_home.resolve("trusted.certs").toString());
      System.setProperty("deployment.user.security.trusted.clientauthcerts", dsc_home.resolve("trusted.clientcerts").toString());
   }

   @AfterEach
   void m_reset() throws Exception {
      CHM.m_logout();
      Startup dsl_st = CHM.get_startup(), dsl_dflt = new Startup();
      for (Field dsl_f : Startup.class.getFields()) dsl_f.set(dsl_st, dsl_f.get(dsl_dflt));
      CHM.m_OurHome = STRS_HOME;
      System.clearProperty("deployment.user.security.trusted.certs");
      System.clearProperty("deployment.user.security.trusted.clientauthcerts");
      HobContext.removeFeature("applet");
   }

   /** The folder with ca.p12 (self-signed) and a.p12 / a.cer, b.p12 / b.cer (signed by ca). */
   static synchronized Path m_keys() throws Exception {
      if (dsg_keys == null) {
         Path dsl_dir = Files.createTempDirectory("tlskeys");
         String strl_gen = "keytool -genkeypair -alias k -keyalg EC -validity 2 -storepass " + PW + " -keypass " + PW + " -dname CN=";
         m_run(dsl_dir, strl_gen + "ca -keystore ca.p12", strl_gen + "a -keystore a.p12", strl_gen + "b -keystore b.p12");
         String strl_req = "keytool -certreq -alias k -storepass " + PW + " -keystore ";
         m_run(dsl_dir, strl_req + "a.p12 -file a.csr", strl_req + "b.p12 -file b.csr");
         String strl_sign = "keytool -gencert -alias k -keystore ca.p12 -validity 2 -storepass " + PW + " -infile ";
         m_run(dsl_dir, strl_sign + "a.csr -outfile a.cer", strl_sign + "b.csr -outfile b.cer");
         dsg_keys = dsl_dir;
      }
      return dsg_keys;
   }

   /** Runs commands side by side (words split at blanks; keytool of this JVM) in dsp_dir; fails on an error. */
   static void m_run(Path dsp_dir, String... strrp_cmds) throws Exception {
      List<Process> dsl_procs = new ArrayList<>();
      for (String strl_cmd : strrp_cmds) {
         List<String> dsl_cmd = new ArrayList<>(Arrays.asList(strl_cmd.split(" ")));
         if (dsl_cmd.get(0).equals("keytool")) dsl_cmd.set(0, Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
         dsl_procs.add(new ProcessBuilder(dsl_cmd).directory(dsp_dir.toFile()).redirectErrorStream(true).start());
      }
      for (int iml_i = 0; iml_i < strrp_cmds.length; iml_i++) {
         String strl_out = new String(dsl_procs.get(iml_i).getInputStream().readAllBytes());
         assertEquals(0, dsl_procs.get(iml_i).waitFor(), strrp_cmds[iml_i] + ": " + strl_out);
      }
   }

   /** The certificate of a server key, signed by ca. */
   static X509Certificate m_cert(String strp_name) throws Exception {
      try (InputStream dsl_in = Files.newInputStream(m_keys().resolve(strp_name + ".cer"))) {
         return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(dsl_in);
      }
   }

   /** The key of a name with its certificate alone (the self-signed one for ca), in a store of type strp_type. */
   static KeyStore m_key_store(String strp_name, String strp_type, String strp_pw) throws Exception {
      KeyStore dsl_p12 = KeyStore.getInstance("PKCS12"), dsl_ks = KeyStore.getInstance(strp_type);
      try (InputStream dsl_in = Files.newInputStream(m_keys().resolve(strp_name + ".p12"))) {
         dsl_p12.load(dsl_in, PW.toCharArray());
      }
      Certificate dsl_cert = strp_name.equals("ca") ? dsl_p12.getCertificate("k") : m_cert(strp_name);
      dsl_ks.load(null, null);
      dsl_ks.setKeyEntry("k", dsl_p12.getKey("k", PW.toCharArray()), strp_pw.toCharArray(), new Certificate[] {dsl_cert});
      return dsl_ks;
   }

   /** Writes a store with the certificates of the names, as trusted entries, to dsp_file. */
   static void m_trust_store(Path dsp_file, String strp_type, String strp_pw, String... strrp_names) throws Exception {
      KeyStore dsl_ks = KeyStore.getInstance(strp_type);
      dsl_ks.load(null, null);
      for (String strl_n : strrp_names) dsl_ks.setCertificateEntry(strl_n, m_cert(strl_n));
      try (OutputStream dsl_out = Files.newOutputStream(dsp_file)) {
         dsl_ks.store(dsl_out, strp_pw.toCharArray());
      }
   }

   /** Writes userset.hxml in the home folder with one value in its JTE node. */
   void m_userset(String strp_key, String strp_value) throws Exception {
      PNode dsl_node = new PNode();
      dsl_node.getNode("JTE").writeString(strp_key, strp_value, "");
      CHM.writePNode(dsl_node, dsc_home + File.separator, "userset.hxml");
   }

   /** Connects through CHM.getSSLsock on another thread; the future gives the byte the server sent. */
   static CompletableFuture<Integer> m_connect(Server dsp_srv) {
      return CompletableFuture.supplyAsync(() -> {
         try (Socket dsl_s = CHM.getSSLsock(new Socket("127.0.0.1", dsp_srv.m_port()), dsp_srv.m_port(), null)) {
            return dsl_s.getInputStream().read();
         }
         catch (IOException ds_e) {
            throw new CompletionException(ds_e);
         }
      }, dsp_r -> new Thread(dsp_r).start());
   }

   static int m_get(CompletableFuture<Integer> dsp_f) throws Exception {
      return dsp_f.get(30, TimeUnit.SECONDS);
   }

   /** The message of the IOException the connection failed with. */
   static String m_failure(CompletableFuture<Integer> dsp_f) {
      ExecutionException dsl_e = assertThrows(ExecutionException.class, () -> dsp_f.get(30, TimeUnit.SECONDS));
      assertTrue(dsl_e.getCause() instanceof IOException, dsl_e.getCause().toString());
      return dsl_e.getCause().getMessage();
   }

   /**
    * Waits for a showing dialog with a button labelled strp_button, types strp_text (if not null)
    * into its first text field, ticks its check box when bop_check, and presses the button.
    */
   static void m_press(String strp_text, boolean bop_check, String strp_button) throws Exception {
      Window dsl_w = Dlgs.m_wait(dsp_w -> dsp_w instanceof Dialog && Dlgs.m_button(dsp_w, strp_button) != null);
      EventQueue.invokeAndWait(() -> {
         if (strp_text != null) Dlgs.m_all(dsl_w, TextField.class).get(0).setText(strp_text);
         if (bop_check) Dlgs.m_all(dsl_w, Checkbox.class).forEach(dsp_c -> dsp_c.setState(true));
         Dlgs.m_press(dsl_w, strp_button);
      });
   }

   /**
    * TLS server on 127.0.0.1 with the key of a name (see m_key_store); it sends the byte 42 after
    * each handshake. With bop_client it requires a client certificate and keeps its subject.
    */
   static class Server implements AutoCloseable {
      private final SSLServerSocket dsc_ss;
      volatile String strc_client;

      Server(String strp_name, boolean bop_client) throws Exception {
         KeyManagerFactory dsl_kmf = KeyManagerFactory.getInstance("SunX509");
         dsl_kmf.init(m_key_store(strp_name, "PKCS12", PW), PW.toCharArray());
         SSLContext dsl_ctx = SSLContext.getInstance("TLS");
         dsl_ctx.init(dsl_kmf.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] dsrp_chain, String strp_auth) {}
            public void checkServerTrusted(X509Certificate[] dsrp_chain, String strp_auth) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
         }}, null);
         dsc_ss = (SSLServerSocket) dsl_ctx.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
         dsc_ss.setNeedClientAuth(bop_client);
         Thread dsl_t = new Thread(this::m_serve);
         dsl_t.setDaemon(true);
         dsl_t.start();
      }

      int m_port() {
         return dsc_ss.getLocalPort();
      }

      private void m_serve() {
         while (!dsc_ss.isClosed()) {
            try (SSLSocket dsl_s = (SSLSocket) dsc_ss.accept()) {
               dsl_s.setSoTimeout(5000);
               dsl_s.startHandshake();
               if (dsc_ss.getNeedClientAuth())
                  strc_client = ((X509Certificate) dsl_s.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
               dsl_s.getOutputStream().write(42);
               dsl_s.getOutputStream().flush();
               dsl_s.getInputStream().read();   // until the client closes
            }
            catch (IOException ds_e) {
               // refused by the client, or the server is closed
            }
         }
      }

      @Override
      public void close() throws IOException {
         dsc_ss.close();
      }
   }
}
