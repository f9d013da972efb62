/*
 * Keeps per-item settings on the file system: each user, group or tree node owns a folder named by
 * its ID below a base folder, and an encrypted index file maps the lower-case context hierarchy to
 * those IDs. connect has to succeed first. It derives the base, server and split paths, decrypts
 * the index, walks the user's context to collect tree folder paths, verifies the password and
 * caches the user's folder, group folders and admin flag in fields. The file, node and generic
 * commands then check the connection flag, confine paths to the base folder with checkPath and
 * work relative to the cached paths. Changes to the index are persisted through writeUIF, which
 * re-encrypts the whole tree.
 */
package hob.hlc;

import hob.comm.Hobjni;
import hob.hlc.utilc.Helper;
import hob.hlc.utilc.HelperAWT;
import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * File system based settings store: every item (user, group, tree node)
 * has its own folder below portal.db, indexed by the encrypted file "ui.exml".
 */
final public class lfset extends HlSet {

	private boolean b_Connect = false; // connected to logged on user?
	private boolean b_Suspend = false; // connection was suspended
	private boolean b_AsAdm = false; // logged on user has admin rights
	private boolean bSplitt = false; // user files kept in a separate folder
	// true, if machine runs
	// under Windows
	private boolean b_SysWin = false;
	/**
	 * Version reported to the client as "psversion"; getStrVersion turns 2107 into "2.1.07" for
	 * the log line written when the class loads.
	 */
	private int iMyVersNo = 2107;

	/**
	 * Selects in getfiles which inherited files are added: 1 trees only, 2 groups only, 3 groups
	 * and trees, any other value none; connect defaults it to 3.
	 */
	private int i_Inh; // hlserver.xml: inherit
	private int i_Gr; // number of global groups
	private int i_Tr; // number of global trees
	/**
	 * Copy of the startup's conncnfps; with value 16 the server settings come from the base
	 * folder's hlserver.hxml, and for an explicit base path no server folder path is derived.
	 */
	private int iMode; // mode

	/**
	 * Defaults only; connect overwrites both with the platform separator before any path is built.
	 */
	private char c_FS = '\\';
	private String sz_FS = "\\";

	/**
	 * Kept without a trailing separator, so item folders are built as sz_BaseDir + sz_FS + ID.
	 */
	private String sz_BaseDir;
	/**
	 * Folder holding hlserver.xml, a sibling of the base folder derived by replacing the
	 * "portal.db" part of the base path with a fixed folder name.
	 */
	private String sPathEAServer;
	private String sItemFolder; // folder of logged on user
	/**
	 * Root used instead of the base folder for files of 'u' and 'b' items when split mode is on.
	 */
	private String sPathForSplitt; // path of the split user folder

	/**
	 * Full path of the encrypted index, read in connect and rewritten by writeUIF.
	 */
	private String sz_UIF; // ui.exml
	/**
	 * Each entry is a separator plus a group ID, parallel by index to psGroupDN_Global; putfiles
	 * refreshes both when the user's own hlserver.hxml is written.
	 */
	private String[] sz_Gr; // global groups of user
	private String[] psGroupDN_Global; // DN's of global groups

	/**
	 * Entry i is a separator plus the folder ID of context token i, so index 0 is the deepest
	 * level and the last index the root; psTreeDN_Global[i] holds the DN from that level up to the
	 * root.
	 */
	private String[] sz_Tr; // trees of user
	private String[] psTreeDN_Global; // DN's of trees of user

	/**
	 * Each context level is a child node keyed by its lower-case name with its ID in attribute
	 * "#"; 'u' and 'b' items are attributes mapping their lower-case name to their ID; "counter#"
	 * holds the next number to try.
	 */
	private PNode IndexPNode; // UIF (User Interface Config)
	/**
	 * Supplies "inherit", "context" and "createuser", and is returned whole by command 91.
	 */
	private PNode RootPNode; // RootNode for all hlserver.xml

	static {
		// Runs once when the class is loaded.
		Log.ds_log.m_log(dsg_hlset_logger, 800, "LFSET v"
				+ getStrVersion(2107),
				new Integer(831000), null);
	}

	/**
	 * Logs the user of the startup data on: reads the index and the
	 * server settings, resolves the user's context, optionally creates
	 * the user and checks the password.
	 *
	 * @param su startup data of the connection.
	 * @return PNode with the information for the client.
	 */
	@Override
	public PNode connect(Startup su) throws Exception {
		// Cleared first so that a failing logon leaves the object without connection and without
		// admin rights; b_Connect is set again only at the very end.
		b_AsAdm = false;
		b_Connect = false;

		// to divide '\' and '/' if necessary
		try {
			// The platform separator decides the path syntax and b_SysWin, which later controls
			// whether backslashes in client file names are converted.
			sz_FS = File.separator;
			c_FS = File.separatorChar;
			if (c_FS == '\\') {
				b_SysWin = true;
			}
		} catch (SecurityException e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831016), e);
			throw e;
		}

		bSplitt = su.splittdatabase;
		sPathForSplitt = CHM.m_OurHome;
		// Only for osType 0 is the split root asked from the native helper; an empty answer falls
		// back to the home folder.
		if (bSplitt && CHM.osType == 0) {
			Hobjni hobjni = new Hobjni(CHM.m_OurHome);
			sPathForSplitt = hobjni.GetUserPath(26);
			if (sPathForSplitt.equals("")) {
				Log.ds_log.m_log(dsg_hlset_logger, 800,
						"Error: Path for splitting under Windows not found.",
						new Integer(831001),
						null);
				sPathForSplitt = CHM.m_OurHome;
			}
		}
		// Ensures exactly one separator before the three fixed folder levels appended next.
		if (!sPathForSplitt.endsWith(sz_FS))
			sPathForSplitt += sz_FS;
		sPathForSplitt = sPathForSplitt + "hob" + sz_FS + "ea" + sz_FS + "1.0";

		HelperAWT.m_set_conn_type(su.ctype);
		// A base path of "." selects the standard layout below the install folder, handled in the
		// else branch.
		if (su.basepath.compareTo(".") != 0) {

			// This fixed relative value is rebased on su.specinstalldir: substring(2) drops its
			// leading ".\" and the remainder is appended after a separator.
			if (su.basepath.equalsIgnoreCase(".\\EA\\portal.db")) {

				String sTmp = new String(".\\EA\\portal.db");
				sTmp = sTmp.substring(2);

				sz_BaseDir = su.specinstalldir;
				if( !sz_BaseDir.endsWith(sz_FS) )
					sz_BaseDir += sz_FS;
				sz_BaseDir += sTmp;
			}
			else
				sz_BaseDir = su.basepath; // normal portal.db

			// Removes one trailing separator so that appending sz_FS and an ID does not produce a
			// doubled separator.
			if (sz_BaseDir.endsWith(sz_FS))
				sz_BaseDir = sz_BaseDir.substring(0, sz_BaseDir
						.lastIndexOf(sz_FS));
			iMode = su.conncnfps;
			// Outside mode 16 the server folder is the text before "portal.db" plus a fixed folder
			// name, so "/srv/data/portal.db" yields a folder directly in "/srv/data/"; a base
			// without "portal.db" is rejected.
			if (iMode != 16) {
				int iPos = sz_BaseDir.lastIndexOf("portal.db");
				if (iPos == -1)
					throw new Exception("\"portal.db\" not found in file path: " + sz_BaseDir);
				sPathEAServer = sz_BaseDir.substring(0, iPos);
				sPathEAServer += "easerver";
			}
		} else {
			//use standard parameters
			sz_BaseDir = su.installdir;
			if (!sz_BaseDir.endsWith(sz_FS))
				sz_BaseDir += sz_FS;
			sPathEAServer = sz_BaseDir + "easerver";
			sz_BaseDir = sz_BaseDir + "portal.db";
		}

		String sz_UserName = su.user;
		String sz_Pwd = su.password;

		try {
			// SUrps4 decrypts the index into pbyCrypt[0], an out parameter; a false return and any
			// read error end in the same localized message, with the cause appended.
			sz_UIF = sz_BaseDir + sz_FS + "ui.exml";
			byte[][] pbyCrypt = new byte[1][];
			pbyCrypt[0] = null;
			if (!HlSet.SUrps4(fileContent(sz_UIF), pbyCrypt))
				throw new Exception(res.getString("\u7010") + " *'*m_SUrps*'*");
			IndexPNode = new PNode(pbyCrypt[0]);
		} catch (Exception ed) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831017), ed);
			throw new Exception(res.getString("\u7010") + "\n" + ed);
		}

		try {
			// Mode 16 reads the settings only from the base folder; otherwise getFileContent
			// receives the server folder's hlserver.xml and the base folder's hlserver.hxml. Any
			// failure is reported with one fixed message.
			if (su.conncnfps == 16)
				RootPNode = filePNode(sz_BaseDir + sz_FS + "hlserver.hxml");
			else
				RootPNode = new PNode(HelperAWT.getFileContent(
						sPathEAServer + sz_FS + "hlserver.xml",
						sz_BaseDir + sz_FS + "hlserver.hxml",
						true,
						true,
						0));
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831018), e);
			throw new Exception(res.getString("\u7011"));
		}
		// Default 3 means both groups and trees are inherited.
		i_Inh = RootPNode.readInt("inherit", 3);

		String sz_Context = su.context;
		// An empty requested context falls back to the server's "context", itself defaulting to
		// "users,firm".
		if (sz_Context.length() == 0)
			sz_Context = RootPNode.readString("context", "users,firm");

		// The walk below descends from the root of a clone, so TempPNode ends on the deepest
		// context node, where user names are stored as attributes.
		PNode TempPNode = (PNode) IndexPNode.clone();
		sz_Tr = getContext(sz_Context);
		if (sz_Tr != null) {
			i_Tr = sz_Tr.length;
			psTreeDN_Global = new String[i_Tr];
			String sDN = "";
			String sCurrContext = "";
			// Tokens are visited from the last (the root) to the first. For "sales,firm"
			// psTreeDN_Global becomes ["sales,firm", "firm"], and each sz_Tr entry is replaced by
			// the separator plus the "#" ID of its node.
			for (int i = i_Tr - 1; i > -1; i--) {
				if (i == i_Tr - 1)
					sDN = sz_Tr[i];
				else
					sDN = sz_Tr[i] + "," + sDN;
				psTreeDN_Global[i] = sDN;
				sCurrContext += sz_Tr[i].toLowerCase(Locale.ENGLISH) + ",";
				// On a missing level the walked part, for example "firm,sales" once the trailing
				// comma is cut, goes through getReversedDN; it is shown in parentheses only when
				// it differs from the requested context, ignoring case.
				if (TempPNode.getExistingChild(sz_Tr[i].toLowerCase(Locale.ENGLISH)) == null) {
					if( sCurrContext.endsWith(",") )
						sCurrContext = sCurrContext.substring(0, sCurrContext.length()-1);
					sCurrContext = HelperAWT.getReversedDN(sCurrContext, ',', '\\', false, null);
					throw new Exception(res.getString("\u7017")
							+ sz_Context + (
							sz_Context.equalsIgnoreCase(sCurrContext) ? "" : "\n(" + sCurrContext + ")"
					));
				} else {
					TempPNode = TempPNode.getNode(sz_Tr[i].toLowerCase(Locale.ENGLISH));
					// A level node without a "#" ID is reported like an unknown user.
					if ((sz_Tr[i] = TempPNode.readString("#", null)) == null)
						throw new Exception(res.getString("\u7012")
								+ sz_UserName + "\nin " + sz_Context);
					else
						sz_Tr[i] = sz_FS + sz_Tr[i];
				}
			}
		}

		PNode PNode_Out = new PNode();
		// The answer starts with the serialized startup data; the user fields are added after the
		// password check.
		CHM.serial(PNode_Out, su, false);

		// Creation needs both the client's request and the server's "createuser"; a request
		// without the permission fails, and b_CreateUser is true only when both are set.
		boolean b_CreateUserI = su.createuser;
		boolean b_CreateUserR = RootPNode.readBool("createuser", false);
		if (b_CreateUserI && !b_CreateUserR)
			throw new Exception(res.getString("\u7063"));
		boolean b_CreateUser = false;
		if (b_CreateUserI && b_CreateUserR)
			b_CreateUser = true;

		// The lower-case user name is looked up as an attribute of the deepest context node; its
		// value is the user's ID.
		String sz_UserID = TempPNode.readString(sz_UserName.toLowerCase(Locale.ENGLISH), null);
		if (sz_UserID == null) {
			if (!b_CreateUser)
				throw new Exception(res.getString("\u7012")
						+ sz_UserName + "\nin " + sz_Context);
			else { //create new user node
				// createnode requires a connection and admin rights, so both flags are raised just
				// for the call and lowered in finally whether it succeeds or throws. The password
				// is decrypted with the user name first and handed over as "userPassword".
				b_AsAdm = true;
				b_Connect = true;
				HashMap ds_map = new HashMap(1);
				ds_map.put("userPassword", HlSet.m_decrypt_password(sz_Pwd, su.user));
				try {
					sz_UserID = createnode(sz_Context, sz_UserName, 'u', ds_map);
				} finally {
					b_AsAdm = false;
					b_Connect = false;
				}
				PNode_Out.writeBool("iscreateuser", true, false);
			}
		} else { //user node already exists = do not create -> because duplicates
			if (b_CreateUser) {
				throw new Exception(res.getString("\u7061") + "\n"
						+ res.getString("\u7062") + sz_UserName + " " + sz_Context);
			}
		}

		// IDs starting with 'b' are refused for logon by this store.
		if (sz_UserID.charAt(0) == 'b')
			throw new Exception(res.getString("\u7016")
					+ "EA LFSet.");

		// From here on this folder holds the settings file of the logged on user.
		sItemFolder = sz_FS + sz_UserID;
		PNode UserPNode;

		try {
			UserPNode = filePNode(sz_BaseDir + sItemFolder + sz_FS
					+ "hlserver.hxml");
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831019), e);
			throw new Exception(res.getString("\u7013"));
		}

		// A non-empty managerof must resolve through getIDFromDN to an ID; a non-zero status, a
		// null ID and an exception all lead to the same error naming the DN.
		if (!su.managerof.equals("")) {
			//check if object that should be managed exists
			String[] pszTrans = new String[2];
			pszTrans[0] = su.managerof;
			pszTrans[1] = null;
			String sErrMsg = "Cannot find managed object " + su.managerof;
			boolean bExc = false;
			try {
				if ((getIDFromDN(pszTrans) != 0)
					|| (pszTrans[1] == null)) {
					bExc = true;
				}
			} catch (Exception e) {
				Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception", new Integer(831020), e);
				bExc = true;
			}
			if (bExc) throw new Exception(sErrMsg);
		}

		// The supplied password is compared verbatim and case-sensitively with the stored
		// "password" value; no decoding takes place here.
		if (sz_Pwd.compareTo(UserPNode.readString("password", "")) != 0)
			throw new Exception(res.getString("\u7014"));
		PNode_Out.writeString("id", sz_UserID, null);
		// Flags and names for the client come from the user's hlserver.hxml, with fn and dn
		// falling back to the logon name.
		boolean b_AsAdmUser = UserPNode.readBool("issuperadmin", false);
		PNode_Out.writeBool("issuperadmin", b_AsAdmUser, false);
		PNode_Out.writeString("adminfor", UserPNode.readString("adminfor", ""), "");
		PNode_Out.writeString("fn", UserPNode.readString("fn", sz_UserName), "");
		PNode_Out.writeString("dn", UserPNode.readString("dn", sz_UserName), sz_UserName);
		PNode_Out.writeInt("psversion",iMyVersNo,0);

		// This flag gates putfiles for foreign items, createnode, deleteNode and the admin
		// commands of hlGeneric.
		b_AsAdm = UserPNode.readBool("asadmin", false);
		TempPNode = UserPNode.getNode("memberof");
		// Each "memberof" attribute name is a group ID and its value the group DN:
		// g1012="staff,firm" becomes sz_Gr "\g1012" and psGroupDN_Global "staff,firm".
		i_Gr = TempPNode.getAttrCount();
		sz_Gr = new String[i_Gr];
		psGroupDN_Global = new String[i_Gr];
		Enumeration SEnum = TempPNode.enumAttrs();
		for (int i = 0; i < i_Gr; i++) {
			sz_Gr[i] = (String) SEnum.nextElement();
			psGroupDN_Global[i] = TempPNode.readString(sz_Gr[i], null);
			sz_Gr[i] = sz_FS + sz_Gr[i];
		}
		PNode_Out.writeBool("isadmin", b_AsAdm, !b_AsAdm);

		// Only admins receive the "projects" subtree.
		if (b_AsAdm) {
			TempPNode = UserPNode.getNode("projects");
			PNode_Out.addNode(TempPNode);
		}
		// Reached only after every check passed; any exception above leaves the object
		// unconnected.
		b_Connect = true;
		return PNode_Out;
	}

	/**
	 * Suspends the connection; it is resumed by the next call.
	 */
	@Override
	public void disconnect() throws Exception {
		// Keeps all cached paths and lists; the next checkConnect turns the suspension back into a
		// connection.
		b_Connect = false;
		b_Suspend = true;
	}

	/**
	 * Only checks that a connection exists.
	 *
	 * @param szStartup not used
	 */
	@Override
	public void reload(String szStartup) throws Exception {
		// Unlike checkConnect, this does not resume a suspended connection.
		if (!b_Connect)
			throw new Exception(res.getString("\u7100"));
	}

	/**
	 * Resolves a context like connect does but never throws on missing levels: unresolved entries
	 * become null. Once a level is missing TempPNodeTr stays null, so all deeper entries (lower
	 * indices) are null too. Only the first token may also be a user entry: if it is no child
	 * node, it is read as an attribute of its parent. For "bob,sales,firm" with both nodes present
	 * the result holds separator-prefixed IDs of bob, sales and firm.
	 */
	private String[] szTree(String sz_Context) throws Exception {
		PNode TempPNode = (PNode) IndexPNode.clone();
		PNode TempPNodeTr = TempPNode;
		String[] sz_Tree = getContext(sz_Context);
		if (sz_Tree != null) {
			int i_Tree = sz_Tree.length;
			for (int i = i_Tree - 1; i > -1; i--) {
				if (TempPNodeTr == null)
					sz_Tree[i] = null;
				else if ((TempPNodeTr = TempPNode.getExistingChild(sz_Tree[i].toLowerCase(Locale.ENGLISH))) != null) {
					TempPNode = TempPNodeTr;
					if ((sz_Tree[i] = TempPNode.readString("#", null)) != null)
						sz_Tree[i] = sz_FS + sz_Tree[i];
					else
						sz_Tree[i] = null;
				} else if (i == 0) {
					if ((sz_Tree[i] = TempPNode.readString(sz_Tree[i].toLowerCase(Locale.ENGLISH), null)) != null)
						sz_Tree[i] = sz_FS + sz_Tree[i];
					else
						sz_Tree[i] = null;
				} else
					sz_Tree[i] = null;
			}
		}
		return sz_Tree;
	}

	/**
	 * Throws an exception if not connected; a suspended connection
	 * is resumed.
	 */
	@Override
	public void checkConnect() throws Exception	{
		// A suspended connection is resumed silently here; an object that never connected gets the
		// localized error.
		if (b_Connect)
			return;
		else if (b_Suspend) {
			b_Suspend = false;
			b_Connect = true;
		} else
			throw new Exception(res.getString("\u7100"));
		return;
	}

	/**
	 * Reads files of a user and, depending on the method and the
	 * inherit setting, of its groups and trees.
	 *
	 * @param sz_UID ID of the user, "*" followed by a DN, or null for the logged on user.
	 * @param filenames names of the files; a leading separator means a full path.
	 * @param method 0: user only, 1: groups/trees only, 2: user and groups/trees.
	 * @return per file a Vector of triples (ID, DN, content).
	 */
	@Override
	public Vector[] getfiles(String sz_UID, String[] filenames, int[] method)
			throws Exception {
		checkConnect();
		int i_Group = 0;
		int i_Tree = 0;
		int i_Length = method.length;
		String sz_UsrPath = "";
		// filenames and method are parallel arrays and must have equal length.
		if (filenames.length != i_Length)
			throw new Exception(res.getString("\u7102"));
		String[] sz_Group = null, psGroupDN = null, sz_Tree = null;

		// get files of other users
		if ((sz_UID != null)
            && !sItemFolder.equalsIgnoreCase(sz_FS + sz_UID)) {

			// Another item is read when an ID is given that differs from the own folder, ignoring
			// case; its groups and trees come from its own settings instead of the cached lists.
			PNode TempPNode = null;

			// A leading "*" marks a DN, which is resolved to the item ID through getIDFromDN.
			if (sz_UID.startsWith("*")) { //DNID requested
				String[] pszTrans = new String[2];
				pszTrans[0] = sz_UID.substring(1);
				pszTrans[1] = null;
				if ((getIDFromDN(pszTrans) != 0)
					|| (pszTrans[1] == null)) {
					throw new Exception(res.getString("\u7103") + pszTrans[0]);
				}
				sz_UID = pszTrans[1];
			}

			try {
				// The ID is lower-cased and its settings path must lie below the base folder, so
				// IDs climbing out with ".." are refused.
				sz_UID = sz_UID.toLowerCase(Locale.ENGLISH);
				TempPNode = filePNode(checkPath(sz_BaseDir, sz_BaseDir + sz_FS
						+ sz_UID + sz_FS + "hlserver.hxml"));
			} catch (Exception e) {
				Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
						new Integer(831021), e);
				throw new Exception(res.getString("\u7013") + sz_UID);
			}

			// "dnid" lists the item ID followed by its context IDs from deepest to root, for
			// example "u1015,o1012,o1010"; without it only the ID itself is used.
			String sz_DNID = TempPNode.readString("dnid", sz_UID);
			sz_Tree = getContext(sz_DNID);
			if (sz_Tree == null)
				throw new Exception(res.getString("\u7103") + sz_DNID);
			i_Tree = sz_Tree.length;
			// Token 0 is the item's own folder; it is nulled in the tree list so the inheritance
			// loop skips it, and the remaining IDs get a separator prefix.
			sz_UsrPath = sz_FS + sz_Tree[0];
			sz_Tree[0] = null;
			for (int i = 1; i < i_Tree; i++)
				sz_Tree[i] = sz_FS + sz_Tree[i];

			// Built like connect's group lists, but left null when the item belongs to no group.
			TempPNode = TempPNode.getNode("memberof");
			i_Group = TempPNode.getAttrCount();
			Enumeration SEnum;
			if (i_Group > 0) {
				sz_Group = new String[i_Group];
				psGroupDN = new String[i_Group];
				SEnum = TempPNode.enumAttrs();
				for (int j = 0; j < i_Group; j++) {
					sz_Group[j] = (String) SEnum.nextElement();
					psGroupDN[j] = TempPNode.readString(sz_Group[j], null);
					sz_Group[j] = sz_FS + sz_Group[j];
				}
			}
		} else {
			// The own user reuses the lists cached by connect and refreshed by putfiles.
			sz_UsrPath = sItemFolder;
			sz_Tree = sz_Tr;
			sz_Group = sz_Gr;
			psGroupDN = psGroupDN_Global;
			i_Tree = i_Tr;
			i_Group = i_Gr;
		}

		Vector[] VecR = new Vector[i_Length];

		for (int i = 0; i < i_Length; i++) {
			VecR[i] = new Vector();
			String sz_FileNameTemp = filenames[i];

			// Clients may send backslashes; on other platforms they are converted before any path
			// is built.
			if (!b_SysWin)
				sz_FileNameTemp = sz_FileNameTemp.replace('\\', c_FS);

			// A leading separator means a path relative to the base folder: it is confined to the
			// base, read once without inheritance, and a missing file is omitted because b_User is
			// false.
			if (sz_FileNameTemp.charAt(0) == c_FS) {
				checkPath(sz_BaseDir, sz_BaseDir + sz_FileNameTemp);
				VecR[i] = vec_AddFC(VecR[i], sz_FileNameTemp, false);
				continue;
			} else
				sz_FileNameTemp = sz_FS + sz_FileNameTemp;
			// Relative names are confined to the item's folder, so a name like "..\x" cannot reach
			// another folder.
			checkPath(sz_BaseDir + sz_UsrPath, sz_BaseDir + sz_UsrPath + sz_FileNameTemp);

			// Methods 0 and 2 add the item's own triple even when the file is missing; method 1
			// adds none; any other value fails.
			if (method[i] == 0 || method[i] == 2)
				VecR[i] = vec_AddFC(VecR[i], sz_UsrPath + sz_FileNameTemp,
						true);
			else if (method[i] == 1) {
			} else {
				throw new Exception(res.getString("\u7022") + sz_FileNameTemp);
			}
			// For methods 1 and 2 the switch picks the inheritance: 1 breaks to the tree loop, 2
			// adds groups and continues, 3 adds groups and goes on to the trees, anything else
			// adds nothing. With inherit 3, method 2, two groups and three trees, up to six
			// triples result, ordered user, groups, trees.
			if (method[i] != 0) {
				// inherit: 1 = trees, 2 = groups, 3 = groups and trees
				switch (i_Inh) {
				case (1):
					break;
				case (2):
				case (3):
					for (int iNo = 0; iNo < i_Group; iNo++)
						if (sz_Group != null && sz_Group[iNo] != null)
							VecR[i] = vec_AddFC(VecR[i], sz_Group[iNo]
									+ sz_FileNameTemp, false);
					if (i_Inh == 2)
						continue;
					break;
				default:
					continue;
				}
				// Null entries, such as the other item's own folder at index 0, are skipped.
				for (int iNo = 0; iNo < i_Tree; iNo++)
					if (sz_Tree[iNo] != null)
						VecR[i] = vec_AddFC(VecR[i], sz_Tree[iNo]
								+ sz_FileNameTemp, false);
			}
		}
		return VecR;
	}

	/**
	 * Writes files of a user or of other items. A null content deletes the file.
	 *
	 * @param sz_UID ID of the item, or null for the logged on user.
	 * @param filenames names of the files; a leading separator means a full path.
	 * @param FileContents contents of the files.
	 */
	@Override
	public void putfiles(String sz_UID, String[] filenames,
			byte[][] FileContents) throws Exception {
		checkConnect();
		int i_Length = filenames.length;
		if (FileContents.length != i_Length)
			throw new Exception(res.getString("\u7102"));
		String sz_UsrPath = null;
		// Null means the logged on user; other IDs are lower-cased and their folder confined to
		// the base folder.
		if (sz_UID == null)
			sz_UsrPath = sItemFolder;
		else {
			sz_UsrPath = sz_FS + sz_UID.toLowerCase(Locale.ENGLISH);
			checkPath(sz_BaseDir, sz_BaseDir + sz_UsrPath);
		}

		// The character after the separator is the item type. 'b' items may be written by their
		// manager or a superadmin; any other foreign item needs admin rights.
		if (sz_UsrPath.charAt(1) == 'b')
			checkAccessRights(sz_UsrPath);
		else if (!b_AsAdm && !sz_UsrPath.equalsIgnoreCase(sItemFolder))
			throw new Exception(res.getString("\u7101")); // other items need admin rights

		for (int i = 0; i < i_Length; i++) {
			String sz_FileNameTemp = filenames[i];
            // Set only for the exact relative name "hlserver.hxml" in the own folder; it triggers
            // the refresh of the cached group lists after writing.
            boolean bSaveHlserverOfLoggedUser = false;

			// prevent that the file "ui.exml" will be overridden.
			if (sz_FileNameTemp.indexOf("ui.exml") != -1)
				throw new Exception(res.getString("\u7032") + sz_FileNameTemp);

			if (!b_SysWin)
				sz_FileNameTemp = sz_FileNameTemp.replace('\\', c_FS);

            //check if the logged on user's own hlserver.hxml is written
            if (sz_FileNameTemp.equals("hlserver.hxml") && sz_UsrPath.equalsIgnoreCase(sItemFolder))
                bSaveHlserverOfLoggedUser = true;

			// An absolute name starts with the item folder, as in "\b1020\x.xml". Non-'b' targets
			// need admin rights and must stay below the base folder; 'b' targets need a file part
			// after the ID (here iPos 5 gives folder "b1020"), must stay inside that folder and
			// pass checkAccessRights.
			if (sz_FileNameTemp.charAt(0) == c_FS) {
				String sPathObject = sz_FileNameTemp.substring(1);
				if (sPathObject.charAt(0) != 'b') //not ebase object.
					if (!b_AsAdm)
						throw new Exception(res.getString("\u7101") +
                                           i);
					else {
						checkPath(sz_BaseDir, sz_BaseDir + sz_FileNameTemp);
					}
				else { // eBase check rights
					int iPos = sPathObject.indexOf(sz_FS);
					if (iPos == -1)
						throw new Exception("No filename specified.\n" +
                                            sz_FileNameTemp);
					checkPath(sz_BaseDir + sz_FS + sPathObject.substring(0, iPos),
							sz_BaseDir + sz_FileNameTemp);
					checkAccessRights(sPathObject.substring(0, iPos));
				}
			} else {
				// Relative names are confined to the target folder and then prefixed with it, so
				// the character at index 1 becomes the target's type letter used for the split
				// test.
				checkPath(sz_BaseDir + sz_UsrPath,
						sz_BaseDir + sz_UsrPath + sz_FS + sz_FileNameTemp);
				sz_FileNameTemp = sz_UsrPath + sz_FS + sz_FileNameTemp;
			}

			// A null content deletes the file; in split mode 'u' and 'b' files are deleted below
			// the split root instead of the base folder.
			if (FileContents[i] == null) {
				try {
					String sPath = sz_BaseDir + sz_FileNameTemp;
					if (bSplitt && (sz_FileNameTemp.charAt(1) == 'u'
							|| sz_FileNameTemp.charAt(1) == 'b'))
						sPath = sPathForSplitt + sz_FileNameTemp;
					File DelFile = new File(sPath);
					DelFile.delete();
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831022), e);
					throw new Exception(res.getString("\u7041")
							+ sz_FileNameTemp);
				}
			} else {
				// Writes go to the root that vec_AddFC tries first, chosen by the same type test.
				String sPath = sz_BaseDir + sz_FileNameTemp;
				if (bSplitt && (sz_FileNameTemp.charAt(1) == 'u'
						|| sz_FileNameTemp.charAt(1) == 'b'))
					sPath = sPathForSplitt + sz_FileNameTemp;
				try {
					HelperAWT.writeFile(sPath, FileContents[i], true, 0);
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831023), e);
					throw new Exception(res.getString("\u7031") + i + "\n" + e);
				}
				// Re-reads the group list from the written content so that later getfiles calls
				// inherit from the new groups without a new logon.
				if (bSaveHlserverOfLoggedUser) { //update member var "in fly"
					PNode p = new PNode(FileContents[i]);
					PNode pnGrp = p.getNode("memberof");
					i_Gr = pnGrp.getAttrCount();
					sz_Gr = new String[i_Gr];
					psGroupDN_Global = new String[i_Gr];
					Enumeration en = pnGrp.enumAttrs();
					int ii = 0;
					while (en.hasMoreElements()) {
						String sID_MmbOf = (String) en.nextElement(); //group id
						sz_Gr[ii] = sz_FS + sID_MmbOf;
						String sDN_MmbOf = pnGrp.readString(sID_MmbOf, ""); //group DN
						psGroupDN_Global[ii] = sDN_MmbOf;
						ii++;
					}
				}
			}
		}
		return;
	}

	/**
	 * Checks that the logged on user manages the object "sID" or is superadmin.
	 * If successful, no exception is thrown.
	 *
	 * @param sID id of the object to be checked
	 */
	private void checkAccessRights(String sID) throws Exception {
		// Superadmins pass for any object. Others need the object's "managedby" to equal their own
		// DN, ignoring case; an empty "managedby" and a different manager are rejected with
		// different messages, the latter also logged.
		PNode pNdUsersHlserver
			= filePNode(sz_BaseDir + sItemFolder + sz_FS + "hlserver.hxml");
		if (pNdUsersHlserver == null) {
			throw new Exception(res.getString("\u7021")
								+ "\n"
								+ sz_BaseDir + sItemFolder + sz_FS + "hlserver.hxml");
		}
		String sDN_LoggedUser = pNdUsersHlserver.readString("dn", null);
		if (sDN_LoggedUser == null)
			throw new Exception("Cannot resolve logged users DN.");
		boolean bSupAdmin = pNdUsersHlserver.readBool("issuperadmin", false);

		PNode pNdObjectsHlserver
			= filePNode(sz_BaseDir + sz_FS + sID + sz_FS + "hlserver.hxml");
		if (pNdObjectsHlserver == null) {
			throw new Exception(res.getString("\u7021")
								+ "\n"
								+ sz_BaseDir + sz_FS + sID + sz_FS + "hlserver.hxml");
		}
		String sObjManagedby = pNdObjectsHlserver.readString("managedby", "");
		if (sObjManagedby.equals("") && !bSupAdmin)
			throw new Exception(res.getString("\u7033"));
		String sObjectsDN = pNdObjectsHlserver.readString("dn", null);
		if (!sObjManagedby.equalsIgnoreCase(sDN_LoggedUser) && !bSupAdmin) {
			Log.ds_log.m_log(dsg_hlset_logger, 800,
				"Object management for object " + sObjectsDN
				+ " by user " + sObjManagedby
				+ ". Actually logged on user: " + sDN_LoggedUser,
				new Integer(831002),
				null);
			throw new Exception(res.getString("\u7034"));
		}
	}

	/**
	 * Creates a new node with its folder and "hlserver.hxml" and enters
	 * it into the index.
	 *
	 * @param sz_Context context of the new node
	 * @param nodeName name of the new node
	 * @param nodeType type of node: u, b, g, o, c; 'z' only resolves the
	 *            context, 'v' only reads the ID of an existing entry.
	 */
	@Override
	public synchronized String createnode(String sz_Context, String nodeName, char nodeType, HashMap ds_map)
			throws Exception {
		// Only admins may create nodes; connect raises the flag just for self-registration.
		checkConnect();
		if (!b_AsAdm)
			throw new Exception(res.getString("\u7101"));

		// The trimmed name keeps its case for "fn", while the lower-case form is the index key and
		// starts the "dn".
		nodeName = nodeName.trim();
		String NodeNLC = nodeName.toLowerCase(Locale.ENGLISH);
		if (NodeNLC.indexOf(",") != -1
				|| NodeNLC.indexOf(";") != -1
				|| NodeNLC.indexOf("\\") != -1 ) // would break folder paths and DNs
			throw new Exception("EA Server-1087: Characters \",\" ,  \";\" ,  \"\\\" are not allowed in an item name.");
		// The ID is the type letter plus the first number, starting at "counter#" (default 1010),
		// whose folder does not exist yet: with counter 1010 and folder "g1010" present, the new
		// ID is "g1011".
		int i_ID = IndexPNode.readInt("counter#", 1010);
		char[] cType = { nodeType };
		String sz_Ret = null;
		File CreateFile = null;
		// Type 'z' only inspects the context, so it gets no ID and no folder.
		if (nodeType != 'z') {
			while (true) {
				sz_Ret = new String(cType) + i_ID;
				CreateFile = new File(sz_BaseDir + sz_FS + sz_Ret);
				if (!CreateFile.exists())
					break;
				i_ID++;
			}
		}
		String sz_DNID = sz_Ret;
		String szRetCheck = "";
		String szRetID = szRetCheck;

		int i_Tree = 0;
		String[] sz_Tree = szTree(sz_Context);
		if (sz_Tree != null) {
			i_Tree = sz_Tree.length;
			for (int iNo = 0; iNo < i_Tree; iNo++)
				if (nodeType == 'z') {
					if (sz_Tree[iNo] == null)
						szRetCheck += "0";
					else {
						szRetCheck += "1";
						szRetID += sz_Tree[iNo];
					}
				} else {
					if (sz_Tree[iNo] == null)
						throw new Exception(res.getString("\u7061") + "\n" +
													res.getString("\u7103") + sz_Context);
					else
						sz_DNID += sz_Tree[iNo];
				}
		}
		if (nodeType == 'z')
			return szRetCheck + szRetID.replace(c_FS, ',');
		// The DNID lists the new ID followed by the context IDs from deepest to root, for example
		// "g1011,o1012,o1010".
		sz_DNID = sz_DNID.replace(c_FS, ',');

		String sz_Error = res.getString("\u7061") +
						  "\n" +
						  res.getString("\u7062") +
						  nodeName + " " + sz_Context;

		PNode TempPNode;
		// The parent in the index is the root for an empty context, otherwise the node reached
		// through getDNP.
		if (sz_Context == null || sz_Context.equals(""))
			TempPNode = IndexPNode;
		else
			TempPNode = IndexPNode.getNode(getDNP(sz_Context).toLowerCase(Locale.ENGLISH));

		// Type 'v' is a pure lookup returning the entry's ID, or "" when the name is no entry
		// (child nodes are not found). Other types refuse a name already used as child or entry in
		// the same parent, so names stay unique per level.
		if (nodeType == 'v') {
			if (TempPNode.attrExists(NodeNLC))
				return TempPNode.readString(NodeNLC, "");
			else
				return "";
		} else if (TempPNode.getExistingChild(NodeNLC) != null
				|| TempPNode.attrExists(NodeNLC))
			throw new Exception(sz_Error);

		try {
			CreateFile.mkdirs();

			// Create Master file.
			PNode TmpPNode = new PNode(NodeNLC, null);
			// chkContext yields a comma-led list: for name "Bob" and context "Sales, Firm", fn
			// becomes "Bob,Sales,Firm" and dn "bob,sales,firm".
			sz_Context = chkContext(sz_Context);
			TmpPNode.writeString("fn", nodeName + sz_Context, "");
			TmpPNode.writeString("dn", NodeNLC + sz_Context.toLowerCase(Locale.ENGLISH), "");
			TmpPNode.writeString("dnid", sz_DNID, "");
			// Only 'u' and 'b' items get a password. AUrps1 encodes it keyed on the original-case
			// name; when it returns false the given string is stored unchanged.
			if ((nodeType == 'u') || (nodeType == 'b')) {
				String str_password;
				if(ds_map == null)
					str_password = "";
				else {
					str_password = (String)ds_map.get("userPassword");
					if (str_password == null) str_password = "";
				}
				char[][] ppchPwd = new char[1][];
				if (AUrps1(str_password.toCharArray(), nodeName.toCharArray(), ppchPwd))
					str_password = new String(ppchPwd[0]);
				if (str_password == null) str_password = "";
				TmpPNode.writeString("password", str_password, "");
			}
			HelperAWT.writeFile(sz_BaseDir + sz_FS +
			sz_Ret + sz_FS + "hlserver.hxml",
			TmpPNode.toByteArray(), true, 0);
			// Users and 'b' items become name-to-ID entries of the parent; all other types become
			// child nodes whose "#" holds the ID, so later items can be placed below them.
			if ((nodeType == 'u') || (nodeType == 'b'))
				TempPNode.writeString(NodeNLC, sz_Ret, null);
			else {
				TmpPNode = new PNode(NodeNLC, null);
				TmpPNode.writeString("#", sz_Ret, null);
				TempPNode.addNode(TmpPNode);
			}

			// The counter is moved past the used number, and the whole index is re-encrypted and
			// written before the ID is returned.
			i_ID++;
			IndexPNode.writeInt("counter#", i_ID, 1010);
			writeUIF();
			return sz_Ret;
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception", new Integer(831024), e);
			throw new Exception(res.getString("\u7061") + e.getMessage());
		}
	}

    /**
     * SUrps3 encrypts the serialized index into pbyCrypt[0]; connect reads the same file back
     * through SUrps4. If encryption fails the file is left as it was.
     */
    private synchronized void writeUIF() throws Exception {
 		byte[][] pbyCrypt = new byte[1][];
		pbyCrypt[0] = null;
		if (HlSet.SUrps3(IndexPNode.toByteArray(), pbyCrypt))
            HelperAWT.writeFile(sz_UIF, pbyCrypt[0], true, 0);
		else
            throw new Exception(res.getString("\u7032"));
    }

    /**
     * Deletes an item folder and removes its ID from the items that refer to it: sz_Node1 names
     * the ID list inside the deleted item, sz_Node2 the list inside each referenced item. For a
     * user, "memberof" yields its groups, and the user's ID is dropped from each group's "member".
     * Every step logs and continues, so deletion is best effort.
     */
    private void delNode(final String sz_Node1, final String sz_Node2, final String sz_ID) {
		if (sz_ID == null)
			return;
		String sz_TempFile = sz_BaseDir + sz_FS + sz_ID;

		// remember the referenced items before the folder is deleted
		Enumeration SEnum = null;
		// If the settings cannot be read the enumeration stays null, and no references are cleaned
		// up afterwards.
		try {
			SEnum = filePNode(sz_TempFile + sz_FS
					+ "hlserver.hxml").getNode(sz_Node1).enumAttrs();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831025), e);
		}
		File DelDir = null;
		String[] DirList = null;
		try {
			DelDir = new File(sz_TempFile);
			DirList = DelDir.list();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831026), e);
		}
		// Only files directly in the folder are removed before the folder itself.
		if (DirList != null) {
			int i_Len = DirList.length;
			for (int i = 0; i < i_Len; i++) {
				try {
					File FileTemp = new File(DelDir, DirList[i]);
					FileTemp.delete();
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831027), e);
				}
			}
		}
		try {
			if (DelDir != null)
				DelDir.delete();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831028), e);
		}

		// remove the deleted ID from the referenced items
		if (SEnum != null)
			while (SEnum.hasMoreElements()) {
				try {
					// Each referenced item's settings file is rewritten without the deleted ID.
					sz_TempFile = sz_BaseDir + sz_FS
							+ (String) SEnum.nextElement() + sz_FS
							+ "hlserver.hxml";
					PNode TmpPNode = filePNode(sz_TempFile);
					TmpPNode.getNode(sz_Node2).delAttr(sz_ID);
					HelperAWT.writeFile(sz_TempFile, TmpPNode.toByteArray(),
							true, 0);
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831029), e);
				}
			}
	}

	/**
	 * For a context node, "#" is the node's own ID and is deleted the way a group is (its members
	 * lose it from "memberof"); every other attribute is a user entry, deleted the way a user is.
	 * Child nodes are then handled recursively, so the folders of a whole subtree are removed.
	 */
	private void delNodeRec(final String NodeNLC, PNode TempPNode) {
		if (TempPNode.getExistingChild(NodeNLC) != null) {
			TempPNode = TempPNode.getNode(NodeNLC);
			Enumeration SEnum = TempPNode.enumAttrs();
			String sz_Delete;
			while (SEnum.hasMoreElements()) {
				sz_Delete = (String) SEnum.nextElement();
				if (sz_Delete.compareTo("#") == 0)
					delNode("member", "memberof", TempPNode.readString(
							sz_Delete, null));
				else
					delNode("memberof", "member", TempPNode
							.readString(sz_Delete, null));
			}
			SEnum = TempPNode.enumNodes();
			while (SEnum.hasMoreElements()) {
				sz_Delete = (String) SEnum.nextElement();
				delNodeRec(sz_Delete, TempPNode);
			}
		}
	}

	/**
	 * Deletes a node from the index; users are deleted with their folder,
	 * other nodes recursively with all their sub items.
	 */
	@Override
	public void deleteNode(String sz_Context, String NodeName, char NodeType)
			throws Exception {
		checkConnect();

		if (!b_AsAdm)
			throw new Exception(res.getString("\u7101"));

		// An empty or null context addresses the index root.
		boolean b_root = false;
		if (sz_Context == null || sz_Context.equals(""))
			b_root = true;//we are at the root

		NodeName = NodeName.trim();
		String NodeNLC = NodeName.toLowerCase(Locale.ENGLISH);

		String sz_DNP = null;
		// The clone serves only for lookup and recursion; entries are removed from IndexPNode
		// itself.
		PNode TmpNode = (PNode) IndexPNode.clone();
		// TempPNode used for traversing to the right tree level...
		PNode TempPNode;
		if (b_root) //delete the rootnode!
			TempPNode = TmpNode;
		else {
			sz_DNP = getDNP(sz_Context).toLowerCase(Locale.ENGLISH);
			TempPNode = TmpNode.getNode(sz_DNP);
		}

		// 'u' and 'b' entries are attributes of the parent, other types child nodes; an unknown
		// name deletes nothing, but the index is still rewritten.
		if ((NodeType == 'u') || (NodeType == 'b')) {
			if (TempPNode.attrExists(NodeNLC)) {
				delNode("memberof", "member", TempPNode
						.readString(NodeNLC, null));
				if (b_root)
					IndexPNode.delAttr(NodeNLC);
				else
					IndexPNode.getNode(sz_DNP).delAttr(NodeNLC);
			}
		} else {
			if (TempPNode.getExistingChild(NodeNLC) != null) {
				// delete all group members recursively first!
				delNodeRec(NodeNLC, TempPNode);
				if (b_root)
					// delete the root node!
					IndexPNode.delNode(NodeNLC);
				else
					IndexPNode.getNode(sz_DNP).delNode(NodeNLC);
			}
		}
		try {
			// Persisting failures are logged and rethrown with the localized prefix.
			writeUIF();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831030), e);
			throw new Exception(res.getString("\u7071") + e.getMessage());
		}
	}

	/**
	 * Splits a comma separated context into its trimmed tokens;
	 * returns null if there are none.
	 */
	private String[] getContext(String sz_Context) throws Exception {
		// A null context is an error, while an empty one yields null further down.
		if(sz_Context == null)
			throw new Exception(res.getString("\u7103"));
		sz_Context = sz_Context.trim();
		int i_No = 0;
		int i_Len = sz_Context.length();

		char[] c_Temp = new char[i_Len];
		String sz_Temp = new String();
		String[] sz_Ret = null;
		Vector Vec_Temp = new Vector();

		// Commas split the text and tokens are trimmed: "a, ,b ," yields ["a","b"]. A
		// whitespace-only piece is not cleared from the buffer but trimmed away together with the
		// next token; a string of only commas yields null.
		int i = 0;
		int i_T = 0;
		while (i < i_Len) {
			char c_Test = sz_Context.charAt(i);
			if (c_Test == ',') {
				if (i_T > 0) { //skip repeats of "," and ", ," in series.
					sz_Temp = (new String(c_Temp, 0, i_T)).trim();
					if (sz_Temp.length() > 0) {
						Vec_Temp.addElement(sz_Temp);
						i_T = 0;
						i_No++;
					}
				}
			} else
				c_Temp[i_T++] = c_Test;
			i++;
		}

		if (i_T > 0) {
			sz_Temp = (new String(c_Temp, 0, i_T)).trim();
			if (sz_Temp.length() > 0) {
				Vec_Temp.addElement(sz_Temp);
				i_No++;
			}
		}

		// The result keeps the input order.
		if (i_No > 0) {
			sz_Ret = new String[i_No];
			for (i = i_No - 1; i > -1; i--)
				sz_Ret[i] = (String) Vec_Temp.elementAt(i);
		}
		return sz_Ret;
	}

	/**
	 * Transforms "a,b,c" to "\c\b\a".
	 */
	private String getDNP(String sz_Context) throws Exception {
		// Uses a literal backslash as the PNode path separator on every platform: "sales,firm"
		// becomes "\firm\sales", and an empty context yields "" for the index root.
		String sz_Ret = "";
		String[] sz_ContextPath = getContext(sz_Context);
		if (sz_Context != null) {
			int i_No = (sz_ContextPath == null) ? 0 : sz_ContextPath.length; // none: the root
			for (int i = i_No - 1; i > -1; i--)
				sz_Ret = sz_Ret + "\\" + sz_ContextPath[i];
			return sz_Ret;
		}
		throw new Exception(res.getString("\u7103"));
	}

	/**
	 * Transforms "a, b, c" to ",a,b,c".
	 */
	private String chkContext(String sz_Context) throws Exception {
		// The leading comma lets the result be appended directly to a name; an empty context
		// yields "".
		String sz_Ret = "";
		String[] sz_ContextPath = getContext(sz_Context);
		if (sz_Context != null) {
			int i_No = (sz_ContextPath == null) ? 0 : sz_ContextPath.length; // none: the root
			for (int i = 0; i < i_No; i++)
				sz_Ret = sz_Ret + "," + sz_ContextPath[i];
			return sz_Ret;
		}
		throw new Exception(res.getString("\u7103"));
	}

	private Vector vec_AddFC(Vector VecIn, String sz_FileN, boolean b_User) {
		String sz_ID = "";
		String sz_FilePath = "";
		String sz_FN = "";
		int i_First = sz_FileN.indexOf(sz_FS);
		int i_Last = sz_FileN.lastIndexOf(sz_FS);

		if (i_First != i_Last) {
			sz_FilePath = sz_FileN.substring(i_First, i_Last);
			sz_ID = sz_FilePath.substring(1);
		}

		try {
			// DN of the owning item for the client
			sz_FN = filePNode(
					sz_BaseDir + sz_FilePath + sz_FS + "hlserver.hxml")
					.readString("dn", "");

			byte[] by_filecontents = null;
			// In split mode user files and 'u' or 'b' paths are tried below the split root first;
			// a failure there is only logged and the base folder is read instead.
			if (bSplitt && (b_User || sz_FileN.charAt(1) == 'u'
					|| sz_FileN.charAt(1) == 'b')) {
				try
				{
					by_filecontents = fileContent(sPathForSplitt + sz_FileN);
				} catch (Exception exc) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831031), exc);
				}
			}
			if (by_filecontents == null) {
				by_filecontents = fileContent(sz_BaseDir + sz_FileN);
			}
			// Each hit adds three elements in this order: ID, DN, content.
			VecIn.addElement(sz_ID);
			VecIn.addElement(sz_FN);
			VecIn.addElement(by_filecontents);
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 500, "Exception", new Integer(831032), e);
			// user files are always returned, even if missing
			if (b_User) {
				// The DN may be "" when the item's settings could not be read; command 8 of
				// hlGeneric relies on a user triple being present.
				byte by_Null[] = null;
				VecIn.addElement(sz_ID);
				VecIn.addElement(sz_FN);
				VecIn.addElement(by_Null);
			}
		}
		return VecIn;
	}

	/**
	 * Reads the whole file into an array sized by available(), with a single read call.
	 */
	private byte[] fileContent(String sz_ReadFileName) throws Exception {
		FileInputStream FileInput_Stream = new FileInputStream(sz_ReadFileName);

		int i_full_length = FileInput_Stream.available();
		byte[] by_filecontents = new byte[i_full_length];
		FileInput_Stream.read(by_filecontents, 0, i_full_length);

		FileInput_Stream.close();
		return by_filecontents;
	}

	/**
	 * Every settings and item lookup in this class goes through this parse.
	 */
	private PNode filePNode(String sz_FileName) throws Exception {
		return new PNode(fileContent(sz_FileName));
	}

	/**
	 * Returns sPath if it lies below the folder sBase, otherwise throws.
	 */
	private String checkPath(String sBase, String sPath) throws Exception {
		// Canonical paths resolve "." and "..", so "base/../x" is seen as outside. The added
		// separator keeps "/data/portal.db2" from matching base "/data/portal.db", and also means
		// a path equal to the base folder itself is rejected. The unchanged sPath is returned for
		// chaining.
		String sCanonBase = new File(sBase).getCanonicalPath();
		if (!sCanonBase.endsWith(File.separator))
			sCanonBase += File.separator;
		String sCanonPath = new File(sPath).getCanonicalPath();
		if (!sCanonPath.startsWith(sCanonBase))
			throw new Exception("Invalid path: " + sPath);
		return sPath;
	}

	/**
	 * Multifunctional method selected by the attribute "cmd".
	 *
	 * @param PNode_In
	 * 		PNode containing names and values of the input method arguments
	 * @return encoded result of the command
	 */
	@Override
	public byte[] hlGeneric(final PNode PNode_In, final byte[] byInput) throws Exception {
    	// A missing "cmd" gives -1, which ends in the default branch.
    	int iCommNr = PNode_In.readInt("cmd", -1);
    	String sz_Ret = "";
		// Only these three commands check connection and admin rights here; the others rely on
		// checks inside the methods they call, such as createnode or getfiles, where those exist.
		if (iCommNr == 2 || iCommNr == 10 || iCommNr == 92) { // change the store or the server settings
			checkConnect();
			if (!b_AsAdm)
				throw new Exception(res.getString("\u7101"));
		}

		// Results are built as a String and returned as ISO-8859-1 bytes, except commands 3, 8, 91
		// and 93, which return bytes directly.
		switch (iCommNr) {
			case 0:
			case 1:
				sz_Ret = hlGenNode(PNode_In, iCommNr);
				break;
			case 2:
			{
				// "rnn" is the current root name and "dnn" the new one.
				String sOldName = PNode_In.readString("rnn", null);
				String sNewName = PNode_In.readString("dnn", null);
				if (sOldName == null || sNewName == null)
					throw new Exception(res.getString("\u7102"));
				hlGenRenameRoot(sOldName, sNewName);
				break;
			}
			case 3:
				return hlGetTree(PNode_In);
			case 4:
			case 5:
				sz_Ret = onMembers(PNode_In, iCommNr);
				break;
			case 34:
				sz_Ret = hlGenSearch(PNode_In);
				break;
			case 35:
				sz_Ret = new String(String.valueOf(onVerify(PNode_In)));
				break;
			case 38:
				putAttr(PNode_In);
				break;
			case 12:
				sz_Ret = hlGenDNFromID(PNode_In);
				break;
			case 13:
				sz_Ret = hlGenGetType(PNode_In);
				break;
			case 15:
				sz_Ret = hlGenIsUserInTree(PNode_In, 15);
				break;
			case 16:
				sz_Ret = hlGenIsUserInTree(PNode_In, 16);
				break;
			case 14:
				sz_Ret = hlGenIsUserInGroup(PNode_In);
				break;
			case 11:
				sz_Ret = hlGenIDFromDN(PNode_In);
				break;
			case 10:
				hlCopySettings(PNode_In);
				break;
			case 8:
			{ // transmit an attribute's content to the client
				// "dnn" may be an ID or "*" plus a DN, as getfiles accepts; "attributes" is the
				// file name within that item's folder.
				String sID = PNode_In.readString("dnn", null);
				if (sID == null)
					throw new Exception("No ID specified.");
				String sAttrName = PNode_In.readString("attributes", null);
				if (sAttrName == null)
					throw new Exception("No attribute name specified.");
				String[] psArg = {sAttrName};
				// Method 0 makes getfiles return exactly one triple for a relative name, even when
				// the file is missing, so the size check holds for valid lookups.
				Vector[] pVec = getfiles(sID, psArg, new int[] {0});
				if (pVec == null || pVec.length != 1
                    || pVec[0] == null || pVec[0].size() != 3)
					throw new Exception("Invalid return at GEN_CMD_LDAPA.");
				PNode pnRet = new PNode();
				byte[] pbyRet = (byte[])pVec[0].elementAt(2);
				// A missing file yields an empty PNode; otherwise the content is stored as binary
				// value "0" below a node named after the file.
				if (pbyRet != null) {
					pnRet.getNode(sAttrName).writeBool("binary", true, false);
					pnRet.getNode(sAttrName).getNode("value").writeArray("0", pbyRet, null, false);
				}
				return pnRet.toByteArray();
			}
			case 91:
				return RootPNode.toByteArray();
			// The current settings are saved under a timestamped name in the server folder before
			// hlserver.xml is replaced by the converted input.
			case 92:
				//backup
				HelperAWT.writeFile( sPathEAServer + sz_FS + "hlserver_" +
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xml",
					RootPNode.toByteArray(),
					true, 0);
				//replace file hlserver.xml (NOT .hxml!)
				HelperAWT.writeFile(sPathEAServer + sz_FS + "hlserver.xml",
                					HelperAWT.convertToPnodeXML(byInput),
                					true,
                					0);
				break;
			case 93:
				// Returns the raw monitor file of the base folder.
				return fileContent(
                				   sz_BaseDir + sz_FS + "monitor.hxml");
			default:
				throw new Exception(res.getString("\u7111") +
                                    ": " + String.valueOf(iCommNr));
		}
    	return sz_Ret.getBytes("8859_1");
  	}

  	/**
  	 * "rcn" is the search root context and "rnn" the name pattern, both lower-cased to match the
  	 * lower-case index keys.
  	 */
  	private String hlGenSearch(PNode PNode_In) throws Exception {
  		String szRCN = PNode_In.readString("rcn", "");
  		String szRNN = PNode_In.readString("rnn", "");

  		szRCN = szRCN.toLowerCase(Locale.ENGLISH);
  		szRNN = szRNN.toLowerCase(Locale.ENGLISH);

  		int i_FName = 0;
  		// "*ab" matches names ending in "ab" (mode 2), "ab*" names starting with "ab" (mode 1),
  		// other text only equal names (mode 0); a lone "*" leaves no pattern, which matches
  		// everything.
  		if (szRNN.startsWith("*")) {
  			if (szRNN.length() > 1)
  				szRNN = szRNN.substring(1);
  			else
  				szRNN = null;
  			i_FName = 2;
  		}
  		else if (szRNN.endsWith("*")) {
  			i_FName = szRNN.length();
  			if (i_FName > 1)
  				szRNN = szRNN.substring(0, i_FName -1);
  			else
  				szRNN = null;
  			i_FName = 1;
  		}

  		// "rid" is reused here as the subtree flag, default true.
  		boolean b_SubTree = PNode_In.readBool("rid", true);
  		PNode PNode_Ret = new PNode();
     	PNode_Ret = hlGenSearchR(PNode_Ret, IndexPNode, szRCN, szRNN, i_FName, b_SubTree);
  		return PNode_Ret.encode();
  	}

	/**
	 * Comparisons are case-sensitive, so callers pass lower-case names and patterns.
	 */
	private boolean hlGenSearchC(int i_JName, String sz_Node, String sz_Search) {
		//i_JName: 0..exact matching, 1..start matching, 2..end matching
		if (sz_Search == null)
			return true;

		boolean b_Exist = false;
		switch (i_JName) {
		case (0): //exact matching
			if (sz_Node.equals(sz_Search))
				b_Exist = true;
			break;
		case (1): //start matching
			if (sz_Node.startsWith(sz_Search))
				b_Exist = true;
			break;
		case (2): //end matching
			if (sz_Node.endsWith(sz_Search))
				b_Exist = true;
		}
		return b_Exist;
	}

	/**
	 * Entries (attributes other than "#") and child nodes of the node at szRoot are matched; the
	 * type is the first character of the stored ID, or " " when a child has no ID. A hit writes
	 * key type + name + "," + root with the type as value: entry "bob"="u1015" under "sales,firm"
	 * gives "ubob,sales,firm"="u". With b_SubTr each child is searched with its name prepended to
	 * the root.
	 */
	private PNode hlGenSearchR(PNode PNode_Ret, PNode PNode_In,
			String szRoot, String sz_Search, int i_JName, boolean b_SubTr)
			throws Exception {

		PNode PNode_Tmp;
		PNode_Tmp = PNode_In.getNode(getDNP(szRoot));
		Enumeration SEnum;
		SEnum = PNode_Tmp.enumAttrs();
		String sz_Node, sz_Type;
		while (SEnum.hasMoreElements()) {
			sz_Node = (String) SEnum.nextElement();
			if (sz_Node.equals("#"))
				continue;
			sz_Type = PNode_Tmp.readString(sz_Node, " ").substring(0, 1);
			if (hlGenSearchC(i_JName, sz_Node, sz_Search))
				PNode_Ret.writeString(sz_Type + sz_Node + "," + szRoot,
						sz_Type, null);
		}
		SEnum = PNode_Tmp.enumNodes();
		while (SEnum.hasMoreElements()) {
			sz_Node = (String) SEnum.nextElement();
			sz_Type = PNode_Tmp.getExistingChild(sz_Node).readString("#", " ")
					.substring(0, 1);

			if (hlGenSearchC(i_JName, sz_Node, sz_Search))
				PNode_Ret.writeString(sz_Type + sz_Node + "," + szRoot,
						sz_Type, null);

			if (b_SubTr)
				PNode_Ret = hlGenSearchR(PNode_Ret, PNode_Tmp, sz_Node + ","
						+ szRoot, sz_Search, i_JName, b_SubTr);
		}
		return PNode_Ret;
	}

	/**
	 * "dnn" must resolve to an item ID. Command 5 requires a user and returns its groups, command
	 * 4 a group and returns its members, both as the encoded ID-to-DN list; a missing list yields
	 * an empty node named "Member".
	 */
	private String onMembers(PNode PNode_In, int iCmd) throws Exception {
	 	String[] pszTrans = new String[2];
	 	pszTrans[0] = PNode_In.readString("dnn", null);
	 	pszTrans[1] = null;
	 	if (pszTrans[0] == null || pszTrans[0].equals(""))
          	throw new Exception(res.getString("\u7107") + "dnn");

		if ((getIDFromDN(pszTrans) != 0)
			|| (pszTrans[1] == null)) { //DN is invalid
          	throw new Exception(res.getString("\u7103") + " " +
                                pszTrans[0]);
		} else { //DN is ok
			if (iCmd == 5 && pszTrans[1].charAt(0) != 'u')
				throw new Exception(res.getString("\u7120") + " "+ pszTrans[1]);
			if (iCmd == 4 && pszTrans[1].charAt(0) != 'g')
				throw new Exception(res.getString("\u7121") + " "+ pszTrans[1]);
			//load item of corresp. object folder ("hlserver.hxml")
			PNode pNdItem = filePNode(sz_BaseDir + sz_FS + pszTrans[1] +
                                    sz_FS + "hlserver.hxml");
		 	if (pNdItem == null) {
				throw new Exception("pNdItem == null.");
		 	}
			PNode pNdMemb = null; //desired part of the item
			if (iCmd == 5) //the item is a user
				pNdMemb = pNdItem.getExistingChild("memberof"); //groups the user is member of
			else //the item is a group
				pNdMemb = pNdItem.getExistingChild("member"); //members of the group
			if (pNdMemb == null) //create empty PNode with name "Member"
		 		pNdMemb = new PNode("Member", null);
			return pNdMemb.encode();
	 	}
	}

	/**
	 * Source and goal are each given as an ID ("rid", "did") or as name plus context resolved
	 * through hlGetID; identical IDs return without copying.
	 */
	private void hlCopySettings(PNode PNode_In) throws Exception {
		// Resource.
		String szRCN = PNode_In.readString("rcn", null);
		String szRNN = PNode_In.readString("rnn", null);

		String sz_RID = PNode_In.readString("rid", null);
		if (sz_RID == null)
			sz_RID = hlGetID(szRNN, szRCN);

		// Goal.
		String szDCN = PNode_In.readString("dcn", null);
		String szDNN = PNode_In.readString("dnn", null);

		String sz_DID = PNode_In.readString("did", null);
		if (sz_DID == null)
			sz_DID = hlGetID(szDNN, szDCN);

		if (sz_DID.equals(sz_RID))
			return;

		// Both folders must lie below the base folder.
		String sz_ResFile = checkPath(sz_BaseDir, sz_BaseDir + sz_FS + sz_RID);
		checkPath(sz_BaseDir, sz_BaseDir + sz_FS + sz_DID);

		String[] DirList = null;
		File DirHL = null;
		try {
			DirHL = new File(sz_ResFile);
			DirList = DirHL.list();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831033), e);
		}
		sz_ResFile = sz_ResFile + sz_FS;
		String sz_DesFile = sz_BaseDir + sz_FS + sz_DID + sz_FS;
		if (DirList != null) {
			int i_Len = DirList.length;
			for (int i = 0; i < i_Len; i++) {
				try {
					// Every file except the item's own hlserver.hxml and dot files is copied,
					// overwriting goal files of the same name; failures are logged per file.
					if (DirList[i].equals("hlserver.hxml")
                        || DirList[i].startsWith("."))
						continue;
					HelperAWT.writeFile(sz_DesFile + DirList[i],
							fileContent(sz_ResFile + DirList[i]), true, 0);
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831034), e);
				}
			}
		}
	}

	/**
	 * Calls createnode with type 'z', which needs a connection and admin rights. For name "bob" in
	 * "sales,firm" the answer "111,u1015,o1012,o1010" splits into tokens; a leading '1' in the
	 * mask means the item itself resolved, and token 1 is its ID.
	 */
	private String hlGetID(String szNN, String szCN) throws Exception {
		if (szCN == null || szNN == null)
			throw new Exception(res.getString("\u7102"));
		String[] sz_DID = getContext(createnode(szNN + "," + szCN,
				szNN, 'z', null));
		if (sz_DID[0].charAt(0) == '1')
			return sz_DID[1];
		throw new Exception(res.getString("\u7103"));
	}

	/**
	 * Renames a top-level index node and persists the index first; the remaining updates are best
	 * effort, with failures only logged.
	 */
	private synchronized void hlGenRenameRoot(String sOldName, String sNewName) throws Exception {
    	String sNewNameL = sNewName.toLowerCase(Locale.ENGLISH);
    	IndexPNode.getExistingChild(sOldName.toLowerCase(Locale.ENGLISH)).setName(sNewNameL);
    	writeUIF();
		byte[] by_filecontents;
		String sz_ResFile;
		PNode TmpPNode;
		// The settings file is chosen as in connect: hlserver.xml in the server folder, or the
		// base folder's hlserver.hxml in mode 16.
		sz_ResFile = sPathEAServer + sz_FS + "hlserver.xml";
		if (iMode == 16)
			sz_ResFile = sz_BaseDir + sz_FS + "hlserver.hxml";
		String sz_ResFile_bak = sz_BaseDir + sz_FS + "hlserver.hxml";
		boolean[] pbChanges = new boolean[1];
		pbChanges[0] = false;
		try {
			TmpPNode = new PNode(HelperAWT.getFileContent(sz_ResFile, sz_ResFile_bak, true, true, 0));
			// "context" is rewritten even when absent, since the default "users,firm" is read and
			// becomes "users," plus the new name; RootPNode is replaced by the written version.
			TmpPNode = changeRootnameOfDN(TmpPNode, "context", sNewNameL, "users,firm", pbChanges);
			HelperAWT.writeFile(sz_ResFile, TmpPNode.toByteArray(), true, 0);
			RootPNode = (PNode) TmpPNode.clone();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831005), e);
		}

		// Change the DNs in the hlserver.hxml of every item folder.
		sz_ResFile = sz_BaseDir + sz_FS;
		String[] DirList = null;
		try {
			File DirHL = new File(sz_ResFile);
			DirList = DirHL.list();
		} catch (Exception e) {
			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
					new Integer(831006), e);
		}

		if (DirList != null) {
			String sz_DesFile = null;
			File DirHL = null;
			int i_Len = DirList.length;

			// Each item folder's settings get the last DN token replaced in fn (original case),
			// dn, adminfor and managedby, and in every value of "memberof" and "member". The last
			// token is set to the new name whatever it was, so each DN is expected to end at the
			// renamed root.
			for (int i = 0; i < i_Len; i++) {
				try {
					if (DirList[i].compareTo("hlserver.hxml") == 0
							|| DirList[i].startsWith("."))
						continue;
					sz_DesFile = sz_ResFile + DirList[i] + sz_FS
							+ "hlserver.hxml";

					DirHL = new File(sz_DesFile);
					if (DirHL.exists()) {
						by_filecontents = fileContent(sz_DesFile);
						TmpPNode = new PNode(by_filecontents);
						TmpPNode = changeRootnameOfDN(TmpPNode, "fn", sNewName, null,
								pbChanges);
						TmpPNode = changeRootnameOfDN(TmpPNode, "dn", sNewNameL,
								null, pbChanges);
						TmpPNode = changeRootnameOfDN(TmpPNode, "adminfor", sNewNameL, null, pbChanges);
						TmpPNode = changeRootnameOfDN(TmpPNode, "managedby", sNewNameL, null, pbChanges);
						PNode MembPNode;
						Enumeration SEnum;
						// Pass 0 handles a user's group list, pass 1 a group's member list;
						// addNode puts the altered list back into the settings.
						for (int iM = 0; iM < 2; iM++) {
              				if (iM == 0) //user
                				MembPNode = TmpPNode.getNode("memberof");// groups of a user
              				else //group
                				MembPNode = TmpPNode.getNode("member");// users of a group
              				SEnum = MembPNode.enumAttrs();
              				if (SEnum != null) {
    							boolean bNew = false;
    							while (SEnum.hasMoreElements()) {
    								MembPNode = changeRootnameOfDN(MembPNode, (String)SEnum
    										.nextElement(), sNewNameL, null, pbChanges);
    								bNew = true;
    							}
    							if (bNew) //desired node (like memberof/member) has been altered
        							TmpPNode.addNode(MembPNode);
              				}
            			}
						HelperAWT.writeFile(sz_DesFile, TmpPNode.toByteArray(), true, 0);
					}
				} catch (Exception e) {
					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
							new Integer(831007), e);
				}
			}
		}
     	// Change the contexts in the property files.
 		sz_ResFile = sz_BaseDir;
 		// For base "/srv/portal.db" the props folder is looked up below "/srv/www/lib"; on Windows
 		// the slashes are converted.
 		int i_Pos = sz_ResFile.lastIndexOf("portal.db");
 		if (i_Pos != -1)
 			sz_ResFile = sz_ResFile.substring(0, i_Pos);
     	sz_ResFile = sz_ResFile + "www" + sz_FS + "lib" +
     				 "/hob/props/";
 		if (b_SysWin)
 			sz_ResFile = sz_ResFile.replace('/', c_FS);
 		DirList = null;
 		try {
 			File DirHL = new File(sz_ResFile);
 			DirList = DirHL.list();
 		} catch (Exception e) {
 			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
 					new Integer(831008), e);
 		}
 		if (DirList != null) {
 			int i_Len = DirList.length;
 			for (int i = 0; i < i_Len; i++) {
 				try {
 				   if (!DirList[i].startsWith(".") && DirList[i].endsWith(".hxml")) {
              			String sFullPath = sz_ResFile + DirList[i];
              			File DirHL = new File(sFullPath);
              			if (DirHL.exists() && !DirHL.isDirectory()) {
              				by_filecontents = fileContent(sFullPath);
              				TmpPNode = new PNode(by_filecontents);
                 				// Reset per file so that only files whose "context" or "managerof"
                 				// was rewritten are saved.
                 				pbChanges[0] = false;
                 				TmpPNode = changeRootnameOfDN(TmpPNode, "context", sNewNameL, null, pbChanges);
                 				TmpPNode = changeRootnameOfDN(TmpPNode, "managerof", sNewNameL, null, pbChanges);
                 				if (pbChanges[0]) //no backup required
                    				HelperAWT.writeFile(sFullPath, TmpPNode.toByteArray(), true, 0);
              			}
           			}
 				} catch (Exception e) {
 					Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception", new Integer(831009), e);
 				}
 			}
 		}
  	}

  	/**
  	 * Resolves "dn" to the item ID; every failure, including an unresolvable DN, is reported with
  	 * the same localized message and the DN.
  	 */
  	private String hlGenIDFromDN(PNode PNode_In) throws Exception {
	 	String sDN = PNode_In.readString("dn", null);
	 	if (sDN == null || sDN.equals(""))
	 		throw new Exception("No DN specified.");
	 	String[] pszTrans = new String[2]; //input/output parameter
	 	pszTrans[0] = sDN;
	 	pszTrans[1] = null;
	 	try {
	 		if ((getIDFromDN(pszTrans) != 0) || (pszTrans[1] == null))
	 			throw new Exception(res.getString("\u7103") + " " + pszTrans[0]);
	 	} catch (Exception e) {
	 		Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception", new Integer(831010), e);
	 		throw new Exception(res.getString("\u7103") + " " + pszTrans[0]);
	 	}
	 	PNode pNdRet = new PNode();
	 	pNdRet.writeString("dn", sDN, null);
	 	pNdRet.writeString("id", pszTrans[1], null);
	 	return pNdRet.encode();
    }

  	/**
  	 * The lower-cased ID's path must lie below the base folder, while the answer echoes the ID as
  	 * given.
  	 */
  	private String hlGenDNFromID(PNode PNode_In) throws Exception {
	 	String sID = PNode_In.readString("id", null);
	 	if (sID == null || sID.equals(""))
	 		throw new Exception("No ID specified.");
	 	String sFileName = checkPath(sz_BaseDir, sz_BaseDir + sz_FS + sID.toLowerCase(Locale.ENGLISH)
	 		+ sz_FS + "hlserver.hxml");
	 	try {
	 		PNode_In = filePNode(sFileName);
	 	} catch (Exception e) {
	 		Log.ds_log.m_log(dsg_hlset_logger, 1000,
	 			"Exception", new Integer(831011), e);
         	throw new Exception(res.getString("\u7013") + " " + sID + "\n" + e);
      	}
	 	String sDN = PNode_In.readString("dn", null);
	 	if (sDN == null)
	 		throw new Exception("Cannot read DN from file " + sFileName + ".");
	 	PNode pNdRet = new PNode();
	 	pNdRet.writeString("dn", sDN, null);
	 	pNdRet.writeString("id", sID, null);
	 	return pNdRet.encode();
    }

  	/**
  	 * Decided from the ID alone without touching the file system: "g1011" yields type "g"; only o,
  	 * c, g, u and b are accepted.
  	 */
  	private String hlGenGetType(PNode PNode_In) throws Exception {
	 	String sID = PNode_In.readString("id", null);
	 	if (sID == null || sID.equals(""))
	 		throw new Exception("No ID specified.");
	 	// the type is the first character of the ID
       	String sType = sID.substring(0,1);
        char cType = sType.charAt(0);
        if (cType != 'o' && cType != 'c' && cType != 'g' && cType != 'u' && cType != 'b')
	 		throw new Exception("Invalid type: " + sType);
	 	PNode pNdRet = new PNode();
	 	pNdRet.writeString("type", sType, "");
	 	pNdRet.writeString("id", sID, null);
	 	return pNdRet.encode();
    }

  	/**
  	 * Checks whether the user with ID "id" is member of the group "group".
  	 * @param  PNode_In
    *             contains the user ID and the group ID
  	 * @throws Exception
 	 *             if an ID is missing, has the wrong type or the user can't be read
  	 * @return
    *             the encoded PNode containing the boolean "p_ret"
  	 */
  	private String hlGenIsUserInGroup(PNode PNode_In) throws Exception {
    String sUserID = PNode_In.readString("id", null);
    if (sUserID == null || sUserID.equals(""))
    	throw new Exception("No UserID specified.");

    String sGroupID = PNode_In.readString("group", null);
    if (sGroupID == null || sGroupID.equals(""))
      	throw new Exception("No GroupID specified.");

    if (sUserID.charAt(0) != 'u' || sGroupID.charAt(0) != 'g')
      throw new Exception(res.getString("\u7108") +
                          " " + sUserID + " " + sGroupID);

    PNode pNdUser = filePNode(checkPath(sz_BaseDir, sz_BaseDir + sz_FS + sUserID + sz_FS
                              + "hlserver.hxml"));
    if (pNdUser == null)
      throw new Exception("pNdUser == null.");
    // Membership is read from the user's "memberof", keyed by group ID; the group's own member
    // list is not consulted.
    boolean bIsInGroup = false;
    PNode pNdMemb = pNdUser.getExistingChild("memberof");
    if (pNdMemb != null)
      bIsInGroup = pNdMemb.attrExists(sGroupID);
    PNode pNdRet = new PNode();
    pNdRet.writeBool("p_ret", bIsInGroup, false);
    return pNdRet.encode();
  }

  	/**
  	 * Tests whether a given item is in a certain tree, or gets the
  	 * tree ID of a given item.
  	 * @param PNode_In
  	 *             PNode containing item & tree ids.
  	 * @param iMode
   	 *             15 to check if the item is in a certain tree,
   	 *             16 to get the tree id of the item.
     * @throws Exception
  	 *             if an item or tree id is not set or the tree doesn't exist.
  	 * @return the encoded PNode of the answer
  	 */
  	private String hlGenIsUserInTree(final PNode PNode_In, final int iMode) throws Exception {
    	PNode pNdRet = new PNode();
    	String sTreeID = "";
    	String sItemID = PNode_In.readString("id", null);
    	if (sItemID == null || sItemID.equals(""))
			throw new Exception("No ItemID specified.");

		// For command 15 the tree ID must name an existing item, which hlGenDNFromID tests.
		if (iMode == 15) {
	    	sTreeID = PNode_In.readString("tree", null);
	    	if (sTreeID == null || sTreeID.equals(""))
	      		throw new Exception("No sTreeID specified.");

			// check that the tree item exists
			try {
		  		PNode pnTmp = new PNode();
		  		pnTmp.writeString("id", sTreeID, null);
		  		hlGenDNFromID(pnTmp);
			} catch(Exception ee) {
	  			Log.ds_log.m_log(dsg_hlset_logger, 1000, "Exception",
        				new Integer(831012), ee);
	  			throw new Exception("Tree item does not exist " + sTreeID);
			}
		}

    	// Read the DNID of the object and separate its own id from the tree ids.
    	String sFileName = checkPath(sz_BaseDir, sz_BaseDir + sz_FS + sItemID + sz_FS + "hlserver.hxml");
    	PNode pNdUser = filePNode(sFileName);
    	if (pNdUser == null)
      		throw new Exception("pNdUser == null " + sFileName);
    	String sDNID = pNdUser.readString("dnid", null);
    	if (sDNID == null)
      		throw new Exception("No dnID in " + sFileName);
		// The DNID must start with the item's own ID and contain more than it.
		if (!sDNID.startsWith(sItemID))
			throw new Exception("ID not found in DNID in " + sFileName);
    	if (sDNID.equalsIgnoreCase(sItemID))
      		throw new Exception("ID is the root element.");
    	// For dnid "u1015,o1012,o1010" and ID "u1015" the context is "o1012,o1010"; command 15
    	// looks for the tree ID among these tokens ignoring case, command 16 returns the first
    	// token "o1012", the deepest tree.
    	int iLenItemID = sItemID.length();
    	if (sDNID.length() <= iLenItemID)
			throw new Exception("Invalid length of dnID.");
    	String sContext = sDNID.substring(iLenItemID + 1);
    	String[] psContextTokens = getContext(sContext);
    	if (psContextTokens == null
        	|| psContextTokens.length <= 0)
			throw new Exception("Invalid DNID in " + sFileName);

    	if (iMode == 15) {
			boolean bIsInTree = false;
			for (int i = 0; i < psContextTokens.length; i++) {
	  			if (sTreeID.equalsIgnoreCase(psContextTokens[i])) {
	    			bIsInTree = true;
	    			break;
	  			}
				bIsInTree = false;
			}
			pNdRet.writeBool("p_ret", bIsInTree, false);
      	} else if (iMode == 16)
			pNdRet.writeString("id", psContextTokens[0] , null);
    	return pNdRet.encode();
  	}

  	/**
  	 * Lists one level of the index. Without "dnn" only the child nodes of the root are listed;
  	 * with it, the attributes and child nodes of the node reached by getDNP. In XML mode each
  	 * entry goes through Helper.m_write_node, named "own" for the node itself or for root
  	 * children, else "dn" plus a running counter.
  	 */
  	private byte[] hlGetTree(final PNode PNode_In) throws Exception {
    	byte[] by_Ret = null;
    	boolean bo_xml = PNode_In.readBool("xml", false);

    	String szDNN = PNode_In.readString("dnn", null);
    	int in_counter = -1;
    	char[] cType = { 'z' };
    	PNode dsl_pn_xml = new PNode();
    	PNode PNodeRet = new PNode();
    	if (bo_xml) {
      		dsl_pn_xml.bXML = true;
      		dsl_pn_xml.setName("gettree");
      		PNodeRet.bXML = true;
      		PNodeRet.setName("gettree");
    	}

    	PNode PNodeTree; //the desired PNode containing the info of the requested tree
    	Enumeration SEnumA, SEnumN;
    	String szTmp;
    	if (szDNN == null) //no specific path required
      		PNodeTree = (PNode) IndexPNode.clone();
    	else {
      		String[] psNames = getContext(szDNN);
      		if (psNames != null) {
        		// The path is verified with subnodesExist before getNode is used on it.
        		if( ! HelperAWT.subnodesExist(IndexPNode, psNames, true) )
					throw new Exception(
        			"lfset.hlGetTree: Invalid path detected: " + szDNN);
        	}
      		PNodeTree = IndexPNode.getNode(getDNP(szDNN));
      		if (!bo_xml)
        		PNodeRet.setName(PNodeTree.getName());

    		SEnumA = PNodeTree.enumAttrs();
    		String szAttr;
    		while (SEnumA.hasMoreElements()) { //attributes of the requested node
      			in_counter++;
      			szAttr = (String) SEnumA.nextElement();
      			// The type letter is the first character of the stored ID, or 'v' without one, and
      			// is prefixed to the ID: entry "u1015" is written as "uu1015".
      			szTmp = PNodeTree.readString(szAttr, null);
      			if (szTmp == null)
					cType[0] = 'v';
     			else
        			cType[0] = szTmp.charAt(0);
      			if (bo_xml) {
      				if (szAttr.equals("#")) { // this is the node itself
              			dsl_pn_xml = Helper.m_write_node("own", PNodeTree.getName(), new String(cType)
            		  			+ szTmp, dsl_pn_xml);
         			}
         			else
         				dsl_pn_xml = Helper.m_write_node("dn" + in_counter, szAttr, new String(cType)
          						+ szTmp, dsl_pn_xml);
      			}
      			else
          			PNodeRet.writeString(szAttr, new String(cType) + szTmp, null);
    		}
    	}

    	// sub nodes of the requested node
    	SEnumN = PNodeTree.enumNodes();
    	String str_name;
    	while (SEnumN.hasMoreElements()) {
    		in_counter++;
    		str_name = (String) SEnumN.nextElement();
    		szTmp = PNodeTree.getExistingChild(str_name).readString("#", null);
    		if (szTmp == null)
				cType[0] = 'v';
    		else
        		cType[0] = szTmp.charAt(0);
    		if (bo_xml) {
      			if (szDNN == null)
        			dsl_pn_xml = Helper.m_write_node("own", str_name, new String(
        			cType) + szTmp, dsl_pn_xml);
      			else
        			dsl_pn_xml = Helper.m_write_node("dn" + in_counter,
        			str_name, new String(cType) + szTmp, dsl_pn_xml);
    		} else {
      			// In the plain format each child becomes a node named by its ID, with "#" holding
      			// type plus ID.
      			PNode PNodeSub = new PNode(szTmp, null);
      			PNodeSub.writeString("#", new String(cType) + szTmp, null);
      			PNodeRet.addNode(PNodeSub);
    		}
    	}
    	// In the plain format a requested level is wrapped in an extra outer node, while the root
    	// listing is returned directly.
    	if (szDNN == null) {
     		if (bo_xml)
        		by_Ret = dsl_pn_xml.toByteArray();
      		else
        		by_Ret = PNodeRet.toByteArray();
    	} else {
      		if (bo_xml)
        		by_Ret = dsl_pn_xml.toByteArray();
      		else {
        		PNodeTree = new PNode();
        		PNodeTree.addNode(PNodeRet);
        		by_Ret = PNodeTree.toByteArray();
      		}
    	}
    	return by_Ret;
  	}

  	/**
  	 * Replaces the last token of the comma-separated value of sAttr with sNew and rejoins the
  	 * tokens without spaces: "Staff , Firm" becomes "Staff,corp". With a null default and no
  	 * attribute the node is unchanged; any rewrite sets pbChanged[0].
  	 */
  	private PNode changeRootnameOfDN(PNode pNdToChange, final String sAttr, final String sNew, final String sDef,
                                      boolean[] pbChanged)
    throws Exception {
		String szTmp = pNdToChange.readString(sAttr, sDef);
		if (szTmp != null) {
			String[] szTmpDN = getContext(szTmp);
			int iLen = szTmpDN.length;
			if (iLen > 0) { //rootnode exists, change name of rootnode (last token)
				szTmpDN[iLen - 1] = sNew;
				String szNewDN = "";
				for (int iN = 0; iN < iLen; iN++) {
					if (iN != 0) szNewDN += ",";
					szNewDN += szTmpDN[iN];
				}
				pNdToChange.writeString(sAttr, szNewDN, "");
				pbChanged[0] = true;
			}
		}
		return pNdToChange;
	}

  	/**
  	 * Copies (iMove 0) or moves (1) an item: the source comes from "rid" or from name and context,
  	 * the goal is named "dnn" in context "dcn".
  	 */
  	private synchronized String hlGenNode(PNode PNode_In, int iMove) throws Exception {
		// Resource.
		String szRCN = PNode_In.readString("rcn", null);
		String szRNN = PNode_In.readString("rnn", null);
		String szRID = PNode_In.readString("rid", null);
		if (szRID == null)
			szRID = hlGetID(szRNN, szRCN);
		// Goal.
		String szDCN = PNode_In.readString("dcn", null);
		String szDNN = PNode_In.readString("dnn", null);
		String sz_ResFile;
		// Read resource file to get ID, password.
		sz_ResFile = checkPath(sz_BaseDir, sz_BaseDir + sz_FS + szRID + sz_FS + "hlserver.hxml");
		PNode PNodeRes = filePNode(sz_ResFile);
		String szDPW;
		// The goal password is empty with "new", otherwise the source's stored value; an explicit
		// "dpw" overrides both.
		if (PNode_In.readBool("new", false) == true)
			szDPW = "";
		else
			szDPW = PNodeRes.readString("password", "");
		szDPW = PNode_In.readString("dpw", szDPW);
		HashMap ds_map = new HashMap(1);
		ds_map.put("userPassword", szDPW);

		// createnode gives the goal the source's type letter and a fresh ID, folder and index
		// entry.
		String sz_Des = createnode(szDCN, szDNN, szRID.charAt(0), ds_map);
		// Read goal file to get fn and dn.
		String sz_FileDes = sz_BaseDir + sz_FS + sz_Des + sz_FS + "hlserver.hxml";
		PNode PNodeDes = filePNode(sz_FileDes);
		String sz_DN = PNodeDes.readString("dn", "");
		// The source settings become the goal settings, with dn, fn, password and dnid taken from
		// the new item, so group lists and other attributes carry over.
		PNodeRes.writeString("dn", sz_DN, "");
		PNodeRes.writeString("fn", PNodeDes.readString("fn", ""), "");
		PNodeRes.writeString("password", szDPW, "");
		PNodeRes.writeString("dnid", PNodeDes.readString("dnid", ""), "");
		// Copy whole subdir of resource to goal files.
		hlCopyNode(PNodeRes, sz_DN, sz_Des, szRID);
		// Write back data to goal file.
		HelperAWT.writeFile(sz_FileDes, PNodeRes.toByteArray(), true, 0);
		// A move deletes the source only after the goal was fully written.
		if (iMove == 1)
			deleteNode(szRCN, szRNN, szRID.charAt(0));
		return sz_Des;
	}

  	/**
  	 * Copies every file of the source folder except hlserver.hxml and dot files, then adds the
  	 * goal ID with its DN to the "member" list of each group the source belongs to. Per-file and
  	 * per-group failures are only logged.
  	 */
  	private void hlCopyNode(PNode PNodeRes, String sz_DN, String sz_DID, String sz_RID) throws Exception {
		if (sz_DID != null) {
			String sz_ResFile = sz_BaseDir + sz_FS + sz_RID;
			String[] DirList = null;
			File DirHL = null;
			try {
				DirHL = new File(sz_ResFile);
				DirList = DirHL.list();
			} catch(Exception e) {
				Log.ds_log.m_log(dsg_hlset_logger,
					1000, "Exception", new Integer(831013), e);
			}

			// copy all files of the resource except its hlserver.hxml
			sz_ResFile += sz_FS;
			String sz_DesFile = sz_BaseDir + sz_FS + sz_DID + sz_FS;
			if (DirList != null) {
				int i_Len = DirList.length;
				for (int i = 0; i < i_Len; i++) {
					try {
						if (DirList[i].compareTo("hlserver.hxml") == 0
							|| DirList[i].startsWith("."))
							continue;
						HelperAWT.writeFile(sz_DesFile + DirList[i], fileContent(sz_ResFile + DirList[i]), true, 0);
					} catch (Exception e) {
						Log.ds_log.m_log(dsg_hlset_logger, 1000,
							"Exception", new Integer(831014), e);
					}
				}
			}

			// enter the goal as member into the groups of the resource
			Enumeration SEnum = PNodeRes.getNode("memberof").enumAttrs();
			if (SEnum != null) {
				while (SEnum.hasMoreElements()) {
					try {
						sz_DesFile = sz_BaseDir + sz_FS + (String) SEnum.nextElement()
								+ sz_FS + "hlserver.hxml";
						PNode TmpPNode = filePNode(sz_DesFile);
						TmpPNode.getNode("member").writeString(sz_DID, sz_DN, "");
						HelperAWT.writeFile(sz_DesFile, TmpPNode.toByteArray(), true, 0);
					} catch (Exception e) {
						Log.ds_log.m_log(dsg_hlset_logger, 1000,
							"Exception", new Integer(831015), e);
					}
				}
			}
		}
	}

	/**
	 * Returns the status of getIDFromDN when non-zero, 28690 when the DN yields no ID, and 0 when
	 * "verify" is 1, which checks existence only. Otherwise the supplied "password" is compared
	 * verbatim with the stored one, giving 28692 on mismatch.
	 */
	private int onVerify(PNode PNode_In) throws Exception {
	 	String[] pszTrans = new String[2];
	 	pszTrans[0] = PNode_In.readString("dn", null);
  		pszTrans[1] = null;
  		if (pszTrans[0] == null)
	  		throw new Exception(res.getString("\u7107") + " " + "dn");

  		int iRet = getIDFromDN(pszTrans);
  		if (iRet != 0)
  			return iRet;

  		if (pszTrans[1] == null) //cannot resolve DN to an object ID
			return 28690;

       	if (PNode_In.readInt("verify", 0) == 1)
	   		return 0;

       	PNode pNdItem = filePNode(sz_BaseDir + sz_FS + pszTrans[1] + sz_FS + "hlserver.hxml");
       	String szUserPWd = pNdItem.readString("password","");
      	String szPassword = PNode_In.readString("password", "");

    	if (!szUserPWd.equals(szPassword))
    		return 28692;
    	return 0;
    }

	/**
	 * Resolves a DN to the ID of its item.
	 * @param   pszTrans  pszTrans[0]: DN, pszTrans[1]: returning the item ID.
	 * @return  0: ok,
     *          7012: error - DN not found
     * @throws	Exception if the DN has no tokens
     */
	private int getIDFromDN(String[] pszTrans) throws Exception {
		// Walks the tokens from the last (root) to the first on a clone of the index. A token
		// found as child node contributes its "#" ID, which is the result at token 0; otherwise it
		// must be an entry of the current node, whose value becomes the ID. For "bob,sales,firm"
		// the nodes firm and sales are descended and bob's entry, for example "u1015", is returned
		// with status 0.
		String szItemID = null;
		PNode TempPNode = (PNode) IndexPNode.clone();

		String[] pszDnTokens = getContext(pszTrans[0]); //"a,b,c" = DN -> [] = tokens
		if (pszDnTokens != null) {
			for (int i = pszDnTokens.length - 1; i > -1; i--) {
				PNode pNdTmp = TempPNode.getExistingChild(pszDnTokens[i].toLowerCase(Locale.ENGLISH));

				if (pNdTmp != null) {
					TempPNode = (PNode) pNdTmp.clone();
					if ((pszDnTokens[i] = TempPNode.readString("#", null)) == null) {
						Log.ds_log.m_log(dsg_hlset_logger, 800, res.getString("\u7103") + pszTrans[0],
								new Integer(831003), null);
						return 7012;
					}
					pszDnTokens[i] = sz_FS + pszDnTokens[i];
					if (i == 0)
						szItemID = TempPNode.readString("#", null);
				} else {
					if (!TempPNode.attrExists(pszDnTokens[i].toLowerCase(Locale.ENGLISH))) { //wrong DN
						Log.ds_log.m_log(dsg_hlset_logger, 800, res.getString("\u7103") + pszTrans[0],
								new Integer(831004), null);
						return 7012;
					}
					szItemID = TempPNode.readString(pszDnTokens[i].toLowerCase(Locale.ENGLISH), null);
				}
			}
			pszTrans[1] = szItemID;
			return 0;
		}
		throw new Exception("1040: " + res.getString("\u7103") + pszTrans[0]);
	}

	/**
	 * Splits the number into thousands, hundreds and the rest, padding the rest to two digits:
	 * 2107 gives "2.1.07", 2115 gives "2.1.15".
	 */
	private static String getStrVersion(int iVers) {
		int iMaxVers = iVers / 1000;
		int iMidVers = (iVers - iMaxVers * 1000) / 100;
		int iMinVers = iVers - iMaxVers * 1000 - iMidVers * 100;
		String szVers = null;

		if( iMinVers < 10 )
			szVers = String.valueOf(iMaxVers) + "." + String.valueOf(iMidVers)
			+ ".0" + String.valueOf(iMinVers);
		else
			szVers = String.valueOf(iMaxVers) + "." + String.valueOf(iMidVers)
			+ "." + String.valueOf(iMinVers);
		return szVers;
	}

    /**
     * Writes or deletes one file of item "id" through putfiles, so its access rules apply;
     * "writemode" 1 and 3 write, 2 deletes, anything else fails. A non-binary value is the
     * string's ISO-8859-1 bytes, empty when absent, so the missing-value check only catches binary
     * values without an array.
     */
    private void putAttr(PNode pNdCom) throws Exception {
    	String sID = pNdCom.readString("id", "");
    	String sNameAttr = pNdCom.readString("name", null);
    	if (sNameAttr == null)
			throw new Exception("No attribute name was specified.");
		boolean bValueIsBinary = pNdCom.readBool("binary", false);
		int iMode = pNdCom.readInt("writemode", 0);
		byte[] pbyToProcess;

		if (bValueIsBinary)
			pbyToProcess = pNdCom.readArray("value");
		else
			pbyToProcess = pNdCom.readString("value", "").getBytes("8859_1");

		if (iMode != 2 && pbyToProcess == null)
			throw new Exception("No new value specified!");

		switch (iMode) {
			case 1:
			case 3:
				putfiles(sID, new String[] { sNameAttr },
					new byte[][] { pbyToProcess });
				break;
			case 2:
				putfiles(sID, new String[] { sNameAttr },
					new byte[][] { null } );
				break;
			default:
				throw new Exception("LDAPSet.putAttr: Invalid command "
									+ iMode);
    	}
    }
}
