package hob.hlc;

import hob.comm.WSP_Auth;
import hob.hlc.objects.Id_dn;
import hob.hlc.utilc.HelperAWT;
import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/** This abstract class should be overwritten by all HL-implementation interfaces.
* Non-abstract methods and variables shared by the implementations can also be found in here.
 * <br><br><b>Notes regarding password encryption during transmission of data:</b><br>
 * Passwords are encrypted with <code>AUrps1</code> and decrypted with <code>AUrps2</code>,
 * using a 32-bit hash of the username (<code>glUsHa32</code>) as XOR key.
 * <br><br><b>References to UI components</b><br>
 * A user interface can register its frame (encapsulated in an object) with
 * <code>m_set_parentframe(..)</code>; the registered frame is returned by
 * <code>m_get_parentframe()</code> and is used as parent frame for dialogs,
 * e.g. during the logon in <code>getSocket(..)</code>.
 */
public abstract class HlSet
{
  /** (public) Index "total length in bytes of the HOBMet package" in the int[] returned by
   * <code>readRecvData</code>.
   */
  public static int iIdxTotalLen = 0;
  /** (public) Index "mode" in the int[] returned by <code>readRecvData</code>.<br>
   * <code>int[HlSet.iIdxMode]</code> may be 0, 1, 8 or 16.
   */
  public static int iIdxMode = 1;
  /** (public) Index "remote UDP port" in the int[] returned by <code>readRecvData</code>.
   */
  public static int iIdxRemPortUDP = 2;
  /** (public) Index "interval of HOBMet messages" in the int[] returned by <code>readRecvData</code>.
   */
  public static int iIdxInterval = 3;
  // logger used for the debug output of HlSet
  public static Object dsg_hlset_logger =  Log.ds_log.m_get_logger("hob.hlset");

  /**
   * Resource bundle used by the HL implementations.
   */
  public static ResourceBundle res = null;
  /**
   * -- Setter method --
   * Sets the resource bundle used by the HL implementations.
   */
  public static void setRes(ResourceBundle resvar) {
    res = resvar;
  }
  // Set to true after a socket has been obtained through getSocket(..).
  public static boolean one_time_password = false;

  // XOR key for hxml data (SUrps3 / SUrps4)
  static byte[] byKeyHXML = {0, 0, 0, 0};

  // parent frame used for dialogs
  private static Object ds_parentframe = null;
  /**
   * Sets the parent frame to be used for the next display and edit operation.
   */
  public void m_set_parentframe(Object ds_parentframe) {
    HlSet.ds_parentframe = ds_parentframe;
  }
  /**
   * Returns the parent frame to be used for display or edit operations.
   * @see hob.hlc.HlSet#m_set_parentframe(Object ds_parentframe)
   */
  public static Object m_get_parentframe() {
    return ds_parentframe;
  }

  /** This method sends a generic request to the application server.
  * @param vector PNode containing the request data
  * @param byte_data additional data of the request
  * @return the answer of the server
  * @throws Exception If an error occures
  */
  public abstract byte[] hlGeneric(PNode vector, byte[] byte_data) throws Exception;
  /** Returns the requested files.
  * @param uid User id
  * @param str_filenames names of the requested files
  * @param in_modes mode for each requested file
  * @return one vector for each requested file
  * @throws Exception If an error occures
  */
  public abstract Vector[] getfiles(String uid, String[] str_filenames, int[] in_modes) throws Exception;

  /** This method splits a DN into its RDNs.
   * @param strp_dn the DN
   * @return vector of type / value pairs of the RDNs
   * @throws HOBException if the DN is invalid
  */
  public static Vector<Id_dn> m_split_dn(String strp_dn) throws HOBException {
    Vector<Id_dn> dsl_dns = null;
    try {
      LdapName dsl_ldap_name = new LdapName(strp_dn);
      dsl_dns = new Vector<Id_dn>();
      for (Rdn rdn : dsl_ldap_name.getRdns()) {
        dsl_dns.add(new Id_dn(rdn.getType(), (String) rdn.getValue()));
      }
    }
    catch (InvalidNameException ds_e) {
      throw new HOBException(1001, "invalid DN", ds_e);
    }
    return dsl_dns;
  }

  public static String m_create_dn(Vector<Id_dn> dsp_dns) throws HOBException {
    try {
      ArrayList<Rdn> dsl_rdns = new ArrayList<Rdn>();
      for (Id_dn dsl_dn : dsp_dns) {
        dsl_rdns.add(new Rdn(dsl_dn.str_id, dsl_dn.str_dn));
      }
      LdapName dsl_ldap_name = new LdapName(dsl_rdns);
      return dsl_ldap_name.toString();
    }
    catch (InvalidNameException ds_e) {
      throw new HOBException(1001, "invalid DN", ds_e);
    }
  }

  /** Creates a SHA-password string ("{SHA}" followed by the base64 of the SHA-1 hash)
   * and returns it to the caller.
  */
  public static String m_create_pw_sha(String str_pw_org) throws Exception {
    Log.ds_log.m_log(null, 800, "Create SHA-password.", "835708", null);
    MessageDigest dsl_md = MessageDigest.getInstance("SHA-1");
    byte[] rby_msg = str_pw_org.getBytes("UTF8");
    dsl_md.update(rby_msg);
    byte[] rby_hash = dsl_md.digest();
    byte[][] ppbyRetArr = {null};
    int[] pnRetLen = {0};
    if (!CHM.ConHTBa(rby_hash, rby_hash.length, ppbyRetArr, pnRetLen)) {
      throw new Exception("835701: Creating SHA-password for user in storage LDAP failed. Cannot create base64 for the SHA-hash.");
    }
    return "{SHA}" + new String(ppbyRetArr[0], 0, pnRetLen[0]);
  }

  public ArrayList[] m_getfiles_ex(String str_uid, String[] strr_filenames, int[] inr_method) throws Exception {
    Vector[] dsrv = getfiles(str_uid, strr_filenames, inr_method);
    if ((dsrv == null) || (dsrv.length == 0)) {
      throw new Exception("HlSet.m_getfiles_ex: Invalid data received.");
    }
    ArrayList[] dsr_list_userdata = new ArrayList[dsrv.length];
    byte[] byr_user_data = null;
    String str_user_id = "";
    String str_user_dn = "";

    // split data into object array
    for (int j = 0; j < dsrv.length; j++) {
      dsr_list_userdata[j] = new ArrayList();
      if (dsrv[j] != null) {
        for (int k = 0; k < dsrv[j].size();) {
          str_user_id = (String) dsrv[j].elementAt(k++);
          str_user_dn = (String) dsrv[j].elementAt(k++);
          byr_user_data = (byte[]) dsrv[j].elementAt(k++);
          dsr_list_userdata[j].add(new userdata_ea(str_user_id, str_user_dn, byr_user_data));
        }
      }
    }
    return dsr_list_userdata;
  }

  /** This method stores the given files.
  * @param uid user identification
  * @param str_filenames File names
  * @param bytearr_data Filedata, one byte array per file
  * @throws Exception If an error occures
  */
  public abstract void putfiles(String uid, String[] str_filenames, byte[][] bytearr_data) throws Exception;

  /** This method establishes a connection to a HOBCipSet-server
  * @param s a Startup Object {@link hob.tools.Startup}
  * @return a new PNode-Object
  * @throws Exception If an error occures
  */
  public abstract PNode connect(Startup s) throws Exception;


  /**
   * Checks the connection to the application server.
   * The default implementation does nothing.
   * @throws Exception if the connection is not established
   */
  public void checkConnect() throws Exception {}

  /**
  * destroy the connection
  * @throws Exception If an error occures
  */
  public abstract void disconnect() throws Exception;

  /**
  * This Method deletes the PNode-Object.
  * @param uid User id
  * @param path Path to the Object
  * @param mode delete mode
  * @throws Exception If an error occures
  */
  public abstract void deleteNode(String uid, String path, char mode) throws Exception;

  /**
  * This Method creates a new node in a distinct path
  * @param uid User id
  * @param path Path to the Object
  * @param mode creation mode
  * @param hm_attr attributes inside an HashMap
  * @return the seq_nr
  * @throws Exception if the Method fails
  */
  public abstract String createnode(String uid, String path, char mode, HashMap hm_attr) throws Exception;

  /**
  * reloads the data of a user
  * @param str_uid_user User id
  * @throws Exception If an error occures
  */
  public abstract void reload(String str_uid_user) throws Exception;

  /** This Method decrypts the password.
  * @param str_password encrypted password
  * @param str_username username used as key
  * @throws Exception If an error occures
  */

  public static String m_decrypt_password(String str_password, String str_username) throws Exception {
    if ((str_password == null) || (str_password.length() == 0)) {
      return str_password;
    }
    char[][] ppchPwd = {null};
    if (!HlSet.AUrps2(str_password.toCharArray(), str_username.toCharArray(), ppchPwd)) {
      throw new Exception("Wrong password decrypt for: " + str_username);
    }
    return new String(ppchPwd[0]);
  }

  /** This Method encrypts the password.
  * @param str_password
  * @param str_username
  * @throws Exception If an error occures
  */
  public static String m_encrypt_password(String str_password, String str_username) throws Exception {
    if (str_password.length() == 0) {
      return str_password;
    }
    char[][] ppchPwd = {null};
    if (!HlSet.AUrps1(str_password.toCharArray(), str_username.toCharArray(), ppchPwd)) {
      throw new Exception("Wrong password encrypt for: " + str_username);
    }
    return new String(ppchPwd[0]);
  }

  // encrypt password
  // TRUE: success
  // FALSE: error - Methodenaufruf ungueltig
  public static boolean AUrps1(char[] pchPwInput, char[] pchUserNm, char[][] ppchOutput) {
    if ((pchPwInput == null) || (pchUserNm == null) || (ppchOutput == null)) {
      return false;
    }
    if ((pchPwInput.length <= 0) || (pchUserNm.length <= 0) || (ppchOutput.length <= 0)) {
      return false;
    }
    int ni;
    int nj = pchPwInput.length;
    byte[] pbyAr = new byte[(nj << 1)];
    for (ni = 0; ni < nj; ni++) {
      pbyAr[(ni << 1)] = (byte)((pchPwInput[ni] << 5 & 0xe0) | (pchPwInput[ni] >> 11 & 0x1f));
      pbyAr[(ni << 1) + 1] = (byte)(pchPwInput[ni] >> 3);
    }
    int nHa = HlSet.glUsHa32(pchUserNm);
    byte[] pbyHa = new byte[4];
    for (ni = 0; ni < 4; ni++) {
      pbyHa[ni] = (byte)(nHa >> (ni << 3) & 0xff);
    }
    nj <<= 1;
    for (ni = 0; ni < nj; ni++) {
      pbyAr[ni] ^= pbyHa[ni & 3];
    }
    byte[][] ppbyRetArr = {null};
    int[] pnRetLen = new int[1];
    pnRetLen[0] = 0;
    if (!CHM.ConHTBa(pbyAr, nj, ppbyRetArr, pnRetLen)) {
      return false;
    }
    char[] pchRetChar = new char[pnRetLen[0]];
    for (ni = 0; ni < pnRetLen[0]; ni++) {
      pchRetChar[ni] = (char)ppbyRetArr[0][ni];
    }
    ppchOutput[0] = pchRetChar;
    return true;
  }
  // decrypt password
  // TRUE: success
  // FALSE: error - Methodenaufruf ungueltig
  public static boolean AUrps2(char[] pchInput, char[] pchUserNm, char[][] ppchPwOutput) {
    if ((pchInput == null) || (pchUserNm == null) || (ppchPwOutput == null)) {
      return false;
    }
    if ((pchInput.length <= 0) || (pchUserNm.length <= 0) || (ppchPwOutput.length <= 0)) {
      return false;
    }
    int ni;
    int nj = pchInput.length;
    byte[] pbyInAr = new byte[nj];
    for (ni = 0; ni < nj; ni++) {
      pbyInAr[ni] = (byte) pchInput[ni];
    }
    byte[][] ppbyRA = {null};
    int[] pnRL = {0};
    ni = CHM.ConBTHe(pbyInAr, nj, ppbyRA, pnRL);
    if (ni <= 0) {
      return false;
    }
    nj = pnRL[0];
    if ((nj & 1) != 0) {
      return false;
    }
    int nHa = HlSet.glUsHa32(pchUserNm);
    byte[] pbyHa = new byte[4];
    for (ni = 0; ni < 4; ni++) {
      pbyHa[ni] = (byte)(nHa >> (ni << 3) & 0xff);
    }
    pbyInAr = new byte[pnRL[0]];
    for (ni = 0; ni < nj; ni++) {
      pbyInAr[ni] = (byte)(ppbyRA[0][ni] ^ pbyHa[ni & 3]);
    }
    nj >>>= 1;
    char[] pchRC = new char[nj];
    for (ni = 0; ni < nj; ni++) {
      pchRC[ni] = (char)((((char)(pbyInAr[(ni << 1)]) & 0xe0) >>> 5) | (((char)(pbyInAr[(ni << 1)]) & 0x1f) << 11) | (((char)(pbyInAr[(ni << 1) + 1]) & 0xff) << 3));
    }
    ppchPwOutput[0] = pchRC;
    return true;
  }
  // 32-Bit-Hashwert eines Users bilden
  // (mit statischen Teil -> ergibt f"ur passendes Stringargument den XOR-Schl"ussel)
  public static int glUsHa32(char[] pchUInp) {
    if ((pchUInp == null) || (pchUInp.length == 0)) {
      return 0;
    }
    char[] pchUserOk = new char[pchUInp.length];
    int ni = 0;
    int nHa = 0;
    for (; ni < pchUInp.length; ni++) {
      if ((pchUInp[ni] > 32) && (pchUInp[ni] < 127)) {
        pchUserOk[nHa] = Character.toLowerCase(pchUInp[ni]);
        nHa++;
      }
    }
    char[] pchHI;
    if (nHa > 0) { // XOR-Schl"ussel generieren
      pchHI = new char[glXoTx1.length()];
      ni = 0;
      while (ni < glXoTx1.length()) {
        int nj = 0;
        for (; (nj < nHa) && (ni < glXoTx1.length()); ni++, nj++) {
          pchHI[ni] = (char)(glXoTx1.charAt(ni) ^ pchUserOk[nj]);
          if (pchHI[ni] == 0) {
            pchHI[ni] = pchUserOk[nj];
          }
        }
      }
    } else { // Nur statischen Schl"ussel verwenden
      pchHI = new char[glXoTx1.length()];
      try {
        glXoTx1.getChars(0, glXoTx1.length(), pchHI, 0);
      } catch (StringIndexOutOfBoundsException exc) {
        return 0;
      }
    }
    int rt = 0;
    int n2 = 0x100;
    for (ni = 0; ni < pchHI.length; ni++) {
      nHa = n2 | pchHI[ni] & 0xffff; n2 += 0x100;
      int r3 = ((nHa >>> 2) ^ nHa) & 0x0f;
      rt = (rt << r3) | (rt >>> (32 - r3));
      rt ^= (nHa * nHa);
    }
    nHa = (rt >> (1 << 4)) ^ rt;
    return nHa;
  }

  private static final String glXoTx1 = "AzByCxDwEvFuGtHsIrJqKpLo";
  public static boolean SUrps3(byte[] pbyInput, byte[][] ppbyOutput) {
    byte[] pbyUserKey = byKeyHXML;
    if ((pbyInput == null) || (pbyUserKey == null) || (ppbyOutput == null)) {
      return false;
    }
    if ((pbyInput.length <= 0) || (pbyUserKey.length < 4) || (ppbyOutput.length <= 0)) {
      return false;
    }
    int ni;
    int nj = pbyInput.length;
    byte[] pbyAr = new byte[nj];
    for (ni = 0; ni < nj; ni++) {
      pbyAr[ni] = (byte)((pbyInput[ni] << 5 & 0xe0) | (pbyInput[ni] >> 3 & 0x1f));
    }
    for (ni = 0; ni < nj; ni++) {
      pbyAr[ni] ^= pbyUserKey[ni & 3];
    }
    ppbyOutput[0] = pbyAr;
    return true;
  }
  public static boolean SUrps4(byte[] pbyInput, byte[][] ppbyOutput) {
    byte[] pbyUserKey = byKeyHXML;
    if ((pbyInput == null) || (pbyUserKey == null) || (ppbyOutput == null)) {
      return false;
    }
    if ((pbyInput.length <= 0) || (pbyUserKey.length < 4) || (ppbyOutput.length <= 0)) {
      return false;
    }
    int ni;
    int nj = pbyInput.length;
    byte[] pbyInAr = new byte[nj];
    for (ni = 0; ni < nj; ni++) {
      pbyInAr[ni] = (byte) (pbyInput[ni] ^ pbyUserKey[ni & 3]);
    }
    for (ni = 0; ni < nj; ni++) {
    pbyInAr[ni] = (byte)(((pbyInAr[ni] & 0xe0) >>> 5) | ((pbyInAr[ni] & 0x1f) << 3));
    }
    ppbyOutput[0] = pbyInAr;
    return true;
  }

  /** This Method saves the data returned by getfiles(...) into a PNode and writes it
  * to a file when fail save mode is activated.
  * Nothing happens when no save path is given (String as first parameter is null).
  * @return <code>true</code> if the data has been processed, else <code>false</code>
  */
  public static boolean saveFailSave(String str_path_save, PNode nd_toWriteTo, Vector[] vGetFiles,
      String str_uid_user, String[] strFilenames, int[] mode) {
    if (str_path_save == null) {
      Log.ds_log.m_info("No saving path specified.");
      return false;
    }
    if (nd_toWriteTo == null) {
      Log.ds_log.m_info("No pnToWriteTo specified.");
      return false;
    }
    final int iLen = vGetFiles.length;
    if (iLen < 1) {
      Log.ds_log.m_info("Empty vector array.");
      return false;
    }
    if ((iLen != strFilenames.length) || (iLen != mode.length) || (strFilenames.length != mode.length)) {
      Log.ds_log.m_info("Length of passed array does not match.");
      return false;
    }
    
    String sID = null;
    int iVectorSize = 0;
    PNode pnRecordForAnID = null;
    for (int iIdxFile = 0; iIdxFile < iLen; iIdxFile++) {
      iVectorSize = vGetFiles[iIdxFile].size();
      if (iVectorSize == 0) {
        continue;
      }
      boolean bBase64 = true;
      if (strFilenames[iIdxFile].toLowerCase(Locale.ENGLISH).endsWith(".hxml")) {
        bBase64 = false;
      }
      for (int i = 0; i < iVectorSize; i = i + 3) {//one message record
        pnRecordForAnID = new PNode();
            sID = (String) vGetFiles[iIdxFile].elementAt(i);
        pnRecordForAnID.setName(sID);
        pnRecordForAnID.writeString("id", sID, "");//uid
        pnRecordForAnID.writeString("dn", (String) vGetFiles[iIdxFile].elementAt(i + 1), "");
        byte[] pbyData = (byte[]) vGetFiles[iIdxFile].elementAt(i + 2);
        if (pbyData != null) {
          if (bBase64 == false) {
            try {
              pnRecordForAnID.writeString("data", new String(pbyData, "8859_1"), "");
            } catch (Exception e) {
              Log.ds_log.m_log(null, 800, "Encoding warning!", null, e);
              pnRecordForAnID.writeString("data", new String(pbyData), "");
            }
          } else {
            byte[][] ppbyRetArr = {null};
            int[] pnRetLen = new int[1];
            pnRetLen[0] = 0;
            if (!CHM.ConHTBa(pbyData, pbyData.length, ppbyRetArr, pnRetLen)) {
              Log.ds_log.m_info("ConHTBa failed.");
            } else {
              pnRecordForAnID.writeString("data", new String(ppbyRetArr[0], 0, pnRetLen[0]), "");
            }
          }
        }
        if ((i == 0) && ((mode[iIdxFile] == 0) || (mode[iIdxFile] == 2))) {//setup
          if (strFilenames[iIdxFile].indexOf("\\") != -1) {
            strFilenames[iIdxFile] = HelperAWT.doubleBackSlashes(strFilenames[iIdxFile], '\\', true);
          }
          nd_toWriteTo.getNode(strFilenames[iIdxFile]).getNode("own").addNode(pnRecordForAnID);
        } else {
          nd_toWriteTo.getNode(strFilenames[iIdxFile]).getNode("other").addNode(pnRecordForAnID);
        }
      }
    }
    try {
          CHM.saveLFile(nd_toWriteTo.encode().getBytes("8859_1"), str_path_save, 0, -1, false);
        } catch (Exception ds_e) {
          Log.ds_log.m_log(null, 800, "Failsave cipset (getfiles): " +
              "Cannot save file " + str_path_save, null, ds_e);
        }
    return true;
  }

  /** This method adds a HOBHeader to a data package.
  * @param byData data
  * @param iHead the five header values written after the total length
  * @return byte[] HOBHeader and byData
  */
  public static byte[] addHOBHeader(byte[] byData, int[] iHead) {
    int iLenData = byData.length;
    int iLenTotal = 28 + iLenData;
    byte[] byRet = new byte[iLenTotal];
    byRet = HlSet.writeIntToHOBHeader(byRet, iLenTotal, 0);
    byRet = HlSet.writeIntToHOBHeader(byRet, iHead[0], 4);
    byRet = HlSet.writeIntToHOBHeader(byRet, iHead[1], 8);
    byRet = HlSet.writeIntToHOBHeader(byRet, iHead[2], 12);
    byRet = HlSet.writeIntToHOBHeader(byRet, iHead[3], 16);
    byRet = HlSet.writeIntToHOBHeader(byRet, iHead[4], 20);
    byRet = HlSet.writeIntToHOBHeader(byRet, iLenData, 24);
    System.arraycopy(byData, 0, byRet, 28, iLenData);
    return byRet;
  }

  /** This method reads an <code>int</code> (little endian) of an HOBHeader and returns it.
  * @param byInput the header
  * @param iPos the offset in byInput where the int is located
   * @return the value read, 0 if it cannot be read or is negative
  */
  public static int readIntFromHOBHeader(byte[] byInput, int iPos) {
    int iRet = 0;
    if ((byInput != null) && (byInput.length > iPos + 3)) {
      iRet = ((byInput[iPos + 3] << 24) & 0xFF000000) + ((byInput[iPos + 2] << 16) & 0x00FF0000)
          + ((byInput[iPos + 1] << 8) & 0x0000FF00) + (byInput[iPos] & 0x000000FF);
      if (iRet < 0) {
        iRet = 0;
      }
    }
    return iRet;
  }

  /** This method inserts an integer (little endian) into an already existing byte array.
  * @param byTarget current or already existing byte-array
  * @param iInsert integer to be added
  * @param iPos position where the int has to be located
  * @return modified array
  */
  public static byte[] writeIntToHOBHeader(byte[] byTarget, int iInsert, int iPos) {
    byTarget[iPos] = (byte)(iInsert & 0x000000FF);
    byTarget[iPos + 1] = (byte)((iInsert >> 8) & 0x000000FF);
    byTarget[iPos + 2] = (byte)((iInsert >> 16) & 0x000000FF);
    byTarget[iPos + 3] = (byte)((iInsert >> 24) & 0x000000FF);
    return byTarget;
  }

  /** This method writes a protocol header (data not included).
  * @param byr_buffer buffer of byte[]
  * @param in_len_total actual total byte length
  * @param in_status see protocol definitions
  * @param in_version see protocol definitions
  * @param in_elements see protocol definitions
  * @param in_exception see protocol definitions
  * @param in_command see protocol definitions
  * @param in_len_data length of the data; only written if not negative
   * Assignes values to <code>byr_buffer</code> starting at position 0.
  */
  public static byte[] m_write_ea_protocol_header(byte[] byr_buffer, int in_len_total, int in_status,
      int in_version, int in_elements, int in_exception, int in_command, int in_len_data) {
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_len_total, 0);
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_status, 4);
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_version, 8);
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_elements, 12);
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_exception, 16);
    byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_command, 20);
    if (in_len_data >= 0) {
      byr_buffer = HlSet.writeIntToHOBHeader(byr_buffer, in_len_data, 24);
    }
    return byr_buffer;
  }

  /** This method creates the protocol header and data in one byte array.
  * @param byr_data_to_send data
  * @param in_version version number
  * @param in_command command
  * @param bo_exception Define if the transmitted data (byr_data_to_send) shall be regarded as error-message
  * @return byte[] header and data
  */
  public static byte[] m_create_ea_protocol_data(byte[] byr_data_to_send,
      int in_version, int in_command, boolean bo_exception) {
    int in_status = 0;
    int in_exception = 0;
    if (bo_exception == true) {
      if (byr_data_to_send != null) {
        in_exception = byr_data_to_send[0];
      }
      in_status += 4;
    }

    int in_len_data = 0;
    if (byr_data_to_send != null) {
      in_len_data = byr_data_to_send.length;
    }
    int in_len_total = 28 + in_len_data;
    byte[] byr_ret  = new byte[in_len_total];
    byr_ret = m_write_ea_protocol_header(byr_ret, in_len_total, in_status, in_version, 1, in_exception,
        in_command, in_len_data);
    //add Header and payload
    if (byr_data_to_send != null) {
      System.arraycopy(byr_data_to_send, 0, byr_ret, 28, in_len_data);
    }
    return byr_ret;
  }

  public static synchronized byte[] m_create_ea_protocol_data(byte[][] byrr_input, int in_version, int in_command) {
    int in_len_total = 24;
    int in_elements = 0;
    byte[] byr_ret = new byte[in_len_total];
    if (byrr_input != null) {
      int in_count_input_arrays = byrr_input.length;
      // Get the lengths of the arrays:
      int[] inr_len = new int[in_count_input_arrays];
      for (int in_idx = 0; in_idx < in_count_input_arrays; in_idx++) {
        if (byrr_input[in_idx] == null) {
          continue;
        }
        inr_len[in_idx] = byrr_input[in_idx].length;
        in_len_total += inr_len[in_idx];
      }
      // Create protocol buffer with correct length
      byr_ret = new byte[in_len_total];
      int in_pos = 24;
      // add Data Elements (empty elements are skipped)
      for (int in_idx = 0; in_idx < in_count_input_arrays; in_idx++) {
        if (inr_len[in_idx] > 0) {
          in_elements++;
          System.arraycopy(byrr_input[in_idx], 0, byr_ret, in_pos, inr_len[in_idx]);
          in_pos += inr_len[in_idx];
        }
      }
    }
    // add Header
    byr_ret = m_write_ea_protocol_header(byr_ret, in_len_total, 1, in_version, in_elements, 0,
        in_command, -1);
    return byr_ret;
  }

  public static byte[] m_create_ea_protocol_data(String str_input, String str_encoding, int in_version, int in_command, boolean bo_exception) {
    byte[] byr_data_to_send = null;
    try {
      byr_data_to_send = str_input.getBytes(str_encoding);
    }
    catch(Exception ds_e) {
      ds_e.printStackTrace();
      byr_data_to_send = str_input.getBytes();
    }
    return m_create_ea_protocol_data(byr_data_to_send, in_version, in_command, bo_exception);
  }

  /** This method sets up a new 'send data' (single HOBMet packet).
  * @param iMode mode flags
  * @param iOwnUDPPort own UDP port
  * @param sOwnIP IP of the sender
  * @param sDN DN of the sender
  * @param iInterval sending interval
  * @param pbyEmuCounts metering data (length divisible by 4) or synchronisation data
  * @return the packet
  */
  public static byte[] setupSendData(int iMode, int iOwnUDPPort, String sOwnIP, String sDN, 
      int iInterval, byte[] pbyEmuCounts) {
    byte[] pbyHOBMet = null;
    try {
      pbyHOBMet = "HOBMet".getBytes("UTF8");
    } catch (Exception e) {
      e.printStackTrace();
      pbyHOBMet = "HOBMet".getBytes();
    }
    int iLenHOBMet = pbyHOBMet.length;
    int iDataLen = 2 + iLenHOBMet + 1 + 2 + 2;
    byte[] pbyOwnIP = null;
    int iLenOwnIP = 0;
    byte[] pbyDN = null;// DN of sender
    int iLenDN = 0;
    if (((iMode & 1) == 1) && ((iMode & 4) == 4)) {
      try {
        pbyOwnIP = sOwnIP.getBytes("UTF8");
        pbyDN = sDN.getBytes("UTF8");
      } catch (Exception e) {
        e.printStackTrace();
        pbyOwnIP = sOwnIP.getBytes();
        pbyDN = sDN .getBytes();
      }
      iLenOwnIP = pbyOwnIP.length;
      iLenDN = pbyDN.length;
      iDataLen += 1 + iLenOwnIP + 2 + iLenDN;
      if (pbyEmuCounts != null) {
        iDataLen += pbyEmuCounts.length;
      }
    } else if ((((iMode & 8) == 8) || ((iMode & 16) == 16)) && ((iMode & 4) == 4) && (pbyEmuCounts != null)) {
      iDataLen += 2 + pbyEmuCounts.length;
    }
    byte[] pbRet = new byte[iDataLen];
    int iOff = 0;
    pbRet[iOff++] = (byte)((iDataLen >> 8) & 0xFF);
    pbRet[iOff++] = (byte)(iDataLen & 0xFF);
    System.arraycopy(pbyHOBMet, 0, pbRet, iOff, iLenHOBMet);
    iOff += iLenHOBMet;
    pbRet[iOff++] = (byte)(iMode & 0xFF);
    pbRet[iOff++] = (byte)((iOwnUDPPort >> 8) & 0xFF);
    pbRet[iOff++] = (byte)(iOwnUDPPort & 0xFF);
    pbRet[iOff++] = (byte)((iInterval >> 8) & 0xFF);
    pbRet[iOff++] = (byte)(iInterval & 0xFF);
    if (((iMode & 1) == 1) && ((iMode & 4) == 4)) {
      pbRet[iOff++] = (byte)(iLenOwnIP & 0xFF);
      System.arraycopy(pbyOwnIP, 0, pbRet, iOff, iLenOwnIP);
      iOff += iLenOwnIP;
      pbRet[iOff++] = (byte)((iLenDN >> 8) & 0xFF);
      pbRet[iOff++] = (byte)(iLenDN & 0xFF);
      System.arraycopy(pbyDN, 0, pbRet, iOff, iLenDN);
      iOff += iLenDN;
      if (pbyEmuCounts != null) {
        int iLenEmus = pbyEmuCounts.length;
        if ( (iLenEmus % 4) == 0 ) {
          System.arraycopy(pbyEmuCounts, 0, pbRet, iOff, iLenEmus);
        } else {
          Log.ds_log.m_info("Incorrect data len");
        }
      }
    } else if ((((iMode & 8) == 8) || ((iMode & 16) == 16)) && ((iMode & 4) == 4)) {
      if (pbyEmuCounts != null) {// implies Synchronisation
        int iLenSync = pbyEmuCounts.length;
        pbRet[iOff++] = (byte)((iLenSync >> 8) & 0xFF);
        pbRet[iOff++] = (byte)(iLenSync & 0xFF);
        System .arraycopy(pbyEmuCounts, 0, pbRet, iOff, pbyEmuCounts.length);
      } else {
        Log.ds_log.m_info("Incorrect data len (1)");
      }
    }
    return pbRet;
  }

  /** This method retrieves information from a package built by <code>setupSendData</code>.
  * @param pbyRec byte[] of header and information
  * @param rec_iEmuCounts array of length 2 receiving the transported data, may be <code>null</code>
  * @param bUser if true, the package is checked as sent to the server, otherwise as sent to the client
  * @return integer array containing the following information (or <code>null</code> if the package is invalid):
  * </br>
  *   [<code>HlSet.iIdxTotalLen</code>] total length of data in bytes
  *   </br>
  *   [<code>HlSet.iIdxMode</code>] mode: 0, 1, 8 or 16
  *   </br>
  *   [<code>HlSet.iIdxRemPortUDP</code>] remote UDP port
  *   </br>
  *   [<code>HlSet.iIdxInterval</code>] HOBMet interval
  * @throws UnsupportedEncodingException if UTF8 is not supported
  */
  public static int[] readRecvData(byte[] pbyRec, byte[][] rec_iEmuCounts, boolean bUser)
      throws UnsupportedEncodingException {
    if (pbyRec == null || pbyRec.length < 13) {// shorter than the header
      return null;
    }
    int[] piRet = new int[4];
    int iPos = 0;
    piRet[HlSet.iIdxTotalLen] = ((pbyRec[iPos++] << 8) & 0xFF00) + (pbyRec[iPos++] & 0xFF);
    if (piRet[HlSet.iIdxTotalLen] > pbyRec.length) {// the length fields below are checked against this one
      return null;
    }
    int iLenHOBMet = "HOBMet".getBytes("UTF8").length;
    String sIdentString = new String(pbyRec, iPos, iLenHOBMet,  "UTF8");
    if (!sIdentString.equals("HOBMet")) {
      return null;
    }
    iPos += iLenHOBMet;
    int iMode = ((int) pbyRec[iPos++]) & 0xFF;
    if (bUser == true) {// Datenaustausch von C2S:
      if ((iMode & 4) != 4) {
        return null;
      }
    } else {// Datenaustausch von S2C:
      if ((iMode & 2) != 2) {
        return null;
      }
    }
    if ((iMode & 1) == 1) {
      piRet[HlSet.iIdxMode] = 1;
    } else if ((iMode & 8) == 8) {
      piRet[HlSet.iIdxMode] = 8;
    } else if ((iMode & 16) == 16) {
      piRet[HlSet.iIdxMode] = 16;
    } else {
      piRet[HlSet.iIdxMode] = 0;
    }

    piRet[HlSet.iIdxRemPortUDP] = ((pbyRec[iPos++] << 8) & 0xFF00) + (pbyRec[iPos++] & 0xFF);
    piRet[HlSet.iIdxInterval] = ((pbyRec[iPos++] << 8) & 0xFF00) + (pbyRec[iPos++] & 0xFF);
    if (((iMode & 1) == 1) && (bUser == true)) {
      int iPosOwnIP = iPos;
      if (iPos + 3 > piRet[HlSet.iIdxTotalLen]) {
        return null;
      }
      int iLenOwnIP = ((int) pbyRec[iPos++]) & 0xFF;
      iPos += iLenOwnIP;// Eigene IP
      if (iPos + 2 > piRet[HlSet.iIdxTotalLen]) {
        return null;
      }
      int iLenUserDN = ((pbyRec[iPos++] << 8) & 0xFF00) + (pbyRec[iPos++] & 0xFF);
      iPos += iLenUserDN;
      int iPosEmus = iPos;
      if ((rec_iEmuCounts != null) && (rec_iEmuCounts.length == 2)) {
        int iLenOwnIPAndUserDN = 1 + iLenOwnIP + 2 + iLenUserDN;
        if (iPos <= piRet[HlSet.iIdxTotalLen]) {
          rec_iEmuCounts[0] = new byte[iLenOwnIPAndUserDN];
          System.arraycopy(pbyRec, iPosOwnIP, rec_iEmuCounts[0], 0, iLenOwnIPAndUserDN);
          //metering:
          int iLenEmus = piRet[HlSet.iIdxTotalLen] - iPos;
          if ( (iLenEmus > 0) && ((iLenEmus % 4) == 0) ) {
            rec_iEmuCounts[1] = new byte[1 + iLenEmus];
            rec_iEmuCounts[1][0] = 3;
            System.arraycopy(pbyRec, iPosEmus, rec_iEmuCounts[1], 1, iLenEmus);
          } else {
            rec_iEmuCounts[1] = new byte[1];
            rec_iEmuCounts[1][0] = 0;
            Log.ds_log.m_info("Incorrect data len (metering).");
          }
        } else {
          Log.ds_log.m_info("Too less data (metering).");
        }
      }
    } else if (((iMode & 8) == 8) && (bUser == true)) {
      // synchronisation
      if (iPos + 2 > piRet[HlSet.iIdxTotalLen]) {
        return null;
      }
      int iLenOwnIP = ((pbyRec[iPos++] << 8) & 0xFF00) + (pbyRec[iPos++] & 0xFF);
      if ((rec_iEmuCounts != null) && (rec_iEmuCounts.length == 2)) {
        if ((iPos + iLenOwnIP) == piRet[HlSet.iIdxTotalLen]) {
          // synchronisation DOES exist:
          rec_iEmuCounts[0] = new byte[iLenOwnIP];
          System.arraycopy(pbyRec, iPos, rec_iEmuCounts[0], 0, iLenOwnIP);
        } else {
          Log.ds_log.m_info("Incorrect data len (sync).");
        }
      }
    }
    return piRet;
  }

  /** Decrypts the password and checks whether it is a password ticket.
   * @return If password is a password token
   * returns <code>true</code>, else <code>false</code>.
   */
  public static boolean isPasswordHOBHash(String str_encrypt_password, String str_username) throws Exception {
    String str_password = "";
    if ((str_username == null) || (str_encrypt_password == null)) {
      throw new Exception("HlSet.isPasswordHOBHash: Cannot decrypt password");
    }
    str_password = HlSet.m_decrypt_password(str_encrypt_password, str_username);
    return HlSet.isPassticket(str_password);
  }
  
/** This method decides if a password is in password ticket format.
* <br>
* The password is decoded to a <code>18</code> bytes array.<br>
* Byte <code>0</code> contains the protocol version (<code>1</code>),
* byte <code>1</code> the XOR-checksum of the <code>16</code> bytes starting at index <code>2</code>.
*/
  public static boolean isPassticket(String sToTest) throws Exception {
    byte[][] ppbyRA = {null};
    int[] pnRL = {0};
    byte[] pbyToDecode = sToTest.getBytes();
    int iRet = CHM.ConBTHe(pbyToDecode, pbyToDecode.length, ppbyRA, pnRL);
    if ((iRet <= 0) || (pnRL[0] != 18)) {
      return false;
    }
    if (ppbyRA[0][0] != 1) {// Protocol version stored at index 0 must be <code>1</code>
      return false;
    }
    return (ppbyRA[0][1] == HlSet.getChecksum(ppbyRA[0], 2, 16)) ? true : false;
  }

  /**
   * Compute the XOR checksum of <code>iLen</code> bytes of an array,
   * starting at <code>iOffset</code>.
  * @param pby the array
  * @param iOffset offset from which to start computing the checksum
  * @param iLen count of bytes
  * @return checksum
  * @throws Exception if array is too small
  */
  public static byte getChecksum(byte[] pby, int iOffset, int iLen) throws Exception {
    int iSum = 0;
    if (pby.length < iLen) {
      throw new Exception("HlSet.getChecksum: Invalid length information.");
    }
    for (int i = iOffset; i < iOffset + iLen; i++) {
      iSum = iSum ^ pby[i];
    }
    return (byte) iSum;
  }

  /** This is a wrapper method for the
   * <code>WSP_Auth.connect_to(..)</code>-method, using the security setting
   * of the startup object and <code>CHM.vRD_VPN</code>.
   * <br>
   * @param strHost String containing the host.name or the corresponding IP
   * @param iPort integer value with the remote port
   * @param startup Startup object containing user, password and proxy settings
   * @param str_protocol optional String representing the protocol
   * or <code>null</code>.
   * <br>
   * @return the connected socket
   */
  public static Socket getSocket(String strHost, int iPort, Startup startup, String str_protocol) throws Throwable {
    Socket socket = null;
    socket = getSocket(strHost, iPort, startup, str_protocol, startup.secure, CHM.vRD_VPN);
    return socket;
  }

  /** This is a wrapper method for the
   * <code>WSP_Auth.connect_to(..)</code>-method.
   * User and password of the startup object are updated with the values
   * returned by the logon.
   * @param strHost String containing the host.name or
   * the corresponding IP
   * @param iPort integer value with the remote port
   * (13271 is replaced by 13270 when <code>vcWSPs</code> is given)
   * @param startup Startup object containing user, password and proxy settings
   * @param str_protocol optional String representing the protocol
   * or <code>null</code>; defaults to "HOBEA" when <code>vcWSPs</code> is given.
   * @param bSecure if <code>true</code> a secure connection is requested
   * @param vcWSPs optional vector with WSP information
   * @return the connected socket
   */
  public static Socket getSocket(String strHost, int iPort, Startup startup, String str_protocol,
      boolean bSecure, Vector vcWSPs) throws Throwable {
    if ((vcWSPs != null) && (iPort == 13271)) {
      iPort = 13270;
    }
    if ((str_protocol == null) && (vcWSPs != null)) {
      str_protocol = "HOBEA";
    }
    Socket socket = null;
    String[] userPwd = new String[3];
    userPwd[0] = startup.user;
    userPwd[1] = startup.password;
    String strHttpHost = null;
    int iHttpPort = 8080;
    if (startup.http_proxy_state != 0) {
      if (startup.http_proxy_state == 1) {
        strHttpHost = "*";
      } else if (startup.http_proxy_state == 2) {
        strHttpHost = startup.http_proxy_ip;
        iHttpPort = startup.http_proxy_port;
      }
    }
    if (HlSet.m_get_parentframe() == null) {
      socket = WSP_Auth.connect_to(userPwd, strHttpHost, iHttpPort, strHost, iPort, str_protocol, bSecure, vcWSPs, null);
    }
    else {
      socket = WSP_Auth.connect_to(userPwd, strHttpHost, iHttpPort, strHost, iPort, 0, str_protocol, bSecure, vcWSPs, null, HlSet.m_get_parentframe());
    }
    startup.user = userPwd[0];
    startup.password = userPwd[1];
    one_time_password = true;
    return socket;
  }

}
