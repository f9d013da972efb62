/*
 * Wraps a native Kerberos library behind I_gssapi. The constructor loads the library once, picking
 * a subdirectory by CPU type, and records the current user's names as context features. Each
 * wrapper method forwards to its native counterpart, logs an Exception under its own code (1001 to
 * 1004), and returns false or null instead of throwing.
 */
package hob.comm;

import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.logging.Log;

import java.io.File;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

public class jnative_gssapi implements I_gssapi 
{      
  /**
   * Static, so the load and the feature setup happen once per loaded class, even when several
   * instances are built.
   */
  private static boolean  bo_already_loaded = false;
          
//------------- construct/destruct -------------------------------------
	public jnative_gssapi( String str_home ) throws Exception
	{
    // With any other osType the instance is built without loading the library or setting the kerb5
    // features.
    if ( CHM.osType != 0 ) return;
    
    if ( !bo_already_loaded ) 
    {
      String str_loadfrom = str_home + File.separator;
      
      // cpuType values without a case leave the library path at the home directory itself.
      switch ( CHM.cpuType ) 
      {
        case 1: str_loadfrom += "em64t" + File.separator; break;                          //x64
        case 2: str_loadfrom += "ipf" + File.separator; break;                            //Itanium
        case 3: str_loadfrom += "arm" + File.separator; break;                            //arm
      }
    
      str_loadfrom += "krb5jni.dll";
			Log.ds_log.m_info("Loading library 'krb5jni' from " + str_loadfrom );
      System.load( str_loadfrom );		
      Log.ds_log.m_info( "Library 'krb5jni' loaded succesful" );        
      // Marked loaded before the user names are queried, so a failure in that step is not retried
      // by a later instance.
      bo_already_loaded = true;
      
      Hobjni ds_hobjni = new Hobjni( CHM.m_OurHome );

      // name formats: 8 = user principal, 6 = unique id, 2 = SAM compatible
      HobContext.setFeature( "kerb5_principal", ds_hobjni.getUsernameEx( 8 ) );
      HobContext.setFeature( "kerb5_guid", ds_hobjni.getUsernameEx( 6 ) );
      HobContext.setFeature( "kerb5_sam", ds_hobjni.getUsernameEx( 2 ) );
		}
	}

	public native byte[] m_get_ticket_jni( String str_hostname, boolean bo_mutual );

	public native boolean m_check_resp_jni( byte[] byrp_response, int imp_offset, int imp_length );
	
	public native byte[] m_decrypt_key_jni( byte[] byrp_crypted_key, int imp_offset, int imp_length );	
	
	public native void m_close_jni();
  
  public void m_get_tgt()
  {
    Log.ds_log.m_info( "Function not available" );
  }  
	

	public boolean m_check_resp( byte[] byrp_response, int imp_offset, int imp_length )
	{	
    // Only Exceptions are caught; an Error thrown from the native call, such as a link failure,
    // reaches the caller.
    try
    {
      return m_check_resp_jni( byrp_response, imp_offset, imp_length );
    }
    catch ( Exception ds_ex )
    {
			Log.ds_log.m_log(null, 900, ds_ex.getMessage(), new Integer(1002),null);    
    }    
    
    return false;
	}
  
	public void m_close()
	{
    try
    {
      m_close_jni();
    }
    catch ( Exception ds_ex )
    {
			Log.ds_log.m_log(null, 900, ds_ex.getMessage(), new Integer(1003),null);
    }    
	}	
    
	public byte[] m_decrypt_key( byte[] byrp_crypted_key, int imp_offset, int imp_length )
	{
    try
    {
      return m_decrypt_key_jni( byrp_crypted_key, imp_offset, imp_length );
    }
    catch ( Exception ds_ex )
    {
			Log.ds_log.m_log(null, 900, ds_ex.getMessage(), new Integer(1004),null);
    }
    
    // null tells the caller that decryption failed.
    return null;
	}	

	public byte[] m_get_ticket( String strp_hostname, boolean bo_mutual ) throws  HOBException
	{      
    try
    {
      return m_get_ticket_jni( strp_hostname, bo_mutual );
    }
    catch ( Exception ds_ex )
    {
			Log.ds_log.m_log(null, 900, "Kerberos ticket '" + strp_hostname + "' - " + ds_ex.getMessage(), new Integer(1001),null);
    }
    
    // Failure returns null after logging the host name with code 1001; nothing is thrown here.
    return null;    
	}
  
	public boolean m_is_native()
	{
    return true;
	}
  
	public boolean m_is_close()
	{
    return false;
	}  
  
	public void m_ldap_login( PrivilegedAction ds_privileged )
	{
    try {
      // Runs the action with no Subject and a null access-control context; any exception is only
      // printed to standard output.
      Subject.doAsPrivileged(null, ds_privileged, null);
    }
    catch (Exception eh1) {
      System.out.println("Exception jstgssapi3 l00151 " + eh1);
    }
    
	}
}
