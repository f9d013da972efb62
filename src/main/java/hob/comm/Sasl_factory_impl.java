/*
 * Builds a SASL client for HOBGSSAPI only when the caller asks for that mechanism. The client
 * counts its steps in one field: each evaluateChallenge call runs the step at the counter and
 * moves the counter on only after that step succeeds. After three responses the exchange is
 * complete and only the QOP property can be read. The Kerberos handler comes from Hprovider and is
 * shared, so the client never releases it.
 */
package hob.comm;

import hob.tools.CHM;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslClientFactory;
import javax.security.sasl.SaslException;

/**
 * SASL client factory of the mechanism HOBGSSAPI that Hprovider registers: Kerberos through the
 * I_gssapi handler of Hprovider.m_get_gssapi. The exchange is that of GSSAPI (RFC 4752) without a
 * security layer: the client sends the ticket for "protocol/server" as its initial response,
 * checks the server's answer and sends an empty response, then unwraps the server's offer (4
 * bytes: layers, maximum size) and answers 1 0 0 0 ("no security layer") and the authorization
 * id in clear, because the handler has no wrap.
 */
public class Sasl_factory_impl implements SaslClientFactory {

   private static final String STRS_MECH = "HOBGSSAPI";

   public SaslClient createSaslClient(String[] strrp_mechs, String strp_authzid, String strp_protocol, String strp_server,
                                      Map<String, ?> dsp_props, CallbackHandler dsp_cbh) throws SaslException {
      // The requested names are scanned in order. A match builds a client; with no match, null
      // tells the SASL framework that this factory offers none of them.
      for (String strl_m : strrp_mechs) {
         if (STRS_MECH.equals(strl_m)) {
            try {
               // The service name joins protocol and server, e.g. "ldap" and "dc1" give
               // "ldap/dc1". Any failure to get the handler becomes a SaslException.
               return new dsd_client(Hprovider.m_get_gssapi(CHM.vRD_VPN), strp_protocol + "/" + strp_server, strp_authzid);
            }
            catch (Exception ds_e) {
               throw new SaslException("No Kerberos handler", ds_e);
            }
         }
      }
      return null;
   }

   public String[] getMechanismNames(Map<String, ?> dsp_props) {
      return new String[] {STRS_MECH};
   }

   private static class dsd_client implements SaslClient {
      private final I_gssapi dsc_gssapi;
      private final String strc_service, strc_authzid;
      /**
       * Steps done so far, 0 to 3; a step that throws leaves it unchanged.
       */
      private int imc_step;

      dsd_client(I_gssapi dsp_gssapi, String strp_service, String strp_authzid) {
         dsc_gssapi = dsp_gssapi;
         strc_service = strp_service;
         // A null authorization id becomes empty, so step 2 then answers with the 4 bytes alone.
         strc_authzid = (strp_authzid == null) ? "" : strp_authzid;
      }

      public String getMechanismName() {
         return STRS_MECH;
      }

      public boolean hasInitialResponse() {
         return true;
      }

      public byte[] evaluateChallenge(byte[] byrp_challenge) throws SaslException {
         byte[] byrl_ret;
         try {
            switch (imc_step) {
               case 0:
                  byrl_ret = dsc_gssapi.m_get_ticket(strc_service, true);
                  if (byrl_ret == null) throw new SaslException("No ticket for " + strc_service);
                  break;
               case 1:
                  // A null challenge fails here with a NullPointerException, which the catch below
                  // turns into a SaslException.
                  if (!dsc_gssapi.m_check_resp(byrp_challenge, 0, byrp_challenge.length)) throw new SaslException("Server not authenticated");
                  byrl_ret = new byte[0];
                  break;
               case 2:
                  byte[] byrl_offer = dsc_gssapi.m_decrypt_key(byrp_challenge, 0, byrp_challenge.length);
                  // Bit 0 of the first byte is the offer of no security layer; e.g. a first byte
                  // of 7 passes and 6 is refused.
                  if (byrl_offer == null || byrl_offer.length != 4 || (byrl_offer[0] & 1) == 0) {
                     throw new SaslException("Server offers no exchange without security layer");
                  }
                  byte[] byrl_id = strc_authzid.getBytes(StandardCharsets.UTF_8);
                  // Bytes 1 to 3 stay 0 (maximum size 0); e.g. the id "bob" gives 7 bytes: 1 0 0 0
                  // 'b' 'o' 'b'.
                  byrl_ret = new byte[4 + byrl_id.length];
                  byrl_ret[0] = 1;
                  System.arraycopy(byrl_id, 0, byrl_ret, 4, byrl_id.length);
                  break;
               default:
                  throw new SaslException("Exchange already complete");
            }
         }
         catch (SaslException ds_e) {
            // SaslExceptions raised above pass through with their own message instead of being
            // wrapped.
            throw ds_e;
         }
         catch (Exception ds_e) {
            throw new SaslException("Kerberos exchange failed", ds_e);
         }
         imc_step++;
         return byrl_ret;
      }

      public boolean isComplete() {
         return imc_step >= 3;
      }

      public byte[] unwrap(byte[] byrp_in, int imp_off, int imp_len) {
         throw new IllegalStateException("No security layer");
      }

      public byte[] wrap(byte[] byrp_out, int imp_off, int imp_len) {
         throw new IllegalStateException("No security layer");
      }

      public Object getNegotiatedProperty(String strp_name) {
         if (!isComplete()) throw new IllegalStateException("Exchange not complete");
         // "auth" means authentication only, with neither integrity nor privacy.
         return Sasl.QOP.equals(strp_name) ? "auth" : null;
      }

      public void dispose() {
         // the handler is shared: Hprovider keeps it
      }
   }
}
