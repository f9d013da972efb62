package hob.hlc.objects;

/**
 * One RDN of a distinguished name as a type / value pair, e.g. "cn" / "Smith".
 */
public class Id_dn {

   /** Attribute type of the RDN, e.g. "cn". */
   public String str_id;
   /** Attribute value of the RDN. */
   public String str_dn;

   public Id_dn(String strp_id, String strp_dn) {
      str_id = strp_id;
      str_dn = strp_dn;
   }
}
