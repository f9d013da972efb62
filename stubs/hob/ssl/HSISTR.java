// Stand-in for the separate SSL library's session settings (outside code, not served).
package hob.ssl;

/**
 * Settings handed to hssldpro: configuration, certificate database, their passwords and the
 * object asked about server certificates. hssldpro writes its result back into Retcode.
 */
public class HSISTR
{
	public byte[] pCfgDataBuf;
	public int CfgDataLen;
	public byte[] pCfgPwdBuf;
	public int CfgPwdLen;
	public int CfgPwdType; // 1 = password read from file, 0 = typed in
	public byte[] pCertDataBuf;
	public int CertDataLen;
	public byte[] pCertPwdBuf;
	public int CertPwdLen;
	public int CertPwdType;
	public int Entity; // bit 1 (value 2) switches compression off
	public Object pAskUserCertsClassObj;
	public String pAskUserCertsMethName;
	public int Retcode; // 0 = OK, -410/-411 = password errors
}
