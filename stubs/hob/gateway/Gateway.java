// Stand-in for the gateway server that WSP_Auth connects through (outside server, cannot be had).
package hob.gateway;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A gateway on 127.0.0.1: TLS with a PKCS#12 key, then the handshake of JSsocks (SOCKS5 with
 * user/password authentication of its users, then a CONNECT naming the service), then by the
 * service's target:
 * <ul>
 * <li>host:port: the connection is relayed to that server;
 * <li>socks: a SOCKS5 CONNECT (no authentication) to any target follows, then the relay;
 * <li>kerberos: the user logs on to the KDC of the JVM's Kerberos configuration with the
 *     gateway password, and Kerberos records (length, function, data) are served for him:
 *     0x30 flag name gives a ticket for the principal name, 0x31 checks the server's answer,
 *     0x33 unwraps a message; each answer is the function, a status (0 = done) and the data.
 * </ul>
 * Start: Gateway port key.p12 key-password user:password[,user:password...] service=target...
 */
public class Gateway implements Closeable {

   private static final Oid DSS_KRB5 = m_oid("1.2.840.113554.1.2.2"), DSS_PRINCIPAL = m_oid("1.2.840.113554.1.2.2.1");
   private final ServerSocket dsc_server;
   private final Map<String, String> dsc_users = new HashMap<>(), dsc_services = new HashMap<>();
   private final Set<Socket> dsc_open = ConcurrentHashMap.newKeySet();
   private final Thread dsc_accept;

   public static void main(String[] strrp_args) throws Exception {
      if (strrp_args.length < 5) {
         System.err.println("usage: Gateway port key.p12 key-password user:password[,...] service=host:port|socks|kerberos...");
         System.exit(2);
      }
      Gateway dsl_gw = m_start(strrp_args);
      System.out.println("gateway listening on 127.0.0.1:" + dsl_gw.m_port());
      dsl_gw.dsc_accept.join();
   }

   /** Starts a gateway with the arguments of main; it serves on its own threads until closed. */
   public static Gateway m_start(String[] strrp_args) throws Exception {
      return new Gateway(strrp_args);
   }

   private Gateway(String[] strrp_args) throws Exception {
      for (String strl_u : strrp_args[3].split(",")) {
         dsc_users.put(strl_u.substring(0, strl_u.indexOf(':')), strl_u.substring(strl_u.indexOf(':') + 1));
      }
      for (int iml_i = 4; iml_i < strrp_args.length; iml_i++) {
         String strl_s = strrp_args[iml_i];
         dsc_services.put(strl_s.substring(0, strl_s.indexOf('=')), strl_s.substring(strl_s.indexOf('=') + 1));
      }
      KeyStore dsl_ks = KeyStore.getInstance("PKCS12");
      try (InputStream dsl_in = new FileInputStream(strrp_args[1])) {
         dsl_ks.load(dsl_in, strrp_args[2].toCharArray());
      }
      KeyManagerFactory dsl_kmf = KeyManagerFactory.getInstance("SunX509");
      dsl_kmf.init(dsl_ks, strrp_args[2].toCharArray());
      SSLContext dsl_ctx = SSLContext.getInstance("TLS");
      dsl_ctx.init(dsl_kmf.getKeyManagers(), null, null);
      dsc_server = dsl_ctx.getServerSocketFactory().createServerSocket(Integer.parseInt(strrp_args[0]), 50, InetAddress.getLoopbackAddress());
      dsc_accept = m_thread(() -> {
         while (!dsc_server.isClosed()) {
            try {
               Socket dsl_s = dsc_server.accept();
               m_thread(() -> m_serve(dsl_s));
            }
            catch (IOException ds_e) {
               // closed
            }
         }
      });
   }

   public int m_port() {
      return dsc_server.getLocalPort();
   }

   /** Stops listening and drops the open connections. */
   public void close() throws IOException {
      dsc_server.close();
      for (Socket dsl_s : dsc_open) dsl_s.close();
   }

   private static Thread m_thread(Runnable dsp_r) {
      Thread dsl_t = new Thread(dsp_r, "gateway");
      dsl_t.setDaemon(true);
      dsl_t.start();
      return dsl_t;
   }

   private static Oid m_oid(String strp_oid) {
      try {
         return new Oid(strp_oid);
      }
      catch (Exception ds_e) {
         throw new IllegalStateException(ds_e);
      }
   }

   /** One client connection: handshake, then the service. */
   private void m_serve(Socket dsp_s) {
      dsc_open.add(dsp_s);
      try (Socket dsl_s = dsp_s) {
         DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
         OutputStream dsl_out = dsl_s.getOutputStream();
         dsl_in.readUnsignedByte();
         byte[] byrl_methods = new byte[dsl_in.readUnsignedByte()];
         dsl_in.readFully(byrl_methods);
         boolean bol_pw = new String(byrl_methods, StandardCharsets.ISO_8859_1).indexOf(2) >= 0;
         dsl_out.write(new byte[] {5, (byte) (bol_pw ? 2 : 0xFF)});
         if (!bol_pw) return;
         dsl_in.readUnsignedByte();
         String strl_user = m_name(dsl_in), strl_pw = m_name(dsl_in);
         boolean bol_ok = strl_pw.equals(dsc_users.get(strl_user));
         dsl_out.write(new byte[] {1, (byte) (bol_ok ? 0 : 1)});
         if (!bol_ok) return;
         String strl_service = m_request(dsl_in), strl_target = dsc_services.get(strl_service);
         if (strl_target == null) {
            m_reply(dsl_out, 2, strl_service);             // not allowed
         }
         else if (strl_target.equals("socks")) {
            m_reply(dsl_out, 0, strl_service);
            dsl_in.readUnsignedByte();                    // SOCKS5 greeting: "no authentication"
            dsl_in.readFully(new byte[dsl_in.readUnsignedByte()]);
            dsl_out.write(new byte[] {5, 0});
            String strl_dest = m_request(dsl_in);
            m_relay(dsl_s, dsl_out, strl_dest);
         }
         else if (strl_target.equals("kerberos")) {
            Subject dsl_subj = m_logon(strl_user, strl_pw);
            m_reply(dsl_out, (dsl_subj == null) ? 2 : 0, strl_service);
            if (dsl_subj != null) m_kerberos(dsl_in, dsl_out, dsl_subj);
         }
         else {
            m_relay(dsl_s, dsl_out, strl_target);
         }
      }
      catch (IOException ds_e) {
         // the client went away
      }
      finally {
         dsc_open.remove(dsp_s);
      }
   }

   private static String m_name(DataInputStream dsp_in) throws IOException {
      byte[] byrl_name = new byte[dsp_in.readUnsignedByte()];
      dsp_in.readFully(byrl_name);
      return new String(byrl_name, StandardCharsets.UTF_8);
   }

   /** Reads a SOCKS5 request; returns "name" for a domain name with port 0, else "host:port". */
   private static String m_request(DataInputStream dsp_in) throws IOException {
      byte[] byrl_head = new byte[4];
      dsp_in.readFully(byrl_head);
      String strl_host;
      if (byrl_head[3] == 3) {
         strl_host = m_name(dsp_in);
      }
      else {
         byte[] byrl_ip = new byte[(byrl_head[3] == 1) ? 4 : 16];
         dsp_in.readFully(byrl_ip);
         strl_host = InetAddress.getByAddress(byrl_ip).getHostAddress();
      }
      int iml_port = dsp_in.readUnsignedShort();
      return (iml_port == 0) ? strl_host : strl_host + ":" + iml_port;
   }

   /** A SOCKS5 reply with a domain name as bound address. */
   private static void m_reply(OutputStream dsp_out, int imp_code, String strp_name) throws IOException {
      byte[] byrl_name = strp_name.getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream dsl_rep = new ByteArrayOutputStream();
      dsl_rep.write(new byte[] {5, (byte) imp_code, 0, 3, (byte) byrl_name.length});
      dsl_rep.write(byrl_name);
      dsl_rep.write(new byte[2]);
      dsl_rep.writeTo(dsp_out);
      dsp_out.flush();
   }

   /** Connects to "host:port" and copies both ways; a failed connect gets reply 5 (refused). */
   private void m_relay(Socket dsp_s, OutputStream dsp_out, String strp_dest) throws IOException {
      int iml_colon = strp_dest.lastIndexOf(':');
      Socket dsl_t;
      try {
         dsl_t = new Socket(strp_dest.substring(0, iml_colon), Integer.parseInt(strp_dest.substring(iml_colon + 1)));
      }
      catch (IOException | RuntimeException ds_e) {
         m_reply(dsp_out, 5, strp_dest);
         return;
      }
      dsc_open.add(dsl_t);
      try (Socket dsl_target = dsl_t) {
         m_reply(dsp_out, 0, strp_dest);
         m_thread(() -> m_copy(dsp_s, dsl_target));
         m_copy(dsl_target, dsp_s);
      }
      finally {
         dsc_open.remove(dsl_t);
      }
   }

   private static void m_copy(Socket dsp_from, Socket dsp_to) {
      try {
         dsp_from.getInputStream().transferTo(dsp_to.getOutputStream());
      }
      catch (IOException ds_e) {
         // one side closed
      }
      try {
         dsp_to.close();
         dsp_from.close();
      }
      catch (IOException ds_e) {
         // already closed
      }
   }

   /** Logs the user on to the KDC with his password; null when refused. */
   private static Subject m_logon(String strp_user, String strp_pw) {
      Subject dsl_subj = new Subject();
      try {
         new LoginContext("", dsl_subj, dsrp_cb -> {
            for (Callback dsl_cb : dsrp_cb) {
               if (dsl_cb instanceof NameCallback) ((NameCallback) dsl_cb).setName(strp_user);
               if (dsl_cb instanceof PasswordCallback) ((PasswordCallback) dsl_cb).setPassword(strp_pw.toCharArray());
            }
         }, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String strp_name) {
               return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                     AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>())};
            }
         }).login();
         return dsl_subj;
      }
      catch (Exception ds_e) {
         return null;
      }
   }

   /** Serves Kerberos records until the client closes; one security context at a time. */
   private static void m_kerberos(DataInputStream dsp_in, OutputStream dsp_out, Subject dsp_subj) throws IOException {
      GSSContext[] dsrl_ctx = new GSSContext[1];
      while (true) {
         int iml_len = 0, iml_b;
         try {
            do {
               iml_b = dsp_in.readUnsignedByte();
               iml_len = (iml_len << 7) | (iml_b & 0x7F);
            } while ((iml_b & 0x80) != 0);
         }
         catch (EOFException ds_e) {
            return;
         }
         byte[] byrl_rec = new byte[iml_len];
         dsp_in.readFully(byrl_rec);
         byte[] byrl_data;
         try {
            byrl_data = Subject.doAs(dsp_subj, (PrivilegedExceptionAction<byte[]>) () -> {
               switch (byrl_rec[0]) {
                  case 0x30:
                     GSSManager dsl_mgr = GSSManager.getInstance();
                     String strl_name = new String(byrl_rec, 2, byrl_rec.length - 2, StandardCharsets.UTF_8);
                     dsrl_ctx[0] = dsl_mgr.createContext(dsl_mgr.createName(strl_name, DSS_PRINCIPAL), DSS_KRB5, null, GSSContext.DEFAULT_LIFETIME);
                     dsrl_ctx[0].requestMutualAuth(byrl_rec[1] != 0);
                     return dsrl_ctx[0].initSecContext(new byte[0], 0, 0);
                  case 0x31:
                     dsrl_ctx[0].initSecContext(byrl_rec, 1, byrl_rec.length - 1);
                     if (!dsrl_ctx[0].isEstablished()) throw new IOException("answer does not complete the context");
                     return new byte[0];
                  case 0x33:
                     return dsrl_ctx[0].unwrap(byrl_rec, 1, byrl_rec.length - 1, new MessageProp(true));
                  default:
                     throw new IOException("unknown function " + byrl_rec[0]);
               }
            });
         }
         catch (Exception ds_e) {
            byrl_data = null;
         }
         ByteArrayOutputStream dsl_ans = new ByteArrayOutputStream();
         dsl_ans.write(byrl_rec[0]);
         dsl_ans.write((byrl_data == null) ? 1 : 0);
         if (byrl_data != null) dsl_ans.write(byrl_data);
         byte[] byrl_len = new byte[5];
         int iml_pos = 5, iml_n = dsl_ans.size(), iml_flag = 0;
         do {
            byrl_len[--iml_pos] = (byte) (iml_flag | (iml_n & 0x7F));
            iml_flag = 0x80;
            iml_n >>= 7;
         } while (iml_n != 0);
         dsp_out.write(byrl_len, iml_pos, 5 - iml_pos);
         dsl_ans.writeTo(dsp_out);
         dsp_out.flush();
      }
   }
}
