/*
 * Gives a LogonSetDlg AWT's default focus traversal policy for Tab navigation.
 */
package hob.hlc;

import java.awt.DefaultFocusTraversalPolicy;

public class TabOrder
{
	public void setTabOrder(LogonSetDlg dlg)
	{
		dlg.setFocusTraversalPolicy( new DefaultFocusTraversalPolicy());
	}

}
