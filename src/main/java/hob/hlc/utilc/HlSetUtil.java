package hob.hlc.utilc;

import hob.hlc.HlSet;
import hob.tools.PNode;
import hob.tools.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.ProgressMonitor;

/**
 * Thin client wrapper that turns each EA server request into a PNode command sent through the
 * shared HlSet and checks the reply.
 */
public class HlSetUtil {

	/**
	 * Static, so the reference set through any instance or constructor is shared by every
	 * HlSetUtil; setting it again replaces it for all of them.
	 */
	private static HlSet myHlSet = null;

	// chunk boundary size when transfering a file
	public static int LEN_FT_CHUNK = 1024*32;

	/**
	 * Public constructor without a reference; the HlSet has to be set afterwards via setReferenceEA().
	 */
	public HlSetUtil() {
		// do nothing here. set the reference manually afterwards!
	}

	/**
	 * Public constructor setting the reference HlSet.
	 * 
	 * @param hlSetPassed
	 *            is the reference HlSet implementation to get Instances of HlSets for further communication/authentication with
	 *            the EA server core.
	 * @throws Exception
	 *             if the EA Server HlSet to set is Unassigned;
	 */
	public HlSetUtil(HlSet hlSetPassed) throws Exception {
		// Writes the shared static reference, so this constructor also affects instances created
		// earlier.
		this.setReferenceEA(hlSetPassed);
	}

	/**
	 * Sets a reference to the HlSet class implementation of the EA Server to use.
	 * 
	 * @param hlSetPassed
	 * @throws Exception
	 *             if called hlSet is null;
	 */
	public void setReferenceEA(HlSet hlSetPassed) throws Exception {
		if (hlSetPassed != null) {
			// Null is rejected, so once set the reference cannot be cleared through this method.
			myHlSet = hlSetPassed;
		} else {
			throw new Exception("687014: Can not set instance of HlSet.");
		}
	}

	/**
	 * get node ID of node from the EA Servers ODB tree
	 * 
	 * @param sDN
	 *            - DN of node, whose ID should be returned.
	 * @return String containing the nodes ID.
	 * @throws Exception
	 */
	public String getID(String sDN) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687015: No instance of HlSet is set.");
		}

		if(sDN == null || sDN.equals("")) {
			throw new Exception("687016: No DN specified.");
		}

		PNode pNdCmd = new PNode();

		pNdCmd.writeInt("cmd", 11, -1);
		pNdCmd.writeString("dn", sDN, null);

		// A null reply and a reply without the requested field raise different error codes, so
		// callers can tell a failed request from an incomplete answer.
		byte[] pByte = myHlSet.hlGeneric(pNdCmd, null);
		if(pByte == null) {
			throw new Exception("687017: Invalid response on command 11");
		} else {

			pNdCmd = new PNode(pByte);
			String sID = pNdCmd.readString("id", null);

			if(sID == null) {
				throw new Exception("687018: Response doesn't provide requested information.");
			} else {
				return sID;
			}
		}
	}

	/**
	 * get DN of node from the EA Servers ODB tree
	 * 
	 * @param sID
	 *            - ID of node, whose DN should be returned.
	 * @return String containing the nodes DN.
	 * @throws Exception
	 */
	public String getDN(String sID) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687019: No instance of HlSet is set.");
		}

		if(sID == null || sID.equals("")) {
			throw new Exception("687020: No ID specified.");
		}

		PNode pNdCmd = new PNode();

		pNdCmd.writeInt("cmd", 12, -1);
		pNdCmd.writeString("id", sID, null);

		byte[] pByte = myHlSet.hlGeneric(pNdCmd, null);
		if(pByte == null) {
			throw new Exception("687021: Invalid response on command 12");
		} else {

			pNdCmd = new PNode(pByte);
			String sDN = pNdCmd.readString("dn", null);

			if(sDN == null) {
				throw new Exception("687022: Response doesn't provide requested information.");
			} else {
				return sDN;
			}
		}
	}

	/**
	 * get node type of node from the EA Servers ODB tree
	 * 
	 * @param sID
	 *            - ID of node, whose node type should be returned.
	 * @return char representing the nodes type.
	 * @throws Exception
	 */
	public char getType(String sID) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687023: No instance of HlSet is set.");
		}

		if(sID == null || sID.equals("")) {
			throw new Exception("687024: No ID specified.");
		}

		PNode pNdCmd = new PNode();

		pNdCmd.writeInt("cmd", 13, -1);
		pNdCmd.writeString("id", sID, null);

		byte[] pByte = myHlSet.hlGeneric(pNdCmd, null);
		if(pByte == null) {
			throw new Exception("687025: Invalid response on command 13");
		} else {

			pNdCmd = new PNode(pByte);
			String sType = pNdCmd.readString("type", "");

			// A missing "type" reads as the empty default, so absent and empty are both treated as
			// no answer.
			if(sType.equals("")) {
				throw new Exception("687026: Response doesn't provide requested information.");
			} else {
				// Only the first character is returned; any further characters in the reply are
				// dropped.
				return sType.charAt(0);
			}
		}
	}

	/**
	 * get parent Id of node from the EA Servers ODB tree
	 * 
	 * @param sID
	 *            - ID of node, whose parent Id should be returned.
	 * @return String containing the nodes parents ID.
	 * @throws Exception
	 */
	public String getParent(String sID) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687030: No instance of HlSet is set.");
		}

		if(sID == null || sID.equals("")) {
			throw new Exception("687031: No ID specified.");
		}

		PNode pNdCmd = new PNode();
		byte[] pByte = null;

		pNdCmd.writeInt("cmd", 16, -1);
		pNdCmd.writeString("id", sID, null);

		pByte = myHlSet.hlGeneric(pNdCmd, null);

		if (pByte == null) {
			throw new Exception("687032: Invalid response.");
		} else {

			// unserialize the nodes from the retrieved byte array
			pNdCmd = new PNode(pByte);
			// The reply gives the parent under the key "id", not "parent".
			String sRet = pNdCmd.readString("id", null);

			if (sRet == null) {
				throw new Exception("687033: No ID in returned data.");
			}

			return sRet;
		}
	}

	/* utility functions */
	/**
	 * function will transfer a file from local host to remote EA server
	 * 
	 * @param str_fullpath_src
	 *            source file (local)
	 * @param dsl_pm
	 *            progress monitor (being notified)
	 * @return file path and timestamp as reported by the EA server
	 * @throws Exception
	 */
	public String[] m_file_transfer(String str_fullpath_src, ProgressMonitor dsl_pm) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687002: No instance of HlSet is set.");
		}

		// Opened before the length is read, so a missing source file fails here before anything is
		// logged or sent.
		FileInputStream fis = new FileInputStream(str_fullpath_src);

		File dsl_file = new File(str_fullpath_src);
		long lo_file_len = dsl_file.length();

		Log.ds_log.m_log(null, 800, "Transfer data to EA Server: " + lo_file_len + " bytes.", new Integer(
				600121), null);

		int in_read;
		byte[] rby_ret;
		byte[] rby_to_send;
		byte[] rby_read_buf = new byte[LEN_FT_CHUNK];
		PNode dsl_pn = new PNode();

		int inl_percent;
		long lo_count_sent = 0L;

		boolean bo_more_flag;
		String str_filepath = "";
		String str_timestamp = "";

		// These two fields are written once and then repeated in every chunk, because the same
		// PNode is reused for the whole transfer.
		dsl_pn.writeInt("cmd", 104, -1);
		dsl_pn.writeBool("xml", true, false);

		// transfer data
		while ((in_read = fis.read(rby_read_buf)) != -1) {
			// test, if more chunks follow or this is the last
			bo_more_flag = fis.available() > 0;
			// The server's "more" reply must mirror this flag for every chunk, as checked below.
			dsl_pn.writeBool("more", bo_more_flag, false);

			// build generic command parameter
			rby_ret = null;
			// A short read copies into a new array so that only the bytes actually read are sent;
			// short reads are not limited to the last chunk.
			if (in_read < LEN_FT_CHUNK) {
				// copy stand-alone buffer to send only the required amount of data
				rby_to_send = new byte[in_read];
				System.arraycopy(rby_read_buf, 0, rby_to_send, 0, in_read);

				// send data
				rby_ret = myHlSet.hlGeneric(dsl_pn, rby_to_send);
				lo_count_sent += in_read;
			} else {
				// change not necessary here; just send
				rby_ret = myHlSet.hlGeneric(dsl_pn, rby_read_buf);
				lo_count_sent += LEN_FT_CHUNK;
			}

			//
			// check execution result
			//
			if (rby_ret == null) {
				fis.close();
				throw new Exception("687003: Invalid response on generic command 104 ("
						+ dsl_pn.encode() + ")");
			} // if

			// handle progress monitor (if being set)
			if (dsl_pm != null) {
				// Based on the length taken before the transfer; for example, 32768 of 100000
				// bytes gives 32768 * 100 / 100000 = 32 percent. An empty file never enters the
				// loop, so there is no division by zero.
				inl_percent = (int) ((lo_count_sent * 100L) / lo_file_len);
				// The bar only moves across its first half (32 percent gives 16), while the note
				// shows the full transfer percentage.
				dsl_pm.setProgress(inl_percent / 2); // gui progress bar
				dsl_pm.setNote("Data transfered: " + inl_percent + "%");

				// Cancellation is checked only after a chunk has already been sent and before its
				// reply is examined.
				if (dsl_pm.isCanceled()) {
					fis.close();
					// gui has cancelled the process --> inform caller
					throw new Exception("687004: Data transfer cancelled by user.");
				} // if
			} // if

			// analyse result
			PNode dsl_pn_ret = new PNode(rby_ret);
			// A reply without "p_ret" counts as success, since the default is 0.
			int in_ret = dsl_pn_ret.readInt("p_ret", 0);

			if (in_ret != 0) {
				fis.close();
				throw new Exception("687005: Generic command 104failed with error " + in_ret
						+ ". (" + dsl_pn.encode() + ")");
			} // if

			// Both directions are checked: the server must report "more" exactly when the client
			// still has data to send.
			if (bo_more_flag == true && dsl_pn_ret.readBool("more", false) == false) {
				fis.close();
				throw new Exception("687006: Generic command 104"
						+ "failed: EA Server did not acknowledge, that the file transfer is in progress.");
			} // if

			if (bo_more_flag == false && dsl_pn_ret.readBool("more", false) == true) {
				fis.close();
				throw new Exception("687007: Generic command 104"
						+ "failed: EA Server did not acknowledge, that the file transfer is complete.");
			} // if

			// overtake values to be sent in next invocation
			str_filepath = dsl_pn_ret.readString("filepath", "");
			// The filepath and timestamp from the server are sent back with the next chunk; empty
			// values leave the previous ones in the command.
			if (str_filepath.length() > 0) {
				dsl_pn.writeString("filepath", str_filepath, "");
			} // if

			str_timestamp = dsl_pn_ret.readString("timestamp", "");
			if (str_timestamp.length() > 0) {
				dsl_pn.writeString("timestamp", str_timestamp, "");
			} // if
		} // while

		fis.close();

		// Returns the values from the last reply only; an empty file returns two empty strings
		// without contacting the server.
		return new String[] { str_filepath, str_timestamp };
	} // m_file_transfer()

	/**
	 * @param str_fullpath
	 * @return
	 * @throws Exception
	 */
	public String m_extract(String str_fullpath) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687040: No instance of HlSet is set.");
		}

		PNode dsl_pnode = new PNode();
		byte[] rby_ret;

		dsl_pnode.writeInt("cmd", 105, -1);
		dsl_pnode.writeString("filepath", str_fullpath, "");
		rby_ret = myHlSet.hlGeneric(dsl_pnode, null);

		if (rby_ret == null) {
			throw new Exception("687049: Invalid response on generic command 105 ("
					+ dsl_pnode.encode() + ")");
		} // if

		PNode dsl_pn_ret = new PNode(rby_ret);
		// As in the transfer, a missing "p_ret" counts as success here and in the commands below.
		int in_ret = dsl_pn_ret.readInt("p_ret", 0);

		if (in_ret != 0) {
			throw new Exception("687041: Extracting data on EA Server failed with error: " + in_ret);
		} // if

		return dsl_pn_ret.readString("filepath", "");
	} // m_extract()

	/**
	 * @param str_fullpath
	 * @return
	 * @throws Exception
	 */
	public String[] m_actions_before_install(String str_fullpath) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687150: No instance of HlSet is set.");
		}

		PNode dsl_pnode = new PNode();
		byte[] rby_ret;

		dsl_pnode.writeInt("cmd", 106, -1);
		dsl_pnode.writeString("filepath", str_fullpath, "");

		rby_ret = myHlSet.hlGeneric(dsl_pnode, null);

		if (rby_ret == null) {
			throw new Exception("687159: Invalid response on generic command 106"
					+ " (" + dsl_pnode.encode() + ")");
		} // if

		PNode dsl_pn_ret = new PNode(rby_ret);

		int in_ret = dsl_pn_ret.readInt("p_ret", 0);
		if (in_ret != 0) {
			throw new Exception("687151: Performing actions before installation failed with error: " + in_ret);
		} // if

		// A one-element array; the message is empty when the reply has no "msg_add".
		return new String[] { dsl_pn_ret.readString("msg_add", "") };
	} // m_actions_before_install()

	/**
	 * @param str_fullpath
	 * @return
	 * @throws Exception
	 */
	public String[] m_actions_after_install(String str_fullpath) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687160: No instance of HlSet is set.");
		}

		PNode dsl_pnode = new PNode();
		byte[] rby_ret;

		dsl_pnode.writeInt("cmd", 108, -1);
		dsl_pnode.writeString("filepath", str_fullpath, "");

		rby_ret = myHlSet.hlGeneric(dsl_pnode, null);

		if (rby_ret == null) {
			throw new Exception("687169: Invalid response on generic command 108"
					+ " (" + dsl_pnode.encode() + ")");
		} // if

		PNode dsl_pn_ret = new PNode(rby_ret);

		int in_ret = dsl_pn_ret.readInt("p_ret", 0);
		if (in_ret != 0) {
			throw new Exception("687161: Performing actions after installation failed with error: " + in_ret);
		} // if

		return new String[] { dsl_pn_ret.readString("msg_add", "") };
	} // m_actions_after_install()

	/**
	 * @param str_fullpath
	 * @param str_timestamp
	 * @param in_backup_mode
	 * @return
	 * @throws Exception
	 *             if this HlSet instance is invalid / not set.
	 */
	public String[] m_install_copy(String str_fullpath, String str_timestamp, int in_backup_mode) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687250: No instance of HlSet is set.");
		}

		PNode dsl_pnode = new PNode();
		byte[] rby_ret;

		dsl_pnode.writeInt("cmd", 107, -1);
		dsl_pnode.writeString("filepath", str_fullpath, "");
		// The last argument is the default passed to writeInt, not the value sent, which is always
		// in_backup_mode.
		dsl_pnode.writeInt("create_backup", in_backup_mode, 1);
		dsl_pnode.writeString("timestamp", str_timestamp, "");

		rby_ret = myHlSet.hlGeneric(dsl_pnode, null);

		if (rby_ret == null) {
			throw new Exception("687259: Invalid response on generic command 107 ("
					+ dsl_pnode.encode() + ")");
		} // if

		PNode dsl_pn_ret = new PNode(rby_ret);

		int in_ret = dsl_pn_ret.readInt("p_ret", 0);
		if (in_ret != 0) {
			throw new Exception("687251: Installing data on EA Server failed with error: " + in_ret);
		} // if

		return new String[] { dsl_pn_ret.readString("backups", "") };
	} // m_install_copy()

	// sends generic command 17 in order to change the password of a user
	public void m_change_pw(String str_username, String str_old_pw_enc, String str_new_pw_enc) throws Exception {

		if (myHlSet == null) {
			throw new Exception("687240: No instance of HlSet is set.");
		}

		PNode dsl_pnode = new PNode();
		byte[] rby_ret;

		// more or less constant parameters
		dsl_pnode.writeInt("cmd", 17, -1);
		dsl_pnode.writeString("user", str_username, "");
		dsl_pnode.writeString("password", str_old_pw_enc, "");
		dsl_pnode.writeString("newpassword", str_new_pw_enc, "");

		rby_ret = myHlSet.hlGeneric(dsl_pnode, null);
		if (rby_ret == null) {
			// Names the user only: the command holds the old and the new password.
			throw new Exception("687249: Invalid response on generic command 17 (user "
					+ str_username + ")");
		} // if

		// analyse result of generic command
		PNode dsl_pn_ret = new PNode(rby_ret);

		int in_ret = dsl_pn_ret.readInt("p_ret", 0);
		if (in_ret != 0) {
			throw new Exception("687241: Changing password failed with error: " + in_ret);
		} // if
	} // m_change_pw

	/**
	 * Generic method to get the attributes of an HlNode, sent over hl, as a PNode.
	 * 
	 * @param claHlSet
	 *            Reference HlSet object.
	 * @param sID
	 * @param sAttrName
	 * @param iInherit
	 * @param bReturnOnlyFirstAttribute
	 * @param bReturnPNodeAnyway
	 * @return PNode containing the (sub-)nodes, which have attributes sAttrName.
	 * @throws Exception
	 */
	public static PNode getAttribsAsPNode_stat(HlSet claHlSet, String sID, String sAttrName, int iInherit,
			boolean bReturnOnlyFirstAttribute, boolean bReturnPNodeAnyway) throws Exception {

		if (claHlSet == null) {
			throw new Exception("687012: no instance of HlSet is passed.");
		}

		// If this is false and getfiles returns null or an empty array, the method returns null
		// instead of an empty PNode.
		PNode pNdRet = bReturnPNodeAnyway ? new PNode() : null;
		PNode pNdTmp = null;

		// get the requested attribute
		Vector[] VecR = claHlSet.getfiles(sID, new String[] { sAttrName }, new int[] { iInherit });

		/*
		 * iterate into the returned hashs for every attribute, add every not null PNode to a new PNode and return it, if return
		 * is requested by bReturnOnlyFirstAttribute, return the first not null PNode.
		 */
		if ((VecR != null) && (VecR.length > 0)) {
			// A non-empty result always yields a PNode, even if every entry holds null data.
			if (pNdRet == null) {
				pNdRet = new PNode();
			}

			byte[] pby_VecDat = null;

			// fill all attributes
			for (int j = 0; j < VecR.length; j++) {

				if (VecR[j] != null) {
					// Each record takes three consecutive vector elements: an unused value, the
					// DN, and the attribute bytes. A size that is not a multiple of three makes
					// elementAt go out of range.
					for (int k = 0; k < VecR[j].size();) {
						k++; // skip unused vector value
						// nl_name_
						String sDN = (String) VecR[j].elementAt(k++);
						// attributes_
						pby_VecDat = (byte[]) VecR[j].elementAt(k++);
						if (pby_VecDat != null) {
							pNdTmp = new PNode(pby_VecDat);
							// Returns as soon as the first non-null entry is found; if none is
							// found, the empty result node is returned instead.
							if (bReturnOnlyFirstAttribute == true) {
								// return the first not null
								// PNode
								return pNdTmp;
							} else {
								// add PNode to return node
								pNdTmp.setName(sDN);
								pNdRet.addNode(pNdTmp);
							}
						}
					}
				}
			}
		}
		// return the new node
		return pNdRet;
	}

}
