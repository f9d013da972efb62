// Stands in for the meter server that MeterCl reports active sessions to (UDP, TCP and multicast search).
package hob.metsrv;

import hob.hlc.HlSet;
import hob.tools.logging.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on one port for UDP and TCP. Each valid request (as HlSet.readRecvData reads a packet
 * sent to the server) is answered with a server-to-client packet carrying this server's interval:
 * over UDP to the request's source address at the reply port written in the request, over TCP in
 * the 28-byte header frame (command 11). Metering requests replace the counts kept for their user.
 */
public class MeterSrv {

   private static final int IMG_VERSION = 1300;
   private final ServerSocket dsc_tcp;
   private final MulticastSocket dsc_udp;
   private final int imc_interval;
   // user -> emulator number -> active sessions, as last reported
   private final Map<String, Map<Integer, Integer>> dsc_counts = new ConcurrentHashMap<>();

   /** Arguments: port [multicast group [interval in seconds, default 900]]. */
   public static void main(String[] strrp_args) throws IOException {
      MeterSrv dsl_srv = new MeterSrv(Integer.parseInt(strrp_args[0]), strrp_args.length > 1 ? strrp_args[1] : null,
            strrp_args.length > 2 ? Integer.parseInt(strrp_args[2]) : 900);
      Log.ds_log.m_info("Meter server on port " + dsl_srv.m_get_port());
   }

   /** Port 0 takes a free port (the same for TCP and UDP); a group is joined on every interface that is up. */
   public MeterSrv(int imp_port, String strp_group, int imp_interval) throws IOException {
      imc_interval = imp_interval;
      dsc_tcp = new ServerSocket(imp_port);
      dsc_udp = new MulticastSocket(dsc_tcp.getLocalPort());
      if (strp_group != null) {
         InetSocketAddress dsl_group = new InetSocketAddress(InetAddress.getByName(strp_group), 0);
         for (NetworkInterface dsl_if : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            try {
               if (dsl_if.isUp())
                  dsc_udp.joinGroup(dsl_group, dsl_if);
            }
            catch (IOException ds_e) {
               Log.ds_log.m_log(null, 500, "No multicast on " + dsl_if.getName(), null, ds_e);
            }
         }
      }
      m_start(this::m_serve_udp);
      m_start(this::m_serve_tcp);
   }

   public int m_get_port() {
      return dsc_tcp.getLocalPort();
   }

   /** The counts last reported for the user, by emulator number; empty if none. */
   public Map<Integer, Integer> m_get_counts(String strp_user) {
      return dsc_counts.getOrDefault(strp_user, Collections.emptyMap());
   }

   public void close() throws IOException {
      dsc_udp.close();
      dsc_tcp.close();
   }

   private static void m_start(Runnable dsp_run) {
      new Thread(dsp_run, "MeterSrv").start();               // keeps main's JVM running until close
   }

   /** Reads a request; keeps its counts and returns the answer, or null if it is not valid. */
   private byte[] m_take(byte[] byrp_req) {
      byte[][] byrrl_data = new byte[2][];
      int[] imrl_req;
      try {
         imrl_req = HlSet.readRecvData(byrp_req, byrrl_data, true);
      }
      catch (Exception ds_e) {                                  // too short or not UTF-8
         return null;
      }
      if (imrl_req == null)
         return null;
      if (imrl_req[HlSet.iIdxMode] == 1) {
         byte[] byrl_id = byrrl_data[0];                        // IP length, IP, user length (2), user
         if (byrl_id == null)
            return null;
         int iml_off = 3 + (byrl_id[0] & 0xFF);
         String strl_user = new String(byrl_id, iml_off, byrl_id.length - iml_off, StandardCharsets.UTF_8);
         Map<Integer, Integer> dsl_map = new TreeMap<>();
         for (int iml_i = 1; iml_i + 4 <= byrrl_data[1].length; iml_i += 4)  // after the marker byte
            dsl_map.put(m_u16(byrrl_data[1], iml_i), m_u16(byrrl_data[1], iml_i + 2));
         dsc_counts.put(strl_user, dsl_map);
         Log.ds_log.m_info("Meter report of " + strl_user + ": " + dsl_map);
      }
      // mode bit 2: server to client; bit 1 kept for metering answers
      return HlSet.setupSendData(2 | (imrl_req[HlSet.iIdxMode] & 1), dsc_udp.getLocalPort(), null, null, imc_interval, null);
   }

   private static int m_u16(byte[] byrp_b, int imp_off) {
      return ((byrp_b[imp_off] & 0xFF) << 8) | (byrp_b[imp_off + 1] & 0xFF);
   }

   private void m_serve_udp() {
      byte[] byrl_buf = new byte[500];
      while (!dsc_udp.isClosed()) {
         try {
            DatagramPacket dsl_p = new DatagramPacket(byrl_buf, byrl_buf.length);
            dsc_udp.receive(dsl_p);
            byte[] byrl_req = Arrays.copyOf(byrl_buf, dsl_p.getLength());
            byte[] byrl_ans = m_take(byrl_req);
            if (byrl_ans != null)                               // reply port: bytes 9-10 of the request
               dsc_udp.send(new DatagramPacket(byrl_ans, byrl_ans.length, dsl_p.getAddress(), m_u16(byrl_req, 9)));
         }
         catch (IOException ds_e) {
            Log.ds_log.m_log(null, 500, "Meter server UDP", null, ds_e);
         }
      }
   }

   private void m_serve_tcp() {
      while (!dsc_tcp.isClosed()) {
         try (Socket dsl_s = dsc_tcp.accept()) {
            dsl_s.setSoTimeout(5000);
            DataInputStream dsl_in = new DataInputStream(dsl_s.getInputStream());
            byte[] byrl_len = new byte[4];
            dsl_in.readFully(byrl_len);
            int iml_total = HlSet.readIntFromHOBHeader(byrl_len, 0);
            if (iml_total < 28 || iml_total > 28 + 500)
               continue;
            byte[] byrl_frame = Arrays.copyOf(byrl_len, iml_total);
            dsl_in.readFully(byrl_frame, 4, iml_total - 4);
            if (HlSet.readIntFromHOBHeader(byrl_frame, 20) != 11 || HlSet.readIntFromHOBHeader(byrl_frame, 8) < IMG_VERSION)
               continue;
            byte[] byrl_ans = m_take(Arrays.copyOfRange(byrl_frame, 28, iml_total));
            if (byrl_ans != null)
               dsl_s.getOutputStream().write(HlSet.addHOBHeader(byrl_ans, new int[] {0, IMG_VERSION, 1, 0, 11}));
         }
         catch (IOException ds_e) {
            Log.ds_log.m_log(null, 500, "Meter server TCP", null, ds_e);
         }
      }
   }
}
