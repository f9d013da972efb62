/*
 * Drives real connections made by HlSet.getSocket, cipset and jswspkrb5ts101 against local
 * servers: an echo server, a TLS server from TlsBase, tinyproxy processes, a Gateway started in
 * this process and, in the last test, a Kerberos KDC. Helpers start these on loopback ports, build
 * Startup records with encrypted passwords and turn expected HOBException failures into their
 * error codes. Proxy system properties, CHM.vRD_VPN, CHM.osType and System.out are changed by some
 * tests and reset in finally blocks.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.appsrv.SetServer;
import hob.gateway.Gateway;
import hob.hlc.HlSet;
import hob.hlc.PortalDb;
import hob.hlc.cipset;
import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.Startup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import javax.security.auth.Subject;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Connections directly, through HTTP proxies (tinyproxy) and through the gateway stand-in. */
class GatewayTest extends TlsBase {

   static int m_free_port() throws IOException {
      // Port 0 lets the system pick a free port; it is returned after the socket closes, so it is
      // known free but not held, and tests use it both for servers they start and as a port where
      // nothing listens.
      try (ServerSocket dsl_s = new ServerSocket(0)) {
         return dsl_s.getLocalPort();
      }
   }

   /** A plain server on 127.0.0.1 that sends back what it gets. */
   static ServerSocket m_echo() throws IOException {
      // Backlog 5, bound to the loopback address only.
      ServerSocket dsl_ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
      Thread dsl_t = new Thread(() -> {
         while (true) {
            try {
               // Each connection gets its own thread that copies input back to output until the
               // client closes; accept failing, as when the server socket is closed, ends the
               // loop.
               Socket dsl_s = dsl_ss.accept();
               new Thread(() -> {
                  try (dsl_s) {
                     dsl_s.getInputStream().transferTo(dsl_s.getOutputStream());
                  } catch (IOException ds_e) {
                     // client gone
                  }
               }).start();
            } catch (IOException ds_e) {
               return;
            }
         }
      });
      // Daemon, so the accepting thread never keeps the JVM alive.
      dsl_t.setDaemon(true);
      dsl_t.start();
      return dsl_ss;
   }

   /** Checks that the socket reaches the echo server, then closes it. */
   static void m_echoes(Socket dsp_s) throws IOException {
      try (dsp_s) {
         // One byte out and the same byte back proves the whole path; try-with-resources closes
         // the socket it was given.
         dsp_s.getOutputStream().write(7);
         assertEquals(7, dsp_s.getInputStream().read());
      }
   }

   /** The gateway with key a (trusted by the user), the users ("user:password,...") and the services. */
   Gateway m_gateway(String strp_users, String... strrp_services) throws Exception {
      // A PKCS12 store with key "a" for the gateway, and a trust store holding "a" so the client
      // accepts the gateway's certificate.
      Path dsl_key = dsc_home.resolve("gw.p12");
      try (OutputStream dsl_out = Files.newOutputStream(dsl_key)) {
         m_key_store("a", "PKCS12", PW).store(dsl_out, PW.toCharArray());
      }
      m_trust_store(dsc_home.resolve("trusted.certs"), "JKS", "", "a");
      // Argument order: port "0", key file, store password, user list, then each service spec as
      // given.
      List<String> dsl_args = new ArrayList<>(List.of("0", dsl_key.toString(), PW, strp_users));
      dsl_args.addAll(List.of(strrp_services));
      return Gateway.m_start(dsl_args.toArray(new String[0]));
   }

   static Startup m_startup(String strp_user, String strp_pw) throws Exception {
      Startup dsl_su = new Startup();
      dsl_su.user = strp_user;
      // The password is stored as HlSet.m_encrypt_password gives it for this user, as the
      // connection code takes it.
      dsl_su.password = HlSet.m_encrypt_password(strp_pw, strp_user);
      return dsl_su;
   }

   static Vector<Object> m_list(Object... dsrp_pairs) {
      return new Vector<>(List.of(dsrp_pairs));
   }

   static int m_code(Executable dsp_e) {
      // Fails the test unless the call throws HOBException, and returns its error_code for
      // comparison.
      return assertThrows(HOBException.class, dsp_e).error_code;
   }

   /** tinyproxy from Debian on a free port of 127.0.0.1; strp_auth "user password" turns on Basic authentication. */
   Process m_proxy(int imp_port, String strp_auth) throws Exception {
      Path dsl_conf = Files.writeString(dsc_home.resolve("tinyproxy" + imp_port + ".conf"), "Port " + imp_port
            + "\nListen 127.0.0.1\nAllow 127.0.0.1\nTimeout 30\n" + ((strp_auth == null) ? "" : "BasicAuth " + strp_auth + "\n"));
      Process dsl_p = new ProcessBuilder("tinyproxy", "-d", "-c", dsl_conf.toString()).redirectErrorStream(true)
            .redirectOutput(dsc_home.resolve("tinyproxy" + imp_port + ".log").toFile()).start();
      // Polls up to 200 times with 50 ms pauses, about 10 s, until the port accepts a connection.
      for (int iml_i = 0; iml_i < 200; iml_i++) {
         try (Socket dsl_s = new Socket("127.0.0.1", imp_port)) {
            return dsl_p;
         } catch (IOException ds_e) {
            Thread.sleep(50);
         }
      }
      dsl_p.destroy();
      throw new IOException("tinyproxy did not start");
   }

   @Test
   void directThroughHttpProxiesAndWithSsl() throws Throwable {
      int iml_open = m_free_port(), iml_auth = m_free_port();
      // Two proxies: one open, one asking for Basic authentication with the test user's name and
      // password.
      Process dsl_open = m_proxy(iml_open, null), dsl_authp = m_proxy(iml_auth, "anna annapw");
      try (ServerSocket dsl_echo = m_echo(); Server dsl_tls = new Server("a", false)) {
         m_trust_store(dsc_home.resolve("trusted.certs"), "JKS", "", "a");
         int iml_port = dsl_echo.getLocalPort();
         // A direct connection first, with no proxy.
         m_echoes(HlSet.getSocket("127.0.0.1", iml_port, m_startup("anna", "annapw"), null, false, null));
         // through the proxy without authentication, with SSL to the server behind it
         Startup dsl_su = m_startup("anna", "annapw");
         // State 2 uses the proxy named in the Startup fields; TLS (true) then runs to the server
         // behind it, whose first byte is 42. State 1 below takes the proxy from system
         // properties.
         dsl_su.http_proxy_state = 2;
         dsl_su.http_proxy_ip = "127.0.0.1";
         dsl_su.http_proxy_port = iml_open;
         try (Socket dsl_s = HlSet.getSocket("127.0.0.1", dsl_tls.m_port(), dsl_su, null, true, null)) {
            assertEquals(42, dsl_s.getInputStream().read());
         }
         // the proxy asking for credentials gets the user's
         dsl_su.http_proxy_port = iml_auth;
         // Only the port changes: the same Startup now meets the authenticating proxy, which its
         // credentials satisfy.
         m_echoes(HlSet.getSocket("127.0.0.1", iml_port, dsl_su, null, false, null));
         // "*": the system's proxy settings, naming the proxy with authentication; a wrong password is refused
         System.setProperty("https.proxyHost", "127.0.0.1");
         System.setProperty("https.proxyPort", String.valueOf(iml_auth));
         System.setProperty("http.nonProxyHosts", "");          // 127.0.0.1 too
         Startup dsl_wrong = m_startup("anna", "wrong");
         dsl_wrong.http_proxy_state = 1;
         // The authenticating proxy, reached through the properties, refuses the wrong password
         // with code 6005; the correct Startup then gets through.
         assertEquals(6005, m_code(() -> HlSet.getSocket("127.0.0.1", iml_port, dsl_wrong, null, false, null)));
         dsl_su.http_proxy_state = 1;
         m_echoes(HlSet.getSocket("127.0.0.1", iml_port, dsl_su, null, false, null));
      } finally {
         // Cleared in finally so later tests do not go through the proxy; both proxy processes are
         // stopped even after a failed assertion.
         System.clearProperty("https.proxyHost");
         System.clearProperty("https.proxyPort");
         System.clearProperty("http.nonProxyHosts");
         dsl_open.destroy();
         dsl_authp.destroy();
      }
   }

   @Test
   void socksThroughGatewayAndRefusals() throws Throwable {
      // The gateway knows one user and offers one service, SOCKS; the list handed to getSocket
      // holds its address and port.
      try (Gateway dsl_gw = m_gateway("anna:annapw", "SOCKS=socks"); ServerSocket dsl_echo = m_echo()) {
         Vector<Object> dsl_list = m_list("127.0.0.1", dsl_gw.m_port());
         m_echoes(HlSet.getSocket("127.0.0.1", dsl_echo.getLocalPort(), m_startup("anna", "annapw"), "SOCKS", false, dsl_list));
         int iml_closed = m_free_port();
         // A freed port with no listener behind the gateway gives code 6031.
         assertEquals(6031, m_code(() -> HlSet.getSocket("127.0.0.1", iml_closed, m_startup("anna", "annapw"), "SOCKS", false, dsl_list)));
         // wrong gateway password (6010 + 2); a service the gateway does not offer (6010 + 3)
         assertEquals(6012, m_code(() -> HlSet.getSocket("127.0.0.1", dsl_echo.getLocalPort(), m_startup("anna", "wrong"), "SOCKS", false, dsl_list)));
         // The service argument is null here, unlike the SOCKS calls above.
         assertEquals(6013, m_code(() -> HlSet.getSocket("127.0.0.1", dsl_echo.getLocalPort(), m_startup("anna", "annapw"), null, false, dsl_list)));
      }
   }

   @Test
   void cipsetLogsOnThroughGatewayList() throws Throwable {
      // A portal database in the home folder and a SetServer on a free port back the gateway's
      // HOBEA service.
      PortalDb.m_make(dsc_home);
      SetServer dsl_srv = new SetServer(0, dsc_home.toString());
      dsl_srv.start();
      try (Gateway dsl_gw = m_gateway("alice:" + PortalDb.USER_PW, "HOBEA=127.0.0.1:" + dsl_srv.m_get_port())) {
         int iml_dead = m_free_port();
         // Three address and port pairs, two on a dead port; only the middle one reaches the
         // gateway.
         CHM.vRD_VPN = m_list("127.0.0.1", iml_dead, "127.0.0.1", dsl_gw.m_port(), "127.0.0.1", iml_dead);
         Startup dsl_su = m_startup("alice", PortalDb.USER_PW);
         dsl_su.ctype = 1;
         dsl_su.hostip1 = "127.0.0.1";
         dsl_su.context = "users,firm";
         for (int iml_i = 0; iml_i < 3; iml_i++) {            // the list in random order, the dead ones skipped
            cipset dsl_set = new cipset();
            // Each round logs on, reads the user's id and fetches a file through the gateway, then
            // disconnects, so three orders of the list are tried and the live entry must be found
            // each time.
            assertEquals("u1013", dsl_set.connect(dsl_su).readString("id", ""));
            assertEquals("Hello, alice", new String((byte[]) dsl_set.getfiles(null, new String[] {"hello.txt"}, new int[] {0})[0].get(2)));
            dsl_set.disconnect();
         }
         // With only the dead entry left, getSocket fails with 6010.
         CHM.vRD_VPN = m_list("127.0.0.1", iml_dead);
         assertEquals(6010, m_code(() -> HlSet.getSocket("127.0.0.1", 13271, dsl_su, null)));
      } finally {
         // Reset so later tests run with no gateway list; the SetServer is closed even after a
         // failure.
         CHM.vRD_VPN = null;
         dsl_srv.m_close();
      }
   }

   @Test
   void kerberosServiceOfTheGatewayAndSasl(@TempDir Path dsp_dir) throws Throwable {
      String strl_realm = "KERBY.TEST", strl_service = "ldap/127.0.0.1";
      // The cached GSSAPI handler is cleared through reflection so Hprovider builds a new one
      // against this test's KDC.
      Field dsl_cached = Hprovider.class.getDeclaredField("ds_gssapi");
      dsl_cached.setAccessible(true);
      dsl_cached.set(null, null);                          // a handler of another test's KDC
      int iml_os = CHM.osType;
      PrintStream dsl_out = System.out;
      try (TestKdc dsl_kdc = new TestKdc(dsp_dir, strl_realm, strl_service + "@" + strl_realm);
           Gateway dsl_gw = m_gateway("anna:annapw", "HOB-KRB5TS1=kerberos")) {
         Subject dsl_server = dsl_kdc.dsc_service;
         PrivilegedExceptionAction<GSSContext> dsl_acceptor = () -> GSSManager.getInstance().createContext((GSSCredential) null);

         // the records of the gateway's Kerberos service: ticket of anna, the server's answer, its wrapped key
         CHM.vRD_VPN = m_list("127.0.0.1", dsl_gw.m_port());
         jswspkrb5ts101 dsl_k = new jswspkrb5ts101();
         dsl_k.m_set_params(CHM.vRD_VPN, new String[] {"anna", HlSet.m_encrypt_password("annapw", "anna"), null}, "*", 8080);
         ByteArrayOutputStream dsl_console = new ByteArrayOutputStream();
         // System.out is captured while the ticket is fetched; the check below fails if the
         // ticket's first four bytes, as spaced upper-case hex, were printed.
         System.setOut(new PrintStream(dsl_console, true));
         byte[] byrl_ticket = dsl_k.m_get_ticket(strl_service, true);
         System.setOut(dsl_out);
         assertFalse(dsl_console.toString().contains(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(byrl_ticket, 0, 4)), "ticket printed");
         GSSContext dsl_acc = Subject.doAs(dsl_server, dsl_acceptor);
         // The service side accepts the ticket under the service principal and returns its reply
         // token.
         byte[] byrl_rep = Subject.doAs(dsl_server, (PrivilegedExceptionAction<byte[]>) () -> dsl_acc.acceptSecContext(byrl_ticket, 0, byrl_ticket.length));
         assertEquals("anna@" + strl_realm, dsl_acc.getSrcName().toString());
         // The ticket is no reply, so m_check_resp throws on it; the real reply passes.
         assertThrows(Exception.class, () -> dsl_k.m_check_resp(byrl_ticket, 0, byrl_ticket.length));   // not an answer
         assertTrue(dsl_k.m_check_resp(byrl_rep, 0, byrl_rep.length));
         // A key the service context wraps with confidentiality must come back unchanged through
         // m_decrypt_key.
         byte[] byrl_key = {1, 2, 3, 4, 5, 6, 7, 8}, byrl_wrapped = dsl_acc.wrap(byrl_key, 0, 8, new MessageProp(true));
         assertArrayEquals(byrl_key, dsl_k.m_decrypt_key(byrl_wrapped, 0, byrl_wrapped.length));
         dsl_k.m_close();
         assertTrue(dsl_k.m_is_close());

         // SASL HOBGSSAPI over the handler Hprovider gives (Windows: the gateway's service), the server side here
         CHM.osType = 0;
         // The Startup from CHM.get_startup is filled with the user, encrypted password, realm and
         // KDC for the SASL exchange.
         Startup dsl_su = CHM.get_startup();
         dsl_su.user = "anna";
         dsl_su.password = HlSet.m_encrypt_password("annapw", "anna");
         dsl_su.kerb5_realm = strl_realm;
         dsl_su.kerb5_kdc = "127.0.0.1";
         assertInstanceOf(jswspkrb5ts101.class, Hprovider.m_get_gssapi(CHM.vRD_VPN));
         SaslClient dsl_sc = Sasl.createSaslClient(new String[] {"HOBGSSAPI"}, "anna", "ldap", "127.0.0.1", null, null);
         GSSContext dsl_acc2 = Subject.doAs(dsl_server, dsl_acceptor);
         // The empty first challenge yields the initial token; the service's reply then yields an
         // empty response, and the exchange is not yet complete.
         byte[] byrl_t2 = dsl_sc.evaluateChallenge(new byte[0]);
         byte[] byrl_rep2 = Subject.doAs(dsl_server, (PrivilegedExceptionAction<byte[]>) () -> dsl_acc2.acceptSecContext(byrl_t2, 0, byrl_t2.length));
         assertArrayEquals(new byte[0], dsl_sc.evaluateChallenge(byrl_rep2));
         assertFalse(dsl_sc.isComplete());
         // The service wraps four bytes without confidentiality (QOP 0); the client answers with
         // those bytes followed by the user name, and only then is complete.
         byte[] byrl_offer = dsl_acc2.wrap(new byte[] {1, 0, 0, 0}, 0, 4, new MessageProp(0, false));
         assertArrayEquals(new byte[] {1, 0, 0, 0, 'a', 'n', 'n', 'a'}, dsl_sc.evaluateChallenge(byrl_offer));
         assertTrue(dsl_sc.isComplete());
         // Closes the handler Hprovider handed out, so it does not carry over into other tests.
         Hprovider.m_get_gssapi(CHM.vRD_VPN).m_close();
      } finally {
         System.setOut(dsl_out);
         CHM.osType = iml_os;
         CHM.vRD_VPN = null;
      }
   }
}
