/*
 * Derives two 24-byte responses from a password and an 8-byte challenge, all within the
 * constructor, which writes them into the caller's ntLMV and ntResp arrays. One 16-byte password
 * hash comes from the password's UTF-16LE bytes through the m4 calls. The other comes from the
 * upper-cased password split into two 7-byte keys, each enciphering MAGIC through m_HDC1. Each
 * hash is padded to 21 bytes and handed to encrypt, which cuts three 7-byte keys with
 * computeDESKey and enciphers the same challenge block under each. Any exception is caught and
 * printed, so the output arrays may be left unchanged or only ntLMV filled.
 */
package hob.comm;

import hob.ssl.hd;

public class ComputeNTLM {
	
	/**
	 * Fixed 8-byte block that the second hash step enciphers under each half of the 14-byte
	 * password key.
	 */
	protected static final byte[] MAGIC = { 0x4B, 0x47, 0x53, 0x21, 0x40, 0x23, 0x24, 0x25 };  	//The Des-encryption 'MAGIC' value
	
	/**
	 * Takes the challenge from cr starting at index 24, so cr needs at least 32 bytes; both output
	 * arrays need at least 24.
	 */
	public ComputeNTLM(String Passwd, byte[] cr, byte[] ntLMV, byte[] ntResp) throws Exception {
		this(Passwd, cr, 24, ntLMV, ntResp);
	}

	/**
	 * nonce_offset marks the first of the 8 challenge bytes that each encrypt call reads.
	 */
	public ComputeNTLM(String Passwd, byte[] nonce, int nonce_offset,
			byte[] ntLMV, byte[] ntResp) throws Exception {
		try {
//calculate the NT- Password Hash
	    		    	
			byte[] nt_pw = toUTF_16LE(Passwd);			
			byte[] PasswordMD4Hash = new byte[16];				
			int[] md4array = new int[24];
			
			// The three m4 calls share md4array and run in this order: start, the whole nt_pw,
			// then output into PasswordMD4Hash from index 0.
			m4.M4I(md4array);
			m4.M4U(md4array, nt_pw, 0, nt_pw.length);
			m4.M4F(md4array, PasswordMD4Hash, 0);

//calculate the LM-Password Hash			
		
			byte[] keydata_array = new byte[14];
			// LM takes the password upper-cased. Characters outside ISO-8859-1 become '?'. Only the
			// first 14 are used, and the rest of the 14-byte key stays 0.
			byte[] bytes = Passwd.toUpperCase(java.util.Locale.ROOT).getBytes("8859_1");
			int len = Passwd.length();
			if (len > 14) {
				len = 14;
			}
			int i;
			for (i = 0; i < len; i++) {
				keydata_array[i] = bytes[i];
			}
			for (; i < 14; i++)
				keydata_array[i] = (byte) 0;

			byte[] lmPassword = new byte[16];
			// Bytes 0..6 key the first 8 bytes of lmPassword and bytes 7..13 the last 8, each
			// enciphering the same MAGIC block.
			int[] DesKeysArray = computeDESKey(keydata_array, 0);		
			m_HDC1(MAGIC, 0, lmPassword, 0, DesKeysArray, 1,0);
			DesKeysArray = computeDESKey(keydata_array, 7);				
			m_HDC1(MAGIC, 0, lmPassword, 8, DesKeysArray, 1,0);

//adjust the LM-Password Hash and NT-Password Hash to be ENCRYPTED with server challenge
			
			byte[] lmHPw = new byte[21];
			byte[] ntHPw = new byte[21];
			// The 21-byte copies let encrypt cut three 7-byte keys at 0, 7 and 14, with bytes
			// 16..20 zero.
			System.arraycopy(lmPassword, 0, lmHPw, 0, 16);			
			System.arraycopy(PasswordMD4Hash, 0, ntHPw, 0, 16);						
			for (i = 16; i < 21; i++) {
				lmHPw[i] = 0;
				ntHPw[i] = 0;
			}

//encrypt the challenge with the hashed LM- and NT-passwords 			
			System.arraycopy(encrypt(lmHPw, nonce, nonce_offset),0,ntLMV,0,24);			
			System.arraycopy(encrypt(ntHPw, nonce, nonce_offset),0,ntResp,0,24);
	    		    			
		} catch (Exception ex) {
			 System.out.println("Encountered exception:" + ex.toString());
		}
   }
	
    /**
     * Enciphers the same 8 bytes at plaintext[offset] three times, under keys from keydata_array
     * bytes 0..6, 7..13 and 14..20, placing the results at 0, 8 and 16 of the 24-byte output;
     * keydata_array needs 21 bytes.
     */
    protected byte[] encrypt(byte[] keydata_array, byte[] plaintext, int offset) throws Exception {
        byte[] ciphertext = new byte[24];
        int[] DesKeysArray = computeDESKey(keydata_array, 0);          	
    	m_HDC1(plaintext, offset, ciphertext, 0, DesKeysArray, 1,0);		
    	DesKeysArray = computeDESKey(keydata_array, 7);    	
    	m_HDC1(plaintext, offset, ciphertext, 8, DesKeysArray, 1,0);		
    	DesKeysArray = computeDESKey(keydata_array, 14);    	
    	m_HDC1(plaintext, offset, ciphertext, 16, DesKeysArray, 1,0);		
        
        return ciphertext;
    }
    
    /**
     * Spreads 7 key bytes (56 bits) over 8 bytes, 7 bits each, shifted left so the lowest bit of
     * every byte is 0; seven 0xFF bytes give eight 0xFE bytes. The 8 bytes then go through hd.HDB
     * into the 32-int array that m_HDC1 passes on to hd.HDA.
     */
    protected static int[] computeDESKey(byte[] keyData, int offset) {

        byte[] desKeyData = new byte[8];
        int[] keyValues = new int[7];
        for (int i = 0; i < 7; i++) {
            keyValues[i] = (int) keyData[offset + i] & 0xff;
        }
        desKeyData[0] = (byte) ((keyValues[0] >>> 1) << 1);
        desKeyData[1] = (byte) ((((keyValues[0] & 0x01) << 6) | (keyValues[1] >>> 2)) << 1);
        desKeyData[2] = (byte) ((((keyValues[1] & 0x03) << 5) | (keyValues[2] >>> 3)) << 1);
        desKeyData[3] = (byte) ((((keyValues[2] & 0x07) << 4) | (keyValues[3] >>> 4)) << 1);
        desKeyData[4] = (byte) ((((keyValues[3] & 0x0f) << 3) | (keyValues[4] >>> 5)) << 1);
        desKeyData[5] = (byte) ((((keyValues[4] & 0x1f) << 2) | (keyValues[5] >>> 6)) << 1);
        desKeyData[6] = (byte) ((((keyValues[5] & 0x3f) << 1) | (keyValues[6] >>> 7)) << 1);
        desKeyData[7] = (byte) ((keyValues[6] & 0x7f) << 1);
        int[] KeyArray= new int[32];
		hd.HDB(desKeyData, 0, KeyArray, 0);
		return KeyArray;

    } 
    
	/**
	 * Writes each char as low byte then high byte, so "ab" becomes 61 00 62 00; a surrogate pair
	 * passes through as two separate units.
	 */
	protected byte[] toUTF_16LE(String str) {

			byte[] b = new byte[str.length() * 2];
			int index = 0;
			for (int i = 0; i < str.length(); i++) {
				b[index++] = (byte) (str.charAt(i) & 0xff);
				b[index++] = (byte) ((str.charAt(i) >> 8) & 0xff);
			}
			return b;
	}

	/**
	 * Processes count 8-byte blocks: each is read as two little-endian ints, handed with des_keys
	 * and mode to hd.HDA, and written back little-endian to out, advancing both offsets by 8. With
	 * count 1, in[in_offset..+7] maps to out[out_offset..+7]; every call in this file passes count
	 * 1 and mode 0.
	 */
	static void m_HDC1(byte[] in, int in_offset, byte[] out,
			int out_offset, int des_keys[], int count,int mode) {
		int Data[] = new int[2];

		while (count-- > 0) {
			
			Data[0] = (in[in_offset + 3] & 0xff) << 24
							| (in[in_offset + 2] & 0xff) << 16
							| (in[in_offset + 1] & 0xff) << 8
							| (in[in_offset] & 0xff);
			in_offset += 4;

			Data[1] = (in[in_offset + 3] & 0xff) << 24
					| (in[in_offset + 2] & 0xff) << 16
					| (in[in_offset + 1] & 0xff) << 8 | (in[in_offset] & 0xff);
			in_offset += 4;
			
			hd.HDA(Data, des_keys, mode);					

			out[out_offset] = (byte) (Data[0] & 0xff);
			out[out_offset + 1] = (byte) ((Data[0] >> 8) & 0xff);
			out[out_offset + 2] = (byte) ((Data[0] >> 16) & 0xff);
			out[out_offset + 3] = (byte) ((Data[0] >> 24) & 0xff);
			out_offset += 4;
			out[out_offset] = (byte) (Data[1] & 0xff);
			out[out_offset + 1] = (byte) ((Data[1] >> 8) & 0xff);
			out[out_offset + 2] = (byte) ((Data[1] >> 16) & 0xff);
			out[out_offset + 3] = (byte) ((Data[1] >> 24) & 0xff);
			out_offset += 4;			
		}
		Data[0] = 0;
		Data[1] = 0;
	}
}
