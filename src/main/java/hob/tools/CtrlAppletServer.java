package hob.tools;

/**
 * Holds the logon credentials delivered by the page that started the program when it runs
 * outside an applet. There is an instance only once one has been registered.
 */
public class CtrlAppletServer {

   private static CtrlAppletServer dsg_instance;

   private final String strc_username;
   private final String strc_password;

   public CtrlAppletServer(String strp_username, String strp_password) {
      strc_username = strp_username;
      strc_password = strp_password;
   }

   /** Registers the instance m_get_instance returns; null removes it. */
   public static synchronized void m_set_instance(CtrlAppletServer dsp_instance) {
      dsg_instance = dsp_instance;
   }

   /** Returns the registered instance, or null. */
   public static synchronized CtrlAppletServer m_get_instance() {
      return dsg_instance;
   }

   public String m_get_username() {
      return strc_username;
   }

   public String m_get_password() {
      return strc_password;
   }
}
