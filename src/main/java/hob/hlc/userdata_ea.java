/*
 * Holds one user record: an id, a DN, raw byte data and an untyped attached object. The
 * constructor stores its arguments through the setters, and toString renders the data bytes as
 * text with the platform default charset.
 */
package hob.hlc;

public class userdata_ea 
{
  private String   str_id;
  private String   str_dn;
  private byte[]   rby_data;
  
  /**
   * Package-private, so classes in hob.hlc can also reach it without the accessors.
   */
  Object   ds_object;
  
  
  public userdata_ea( final String str_id,
  										final String str_dn,
  										final byte[] rby_data )
  {
  	m_set_id (str_id);
  	m_set_dn (str_dn);
  	m_set_data (rby_data);  	
  }
  public String m_get_id() {
    return str_id;
  }
  public void m_set_id(String str_id) {
    this.str_id = str_id;
  }
  public String m_get_dn() {
    return str_dn;
  }
  public void m_set_dn(String str_dn) {
    this.str_dn = str_dn;
  }
  public byte[] m_get_data() {
    // Returns the stored array itself, so changes by the caller show up in this record.
    return rby_data;
  }
  public void m_set_data(byte[] rby_data) {
    this.rby_data = rby_data;
  }
  
  public String toString()
  {
      // Null data prints as "null"; otherwise the bytes are decoded with the platform default
      // charset.
      return new String("ID:" + m_get_id() +
                        "|DN:" + m_get_dn() +
                        "|data:" + 
                        (m_get_data() == null ? "null" : new String (m_get_data())));
  }
  public Object get_ds_object() 
  {
    return ds_object;
  }
  public void set_ds_object(Object ds_object) 
  {
    this.ds_object = ds_object;
  }
}
