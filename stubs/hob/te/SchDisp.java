// Stand-in for the terminal emulator's display scheme (outside code, not served).
package hob.te;

public class SchDisp
{
	public int cols;
	public int rows;
	public boolean newlineMode;
}
