// Stand-in for the terminal emulator's connection scheme (outside code, not served).
package hob.te;

public class SchConn
{
	public int codePage;
	public boolean useEuro;
	public int terminal; // 0 VT525 ... 6 xterm, 7 VT100 with UTF-8
	/** The protocol part of the connection, e.g. an SCVTTELNET. */
	public Object subConnection;

	public Object getSubConnection()
	{
		return subConnection;
	}
}
