package hob.hlc.util;

import hob.hlc.LDAPSet;
import hob.hlc.utilc.Helper;
import hob.tools.PNode;
import hob.tools.Startup;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Extended LDAP handler: LDAPSet plus paged searches (control 1.2.840.113556.1.4.319) and the
 * tree listing of generic command 3.
 */
public class LDAPext extends LDAPSet {

   /** Entries asked for per page. */
   private static final int IMS_PAGE_SIZE = 500;

   public LDAPext() throws Exception {
      super();
   }

   /** A handler for one search with the given startup data. */
   public LDAPext(Startup dsp_startup) throws Exception {
      super();
      su = dsp_startup;
   }

   /** Handles the results of one page. */
   private interface I_page {
      void m_page(NamingEnumeration<SearchResult> dsp_results) throws Exception;
   }

   /**
    * Runs the search, page by page when bop_paged, and hands every page to dsp_page. The request
    * controls of dsp_ctx are cleared afterwards.
    */
   private static void m_search(LdapContext dsp_ctx, Name dsp_name, String strp_filter, SearchControls dsp_controls,
                                boolean bop_paged, I_page dsp_page) throws Exception {
      byte[] byrl_cookie = null;
      try {
         do {
            if (bop_paged) dsp_ctx.setRequestControls(new Control[] {new PagedResultsControl(IMS_PAGE_SIZE, byrl_cookie, Control.CRITICAL)});
            dsp_page.m_page(dsp_ctx.search(dsp_name, strp_filter, dsp_controls));
            byrl_cookie = null;
            Control[] dsrl_resp = bop_paged ? dsp_ctx.getResponseControls() : null;
            for (int inl_i = 0; dsrl_resp != null && inl_i < dsrl_resp.length; inl_i++) {
               if (dsrl_resp[inl_i] instanceof PagedResultsResponseControl)
                  byrl_cookie = ((PagedResultsResponseControl) dsrl_resp[inl_i]).getCookie();
            }
         } while (byrl_cookie != null && byrl_cookie.length > 0);
      }
      finally {
         if (bop_paged) dsp_ctx.setRequestControls(null);
      }
   }

   /** Paged search that fills dsp_ret with the results, as LDAPSet.m_handle_search_results does. */
   public void m_paged_search(PNode dsp_ret, LdapContext dsp_ctx, Name dsp_name, String strp_filter, SearchControls dsp_controls) throws Exception {
      final String strl_root = dsp_name.size() > 0 ? dsp_name.get(0) : "";
      final int[] inrl_counter = {0};
      m_search(dsp_ctx, dsp_name, strp_filter, dsp_controls, true,
            dsl_res -> inrl_counter[0] = m_handle_search_results(dsl_res, dsp_ret, dsp_ret.bXML, strl_root, inrl_counter[0]));
   }

   /**
    * Lists the entries one level below "dnn" of dsp_in (default strp_root) with their types. With
    * "xml" a node "gettree" with one child {name, id=type+DN} per entry; otherwise a node named after
    * the base, holding users and gateways as attributes (RDN = type+DN) and the others as child
    * nodes (RDN, "#" = type+DN), wrapped in an unnamed node.
    */
   public String getTree(PNode dsp_in, String strp_root, LdapContext dsp_ctx, LDAPSet dsp_ldapset, boolean bop_paged) throws Exception {
      boolean bol_xml = dsp_in.readBool("xml", false);
      String strl_base = dsp_in.readString("dnn", strp_root);
      PNode dsl_ret = new PNode(bol_xml ? "gettree" : strl_base, null);
      dsl_ret.bXML = bol_xml;
      SearchControls dsl_controls = new SearchControls();
      dsl_controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
      dsl_controls.setReturningAttributes(new String[] {"objectclass"});
      m_search(dsp_ctx, new CompositeName().add(strl_base), "(objectclass=*)", dsl_controls, bop_paged, dsl_res -> {
         while (dsl_res.hasMore()) {
            SearchResult dsl_si = dsl_res.next();
            String strl_dn = dsp_ldapset.useLDAPParser(dsl_si.getNameInNamespace(), 0);
            String strl_rdn = dsp_ldapset.useLDAPParser(strl_dn, 1);
            String strl_id = dsp_ldapset.hlGetOCID(dsl_si.getAttributes()) + strl_dn;
            if (bol_xml) Helper.m_write_node("dn" + dsl_ret.getNodeCount(), strl_rdn, strl_id, dsl_ret);
            else if (strl_id.charAt(0) == 'u' || strl_id.charAt(0) == 'b') dsl_ret.writeString(strl_rdn, strl_id, null);
            else new PNode(strl_rdn, dsl_ret).writeString("#", strl_id, null);
         }
      });
      if (bol_xml) return dsl_ret.encode();
      PNode dsl_outer = new PNode();
      dsl_outer.addNode(dsl_ret);
      return dsl_outer.encode();
   }
}
