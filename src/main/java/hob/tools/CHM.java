package hob.tools;

import hob.hlc.JTrelRead;
import hob.tools.logging.Log;
import hob.tools.tracer.trace_writer;

import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * Common helper methods: environment, startup state, Base64, local files, class-path resources
 * and resource bundles. All members are static.
 */
public class CHM {

   // environment, filled by the static initializer and setSysParam
   public static String m_OurHome;              // per-user directory, no trailing separator
   public static String m_InstallDir;           // directory of the jar / classes, with trailing separator
   public static int osType;                    // 0 = Windows, 1 = other
   public static int cpuType;                   // 1 x64, 2 ipf, 3 arm, 0 x86 / other
   public static int in_jvm_version;            // one byte per part: 0x01060000 = 1.6, Java 17 = 0x01110000
   public static boolean bJWS = false;          // running under Java Web Start
   public static boolean bo_rdvpn;
   public static boolean bo_rdvpn_logoff;
   public static String m_CmdLineUsername = "";
   public static String m_CmdLinePassword = "";
   public static String m_CmdLineContext = "";
   public static String m_CmdLineEncPassword;   // null = not given
   public static String m_CmdLineHopwPassword;  // null = not given
   public static Hashtable ds_applet_url_params;  // query parameters of the applet's page
   public static Vector vRD_VPN;                // host String, port Integer, ...

   /** Default name of the startup options file, read from m_OurHome. */
   public static final String STARTUP_FILE = "startup.hxml";

   private static Startup dsg_startup = new Startup();
   private static PNode dsg_startup_node = new PNode();
   private static I_sec_provider dsg_sec_provider;   // set up by getSSLsock, dropped by m_logout

   // English is put before the root of every bundle chain: a locale without a bundle gets the
   // English one, and keys missing in a language come from English.
   private static final ResourceBundle.Control dsg_res_control = new ResourceBundle.Control() {
      public List<Locale> getCandidateLocales(String strp_base, Locale dsp_locale) {
         List<Locale> dsl_list = new ArrayList<Locale>(super.getCandidateLocales(strp_base, dsp_locale));
         if (!dsl_list.contains(Locale.ENGLISH)) {
            dsl_list.add(dsl_list.size() - 1, Locale.ENGLISH);
         }
         return dsl_list;
      }
   };

   static {
      String strl_os = getSysProp("os.name");
      osType = (strl_os != null && strl_os.startsWith("Windows")) ? 0 : 1;
      String strl_arch = String.valueOf(getSysProp("os.arch")).toLowerCase();
      cpuType = (strl_arch.equals("amd64") || strl_arch.equals("x86_64")) ? 1
                : strl_arch.startsWith("ia64") ? 2 : strl_arch.startsWith("arm") || strl_arch.startsWith("aarch") ? 3 : 0;
      Runtime.Version dsl_v = Runtime.version();
      in_jvm_version = 0x01000000 | Math.min(dsl_v.feature(), 255) << 16 | Math.min(dsl_v.interim(), 255) << 8 | Math.min(dsl_v.update(), 255);
      m_OurHome = m_strip_sep(getSysProp("user.home"));
      String strl_inst = null;
      try {
         File dsl_f = new File(CHM.class.getProtectionDomain().getCodeSource().getLocation().toURI());
         strl_inst = (dsl_f.isFile() ? dsl_f.getParentFile() : dsl_f).getAbsolutePath();
      }
      catch (Exception ds_e) {
         strl_inst = getSysProp("user.dir");
      }
      m_InstallDir = m_strip_sep(strl_inst) + File.separator;
   }

   private static String m_strip_sep(String strp_dir) {
      if (strp_dir == null || strp_dir.length() == 0) {
         return ".";
      }
      while (strp_dir.length() > 1 && (strp_dir.endsWith("/") || strp_dir.endsWith(File.separator))) {
         strp_dir = strp_dir.substring(0, strp_dir.length() - 1);
      }
      return strp_dir;
   }

   // ---------------------------------------------------------------- Base64

   /** Encodes the first inp_len bytes of byrp_in as standard Base64 (no line breaks) into
    *  byrrp_out[0] / inrp_out_len[0]. Returns false on invalid arguments. */
   public static boolean ConHTBa(byte[] byrp_in, int inp_len, byte[][] byrrp_out, int[] inrp_out_len) {
      if (byrp_in == null || inp_len < 0 || inp_len > byrp_in.length || byrrp_out == null || inrp_out_len == null) {
         return false;
      }
      byrrp_out[0] = Base64.getEncoder().encode(Arrays.copyOf(byrp_in, inp_len));
      inrp_out_len[0] = byrrp_out[0].length;
      return true;
   }

   /** Decodes the first inp_len bytes of byrp_in from standard Base64 into byrrp_out[0] /
    *  inrp_out_len[0]. Only canonical input (padded, alphabet only) is accepted.
    *  Returns the number of bytes decoded, 0 for empty input, -1 for input that is not Base64,
    *  -2 for invalid arguments. Never throws. */
   public static int ConBTHe(byte[] byrp_in, int inp_len, byte[][] byrrp_out, int[] inrp_out_len) {
      if (byrp_in == null || inp_len < 0 || inp_len > byrp_in.length || byrrp_out == null || inrp_out_len == null) {
         return -2;
      }
      if (inp_len == 0) {
         return 0;
      }
      byte[] byrl_in = Arrays.copyOf(byrp_in, inp_len);
      byte[] byrl_out;
      try {
         byrl_out = Base64.getDecoder().decode(byrl_in);
      }
      catch (IllegalArgumentException ds_e) {
         return -1;
      }
      // strict: padding required and unused bits zero, i.e. the input is what encoding gives back
      if (!Arrays.equals(Base64.getEncoder().encode(byrl_out), byrl_in)) {
         return -1;
      }
      byrrp_out[0] = byrl_out;
      inrp_out_len[0] = byrl_out.length;
      return byrl_out.length;
   }

   // ---------------------------------------------------------------- startup state

   /** Returns the process-wide Startup object (never null). */
   public static Startup get_startup() {
      return dsg_startup;
   }

   /** Returns the current startup node: the startup options, or the node of the last logon. */
   public static PNode get_startup_pnode() {
      return dsg_startup_node;
   }

   /** Replaces the startup node and copies its attributes into the global Startup. */
   public static void set_startup_pnode(PNode dsp_node) throws Exception {
      dsg_startup_node = dsp_node;
      if (dsp_node != null) {
         deserObj(dsp_node, dsg_startup);
      }
   }

   /** Public, non-static, non-final String / int / boolean fields: the ones mapped to attributes. */
   private static List<Field> m_fields(Class dsp_class) {
      List<Field> dsl_list = new ArrayList<Field>();
      for (Field dsl_f : dsp_class.getFields()) {
         Class dsl_t = dsl_f.getType();
         if ((dsl_f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0
             && (dsl_t == String.class || dsl_t == int.class || dsl_t == boolean.class)) {
            dsl_list.add(dsl_f);
         }
      }
      return dsl_list;
   }

   /** Writes every field of dsp_src into dsp_target as the attribute of the same name. Values equal
    *  to the field's default (its value in a new object) are left out; bXML and other attributes
    *  of dsp_target stay. bop_flag has no effect. Null Strings are not written. */
   public static void serial(PNode dsp_target, Object dsp_src, boolean bop_flag) throws Exception {
      Object dsl_dflt = dsp_src.getClass().getConstructor().newInstance();
      for (Field dsl_f : m_fields(dsp_src.getClass())) {
         String strl_name = dsl_f.getName();
         if (dsl_f.getType() == int.class) {
            dsp_target.writeInt(strl_name, dsl_f.getInt(dsp_src), dsl_f.getInt(dsl_dflt));
         }
         else if (dsl_f.getType() == boolean.class) {
            dsp_target.writeBool(strl_name, dsl_f.getBoolean(dsp_src), dsl_f.getBoolean(dsl_dflt));
         }
         else if (dsl_f.get(dsp_src) != null) {
            dsp_target.writeString(strl_name, (String) dsl_f.get(dsp_src), (String) dsl_f.get(dsl_dflt));
         }
      }
   }

   /** Reads every field of dsp_target from the attribute of the same name of dsp_src; a missing
    *  attribute keeps the field's current value. */
   public static void deserObj(PNode dsp_src, Object dsp_target) throws Exception {
      for (Field dsl_f : m_fields(dsp_target.getClass())) {
         String strl_name = dsl_f.getName();
         if (dsl_f.getType() == int.class) {
            dsl_f.setInt(dsp_target, dsp_src.readInt(strl_name, dsl_f.getInt(dsp_target)));
         }
         else if (dsl_f.getType() == boolean.class) {
            dsl_f.setBoolean(dsp_target, dsp_src.readBool(strl_name, dsl_f.getBoolean(dsp_target)));
         }
         else {
            dsl_f.set(dsp_target, dsp_src.readString(strl_name, (String) dsl_f.get(dsp_target)));
         }
      }
   }

   /** Returns a flat Vector: for each child of dsp_list in order, attribute strrp_names[i] as
    *  type dsrp_types[i] (String, Integer or Boolean). Missing values are "", 0 or false. */
   public static Vector deserStrucVec(PNode dsp_list, Class[] dsrp_types, String[] strrp_names) throws Exception {
      Vector dsl_ret = new Vector();
      if (dsp_list == null) {
         return dsl_ret;
      }
      for (int inl_n = 0; inl_n < dsp_list.getNodeCount(); inl_n++) {
         PNode dsl_child = dsp_list.m_get_child(inl_n);
         for (int inl_i = 0; inl_i < strrp_names.length; inl_i++) {
            if (dsrp_types[inl_i] == Integer.class) {
               dsl_ret.addElement(Integer.valueOf(dsl_child.readInt(strrp_names[inl_i], 0)));
            }
            else if (dsrp_types[inl_i] == Boolean.class) {
               dsl_ret.addElement(Boolean.valueOf(dsl_child.readBool(strrp_names[inl_i], false)));
            }
            else {
               dsl_ret.addElement(dsl_child.readString(strrp_names[inl_i], ""));
            }
         }
      }
      return dsl_ret;
   }

   // ---------------------------------------------------------------- local files

   /** Returns inp_len bytes (-1 = up to the end) of a file from inp_offset, or null if the file
    *  is missing or cannot be read. */
   public static byte[] getLFile(String strp_path, int inp_offset, int inp_len) {
      try {
         byte[] byrl_data = Files.readAllBytes(new File(strp_path).toPath());
         int inl_len = (inp_len < 0) ? byrl_data.length - inp_offset : inp_len;
         return Arrays.copyOfRange(byrl_data, inp_offset, inp_offset + inl_len);
      }
      catch (Exception ds_e) {
         return null;
      }
   }

   /** Writes inp_len bytes (-1 = up to the end) of byrp_data from inp_offset to a file. */
   public static boolean saveLFile(byte[] byrp_data, String strp_path, int inp_offset, int inp_len) {
      return saveLFile(byrp_data, strp_path, inp_offset, inp_len, false);
   }

   /** As saveLFile/4; with bop_append the data is appended to an existing file. Failures are
    *  logged and give false. */
   public static boolean saveLFile(byte[] byrp_data, String strp_path, int inp_offset, int inp_len, boolean bop_append) {
      File dsl_file = new File(strp_path);
      if (dsl_file.getParentFile() != null) {
         dsl_file.getParentFile().mkdirs();
      }
      try (FileOutputStream dsl_out = new FileOutputStream(dsl_file, bop_append)) {
         dsl_out.write(byrp_data, inp_offset, (inp_len < 0) ? byrp_data.length - inp_offset : inp_len);
         return true;
      }
      catch (Exception ds_e) {
         Log.ds_log.m_log(null, 900, "Cannot write file " + strp_path, null, ds_e);
         return false;
      }
   }

   /** Reads a PNode file; null if the file does not exist. */
   public static PNode getPNode(String strp_path) {
      byte[] byrl_data = getLFile(strp_path, 0, -1);
      return (byrl_data == null) ? null : new PNode(byrl_data);
   }

   /** Writes dsp_node (in the format its bXML selects) to strp_dir + strp_name;
    *  strp_dir ends with a separator. */
   public static void writePNode(PNode dsp_node, String strp_dir, String strp_name) throws IOException {
      if (!saveLFile(dsp_node.toByteArray(), strp_dir + strp_name, 0, -1)) {
         throw new IOException("Cannot write " + strp_dir + strp_name);
      }
   }

   // ---------------------------------------------------------------- class-path resources

   /** Opens a resource; the path is taken from the class-path root with or without a leading
    *  '/'. The class (may be null, or have no loader) only selects the class loader. */
   public static InputStream getResourceAsStream(Class dsp_class, String strp_path) {
      if (strp_path == null) {
         return null;
      }
      String strl_path = strp_path.startsWith("/") ? strp_path.substring(1) : strp_path;
      ClassLoader dsl_cl = (dsp_class != null) ? dsp_class.getClassLoader() : null;
      InputStream dsl_in = (dsl_cl != null) ? dsl_cl.getResourceAsStream(strl_path) : null;
      if (dsl_in == null && dsl_cl != CHM.class.getClassLoader()) {
         dsl_in = CHM.class.getClassLoader().getResourceAsStream(strl_path);
      }
      return dsl_in;
   }

   /** Returns the bytes of a resource, or null if it is missing. */
   public static byte[] getResourceAsByte(Class dsp_class, String strp_path) {
      try (InputStream dsl_in = getResourceAsStream(dsp_class, strp_path)) {
         return (dsl_in == null) ? null : dsl_in.readAllBytes();
      }
      catch (IOException ds_e) {
         Log.ds_log.m_log(null, 900, "Cannot read resource " + strp_path, null, ds_e);
         return null;
      }
   }

   /** Returns a resource as image, or null if it is missing or no image. */
   public static Image getResourceImg(Class dsp_class, String strp_path) {
      byte[] byrl_data = getResourceAsByte(dsp_class, strp_path);
      try {
         return (byrl_data == null) ? null : ImageIO.read(new ByteArrayInputStream(byrl_data));
      }
      catch (IOException ds_e) {
         Log.ds_log.m_log(null, 900, "Cannot read image " + strp_path, null, ds_e);
         return null;
      }
   }

   // ---------------------------------------------------------------- bundles and messages

   /** Returns the bundle for the default locale; English when that locale has none.
    *  @throws MissingResourceException if there is no bundle at all */
   public static ResourceBundle getResourceBundle(String strp_base) {
      return ResourceBundle.getBundle(strp_base, Locale.getDefault(), dsg_res_control);
   }

   /** Looks up a string; a null bundle or a missing key gives the key itself (logged). */
   public static String getResourceString(ResourceBundle dsp_res, String strp_key) {
      try {
         return dsp_res.getString(strp_key);
      }
      catch (RuntimeException ds_e) {
         Log.ds_log.m_log(null, 900, "Missing resource string " + strp_key, null, ds_e);
         return strp_key;
      }
   }

   /** Formats a MessageFormat pattern ({0}, {1}, ...). */
   public static String msgFormat(String strp_pattern, Object[] dsrp_args) {
      return MessageFormat.format(strp_pattern, dsrp_args);
   }

   /** Formats the pattern found under strp_key in dsp_res. */
   public static String msgFormat(ResourceBundle dsp_res, String strp_key, Object[] dsrp_args) {
      return msgFormat(getResourceString(dsp_res, strp_key), dsrp_args);
   }

   public static void showDoc(ResourceBundle dsp_res, String strp_doc) {
      showDoc(dsp_res, strp_doc, null, null);
   }

   public static void showDoc(ResourceBundle dsp_res, String strp_doc, boolean bop_flag) {
      showDoc(dsp_res, strp_doc, null, null);
   }

   /** Opens the help page strp_doc below the bundle's HELPBASE in m_InstallDir in the system's
    *  browser; strp_param (ErrorComm.html: the error code) becomes the URL's query. The browser
    *  opens its own window, so strp_target is not used. Failures are logged. */
   public static void showDoc(ResourceBundle dsp_res, String strp_doc, String strp_target, String strp_param) {
      try {
         File dsl_page = new File(m_InstallDir + dsp_res.getString("HELPBASE") + strp_doc);
         String strl_url = dsl_page.toPath().toUri().toString();
         hob.hlc.DefaultBrowser.openURL(strp_param == null ? strl_url : strl_url + "?" + strp_param);
      }
      catch (Exception ds_e) {
         Log.ds_log.m_log(null, 900, "Cannot show help page " + strp_doc, null, ds_e);
      }
   }

   /** Reports an error: logged at SEVERE with the throwable, then shown in a modal error box
    *  "Error code (detail) - source" with the throwable's text (headless: only logged). */
   public static void showException(int inp_code, Throwable dsp_t, int inp_detail, String strp_source) {
      String strl_msg = "Error " + inp_code + " (" + inp_detail + ") - " + strp_source + ((dsp_t == null) ? "" : "\n" + dsp_t);
      Log.ds_log.m_log(null, 1000, strl_msg, null, dsp_t);
      MessageDialog.messageBox(AHM.getNearestFrame(null), strl_msg, 0x20001);
   }

   // ---------------------------------------------------------------- sockets, HTTP

   /** (null, host, port) opens a TCP connection; (socket, null, port) returns the socket for
    *  use. While the feature "tcptrace_on" is set, either is wrapped for TCP tracing as the
    *  feature "tcptrace" asks (see trace_writer.m_trace_socket). */
   public static Socket m_get_socket(Socket dsp_socket, String strp_host, int inp_port) throws IOException {
      Socket dsl_socket = (dsp_socket != null) ? dsp_socket : new Socket(strp_host, inp_port);
      if (HobContext.getFeature("tcptrace_on") == null) {
         return dsl_socket;
      }
      return trace_writer.m_trace_socket(dsl_socket, String.valueOf(HobContext.getFeature("tcptrace", "*")));
   }

   /**
    * Wraps the connected socket dsp_socket (to the peer's port inp_port) in SSL and runs the
    * handshake; closing the returned socket closes dsp_socket too. The SSL provider is chosen by
    * the startup option sec_provider when none is set up (0 JSSE, hob.comm.Sec_jssl; 1 the
    * separate SSL library, hob.comm.sec), set up with m_init(dsp_parent, false) and kept for
    * every later call until m_logout (Sec_jssl calls it itself when a connection fails).
    * dsp_parent (may be null) is the parent of the provider's dialogs: password or PIN, and
    * questions about server certificates.
    * @throws IOException on any failure, always with "HSSL-RET" in its message: the provider's
    *    own "HSSL-RETCODE:n" text, else the cause's message followed by " HSSL-RET-n" with the
    *    HOBException code n (6052 connection or certificate refused, 6053 set-up failed) or -1.
    *    A failed set-up is not kept: the next call starts again.
    */
   public static Socket getSSLsock(Socket dsp_socket, int inp_port, Frame dsp_parent) throws IOException {
      try {
         I_sec_provider dsl_prov;
         synchronized (CHM.class) {
            if (dsg_sec_provider == null) {
               dsl_prov = (I_sec_provider) Class.forName((dsg_startup.sec_provider == 1) ? "hob.comm.sec" : "hob.comm.Sec_jssl")
                                                .getConstructor().newInstance();
               dsl_prov.m_init(dsp_parent, false);
               dsg_sec_provider = dsl_prov;
            }
            dsl_prov = dsg_sec_provider;
         }
         return dsl_prov.SSLConnect(dsp_socket, inp_port, true, dsp_parent, null, null);
      }
      catch (Throwable ds_t) {
         String strl_msg = String.valueOf(ds_t.getMessage());
         if (strl_msg.indexOf("HSSL-RET") < 0) {
            strl_msg += " HSSL-RET-" + ((ds_t instanceof HOBException) ? ((HOBException) ds_t).error_code : -1);
         }
         throw new IOException(strl_msg, ds_t);
      }
   }

   /**
    * Opens a tunnel to strp_host:inp_port through the HTTP proxy strp_proxy_host:inp_proxy_port
    * (HTTP CONNECT). The proxy "*" is the system's proxy settings for that target (ProxySelector;
    * no proxy there connects directly). When the proxy asks for authentication (407), the request
    * is sent again on a new connection with strp_user_pw ("user:password") as Basic credentials.
    * inp_timeout (ms, 0 = none) bounds the connect and the wait for the proxy's answer.
    * dsp_parent is not used. The socket is handed to m_get_socket for tracing.
    * @throws HOBException 6005 when the proxy refuses the credentials, or there are none
    * @throws IOException when the proxy cannot be reached or refuses the tunnel
    */
   public static Socket getHTTPsock(String strp_proxy_host, int inp_proxy_port, String strp_host, int inp_port, int inp_timeout,
                                    String strp_user_pw, Frame dsp_parent) throws IOException, HOBException {
      String strl_target = strp_host + ":" + inp_port, strl_auth = "";
      InetSocketAddress dsl_proxy = null;
      if (!strp_proxy_host.equals("*")) {
         dsl_proxy = new InetSocketAddress(strp_proxy_host, inp_proxy_port);
      }
      else {
         for (Proxy dsl_p : ProxySelector.getDefault().select(URI.create("https://" + strl_target))) {
            if (dsl_p.type() == Proxy.Type.HTTP && dsl_proxy == null) {
               InetSocketAddress dsl_a = (InetSocketAddress) dsl_p.address();   // unresolved
               dsl_proxy = new InetSocketAddress(dsl_a.getHostString(), dsl_a.getPort());
            }
         }
      }
      while (true) {
         Socket dsl_sock = new Socket();
         try {
            dsl_sock.connect((dsl_proxy != null) ? dsl_proxy : new InetSocketAddress(strp_host, inp_port), inp_timeout);
            if (dsl_proxy == null) return m_get_socket(dsl_sock, null, inp_port);
            dsl_sock.setSoTimeout(inp_timeout);
            dsl_sock.getOutputStream().write(("CONNECT " + strl_target + " HTTP/1.1\r\nHost: " + strl_target + "\r\n" + strl_auth + "\r\n")
                  .getBytes(StandardCharsets.ISO_8859_1));
            // the answer's head is read byte by byte: what follows it belongs to the tunnel
            StringBuilder dsl_head = new StringBuilder();
            InputStream dsl_in = dsl_sock.getInputStream();
            while (dsl_head.indexOf("\r\n\r\n") < 0) {
               int inl_c = dsl_in.read();
               if (inl_c < 0) throw new IOException("HTTP proxy closed the connection: " + dsl_head);
               dsl_head.append((char) inl_c);
            }
            String strl_status = dsl_head.substring(0, dsl_head.indexOf("\r\n"));
            String[] strrl_words = strl_status.split(" ");
            int inl_code = (strrl_words.length > 1) ? Integer.parseInt(strrl_words[1]) : 0;
            if (inl_code / 100 == 2) {
               dsl_sock.setSoTimeout(0);
               return m_get_socket(dsl_sock, null, inp_port);
            }
            dsl_sock.close();
            if (inl_code == 407 && strl_auth.length() == 0 && strp_user_pw != null && strp_user_pw.indexOf(':') > 0) {
               strl_auth = "Proxy-Authorization: Basic "
                     + Base64.getEncoder().encodeToString(strp_user_pw.getBytes(StandardCharsets.UTF_8)) + "\r\n";
               continue;
            }
            if (inl_code == 407 || inl_code == 401) throw new HOBException(6005, "HTTP proxy authentication failed: " + strl_status);
            throw new IOException("HTTP proxy refused the tunnel to " + strl_target + ": " + strl_status);
         }
         catch (IOException | RuntimeException ds_e) {
            dsl_sock.close();
            throw ds_e;
         }
      }
   }

   /** GETs strp_url, with Basic authentication when user and password are given. Returns the
    *  body, or null (logged) when the file cannot be had or the answer is not 2xx. */
   public static byte[] getHTTPFile(String strp_url, String strp_user, String strp_password) {
      try {
         java.net.URLConnection dsl_conn = new URL(strp_url).openConnection();
         dsl_conn.setUseCaches(false);
         if (strp_user != null && strp_password != null) {
            dsl_conn.setRequestProperty("Authorization", "Basic "
                  + Base64.getEncoder().encodeToString((strp_user + ":" + strp_password).getBytes()));
         }
         if (dsl_conn instanceof java.net.HttpURLConnection) {
            int inl_code = ((java.net.HttpURLConnection) dsl_conn).getResponseCode();
            if (inl_code / 100 != 2) {
               Log.ds_log.m_log(null, 800, "HTTP " + inl_code + " for " + strp_url, null, null);
               return null;
            }
         }
         try (InputStream dsl_in = dsl_conn.getInputStream()) {
            return dsl_in.readAllBytes();
         }
      }
      catch (IOException ds_e) {
         Log.ds_log.m_log(null, 800, "Cannot get " + strp_url, null, ds_e);
         return null;
      }
   }

   /** Logs the SSL provider of getSSLsock out of its keystore and drops it, so that the next
    *  getSSLsock sets a new one up. Errors are only logged. */
   public static void m_logout() {
      I_sec_provider dsl_prov;
      synchronized (CHM.class) {
         dsl_prov = dsg_sec_provider;
         dsg_sec_provider = null;
      }
      try {
         if (dsl_prov != null) {
            dsl_prov.m_logout();
         }
      }
      catch (Exception ds_e) {
         Log.ds_log.m_log(null, 900, "SSL logout failed", null, ds_e);
      }
   }

   // ---------------------------------------------------------------- native, reflection, misc

   /** Loads the native library strp_lib (platform file name) from the folder strp_dir.
    *  @throws Exception if it cannot be loaded */
   public static void load(String strp_lib, String strp_dir) throws Exception {
      String strl_file = new File(strp_dir, System.mapLibraryName(strp_lib)).getAbsolutePath();
      try {
         System.load(strl_file);
      }
      catch (Throwable ds_t) {
         throw new Exception("Cannot load native library " + strl_file, ds_t);
      }
   }

   /** Loads the native library strp_lib from m_OurHome, else from m_InstallDir. The class and
    *  inp_mode (always 5) have no effect. Returns 0, or -1 (logged) when it cannot be loaded. */
   public static int loadNative(Class dsp_class, String strp_lib, int inp_mode) {
      Exception dsl_e = null;
      for (String strl_dir : new String[] {m_OurHome, m_InstallDir}) {
         try {
            load(strp_lib, strl_dir);
            return 0;
         }
         catch (Exception ds_e) {
            dsl_e = ds_e;
         }
      }
      Log.ds_log.m_log(null, 900, "Native library " + strp_lib + " not available", null, dsl_e);
      return -1;
   }

   /** Creates an object of the class strp_class through its public constructor of the parameter
    *  types dsrp_types with the arguments dsrp_args. */
   public static Object dynamicNewInstance(String strp_class, Class[] dsrp_types, Object[] dsrp_args) throws Exception {
      return Class.forName(strp_class).getConstructor(dsrp_types).newInstance(dsrp_args);
   }

   /**
    * Tells whether the licence holds a component (given as its bit, e.g. 8): the release file of
    * product 102 is validated through JTrelRead, messages go to the console, and the bit is
    * tested in the components it returns. Without a valid licence the answer is no.
    */
   public static boolean isCompAvail(int inp_component) {
      String[] strrl_lic = JTrelRead.m_validate(102, null, null, null, 3, 1);
      return (strrl_lic != null) && ((Integer.parseInt(strrl_lic[4]) & inp_component) != 0);
   }

   /** System.getProperty that gives null instead of failing. */
   public static String getSysProp(String strp_key) {
      try {
         return System.getProperty(strp_key);
      }
      catch (RuntimeException ds_e) {
         return null;
      }
   }

   /**
    * Reads the command line (application) or the page parameters (applet, second argument)
    * and the startup options file. Options have the form -&lt;letter&gt;&lt;value&gt;:
    * -u user, -p password, -c context, -e encrypted password, -o encrypted original (hopw)
    * password, -h home directory (m_OurHome, default user.home), -s startup options file
    * (default m_OurHome/startup.hxml). -d&lt;dir&gt; is read by HlSetsvc itself.
    */
   public static void setSysParam(String[] strrp_args, Object dsp_applet) {
      String strl_file = null;
      for (int inl_i = 0; strrp_args != null && inl_i < strrp_args.length; inl_i++) {
         String strl_arg = strrp_args[inl_i];
         if (strl_arg == null || strl_arg.length() < 2 || strl_arg.charAt(0) != '-') {
            continue;
         }
         String strl_val = strl_arg.substring(2);
         switch (strl_arg.charAt(1)) {
            case 'u': m_CmdLineUsername = strl_val; break;
            case 'p': m_CmdLinePassword = strl_val; break;
            case 'c': m_CmdLineContext = strl_val; break;
            case 'e': m_CmdLineEncPassword = strl_val; break;
            case 'o': m_CmdLineHopwPassword = strl_val; break;
            case 'h': m_OurHome = m_strip_sep(strl_val); break;
            case 's': strl_file = strl_val; break;
         }
      }
      if (dsp_applet instanceof java.applet.Applet) {
         try {
            URL dsl_url = ((java.applet.Applet) dsp_applet).getDocumentBase();
            Hashtable dsl_params = new Hashtable();
            if (dsl_url != null && dsl_url.getQuery() != null) {
               for (String strl_pair : dsl_url.getQuery().split("&")) {
                  int inl_eq = strl_pair.indexOf('=');
                  if (inl_eq > 0) {
                     dsl_params.put(URLDecoder.decode(strl_pair.substring(0, inl_eq), "UTF-8"),
                                    URLDecoder.decode(strl_pair.substring(inl_eq + 1), "UTF-8"));
                  }
               }
            }
            ds_applet_url_params = dsl_params;
         }
         catch (Exception ds_e) {
            Log.ds_log.m_log(null, 900, "Cannot read the page parameters", null, ds_e);
         }
      }
      if (strl_file == null) {
         strl_file = m_OurHome + File.separator + STARTUP_FILE;
      }
      byte[] byrl_data = getLFile(strl_file, 0, -1);
      if (byrl_data == null) {
         Log.ds_log.m_log(null, 800, m_text("\u8000") + strl_file, null, null);
         return;
      }
      try {
         PNode dsl_node = new PNode(byrl_data);
         if (byrl_data.length > 0 && dsl_node.getAttrCount() == 0 && dsl_node.getNodeCount() == 0) {
            throw new Exception("no startup options in the file");
         }
         set_startup_pnode(dsl_node);
      }
      catch (Exception ds_e) {
         Log.ds_log.m_log(null, 1000, m_text("\u8001") + strl_file, null, ds_e);
      }
   }

   /** Text of the RcHlSet bundle, or "" when the bundle is missing. */
   private static String m_text(String strp_key) {
      try {
         return getResourceBundle("hob.hlc.res.RcHlSet").getString(strp_key);
      }
      catch (MissingResourceException ds_e) {
         return "";
      }
   }
}
