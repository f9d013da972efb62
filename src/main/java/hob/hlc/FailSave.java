package hob.hlc;

import hob.hlc.utilc.HelperAWT;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 *	The class FailSave allows to work with Emergency System files offline.
 */
public final class FailSave extends HlSet
{
	/**
	 * Connected and suspended are never both true. Before the first connect() both are false, so
	 * checkConnect() throws. After disconnect() only bSuspended is set, and the next
	 * checkConnect() reconnects without a new connect().
	 */
	private boolean				bConnectedFailSave	= false;
	private boolean				bSuspended			= false;
	private PNode				pnFailSave;
	private Startup				su;
	private String				sID_LoggedUser;

	static
	{
		Log.ds_log.m_log(null, 800, "FailSave v" + HelperAWT.getStrVersion(2001), new Integer(81079), null);
	}

	@Override
	public void reload(String sStartup) throws Exception
	{
		throw new Exception("FailSave 81105: Method not supported: reload()");
	}

	/**
	 * 	Writing files is not supported; the method always throws.
	 * 
	 * 	81104
	 * 
	 * @param	sID					Represents the id of the user.
	 * @param	psFilenames			The names of the files in the HLiServer.
	 * @param	ppbyFileContents	Filecontents.
	 * @throws	Exception			Always.
	 */
	@Override
	public synchronized void putfiles(String sID, String[] psFilenames, byte[][] ppbyFileContents) throws Exception
	{
		throw new Exception("FailSave 81104: " + res.getString("\u8100"));
	}

	/**
	 * 	Creating a node is not supported; the method always throws.
	 * 
	 * 	81102
	 * 
	 * @param	sContext		Represents the context.
	 * @param	sName			Represents the name.
	 * @param	cType			Represents the type.
	 * @param	ds_map			The attributes map for inital ldap attributes with multiple values.
	 * @return	String			Never returns.
	 * @throws	Exception		Always.
	 */
	@Override
	public synchronized String createnode(String sContext, String sName, char cType, HashMap ds_map) throws Exception
	{
		throw new Exception("FailSave 81102: Method not supported: createnode()");
	}

	/**
	 * 	Deleting a container is not supported; the method always throws.
	 * 
	 * 	81103
	 * 
	 * @param	sContext	Context to modify.
	 * @param	sName		Name of container to modify including attached dn.
	 * @param	cType		Type of container.
	 * @throws	Exception	Always.
	 */
	@Override
	public void deleteNode(String sContext, String sName, char cType) throws Exception
	{
		throw new Exception("FailSave 81103: Method not supported: deleteNode()");
	}

	/**
	 * 	Generic commands are not supported; the method always throws. The message names the
	 * 	command number only: a command such as 17 holds passwords.
	 */
	@Override
	public synchronized byte[] hlGeneric(PNode pnInp, byte[] pbyInp) throws Exception
	{
		throw new Exception("FailSave 81107: Generic command not supported: " + (pnInp != null ? pnInp.readInt("cmd", -1) : ""));
	}

	/**
	 * su must be stored before checkPermission(), which reads the user, password, host and port
	 * from it.
	 */
	@Override
	public synchronized PNode connect(Startup su) throws Exception
	{
		PNode			pnRet;

		this.su = su;
		if (bConnectedFailSave)
		{
			disconnect();
		}
		// Cleared before the check, so if checkPermission() throws, both flags stay false and
		// later checkConnect() calls throw 81100 instead of retrying.
		bSuspended = false;

		// look if the connection data is correct
		pnRet = checkPermission();

		// Set only after every check in checkPermission() has passed.
		bConnectedFailSave = true;
		return pnRet;
	}


	@Override
	public synchronized void disconnect() throws Exception
	{
		bConnectedFailSave = false;
		bSuspended = true;
	}

	@Override
	public synchronized Vector[] getfiles(String sID, String[] psFilenames, int[] piMode) throws Exception
	{
		int				iIdxFile, iLen = psFilenames.length;
		boolean			bBase64;
		Vector[]		pvRet;

		// Each file name needs its own mode. Mode 0 reads only the own entry, 2 reads own and
		// other, and any other value reads only other.
		if (iLen != piMode.length)
		{
			throw new Exception("FailSave 81010: Length of passed array does not match.");
		}

		checkConnect();

		pvRet = new Vector[iLen];

		if (sID == null)
		{
			Log.ds_log.m_log(null, 800, "Using logged in user " + sID_LoggedUser, new Integer(81078), null);
			sID = sID_LoggedUser;
		}

		for (iIdxFile = 0; iIdxFile < iLen; iIdxFile++)
		{
			pvRet[iIdxFile] = new Vector<Object>();

			bBase64 = true;
			// The check ignores case. Locale.ENGLISH keeps the lowercasing independent of the
			// default locale. Only .hxml data is plain text; all other files are base64.
			if (psFilenames[iIdxFile].toLowerCase(Locale.ENGLISH).endsWith(".hxml"))
			{
				bBase64 = false;
			}

			if (psFilenames[iIdxFile].indexOf("\\") != -1)
			{
				// This replaces the entry in the caller's array, not just a local copy.
				psFilenames[iIdxFile] = HelperAWT.doubleBackSlashes(psFilenames[iIdxFile], '\\', true);
			}

			if (piMode[iIdxFile] == 0 || piMode[iIdxFile] == 2)
			{
				// For each file the vector receives ID, DN, data triples, own entries before other
				// entries.
				if (!addToVector((PNode) pnFailSave.getNode(psFilenames[iIdxFile]).getNode("own").clone(), pvRet, iIdxFile, true, bBase64))
					throw new Exception("FailSave 81050: Cannot decode the saved data of " + psFilenames[iIdxFile]);
			}
			if (piMode[iIdxFile] != 0)
			{
				if (!addToVector((PNode) pnFailSave.getNode(psFilenames[iIdxFile]).getNode("other").clone(), pvRet, iIdxFile, false, bBase64))
					throw new Exception("FailSave 81050: Cannot decode the saved data of " + psFilenames[iIdxFile]);
			}
		}

		return pvRet;
	}


	/**
	 * 	Base64-decodes the data, fills the result-Vector with ID, DN and Data to the given Vector.
	 * 
	 * @param pnToInvestigate	The PNode containing the data we wanna get added.
	 * @param pvTarget			The vector where all additional data is gonna be stored.
	 * @param iIdx				The index of the vector, must be in the range of pvTarget.
	 * @param bOwn				Indicates if the entry which is the base for "pnToInvestigate" is the user's own entry (true) or not (false).
	 * @param bBase64			base64-decoded or not
	 * @return					Indicates the success of this method.
	 */
	private boolean addToVector(PNode pnToInvestigate, Vector[] pvTarget, int iIdx, boolean bOwn, boolean bBase64)
	{
		// Each child node adds one ID, DN, data triple. Returns false at the first base64 failure,
		// and triples added before it stay in the vector.
		String			sID, sDN, sData, sNode;
		byte[]			pbyData = null;
		Enumeration<?>		eIDs;
		
		eIDs = pnToInvestigate.enumNodes();
		while(eIDs.hasMoreElements())
		{
			sNode = (String) eIDs.nextElement();
			sID = pnToInvestigate.getNode(sNode).readString("id", "");
			sDN = pnToInvestigate.getNode(sNode).readString("dn", "");
			sData = pnToInvestigate.getNode(sNode).readString("data", "");
			boolean bDataExist = true;

			// Data is an empty string?
			if (sData.equals(""))
			{
				// An entry of another user with no data is left out entirely.
				if ( ! bOwn)
				{
					continue;
				}
				else
				{
					// Own entry without data: its ids are still reported
					bDataExist = false;
					// Needed because pbyData carries over between iterations. Without the reset,
					// an entry without data would report the previous entry's bytes.
					pbyData = null;
				}
			}
			
			if (bDataExist)
			{
				// Do base64 decoding if necessary, otherwise read as normal string without encoding.
				if (bBase64)
				{
					byte[][] ppbyRA = new byte[1][];
					ppbyRA[0] = null;
					int[] pnRL = { 0 };
		
					byte[] pbyToDecode = sData.getBytes();
					int iRet = CHM.ConBTHe(pbyToDecode, pbyToDecode.length, ppbyRA, pnRL);
					if (iRet <= 0)
					{
						Log.ds_log.m_log(null, 800, "Cannot do base64 decoding of the data (" + iRet + ").", new Integer(81050), null);
						return false;
					}
		
					// Only pnRL[0] bytes are copied, since the buffer in ppbyRA[0] may be longer
					// than the decoded data.
					pbyData = new byte[pnRL[0]];
					System.arraycopy(ppbyRA[0], 0, pbyData, 0, pnRL[0]);
				}
				else
				{
					try
					{
						// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so text of that
						// range comes back byte for byte.
						pbyData = sData.getBytes("8859_1");
					}
					catch(Exception e)
					{
						Log.ds_log.m_log(null, 1000, "Encoding failed..", new Integer(81051), e);
						pbyData = sData.getBytes();
					}
				}
			}

			pvTarget[iIdx].addElement(sID);
			pvTarget[iIdx].addElement(sDN);
			pvTarget[iIdx].addElement(pbyData);
		}

		return true;
	}
	
	/**
	 * 	The method checkPermission checks if the passed values for
	 * 	connecting with as user as server from connect() are allowed.
	 * 
	 * 	81001 - 81006
	 * 
	 * @exception	Exception	If an error occurs.
	 */
	private PNode checkPermission() throws Exception
	{
		byte[]		pbyTmp = null;
		String		sUserFailSave, sTmp;
		int			iPort;

		// The file is read again on every call and replaces pnFailSave, so a reconnect after
		// disconnect() sees the current file.
		pbyTmp = CHM.getLFile(HlSetsvc.sFileFailSave, 0, -1);
		if (pbyTmp == null)
		{
			throw new Exception("FailSave 81001: Cannot read file " + HlSetsvc.sFileFailSave);
		}

		pnFailSave = new PNode(pbyTmp);

		// Missing keys fall back to the defaults user "guest", password "", host "localhost" and
		// port 13270. User and host ignore case; the password must match exactly.
		sUserFailSave = pnFailSave.getNode("connect").readString("user", "guest");
		if (!sUserFailSave.equalsIgnoreCase(su.user))
		{
			throw new Exception("FailSave 81002: Incorrect user: " + su.user);
		}
		sTmp = pnFailSave.getNode("connect").readString("password", "");

		if ( ! sTmp.equals(su.password))
		{
			throw new Exception("FailSave 81003: Incorrect password for user '" + sUserFailSave + "'");
		}
		sTmp = pnFailSave.getNode("connect").readString("hostip1", "localhost");
		if (!sTmp.equalsIgnoreCase(su.hostip1))
		{
			throw new Exception("FailSave 81004: Incorrect server's IP: " + su.hostip1 + ".");
		}
		iPort = pnFailSave.getNode("connect").readInt("port", 13270);
		if (iPort != su.port)
		{
			throw new Exception("FailSave 81005: Incorrect server's port: " + su.port);
		}
		sID_LoggedUser = pnFailSave.getNode("connect").readString("id", null);
		if (sID_LoggedUser == null || sID_LoggedUser.equals(""))
		{
			throw new Exception("FailSave 81006: No ID specified.");
		}
		return pnFailSave.getNode("connect");
	}


	/**
	 * 	The method checkConnect throws errors if not connected,
	 * 	does nothing if connected.
	 * 
	 * 	81100
	 * 
	 * @exception	Exception	If not connected.
	 */
	@Override
	public synchronized void checkConnect() throws Exception
	{
		// While suspended, the check runs again and reconnects silently.
		if (bConnectedFailSave) return;

		if (bSuspended)
		{
			checkPermission();
			bSuspended = false;
			bConnectedFailSave = true;
			return;
		}

		throw new Exception("FailSave 81100: " + res.getString("\u7100"));
	}
}
