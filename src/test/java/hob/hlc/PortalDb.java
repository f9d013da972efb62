package hob.hlc;

import hob.tools.CHM;
import hob.tools.PNode;
import hob.tools.Startup;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

/**
 * Builds a small local store (portal.db) for tests, the way an installation starts: a minimal index with
 * the root organisation "firm" (o1010) and its administrator "admin" (u1011), from which the admin creates
 * the rest through lfset. Other tests may call it.
 */
public class PortalDb {

   public static final String ADMIN_PW = "admin", USER_PW = "alice";

   /**
    * Writes the minimal store below dsp_dir: portal.db/ui.exml (index, next ID number inp_counter),
    * the folders of firm and admin, and easerver/hlserver.xml (context "users,firm", createuser as given).
    * Returns the path of portal.db.
    */
   public static String m_minimal(Path dsp_dir, int inp_counter, boolean bop_createuser) throws Exception {
      Path dsl_db = dsp_dir.resolve("portal.db");
      PNode dsl_index = new PNode();
      dsl_index.writeInt("counter#", inp_counter, 1010);
      PNode dsl_firm = dsl_index.getNode("firm");
      dsl_firm.writeString("#", "o1010", null);
      dsl_firm.writeString("admin", "u1011", null);
      byte[][] byrrl_coded = new byte[1][];
      HlSet.SUrps3(dsl_index.toByteArray(), byrrl_coded);
      Files.createDirectories(dsl_db);
      Files.write(dsl_db.resolve("ui.exml"), byrrl_coded[0]);
      m_item(dsl_db, "firm", "o1010", "firm", "o1010");
      PNode dsl_admin = m_item(dsl_db, "admin", "u1011", "admin,firm", "u1011,o1010");
      dsl_admin.writeString("password", HlSet.m_encrypt_password(ADMIN_PW, "admin"), "");
      dsl_admin.writeBool("asadmin", true, false);
      dsl_admin.writeBool("issuperadmin", true, false);
      Files.write(dsl_db.resolve("u1011/hlserver.hxml"), dsl_admin.toByteArray());
      PNode dsl_srv = new PNode("hlserver", null);
      dsl_srv.bXML = true;
      dsl_srv.writeInt("inherit", 3, -1);
      dsl_srv.writeString("context", "users,firm", "");
      dsl_srv.writeBool("createuser", bop_createuser, false);
      Files.createDirectories(dsp_dir.resolve("easerver"));
      Files.write(dsp_dir.resolve("easerver/hlserver.xml"), dsl_srv.toByteArray());
      return dsl_db.toString();
   }

   // Writes the item file as createnode does (fn = dn here).
   private static PNode m_item(Path dsp_db, String strp_name, String strp_id, String strp_dn, String strp_dnid) throws Exception {
      PNode dsl_item = new PNode(strp_name, null);
      dsl_item.writeString("fn", strp_dn, "");
      dsl_item.writeString("dn", strp_dn, "");
      dsl_item.writeString("dnid", strp_dnid, "");
      Files.createDirectories(dsp_db.resolve(strp_id));
      Files.write(dsp_db.resolve(strp_id + "/hlserver.hxml"), dsl_item.toByteArray());
      return dsl_item;
   }

   /**
    * Builds the minimal store and lets the admin create, through lfset: container "users" in firm (c1012),
    * user "alice" in users (u1013), group "staff" in firm (g1014) with alice as member, and the settings file
    * "hello.txt" of alice, users, staff and firm. Returns the path of portal.db.
    */
   public static String m_make(Path dsp_dir) throws Exception {
      String strl_db = m_minimal(dsp_dir, 1012, false);
      HlSet dsl_set = m_logon(m_startup(strl_db, "admin", ADMIN_PW, "firm", 0));
      dsl_set.createnode("firm", "users", 'c', null);
      HashMap dsl_map = new HashMap();
      dsl_map.put("userPassword", USER_PW);
      String strl_user = dsl_set.createnode("users,firm", "alice", 'u', dsl_map);
      String strl_group = dsl_set.createnode("firm", "staff", 'g', null);
      PNode dsl_user = new PNode((byte[]) dsl_set.getfiles(strl_user, new String[] {"hlserver.hxml"}, new int[] {0})[0].get(2));
      dsl_user.getNode("memberof").writeString(strl_group, "staff,firm", null);
      PNode dsl_group = new PNode((byte[]) dsl_set.getfiles(strl_group, new String[] {"hlserver.hxml"}, new int[] {0})[0].get(2));
      dsl_group.getNode("member").writeString(strl_user, "alice,users,firm", null);
      dsl_set.putfiles(null, new String[] {"\\" + strl_user + "\\hlserver.hxml", "\\" + strl_group + "\\hlserver.hxml",
                                           "\\" + strl_user + "\\hello.txt", "\\c1012\\hello.txt",
                                           "\\" + strl_group + "\\hello.txt", "\\o1010\\hello.txt"},
                       new byte[][] {dsl_user.toByteArray(), dsl_group.toByteArray(), "Hello, alice".getBytes(),
                                     "Hello, users".getBytes(), "Hello, staff".getBytes(), "Hello, firm".getBytes()});
      return strl_db;
   }

   /** Logs on through HlSetsvc.hConnect with the startup node; errors are thrown, not shown. */
   public static HlSet m_logon(PNode dsp_startup) throws Exception {
      HlSet[] dsrl_set = new HlSet[1];
      int inl_mode = HlSetsvc.iModeReport;
      HlSetsvc.iModeReport = 4;
      try {
         return (HlSetsvc.hConnect(null, null, null, dsp_startup, dsrl_set) == null) ? null : dsrl_set[0];
      }
      finally {
         HlSetsvc.iModeReport = inl_mode;
      }
   }

   /** Startup node for an autologon to the store at strp_db (ctype 0) or to fkset (4). */
   public static PNode m_startup(String strp_db, String strp_user, String strp_pw, String strp_context, int inp_ctype)
         throws Exception {
      PNode dsl_node = new PNode();
      dsl_node.writeInt("ctype", inp_ctype, 0);
      dsl_node.writeString("basepath", strp_db, ".");
      dsl_node.writeString("user", strp_user, "");
      dsl_node.writeString("password", HlSet.m_encrypt_password(strp_pw, strp_user), "");
      dsl_node.writeString("context", strp_context, "");
      dsl_node.writeBool("autologon", true, false);
      return dsl_node;
   }

   /** Keeps the global startup (its fields) and the startup node; closing the result puts them back. */
   public static AutoCloseable m_keep_startup() throws Exception {
      Startup dsl_saved = new Startup();
      for (Field dsl_f : Startup.class.getFields())
         dsl_f.set(dsl_saved, dsl_f.get(CHM.get_startup()));
      PNode dsl_saved_node = CHM.get_startup_pnode();
      return () -> {
         for (Field dsl_f : Startup.class.getFields())
            dsl_f.set(CHM.get_startup(), dsl_f.get(dsl_saved));
         CHM.set_startup_pnode(dsl_saved_node);
      };
   }
}
