import hob.hlc.HlSet;
import hob.hlc.HlSetsvc;
import hob.tools.CHM;
import hob.tools.PNode;

import java.util.Vector;

/**
 * Logs on to the local store examples/portal.db through HlSetsvc.hConnect (autologon; store and user from
 * the startup options file, password and other options from the command line) and prints a settings file
 * read with getfiles: the user's own copy first, then those of its groups and trees. From the project root:
 * <pre>
 * mvn -B -q compile
 * java -cp target/classes examples/LocalStoreExample.java -sexamples/startup.hxml -palice hello.txt
 * </pre>
 */
public class LocalStoreExample {

   public static void main(String[] strrp_args) throws Exception {
      CHM.setSysParam(strrp_args, null);
      HlSetsvc.iModeReport = 5;                  // log errors and throw them, no message box
      HlSet[] dsrl_set = new HlSet[1];
      PNode dsl_node = HlSetsvc.hConnect(null, null, strrp_args, null, dsrl_set);
      if (dsl_node == null) {
         System.out.println("No logon (autologon needs a user in the startup options)");
         return;
      }
      System.out.println("Logged on as " + dsl_node.readString("dn", "") + " (" + dsl_node.readString("id", "") + ")");
      String strl_name = strrp_args[strrp_args.length - 1];
      if (strl_name.startsWith("-"))
         strl_name = "hello.txt";
      Vector dsl_got = dsrl_set[0].getfiles(null, new String[] {strl_name}, new int[] {2})[0];
      for (int inl_i = 0; inl_i < dsl_got.size(); inl_i += 3) {
         byte[] byrl_data = (byte[]) dsl_got.get(inl_i + 2);
         System.out.println(dsl_got.get(inl_i + 1) + ": " + ((byrl_data == null) ? "(none)" : new String(byrl_data, "UTF-8")));
      }
      HlSetsvc.hDisconnect(dsrl_set[0]);
   }
}
