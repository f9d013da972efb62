// Stand-in for the terminal emulator's session object (outside code, not served).
package hob.te;

import hob.comm.DSSUP;

/**
 * One emulator session: its schemes (228613 = display, 229121 = connection), its
 * communication part and the user's logon.
 */
public class Soul
{
	/** The session's communication part; ds is its data-stream handler. */
	public static class Comm
	{
		public DSSUP ds;
	}

	private static UnsupportedOperationException m_later()
	{
		return new UnsupportedOperationException("The session values come with the terminal session issue");
	}

	public Object getScheme(int imp_id) { throw m_later(); }
	public SchConn getActiveConnScheme() { throw m_later(); }
	public Comm getComm() { throw m_later(); }
	public String getUserName() { throw m_later(); }
	public String getUserPwd() { throw m_later(); }
}
