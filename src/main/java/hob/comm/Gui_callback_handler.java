package hob.comm;

import hob.tools.logging.Log;

import java.awt.Component;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Supplies the token PIN to a KeyStore login. A given password is used; without one the user
 * is asked with the PIN dialog. Text output from the provider is logged.
 */
public class Gui_callback_handler implements CallbackHandler {

   private final Component dsc_comp;
   private final String strc_password;
   private final String strc_message;

   /**
    * @param dsp_comp parent for the PIN dialog
    * @param strp_password PIN to answer with; null or empty asks the user
    * @param strp_message text logged when the user is asked, instead of the provider's prompt
    */
   public Gui_callback_handler(Component dsp_comp, String strp_password, String strp_message) {
      dsc_comp = dsp_comp;
      strc_password = strp_password;
      strc_message = strp_message;
   }

   /** Answers PasswordCallback, logs TextOutputCallback; a cancelled PIN dialog ends the login. */
   @Override
   public void handle(Callback[] dsrp_callbacks) throws IOException, UnsupportedCallbackException {
      for (Callback dsl_cb : dsrp_callbacks) {
         if (dsl_cb instanceof PasswordCallback) {
            PasswordCallback dsl_pc = (PasswordCallback) dsl_cb;
            String strl_pin = strc_password;
            if (strl_pin == null || strl_pin.isEmpty()) {
               Log.ds_log.m_info("Gui_callback_handler - asking for PIN: " + ((strc_message != null) ? strc_message : dsl_pc.getPrompt()));
               // The dialog is modal and returns from its constructor when closed.
               strl_pin = new Pin_dialog(dsc_comp).getPin();
               if (strl_pin == null)
                  throw new IOException("PIN entry cancelled");
            }
            dsl_pc.setPassword(strl_pin.toCharArray());
         }
         else if (dsl_cb instanceof TextOutputCallback) {
            TextOutputCallback dsl_tc = (TextOutputCallback) dsl_cb;
            int iml_level = (dsl_tc.getMessageType() == TextOutputCallback.ERROR) ? 1000
                  : (dsl_tc.getMessageType() == TextOutputCallback.WARNING) ? 900 : 800;
            Log.ds_log.m_log(null, iml_level, "Gui_callback_handler - " + dsl_tc.getMessage(), null, null);
         }
         else {
            throw new UnsupportedCallbackException(dsl_cb);
         }
      }
   }
}
