package hob.hlc.util;

import hob.hlc.HlSet;
import hob.hlc.utilc.I_ldap_helper;
import hob.tools.Startup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;

/**
 * Writes to the directory for LDAPSet: creates the storage user and changes a password attribute.
 */
public class LDAP_Helper implements I_ldap_helper {

   /**
    * Creates the entry strp_rdn below strp_parent_dn. Only users (type 'u') are created: objectclass
    * ldapkeyuser (default inetOrgPerson) with the attributes of dsp_attribs; the value of the naming
    * attribute, and cn and sn (needed by person and its subclasses) default to the RDN value.
    *
    * @return the DN of the new entry
    */
   public String m_createnode(String strp_parent_dn, String strp_rdn, char chp_type, HashMap dsp_attribs, Startup dsp_su, LdapContext dsp_ctx) throws Exception {
      if (chp_type != 'u') throw new Exception("LDAP_Helper: cannot create items of type " + chp_type);
      int inl_pos = strp_rdn.indexOf('=');
      if (inl_pos < 1) throw new Exception("LDAP_Helper: invalid RDN " + strp_rdn);
      String strl_value = strp_rdn.substring(inl_pos + 1);
      String strl_dn = strp_rdn + "," + strp_parent_dn;
      Attributes dsl_attrs = new BasicAttributes(true);
      dsl_attrs.put(new BasicAttribute("objectclass",
            dsp_su.ldapkeyuser.length() > 0 ? dsp_su.ldapkeyuser : "inetOrgPerson"));
      Iterator dsl_it = dsp_attribs.entrySet().iterator();
      while (dsl_it.hasNext()) {
         Map.Entry dsl_e = (Map.Entry) dsl_it.next();
         Object dsl_val = dsl_e.getValue();
         if (((String) dsl_e.getKey()).equalsIgnoreCase("userPassword")) dsl_val = m_password(dsl_val.toString(), dsp_su);
         dsl_attrs.put((String) dsl_e.getKey(), dsl_val);
      }
      for (String strl_attr : new String[] {strp_rdn.substring(0, inl_pos), "cn", "sn"}) {
         if (dsl_attrs.get(strl_attr) == null) dsl_attrs.put(strl_attr, strl_value);
      }
      dsp_ctx.createSubcontext(new CompositeName().add(strl_dn), dsl_attrs).close();
      return strl_dn;
   }

   /** Replaces the userPassword of the entry strp_dn by strp_value (as "{SHA}" hash with ldap_pw_sha). */
   public void m_change_pw(String strp_dn, String strp_value, Startup dsp_su, LdapContext dsp_ctx) throws Exception {
      ModificationItem[] dsrl_mods = {new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            new BasicAttribute("userPassword", m_password(strp_value, dsp_su)))};
      dsp_ctx.modifyAttributes(new CompositeName().add(strp_dn), dsrl_mods);
   }

   private static String m_password(String strp_pw, Startup dsp_su) throws Exception {
      return dsp_su.ldap_pw_sha ? HlSet.m_create_pw_sha(strp_pw) : strp_pw;
   }
}
