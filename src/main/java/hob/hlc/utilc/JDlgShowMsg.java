package hob.hlc.utilc;

import hob.tools.CHM;
import hob.tools.logging.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

//
//					class "JDlgShowMsg"
//				(derived from javax.swing.JDialog)
//
//	class JDlgShowMsg - Static "swingMsgBox" method can be used for
//									various modal messages;
//	Parameters define dialog icon, parent frame and buttons


public class JDlgShowMsg extends JDialog
														implements ActionListener, KeyListener
													,WindowListener
{
	/**
	 * Static call "swingMsgBox(...)" method for a modal message dialog;
	 *
	 *	@param fAWTFrame	- calling frame;
	 *	@param bApplic	- true for application ==> dialog is centered on the frame
	 *	@param szTitle	- message box title (null ==> default title)
	 *	@param szMessage	- message; lines are separated by '\n' and wrapped
	 *	@param nIcon		- 0 - no icon, 1 - information, 2 - warning,
	 *						  3 - question, 4 - error
	 *	@param pszBt	- message buttons array (null ==> single "OK" button);
	 *					  entries are cleared after the dialog closes
	 *	@param pnUser	- for user answer storage (may be null);
	 *				user value is stored in it (0 - dialog closed without button,
	 *				>0 - button number in pszBt starting with 1,
	 *				-100 - dialog not completed);
	 */

	public static void swingMsgBox (Frame fAWTFrame, boolean bApplic, String szTitle,
			                String szMessage, int nIcon,
			                String [] pszBt, int [] pnUser)
	{
		// The value stays -100 only if construction or display throws before a button, Escape or
		// the close box writes 0 or a button number.
		if (pnUser != null)		// Preset for the case that no
								// button is pressed
			pnUser [0] = -100;

		if (szTitle == null)
			szTitle = "HOB Message Box";

		// Create message dialog;

		try	{
			 JDlgShowMsg jDlgShowMsgDialog = new JDlgShowMsg (fAWTFrame, bApplic, szTitle,
									szMessage, true, pszBt, nIcon, pnUser);
			 jDlgShowMsgDialog.setModal (true);
			 // The dialog is modal, so this call blocks until closeDlg hides it; pnUser holds the
			 // answer once it returns.
			 jDlgShowMsgDialog.setVisible (true);
			 jDlgShowMsgDialog.dispose ();	// closeDlg only hides it
			 if (pszBt == null)
				 return;
			 for (int i = 0; i < pszBt.length; i++)
				 pszBt [i] = null;	// Garbage clearence;
			  return;
			}
			catch (Exception ex)
				{ Log.ds_log.m_log (null, 800, "Exception", new Integer (1), ex); }
		// Reached only after an exception; the button texts are cleared on this path as well as
		// after a normal close.
		if (pszBt != null)
			for (int i = 0; i < pszBt.length; i++)
					pszBt [i] = null;	// Garbage clearence;
	}

	/**
	* Constructor for multiline message;
	*
	* @param fPrntFrame  - parent frame
	* @param bApplic     - true for application frame
	* @param szTitle     - dialog title
	* @param szMessage   - message text; lines are separated by '\n' and
	*                      wrapped at 300 pixels
	* @param bBld        - define is main message text will be bold
	* @param pszBt       - button names (null ==> single "OK" button)
	* @param nIco        - 0 - no icon,
	*                            1 - information, 2 - warning, 3 - question,
	*                            4 - error
	* @param pnUser      - remember user decision (may be null)
	*/
	public JDlgShowMsg (java.awt.Frame fPrntFrame, boolean bApplic,
	                                                     String szTitle,
	                                       String szMessage, boolean bBld,
	                                                   String [] pszBt, int nIco,
	                                                               int [] pnUser) {
		super (fPrntFrame);

		// breakText returns false for a non-empty vector, so each message needs a fresh one.
		Vector vcLs = new Vector (); 	// Must clear every new message;
		JLblIco = new JLabel ();
		JLblIco.setText("Test");
		JLblIco.setForeground (Color.black);
		if (bBld)
			 JLblIco.setFont (new Font ("Dialog", Font.BOLD, 12));
		else  JLblIco.setFont (new Font ("Dialog", Font.PLAIN, 12));
		FontMetrics  fm = JLblIco.getFontMetrics (JLblIco.getFont ());

		Object [] pobjMesg;
		// The fallback applies when breakText returns false, for example on a null message. Each
		// line is wrapped in a one-element String[] because MsgShDlgHlcCo counts only String[]
		// entries as text lines.
		if (!breakText (szMessage, fm, 300, vcLs)) {
			pobjMesg = new Object[2];				// Some incorect message;
			String [][] ppszTxt = new String [2][];
			ppszTxt [0] = new String [1];
			ppszTxt [1] = new String [1];
			ppszTxt [0][0] = new String ("PortalAdmin message failed !");
			ppszTxt [1][0] = new String ("Undefined error:");
			pobjMesg [0] = ppszTxt [0];
			pobjMesg [1] = ppszTxt [1];
		}
		else {
			int nl = vcLs.size ();
			pobjMesg = new Object[nl];
			String [][] ppszTxt = new String[nl][1];
			for (int ni=0; ni<nl; ni++) {
				ppszTxt [ni][0] = new String ((String) vcLs.elementAt (ni));
				pobjMesg [ni] = ppszTxt[ni];
			}
		}

		// Load the dialog icons;

		for (int iconNumber = 0; iconNumber < pszIconFiles.length; iconNumber++) {
			Image m_image = null;
			try {
					InputStream in = CHM.getResourceAsStream
							(getClass (), "hob/img/" + pszIconFiles[iconNumber]);
					// A missing file leaves that icon field null, and the dialog then shows no
					// icon for that number.
					if (in == null) {
						System.err.println ("Image not found: " + pszIconFiles[iconNumber]);
						continue;
					}
					byte[] buffer = in.readAllBytes ();
					in.close ();
					m_image = Toolkit.getDefaultToolkit ().createImage (buffer);
			}
			catch (IOException excp) {
				System.err.println ("Unable to read image: " + pszIconFiles[iconNumber]);
				excp.printStackTrace ();
				continue;
			}
			// Array index 0..3 maps to icon numbers 1..4 in getMainFrameIcon.
			if (iconNumber == 0)
				imageIconInfo = new ImageIcon (m_image);
			else if (iconNumber == 1)
				imageIconExcl = new ImageIcon (m_image);
			else if (iconNumber == 2)
				imageIconQues = new ImageIcon (m_image);
			else if (iconNumber == 3)
				imageIconErro = new ImageIcon (m_image);
		}

		bevelBorder1 = new BevelBorder (BevelBorder.RAISED);
		// The label only supplied font metrics for wrapping; the field is reused for the icon
		// label in MsgShDlgHlcCo.
		JLblIco = null;

		// Must run after the icon fields are filled, since getMainFrameIcon reads them.
		MsgShDlgHlcCo (fPrntFrame, bApplic, szTitle,
											pobjMesg, bBld, pszBt, nIco, pnUser);
	}

	/**
	*	Builds the contents of the message dialog.
	*
	*	@param fPrntFrame - parent AWT frame;
	*	@param bApplic - boolean control variable - is application or Applet;
	*	@param szTitle - Dialog title text;
	*	@param pobjMessage - object array with message text lines
	*						(String[] per line, Dimension as offset);
	*	@param bBld - attribute to define is main text bold;
	*	@param pszBtnTexts - text to be written in buttons
	*	@param nIco - dialog icon number (0 - no icon);
	*	@param pnUserDecision - one-element array for user decision variable
	*						{pnUsrDecs [0] = 0 - dialog closed without button,
	*						 pnUsrDecs [0] = (1, ... ) - user button number };
	*/
	private void MsgShDlgHlcCo (java.awt.Frame fPrntFrame, boolean bApplic, String szTitle,
			            Object[] pobjMessage, boolean bBld,
			           String [] pszBtnTexts, int nIco, int [] pnUserDecision) {

		// Create the interior of the dialog box;

		fParentFrame = fPrntFrame;
		bApplication = bApplic;
		pnUsrDecs = pnUserDecision;
		setTitle (szTitle);
		setModal (true);
		setResizable (true);
		// With no layout manager every bound comes from setComponentsPositions; the 120x100 size
		// is replaced there.
		getContentPane ().setLayout (null);
		setSize (120, 100);
		// This calls the overridden setVisible while pbtnBtnArray is still null; the null check
		// there keeps it from touching buttons.
		setVisible (false);
		bIsLinux = false;
		String szOsName = System.getProperty ("os.name");
		if (szOsName.startsWith ("Linux"))
			bIsLinux = true;
		dimWinSize = new Dimension (120, 100);

		pobjMsg = pobjMessage;		// Number of text lines is here;
		if (pobjMsg == null) {
			pobjMsg = new Object [2];
			String [][] ppszDefTxt = new String [2][];
			ppszDefTxt [0] = new String [1];
			ppszDefTxt [1] = new String [1];
			ppszDefTxt [0][0] = new String ("EA-Admin message failed !");
			ppszDefTxt [1][0] = new String ("Undefined error:");
			pobjMsg [0] = ppszDefTxt [0];
			pobjMsg [1] = ppszDefTxt [1];
			// The substituted error text is shown with the question icon.
			nIco = 3;
		}

		JLblIco = null;
		icoImageIcon = null;

		if (nIco > 0) {       // Icon number comes as parameter
			icoImageIcon = getMainFrameIcon (nIco);
			if (icoImageIcon != null) {
				JLblIco = new JLabel (icoImageIcon);
				getContentPane ().add (JLblIco);
			}
		}

		int ni;// Count read text strings in message;
		nMsgStrNmb = 0;
		for (ni = 0; ni < pobjMsg.length; ni++) {
			if (pobjMsg [ni] instanceof String []) {
				nMsgStrNmb ++;
			}
		}
		if (nMsgStrNmb <= 0) {
			pobjMsg = new Object [2];
			String [][] ppszDefTxt = new String [2][];
			ppszDefTxt [0] = new String [1];
			ppszDefTxt [1] = new String [1];
			ppszDefTxt [0][0] = new String ("EA-Admin message failed !");
			ppszDefTxt [1][0] = new String ("Undefined error:");
			pobjMsg [0] = ppszDefTxt [0];
			pobjMsg [1] = ppszDefTxt [1];
			nMsgStrNmb = 2;
		}
		pszTexts = new String [nMsgStrNmb];

		int nj = 0;
		int nLen;
		nStrMaxLen = 0;
		for (ni=0; ni < pobjMsg.length; ni++) {
			// An entry whose first string is null is skipped, so nMsgStrNmb is reduced to the
			// lines actually kept.
			if ((pobjMsg [ni] instanceof String []) && (nj < nMsgStrNmb) ) {
				String [] szTest = (String []) pobjMsg [ni];
				if (szTest[0] != null)
						pszTexts [nj] =  new String (szTest [0]);
				else
					continue;
				nLen = pszTexts [nj].length ();
				if (nLen > nStrMaxLen)
					nStrMaxLen = nLen;
				nj++;
			}
		}
		nMsgStrNmb = nj;

		plblTxtArray 	= new JLabel [nMsgStrNmb];
		for (ni = 0; ni < nMsgStrNmb; ni++) {
			plblTxtArray [ni] = new JLabel ();
			plblTxtArray [ni].setRequestFocusEnabled (false);
			plblTxtArray [ni].setText (pszTexts [ni]);
			getContentPane ().add (plblTxtArray [ni]);
			plblTxtArray [ni].setForeground (Color.black);
			if (bBld)
				plblTxtArray [ni].setFont (new Font ("Dialog", Font.BOLD, 12));
			else
				plblTxtArray [ni].setFont (new Font ("Dialog", Font.PLAIN, 12));
		}

		if (pszBtnTexts == null) {
			pszBtnTexts = new String [1];
			pszBtnTexts [0] = new String ("OK");
		}
		nButtonNmb = 0;
		// Counting stops at the first null entry, so {"Yes", null, "No"} gives one button.
		for (ni = 0; ni < pszBtnTexts.length; ni++)
			if (pszBtnTexts [ni] != null)
				nButtonNmb ++;
			else
				break;

		// An empty or all-null button array still gets a single "OK" button.
		if (nButtonNmb <= 0) {
			pszBtnTexts = new String [1];
			pszBtnTexts [0] = new String ("OK");
			nButtonNmb = 1;
		}

		pbtnBtnArray 	= new JButton [nButtonNmb];

		for (ni = 0; ni < nButtonNmb; ni++) {
			pbtnBtnArray [ni] = new JButton ();
			pbtnBtnArray [ni].setHorizontalTextPosition (SwingConstants.CENTER);
			pbtnBtnArray [ni].setText (pszBtnTexts [ni]);
			pbtnBtnArray [ni].setActionCommand (pszBtnTexts [ni]);
			pbtnBtnArray [ni].setBorder (bevelBorder1);
			getContentPane ().add (pbtnBtnArray [ni]);
			pbtnBtnArray [ni].setForeground (java.awt.Color.black);
			pbtnBtnArray [ni].setFont (new Font ("Dialog", Font.BOLD, 12));
		}

		addWindowListener(this);

		for (ni = 0; ni < nButtonNmb; ni++) {
			pbtnBtnArray [ni].addActionListener (this);
		}

		for (ni = 0; ni < nButtonNmb; ni++) {
			pbtnBtnArray [ni].addKeyListener (this);
		}

	} // End of MsgShDlgHlcCo;

	/* Set once addNotify has laid out the components
	 * and added the insets to the dialog size.
	 */
	boolean frameSizeAdjusted = false;


	/*(non-Java-doc)
	*	Overrides Dialog.setVisible; centers the dialog on its parent.
	*/
	public void setVisible(boolean bVisi) {
		if (bVisi) {
			// On first display super.setVisible makes the dialog displayable, so addNotify runs
			// after this and places it again with the final size.
			Rectangle bounds = getParent ().getBounds ();
			Dimension dimSize = getSize ();
			// Locate the midpoint;
			setLocation (Math.max (bounds.x + (bounds.width - dimSize.width) / 2, 0),
			        Math.max (bounds.y + (bounds.height - dimSize.height) / 2, 0));
		}
		if (pbtnBtnArray != null)
			pbtnBtnArray[0].requestFocus ();
		super.setVisible (bVisi);
	}

	/**
	 * Lays out the components once the dialog is displayable
	 * and adds the insets to the dialog size.
	 */

	public void addNotify() {
		super.addNotify();
		// The guard keeps a repeated addNotify from laying out again, adding the insets twice or
		// shifting components twice.
		if (!frameSizeAdjusted) {
			setComponentsPositions (); // Adjust sizes if not already
		}
		if (pbtnBtnArray != null)
			pbtnBtnArray[0].requestFocus (); // Set focus on first button;

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		Dimension dimSize = getSize();				//Retrieve dialog and insets sizes, add them
		Insets ins = getInsets ();
		// The computed size covers the content only; the insets add the frame decorations around
		// it.
		setSize (ins.left + ins.right + dimSize.width, ins.top + ins.bottom + dimSize.height);
		Component [] components = getComponents();		//Adjust offsets since insets now known
		for (int ni = 0; ni < components.length; ni++) {// Translate contents by insets
			Point p = components[ni].getLocation();
			p.translate(ins.left, ins.top);
			components[ni].setLocation(p);
		}
		if (bApplication)
			HelperAWT.centerCompToComp (this, fParentFrame);
		else
			setLocationRelativeTo (fParentFrame);
		if (bIsLinux == false)	 	// Fixed size except on Linux
			setResizable (false);
	 }

	/*
	 * This method recalculates the place on the form for all
	 * present elements (JLabels and JButtons) and the dialog size.
	 */

	void setComponentsPositions () {
		int nXBtG = 12;		// Gap between buttons
		int nXBDt = 16;		// Empty space around panel contence - between panel and first elements
		int nYCDt = 12;		// Vertical distance between text and buttons
		int nYTBD;
		int nYBBD;
		if (bIsLinux == false) {
			nYTBD = 12;			// Top margin above text;
			nYBBD = 12;			// Space below buttons
		} else {
			nYTBD = 18;			// Top margin above text;
			nYBBD = 8;			// Space below buttons
		}
		int nLbLP = 18; // Label left position
		int nLbWd = 0; 	// Label width;
		int nLbHt = 0;

		// ------------------ Set text label sizes ---------------
		// ========================================================================

		if (plblTxtArray != null) {
			Font ftLabelFont = plblTxtArray [0].getFont();
			FontMetrics fm = getFontMetrics (ftLabelFont);
			int n1 = 0;
			for (int ni = 0; ni < nMsgStrNmb; ni++) {
				int nj = fm.stringWidth (pszTexts [ni]);
				if (nj > nLbWd)
					nLbWd = nj;
				int n2 = pszTexts [ni].length ();
				if (n2 > n1)
					n1 = n2;
			}
			int n2 = nLbWd;
			// Adds one eighth, e.g. 200 px becomes 225 px.
			nLbWd += (nLbWd >>> 3);						// *1,125

			// n1 is the longest line in characters and n2/n1 the pixels per character. Example: n2
			// = 200, n1 = 25 gives 8 px, so (20 - 6) * 8 = 112 px more, 337 px in all.
			// Empty lines only (n1 = 0) add nothing.
			if (n1 < 40)
				nLbWd += ((20 - (n1 >>> 2)) * (n2/Math.max (n1, 1)));
			else {
				if (ftLabelFont.isBold())
					nLbWd += ((n1 >>> 3) * (n2/n1));
				else
					nLbWd += 10;
			}
			nLbHt = plblTxtArray [0].getPreferredSize ().height;
			nLbHt = Math.max (nLbHt, 20);
		}

		// ----------------------- Set icon position --------------------------
		// ======================================================================


		int nYBPs = 0;		// Y position of the buttons

		int nX = 0;
		int nY = 0;
		if (icoImageIcon != null) {
			nX = nXBDt;
			// The icon starts a quarter line below the top margin, the same start used for the
			// first text line.
			nY = nYTBD + (nLbHt >>> 2);
			int n1 = icoImageIcon.getIconHeight ();
			int n2 = icoImageIcon.getIconWidth  ();
			if (JLblIco != null) {
				JLblIco.setBounds (nX, nY, n2, n1);
				// The text starts as far right of the icon as the icon is from the left edge, e.g.
				// 16 * 2 + 32 = 64.
				nLbLP = (nX << 1) + n2;		// Label LP after icon is like nXBDt before some...
				nYBPs = nY + n1;
			}
		}
		// The right margin matches the left one: the icon offset when an icon is shown, otherwise
		// the label's left position.
		int n1 = nLbLP + nLbWd;
		if (nX > 0)
			n1 = n1 + nX;		// Right dialog frame like left;
		else
			n1 = n1 + nLbLP;		// Right dialog frame like left;

		// ---------------- Set button sizes ---------------------
		// =====================================================================

		int nBtWd = 0; // Button width;
		int nBtHt = 0;

		if (pbtnBtnArray != null) {
			FontMetrics fm = getFontMetrics (pbtnBtnArray[0].getFont());
			for (int ni = 0; ni < nButtonNmb; ni++) {
				int nj = fm.stringWidth (pbtnBtnArray[ni].getText());
				if (nj > nBtWd)
					nBtWd = nj;
			}
			// e.g. a widest caption of 40 px gives 40 * 5 / 4 + 15 = 65 px.
			nBtWd = ((nBtWd * 5) >>> 2) + 15;	// (nBtWd*5/4 + 15)

			nBtHt = pbtnBtnArray[0].getPreferredSize ().height;
			nBtHt = nBtHt + (nBtHt >>> 3);

			nBtHt = Math.max (nBtHt, 30);
		}

		// ---------------- Set position of message strings ---------------------------
		// =====================================================================

		int [] pnYPos = new int [nMsgStrNmb];
		nX = 0;
		nY= nYTBD + (nLbHt >>> 2);
		int nj = 0;
		int ni;
		// A Dimension entry adds vertical space and sets a horizontal offset; the next text line
		// resets the offset, so only one after the last line shifts the buttons.
		for (ni = 0; ni < pobjMsg.length; ni++)	 {
			if (pobjMsg [ni] instanceof String []) {
				if (nj < nMsgStrNmb) {
					pnYPos [nj] = nY;
				}
				nX = 0;
				nY += nLbHt;
				nj++;
			}
			if (pobjMsg [ni] instanceof java.awt.Dimension) {
				java.awt.Dimension dimOffset = (java.awt.Dimension) pobjMsg [ni];
				nY += dimOffset.height;
				nX = dimOffset.width;
			}
		}
		int nBtLP;
		if (nX == 0)
			nBtLP = (nXBDt << 1);		// nXBDt * 2
		else
			nBtLP = nX + (nXBDt << 1);

		nj = 0;
		// Width the button row needs: buttons, 12 px gaps and margins on both sides. The dialog
		// takes the larger of this and the text width.
		int n2 = nButtonNmb * nBtWd;
		if (nButtonNmb > 1)
			nj = nYCDt * (nButtonNmb - 1);		// Gaps between buttons;
		nj += nBtLP + (nXBDt << 1);
		n2 += nj;

		if (n2 > n1)
			n1 = n2;

		if (n1 > n2) {
			// Enlarge buttons and gaps if free space exists

			ni = n1 - n2;		// n2 is "<buttonsLeftBegin.........buttonRightEnd>"
			// Surplus width is spread as follows: if each gap would exceed 12 px, buttons grow by
			// a quarter of the surplus shared among them. The gap is then kept between 12 px and
			// half a button width. Example: width 400, two 65 px buttons give 89 px buttons and a
			// 44 px gap.
			if (nButtonNmb > 1) {
				nj = nBtLP + (nButtonNmb * nBtWd) + (nXBDt << 1);
				ni = (n1 - nj)/(nButtonNmb - 1);
				if (ni > nXBtG) {
					// Enlarge button width as possible;
					ni = n1 - (nj + nXBtG *(nButtonNmb - 1));
					if (ni < 0)
						ni = 0;
					nBtWd += ((ni >>> 2)/nButtonNmb);	// ni / (4*nButtonNmb)
					nj = nBtLP + (nButtonNmb * nBtWd) + (nXBDt << 1);
					ni = (n1 - nj)/(nButtonNmb - 1);
				}
				nXBtG = Math.max (nXBtG, ni);
				nXBtG = Math.min (nXBtG, (nBtWd >>> 1));	// Max as nBtWd/2
			}
			else {	// nButtonNmb <= 1 ===========================================
				// A single button grows by 3/16 of the surplus beyond its offset, e.g. (200 - 32)
				// * 3 / 16 = 31 px.
				if (ni > nX + (nXBDt << 1)) {
					nj = ((ni -(nX + (nXBDt << 1))) * 3) >>> 4;	// (ni-(nX + (nXBDt <<1))) *3/16
					nBtWd += nj;
				}
			}
		}

		// Buttons go 12 px below whichever is lower, the icon bottom or the last text line.
		nYBPs = Math.max (nYBPs, nY);
		nYBPs += nYCDt;

		// ----------------------------- Set label ---------------------------------
		// ========================================================================

		for (ni = 0; ni < nMsgStrNmb; ni++)
			plblTxtArray [ni].setBounds (nLbLP, pnYPos[ni], nLbWd, nLbHt);

		// ----------------------------- Set buttons ---------------------------
		// ========================================================================

		ni = nBtWd * nButtonNmb;
		if (nButtonNmb > 1) {
			ni = ni + ((nButtonNmb - 1) * nXBtG);
		}
		// nBtLP is 32, or nX plus 32 when nX is not 0, so it never equals nX and the row is always
		// centred.
		if (nBtLP != nX)
			nBtLP = (n1 - ni) >>> 1;	// Center in free space
		if (pbtnBtnArray != null) {
			for (ni = 0; ni < nButtonNmb; ni++) {
				pbtnBtnArray [ni].setBounds (nBtLP, nYBPs, nBtWd, nBtHt);
				nBtLP += (nBtWd + nXBtG);
			}
		}

		// Linux gets 15 extra pixels of height.
		ni =  nYBPs + nBtHt + nYBBD;
		if (bIsLinux == true)
			ni += 15;
		// This size excludes the insets; addNotify adds them on first display.
		dimWinSize.setSize (n1, ni);
		setSize (dimWinSize);

	}

	/**
	* Invoked when an action occurs. (JButton)
	*/

	public void actionPerformed (ActionEvent event) {
		java.lang.Object object = event.getSource ();
		for (int ni = 0; ni < nButtonNmb; ni++) {
			if (object == pbtnBtnArray [ni]) {
			 ButtonArray_actionPerformed (event, ni);
			}
		}
	}
	/**
	 *	Invoked when a key has been pressed on a button.
	 *	The Enter key acts like a click on the button.
	 */
	public void keyPressed(KeyEvent event) {
		ButtonArray_keyPressed(event);
	}

	/**
	 *	Invoked when a key has been released on a component.
	 */
	public void keyReleased(KeyEvent event) {
		java.lang.Object object = event.getSource();
		for (int ni = 0; ni < nButtonNmb; ni++) {
			if (object == pbtnBtnArray [ni]) {
		ButtonArray_keyReleased(event, ni);
			}
		}
	}

	/**
	 *	Invoked when a key has been typed on a component.
	 */
	public void keyTyped (KeyEvent event) {
	}

	public void windowActivated (WindowEvent event) {  }

	public void windowClosed (WindowEvent event) {  }

	public void windowDeactivated (WindowEvent event) {  }

	public void windowDeiconified (WindowEvent event) {  }

	public void windowIconified (WindowEvent event)  {  }
	public void windowOpened (WindowEvent event) {  }


	/**
	 * Only closing this dialog itself counts; the answer is set to 0 before hiding.
	 */
	public void windowClosing (WindowEvent event) {
		java.lang.Object object = event.getSource();
		if (object == this)
			JDlgShowMsg_windowClosing (event);
	}
	/**
	 * Invoked when the dialog is being closed by the window system;
	 * the user decision is set to 0.
	*/
	void JDlgShowMsg_windowClosing (WindowEvent event) {
		if (pnUsrDecs != null)
			pnUsrDecs [0] = 0;		// Closed without button is 0
		JDlgShowMsg_windowClosing_Interaction (event);
	}


	void JDlgShowMsg_windowClosing_Interaction (WindowEvent event) {
		closeDlg ();
	}


	void ButtonArray_actionPerformed (ActionEvent event, int nSelBtnNmb) {

		// Button indexes become 1-based because 0 means closed without a button; an index out of
		// range gives -1.
		if (nSelBtnNmb >= nButtonNmb)
			nSelBtnNmb = -1;
		else
			nSelBtnNmb += 1;		// 0 is reserved for closing without a button
		if (pnUsrDecs != null)
			pnUsrDecs [0] = nSelBtnNmb;

		closeDlg ();
	}

	// ==============================================================================
	// ==============================================================================
	// ==============================================================================

	void ButtonArray_keyPressed (KeyEvent event) {
		java.lang.Object object = event.getSource ();
		int ni = 0;
		for (; ni < nButtonNmb; ni++) {
			if (object == pbtnBtnArray [ni])
				break;
		}
		if (ni >= nButtonNmb)
			return;
		int nKeyCode = event.getKeyCode ();			// Action when Enter key pressed
		if (nKeyCode == KeyEvent.VK_ENTER) {
			// Enter on a button acts as a click on it; consuming the event stops further handling
			// of the key.
			ActionEvent actEvt = new ActionEvent (event.getSource (),
													ActionEvent.ACTION_PERFORMED, event.toString ());
			ButtonArray_actionPerformed (actEvt, ni);
			event.consume ();
		}
	}

	/*
	 * Function handles key released case;
	 * main purpose - focus transition via keys KEY_LEFT &
	 * KEY_RIGHT; Escape closes the dialog;
	 */
	void ButtonArray_keyReleased (KeyEvent event,
										int nSelBtnNmb) {
		int nKeyCode = event.getKeyCode ();
		// Escape, like the close box, records 0 and hides the dialog; it is handled on release
		// while Enter is handled on press.
		if (nKeyCode == KeyEvent.VK_ESCAPE) {			// Close without button
			if (pnUsrDecs != null)
				pnUsrDecs [0] = 0;
			event.consume ();
			closeDlg ();
		}
		else if (nKeyCode == KeyEvent.VK_RIGHT) {		//  Move focus to the next button
			// The arrow keys move focus without wrapping; with one button focus stays on it.
			if (nButtonNmb == 1)
				pbtnBtnArray [0].requestFocus ();
			else if (nButtonNmb > 1 && nSelBtnNmb < (nButtonNmb -1)) {
				pbtnBtnArray [nSelBtnNmb + 1].requestFocus ();
			}
		}
		else if (nKeyCode == KeyEvent.VK_LEFT) {		// Move focus to the previous button
			if (nButtonNmb == 1)
				pbtnBtnArray [0].requestFocus ();
			else if (nButtonNmb > 1 && nSelBtnNmb > 0)
				pbtnBtnArray [nSelBtnNmb - 1].requestFocus ();
		}
	}


	// ==============================================================================
	// ==============================================================================
	// ==============================================================================


	/**
	*	ImageIcon for the dialog;
	*
	* 	fixed numbers for icon choice:
	*	1 (nImageIcoNmb = 1) - information,
	*	2 (nImageIcoNmb = 2) - warning
	*	3 (nImageIcoNmb = 3) - question
	*	4 (nImageIcoNmb = 4) - error.
	*/
	ImageIcon getMainFrameIcon (int nImageIcoNmb) {

		// Each call wraps the loaded image in a new ImageIcon; an unknown number or a missing
		// image gives null, and no icon is shown.
		ImageIcon icoReturnImage = null;
		switch (nImageIcoNmb)	{
		case 1	:
			if (imageIconInfo != null)
				icoReturnImage = new ImageIcon (imageIconInfo.getImage ());
			break;
		case 2	:
			if (imageIconExcl != null)
				icoReturnImage = new ImageIcon (imageIconExcl.getImage ());
			break;
		case 3	:
			if (imageIconQues != null)
				icoReturnImage = new ImageIcon (imageIconQues.getImage ());
			break;
		case 4	:
			if (imageIconErro != null)
				icoReturnImage = new ImageIcon (imageIconErro.getImage ());
			break;
		}
		return icoReturnImage;
	}


	/*	Hides the dialog.
	 */

	void closeDlg () {
		// The dialog is only hidden, not disposed; hiding ends the blocking setVisible in
		// swingMsgBox.
		try {
			 setVisible (false);  	// hide the Dialog
		}
		catch (Exception exc) {
			 Log.ds_log.m_log (null, 800, "Exception", new Integer (2), exc);
		}
	}				// // End of closeDlg ()


	public static boolean breakText (String szText,
										FontMetrics fm, int nWidth, Vector vcLines) {
		// Each '\n' section is trimmed and wrapped separately. "a\n\nb" gives "a", "", "b"; a
		// trailing '\n' adds no empty line, and an empty text adds one empty line.
		if ((szText == null) || (fm == null) || (vcLines == null) || (vcLines.size () != 0))
			return false;
		int nLineSep;
		int nStrt = 0;
		do {
			nLineSep = szText.indexOf ('\n', nStrt);
			if (nLineSep == -1) { // No more line separators
				if (!breakLine ((nStrt == 0 ? szText.trim () : szText.substring (nStrt).trim ()),
						fm, nWidth, vcLines))		// May be even one sentence string
					return false;
				nStrt = szText.length ();
			}
			else {
				if (!breakLine (szText.substring (nStrt, nLineSep).trim (), fm, nWidth, vcLines))
					return false;
				nStrt = nLineSep + 1;
			}
		} while (nStrt < szText.length ());
		return true;
	}

	/**
	* Utility function to lay out a single string.
	*/

	public static boolean breakLine (String szLine, FontMetrics fm, int nWidth, Vector vcLines) {

		if ((szLine == null) || (fm == null) || (vcLines == null))
			return false;

		// Lines are filled greedily up to the break before the width is exceeded. A single
		// unbreakable piece wider than nWidth still gets a line of its own.
		BreakIterator lb = BreakIterator.getLineInstance (Locale.getDefault ());

		if (szLine.length () == 0) {
			vcLines.addElement (szLine);
			return true;
		}
		lb.setText (szLine);
		int first = lb.first ();
		int start = first, prev = first, here = first;
		while (start != BreakIterator.DONE) {
			if (here == prev) {
				here = lb.next ();
			}
			while (here != BreakIterator.DONE)
			{
				// Trimming keeps trailing spaces from counting toward the width.
				if (fm.stringWidth (szLine.substring (start, here).trim ()) > nWidth) {
					break;
				}
				prev = here;
				here = lb.next ();
			}
			if (here == BreakIterator.DONE) {
				vcLines.addElement (szLine.substring (start).trim ());
				start = BreakIterator.DONE;
			} else if (start == prev) {
				vcLines.addElement (szLine.substring (start, here).trim ());
				prev = here;
				start = here;
			} else
			{
				vcLines.addElement (szLine.substring (start, prev).trim ());
				start = prev;
			}
		}
		return true;
	}

	// Other variables;

	public static final String pszIconFiles[] = { "md_info.png",
														"md_warn.png",
														"md_quest.png",
														"md_error.png",
														"HCundcon.png" };

	ImageIcon imageIconInfo, // Info icon
				imageIconExcl,     // Excl icon
				imageIconQues,     // Ques icon
				imageIconErro;

	JLabel  		JLblIco;		// Icon label
	JLabel    		[] plblTxtArray;		// Message text labels
	JButton   		[] pbtnBtnArray;		// Dialog buttons
	BevelBorder 	bevelBorder1;			// Button border

	protected java.awt.Frame fParentFrame;			// parent frame
	protected boolean bApplication;
	protected int [] pnUsrDecs;
	/**
	 * Each String[] entry is one text line shown from its first element; a Dimension entry is a
	 * vertical and horizontal offset.
	 */
	protected Object[] pobjMsg; 			// Dialog message object (Every line in message -
											// is separate "text line array" - First line is
	private int nMsgStrNmb;				// First "text line array"  and so on
	private String[] pszTexts;

	private int nStrMaxLen;					// Length of maximal message string
	private int nButtonNmb;				// numbers of caption buttons
	private boolean bIsLinux;

	private Dimension dimWinSize;			// Window size
	ImageIcon icoImageIcon;			// Actually used icon to show in dialog;

}	// End of JDlgShowMsg class
