package hob.hlc.utilc;

import hob.tools.Startup;

import java.util.HashMap;

import javax.naming.ldap.LdapContext;

/**
 * Public Interface I_ldap_helper defines the methods a ldap context helper has to provide for
 * working with HlSets.
 */
public interface I_ldap_helper {

	/**
	 * Public method providing capabilities to create a new node via LDAP.
	 * 
	 * @param sType
	 * @param sDN
	 * @param cTyp
	 * @param vAttribs
	 * @param STStartup
	 * @param ldapContext
	 * @return
	 * @throws Exception
	 */
	public String m_createnode(String sType, String sDN, char cTyp, HashMap vAttribs, Startup STStartup, LdapContext ldapContext) throws Exception;

	/**
	 * Public method providing capabilities to change the value of a password attribute for a certain node
	 * via LDAP.
	 * 
	 * @param sAttribute
	 * @param sValue
	 * @param STStartup
	 * @param ldapContext
	 * @throws Exception
	 */
	public void m_change_pw(String sAttribute, String sValue, Startup STStartup, LdapContext ldapContext) throws Exception;
}
