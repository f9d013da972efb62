package hob.tools;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A ResourceBundle whose subclasses fill a table with {@link #put} from {@link #getContents()}.
 * getContents is called once, on the first lookup.
 */
public abstract class HashtableResourceBundle extends ResourceBundle {

   private Hashtable<String, Object> dsc_table;

   /** Fills the bundle by calling put for every key. */
   protected abstract void getContents();

   /** Adds or replaces one entry. */
   protected void put(String strp_key, String strp_value) {
      m_table().put(strp_key, strp_value);
   }

   @Override
   protected Object handleGetObject(String strp_key) {
      return m_table().get(strp_key);
   }

   @Override
   protected Set<String> handleKeySet() {
      return m_table().keySet();
   }

   @Override
   public Enumeration<String> getKeys() {
      Set<String> dsl_keys = new HashSet<String>(m_table().keySet());
      if (parent != null)
         dsl_keys.addAll(parent.keySet());
      return Collections.enumeration(dsl_keys);
   }

   // The table is created before getContents runs, so the puts inside it land there.
   private synchronized Hashtable<String, Object> m_table() {
      if (dsc_table == null) {
         dsc_table = new Hashtable<String, Object>();
         getContents();
      }
      return dsc_table;
   }
}
