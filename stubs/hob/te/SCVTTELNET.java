// Stand-in for the terminal emulator's telnet connection settings (outside code, not served).
package hob.te;

public class SCVTTELNET
{
	public int termTypeNeg; // 1 = negotiate the custom terminal type custData
	public String custData;
}
