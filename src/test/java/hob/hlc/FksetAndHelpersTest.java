/*
 * Tests fkset, the client chosen for ctype 4, which answers getfiles from files in a class path
 * folder, and static helpers of HlSet and Helper. PortalDb builds the startup node and logs on,
 * and the test then reads files, asks for ids and checks which writes and generic commands the
 * client refuses. The helper test traces DN splitting and joining with escaped commas, token
 * splitting and joining with blanks, nulls and reversal, and how m_create_monclient_data picks the
 * secure flag and port from the monitor and connect nodes.
 */
package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.objects.Id_dn;
import hob.hlc.utilc.Helper;
import hob.hlc.utilc.HlSetUtil;
import hob.tools.HOBException;
import hob.tools.PNode;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** fkset (ctype 4) through HlSetsvc.hConnect, and the helpers offered to callers. */
class FksetAndHelpersTest {

   @Test
   void fksetServesClassPathFiles() throws Exception {
      PNode dsl_startup = PortalDb.m_startup(".", "anyone", "", "", 4);
      // The folder on the class path that the files are read from.
      dsl_startup.writeString("filepath", "hob/hlc/fk", "");
      HlSet dsl_set = PortalDb.m_logon(dsl_startup);
      assertTrue(dsl_set instanceof fkset);
      // The same name twice with different modes gets two separate entries.
      Vector[] dsrl_got = dsl_set.getfiles(null, new String[] {"hello.txt", "hello.txt", "none.txt"}, new int[] {2, 1, 0});
      // The id at index 0 is empty for this client.
      assertEquals("", dsrl_got[0].get(0));
      assertEquals("Hello from the class path", new String((byte[]) dsrl_got[0].get(2)));
      assertEquals(0, dsrl_got[1].size());                      // nothing is inherited
      assertNull(dsrl_got[2].get(2));
      // getID gives the fixed id f1000 for this DN.
      assertEquals("f1000", new HlSetUtil(dsl_set).getID("cn=any"));
      // createnode gives null instead of throwing.
      assertNull(dsl_set.createnode("x", "y", 'u', null));
      assertThrows(Exception.class, () -> dsl_set.putfiles(null, new String[] {"a"}, new byte[][] {{1}}));
      assertThrows(Exception.class, () -> dsl_set.hlGeneric(new PNode(), null));
      // no reply to a password change: the message names the user, not the passwords
      fkset dsl_mute = new fkset() { public byte[] hlGeneric(PNode dsp_pn, byte[] byrp_in) { return null; } };
      // Command 17 is the one m_change_pw sends.
      assertEquals("687249: Invalid response on generic command 17 (user alice)",
                   assertThrows(Exception.class, () -> new HlSetUtil(dsl_mute).m_change_pw("alice", "old", "new")).getMessage());
   }

   @Test
   void helpersWorkAsDescribed() throws Exception {
      // The escaped comma stays inside the value, and the RDNs come out in reverse: index 2 is
      // "cn" with "Smith, J".
      Vector<Id_dn> dsl_rdns = HlSet.m_split_dn("cn=Smith\\, J,ou=Sales,o=Firm");
      assertEquals(3, dsl_rdns.size());
      assertEquals("cn Smith, J", dsl_rdns.get(2).str_id + " " + dsl_rdns.get(2).str_dn);
      // Joining puts the escape back, giving the input unchanged.
      assertEquals("cn=Smith\\, J,ou=Sales,o=Firm", HlSet.m_create_dn(dsl_rdns));
      // A string without "=" fails with error code 1001.
      assertEquals(1001, assertThrows(HOBException.class, () -> HlSet.m_split_dn("no dn")).error_code);
      // Tokens are trimmed, empty ones are dropped and the escaped comma is no separator; true
      // reverses the order.
      assertArrayEquals(new String[] {"a\\,b", "c"}, Helper.tokenizeString(" a\\,b, ,c ,", false, ','));
      assertArrayEquals(new String[] {"c", "a\\,b"}, Helper.tokenizeString("a\\,b,c", true, ','));
      assertNull(Helper.tokenizeString(" , ", false, ','));
      // Nulls are skipped and the parts are trimmed before joining.
      assertEquals("a/b", Helper.concatStringArray(new String[] {" a", null, "b "}, false, '/'));
      assertEquals("b/a", Helper.concatStringArray(new String[] {" a", null, "b "}, true, '/'));
      assertNull(Helper.concatStringArray(new String[] {null}, false, '/'));
      // monitor connection: the connect node without projects and memberof, SSL as the connect node says
      PNode dsl_mon = new PNode();
      dsl_mon.writeInt("own_port", 100, -1);
      dsl_mon.writeInt("sslport", 200, -1);
      dsl_mon.writeString("own_ip", "127.0.0.1", "");
      dsl_mon.writeString("aid", "a7", null);
      PNode dsl_conn = new PNode();
      dsl_conn.writeString("id", "u1", null);
      dsl_conn.writeBool("secure", true, false);
      dsl_conn.getNode("projects").writeString("p", "1", null);
      dsl_conn.getNode("memberof").writeString("g1", "staff", null);
      // secure with sslport 200 makes own_port 200, and projects and memberof are dropped, leaving
      // 0 child nodes.
      PNode dsl_ret = Helper.m_create_monclient_data(dsl_mon, dsl_conn);
      assertEquals("u1 true 200 127.0.0.1 a7 0", dsl_ret.readString("id", "") + " " + dsl_ret.readBool("secure", false) + " "
                   + dsl_ret.readInt("own_port", -1) + " " + dsl_ret.readString("own_ip", "") + " " + dsl_ret.readString("aid", "")
                   + " " + dsl_ret.getNodeCount());
      // secure_mon 0 switches SSL off, so the plain own_port 100 is used.
      dsl_mon.writeInt("secure_mon", 0, -1);                    // explicit: no SSL
      dsl_ret = Helper.m_create_monclient_data(dsl_mon, dsl_conn);
      assertEquals("false 100", dsl_ret.readBool("secure", false) + " " + dsl_ret.readInt("own_port", -1));
      dsl_mon = new PNode();
      // Without sslport, secure falls back to false and own_port to -1.
      dsl_mon.writeBool("secure", true, false);                 // SSL wanted, but no port for it
      dsl_ret = Helper.m_create_monclient_data(dsl_mon, dsl_conn);
      assertEquals("false -1", dsl_ret.readBool("secure", false) + " " + dsl_ret.readInt("own_port", -1));
      assertThrows(Exception.class, () -> Helper.m_create_monclient_data(null, dsl_conn));
   }
}
