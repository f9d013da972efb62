// Stand-in for the terminal emulator's file-transfer scheme (outside code, not served).
package hob.te;

public class SchFT
{
}
