// Stand-in for the terminal emulator's English message bundle (outside code, not served).
package hob.te.res;

import hob.tools.HashtableResourceBundle;

/**
   English definition file
**/
public class RcTESat_en extends HashtableResourceBundle {
  /**
     Fills this bundle with the English message strings.
   */
  protected final void getContents() {
    put("\u053d", "Kerberos logon failed. Single sign-on needs Java 1.5 or later.");
  }
}
