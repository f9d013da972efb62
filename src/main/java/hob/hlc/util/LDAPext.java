package hob.hlc.util;

import hob.hlc.LDAPSet;
import hob.tools.PNode;
import hob.tools.Startup;

import javax.naming.Name;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

/**
 * Extended LDAP handler: LDAPSet plus paged searches. The paged methods are not there yet.
 */
public class LDAPext extends LDAPSet {

   public LDAPext() throws Exception {
      super();
   }

   /** A handler for one search with the given startup data. */
   public LDAPext(Startup dsp_startup) throws Exception {
      super();
      su = dsp_startup;
   }

   /** Paged search that fills dsp_ret with the results. */
   public void m_paged_search(PNode dsp_ret, LdapContext dsp_ctx, Name dsp_name, String strp_filter, SearchControls dsp_controls) throws Exception {
      throw new UnsupportedOperationException("paged search comes with the LDAP issue");
   }

   /** Reads the tree below strp_root. */
   public String getTree(PNode dsp_in, String strp_root, LdapContext dsp_ctx, LDAPSet dsp_ldapset, boolean bop_paged) throws Exception {
      throw new UnsupportedOperationException("paged search comes with the LDAP issue");
   }
}
