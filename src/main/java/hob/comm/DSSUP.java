/*
 * Base for terminal data-stream handlers: subclasses supply stream parsing, key handling, cursor
 * moves and screen output, while the base types text by moving the cursor and feeding characters
 * one at a time to keyhandle. Its static side loads code tables from bundled resource files:
 * getTable picks a file by table id and language through getTabFile and loadFile, then
 * getTabElements scans that file's records for the id and returns a byte, char or int array. The
 * last language, euro choice and file bytes are kept in static fields shared by all instances.
 * LoadTable fills the instance's code tables from the connection scheme held by m_soul.
 */
package hob.comm;

import hob.te.SchConn;
import hob.te.SchFT;
import hob.te.Soul;
import hob.tools.CHM;
import hob.tools.PNode;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Locale;

public abstract class DSSUP implements PrtOut.i_printer_ready {

    public int irowa; // current 3270- coordinates
    public int icola;
    protected int icursora; // current 3270- cursor address abs.
    protected int iseccur; // current sec. active number 0, 1 or 2
    protected int ichangeb; // if at least one field has changed the changed-bit is set from 0 to 1
    protected int ichangee;
    protected byte byKeyBoard; // hold Keyboard-state (-1, 0, 1, 2 Lock)
    public byte[] strcharb;
    public char[] strspecialchar;
    protected Soul m_soul;
    /**
     * Stays -1 until getTabFile loads a table with an id from 1001 to 1999; from then on
     * getTable(short) reuses that language.
     */
    protected static int m_iTableLanguage = -1;
    /**
     * Stored by getTabFile next to m_iTableLanguage; loadFile picks the file by id and language
     * only, so this flag is just passed back through getTable(short).
     */
    protected static boolean m_bEuro = false;
    protected byte[] m_byUtoE;
    protected char[] m_cEtoU;
    /**
     * Filled by LoadTable with 4 bytes of table 1001: bytes 4..7 when euro is on, 0..3 otherwise.
     */
    protected byte[] m_byGCID = new byte[4];
    /**
     * Taken from entry 128 of m_byUtoE in LoadTable.
     */
    protected byte m_byEURO;
    protected char[] m_cApl;
    public boolean m_bConnEstabl;
    public String sAppID;
    public boolean bo_utf8 = false;

    public abstract void setstream(Object aData);

    public abstract int[] procstream(byte[] strData, int iLengtha);

    public abstract int[] keyhandle(int ila, int iseca);

    public abstract int[] setCursor(int iposition_a);

    public abstract int display(int iZei, int iSpal, char[] num, int attr[]);

    public abstract void getstatusline(int iMax, char[] sout);

    public abstract int[] getFieldsEx();

    public boolean SendKeepAlive() {
        return false;
    }

    public byte getKeyBoardState() {
        return byKeyBoard;
    }

    /**
     * Returns false here, so a handler that does not override it never starts a transfer.
     */
    public boolean startFT(Frame frame, boolean bSend, String pcName, String hostName, SchFT schFT) {
        return false;
    }

    public void onStopFT(int iStopCode) {
    }

    /**
     * Moves the cursor to ip, then types strinput character by character through keyhandle with a
     * second argument of 0; the result is always 0.
     */
    public int writeInPS(int ip, String strinput, int ila, boolean fnremov) {
        setCursor(ip);

        int iln = strinput.length();

        for (int inn = 0; inn < iln; inn++) {
            char cln = strinput.charAt(inn);
            keyhandle((int) cln, 0);
        }

        return 0;
    }

    /**
     * Types the first ila characters of straria from position ip, so straria must hold at least
     * ila chars and keyhandle must return at least four elements.
     */
    public int writeInPS(int ip, char[] straria, int ila, int ilsrc, boolean fnremov) {

        setCursor(ip);

        for (int iln = 0; iln < ila; iln++) {
            int[] iReturnAr = keyhandle((int) straria[iln], 0);
            // When keyhandle reports element 2 above element 3, the cursor is set back to the
            // position of the character just sent; for example ip 80 and iln 3 give 83.
            if (iReturnAr[2] > iReturnAr[3]) {
                setCursor(ip + iln); // reset cursor pos.
            }

        }
        return 0;
    }

// **************** static Methods  ********************************************
    public static Object getTable(short wID, int iLanguage, boolean Euro) {
        Object oArray = null;
        try {
            byte[] byTable = getTabFile(wID, iLanguage, Euro);
            if (byTable != null) {
                oArray = getTabElements(byTable, wID);
            }
        } catch (Exception e) {
            CHM.showException(4135, e, wID, "DSSUP");
        }
        return oArray;
    }

    /**
     * Uses the language and euro flag from the last language-table load; before any such load the
     * language is -1, which getTabFile resolves from the locale.
     */
    public static Object getTable(short wID) {
        return getTable(wID, m_iTableLanguage, m_bEuro);
    }

   /**
    * Reads the file as a sequence of big-endian records: short id, int payload length in bytes,
    * short element count, short element size, then the payload. Example: header 00 05 00 00 00 04
    * 00 02 00 02 followed by 4 bytes, searched with wID 5, gives a char[2] filled from those 4
    * bytes.
    */
   static Object getTabElements(byte[] tables, short wID) {
        short wTabID = 0;
        Object oArray = null;
        int iTabLen;
        short wElementSize;
        short wElements;
        DataInputStream m_dis = null;
        ByteArrayInputStream m_bis;

        try {
            m_bis = new ByteArrayInputStream(tables);
            m_dis = new DataInputStream(m_bis);
            if (m_dis == null) {
                CHM.showException(4108, null, 0, "DSSUP");
                return null;
            }
        } catch (Exception e) {
            CHM.showException(4109, e, 0, "DSSUP");
            return null;
        }

        try {
            while (true) {
                wTabID = m_dis.readShort();
                try {
                    iTabLen = m_dis.readInt();
                    wElements = m_dis.readShort();
                    wElementSize = m_dis.readShort();

                    // The array is sized by the element count but filled up to payload length /
                    // size, so a count smaller than that makes the fill throw, and the inner catch
                    // returns null.
                    if (wTabID == wID) {
                        switch (wElementSize) {
                            case 1:
                                oArray = new byte[wElements];
                                m_dis.readFully((byte[]) oArray, 0, iTabLen);
                                break;
                            case 2:
                                oArray = new char[wElements];
                                for (int i = 0; i < iTabLen / wElementSize; i++) {
                                    ((char[]) oArray)[i] = m_dis.readChar();
                                }
                                break;
                            case 4:
                                oArray = new int[wElements];
                                for (int i = 0; i < iTabLen / wElementSize; i++) {
                                    ((int[]) oArray)[i] = m_dis.readInt();
                                }
                                break;
                            // Any size other than 1, 2 or 4 is reported with 4102 and leaves
                            // oArray null.
                            default:
                                CHM.showException(4102, null, wElementSize, "DSSUP");
                                break;
                        }
                        // Stops scanning after the first record whose id matches.
                        break;
                    }
                    // If fewer bytes remain than the record claims, readFully throws EOFException,
                    // which the inner catch reports as 4103 and turns into a null result.
                    if (m_dis.available() < iTabLen) { //falsches File
                        oArray = new byte[wElements];
                        m_dis.readFully((byte[]) oArray, 0, iTabLen);
                        continue;
                    } else {
                        m_dis.skip(iTabLen);
                    }
                } catch (Exception e) {
                    CHM.showException(4103, e, wTabID, "DSSUP");
                    oArray = null; // no partly read or wrong table
                    break;
                }
            }
        } catch (Exception e) {
            // Running out of data while reading the next id is how a scan without a match ends:
            // only the last id read is printed, and oArray is still null.
            if (e instanceof EOFException) {
                System.out.println("DSSUPEOF-ID: " + wTabID);
            } else {
                CHM.showException(4104, e, wTabID, "DSSUP");
            }
        }
        try {
            m_dis.close();
            m_bis.close();
        } catch (Exception e) {
        }
        return oArray;
    }

    /**
     * Without m_soul the language stays -1, resolved from the locale, and euro is on. Tables load
     * in the order 1001, 1102, 1002, 0x03; a null 1001 or 1102 table throws at its first use, the
     * exception is reported as 4101, and fields not yet reached keep their old values.
     */
    protected void LoadTable() {
        int iLanguage = -1;
        boolean useEuro = true;
        byte[] byGCID;

        try {
            if (m_soul != null) {
                SchConn cs = (SchConn) m_soul.getScheme(229121);
                iLanguage = cs.codePage;
                useEuro = cs.useEuro;
            }
            byGCID = (byte[]) getTable((short) 1001, iLanguage, useEuro); // Group Code ID
            if (useEuro) {
                System.arraycopy(byGCID, 4, m_byGCID, 0, 4);
            } else {
                System.arraycopy(byGCID, 0, m_byGCID, 0, 4);
            }
            m_byUtoE = (byte[]) getTable((short) 1102, iLanguage, useEuro);
            m_byEURO = m_byUtoE[128];
            m_cEtoU = (char[]) getTable((short) 1002, iLanguage, useEuro);
            // Id 0x03 is at or below 1000, so it comes from the common file, not the language
            // file.
            m_cApl = (char[]) getTable((short) 0x03, iLanguage, useEuro); // Aplications- base
        } catch (Exception e) {
            CHM.showException(4101, e, 0, "DSSUP");
        }
    }

   /**
    * Chooses the file by id range: 2000 and above names a key file by the id itself, 1000 and
    * below the common file via loadFile(100), and 1001 to 1999 the language file. Only that last
    * branch updates m_iTableLanguage and m_bEuro, resolving -1 through GetDefaultLanguage first;
    * for example id 1102 with language -1 under a German locale loads file 8.
    */
   static byte[] getTabFile(short wID, int iLanguage, boolean Euro) {
        byte[] byTable;

        if (wID >= 2000) { // key-table
            byTable = loadFile(wID);
        } else if (wID <= 1000) { // common-table
            byTable = loadFile(100);
        } else {
            if (iLanguage == -1) {
                iLanguage = GetDefaultLanguage();
            }
            byTable = loadFile(iLanguage);
            m_iTableLanguage = iLanguage;
            m_bEuro = Euro;
        }
        return byTable;
    }
   public boolean bAplKey;

    public String m_getSLUname() {
        return null;
    }

    /**
     * Tests are checked in sequence, and a later match overrides an earlier one: UA first gets
     * 0x22, then 0x28, and Spanish as the language gives 0x11 in any country unless a later
     * country test matches. Locales matching no test keep 0x05; fr_CA gives 0x15 while en_CA keeps
     * 0x05.
     */
    public static int GetDefaultLanguage() {
        int iTable = 0x05;
        Locale LocalLanguage = Locale.getDefault();
        String sLanguage = LocalLanguage.getLanguage();
        String sCountry = LocalLanguage.getCountry();

        if (sCountry.equals("DE") || sCountry.equals("AT")) {
            iTable = 0x08;
        }
        if (sCountry.equals("FR")) {
            iTable = 0x13;
        }
        if (sCountry.equals("CH") || sCountry.equals("BE")// franz. Alphabet
                || sCountry.equals("CA") && sLanguage.equals("fr")) {
            iTable = 0x15;
        }
        if (sCountry.equals("GB")) {
            iTable = 0x12;
        }
        if (sCountry.equals("IT")) {
            iTable = 0x0f;
        }
        if (sCountry.equals("SE") || sCountry.equals("FI")) {
            iTable = 0x0d;
        }
        if (sCountry.equals("DK") || sCountry.equals("NO")) {
            iTable = 0x0a;
        }
        if (sCountry.equals("ES") || sLanguage.equals("es")) {
            iTable = 0x11;
        }

        if (sCountry.equals("CZ") || sCountry.equals("BA") || sCountry.equals("HR") || sCountry.equals("HU") || sCountry.equals("PL")
                || sCountry.equals("RO") || sCountry.equals("SK") || sCountry.equals("SI")) {
            iTable = 0x1a;
        }
        if (sCountry.equals("BY") || sCountry.equals("BG")
                || sCountry.equals("MK") || sCountry.equals("RU")
                || sCountry.equals("UA") || sCountry.equals("YU") || sCountry.equals("CS") || sLanguage.equals("sr")) {
            iTable = 0x22;
        }

        if (sCountry.equals("GR")) {
            iTable = 0x1e;
        }
        if (sCountry.equals("TR")) {
            iTable = 0x24;
        }
        if (sCountry.equals("EE") || sCountry.equals("LV") || sCountry.equals("LT")) {
            iTable = 0x27;
        }
        if (sCountry.equals("IL")) {
            iTable = 0x29;
        }
        if (sCountry.equals("UA")) {
            iTable = 0x28;
        }
        if (sCountry.equals("IS")) {
            iTable = 0x2a;
        }
        if (sCountry.equals("VN")) {
            iTable = 0x2b;
        }

        return iTable;
    }
    /**
     * One-slot cache shared by all callers: it holds only the most recently loaded file, and
     * loadFile returns this same array, not a copy.
     */
    private static byte[] m_byTable; // current Table to minimize loadtime

    /**
     * Maps a table number to a resource name: 2000 and above become /hob/tab/key<number>.gif, and
     * every other number becomes /hob/tab/tab<suffix>.gif with the suffix taken from the switch.
     * For example 8 gives /hob/tab/tab111.gif and 100 gives /hob/tab/tabcmn.gif.
     */
    private static byte[] loadFile(int iTable) {
        String sClName;
        String sTabName = null;

        switch (iTable) {
            case 0:
                sClName = "025";
                break;
            case 1:
                sClName = "025";
                break;
            case 2:
                sClName = "1f4";
                break;
            case 3:
                sClName = "025";
                break;
            case 4:
                sClName = "025"; // USMAC
                break;
            case 5:
                sClName = "025";
                break;
            case 6:
                sClName = "025"; // ISO
                break;
            case 7:
                sClName = "111"; // German
                break;
            case 8:
                sClName = "111"; // German
                break;
            case 9:
                sClName = "113"; // UKMAC
                break;
            case 10:
                sClName = "115"; // Danish
                break;
            case 12:
                sClName = "115"; // Norway
                break;
            case 13:
                sClName = "116"; // Swedish
                break;
            case 14:
                sClName = "116"; // Finland
                break;
            case 15:
                sClName = "118"; // Italian
                break;
            case 16:
                sClName = "11c"; // Brasilian
                break;
            case 17:
                sClName = "11c"; // Spanish
                break;
            case 18:
                sClName = "11d"; // English
                break;
            case 19:
                sClName = "129"; // French
                break;
            case 20:
                sClName = "1f4"; // Portugese
                break;
            case 21:
                sClName = "1f4"; // German/French
                break;
            case 22:
                sClName = "366";
                break;
            case 23:
                sClName = "366";
                break;
            case 24:
                sClName = "366";
                break;
            case 25:
                sClName = "366";
                break;
            case 26:
                sClName = "366";
                break;
            case 27:
                sClName = "366";
                break;
            case 28:
                sClName = "366";
                break;
            case 29:
                sClName = "366";
                break;
            case 30:
                sClName = "36b"; // greek
                break;
            case 31:
                sClName = "401";
                break;
            case 32:
                sClName = "401";
                break;
            case 33:
                sClName = "401";
                break;
            case 34:
                sClName = "401";
                break;
            case 35:
                sClName = "401";
                break;
            case 36:
                sClName = "402"; // Turkish
                break;
            case 37:
                sClName = "458"; // ExtLatPortug
                break;
            case 38:
                sClName = "458"; //	 Croatian
                break;
            case 39:
                sClName = "462"; //	 Balty
                break;
            case 40:
                sClName = "463"; //  Ukrainian KOI8-U
                break;
            case 41:
                sClName = "1A8"; //  Hebrew
                break;
            case 42:
                sClName = "367"; //  Icelandic
                break;
            case 43:
                sClName = "46A"; //  Vietnamese
                break;

            case 100:
                sClName = "cmn"; // common
                break;
            // Numbers with no case, such as 11, are reported with 4100 and fall through to the -1
            // case, getting suffix 025; numbers of 2000 and above land here too but skip the
            // report, since their suffix is not used.
            default:
                if (iTable < 2000) {
                    CHM.showException(4100, null, iTable, "DSSUP");// Default
                }
            case -1:
                sClName = "025"; // Default
        }

        try {

            if (iTable >= 2000) {
                sTabName = "/hob/tab/key" + iTable + ".gif";
            } else {
                sTabName = "/hob/tab/tab" + sClName + ".gif";
            }
            // The resource is read again only when its name differs from the cached one or nothing
            // is cached, so alternating between two files reloads each time.
            if (!sTabName.equals(m_sTabName) || m_byTable == null) {
                PNode pnode = new PNode();
                m_byTable = CHM.getResourceAsByte(pnode.getClass(), sTabName);
                m_sTabName = sTabName;
            }
        } catch (Exception e) {
            CHM.showException(4107, e, iTable, "DSSUP");
        }
        // A null result is reported with 4106 and still returned, and getTable then yields null.
        if (m_byTable == null) {
            CHM.showException(4106, null, iTable, "DSSUP");
        }

        return m_byTable;
    }
    /**
     * Name of the file held in m_byTable; both are set together after each read.
     */
    static private String m_sTabName = null; // current Tableanme to minimize loadtime

    /**
     * Required by PrtOut.i_printer_ready; the response is ignored.
     */
    @Override
    public synchronized void PrinterResponse(int iResponse) {
    }
}
