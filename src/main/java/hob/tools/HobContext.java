package hob.tools;

import java.util.HashMap;

/**
 * Process-wide table of named features (key to object), through which subsystems share
 * objects such as the running applet or Kerberos data.
 */
public class HobContext {

   private static final HashMap<String, Object> dsg_features = new HashMap<String, Object>();

   /** Sets a feature; a null value removes it. */
   public static void setFeature(String strp_key, Object dsp_value) {
      synchronized (dsg_features) {
         if (dsp_value == null)
            dsg_features.remove(strp_key);
         else
            dsg_features.put(strp_key, dsp_value);
      }
   }

   /** Returns the feature, or null if it is not set. */
   public static Object getFeature(String strp_key) {
      return getFeature(strp_key, null);
   }

   /** Returns the feature, or dsp_default if it is not set. */
   public static Object getFeature(String strp_key, Object dsp_default) {
      synchronized (dsg_features) {
         Object dsl_value = dsg_features.get(strp_key);
         return (dsl_value == null) ? dsp_default : dsl_value;
      }
   }

   /** Removes the feature and returns its value, or null if it was not set. */
   public static Object removeFeature(String strp_key) {
      synchronized (dsg_features) {
         return dsg_features.remove(strp_key);
      }
   }
}
