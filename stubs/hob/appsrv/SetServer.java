// Stand-in for the application server that keeps the settings of connection type 1 (the peer of hob.hlc.cipset).
package hob.appsrv;

import hob.hlc.HlSet;
import hob.hlc.lfset;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Listens on 127.0.0.1 and answers cipset's requests: a 24-byte little-endian header (total
 * length, status, version, elements, exception, command), then the elements. Command 1 logs the
 * connection on as a user of the local store &lt;folder&gt;/portal.db (server settings in
 * &lt;folder&gt;/easerver); every later request is done by that user's lfset, except generic
 * commands 17 (change password) and 104-108 (file transfer, install), answered here.
 * Errors go back with status bit 4; the code is the first char of the text, so a code above
 * 255 is a key of the RcHlSet bundle. Start: SetServer &lt;port&gt; &lt;folder&gt;.
 */
public class SetServer extends Thread {
   private static final int IN_VERS = 3603;
   private final ServerSocket ds_listen;
   private final String str_db;                 // the portal.db folder
   private final ArrayList<Socket> ds_clients = new ArrayList<Socket>();

   public SetServer(int inp_port, String strp_folder) throws IOException {
      ds_listen = new ServerSocket();
      ds_listen.setReuseAddress(true);
      ds_listen.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), inp_port));
      str_db = new File(strp_folder, "portal.db").getAbsolutePath();
      if (HlSet.res == null) {
         HlSet.setRes(CHM.getResourceBundle("hob.hlc.res.RcHlSet"));
      }
      setDaemon(true);
   }

   public static void main(String[] strrp_args) throws Exception {
      SetServer dsl_srv = new SetServer(Integer.parseInt(strrp_args[0]), strrp_args[1]);
      System.out.println("Listening on 127.0.0.1:" + dsl_srv.m_get_port() + " for " + dsl_srv.str_db);
      dsl_srv.run();
   }

   public int m_get_port() {
      return ds_listen.getLocalPort();
   }

   /** Stops listening and closes every connection; returns when the port is free again. */
   public void m_close() throws Exception {
      ds_listen.close();
      synchronized (ds_clients) {
         for (Socket dsl_s : ds_clients) {
            dsl_s.close();
         }
      }
      join(5000);   // the listening socket is released when accept() has returned
   }

   public void run() {
      try {
         while (true) {
            Socket dsl_socket = ds_listen.accept();
            synchronized (ds_clients) {
               ds_clients.add(dsl_socket);
            }
            Thread dsl_t = new Thread(new dsd_session(dsl_socket));
            dsl_t.setDaemon(true);
            dsl_t.start();
         }
      }
      catch (IOException ds_e) {
         Log.ds_log.m_log(null, 800, "Server stopped: " + ds_e, null, null);
      }
   }

   // ---------------------------------------------------------------- framing

   private static byte[] m_frame(int inp_cmd, int inp_status, int inp_elements, int inp_code, byte[] byrp_body) {
      byte[] byrl_ret = new byte[24 + byrp_body.length];
      HlSet.m_write_ea_protocol_header(byrl_ret, byrl_ret.length, inp_status, IN_VERS, inp_elements, inp_code, inp_cmd, -1);
      System.arraycopy(byrp_body, 0, byrl_ret, 24, byrp_body.length);
      return byrl_ret;
   }

   /** Writes a length word and the bytes (null as length 0). */
   private static void m_put(ByteArrayOutputStream dsp_out, byte[] byrp_data) {
      int inl_len = (byrp_data == null) ? 0 : byrp_data.length;
      dsp_out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(inl_len).array());
      if (inl_len > 0) {
         dsp_out.write(byrp_data, 0, inl_len);
      }
   }

   /** Reply of one element: length word and data. */
   private static byte[] m_reply(int inp_cmd, byte[] byrp_data) {
      return HlSet.m_create_ea_protocol_data(byrp_data, IN_VERS, inp_cmd, false);
   }

   private static byte[] m_get(ByteBuffer dsp_in) {
      byte[] byrl_ret = new byte[dsp_in.getInt()];
      dsp_in.get(byrl_ret);
      return byrl_ret;
   }

   private static String m_text(ByteBuffer dsp_in) {
      return new String(m_get(dsp_in), StandardCharsets.UTF_8);
   }

   private static byte[] m_utf8(String strp_text) {
      return strp_text.getBytes(StandardCharsets.UTF_8);
   }

   /** An error whose code is the bundle key inp_key, followed by a detail. */
   private static Exception m_fail(int inp_key, String strp_detail) {
      return new Exception((char) inp_key + strp_detail);
   }

   // ---------------------------------------------------------------- one connection

   private class dsd_session implements Runnable {
      private final Socket ds_socket;
      private lfset ds_set;                      // the store, logged on as the user of command 1
      private String str_user;
      private String str_id;
      private File ds_transfer;                  // file of the running file transfer
      private String str_stamp;

      dsd_session(Socket dsp_socket) {
         ds_socket = dsp_socket;
      }

      public void run() {
         try (Socket dsl_s = ds_socket) {
            DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
            OutputStream dsl_out = dsl_s.getOutputStream();
            while (true) {
               byte[] byrl_req = new byte[4];
               dsl_in.readFully(byrl_req);
               int inl_len = ByteBuffer.wrap(byrl_req).order(ByteOrder.LITTLE_ENDIAN).getInt();
               byrl_req = java.util.Arrays.copyOf(byrl_req, Math.max(inl_len, 24));
               dsl_in.readFully(byrl_req, 4, byrl_req.length - 4);
               ByteBuffer dsl_req = ByteBuffer.wrap(byrl_req).order(ByteOrder.LITTLE_ENDIAN);
               int inl_cmd = dsl_req.getInt(20);
               dsl_req.position(24);
               byte[] byrl_reply;
               try {
                  synchronized (SetServer.this) {
                     byrl_reply = m_do(inl_cmd, dsl_req);
                  }
               }
               catch (Exception ds_e) {
                  String strl_msg = (ds_e.getMessage() == null) ? ds_e.toString() : ds_e.getMessage();
                  Log.ds_log.m_log(null, 800, "Command " + inl_cmd + " failed: " + strl_msg, null, null);
                  byte[] byrl_msg = m_utf8(strl_msg);
                  ByteArrayOutputStream dsl_body = new ByteArrayOutputStream();
                  m_put(dsl_body, byrl_msg);
                  byrl_reply = m_frame(inl_cmd, 4, 1, (strl_msg.length() > 0) ? strl_msg.charAt(0) : 0, dsl_body.toByteArray());
               }
               dsl_out.write(byrl_reply);
               dsl_out.flush();
            }
         }
         catch (IOException ds_e) {
            // the client closed the connection or the server was stopped
         }
         synchronized (ds_clients) {
            ds_clients.remove(ds_socket);
         }
      }

      private byte[] m_do(int inp_cmd, ByteBuffer dsp_req) throws Exception {
         if (inp_cmd != 1 && ds_set == null) {
            throw m_fail(0x7114, "");
         }
         switch (inp_cmd) {
            case 1:
               return m_reply(1, m_logon(new PNode(m_get(dsp_req))).toByteArray());
            case 2: {
               String strl_uid = m_text(dsp_req);
               ArrayList<String> dsl_names = new ArrayList<String>();
               ArrayList<Integer> dsl_modes = new ArrayList<Integer>();
               while (dsp_req.hasRemaining()) {
                  dsl_modes.add(dsp_req.getInt());
                  dsl_names.add(m_text(dsp_req));
               }
               int[] inrl_modes = dsl_modes.stream().mapToInt(Integer::intValue).toArray();
               Vector[] dsrl_files = ds_set.getfiles(strl_uid.isEmpty() ? null : strl_uid, dsl_names.toArray(new String[0]), inrl_modes);
               ByteArrayOutputStream dsl_out = new ByteArrayOutputStream();
               for (Vector dsl_v : dsrl_files) {
                  dsl_out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dsl_v.size() / 3).array());
                  for (int inl_i = 0; inl_i + 2 < dsl_v.size(); inl_i += 3) {
                     m_put(dsl_out, m_utf8(String.valueOf(dsl_v.get(inl_i))));
                     m_put(dsl_out, m_utf8(String.valueOf(dsl_v.get(inl_i + 1))));
                     m_put(dsl_out, (byte[]) dsl_v.get(inl_i + 2));
                  }
               }
               return m_frame(2, 0, dsrl_files.length, 0, dsl_out.toByteArray());
            }
            case 3: {
               String strl_uid = m_text(dsp_req);
               ArrayList<String> dsl_names = new ArrayList<String>();
               ArrayList<byte[]> dsl_data = new ArrayList<byte[]>();
               while (dsp_req.hasRemaining()) {
                  dsl_names.add(m_text(dsp_req));
                  byte[] byrl_d = m_get(dsp_req);
                  dsl_data.add((byrl_d.length == 0) ? null : byrl_d);
               }
               ds_set.putfiles(strl_uid.isEmpty() ? null : strl_uid, dsl_names.toArray(new String[0]), dsl_data.toArray(new byte[0][]));
               return m_reply(3, null);
            }
            case 5:
               ds_set.reload(dsp_req.hasRemaining() ? new String(m_get(dsp_req), StandardCharsets.ISO_8859_1) : null);
               return m_reply(5, null);
            case 6:
            case 7: {
               PNode dsl_pn = new PNode(m_get(dsp_req));
               String strl_name = dsl_pn.readString("user", "guest");
               String strl_ctx = dsl_pn.readString("context", "");
               char chl_type = (char) dsl_pn.readInt("type", 'u');
               if (inp_cmd == 7) {
                  ds_set.deleteNode(strl_ctx, strl_name, chl_type);
                  return m_reply(7, null);
               }
               HashMap<String, String> dsl_map = new HashMap<String, String>();
               String strl_pw = dsl_pn.readString("password", "");
               if (strl_pw.length() > 0) {
                  dsl_map.put("userPassword", HlSet.m_decrypt_password(strl_pw, strl_name));
               }
               if (dsl_pn.attrExists("uid")) {
                  dsl_map.put("uid", dsl_pn.readString("uid", ""));
               }
               return m_reply(6, m_utf8(ds_set.createnode(strl_ctx, strl_name, chl_type, dsl_map)));
            }
            case 16: {
               PNode dsl_pn = new PNode(m_get(dsp_req));
               return m_reply(16, m_generic(dsl_pn, dsp_req.hasRemaining() ? m_get(dsp_req) : null));
            }
            default:
               throw m_fail(0x7111, String.valueOf(inp_cmd));
         }
      }

      /** Command 1: logs on to the local store with the client's startup values. */
      private PNode m_logon(PNode dsp_req) throws Exception {
         Startup dsl_su = new Startup();
         CHM.deserObj(dsp_req, dsl_su);
         dsl_su.ctype = 0;
         dsl_su.basepath = str_db;
         dsl_su.splittdatabase = false;
         lfset dsl_set = new lfset();
         PNode dsl_ret = dsl_set.connect(dsl_su);
         // the reply carries the client's own values, not the ones set for the store
         for (String strl_attr : new String[] {"ctype", "basepath", "splittdatabase"}) {
            dsl_ret.writeString(strl_attr, dsp_req.readString(strl_attr, null), null);
         }
         ds_set = dsl_set;
         str_user = dsl_su.user;
         str_id = dsl_ret.readString("id", "");
         return dsl_ret;
      }

      /** Command 16: the generic command cmd of the PNode. */
      private byte[] m_generic(PNode dsp_pn, byte[] byrp_data) throws Exception {
         PNode dsl_ret = new PNode();
         switch (dsp_pn.readInt("cmd", -1)) {
            case 17: {
               // the logged-on user changes the own password: the old one has to match
               String strl_user = dsp_pn.readString("user", "");
               if (!strl_user.equalsIgnoreCase(str_user)) {
                  throw m_fail(0x7101, strl_user);
               }
               String strl_file = str_db + File.separator + str_id + File.separator + "hlserver.hxml";
               PNode dsl_item = CHM.getPNode(strl_file);
               if (dsl_item == null) {
                  throw m_fail(0x7013, "");
               }
               if (!dsl_item.readString("password", "").equals(dsp_pn.readString("password", ""))) {
                  throw m_fail(0x7014, strl_user);
               }
               dsl_item.writeString("password", dsp_pn.readString("newpassword", ""), "");
               if (!CHM.saveLFile(dsl_item.toByteArray(), strl_file, 0, -1)) {
                  throw m_fail(0x7031, strl_file);
               }
               break;
            }
            case 104:
               // file transfer: the first chunk starts a new file, the next ones name it
               if (ds_transfer == null || !ds_transfer.getPath().equals(dsp_pn.readString("filepath", ""))) {
                  File dsl_dir = new File(new File(str_db).getParentFile(), "transfer");
                  dsl_dir.mkdirs();
                  ds_transfer = File.createTempFile("upload", ".dat", dsl_dir);
                  str_stamp = String.valueOf(System.currentTimeMillis());
               }
               try (FileOutputStream dsl_out = new FileOutputStream(ds_transfer, true)) {
                  if (byrp_data != null) {
                     dsl_out.write(byrp_data);
                  }
               }
               dsl_ret.writeBool("more", dsp_pn.readBool("more", false), false);
               dsl_ret.writeString("filepath", ds_transfer.getPath(), "");
               dsl_ret.writeString("timestamp", str_stamp, "");
               break;
            case 105:
            case 106:
            case 107:
            case 108:
               // extract, actions before install, install copy, actions after install: acknowledged
               dsl_ret.writeString("filepath", dsp_pn.readString("filepath", ""), "");
               break;
            default:
               return ds_set.hlGeneric(dsp_pn, byrp_data);
         }
         dsl_ret.writeInt("p_ret", 0, -1);
         return dsl_ret.toByteArray();
      }
   }
}
