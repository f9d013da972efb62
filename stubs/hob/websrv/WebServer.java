// Stand-in for the web server of connection type 2 (the peer of hob.hlc.Webset): static files plus upload.cgi.
package hob.websrv;

import hob.hlc.HlSet;
import hob.tools.PNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Serves the files below a folder (the one holding portal.db) on 127.0.0.1 by GET. A POST to
 * /upload.cgi?file=&lt;path&gt; writes the body to &lt;folder&gt;/&lt;path&gt; when it carries Basic
 * credentials of a user of &lt;folder&gt;/portal.db (name in the index ui.exml, password checked
 * against the user's hlserver.hxml); otherwise it answers 401. Start: WebServer &lt;port&gt; &lt;folder&gt;.
 */
public class WebServer {
   private final HttpServer ds_server;
   private final File ds_root;

   /** Listens on 127.0.0.1:inp_port (0 = a free port) and serves strp_folder. */
   public WebServer(int inp_port, String strp_folder) throws IOException {
      ds_root = new File(strp_folder).getCanonicalFile();
      ds_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), inp_port), 0);
      ds_server.createContext("/", this::m_handle);
      ds_server.start();
   }

   public int m_get_port() {
      return ds_server.getAddress().getPort();
   }

   public void m_stop() {
      ds_server.stop(0);
   }

   private void m_handle(HttpExchange dsp_ex) throws IOException {
      int inl_code = 404;
      byte[] byrl_body = new byte[0];
      try {
         String strl_path = dsp_ex.getRequestURI().getPath();
         if (dsp_ex.getRequestMethod().equals("POST") && strl_path.equals("/upload.cgi")) {
            String strl_query = dsp_ex.getRequestURI().getRawQuery();
            File dsl_file = (strl_query != null && strl_query.startsWith("file="))
                            ? m_file(URLDecoder.decode(strl_query.substring(5), "UTF-8")) : null;
            byte[] byrl_data;
            try (InputStream dsl_in = dsp_ex.getRequestBody()) {
               byrl_data = dsl_in.readAllBytes();
            }
            if (!m_auth_ok(dsp_ex.getRequestHeaders().getFirst("Authorization"))) {
               inl_code = 401;
               dsp_ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"portal.db\"");
            }
            else if (dsl_file != null) {
               dsl_file.getParentFile().mkdirs();
               Files.write(dsl_file.toPath(), byrl_data);
               inl_code = 200;
               byrl_body = "OK\n".getBytes();
            }
            else {
               inl_code = 400;
            }
         }
         else if (dsp_ex.getRequestMethod().equals("GET")) {
            File dsl_file = m_file(strl_path);
            if (dsl_file != null && dsl_file.isFile()) {
               byrl_body = Files.readAllBytes(dsl_file.toPath());
               inl_code = 200;
            }
         }
         else {
            inl_code = 405;
         }
      }
      catch (Exception ds_e) {
         inl_code = 500;
      }
      dsp_ex.sendResponseHeaders(inl_code, byrl_body.length == 0 ? -1 : byrl_body.length);
      try (OutputStream dsl_out = dsp_ex.getResponseBody()) {
         dsl_out.write(byrl_body);
      }
   }

   // The file for a path below the root; null if the path leads outside of it.
   private File m_file(String strp_path) throws IOException {
      File dsl_file = new File(ds_root, strp_path).getCanonicalFile();
      return dsl_file.toPath().startsWith(ds_root.toPath()) ? dsl_file : null;
   }

   // Basic credentials of a user of the store: a user (index attribute name=ID) whose hlserver.hxml
   // holds the password in the form HlSet.m_encrypt_password gives.
   private boolean m_auth_ok(String strp_auth) throws Exception {
      if (strp_auth == null || !strp_auth.startsWith("Basic ")) {
         return false;
      }
      String strl_cred = new String(Base64.getDecoder().decode(strp_auth.substring(6).trim()));
      int inl_colon = strl_cred.indexOf(':');
      if (inl_colon < 1) {
         return false;
      }
      String strl_user = strl_cred.substring(0, inl_colon);
      byte[][] byrrl_index = new byte[1][];
      if (!HlSet.SUrps4(Files.readAllBytes(new File(ds_root, "portal.db/ui.exml").toPath()), byrrl_index)) {
         return false;
      }
      return m_find(new PNode(byrrl_index[0]), strl_user.toLowerCase(),
                    HlSet.m_encrypt_password(strl_cred.substring(inl_colon + 1), strl_user));
   }

   // Searches the index below dsp_node for the user and compares the stored password.
   private boolean m_find(PNode dsp_node, String strp_user, String strp_password) throws IOException {
      String strl_id = dsp_node.readString(strp_user, null);
      if (strl_id != null && strl_id.startsWith("u")) {
         File dsl_item = new File(ds_root, "portal.db/" + strl_id + "/hlserver.hxml");
         if (dsl_item.isFile()
             && new PNode(Files.readAllBytes(dsl_item.toPath())).readString("password", "").equals(strp_password)) {
            return true;
         }
      }
      for (Enumeration dsl_e = dsp_node.enumNodes(); dsl_e.hasMoreElements();) {
         if (m_find(dsp_node.getExistingChild((String) dsl_e.nextElement()), strp_user, strp_password)) {
            return true;
         }
      }
      return false;
   }

   public static void main(String[] strrp_args) throws Exception {
      WebServer dsl_srv = new WebServer(Integer.parseInt(strrp_args[0]), strrp_args[1]);
      System.out.println("Serving " + dsl_srv.ds_root + " on http://127.0.0.1:" + dsl_srv.m_get_port() + "/portal.db");
   }
}
