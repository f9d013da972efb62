/*
 * Checks that both ComputeNTLM constructors fill the 24-byte LM and NT response arrays with the
 * same expected values for one password and an 8-byte challenge. One constructor reads the
 * challenge out of a 40-byte message buffer, the other from a plain array at an offset.
 */
package hob.comm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** NTLM responses (MD4 through m4, DES through hd) against the published example of "SecREt01". */
class ComputeNTLMTest {

   @Test
   void lmAndNtResponsesOfBothConstructors() throws Exception {
      HexFormat dsl_hex = HexFormat.of();
      byte[] byrl_challenge = dsl_hex.parseHex("0123456789abcdef"), byrl_type2 = new byte[40];
      System.arraycopy(byrl_challenge, 0, byrl_type2, 24, 8);    // where a Type-2 message has it
      byte[] byrl_lm = new byte[24], byrl_nt = new byte[24];
      new ComputeNTLM("SecREt01", byrl_type2, byrl_lm, byrl_nt);
      assertEquals("c337cd5cbd44fc9782a667af6d427c6de67c20c2d3e77c56", dsl_hex.formatHex(byrl_lm));
      assertEquals("25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6", dsl_hex.formatHex(byrl_nt));
      byte[] byrl_lm2 = new byte[24], byrl_nt2 = new byte[24];
      // Offset 0 into the bare challenge; equal arrays show both paths compute alike.
      new ComputeNTLM("SecREt01", byrl_challenge, 0, byrl_lm2, byrl_nt2);
      assertArrayEquals(byrl_lm, byrl_lm2);
      assertArrayEquals(byrl_nt, byrl_nt2);
   }
}
