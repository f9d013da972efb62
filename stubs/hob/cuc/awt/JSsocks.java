// Stand-in for the gateway handshake class that WSP_Auth loads by name (outside code).
package hob.cuc.awt;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The gateway handshake as a SOCKS5 client (RFC 1928) with user/password authentication (RFC 1929):
 * after the authentication a CONNECT names the requested service (domain name = the protocol,
 * port 0); the gateway's answer carries the name of what it selected.
 */
public class JSsocks {

   /**
    * Runs the handshake on the gateway connection. On success the table gets WSP_SOCKS_USER and
    * WSP_SOCKS_PASSWORD (the credentials that were accepted) and WSP_SOCKS_SELECTION (the selected
    * server). Returns 0, 1 when the gateway offers no user/password authentication, 2 when it
    * refuses the credentials, 3 when it refuses the service. The frame, the gate name and the two
    * ints are not used: the handshake is always silent.
    * @throws IOException when the connection breaks
    */
   public Integer doSocksHandshaking(InputStream dsp_in, OutputStream dsp_out, String strp_user, String strp_password, Frame dsp_frame,
                                     String strp_gate, int imp_1, int imp_2, String strp_protocol, Hashtable dsp_table) throws IOException {
      DataInputStream dsl_in = new DataInputStream(dsp_in);
      byte[] byrl_rep = new byte[4];
      dsp_out.write(new byte[] {5, 1, 2});               // one method: user/password
      dsp_out.flush();
      dsl_in.readFully(byrl_rep, 0, 2);
      if (byrl_rep[0] != 5 || byrl_rep[1] != 2) return 1;
      ByteArrayOutputStream dsl_req = new ByteArrayOutputStream();
      dsl_req.write(1);
      m_put_name(dsl_req, strp_user);
      m_put_name(dsl_req, strp_password);
      dsl_req.writeTo(dsp_out);
      dsp_out.flush();
      dsl_in.readFully(byrl_rep, 0, 2);
      if (byrl_rep[1] != 0) return 2;
      dsl_req.reset();
      dsl_req.write(new byte[] {5, 1, 0, 3}, 0, 4);      // CONNECT to a domain name
      m_put_name(dsl_req, strp_protocol);
      dsl_req.write(new byte[] {0, 0}, 0, 2);
      dsl_req.writeTo(dsp_out);
      dsp_out.flush();
      dsl_in.readFully(byrl_rep, 0, 4);
      if (byrl_rep[1] != 0) return 3;
      byte[] byrl_addr = new byte[(byrl_rep[3] == 1) ? 4 : (byrl_rep[3] == 4) ? 16 : dsl_in.readUnsignedByte()];
      dsl_in.readFully(byrl_addr);
      dsl_in.readUnsignedShort();                        // port
      dsp_table.put("WSP_SOCKS_USER", strp_user);
      dsp_table.put("WSP_SOCKS_PASSWORD", strp_password);
      dsp_table.put("WSP_SOCKS_SELECTION", (byrl_rep[3] == 3) ? new String(byrl_addr, StandardCharsets.UTF_8) : strp_protocol);
      return 0;
   }

   /** Writes a length byte and the UTF-8 bytes (at most 255). */
   private static void m_put_name(ByteArrayOutputStream dsp_out, String strp_name) {
      byte[] byrl_name = strp_name.getBytes(StandardCharsets.UTF_8);
      dsp_out.write(Math.min(byrl_name.length, 255));
      dsp_out.write(byrl_name, 0, Math.min(byrl_name.length, 255));
   }
}
