/*
 * Declares the services an administration front end offers to the classes that work with it, and
 * implements none of them. They fall into groups: text resources and icons, connection state,
 * generic commands and error reporting, message boxes, directory tree navigation and display,
 * search settings, saving and exporting PNode data, and file exchange with an EA server. Several
 * getters have setters with matching names (search filter, subtree flag, import dialog path,
 * portal and last directory), so callers can read back values set through the same interface.
 */
package hob.hlc;

import hob.hlc.objects.DnFilters;
import hob.hlc.util.PATrNd;
import hob.tools.PNode;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

public interface IEntprAdmin
{
	/**
	* ResourceBundle for Texts.
	*/
	public ResourceBundle m_res();

	/**
	 *	Partial settings.
	 */
	public PNode pnPASett_MetLic();

	/**
	 * Icons for message boxes: question, information, error and copy.
	 */
	public Icon m_get_image_icon_question();
	public Icon m_get_image_icon_info();
	public Icon m_get_image_icon_error();
	public Icon m_get_image_icon_copy();

	public String getTypeLabel(String sType, int iIcon, char cPrefix);
	
	/**
	 *	Indicates connection.
	 */
	public boolean m_connected_to_ldap();

	public Icon imageIconClear();

	public PNode pNdConnect();
	public PNode pNdPaste();

	/**
	 * Both error callbacks take a numeric code with either a text or an exception and return an
	 * int.
	 */
	public int internalError(int iCode, String sStr);
	public int ExceptionOccured(int iCode, Exception exc);

	/**
	 * Sends a generic command described by a PNode; the second PNode and the boolean are passed on
	 * with it, and the result comes back as a PNode.
	 */
	public PNode sendHLGeneric(PNode pnToSend, PNode pnOutput, boolean bJD);

	/**
	 * Labels and return values are passed as two separate arrays beside the message and its kind.
	 */
	public void messageBox1(String sMsg, int iKind, String[] psLabels, int[] piRetValues);

	public PNode getNodeContent(String sID, boolean bContent);
	public HlSet claHlSet();
	
	public DnFilters m_read_dnfilters() throws Exception;

	public String szFillUpContext();

	public boolean savePNodeL(PNode pnToSave, String sFileName);

	public boolean expandAPath(String sFullPath);

	public void updateTreeNode(TreePath tPath, boolean bExpand);
	
	public TreePath tPaBefore();

	public Color colSelTree();

	/**
	 * Fills the passed Vector array and returns a tree node for the given path; the boolean
	 * selects whether attributes are included.
	 */
	public PATrNd prepareTreeNode(TreePath tPath, boolean bAtt, Vector[] pvReturn);

	public String getCoTxtPATr(PATrNd patrNdLeft, TreePath tPath, int iRow, boolean bFirst, boolean bAttributes);

	public Border bevelBorder1();
	public Border etchedBorder1();

	public String szRootType();
	public String szRootName();
	public String szRootID();
	
	/**
	 *	Search filter for LDAP.
	 */
	public String szSearchFlt();
	/**
	 *	Indicates if search in subtree.
	 */
	public boolean bSearchSubtree();
	/**
	 * Setter for the search filter read by szSearchFlt().
	 */
	public void m_set_szSearchFlt(String sVal);
	/**
	 * Setter for the flag read by bSearchSubtree().
	 */
	public void m_set_bSearchSubtree(boolean bV);

	public PNode[] getPNodeArByDirName(String[] psSels);

	/**
	 * Writes each PNode under the file name in the parallel array and returns an int result.
	 */
	public int writePNodeArrayToFile(PNode[] ppnToWrite, String[] psFileNames);

	public File dsg_lastdir_fc_remomanag_software();
	public void m_set_lastdir_fc_remomanag_software(File fNL);

	public String szPASett();

	/**
	 *	Path of the import file dialog.
	 */
	public String szImpFileDlgPath();
	public void m_set_szImpFileDlgPath(String sVal);

	public boolean bApplication();

	public ResourceBundle resHlSet();

	public String szHOBPortal();
	public void m_set_szHOBPortal(String sVal);
	
	/**
	 * Returns the system user settings.
	 * 
	 * @return PNode
	 */
	public PNode getSysUserSettings();

	public void onDisconnCnf(boolean bNoOutgoingConn);

	/**
	 * Both EA server transfers declare Exception, so callers must handle failed reads and writes.
	 */
	public byte[] m_get_file_from_easerver(String sEEnv, String sFilename, int iDependency, boolean bDelete) throws Exception;
	public void m_put_file_to_easerver(byte[] pbyData, String sFileName, String sOutDir, int iMode, boolean bMustTellOnCrtFail, int iPrio) throws Exception;

	public Icon getIconForType(String sType);
	
	public String szAdminFor();
	
	public ResourceBundle resSOM();

	/**
	 * Deletes a file or directory, chosen by bdir, and returns an int result.
	 */
	public int delete(boolean bdir, String sCon, String sFName, String sFD, String[] psRefCnfl);
	
	/**
	 * Information from the EA server.
	 * 
	 * @return PNode
	 */
	public PNode dsl_pn_info_easerver();
	
	
	public Component m_get_component();

}
