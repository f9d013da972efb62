// Stand-in for the separate SSL library's DES primitive (outside code, not served).
package hob.ssl;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES through the JDK's cipher. The schedule only holds the 8 key bytes, little-endian in its
 * first two ints; blocks are two ints, each half little-endian.
 */
public class hd
{
	/** Builds the key schedule of the 8-byte key at imp_key_off into iarp_sched from imp_sched_off. */
	public static void HDB(byte[] byrp_key, int imp_key_off, int[] iarp_sched, int imp_sched_off)
	{
		iarp_sched[imp_sched_off] = m_get_int(byrp_key, imp_key_off);
		iarp_sched[imp_sched_off + 1] = m_get_int(byrp_key, imp_key_off + 4);
	}

	/** Encrypts (imp_mode 0) or decrypts (else) the block iarp_data in place. */
	public static void HDA(int[] iarp_data, int[] iarp_sched, int imp_mode)
	{
		byte[] byrl_key = new byte[8];
		byte[] byrl_block = new byte[8];
		m_put_int(byrl_key, 0, iarp_sched[0]);
		m_put_int(byrl_key, 4, iarp_sched[1]);
		m_put_int(byrl_block, 0, iarp_data[0]);
		m_put_int(byrl_block, 4, iarp_data[1]);
		try
		{
			Cipher dsl_des = Cipher.getInstance("DES/ECB/NoPadding");
			dsl_des.init((imp_mode == 0) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(byrl_key, "DES"));
			byrl_block = dsl_des.doFinal(byrl_block);
		}
		catch (GeneralSecurityException dsl_exc)
		{
			throw new IllegalStateException("DES not available", dsl_exc);
		}
		iarp_data[0] = m_get_int(byrl_block, 0);
		iarp_data[1] = m_get_int(byrl_block, 4);
	}

	private static int m_get_int(byte[] byrp, int imp_off)
	{
		return (byrp[imp_off] & 0xff) | (byrp[imp_off + 1] & 0xff) << 8
			| (byrp[imp_off + 2] & 0xff) << 16 | (byrp[imp_off + 3] & 0xff) << 24;
	}

	private static void m_put_int(byte[] byrp, int imp_off, int imp_val)
	{
		for (int inl1 = 0; inl1 < 4; inl1++)
			byrp[imp_off + inl1] = (byte) (imp_val >> (8 * inl1));
	}
}
