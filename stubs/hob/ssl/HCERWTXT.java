// Stand-in for the separate SSL library's certificate display data (outside code, not served).
package hob.ssl;

/**
 * One certificate as shown to the user. The texts are a 2-byte big-endian count followed by
 * UTF-16BE units; the dates are year, month (1-based), day, hour, minute, second.
 */
public class HCERWTXT
{
	public int SF; // verification state, low byte 1 = OK, 2 = not yet valid, 3 = expired
	public byte[] pID; // issuer
	public byte[] pSD; // subject
	public byte[] pSN; // serial number
	public byte[] pFP; // fingerprint
	public int[] NB = new int[6]; // valid from
	public int[] NA = new int[6]; // valid to
}
