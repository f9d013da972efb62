package hob.tools;

import java.util.Vector;

/**
 * Startup options of a logon. Every public field maps to the attribute of the same name of the
 * startup node (see CHM.serial / CHM.deserObj); the initial values below are the defaults, and
 * attributes equal to them are left out when the object is written.
 */
public class Startup {

   // connection
   public int ctype = 0;                      // 0 lfset, 1 cipset, 2 Webset, 3 LDAP, 4 fkset
   public String hostip1 = "localhost";
   public String hostip2 = "";                // "" = no backup server
   public int port = 13270;
   public boolean secure = false;
   public boolean toweb = true;               // connect through the delivering web server
   public int conf_wsp = 0;
   public Vector vWSPSrvList = null;          // host, port, host, port, ... (from SrvListWSP)
   public int http_proxy_state = 0;           // 0 none, 1 automatic, 2 http_proxy_ip:http_proxy_port
   public String http_proxy_ip = "";
   public int http_proxy_port = 8080;
   public int conn_state = 0;
   public int conncnfps = 0;
   public int inherit = 3;

   // user and logon dialog
   public String user = "";
   public String password = "";               // encrypted (HlSet.AUrps1)
   public String newpassword = "";
   public String context = "";
   public boolean autologon = false;
   public boolean sysuser = false;
   public boolean sso = false;
   public boolean computername = false;
   public boolean userfromurl = false;
   public boolean createuser = false;
   public boolean change_pw = false;
   public boolean savepw = false;
   public boolean showsavpw = false;
   public boolean showadv = true;
   public boolean localconfig = false;
   public boolean localsave = false;
   public boolean searchps = false;
   public boolean OK = false;
   public String logonDlgTitle = "";
   public String managerof = "";

   // local files, web profile, failsave
   public String basepath = ".";
   public String installdir = ".";
   public String specinstalldir = "";
   public boolean splittdatabase = false;
   public String filepath = "";
   public String weburl = "";
   public boolean web_do_auth = false;
   public boolean writeenable = true;
   public int writeto = 0;
   public int failsave = 0;
   public String failsavename = "";

   // LDAP
   public int srvtype = 0;
   public String ldaproot = "";
   public String ldapuserprefix = "";
   public String ldapsearchattr = "";
   public String ldapsearchuser = "";
   public String ldapsearchuserpw = "";
   public String ldapsearchuserstart = "";
   public String ldapsearch_ok_attr = "";
   public String ldapsearch_ok_dn = "";
   public String ldapsearch_ok_id = "";
   public String ldapgroupDN = "";
   public String ldapgroupmemberattr = "";
   public String ldapkeygroup = "";
   public String ldapkeymember = "";
   public String ldapkeymembership = "";
   public String ldapkeyuser = "";
   public String storageBase = "";
   public int ldaptimeout = 0;
   public boolean ldapinsertoc = false;
   public boolean ldap_pw_sha = false;
   public boolean disable_paged_search = false;

   // Kerberos, RADIUS
   public int kerb5_state = 0;
   public String kerb5_kdc = "";
   public String kerb5_realm = "";
   public int radiushashexpires = 0;          // minutes since the epoch, 0 = never
   public int radiusidentifier = 0;
   public String radiusserverstate = "";

   // SSL
   public int load_cert_appl = 1;             // 0 class path first, 1 local files first
   public int action_untrusted_cert = 0;
   public int user_keystore = 0;
   public int pkcs11_library_type = 0;
   public boolean use_MS_keystore = false;
   public int sec_provider = 0;               // CHM.getSSLsock: 0 JSSE (hob.comm.Sec_jssl), 1 the separate SSL library (hob.comm.sec)

   // metering, multicast search, tracing
   public int metstatus = 0;
   public String metip = "";
   public int metport = 13270;
   public String mucastgrp = "";
   public int mucastttl = 1;
   public int dotrace = 0;
   public String tcptrace = "";

   public Startup() {
   }
}
