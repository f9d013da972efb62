/*
 * Checks that HlSet's password encryption, keyed by user name, gives Base64 and round-trips
 * non-ASCII text, and that passtickets are recognised by their layout.
 */
package hob.hlc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import org.junit.jupiter.api.Test;

class HlSetPasswordTest {

   @Test
   void encryptedPasswordRoundTripsAndBadInputFails() throws Exception {
      String strl_enc = HlSet.m_encrypt_password("Gehéim 1€", "anna");
      assertTrue(strl_enc.matches("[A-Za-z0-9+/]+=*"), strl_enc);
      assertEquals("Gehéim 1€", HlSet.m_decrypt_password(strl_enc, "anna"));
      assertThrows(Exception.class, () -> HlSet.m_decrypt_password("not base64!", "anna"));
   }

   @Test
   void passticketIsRecognised() throws Exception {
      // Ticket layout: 18 bytes, byte 0 is version 1 and byte 1 the XOR of bytes 2 to 17.
      byte[] byrl_t = new byte[18];
      byrl_t[0] = 1;
      for (int inl_i = 2; inl_i < 18; inl_i++) {
         byrl_t[inl_i] = (byte) (inl_i * 37);
         byrl_t[1] ^= byrl_t[inl_i];
      }
      String strl_ticket = Base64.getEncoder().encodeToString(byrl_t);
      // An encrypted passticket counts as a HOB hash.
      assertTrue(HlSet.isPasswordHOBHash(HlSet.m_encrypt_password(strl_ticket, "anna"), "anna"));
      byrl_t[1] ^= 1;                                         // wrong checksum
      assertFalse(HlSet.isPassticket(Base64.getEncoder().encodeToString(byrl_t)));
      assertFalse(HlSet.isPassticket("secret12"));
      assertFalse(HlSet.isPassticket("abcdefghijklmnopqrstuvwx"));  // 18 bytes, wrong version
   }
}
