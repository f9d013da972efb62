/*
 * Connects to the server chosen by the startup settings, and later disconnects from it. hConnect
 * builds a Startup object from a caller-given node or the cached startup node. It overlays
 * credentials from applet parameters, the command line, native single sign-on, URL parameters and
 * a local user file, then loads an HlSet subclass chosen by ctype through reflection. Without
 * autologon it loops through a logon dialog and connect until it succeeds, is cancelled or
 * switches to a fail-save session; with autologon it connects once. Afterwards it records the
 * password hash, starts or stops the MeterCl client, writes the fail-save file and may start the
 * password change tool. Static fields keep the last HlSet, the meter client and the report mode
 * across calls; reportMsg reads the mode, and getInfo and hDisconnect act on the kept HlSet.
 */
package hob.hlc;

import hob.comm.Hobjni;
import hob.hlc.createuser.ChangePwd;
import hob.hlc.utilc.DlgNewPW;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.CtrlAppletServer;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.logging.Log;
import hob.tools.tracer.trace_writer;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
    Class&nbsp;HlSetsvc manages the connecting to the server
    dependent on the connection type of the start-up settings.
    <br>
    On the other hand it manages the disconnecting from this server.
    <br>
    In addition it starts the meter client MeterCl.
    @see             hob.hlc.MeterCl
*/
public class HlSetsvc {


    /**
     * Set after the first metering failure box, so later failures in the same JVM are only logged,
     * however often hConnect runs.
     */
    private static boolean bAlreadyDisplayed = false;               // metering error message shown before
    /**
     * Bit flags read by hConnect: 1 turns fail-save off, 2 turns metering off, 4 with srvtype 2
     * forces paged search on, 8 ORs 8 into conn_state, 0x88 picks LDAPext over LDAPSet, and 0x100
     * leaves the trace features as they are.
     */
    public static int iState = 0;                                   // iState setting for networkdiagnostics, failsave, showhidesplash
    /**
     * Only handed on to LogonSetDlg as its last argument; hConnect itself never changes it.
     */
    public static boolean bos_rdvpn = false;                        // RD-VPN mode passed to the logon dialog

    /**
     * Set by hConnect after a successful connect with the default startup, and on every fail-save
     * switch. getInfo checks and disconnects through it once the hash expiry minute has passed.
     */
    protected static HlSet m_hlset = null;                              // Class implementing "connect" and "disconnect" methods
    /**
     * At most one meter client runs: hConnect stops the previous one (bStopMeterCl plus wakeUp)
     * before it starts another or when metering is off, and updateSessionStatus forwards to
     * whichever is current.
     */
    private static MeterCl mcAkt = null;                                // the actual meter client
    /**
     * Built as m_OurHome/fs_<failsavename>.hxml whenever ctype is not 0 and failsave bit 1 is set,
     * even if iState bit 1 then turns fail-save off.
     */
    protected static String sFileFailSave = null;                                // Filename of file for failsave
    /**
     * Rebuilt on each eligible hConnect as a "FailSave" root holding one "connect" copy of the
     * startup node, then written to sFileFailSave.
     */
    protected static PNode pnFailSave = null;                            // Configurationdata for failsave

    /** Reportmode&nbsp;handling errors */
    public static int iModeReport = 2;               // Reportmode handling errors

    /** Password necessary for autologon */
    public static String sPwAutologon = "";

    /**
        Unencrypted password of the last logon, if known.
      */
    public static String str_orig_password = null;

    /**
        returns credentials from last startup node.

        @return     a String array with: [0] user, [1] decrypted password <br>
                    [2] startup domain attribute. <br>
                    [3] original unencrypted password, if existing.
     */
    public static String [] m_get_credentials(){
        PNode ds_pnode;

        // getInfo gives null when the expiry check or disconnect failed; an empty node then yields
        // the defaults "guest", "" and "" for user, password and domain.
        if ((ds_pnode = getInfo()) == null) {
            ds_pnode = new PNode ();
        }

        String[] astr_credentials = new String[4];
        astr_credentials[0] = ds_pnode.readString ("user", "guest");
        astr_credentials[1] = ds_pnode.readString ("password", "");
        astr_credentials[2] = ds_pnode.readString ("domain", "");
        // Whatever the last hConnect or applet parameter left here, possibly null; it is not
        // re-read from the node.
        astr_credentials[3] = str_orig_password;

        try {
            // Decryption is keyed with the user name from slot 0; if it throws, slot 1 keeps the
            // stored form, and the failure appears only in the log at level 900.
            astr_credentials[1] = HlSet.m_decrypt_password(astr_credentials[1], astr_credentials[0]);
        }
        catch (Exception ds_exp) {
            Log.ds_log.m_log (null, 900, "Password failure", null, ds_exp);
        }

        return (astr_credentials);
    }


    /**
     * Returns the current startup node; if the RADIUS hash has expired, the connection
     * is checked and closed first, returning null on failure.
     */
    private static PNode getInfo() {
        Startup ds_start = CHM.get_startup ();

        int iExpireTime = 0;
        // Zero disables the expiry check below; any other value is a minute count compared against
        // the current minute.
        iExpireTime = ds_start.radiushashexpires;

        // radiushashexpires is compared in whole minutes since the epoch (currentTimeMillis /
        // 60000), and 0 means it never expires. Once the current minute reaches the stored value,
        // the connection, if one was made, is checked and closed before the node is returned.
        if (iExpireTime != 0  && m_hlset != null && iExpireTime <= (int)(System.currentTimeMillis()/60000)) {
            try {
                // checkConnect runs before disconnect; if it throws, disconnect is skipped and the
                // catch below returns null.
                m_hlset.checkConnect ();
                m_hlset.disconnect ();
            }
            catch (Exception e) {
                // Any failure of the check or the disconnect makes the caller see no startup node.
                // m_get_credentials then falls back to an empty node, and hConnect logs on again
                // from the startup node.
                e.printStackTrace();
                return null;
            }

            // m_hlset keeps its value, so each later call past the expiry minute repeats the check
            // and disconnect before handing back the cached node.
            return (CHM.get_startup_pnode());
        }

        return (CHM.get_startup_pnode());
    }



    /**
     *  Reads out all preset connection data, then
     *  either shows the logon dialog or logs on automatically and
     *  connects to the server.<p>
     *
     *      @param  dsp_parentframe         parent window for information dialogs.
     *      @param  dsp_applet              applet delivering parameters and host data, may be null.
     *      @param  strrp_args              command line arguments.
     *      @param  dsp_no_default_startup  startup node to use instead of the default startup, may be null.
     *      @param  dsp_hlset               receives the HlSet instance used for the connection.
     *      @return the startup node after connecting, or null.
     */

    public static synchronized PNode hConnect(Frame dsp_parentframe,
                                              Applet dsp_applet,
                                              String[] strrp_args,
                                              PNode dsp_no_default_startup,
                                              HlSet[] dsp_hlset)
                                              throws Exception {


            Startup dsl_startup = null;
            PNode dsl_startup_node = null;
            boolean bFailSave = false;
            boolean bCreateUser = false;
            String sRemIP="";
            // Written as "installdir" into the node returned by connect, in place of the real
            // install directory written earlier.
            String InstallDir = ".";

            String homeuser = null;
            String str_html_username = null;
            String str_html_password = null;
            String homepassword = null;
            int iConnPSTmp = 0;
            String szFilepath = null;
            // Slots from getSSO: [0] user and [1] password feed the overlays, and [2] becomes the
            // node's "domain" after connect. The variable becomes null when getSSO returns null,
            // which the later checks allow for.
            String[] sso=new String[3];
            boolean bPortalEnterprise = false;

            ResourceBundle res = null;

            // All dialog and message texts below come from this bundle, and HlSet receives the
            // same bundle, so a missing bundle ends hConnect before anything else runs.
            try {
                res = CHM.getResourceBundle("hob.hlc.res.RcHlSet");
                HlSet.setRes(res);
            }
            catch (MissingResourceException mrExc) {
                // reportMsg throws instead of returning when iModeReport has bit 4, so the caller
                // then sees an exception rather than null.
                reportMsg (dsp_parentframe, "hob.hlc.res.RcHlSet class not found", mrExc, "HOB Enterprise Access - Fatal Error", 1, false);

                return null;
            }



            // This component check gates connection types 1 and 3 in the class selection below.
            bPortalEnterprise = CHM.isCompAvail(8);


            // If we have a specified startup node defined then we use these default startup values rather than the cached values in
            // Applet.
            if (dsp_no_default_startup != null) {
                // These two values are copied into the Startup after deserialization, so they win
                // over what the node's own XML decodes to.
                iConnPSTmp = dsp_no_default_startup.readInt("conncnfps", 0);
                bCreateUser = dsp_no_default_startup.readBool("createuser", false);

                if (iConnPSTmp != 6 && (iConnPSTmp == 0 || bCreateUser) && !dsp_no_default_startup.readBool("usespecstartup", false)) {
                    // default startup values are used
                }

                dsl_startup_node = dsp_no_default_startup;

                // Decode PNode XML

                try {
                    // The caller's node is decoded into a fresh Startup; a decoding failure is
                    // logged at level 1000 and rethrown to the caller.
                    dsl_startup = new Startup ();
                    CHM.deserObj (dsl_startup_node, dsl_startup);
                }
                catch (Exception ds_exp) {
                    Log.ds_log.m_log (null, 1000, "Couldn't serialize the Startup.xml", null, ds_exp);
                    throw (ds_exp);
                }
            }

            else {
                // getInfo may have just disconnected an expired connection and returned null; the
                // cached node is then used anyway.
                dsl_startup_node =       getInfo();
                if (dsl_startup_node == null) {
                    dsl_startup_node = CHM.get_startup_pnode();
                }
                // use default startup values
                dsl_startup  =      CHM.get_startup();
            }

            // Without an applet, the credentials handed to CtrlAppletServer are used if an
            // instance exists; the RD-VPN Web Start branch below can overwrite them.
            if (dsp_applet == null) {
                CtrlAppletServer dsl_ctrl_applet_server = CtrlAppletServer.m_get_instance ();

                if (dsl_ctrl_applet_server != null) {
                    str_html_username = dsl_ctrl_applet_server.m_get_username ();
                    str_html_password = dsl_ctrl_applet_server.m_get_password ();
                }
            }

            // Credentials come from applet parameters, or from the command line under RD-VPN Web
            // Start. "hpw" is preferred to "password", and "hopw" gives the original password that
            // is decrypted below.
            if (dsp_applet != null || (CHM.bo_rdvpn && CHM.bJWS)) {
                if (dsp_applet != null){
                    str_html_username = dsp_applet.getParameter ("username");
                    str_html_password = dsp_applet.getParameter ("hpw");
                    str_orig_password = dsp_applet.getParameter ("hopw");

                    if (str_html_password == null) {
                        str_html_password = dsp_applet.getParameter ("password");
                    }
                    String str_rdvpn = dsp_applet.getParameter ("rd_vpn");
                    String str_rdvpn_logoff = dsp_applet.getParameter ("rd_vpn_logoff");
                    if (str_rdvpn != null && str_rdvpn.equalsIgnoreCase ("Y")) {
                        CHM.bo_rdvpn = true;
                    }
                    // rd_vpn_logoff implies rd_vpn, so either parameter set to Y turns on RD-VPN
                    // mode.
                    if (str_rdvpn_logoff != null && str_rdvpn_logoff.equalsIgnoreCase ("Y")) {
                        CHM.bo_rdvpn_logoff = true;
                        CHM.bo_rdvpn = true;
                    }
                }
                else {
                    str_html_username = CHM.m_CmdLineUsername;
                    str_html_password = CHM.m_CmdLineEncPassword;
                    str_orig_password = CHM.m_CmdLineHopwPassword;

                    if (str_html_password == null) {
                        str_html_password = CHM.m_CmdLinePassword;
                    }
                }

                // Decrypted with the user name found above, which may still be null when no
                // username was given.
                if (str_orig_password != null) {
                    str_orig_password = HlSet.m_decrypt_password (str_orig_password, str_html_username);
                }

                if (str_html_username != null && str_html_password != null && str_html_password.length() > 0) {
                    char[][] ppchPwd = new char[1][];
                    ppchPwd[0] = null;

                    // AUrps2 returns one byte per char (masked with 0xFF), and the bytes are
                    // decoded as UTF-8, so multibyte text survives: chars 0xC3 0xA4 become the
                    // bytes C3 A4 and then a single character.
                    if (HlSet.AUrps2 (str_html_password.toCharArray(), str_html_username.toCharArray(), ppchPwd)) {
                        byte[] pby = new byte[ppchPwd[0].length];

                        for (int i1=0; i1 < ppchPwd[0].length; ++i1) {
                            pby[i1] = (byte)(ppchPwd[0][i1] & 0xFF);
                        }

                        str_html_password = new String (pby, "UTF8");
                    }
                }
            }

            // Recorded in the node before any connect; the connect result later gets its own
            // "installdir".
            dsl_startup_node.writeString("installdir", CHM.m_InstallDir, ".");

            // It may be that the user's default start-up is for WSP-connection...
            // If found we take the first list record and use it for the AutoConnect to WSP
            if ((dsl_startup.conf_wsp & 1) != 0 && CHM.vRD_VPN != null) {
                dsl_startup.secure = true;
                dsl_startup.context = "*";

                String ds_temp = CHM.vRD_VPN.get(0) + ":" + CHM.vRD_VPN.get(1);
                Log.ds_log.m_info("WSP-Auto3: " + ds_temp);
                HobContext.setFeature("DEST_WSP_IPNAME", ds_temp);
            }
            else {
                // Bit 2 reads the SrvListWSP child as host/port pairs. A non-empty list replaces
                // vRD_VPN and forces secure; otherwise vRD_VPN is cleared, so the autologon check
                // and the toweb host choice treat the session as having no WSP.
                if ((dsl_startup.conf_wsp & 2) != 0) {   // otherwise we may list it for manual selection
                    dsl_startup.vWSPSrvList = CHM.deserStrucVec(dsl_startup_node.getNode("SrvListWSP"),
                                                new Class[]{String.class, Integer.class}, new String[]{"host", "port"});

                    if (dsl_startup.vWSPSrvList != null && dsl_startup.vWSPSrvList.size() > 0) {
                        CHM.vRD_VPN = dsl_startup.vWSPSrvList;
                        dsl_startup.secure = true;
                    }
                    else {
                        CHM.vRD_VPN = null;
                    }
                }
                else {
                    CHM.vRD_VPN = null;
                }
            }

            // Trace features are set only when dotrace has bit 0x400 and tcptrace is not empty,
            // and are removed otherwise; iState bit 0x100 skips both.
            if ((iState & 0x100) != 0x100) {
                if ((dsl_startup.dotrace & 0x400) == 0x400 && dsl_startup.tcptrace.length() > 0) {
                    HobContext.setFeature ("tcptrace_on", "y");
                    HobContext.setFeature ("tcptrace", dsl_startup.tcptrace);
                    Log.ds_log.m_info ("Tracing activated with settings: " + dsl_startup.tcptrace);
                    Log.ds_log.m_info ("Path of trace files: " + trace_writer.m_create_file_path());
                }
                else {
                    HobContext.removeFeature ("tcptrace_on");
                    HobContext.removeFeature ("tcptrace");
                }
            }

            String sUserNameAtStart = dsl_startup.user;

            // These three assignments always override the decoded Startup, with the install
            // directory from CHM and the caller-node values read above.
            dsl_startup.installdir = CHM.m_InstallDir;         // Directory where this jar file resides
            dsl_startup.createuser = bCreateUser;
            dsl_startup.conncnfps = iConnPSTmp;

            // Only for ctype 0: the first argument starting with "-d" and at least four chars long
            // sets specinstalldir from its third char on, so "-dC:" gives "C:", while "-dx" is
            // ignored.
            if ((dsl_startup.ctype == 0) && (strrp_args != null && strrp_args.length > 0)) {
                for (int i = 0; i < strrp_args.length; i += 1) {
                    if ((strrp_args[i].startsWith("-d")) && (strrp_args[i].length() >= 4)) {
                        dsl_startup.specinstalldir = strrp_args[i].substring(2);
                        break;
                    }
                }
            }

            // One try covers every credential overlay; an exception anywhere skips the rest of
            // them, is only printed, and the connection goes on with what was set so far.
            try {
                if (dsl_startup.sysuser) {
                    dsl_startup.user = System.getProperty("user.name");
                }

                // SSO needs the native library; when getSSO gives null, only a log line records it
                // and the earlier credentials stay.
                if (dsl_startup.sso) {
                    if (CHM.loadNative(dsl_startup.getClass(), "hobjni", 5) != -1){
                        Hobjni hobjni = new  Hobjni(CHM.m_OurHome);
                        if ((sso= hobjni.getSSO())!=null){

                            str_html_username   = sso[0];
                            str_html_password   = sso[1];
                        }
                        else{
                            Log.ds_log.m_info("HOB SSO Failed. Install HOB SSO.");
                        }
                    }
                }

                // URL parameters win over SSO; "eacontext" is assigned even when missing, which
                // leaves the context null.
                if (CHM.ds_applet_url_params != null && dsl_startup.userfromurl){
                    str_html_username   = (String)CHM.ds_applet_url_params.get("eaconfig");
                    str_html_password   = (String)CHM.ds_applet_url_params.get("eapw");
                    dsl_startup.context = (String)CHM.ds_applet_url_params.get("eacontext");
                }

                // The computer name overrides every earlier user name; a null name leaves
                // str_html_username null, so the user set before stays.
                if (dsl_startup.computername) {
                    if (CHM.loadNative(dsl_startup.getClass(), "hobjni", 5 ) != -1){
                        Hobjni hobjni = new  Hobjni(CHM.m_OurHome);
                        str_html_username = hobjni.getComputerName();
                        if (str_html_username==null){
                            Log.ds_log.m_info("Cannot get computer name.");
                        }

                    }
                }

                if (str_html_username != null) {
                    dsl_startup.user = str_html_username;
                }

                if (dsl_startup.sso && !dsl_startup.sysuser) {
                    if (sso!=null && sso[0]!=null && !sUserNameAtStart.equals("")){
                        dsl_startup.user =sUserNameAtStart + sso[0];
                    }
                }

                // The overlay password is turned into its stored form by AUrps1 keyed with the
                // final user; if the call returns false, the previous password stays.
                if (str_html_password != null) {
                    char[][] ppchPwd = new char[1][];
                    ppchPwd[0] = null;

                    if (HlSet.AUrps1(str_html_password.toCharArray(), dsl_startup.user.toCharArray(), ppchPwd)) {
                        dsl_startup.password = new String(ppchPwd[0]);
                    }
                }

                // Log on automatically without showing the user password dialog, only if a user ID is indicated...
                // Except if we would like to do a VPN logon.
                if ((iModeReport & 8) == 8) {
                    dsl_startup.autologon = true;
                }

                // Autologon needs a non-blank user unless a WSP list is present; otherwise the
                // logon dialog is shown.
                if (dsl_startup.autologon && CHM.vRD_VPN == null && (dsl_startup.user == null || dsl_startup.user.trim().length() == 0)) {
                    dsl_startup.autologon = false;
                }

                if (!dsl_startup.autologon) {
                    // Three files are tried in order, and the first readable one wins: for ctype 3
                    // and failsavename "x", 3xuser.hxml, then 3user.hxml, then user.hxml, all
                    // under m_OurHome. szFilepath keeps the first name, and the save after logon
                    // writes there.
                    if (dsl_startup.localconfig) { // read/write .hxml with local hostname

                        szFilepath = CHM.m_OurHome + File.separator + dsl_startup.ctype +  dsl_startup.failsavename + "user.hxml";

                        byte[] filecontents = CHM.getLFile(szFilepath, 0, -1);

                        if (filecontents == null) {
                             filecontents = CHM.getLFile(CHM.m_OurHome + File.separator + dsl_startup.ctype + "user.hxml", 0, -1);
                        }

                        if (filecontents == null) {
                             filecontents = CHM.getLFile(CHM.m_OurHome + File.separator + "user.hxml", 0, -1);
                        }

                        if (filecontents != null) {
                            PNode pNodeLocal = new PNode(filecontents);

                            // Only values present in the file replace the user and password.
                            // Context needs showadv; hosts and port also need ctype 1 or 3; toweb
                            // also needs ctype 1 under an applet or Web Start.
                            homeuser = pNodeLocal.readString("user", null);

                            if (homeuser != null) {
                                dsl_startup.user = homeuser;
                            }

                            homepassword = pNodeLocal.readString("password", null);

                            if (homepassword != null) {
                                 dsl_startup.password = homepassword;
                            }

                            if (dsl_startup.showadv) {
                                dsl_startup.context = pNodeLocal.readString("context", "");
                            }

                            if (dsl_startup.showadv && (dsl_startup.ctype == 1 || dsl_startup.ctype == 3)) {
                                dsl_startup.hostip1 = pNodeLocal.readString("hostip1", dsl_startup.hostip1);
                                dsl_startup.hostip2 = pNodeLocal.readString("hostip2", dsl_startup.hostip2);
                                dsl_startup.port = pNodeLocal.readInt("port", dsl_startup.port);

                                if (dsl_startup.ctype == 1 && (dsp_applet != null || CHM.bJWS)) {
                                    dsl_startup.toweb = pNodeLocal.readBool("toweb", true);
                                }
                            }

                            // These four are always replaced, falling back to false and empty
                            // strings when the file lacks them.
                            dsl_startup.savepw = pNodeLocal.readBool("savepw", false);
                            dsl_startup.ldapsearch_ok_id = pNodeLocal.readString("ldapsearch_ok_id", "");
                            dsl_startup.ldapsearch_ok_dn = pNodeLocal.readString("ldapsearch_ok_dn", "");
                            dsl_startup.ldapsearch_ok_attr = pNodeLocal.readString("ldapsearch_ok_attr", "");
                        }
                    }
                }
            }
            catch (Exception ds_e) {
                ds_e.printStackTrace();
            }

            // Outside an applet and RD-VPN, command line values beat every source above, including
            // the local file. An empty string means "not given", so these fields must not be null.
            if (dsp_applet == null && ! CHM.bo_rdvpn) {
                if (!CHM.m_CmdLineUsername.equals("")) {
                    dsl_startup.user = CHM.m_CmdLineUsername;
                }

                if (!CHM.m_CmdLineContext.equals("")) {
                    dsl_startup.context = CHM.m_CmdLineContext;
                }

                if (!CHM.m_CmdLinePassword.equals("")) {
                    char[][] ppchPwd = new char[1][];
                    ppchPwd[0] = null;

                    // Keyed with the user that may just have come from the command line, so the
                    // user is set before the password is transformed.
                    if (HlSet.AUrps1 (CHM.m_CmdLinePassword.toCharArray(), dsl_startup.user.toCharArray(), ppchPwd)) {
                        dsl_startup.password = new String (ppchPwd[0]);
                    }
                    else {
                        Log.ds_log.m_info("HlSetSvc: Cannot decrypt command line password.");
                    }
                }
            }

            if ((iState & 4) == 4) {
                if (!dsl_startup.disable_paged_search) {
                    dsl_startup.disable_paged_search = false;
                }

                if (dsl_startup.srvtype == 2) {
                    // enabled even if the startup file tried to disable it
                    dsl_startup.disable_paged_search = false;
                    Log.ds_log.m_info("PagesSearch was enabled, because LDAP is MS ActiveDirectory.");
                }
            }

            // Applied after the caller node and the overlays, so every connection type sees this
            // conn_state bit.
            if ((iState & 8) == 8) {
                dsl_startup.conn_state = dsl_startup.conn_state | 8; // on all types of connection
            }

            String classname = null;

            // ctype chooses the HlSet subclass: 0 and unknown values give lfset, 1 cipset, 2
            // Webset, 3 LDAPSet or LDAPext, 4 fkset. Types 1 and 3 end with a message when the
            // component checked above is missing.
            switch (dsl_startup.ctype) {
            case 0:
                classname =  "hob.hlc.lfset";
                break;

            case 1:
                if (! bPortalEnterprise) {
					reportMsg (dsp_parentframe, res.getString("\u9004"), null, "HOB Enterprise Access", 196609, false);

					return null;
                }

                classname = "hob.hlc.cipset";
                break;

            case 2:
                if (dsl_startup.weburl.equals("")) {
                    if (dsp_applet == null) {
                        reportMsg (dsp_parentframe, "No instance of Applet found at connection type \"WebProfile\".", null, "HOB Enterprise Access", 196609, false);
                        return null;
                    }

                    URL url = dsp_applet.getCodeBase ();
                    String WebHost = url.getProtocol () + "://" + url.getHost ();
                    int Port = url.getPort();

                    if (Port != -1) { // not the default port
                        WebHost += ":" + Port;
                    }

                    WebHost += "/portal.db";
                    Log.ds_log.m_info("Web-URL: " + WebHost);
                    dsl_startup.weburl = WebHost;
                }

                classname = "hob.hlc.Webset";
                break;

            case 3:
                if (! bPortalEnterprise) {
					reportMsg (dsp_parentframe, res.getString("\u9004"), null, "HOB Enterprise Access", 196609, false);

					return null;
                }

                // Either the 0x80 or the 0x08 bit of iState selects the extended LDAP class.
                if ((iState & 0x88) != 0) {
                    classname = "hob.hlc.util.LDAPext";
                }
                else {
                    classname = "hob.hlc.LDAPSet";
                }

                break;

            case 4:
                classname = "hob.hlc.fkset";
                break;

            default:
                classname = "hob.hlc.lfset";
                break;
            }


            // Test failsave data and set internal flag if available
            if (dsl_startup.ctype != 0 && ((dsl_startup.failsave & 1) == 1)) {
                bFailSave = true;

                if ((iState & 1) == 1) {
                    bFailSave = false;        // disables the failsave
                    Log.ds_log.m_info("Failsave disabled");
                }

                sFileFailSave =  CHM.m_OurHome + File.separator +"fs_" +dsl_startup.failsavename + ".hxml";
            }




            Log.ds_log.m_info("HlSetSvc: classname " + classname);


            try {
                // The class is loaded by name, so a missing class only shows up here.
                // NoClassDefFoundError becomes a plain Exception for the caller, and other
                // failures are handled below.
                dsp_hlset[0] = (HlSet)Class.forName(classname).newInstance();
            }
            catch (NoClassDefFoundError noClaFExc) {
                Log.ds_log.m_info("NoClassDefFoundError " + noClaFExc.getMessage());
                throw new java.lang.Exception("NoClassDefFoundError " + noClaFExc.getMessage());
            }
            catch (Throwable eT) {
                // For LDAP under an applet or Web Start, a box result of 4 opens the help page in
                // the same browser window; any other result returns null.
                if (dsl_startup.ctype == 3 && (dsp_applet != null || CHM.bJWS)) {
                    if (reportMsg (dsp_parentframe, res.getString("\u7117"), eT, "HOB Enterprise Access", 12, false) != 4) {
           		        return null;
                    }

                    String szUrl = "hldap_en.html"; // default is english

                    // Only the exact German-Germany locale gets the German page; other German
                    // locales get the English one.
                    if (Locale.getDefault().equals(Locale.GERMANY)) { // use german documentation in Germany
                        szUrl = "hldap_de.html";
                    }

                    try{
                        String szBase = dsp_applet.getCodeBase ().toString();

                        if (szBase != null && szBase.lastIndexOf ("lib") > -1) {
                            // cut off lib folder at the end of the String
                            szBase = szBase.substring (0,szBase.lastIndexOf ("lib"));
                        }
                        else {
                            Log.ds_log.m_info("Invalid applet base: " + szBase);
                            throw new Exception("Invalid applet base:" +  szBase);
                        }

                        szUrl = szBase + szUrl;

                        dsp_applet.getAppletContext ().showDocument (new URL (szUrl), "_self");
                    }
                    catch (Exception eBrw){
                            Log.ds_log.m_info("BrowserLauncher-Exception: " + eBrw);
                            throw new Exception("BrowserLauncher-Exception:" +  eBrw.getMessage());
                    }

                    return null;
                }

                // Other load failures are only printed and logged, and hConnect returns null
                // without any dialog.
                eT.printStackTrace();
                Log.ds_log.m_info("HOB Enterprise Access: HlSet sub-class not found " +  classname + " " +  eT.getMessage());
                return null;
            }



            // Show logon dialog
            if (! dsl_startup.autologon) {
                String sUserAfterLogonDialog = null;
                String sPwAfterLogonDialog = null;
                String sExcpRacfOrRadius = "";
                boolean bStartFailSave = false;
                // Cleared before the first attempt; a failed connect with RADIUS code 11 fills
                // them again for the next attempt.
                dsl_startup.radiusserverstate = "";
                dsl_startup.radiusidentifier = 0;

                // This variable presets the mode of preselection in the dialog LogonSetDlg by the exception content.
                int iPreselMode = 0; //  0 means the default

                // Each pass prepares the password, shows the logon or new-password dialog, then
                // connects behind a progress window. A failure either switches to fail-save and
                // leaves the loop, or continues it; success runs the local save and breaks.
                try_again : while (true){ //repeat, when (re)calling connect fails.

                    bStartFailSave = false;

                    char[][] ppchPwd = new char[1][];
                    ppchPwd[0] = null;

                    // The stored password is converted back with AUrps2 before the dialog; if that
                    // fails, it is emptied, so the dialog starts with no password. This runs again
                    // on each retry.
                    if (HlSet.AUrps2(dsl_startup.password.toCharArray(), dsl_startup.user.toCharArray(), ppchPwd)) {
                       dsl_startup.password = new String(ppchPwd[0]);
                    }
                    else {
                       dsl_startup.password = "";
                    }

                    // After the error numbers 7207 or 7773 a new password is asked for.
                    if (sExcpRacfOrRadius.indexOf ("7207") != -1 || sExcpRacfOrRadius.indexOf ("7773") != -1) {
                        Startup[] pStp = { dsl_startup };
                        String str_title = null;

                        if (sExcpRacfOrRadius.indexOf ("7773") != -1) {
                            str_title = "HOB Enterprise Access";
                        }

                        // Open new password dialog
                        if (!HlSetsvc.setupNewPwRACF (dsp_parentframe, pStp, str_title)) {
                            return (null);
                        }

                        // The one-slot array lets setupNewPwRACF work on the Startup; it changes
                        // password and newpassword in place.
                        dsl_startup = pStp[0];

                        if (sExcpRacfOrRadius.indexOf ("7773") != -1) {
                            // After a 7773 failure, bit 9 (value 512) is added to conn_state for
                            // the next connect.
                            dsl_startup.conn_state |=  (1<<9);
                        }
                    }
                    else {  // The username or password has to be given.
                        // A search for servers runs only with searchps and ctype 1; the first
                        // reply's metip replaces hostip1, and no reply or an error keeps the old
                        // host.
                        if (dsl_startup.searchps && dsl_startup.ctype == 1) {
                            Vector vServers = null;

                            try {
                                vServers = MeterCl.sendMulticast(dsl_startup.metport, 3000, dsl_startup.mucastttl, 1,dsl_startup.mucastgrp);
                            }
                            catch (Throwable ds_e) {
                                ds_e.printStackTrace();
                            }

                            if (vServers != null && vServers.size() > 0) {
                                PNode pnServer = (PNode)vServers.elementAt(0);
                                dsl_startup.hostip1 = pnServer.readString("metip","localhost");
                                Log.ds_log.m_info("First found HOB Enterprise Access Server at " +  dsl_startup.hostip1);
                            }
                        }

                        // A known user with no password preselects mode 2 in the dialog.
                        if (dsl_startup.user.length() != 0 && dsl_startup.password.length() == 0){

                            iPreselMode = 2; // user given, but password not

                         }


                            // Preset so that only the dialog or an exception from it can clear it;
                            // a false value ends hConnect with null and clears the caller's HlSet
                            // slot.
                            dsl_startup.OK = true;

                        try  {
                            LogonSetDlg LSDlg = new LogonSetDlg(AHM.getNearestFrame(dsp_parentframe), dsp_applet, dsl_startup, res, iPreselMode, bos_rdvpn);

                            LSDlg.toFront();
                            LSDlg.requestFocus();
                            LSDlg.setVisible(true);
                            LSDlg.dispose();
                        } catch (Throwable exc) {
                            exc.printStackTrace();
                            Log.ds_log.m_info("HlSetsvc.hConnect: Processing LogonSetDlg resulted in an exception: " + exc.toString() + ".");
                            dsl_startup.OK = false;
                        }

                        //reset value after Exception processed:
                        iPreselMode = 0;

                        // iPreselMode was reset just above, so only the pass right after a failure
                        // uses a preselection.
                        if (! dsl_startup.OK) {
                            dsp_hlset[0] = null;

                            return (null);
                        }

                        // The plain user and password from the dialog are kept for the local save;
                        // str_orig_password gets the plain text, and the Startup gets the password
                        // encrypted with the user.
                        sUserAfterLogonDialog = dsl_startup.user;
                        sPwAfterLogonDialog = dsl_startup.password;

                        str_orig_password = sPwAfterLogonDialog;
                        dsl_startup.password = HlSet.m_encrypt_password (dsl_startup.password, dsl_startup.user);
                    }

                    // The progress frame reads the resource text plus " LDAP" for ctype 3 or " EA"
                    // otherwise, then " Server...". It is disposed at the start of the failure
                    // handler or after a successful connect.
                    Frame win = new Frame(" HOB Enterprise Access");
                    win.setBackground(Color.lightGray);
                    win.setSize(350,100);
                    win.setIconImage(CHM.getResourceImg(null, "hob/img/EntprAdmin16.png"));
                    String szProgress = res.getString("\u0229");
                    if (dsl_startup.ctype == 3) {
                        szProgress += " LDAP";
                    }
                    else {
                        szProgress += " EA";
                    }
                    szProgress += " Server...";

                    Label text = new Label(szProgress);
                    win.add(text);
                    AHM.centerComponent(win);
                    win.setVisible(true);
                    win.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                    // bPeter records that hostip1 was redirected for toweb, so a failed pass can
                    // put back the real host (sRemIP) before retrying, and the local save can
                    // store it.
                    boolean bPeter = false;
                    sRemIP = "";

                    connected : {
                        try {
                            // For toweb with ctype 1, the connect goes to localhost when a WSP
                            // list exists, otherwise to the applet's host or the host of the
                            // application URL system property under Web Start.
                            if (dsl_startup.ctype == 1 && dsl_startup.toweb && (dsp_applet != null || CHM.bJWS)) {
                                bPeter = true;
                                sRemIP = dsl_startup.hostip1;

                                if (CHM.vRD_VPN != null) {
                                    dsl_startup.hostip1 = "localhost";
                                }
                                else {
                                    if (dsp_applet != null) {
                                        dsl_startup.hostip1 = dsp_applet.getCodeBase().getHost();
                                    }
                                    else if (CHM.bJWS) {
                                        dsl_startup.hostip1 = new URL (System.getProperty("HOB_ApplicationURL")).getHost();
                                        Log.ds_log.m_info("Java WebStart Server: " + dsl_startup.hostip1);
                                    }
                                }
                            }

                            // keep the WSP server list of the previous startup node
                            PNode wspPnode = dsl_startup_node.getNode("SrvListWSP");

                            // connect returns a new node that replaces the startup node; the
                            // SrvListWSP child taken from the old node is added to it.
                            dsp_hlset[0].m_set_parentframe (dsp_parentframe);
                            dsl_startup_node = dsp_hlset[0].connect (dsl_startup);

                            if (wspPnode != null) {
                               dsl_startup_node.addNode(wspPnode);
                            }

                            // After success the RADIUS state is cleared and the identifier set to
                            // -1.
                            dsl_startup.radiusserverstate = "";
                            dsl_startup.radiusidentifier = -1;

                            // A new password from the new-password dialog becomes the current one
                            // only after the connect succeeds.
                            if (! dsl_startup.newpassword.equals("")) {
                                dsl_startup.password = dsl_startup.newpassword;
                                dsl_startup.newpassword = "";
                            }
                            dsl_startup_node.writeString("installdir", InstallDir, ".");

                            if (sso!=null && sso[2] != null){
                                dsl_startup_node.writeString("domain", sso[2], "");
                            }

                            // Only a default-startup connection updates the cached node and
                            // m_hlset, which getInfo and m_get_credentials read later.
                            if (dsp_no_default_startup == null) {     // only if we don't use a special startup profile
                                CHM.set_startup_pnode (dsl_startup_node);
                                m_hlset = dsp_hlset[0];
                            }

                        }
                        catch (Exception ds_e){
                            win.dispose ();

                            String szError = ds_e.toString();

                            // For SSL errors only the text after the last '-' is shown:
                            // "...HSSL-RET-12" shows "12". A box result of 16 opens ErrorSSL.html,
                            // and the loop then retries.
                            if (szError.startsWith("HSSL-RET") || szError.indexOf("HSSL-RET") != -1) {
                                int i = szError.lastIndexOf ('-');
                                szError = szError.substring (i + 1, szError.length ());

                                if (reportMsg (dsp_parentframe, "SSL Error: " + szError, ds_e, "HOB Enterprise Access", 196625, false) == 16) {
                                    CHM.showDoc(CHM.getResourceBundle("hob.hlc.res.RcHlSet"),"ErrorSSL.html", false);
                                }
                            }
                            // We had an error. Are we supposed to make a failsave?
                            else if (bFailSave && (szError.indexOf ("7118") != -1 || szError.indexOf ("ConnectException") != -1 || szError.indexOf ("CommunicationException") != -1)) {

                                // Only error 7118, ConnectException or CommunicationException
                                // switch to fail-save, and only when fail-save is enabled.
                                bStartFailSave = true;
                            }
                            else {
                                // getMessage can be null, so toString is used instead; the chosen
                                // text is also kept as sExcpRacfOrRadius for the next pass.
                                String sExcpMsg = ds_e.getMessage();

                                if (sExcpMsg == null) {
                                    sExcpMsg = ds_e.toString();
                                }

                                String sToDisplay = sExcpMsg;

                                if (sExcpMsg.indexOf ("HOB_RADIUS") != -1) {
                                    PNode pnReplyRadius = null;
                                    String str_pnode = null;
                                    // RADIUS details come from the XML after "<?xml" in the
                                    // message, or from the whole message parsed as a node when
                                    // that marker is missing.
                                    int in_pos = sExcpMsg.indexOf ("<?xml"); //readout XML data from message

                                    if (in_pos != -1)
                                    {
                                        str_pnode = sExcpMsg.substring (in_pos);
                                        pnReplyRadius = new PNode();
                                        pnReplyRadius.decodeXML (str_pnode);
                                    }
                                    else {
                                        pnReplyRadius = new PNode(sExcpMsg.getBytes ("UTF8"));
                                    }

                                    String sReply = pnReplyRadius.readString("radiusreply","");

                                    if (! sReply.equals("")) {
                                        sReply = "\nInfo: " + sReply;
                                    }

                                    int iRadiusCode = pnReplyRadius.readInt("radiuscode", -1);

                                    // Code 3 clears the server state; code 11 stores identifier
                                    // plus one (4 gives 5) and the server state for the next
                                    // connect. Both preselect mode 2.
                                    if (iRadiusCode == 3) {
                                        sToDisplay = res.getString("\u7340") + sReply;
                                        dsl_startup.radiusserverstate = "";
                                        iPreselMode = 2;
                                    }
                                    else if (iRadiusCode == 11) {
                                        sToDisplay = res.getString("\u7341") + sReply;
                                        dsl_startup.radiusidentifier = pnReplyRadius.readInt("radiusidentifier", -1) + 1;
                                        dsl_startup.radiusserverstate = pnReplyRadius.readString("radiusserverstate","");
                                        iPreselMode = 2;
                                    }
                                    else {
                                        sToDisplay = "RADIUS server replied unsupported Code: " + String.valueOf(iRadiusCode) + "  " + sReply;
                                    }
                                }

                                reportMsg (dsp_parentframe, sToDisplay, ds_e, "HOB Enterprise Access", 1, false);

                                // These checks run after the RADIUS choice, so 7012 (mode 1) or
                                // 7014 (mode 2) overrides it.
                                if (szError.indexOf ("7012") != -1) {
                                	iPreselMode = 1;
                                }
    							else if (szError.indexOf("7014") != -1) {
    								iPreselMode = 2; // PW
    							}

                                if (sExcpMsg != null) {
                                    sExcpRacfOrRadius = sExcpMsg;
                                }
                            }

                            // Fail-save sets m_hlset even for a special startup profile, and
                            // updates the cached node only for the default one. Its failure ends
                            // hConnect with null; success leaves the loop, skipping the retry, and
                            // goes on to the local save.
                            if (bStartFailSave) {
                                    Log.ds_log.m_info("processing FailSave...");

                                    dsp_hlset [0] = (HlSet)Class.forName("hob.hlc.FailSave").newInstance();
                                    m_hlset = dsp_hlset [0];

                                    try{
                                        dsl_startup_node = m_hlset.connect (dsl_startup);

                                        if (dsp_no_default_startup == null) {
                                            CHM.set_startup_pnode (dsl_startup_node);
                                        }
                                    }

                                    catch (Exception efs) {
                                        Log.ds_log.m_info("FailSave failed: " + efs.getMessage ());

                                        reportMsg (dsp_parentframe, efs.getMessage (), efs, "HOB Enterprise Access", 1, false);

                                        return null;
                                    }

                                    // Failsave bit 2 in the node marks a fail-save session, which
                                    // later keeps the fail-save file from being rewritten.
                                    dsl_startup_node.writeInt ("failsave", dsl_startup.failsave | 2, 0);

                                 // We won't retry to connect if we are using failsave.
                                 break connected;
                            }

                            if (bPeter) {
                                dsl_startup.hostip1 = sRemIP;
                            }

                            continue try_again;
                        }

                        win.dispose ();
                    }

                    try {
                        // The local file is written only with localsave and the default startup;
                        // it holds savepw, the user, the three LDAP search values from the connect
                        // node, and with savepw the encrypted original password.
                        if (dsl_startup.localsave && dsp_no_default_startup == null) {
                            PNode pNodeTmp = new PNode();
                            pNodeTmp.writeBool("savepw", dsl_startup.savepw, !dsl_startup.savepw);
                            pNodeTmp.writeString("user", dsl_startup.user, null);
                            // LDAP specific
                            pNodeTmp.writeString("ldapsearch_ok_id", dsl_startup_node.readString("ldapsearch_ok_id",""), "");
                            pNodeTmp.writeString("ldapsearch_ok_dn", dsl_startup_node.readString("ldapsearch_ok_dn", ""), "");
                            pNodeTmp.writeString("ldapsearch_ok_attr", dsl_startup_node.readString("ldapsearch_ok_attr", ""), "");

                            // When the user changed after the dialog, the Startup password is
                            // re-encrypted for the new user; the file itself always gets
                            // str_orig_password encrypted with the final user.
                            if (dsl_startup.savepw) {
                                if (sUserAfterLogonDialog != null && !sUserAfterLogonDialog.equals(dsl_startup.user)) {
                                    if (sPwAfterLogonDialog != null) {
                                        dsl_startup.password = HlSet.m_encrypt_password(sPwAfterLogonDialog, dsl_startup.user);
                                    }
                                }

                                pNodeTmp.writeString("password", HlSet.m_encrypt_password (str_orig_password, dsl_startup.user), "");
                            }

                            if (dsl_startup.showadv) {
                                pNodeTmp.writeString ("context", dsl_startup.context, dsl_startup.context + " ");

                                if (dsl_startup.ctype == 1 || dsl_startup.ctype == 3) {
                                    if (dsl_startup.ctype == 1 && (dsp_applet != null || CHM.bJWS)) {
                                        pNodeTmp.writeBool("toweb", dsl_startup.toweb, true);
                                    }

                                    pNodeTmp.writeString("hostip1", dsl_startup.hostip1, dsl_startup.hostip1 + " ");
                                    pNodeTmp.writeString("hostip2", dsl_startup.hostip2, dsl_startup.hostip2 + " ");

                                    // With toweb, the real host saved in sRemIP replaces the
                                    // localhost or code-base host just written, so the file keeps
                                    // the real target.
                                    if (dsl_startup.toweb && ! sRemIP.equals("")) {
                                        pNodeTmp.writeString("hostip1", sRemIP, sRemIP + " ");
                                    }

                                    pNodeTmp.writeInt ("port", dsl_startup.port, dsl_startup.port + 1);
                                }
                            }

                            CHM.saveLFile(pNodeTmp.toByteArray(), szFilepath, 0, -1);
                        }
                    }
                    catch (Exception e) {
                        // saving the local settings failed; the connection itself is kept
                    }

                    break; // everything went well; finish this loop
                } // ..while
            }
            else { //autologon

                // Same host substitution as in the dialog path; autologon never retries, so the
                // real host is not put back.
                if (dsl_startup.ctype == 1 && dsl_startup.toweb && (dsp_applet != null || CHM.bJWS)) {
                    if (CHM.vRD_VPN == null && dsp_applet != null) {
                        dsl_startup.hostip1 = dsp_applet.getCodeBase().getHost();
                    }
                    else if (CHM.vRD_VPN == null) {   // Web Start
                        dsl_startup.hostip1 = new URL (System.getProperty("HOB_ApplicationURL")).getHost();
                        Log.ds_log.m_info("Java WebStart Server: " + dsl_startup.hostip1);
                    }
                    else {
                        dsl_startup.hostip1 = "localhost";
                    }
                }

                // Holds the stored form of the password used for this autologon.
                sPwAutologon = dsl_startup.password; // password for last logon to server

                try  {
                    // Outside RD-VPN, a password that is not a hash is decrypted so
                    // str_orig_password holds the plain text.
                    if (! CHM.bo_rdvpn && ! HlSet.isPasswordHOBHash (dsl_startup.password, dsl_startup.user)) {
                        str_orig_password = HlSet.m_decrypt_password (dsl_startup.password, dsl_startup.user);
                    }

                    // keep the WSP server list of the previous startup node
                    PNode wspPnode = dsl_startup_node.getNode("SrvListWSP");
                    // The SrvListWSP child of the old node is copied into the node returned by
                    // connect, as in the dialog path.
                    dsl_startup_node = dsp_hlset[0].connect (dsl_startup);
                    dsl_startup_node.writeString("installdir", InstallDir, ".");

                    if (wspPnode != null) {
                        dsl_startup_node.addNode(wspPnode);
                    }

                    if (sso!=null && sso[2] != null){
                        dsl_startup_node.writeString("domain", sso[2], "");
                    }

                    if (dsp_no_default_startup == null) {     // only if we don't use a special startup profile
                        CHM.set_startup_pnode (dsl_startup_node);
                        m_hlset = dsp_hlset [0];
                    }
                }

                catch (HOBException ds_e) {
                    // The error code becomes the message text, and a box result of 16 opens
                    // ErrorComm.html for that code. The caller's HlSet slot is cleared only for
                    // the default startup.
                    if (reportMsg (dsp_parentframe, Integer.toString(ds_e.error_code), ds_e, "HOB Enterprise Access", 196625, false) == 16) {
                        CHM.showDoc(CHM.getResourceBundle("hob.hlc.res.RcHlSet"),"ErrorComm.html", "_blank", Integer.toString(ds_e.error_code));
                    }

                    if (dsp_no_default_startup == null) {
                        dsp_hlset [0] = null;
                    }

                    return (null);
                }

                catch (Exception ds_e){
                    String szError = ds_e.toString();

                    if (szError.startsWith("HSSL-RET") || szError.indexOf("HSSL-RET") != -1) {
                        int i = szError.lastIndexOf ('-');
                        szError = szError.substring (i + 1, szError.length ());

                        if (reportMsg (dsp_parentframe, "SSL Error: " + szError, ds_e, "HOB Enterprise Access", 196625, false) == 16) {
                            CHM.showDoc(CHM.getResourceBundle("hob.hlc.res.RcHlSet"),"ErrorSSL.html", false);
                        }

                        dsp_hlset[0] = null;

                        return (null);
                    }
                    // We had an error. Are we supposed to make a failsave session instead?
                    else if (! bFailSave || (szError.indexOf ("7118") == -1 && szError.indexOf ("ConnectException") == -1 && szError.indexOf ("CommunicationException") == -1)) {


                        String sToDisplay = szError;



                        if (szError.indexOf ("7207") != -1) {
                            sToDisplay += res.getString("\u7301");
                        }

                        if (szError.indexOf ("HOB_RADIUS") != -1) {
                            PNode pnReplyRadius = null;
                            // Here the whole exception text is parsed as a node, unlike the dialog
                            // path, which first looks for "<?xml".
                            pnReplyRadius = new PNode(szError, null);

                            String sReplyMsg = pnReplyRadius.readString("radiusreply","");

                            if (! sReplyMsg.equals("")) {
                                sReplyMsg = "\nInfo: " + sReplyMsg;
                            }

                            int iRadiusCode = pnReplyRadius.readInt("radiuscode",-1);

                            if (iRadiusCode == 3) {
                                sToDisplay = res.getString("\u7340") + sReplyMsg;
                            }
                            else if (iRadiusCode == 11) {
                                sToDisplay = res.getString("\u7341") + "\n" + res.getString("\u7342");
                            }
                            else {
                                sToDisplay = "RADIUS server replied unsupported code: " + String.valueOf(iRadiusCode) + "  " + sReplyMsg;
                            }
                        }

                        reportMsg (dsp_parentframe, sToDisplay, ds_e, "HOB Enterprise Access", 196609, false);
                        dsp_hlset [0] = null;

                        return (null);
                    }
                    else {
                            // Mirrors the dialog path: FailSave replaces the HlSet and m_hlset,
                            // and failsave bit 2 is written into the resulting node.
                            Log.ds_log.m_info(szError);
                            Log.ds_log.m_info("processing FailSave...");

                            dsp_hlset [0] = (HlSet)Class.forName("hob.hlc.FailSave").newInstance();
                            m_hlset = dsp_hlset [0];

                            try {
                                dsl_startup_node = m_hlset.connect (dsl_startup);

                                if (dsp_no_default_startup == null) {
                                    CHM.set_startup_pnode (dsl_startup_node);
                                }
                            }

                            catch (Exception efs) {
                                Log.ds_log.m_info("FailSave failed: " + efs.getMessage ());

                                reportMsg (dsp_parentframe, null, efs, "HOB Enterprise Access", 1, false);

                                if (dsp_no_default_startup == null) {
                                    dsp_hlset[0] = null;
                                }

                                return (null);
                            }
                        dsl_startup_node.writeInt ("failsave", dsl_startup.failsave | 2, 0);
                    }
                }
            }

            //Write VALID password hash into node, if existing.

            char[][] ppchPwd = new char[1][];
            ppchPwd[0] = null;

            // Both paths end here with the final password: AUrps2's result becomes the "pw"
            // attribute, and a failed conversion removes any "pw".
            if (HlSet.AUrps2 (dsl_startup.password.toCharArray(), dsl_startup.user.toCharArray(), ppchPwd)) {
                dsl_startup_node.writeString ("pw", new String (ppchPwd[0]), "");
            }
            else {
                dsl_startup_node.delAttr ("pw");
            }


            // metering may be disabled by the state
            if ((iState & 2) == 2)  {
                  dsl_startup.metstatus = 0;
                  Log.ds_log.m_info("Metering disabled");
            }

            // Metering runs when metstatus has bit 1 or 2. For ctype 1 with bit 2, ishostip and
            // port come from the connect node (port 13270 by default), and an empty IP falls back
            // to hostip1.
            if ((dsl_startup.metstatus & 1) == 1 || (dsl_startup.metstatus & 2) == 2) {
                try {
                     String szMetIP = dsl_startup.metip;
                     int iMetPort = dsl_startup.metport;

                     if (dsl_startup.ctype == 1 && (dsl_startup.metstatus & 2) == 2) {
                        szMetIP = dsl_startup_node.readString("ishostip", "");
                        iMetPort = dsl_startup_node.readInt("port", 13270);
                     }

                     if (szMetIP.equals(""))
                         szMetIP = dsl_startup.hostip1;

                     // The old client is stopped first, so two clients never report at once.
                     if (mcAkt != null) {
                         mcAkt.bStopMeterCl = true;
                         mcAkt.wakeUp();
                         mcAkt = null;
                     }

                    mcAkt = new MeterCl(szMetIP, iMetPort,
                      dsl_startup_node.readString("fn", ""),
                      AHM.getNearestFrame(dsp_parentframe),
                      res.getString("\u8050"),
                      dsl_startup);

                }
                catch (Throwable exc) {
                  Log.ds_log.m_info("HlSetSvc: Start of metering failed. " + exc);

                  if (! bAlreadyDisplayed) {
                    MessageDialog.messageBox(AHM.getNearestFrame(dsp_parentframe), "HOB Enterprise Access", res.getString("\u8050"), 131073);
                    bAlreadyDisplayed = true;
                  }
                }
            }
            else {
                if (mcAkt != null) { // stop it
                    mcAkt.bStopMeterCl = true;
                    mcAkt.wakeUp();
                    mcAkt = null;
                }
            }


            // The fail-save file is written only when fail-save is enabled and this session is not
            // itself fail-save (bit 2). A failed write is only logged.
            if (bFailSave && (dsl_startup_node.readInt ("failsave", 0) & 2) != 2) {
                try {
                    pnFailSave = new PNode();
                    pnFailSave.setName("FailSave");

                    // Connect node cleaning from starter password
                    PNode pnConnect = (PNode)dsl_startup_node.clone();
                    pnConnect.setName ("connect");
                    pnConnect.delAttr ("pw"); // remove password HASH from the FailSave
                    
                    String sPw = pnConnect.readString ("password", "");
                    
                    if (! sPw.equals ("") && HlSet.isPasswordHOBHash (sPw, pnConnect.readString ("user", "guest")))
                    {
                        pnConnect.writeString ("password", dsl_startup.password, "");
                    }
                    
                    pnFailSave.addNode(pnConnect);
                    CHM.saveLFile (pnFailSave.toByteArray (), sFileFailSave, 0, -1, false);
                }
                catch (Exception e) {
                      Log.ds_log.m_info("HlSetSvc FailSave: Cannot save file " + sFileFailSave + " " + e.getMessage());
                }
            }



            // The password change tool starts only after a connection; its failure is logged and
            // does not change the result.
            if (dsl_startup.change_pw) {
                m_change_password ();
            }

            // Always the node from the last successful connect, normal or fail-save; every failure
            // path has already returned null or thrown.
            return (dsl_startup_node);
    }


    /**
     * Starts {@link hob.hlc.createuser.ChangePwd}.
     */
    private static void m_change_password () {
        // ChangePwd runs with the nearest frame of no component; any exception is logged at level
        // 800 and the method returns normally.
        try {
            ChangePwd.main (AHM.getNearestFrame(null), null);
        }
        catch (Exception ds_e) {
            Log.ds_log.m_log (null, 800, "Failed to start 'Change User Password Utility'", null, ds_e);
        }
    }



    /**
     *  This method is called for performing a disconnect from the host.
     *
     *  @param  ds_hlset the host connection specific object, may be null.
     *
     */

    public static synchronized void hDisconnect(HlSet ds_hlset) throws Exception {
        // A null HlSet does nothing; exceptions from disconnect reach the caller unchanged, and
        // neither m_hlset nor the meter client is cleared.
        if (ds_hlset != null) {
            try {
                ds_hlset.disconnect ();
            }

            catch (Exception ds_e) {
                throw ds_e;
            }
        }
    }

    /**
     * Reports a protocol session becoming active or inactive to the current meter client; it does
     * nothing while metering is off.
     */
    public static void updateSessionStatus(int iProt, boolean bActive) {
        MeterCl dsl_mc = mcAkt;   // read once: hConnect may clear it meanwhile
        if (dsl_mc != null) dsl_mc.statusChanged(iProt,bActive);
    }

    /**
     * Wrapper for reporting exceptions or dialogs, dependent on iModeReport.
     * Can log the message, show it in a message box and throw it as exception.
     *
     * @param fParent shows MessageDialog above the nearest frame of this component.
     * @param sMsg message content of dialog; if null, the message of ds_throwable is used
     * @param ds_throwable the exception to report
     * @param sMsgboxTitle title of the message box; a default title is used if empty
     * @param iParaMsgbox int bitmask passed to MessageDialog.messageBox.
     * @param bSuppressException if true, no exception is thrown
     * @return the result of the message box, or -1
     */
    protected static int reportMsg(Frame fParent, String sMsg, Throwable ds_throwable, String sMsgboxTitle, int iParaMsgbox, boolean bSuppressException) throws Exception {
        int iRet = -1;
        // Mode 0 returns -1 at once, with no log, box or exception.
        if (iModeReport == 0) return iRet;

        // A null message falls back to the throwable's message, or to "" when there is none.
        if (sMsg == null) {
            if (ds_throwable != null)
                sMsg = ds_throwable.getMessage();
            else
                sMsg = "";
        }

        if ((iModeReport & 1) == 1) Log.ds_log.m_log(null, 900, sMsg, null, null);
        // The bits combine: mode 6 shows the box and then throws with the same text unless
        // bSuppressException is set; without bit 2 the result stays -1.
        if ((iModeReport & 2) == 2) {
            if (sMsgboxTitle == null || sMsgboxTitle.equals("")) sMsgboxTitle = "HOB Enterprise Access";
            iRet = MessageDialog.messageBox(AHM.getNearestFrame(fParent), sMsgboxTitle, sMsg, iParaMsgbox);
        }
        if ((iModeReport & 4) == 4 && !bSuppressException) throw new Exception(sMsg);

        return iRet;
    }



    // Shows the dialog for entering a new password.

    private static boolean setupNewPwRACF (Frame frm, Startup[] pStp, String str_title) {
        // The dialog writes the new password into the one-slot array; null afterwards means it was
        // cancelled or could not be shown.
        String[] pszPW = new String[1];
        pszPW[0] = null;

        try {
            Dialog dlg = null;
            String strl_dlg_path = "hob.hlc.utilc.DlgNewPW";

            if (str_title == null) {
                dlg = new DlgNewPW (AHM.getNearestFrame(frm), pszPW );
            }
            else {
                dlg = new DlgNewPW (AHM.getNearestFrame(frm), pszPW, str_title);
            }

            // Being modal, setVisible blocks until the dialog closes, so pszPW is read only after
            // the user finished.
            dlg.setModal (true);
            AHM.centerComponent (dlg);
            dlg.setVisible (true);
        }
        catch (Exception e) {
            e.printStackTrace ();
            Log.ds_log.m_log (null, 1000, e.getMessage(), null, e);
            return (false);
        }

        if (pszPW[0] == null) {
            return (false);
        }

        // The current and the new password are both transformed by AUrps1 keyed with the user;
        // each is replaced only when its call returns true.
        pStp[0].newpassword = pszPW[0];

        char[][] ppchPwdRACF = new char[1][];
        ppchPwdRACF[0] = null;

        if (HlSet.AUrps1 (pStp[0].password.toCharArray(), pStp[0].user.toCharArray(), ppchPwdRACF)) {
            pStp[0].password = new String (ppchPwdRACF[0]);
        }

        // Cleared so a failed second call cannot leave the first call's result in the slot.
        ppchPwdRACF[0] = null;

        if (HlSet.AUrps1 (pStp[0].newpassword.toCharArray(), pStp[0].user.toCharArray(), ppchPwdRACF)) {
            pStp[0].newpassword = new String (ppchPwdRACF[0]);
        }

        return (true);
    }
}
