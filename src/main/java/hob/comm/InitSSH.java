/*
 * Prepares an SSH connection request. connect_ssh_prep fills the caller's hashtable under integer
 * keys with user, password, terminal type, host, screen size, parent frame and newline mode. These
 * come from the session's Soul and its schemes and, unless public-key authentication is
 * configured, from a user/password dialog. get_ssh_info builds the client configuration text and
 * the known-hosts text from files in an HlSet, with password-only defaults when none are found.
 */
package hob.comm;

import hob.hlc.HlSet;
import hob.te.SCVTTELNET;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.Soul;
import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.Component;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class for initializing an SSH connection.<br>
 */
public final class InitSSH
{

  /**
   * Static, so it is shared by all calls; each connect_ssh_prep call replaces it before using it.
   */
  static String[] userPwd;

  /**
   * Prepare the request hashtable with user name, password, scheme display ...
   * @param a_comp parent component for user/password dialog
   * @param a_ht_ssh request hashtable for SSH call
   */
  public static void connect_ssh_prep(Component a_comp, Hashtable a_ht_ssh)
      throws Exception
  {
    // Terminal type:
    String strDev= "xterm";
    Soul soul =(Soul)a_ht_ssh.get("soul");
    SchDisp schemeDisplay =(SchDisp)soul.getScheme(228613);
    
    SchConn schemeConn = soul.getActiveConnScheme();
    /* for ssh use telnet extension */
    SCVTTELNET tns = (SCVTTELNET)schemeConn.getSubConnection();
    // Reset first so that UTF-8 is on only for terminal setting 7.
    soul.getComm().ds.bo_utf8 = false;
    
    // When termTypeNeg is 1 the custom string from the telnet settings is sent. Otherwise the
    // terminal number maps to a name: 3 gives VT220, 7 gives VT100 with UTF-8, and any unlisted
    // number gives VT320.
    int TermType = tns.termTypeNeg;
    
    if (TermType == 1) 
      strDev = tns.custData;
    else
    {
      TermType = schemeConn.terminal;
      switch ( TermType )
      {
        case 0 : strDev = "VT525"; break;
        case 1 : strDev = "VT420"; break;
        case 2 : strDev = "VT340"; break;
        case 3 : strDev = "VT220"; break;
        case 4 : strDev = "VT100"; break;
        case 5 : strDev = "VT52"; break;
        case 6 : strDev = "xterm"; break;
        case 7 : strDev = "VT100";
                 soul.getComm().ds.bo_utf8 = true;
                 break;
        default : strDev = "VT320";
      }// switch
    }

    String host = (String)a_ht_ssh.get("host");
      
    // Filled for each session, so no session starts with another session's user and password.
    {
      userPwd = new String[3];
      userPwd[0] = soul.getUserName();
      userPwd[1] = soul.getUserPwd();
      userPwd[2] = "HOB - SSH";
    }
    // don't ask for password, when using PK autentification
    String str_config = (String)a_ht_ssh.get (new Integer(6));
    // The dialog is skipped only when key 6 holds a configuration containing
    // pubkeyauthentication=yes; the Soul's stored user and password are then used as they are.
    if(str_config == null || str_config.indexOf("pubkeyauthentication=yes") == -1)
    {
      // The dialog writes its result back into userPwd. After Cancel, index 0 is null, and the
      // Hashtable.put below then throws NullPointerException.
      new DlgUserPwd(AHM.getNearestFrame(a_comp),userPwd);
    }
    a_ht_ssh.put(new Integer(1), userPwd[0]);
    a_ht_ssh.put(new Integer(2), userPwd[1]);
    a_ht_ssh.put(new Integer(7), strDev);
    a_ht_ssh.put(new Integer(8), host);
    a_ht_ssh.put(new Integer(4), new Integer(schemeDisplay.cols));
    a_ht_ssh.put(new Integer(3), new Integer(schemeDisplay.rows));
    /* Frame nearest */
    a_ht_ssh.put(new Integer(10) /* parent frame */, AHM.getNearestFrame(a_comp));
    a_ht_ssh.put(new Integer(12) /* newlinemode*/, schemeDisplay.newlineMode);
  }

  /**
   * Read ssh specific informations from an hlSet
   */
  public static String[] get_ssh_info(HlSet hlSet) throws Exception
  {
    // Defaults to password authentication with public keys off and no strict host key check; these
    // apply when no hobe file content is found.
    String confHost = new String("stricthostkeychecking=no\n"+
                                 "preferredauthentications=password,publickey\n"+
                                 "pubkeyauthentication=no\n"+
                                 "passwordauthentication=yes\n");
    String knownHosts = "#\n";
    try
    {
      String[] sFileNames = { "hobe","hobf" };
      int[] iAttrTyp = { 2, 2 };

      Vector[] vecFiles = hlSet.getfiles(null, sFileNames, iAttrTyp);
      for (int iIndex = 0; iIndex<2; iIndex++)
      {
        // Because of k += 2 plus the loop's k++, only elements 2, 5, 8 and so on are read, that is
        // every third element from index 2.
        for (int k = 0; k < vecFiles[iIndex].size(); k++)
        {
          k+=2;
          byte[] tmpArray = (byte[])vecFiles[iIndex].elementAt(k);
          if (tmpArray!=null)
          {
            if (iIndex==0) // "hobe"
            {
              // The first non-null hobe entry replaces the whole default configuration and ends
              // the hobe scan; all non-null hobf entries are added to the known-hosts text.
              confHost = new String(tmpArray);
              break;
            }
            else // hobf
              knownHosts = knownHosts + new String(tmpArray);
          }
        }
      }
      // Added whatever the source of the configuration, so the private key file in the home
      // directory and a single password prompt always apply.
      confHost += "identityfile2="+CHM.m_OurHome+File.separator+"SSHprivate.key\n";
      confHost += "numberofpasswordprompts=1\n";
    }
    catch (Exception exc)
    {
      // The error is printed and rethrown, so callers get no partial result.
      System.out.println("Cannot read SSH Settings :"+ exc );
      throw exc;
    }

    String[] sRet = new String[2];
    sRet[0] = confHost;
    sRet[1] = knownHosts;
    return sRet;
  }


} // InitSSH
