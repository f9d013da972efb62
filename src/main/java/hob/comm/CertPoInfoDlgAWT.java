/*
 * Shows an AWT dialog that explains why a peer's certificate failed a check and asks the user to
 * accept once, accept always, or reject. Each constructor keeps the caller's int array.
 * initComponents then maps the numeric error to a red message and fills read-only fields from a
 * string array by index (0 issuer, 1 subject, 2 and 3 validity start and end, 4 serial number, 5
 * fingerprint), stacking everything in one GridBagLayout column. The choice is written to element
 * 0 of the int array before the dialog is hidden and disposed: 1 for Accept, 2 for Accept always,
 * and 0 for Reject, Escape or the window's close control. Enter on a focused button acts like a
 * click, the arrow keys move focus between the buttons, and windowOpened centers the dialog once
 * and focuses Accept.
 */
package hob.comm;

import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * This class implements a dialog for displaying details of the certificate
 * which has been presented by the peer the SSL client is actually connecting to.
 * 
 */
public class CertPoInfoDlgAWT extends java.awt.Dialog implements java.awt.event.ActionListener, java.awt.event.KeyListener, java.awt.event.WindowListener {

    /**
     * Standard constructor to make the dialog with a frame parent component.
     */
    public CertPoInfoDlgAWT (java.awt.Frame fPrntFrame, boolean bModal, int nErrorID, String [] pszCertDetails, int [] pnReturnValue) {
        super(fPrntFrame, bModal);
        // The result array is stored by reference, so writing element 0 later reaches the caller's
        // own array; a null array is allowed, and then no result is written at all.
        pnRetVal = pnReturnValue;
        initComponents(nErrorID, pszCertDetails);
    }

    /**
     * Special constructor to make the dialog with a dialog parent component.
     */
    public CertPoInfoDlgAWT (java.awt.Dialog fPrntDialog, boolean bModal, int nErrorID, String [] pszCertDetails, int [] pnReturnValue) {
        // The title passed here is empty because initComponents sets the same title for both
        // constructors.
        super (fPrntDialog, "", bModal);
        pnRetVal = pnReturnValue;
        initComponents(nErrorID, pszCertDetails);
    }

    /**
     * szErrorText is reused: it first holds the error message and later the validity line.
     */
    private void initComponents(int nErrorID, String [] pszCDetails) {
        String szErrorText;

    	setLayout(new GridBagLayout());
        setResizable(true);
        // The dialog stays hidden while it is built; showing it is left to the caller.
        setVisible(false);
        setTitle("Certificate error connecting via SSL");

		// build and add the error describing label
		switch (nErrorID) {
			// Error IDs 1 to 8 pick a specific message; any other value, including 0 or a negative
			// number, falls through to the default text.
			case 1 : 	 szErrorText = new String("No trusted root was found !");
						 break;
			case 2 : 	 szErrorText = new String("End certificate is revoked !");
						 break;
			case 3 : 	 szErrorText = new String("End certificate has expired or is invalid !");
						 break;
			case 4 : 	 szErrorText = new String("End certificate is not yet valid !");
						 break;
			case 5 : 	 szErrorText = new String("Root certificate has expired or is invalid !");
						 break;
			case 6 : 	 szErrorText = new String("Root certificate is not yet valid !");
						 break;
			case 7 : 	 szErrorText = new String("Intermediate chain certificate has expired or is invalid !");
						 break;
			case 8 : 	 szErrorText = new String("Intermediate chain certificate is not yet valid !");
						 break;
			default :    szErrorText = new String("Unspecific internal error !");
						 break;
		}
		LblErrorTxt = new java.awt.Label();
		LblErrorTxt.setText(szErrorText);
		LblErrorTxt.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		LblErrorTxt.setForeground(new java.awt.Color(192, 0, 0));

		// Every row uses gridx 1 with gridy rising from 0 to 13, so the dialog is a single column;
		// weightx and weighty of 1.0 share extra space among the rows when the resizable dialog
		// grows.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// Insets are top, left, bottom, right; the 18-pixel left and right margins recur on every
		// row and keep labels and fields aligned.
		gridBagConstraints.insets = new java.awt.Insets(10, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblErrorTxt, gridBagConstraints);

        // build and add the label with details of concerned certificate heading
		LblDetailsTxt = new java.awt.Label();
		LblDetailsTxt.setText("Details of the concerned certificate:");
		LblDetailsTxt.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipady = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(1, 18, 2, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblDetailsTxt, gridBagConstraints);

		// build and add the issuer heading label 
		LblIssuer = new java.awt.Label();
		LblIssuer.setText("Issuer:");
		LblIssuer.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 18, 0, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblIssuer, gridBagConstraints);

		// build and add the issuer string field
		TextAreaIssuer = new TextArea("", 2, 60, java.awt.TextArea.SCROLLBARS_NONE);
		// Index 0 is the issuer; the guard leaves the area empty, rather than throwing, when the
		// array is null, too short or holds null there.
		if ( (pszCDetails != null) && (pszCDetails.length > 0) && (pszCDetails[0] != null) )
			TextAreaIssuer.setText(pszCDetails[0]);
		TextAreaIssuer.setEditable(false);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// BOTH lets the two-row, 60-column text areas grow in width and height, while the heading
		// labels keep their preferred size.
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(TextAreaIssuer, gridBagConstraints);
		
		// build and add the subject heading label
		LblSubject = new java.awt.Label();
		LblSubject.setText("Subject:");
		LblSubject.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 18, 0, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblSubject, gridBagConstraints);

		// build and add the subject string field
		TextAreaSubject = new TextArea("", 2, 60, java.awt.TextArea.SCROLLBARS_NONE);
		// Index 1 is the subject, guarded the same way as the issuer.
		if ( (pszCDetails != null) && (pszCDetails.length > 1) && (pszCDetails[1] != null) )
			TextAreaSubject.setText(pszCDetails[1]);
		TextAreaSubject.setEditable(false);		
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(TextAreaSubject, gridBagConstraints);

		// build and add the validity heading label
		LblValidity = new java.awt.Label();
		LblValidity.setText("Validity:");
		LblValidity.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 18, 0, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblValidity, gridBagConstraints);

		// build and add the validity string field
		TxFlValidity = new TextField();
		// Both index 2 (start) and index 3 (end) are needed, so length must exceed 3; with start
		// "A" and end "B" the field reads "From A to B", while a length-3 array gives the fallback
		// text even when index 2 is set.
		if ( (pszCDetails != null) && (pszCDetails.length > 3) && (pszCDetails[2] != null) && (pszCDetails[3] != null) )
			szErrorText = new String("From " + pszCDetails[2] + " to " + pszCDetails[3]);
		else
			szErrorText = new String("No validity time found !");
		TxFlValidity.setText(szErrorText);
		TxFlValidity.setEditable(false);
		TxFlValidity.setName("TxFlValidity");

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// Single-line fields stretch only horizontally, so their height stays that of one text
		// line.
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(TxFlValidity, gridBagConstraints);

		// build and add the serial number heading label
		LblSerialNo = new java.awt.Label();
		LblSerialNo.setText("Serial number:");
		LblSerialNo.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 18, 0, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblSerialNo, gridBagConstraints);

		// build and add the serial number string field
		TxFLSerialNum = new TextField();
		// Index 4 is the serial number; when it is missing the field stays empty, with no fallback
		// text as validity has.
		if ( (pszCDetails != null) && (pszCDetails.length > 4) && (pszCDetails[4] != null) )
			TxFLSerialNum.setText(pszCDetails[4]);
		TxFLSerialNum.setEditable(false);
		TxFLSerialNum.setName("TxFLSerialNum");

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(TxFLSerialNum, gridBagConstraints);

		// build and add the fingerprint heading label
		LblFingerprint = new java.awt.Label();
		LblFingerprint.setText("Fingerprint:");
		LblFingerprint.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 18, 0, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblFingerprint, gridBagConstraints);

		// build and add the fingerprint string field
		TxFlFingerprt = new TextField();
		// Index 5 is the fingerprint, guarded and left empty in the same way.
		if ( (pszCDetails != null) && (pszCDetails.length > 5) && (pszCDetails[5] != null) )
			TxFlFingerprt.setText(pszCDetails[5]);
		TxFlFingerprt.setEditable(false);
		TxFlFingerprt.setName("TxFlFingerprt");

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(TxFlFingerprt, gridBagConstraints);

		// build and add the continue heading label
		LblHowToCont = new java.awt.Label();
		LblHowToCont.setText("How would you like to continue?");
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.ipady = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(12, 18, 2, 18);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(LblHowToCont, gridBagConstraints);

		// build and add the buttons panel
		PnlButtons = new Panel();
		// The buttons get their own panel and GridBagLayout, so their columns 0 to 2 are separate
		// from the single column of the dialog itself.
		PnlButtons.setLayout(new GridBagLayout());
		
		BtnAccept = new java.awt.Button();  
		BtnAccept.setLabel("Accept");
		BtnAccept.setName("BtnAccept");

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// ipadx adds inner width: Accept and Reject get 20 pixels, Accept always only 10.
		gridBagConstraints.ipadx = 20;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 8);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		PnlButtons.add(BtnAccept, gridBagConstraints);

		BtnAccAlways = new java.awt.Button();
		BtnAccAlways.setLabel("Accept always");
		BtnAccAlways.setName("BtnAccAlways");
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 8);
		PnlButtons.add(BtnAccAlways, gridBagConstraints);

		BtnReject = new java.awt.Button();  
		BtnReject.setLabel("Reject");
		BtnReject.setName("BtnReject");
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 20;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
		PnlButtons.add(BtnReject, gridBagConstraints);

			
		// The panel fills row 13 horizontally; since the inner constraints carry no weights, the
		// button group stays centered in the stretched panel.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(8, 18, 12, 18);
		add(PnlButtons, gridBagConstraints);
		
		// pack sizes the dialog to the preferred sizes of the components placed above.
		pack();

        // add the listener to receive the close event of this window
        addWindowListener(this);

        // Only the three buttons get key listeners, so Enter, Escape and the arrow keys work only
        // while one of them has focus.
        BtnAccept.addActionListener(this);
        BtnAccAlways.addActionListener(this);
        BtnReject.addActionListener(this);
        BtnAccept.addKeyListener(this);
        BtnAccAlways.addKeyListener(this);
        BtnReject.addKeyListener(this);

    }

    /**
     * Set by the first windowOpened that sees a nonzero size, so centering and the initial focus
     * happen once.
     */
    private boolean bDialogCentered = false;
    /**
     * Owned by the caller; only index 0 is ever written, with 0, 1 or 2.
     */
    private int [] pnRetVal;

	private java.awt.Label LblErrorTxt;
	private java.awt.Label LblDetailsTxt;
	private java.awt.Label LblIssuer;
	private TextArea TextAreaIssuer;
	private java.awt.Label LblSubject;
	private TextArea TextAreaSubject;
	private java.awt.Label LblValidity;
	private TextField TxFlValidity;
	private java.awt.Label LblSerialNo;
	private TextField TxFLSerialNum;
	private java.awt.Label LblFingerprint;
	private TextField TxFlFingerprt;
	private java.awt.Label LblHowToCont;
	private java.awt.Panel PnlButtons;
    private java.awt.Button BtnAccept;
    private java.awt.Button BtnAccAlways;
    private java.awt.Button BtnReject;

    /**
     * Set by the first addNotify so that the inset enlargement below is applied once.
     */
    protected boolean bFComponentsAdjusted = false;

    /**
     * This method adjusts the size of the dialog once, enlarging it by the
     * window insets.
     */
    public void addNotify() {
        // super.addNotify runs first so the native peer exists and getInsets reports the real
        // border sizes.
        super.addNotify();
        // Later calls return at once, so the size is never enlarged a second time.
        if (bFComponentsAdjusted) {
            return;
        }
        bFComponentsAdjusted = true;

        // Example: content of 400 by 300 with insets of 30 at the top and 8 elsewhere gives 416 by
        // 338.
        java.awt.Dimension dimSize = getSize();
        java.awt.Insets ins = getInsets();
        // A zero width or height skips the enlargement, but the flag is already set, so it is not
        // tried again.
        if ((dimSize.width > 0) && (dimSize.height > 0))
        setSize (ins.left + ins.right + dimSize.width, ins.top + ins.bottom + dimSize.height);
    }
    
    public void setVisible (boolean bVisi) {
        super.setVisible(bVisi);
    }


    //---------------------------------------------------------- interface WindowListener
    public void windowClosing(java.awt.event.WindowEvent event) {
        // Closing the window through its close control counts as rejection: the result becomes 0
        // before shutdown.
        Object object = event.getSource();
	    if ( object == this ) {
	        if (pnRetVal != null)
	        	pnRetVal[0] = 0;
	        CertPoInfoDlgAWT_WindowClosing(event);
    	}
	}

    public void windowActivated(java.awt.event.WindowEvent windowEvent) {
	}

    public void windowClosed(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowDeactivated(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowIconified(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowOpened(java.awt.event.WindowEvent windowEvent) {
        // Centering needs a real size, so it waits until width and height are both above zero.
        java.awt.Dimension dimSize = getSize();
        if ( !bDialogCentered && (dimSize.width > 0) && (dimSize.height > 0) ) {
            centerCompToScreen(this, dimSize);
            bDialogCentered = true;
            toFront();
            
            // Focus on Accept means an Enter pressed right after opening accepts the certificate.
            BtnAccept.requestFocusInWindow();
        }
    }



    private void CertPoInfoDlgAWT_WindowClosing(java.awt.event.WindowEvent evt) {
        CertPoInfoDlgAWT_Shutdown();
    }

    /**
     * All the choices end here; hiding before dispose lets a caller blocked in a modal
     * setVisible(true) continue.
     */
    private void CertPoInfoDlgAWT_Shutdown() {

        // this will do also the necessary cleanup

        setVisible(false);
        dispose();
    }



    //--------------------------------------------------------- interface ActionListener
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        // Dispatch compares the source by identity; an event from any other source is ignored.
        Object object = actionEvent.getSource();
	    if ( object == BtnAccept )
	    	BtnAccept_ActionPerformed(actionEvent);
	    else if ( object == BtnAccAlways )
	    	BtnAccAlways_ActionPerformed(actionEvent);
	    else if ( object == BtnReject )
	    	BtnReject_ActionPerformed(actionEvent);
    }

    private void BtnAccept_ActionPerformed(java.awt.event.ActionEvent evt) {
        // The result is written before shutdown, so it is already in place when the dialog goes
        // away.
        if (pnRetVal != null)
        	pnRetVal[0] = 1;
        
        CertPoInfoDlgAWT_Shutdown();
     }

    private void BtnAccAlways_ActionPerformed(java.awt.event.ActionEvent evt) {
        // Value 2 marks Accept always; what is done with it is left to whoever reads the array.
        if (pnRetVal != null)
        	pnRetVal[0] = 2;
        
        CertPoInfoDlgAWT_Shutdown();
    }

    private void BtnReject_ActionPerformed(java.awt.event.ActionEvent evt) {
        // Reject writes 0, the same value as closing the window or pressing Escape.
        if (pnRetVal != null)
        	pnRetVal[0] = 0;
        
        CertPoInfoDlgAWT_Shutdown();
    }


    //------------------------------------------------------ interface KeyListener
    public void keyPressed(java.awt.event.KeyEvent keyEvent) {
        Object object = keyEvent.getSource();
	    // Only presses on the three buttons reach the Enter handling.
	    if ( (object == BtnAccept) || (object == BtnAccAlways) || (object == BtnReject) )
	    	CertPoInfoDlgAWT_KeyPressed(keyEvent);
    }

    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
        // Releases are forwarded without a source check; Escape below is handled for any source,
        // while the arrow moves check the source themselves.
        CertPoInfoDlgAWT_KeyReleased(keyEvent);
    }

    public void keyTyped(java.awt.event.KeyEvent keyEvent) {
    }

    private void CertPoInfoDlgAWT_KeyPressed(java.awt.event.KeyEvent evt) {
        Object object = evt.getSource();
        
        int nKeyCode = evt.getKeyCode();
		// Enter is handled on press and turned into an ActionEvent with the key event's source, so
		// the same handler as a mouse click runs.
		if (nKeyCode == KeyEvent.VK_ENTER ) {
		    ActionEvent actEvt = new ActionEvent (evt.getSource(), ActionEvent.ACTION_PERFORMED, evt.toString());
			if ( object == BtnAccept ) {
				BtnAccept_ActionPerformed (actEvt);
			}
			else if ( object == BtnAccAlways ) {
				BtnAccAlways_ActionPerformed (actEvt);
			}
			else if ( object == BtnReject ) {
				BtnReject_ActionPerformed (actEvt);
			}

			// Consuming the event keeps the already handled Enter from being processed further.
			evt.consume();
		}
    }

    private void CertPoInfoDlgAWT_KeyReleased(java.awt.event.KeyEvent evt) {
        Object object = evt.getSource();
        
        int nKeyCode = evt.getKeyCode();
		// Escape is handled on release and always means rejection, whichever of the buttons has
		// focus.
		if (nKeyCode == KeyEvent.VK_ESCAPE) {
		    ActionEvent actEvt = new ActionEvent (evt.getSource(), ActionEvent.ACTION_PERFORMED, evt.toString());
			BtnReject_ActionPerformed (actEvt);
			evt.consume();
		}
		else if ( object == BtnAccept ) {
			// Focus moves only between neighbours with no wrap: Left on Accept and Right on Reject
			// do nothing.
			if (nKeyCode == KeyEvent.VK_RIGHT)
				BtnAccAlways.requestFocus();
		}
		else if ( object == BtnAccAlways ) {
			if (nKeyCode == KeyEvent.VK_LEFT)
				BtnAccept.requestFocus();
			else if (nKeyCode == KeyEvent.VK_RIGHT)
				BtnReject.requestFocus();
		}
		else if ( object == BtnReject ) {
			if (nKeyCode == KeyEvent.VK_LEFT)
				BtnAccAlways.requestFocus();
		}

    }


    /**
	 * This method centers a given component to the screen, using the components 
	 * toolkit if not null.
	 */
	private static void centerCompToScreen(java.awt.Component comp, java.awt.Dimension compSize) {
		// The component's own toolkit is preferred, with the default toolkit used when it returns
		// null.
		Toolkit tk = comp.getToolkit();
		if (tk == null) {
			tk = Toolkit.getDefaultToolkit();
		}
		// A Rectangle built from the screen size has x and y of 0; for a 1920 by 1080 screen and a
		// 416 by 338 dialog this gives (752, 371), and Math.max clamps a dialog wider or taller
		// than the screen to 0 so its top-left corner stays visible.
		Rectangle parentBounds = new Rectangle (tk.getScreenSize());
		comp.setLocation ( Math.max(parentBounds.x + (parentBounds.width - compSize.width)/2, 0),
		                   Math.max(parentBounds.y + (parentBounds.height - compSize.height)/2, 0) );
	}
	
}
