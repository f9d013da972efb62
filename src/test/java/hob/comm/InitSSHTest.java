/*
 * Builds an SSH request table around a Soul whose display, telnet sub-connection and login the
 * test sets, runs InitSSH.connect_ssh_prep on it and checks the numbered keys it fills in. The
 * pubkeyauthentication setting under key 6 decides whether the test must answer a DlgUserPwd
 * dialog before the request is complete. A second test connects an fkset to a named settings set.
 * It checks the configuration and known-hosts texts that get_ssh_info returns, including the
 * stricthostkeychecking=no start for a set that does not exist.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import hob.hlc.fkset;
import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.Soul;
import hob.tools.CHM;
import hob.tools.Startup;

import java.awt.Frame;
import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

/** The SSH request InitSSH fills from the emulator's session, which the test plays. */
class InitSSHTest {

   /**
    * Returns a table holding just the Soul under "soul", the host and the configuration text under
    * key 6; every other key the assertions read must come from connect_ssh_prep.
    */
   private static Hashtable m_request(int imp_terminal, String strp_cust, String strp_user, String strp_pwd, String strp_config) {
      SchDisp dsl_disp = new SchDisp();
      dsl_disp.cols = 132;
      dsl_disp.rows = 43;
      dsl_disp.newlineMode = true;
      SCVTTELNET dsl_tn = new SCVTTELNET();
      // termTypeNeg is 1 only when a custom terminal type is passed, so a null strp_cust leaves
      // the terminal number to decide the type name.
      dsl_tn.termTypeNeg = (strp_cust == null) ? 0 : 1;
      dsl_tn.custData = strp_cust;
      SchConn dsl_conn = new SchConn();
      dsl_conn.terminal = imp_terminal;
      dsl_conn.subConnection = dsl_tn;
      Hashtable dsl_req = new Hashtable();
      dsl_req.put("soul", new Soul(dsl_disp, dsl_conn, new DSSUPTest.Ds(null), strp_user, strp_pwd));
      dsl_req.put("host", "127.0.0.1");
      dsl_req.put(6, strp_config);
      return dsl_req;
   }

   @Test
   void fillsTheRequestFromTheSessionAndTheUsersAnswer() throws Exception {
      // An empty password with public-key authentication off makes InitSSH ask; the dialog
      // supplies the password while the user name stays anna.
      Hashtable dsl_req = m_request(7, null, "anna", "", "pubkeyauthentication=no\n");
      CompletableFuture<Void> dsl_user = Dlgs.m_answer("DlgUserPwd", ds_d -> {
         ((DlgUserPwd) ds_d).password.setText("secret");
         ((DlgUserPwd) ds_d).okPressed();
      });
      InitSSH.connect_ssh_prep(null, dsl_req);
      // Joining the answer's future keeps the assertions from running before the dialog has been
      // handled.
      dsl_user.get();
      assertEquals("anna", dsl_req.get(1));
      assertEquals("secret", dsl_req.get(2));
      assertEquals("VT100", dsl_req.get(7));
      assertTrue(((Soul) dsl_req.get("soul")).getComm().ds.bo_utf8);
      assertEquals("127.0.0.1", dsl_req.get(8));
      assertEquals(132, dsl_req.get(4));
      assertEquals(43, dsl_req.get(3));
      assertTrue(dsl_req.get(10) instanceof Frame);
      assertEquals(true, dsl_req.get(12));

      // public-key authentication: no dialog; the next session's own user, and its terminal type
      dsl_req = m_request(3, "ansi-x", "bert", "pw2", "pubkeyauthentication=yes\n");
      InitSSH.connect_ssh_prep(null, dsl_req);
      assertEquals("bert", dsl_req.get(1));
      assertEquals("pw2", dsl_req.get(2));
      assertEquals("ansi-x", dsl_req.get(7));
      assertFalse(((Soul) dsl_req.get("soul")).getComm().ds.bo_utf8);
   }

   @Test
   void readsTheSshSettingsFromTheSettingsStore() throws Exception {
      fkset dsl_set = new fkset();
      Startup dsl_su = new Startup();
      dsl_su.filepath = "sshset";
      dsl_set.connect(dsl_su);
      String[] strrl_info = InitSSH.get_ssh_info(dsl_set);
      assertEquals("pubkeyauthentication=yes\nidentityfile2=" + CHM.m_OurHome + File.separator + "SSHprivate.key\n"
                   + "numberofpasswordprompts=1\n", strrl_info[0]);
      assertEquals("#\n127.0.0.1 ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIE2x\n", strrl_info[1]);
      dsl_su.filepath = "no-such-set";
      dsl_set.connect(dsl_su);
      assertTrue(InitSSH.get_ssh_info(dsl_set)[0].startsWith("stricthostkeychecking=no\n"));
   }
}
