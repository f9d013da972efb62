package hob.comm;

import java.security.PrivilegedAction;

public interface I_gssapi
{
public byte[] m_get_ticket(String str_sps, boolean fl_mutual)throws Exception;
public boolean m_check_resp(byte [] br_resp, int i_off, int i_len)throws Exception;
public byte[] m_decrypt_key(byte [] b_key, int i_off, int i_len)throws Exception;// Decrypt the session key in the ticket and return it.
public void m_close()throws Exception;
public boolean m_is_close()throws Exception;

public void m_get_tgt();
public boolean m_is_native();

public void m_ldap_login(PrivilegedAction action);
}// End of I_gssapi
//-----------------------------------------------------------------------------
