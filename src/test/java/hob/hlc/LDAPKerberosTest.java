/*
 * Runs a Kerberos logon end to end inside one JVM: TestKdc supplies a realm and a service Subject,
 * and LdapDir.start is given the gssapi handler so the in-memory directory accepts SASL GSSAPI
 * binds. The test sets the realm and KDC on both its own Startup and the global one, types the
 * user name and password through System.in with typed, and checks that LDAPSet logs on, reads
 * files and binds again after disconnect. It then drives J_gssapi directly against an acceptor
 * context built under the service Subject, checking the ticket, the reply, key unwrapping and the
 * rejection of tampered or stale data. System.in is restored and the directory shut down in
 * finally.
 */
package hob.hlc;

import static hob.hlc.LdapDir.*;
import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;
import hob.comm.Hprovider;
import hob.comm.I_gssapi;
import hob.comm.J_gssapi;
import hob.comm.TestKdc;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.MessageProp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kerberos logon: a Kerby KDC in this JVM, the in-memory LDAP server taking SASL GSSAPI binds. */
class LDAPKerberosTest {

   /**
    * The host part of SERVICE matches the host name given to Sasl.createSaslServer and the address
    * the directory listens on.
    */
   static final String REALM = "KERBY.TEST", SERVICE = "ldap/127.0.0.1@" + REALM;

   /** Input typed at the console, one byte per read as a terminal delivers it. */
   static InputStream typed(String strp_text) {
      // Uses the platform default charset; the scripted input is plain ASCII.
      byte[] byrl_in = strp_text.getBytes();
      return new InputStream() {
         int inl_pos;
         public int read() {
            return inl_pos < byrl_in.length ? byrl_in[inl_pos++] : -1;
         }
         // Bulk reads still deliver one byte per call, and at the end of the text every read
         // returns -1.
         public int read(byte[] byrp_b, int inp_off, int inp_len) {
            int inl_c = read();
            if (inl_c < 0) return -1;
            byrp_b[inp_off] = (byte) inl_c;
            return 1;
         }
      };
   }

   /** The directory's side of the SASL GSSAPI bind: the JDK's GSSAPI SaslServer with the service key. */
   static InMemorySASLBindHandler gssapi(Subject dsp_service) {
      return new InMemorySASLBindHandler() {
         public String getSASLMechanismName() {
            return "GSSAPI";
         }
         public BindResult processSASLBind(InMemoryRequestHandler dsp_h, int inp_id, DN dsp_dn, ASN1OctetString dsp_cred, List<Control> dsp_ctl) {
            // The per-connection state keeps the SaslServer between the rounds of one multi-step
            // bind.
            Map<String, Object> dsl_state = dsp_h.getConnectionState();
            try {
               // Runs as the service Subject so the GSSAPI server finds the service key among its
               // credentials.
               return Subject.doAs(dsp_service, (PrivilegedExceptionAction<BindResult>) () -> {
                  SaslServer dsl_ss = (SaslServer) dsl_state.get("gssapi");
                  if (dsl_ss == null) {
                     // Created on the first round. The callback allows only binds whose
                     // authenticated and requested identities are equal, so no other identity can
                     // be assumed.
                     dsl_ss = Sasl.createSaslServer("GSSAPI", "ldap", "127.0.0.1", null, dsrp_cb -> {
                        for (Callback dsl_cb : dsrp_cb)
                           if (dsl_cb instanceof AuthorizeCallback dsl_a) dsl_a.setAuthorized(dsl_a.getAuthenticationID().equals(dsl_a.getAuthorizationID()));
                     });
                     dsl_state.put("gssapi", dsl_ss);
                  }
                  // A missing credential is passed on as an empty token.
                  byte[] byrl_out = dsl_ss.evaluateResponse(dsp_cred == null ? new byte[0] : dsp_cred.getValue());
                  ASN1OctetString dsl_out = byrl_out == null ? null : new ASN1OctetString(byrl_out);
                  // More rounds are needed: the server token goes back with SASL_BIND_IN_PROGRESS
                  // and the SaslServer stays stored.
                  if (!dsl_ss.isComplete()) return new BindResult(inp_id, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null, dsl_out);
                  // Removed on completion so a later bind on the same connection starts a new
                  // exchange, which the rebind after disconnect relies on.
                  dsl_state.remove("gssapi");
                  String strl_user = dsl_ss.getAuthorizationID();
                  dsp_h.setAuthenticatedDN(new DN("uid=" + strl_user.substring(0, strl_user.indexOf('@')) + ",ou=people," + ROOT));
                  return new BindResult(inp_id, ResultCode.SUCCESS, null, null, null, null, dsl_out);
               });
            } catch (Exception ds_e) {
               // Any failure also drops the stored exchange and answers INVALID_CREDENTIALS with
               // the exception text.
               dsl_state.remove("gssapi");
               return new BindResult(inp_id, ResultCode.INVALID_CREDENTIALS, ds_e.toString(), null, null, null);
            }
         }
      };
   }

   @Test
   void kerberosLogonTicketsAndSaslBind(@TempDir Path dsp_dir) throws Exception {
      InputStream dsl_stdin = System.in;
      InMemoryDirectoryServer dsl_ds = null;
      // The try block closes both resources in reverse order: first the KDC, then the handle from
      // m_keep_startup.
      try (AutoCloseable dsl_keep = PortalDb.m_keep_startup(); TestKdc dsl_kdc = new TestKdc(dsp_dir, REALM, SERVICE)) {
         Subject dsl_service = dsl_kdc.dsc_service;
         dsl_ds = LdapDir.start(gssapi(dsl_service));

         // LDAPSet with kerb5_state 1: Hprovider (realm and KDC of the global startup) gives J_gssapi,
         // whose login prompts at the console
         Startup dsl_su = startup(new Startup(), dsl_ds, "", "");
         dsl_su.kerb5_state = 1;
         CHM.get_startup().kerb5_realm = dsl_su.kerb5_realm = REALM;
         CHM.get_startup().kerb5_kdc = dsl_su.kerb5_kdc = "127.0.0.1";
         System.setIn(typed("anna\nwrong\n"));                  // a failed login is not kept: the next use logs in again
         // With the wrong password the provider comes back closed.
         assertTrue(Hprovider.m_get_gssapi(null).m_is_close());
         // Fresh input for the login that LDAPSet.connect starts.
         System.setIn(typed("anna\nannapw\n"));
         LDAPSet dsl_set = new LDAPSet();
         PNode dsl_node = dsl_set.connect(dsl_su);
         // The bound DN comes from the SASL handler's mapping of the principal.
         assertEquals(ANNA, dsl_node.readString("dn", null));
         assertEquals("ldap://127.0.0.1:" + dsl_ds.getListenPort(), dsl_node.readString("ishostip", null));
         // "own" is the hobx value of the user's entry in LdapDir's data, so the bound connection
         // can read the user's attributes.
         assertEquals("own", new String((byte[]) dsl_set.getfiles(null, new String[] {"x.hxml"}, new int[] {0})[0].get(2)));
         dsl_set.disconnect();                                   // resumes with a new SASL bind
         // cmd 5 with the user's DN lists its groups, the same query as in LDAPSetTest; finding
         // STAFF shows that the second bind worked.
         assertEquals(STAFF, new PNode(dsl_set.hlGeneric(LDAPSetTest.pn("cmd", "5", "dnn", ANNA), null)).readString(STAFF, null));

         // the handler's own calls against the service principal, the KDC's service acting as peer
         I_gssapi dsl_gss = Hprovider.m_get_gssapi(null);
         assertInstanceOf(J_gssapi.class, dsl_gss);
         // Initiator token for SERVICE; the acceptor below is created with default credentials
         // under the service Subject.
         byte[] byrl_ticket = dsl_gss.m_get_ticket(SERVICE, true);
         GSSContext dsl_acc = Subject.doAs(dsl_service, (PrivilegedExceptionAction<GSSContext>)
               () -> GSSManager.getInstance().createContext((GSSCredential) null));
         // acceptSecContext gives the reply token that m_check_resp must accept.
         byte[] byrl_rep = Subject.doAs(dsl_service, (PrivilegedExceptionAction<byte[]>) () -> dsl_acc.acceptSecContext(byrl_ticket, 0, byrl_ticket.length));
         assertTrue(dsl_gss.m_check_resp(byrl_rep, 0, byrl_rep.length));
         byte[] byrl_key = {1, 2, 3, 4, 5, 6, 7, 8};
         // The peer wraps an 8-byte key with confidentiality on, and m_decrypt_key must return the
         // same eight bytes.
         byte[] byrl_wrapped = dsl_acc.wrap(byrl_key, 0, 8, new MessageProp(true));
         assertArrayEquals(byrl_key, dsl_gss.m_decrypt_key(byrl_wrapped, 0, byrl_wrapped.length));
         // Flipping the last bit breaks the integrity check, so m_decrypt_key gives null.
         byrl_wrapped[byrl_wrapped.length - 1] ^= 1;
         assertNull(dsl_gss.m_decrypt_key(byrl_wrapped, 0, byrl_wrapped.length));
         // the answer to another ticket is forged for this one
         assertNotNull(dsl_gss.m_get_ticket(SERVICE, true));
         // After the new ticket, the reply to the earlier one no longer matches.
         assertFalse(dsl_gss.m_check_resp(byrl_rep, 0, byrl_rep.length));
      } finally {
         // Runs even if an assertion failed; dsl_ds is still null if start threw.
         System.setIn(dsl_stdin);
         if (dsl_ds != null) dsl_ds.shutDown(true);
      }
   }
}
