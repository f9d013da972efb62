/*
 * Shows a modal AWT dialog that asks for a new password twice and hands the result back through
 * the caller's array: element 0 gets the typed characters when both entries match, or null on
 * Cancel, Escape, window close or when the text bundle cannot be loaded. The constructor loads the
 * texts and registers this object as the listener for buttons, fields and window. addNotify
 * measures the components and places them at absolute coordinates. setVisible lays out on first
 * show, centres on the parent and records the border offset once. Clicks, Enter and Escape all
 * lead into the same OK and Cancel handlers, which end by hiding and disposing the dialog.
 */
package hob.hlc.createuser;

import hob.tools.CHM;
import hob.tools.MessageDialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//=====================================================================
public class ChngPwdDlg extends Dialog implements
                    ActionListener, FocusListener, KeyListener, WindowListener {

    boolean fComponentsAdjusted = false;
    protected Frame fParentFrame;
    /**
     * Caller-owned result slot: only element 0 is written, so the array needs at least one
     * element; it holds the new password characters after a valid OK and null after any other way
     * out.
     */
    protected char [][] ppchPasd;
    /**
     * Extra height of the shown window over the laid-out content height, computed once in
     * setVisible; it stays 0 until then, and also when the window is not taller.
     */
    protected int nApplOffset;
    protected int nDlgInitSize; // initial dialog height; set to -1 once
                                // the offset has been calculated.


    private ResourceBundle resChgPwRc;


    /**
     * Rows are label plus field, twice, followed by one row with both buttons; addNotify assigns
     * all sizes and positions.
     */
    Label LblPassword = new Label();
    TextField TxtPWField = new TextField();
    Label Lbl2ndPwd = new Label();
    TextField Txt2ndPWFld = new TextField();
    Button BtnOk = new Button();
    Button BtnCancel = new Button();


    //------------------------------------------------
    public ChngPwdDlg( final Frame fPrntFrame, char [][] ppchPawo ) {
        // Modal: a setVisible(true) call blocks its caller until ChngPwdDlg_ShutDown hides the
        // dialog, after which ppchPasd[0] holds the outcome.
        super( fPrntFrame, true );

        fParentFrame = fPrntFrame;

        ppchPasd = ppchPawo;

        nApplOffset = 0;

        // 'this' is a dialog with light gray background and black foreground

        try {
            resChgPwRc = CHM.getResourceBundle("hob.hlc.createuser.res.RcCreaUs");
        } catch ( MissingResourceException mrExc ) {
            // Without the bundle no text can be loaded, so the result is nulled and the dialog
            // disposed; the null bundle also makes setVisible(true) return without showing
            // anything.
            resChgPwRc = null;
            ppchPasd[0] = null;
            dispose();
            return;
        }

        // Null layout: every component gets absolute bounds in addNotify.
        setLayout( null );
        setBackground( Color.lightGray );
        setForeground( Color.black );
        setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
        // Goes through the override below, which for false only forwards to the superclass.
        setVisible( false );
        String szResText = resChgPwRc.getString( "\u2080" );
        setTitle( szResText );
        setResizable( false );

        // begin this and add components
        add(LblPassword);
        add(TxtPWField);
        add(Lbl2ndPwd);
        add(Txt2ndPWFld);
        add(BtnOk);
        add(BtnCancel);


        // make this register as WindowListener for handling
        // WindowClosing event
        addWindowListener(this);

        // register as ActionListener
        BtnOk.addActionListener( this );
        BtnCancel.addActionListener( this );

        // register as KeyListener
        TxtPWField.addKeyListener( this );
        // Key events from all four components reach keyReleased, so Escape cancels from any of
        // them, while keyPressed acts only for the buttons.
        Txt2ndPWFld.addKeyListener( this );
        BtnOk.addKeyListener( this );
        BtnCancel.addKeyListener( this );

        // register as FocusListener
        TxtPWField.addFocusListener( this );
        Txt2ndPWFld.addFocusListener( this );

        // The dialog itself is registered as well, but reportFocusAction ignores every component
        // other than the two password fields.
        addFocusListener( this );

    }
    //-----------------------------------------------

    public void addNotify() {

        // The peer is created first so preferred sizes and getInsets reflect the real fonts and
        // borders.
        super.addNotify();

        if( fComponentsAdjusted )
            return;

        // Adjust the dialog size to the preferred size and position
        // its components.


        // Now: determine and assign component sizes and left-top positions
        // and finally, adjust the size of the window.


        int nLbLP, nTFLP, nBtLP, nYPos, nTmpA, nTmpB;
        int nLbWd, nLbHt, nTFWd, nTFHt, nBtWd, nBtHt;
        int nYBDt, nYCDt, nXBDT;
        String szResText;


        // Label positions
        nLbLP = 18;

        // top border of Buttons, bottom border of last field.
        nYBDt = 16;
        // distance between two fields
        nYCDt = 10;


        // A fixed sample text is set only to measure the field's preferred width and height in
        // this font; it is cleared again once measured.
        TxtPWField.setText( "MWMWMWMWMWMÂgWMWMWMWMWMW" );
        TxtPWField.setBackground(Color.white);
        TxtPWField.setFont(new Font("Dialog", Font.PLAIN, 12));
        nTFWd = TxtPWField.getPreferredSize().width;
        nTFHt = TxtPWField.getPreferredSize().height;
        TxtPWField.setText( "" );

        szResText = resChgPwRc.getString( "\u2081" );
        LblPassword.setText( szResText );
        nLbWd = LblPassword.getPreferredSize().width;
        nLbHt = LblPassword.getPreferredSize().height;

        szResText = resChgPwRc.getString( "\u2082" );
        Lbl2ndPwd.setText( szResText );
        nTmpA = Lbl2ndPwd.getPreferredSize().width;
        nTmpB = Lbl2ndPwd.getPreferredSize().height;
        // Both labels share one column, so the wider and the taller of the two set the label size.
        nLbWd = Math.max( nLbWd, nTmpA );
        nLbHt = Math.max( nLbHt, nTmpB );


        szResText = resChgPwRc.getString( "\u2083" );
        BtnOk.setLabel( szResText );
        BtnOk.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
        nBtWd = BtnOk.getPreferredSize().width;
        nBtHt = BtnOk.getPreferredSize().height;

        szResText = resChgPwRc.getString( "\u2084" );
        BtnCancel.setLabel( szResText );
        BtnCancel.setFont( new Font( "Dialog", Font.PLAIN, 12 ) );
        nTmpA = BtnCancel.getPreferredSize().width;
        nTmpB = BtnCancel.getPreferredSize().height;
        nBtWd = Math.max( nBtWd, nTmpA );
        nBtHt = Math.max( nBtHt, nTmpB );


        // A little expansion of the label width may happen to the
        // 110% of the preferred size.
        nLbWd = ( nLbWd * 11 ) / 10;
        // Scaled to 110% and then floored: a preferred width of 100 becomes 110 and then 125.
        nLbWd = Math.max( nLbWd, 125 );
        nLbHt = Math.max( nLbHt, 20 );

        nTFHt = Math.max( nTFHt, nLbHt );
        // The field is at least 210 wide and at least as tall as the label, with 22 as the lowest
        // height.
        nTFWd = Math.max( nTFWd, 210 );
        nTFHt = Math.max( nTFHt, 22 );

        // A little expansion of the buttons width may happen to the
        // 120% of the preferred size.
        nBtWd = ( 6 * nBtWd ) / 5;
        // Scaled to 120% with floors of 110 and 28: a preferred width of 80 becomes 96 and then
        // 110.
        nBtWd = Math.max( nBtWd, 110 );
        nBtHt = Math.max( nBtHt, 28 );

        nYPos = nYBDt;
        // The field column starts 8 pixels right of the label column, and nTmpA is the content
        // width, reusing the 16-pixel top border as right margin: a 125-wide label and a 210-wide
        // field give 18+125+8=151, then 151+210+16=377.
        nTFLP = nLbLP + nLbWd + 8;
        nTmpA = nTFLP + nTFWd + nYBDt;

        // Width the button row wants: two buttons, two margins and half a button of slack;
        // 110-wide buttons need 220+32+55=307, under 377, so nothing widens. Otherwise a quarter
        // of the shortfall goes to the label and three quarters to the field, and the content
        // width is recomputed.
        nTmpB = 2 * nBtWd + 2 * nYBDt + nBtWd / 2;
        if( nTmpB > nTmpA ) {
            // expand label and text field width a little bit
            nLbWd +=  ( nTmpB - nTmpA ) / 4;
            nTFWd +=  ( nTmpB - nTmpA )  * 3 / 4;
            nTFLP = nLbLP + nLbWd + 8;
            nTmpA = nTFLP + nTFWd + nYBDt;
        }

        // now get the two Button left positions,
        // centered as a pair within the dialog width.
        nTmpB = nTmpA - 2 * nBtWd;
        // The gap is a third of a button and the pair is centred in the rest: 377-220=157, gap 36,
        // left (157-36)/2=60, so Cancel spans 206 to 316.
        nXBDT = nBtWd / 3;
        nBtLP = (nTmpB - nXBDT )/2;


        LblPassword.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
        TxtPWField.setBackground(Color.white);
        TxtPWField.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Typed characters are echoed as asterisks in both fields.
        TxtPWField.setEchoChar('*');
        TxtPWField.setBounds( nTFLP, nYPos, nTFWd, nTFHt );

        // Each row advances by field height plus the 10-pixel gap; with 22-high fields the rows
        // start at 16 and 48.
        nYPos = nYPos + nTFHt + nYCDt;

        Lbl2ndPwd.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
        Txt2ndPWFld.setBackground(Color.white);
        Txt2ndPWFld.setFont(new Font("Dialog", Font.PLAIN, 12));
        Txt2ndPWFld.setEchoChar('*');
        Txt2ndPWFld.setBounds( nTFLP, nYPos, nTFWd, nTFHt );

        nYPos = nYPos + nTFHt + nYCDt;

        // Half a button height of space above the buttons: 80+14=94 is the button top, then
        // 94+28+16=138 is the content height.
        nYPos += nBtHt / 2;
        BtnOk.setBounds( nBtLP, nYPos, nBtWd, nBtHt );
        nBtLP = nBtLP + nBtWd + nXBDT;
        BtnCancel.setBounds( nBtLP, nYPos, nBtWd, nBtHt );
        nYPos += nBtHt;
        nYPos += nYBDt;

        // Kept so setVisible can compare it with the real window height.
        nDlgInitSize = nYPos;

        // Set the size of the surrounding window and center it on
        // the screen.

        setSize( nTmpA, nYPos );

        //// quasi 'pack()'
        Dimension dimSize = getSize();
        // With a null layout, coordinates count from the window's outer corner, so the size grows
        // by the insets and every component is shifted by left and top to keep the computed
        // content inside the borders.
        Insets ins = getInsets();
        setSize( (ins.left + ins.right + dimSize.width),
                 (ins.top + ins.bottom + dimSize.height) );
        // now the components
        Component[] components = getComponents();
        for(int i = 0; i < components.length; i++ ) {
            Point p = components[i].getLocation();
            p.translate( ins.left, ins.top);
            components[i].setLocation(p);
        }
        //// end quasi 'pack()'

        centerCompToScreen( this, dimSize );

    } // addNotify
    //-----------------------------------------------
    public void setVisible(boolean bVisi) {

        if (bVisi) {
            // A dialog left unbuilt (no texts) is not shown; the caller keeps the null result.
            if( resChgPwRc == null )
                return;
            // The first show lays the dialog out first, so its real size is centred below.
            if( !isDisplayable() )
                addNotify();

            // re-center the window on the parent window.
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();

            // This centring on the parent's bounds replaces the screen centring done in addNotify.
            setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
                            bounds.y + (bounds.height - abounds.height)/2);

            // calculate the internal offset once

            if( nDlgInitSize > 0 ) {
                // A content height of 138 and a window height of 168 give an offset of 30; the -1
                // below makes later shows keep the first value.
                if( nDlgInitSize < abounds.height )
                        nApplOffset = abounds.height - nDlgInitSize;
                else
                    nApplOffset = 0;
                nDlgInitSize = -1;
            }
        }
        // For a modal dialog the true case blocks here until the dialog is hidden.
        super.setVisible(bVisi);
    }

    // All methods from interface ActionListener, KeyListener,
    //   WindowListener and interface FocusListener.
    //==========================================================
    // ActionListener
    public void actionPerformed( ActionEvent event ) {
        Object object = event.getSource();

        if ( object == BtnOk )
            BtnOk_ActionPerformed( event );
        else if ( object == BtnCancel )
            BtnCancel_ActionPerformed(event);
    }
    //----------------------------------------------------------
    private boolean BtnOk_ActionPerformed(ActionEvent event) {

        //chk action-conditions, if input is valid complete
        // results and return true

        String [] szFldTest = new String[2];


        char[] pchNewPa;

        szFldTest[0] = TxtPWField.getText();
        szFldTest[1] = Txt2ndPWFld.getText();

        // Only a filled first field with an empty second one gets the missing message; an empty
        // first field with a filled second falls through to the mismatch check.
        if( (szFldTest[0].length() > 0) && (szFldTest[1].length() <= 0) ) {
            showErrorMessage( -7782 );
            return false;
        }

        // Exact, case-sensitive comparison; two empty fields pass, so OK with nothing typed stores
        // a zero-length array, not null. On failure the dialog stays open.
        if( szFldTest[0].compareTo( szFldTest[1] ) != 0 ) {
            showErrorMessage( -7781 );
            return false;
        }

        //now valid
        pchNewPa = szFldTest[0].toCharArray();

        // Stored before shutdown, so the value is in place when the blocked show call returns.
        ppchPasd[0] = pchNewPa;
        ChngPwdDlg_ShutDown();
        return true;
    }

    private void BtnCancel_ActionPerformed(ActionEvent event) {
        Object object = event.getSource();
        Component comp = (Component)object;

        // Only sources whose parent is this dialog may cancel; the buttons and both fields
        // qualify, so Escape from a field cancels too.
        if( comp.getParent() != this )
            return;
        ppchPasd[0] = null;
        ChngPwdDlg_WindowClosing( null );

    }

    //----------------------------------------------------------
    // WindowListener
    public void windowActivated(WindowEvent event) {
        // nop
    }

    public void windowClosed(WindowEvent event) {
        // nop
    }

    public void windowClosing(WindowEvent event) {
        // nimm immer auf, 'this' ist ja erst durch 'addWindowListener'
        // ein WindowListener.
        Object object = event.getSource();
        // Closing from the title bar discards the result just like Cancel.
        if( object == this )
           ChngPwdDlg_WindowClosing( event );
    }

    public void windowDeactivated(WindowEvent event){
        // nop
    }

    public void windowDeiconified( WindowEvent event ){
        // nop
    }

    public void windowIconified(WindowEvent event) {
        // nop
    }

    public void windowOpened(WindowEvent event) {
        // nop
    }

    /** Discards the password result and closes the dialog. */
    private void ChngPwdDlg_WindowClosing(WindowEvent event) {

        ppchPasd[0] = null;
        ChngPwdDlg_ShutDown();
    }

    private void ChngPwdDlg_ShutDown() {
        // Hiding ends the modal show, and dispose then releases the native window.
        setVisible(false);
        // Dispose dialog
        dispose();
    }

    //----------------------------------------------------------------------
    // KeyListener
        public void keyPressed(KeyEvent event) {
            Object object = event.getSource();
            // Enter on key press counts only for the buttons; Enter in the fields is handled on
            // release, so one keystroke takes a single path.
            if( (object == BtnOk ) ||
                ( object == BtnCancel ) ) {
                ChngPwdDlg_keyPressed(event);
            }
        }

        public void keyReleased(KeyEvent event) {
            // Every release comes here; only Escape and Enter are acted on.
            ChngPwdDlg_KeyReleased(event);
        }

        public void keyTyped(KeyEvent event) {
            // nop
        }

    //-----------------------------------------------
    // auxiliary methods from KeyListener interface.
    private void ChngPwdDlg_keyPressed(KeyEvent event) {
        Object object = event.getSource();
        int nKeyCode = event.getKeyCode();

        ActionEvent actEvt;

        if( nKeyCode == KeyEvent.VK_ENTER ) {
            // A synthetic ActionEvent carrying the key's source lets keyboard and mouse share the
            // same handlers.
            actEvt = new ActionEvent( event.getSource(),
                                        ActionEvent.ACTION_PERFORMED,
                                        event.toString() );
            if( object == BtnOk )
                BtnOk_ActionPerformed( actEvt );
            else if( object == BtnCancel )
                BtnCancel_ActionPerformed( actEvt );

            // Consumed so the Enter key is not processed any further.
            event.consume();
        }
    }
    //-----------
    private void ChngPwdDlg_KeyReleased( KeyEvent event ) {
        Object object = event.getSource();
        int nKeyCode = event.getKeyCode();

        ActionEvent actEvt;

        // Escape from any registered component cancels, subject to the parent check in
        // BtnCancel_ActionPerformed.
        if ( nKeyCode == KeyEvent.VK_ESCAPE ) {
            actEvt = new ActionEvent( event.getSource(),
                                        ActionEvent.ACTION_PERFORMED,
                                        event.toString());
            BtnCancel_ActionPerformed( actEvt );

            event.consume();

            return;
        }

        // Enter in either field submits as OK; Enter on the buttons was already handled on key
        // press.
        if( nKeyCode == KeyEvent.VK_ENTER ) {
            if( ( object == TxtPWField ) ||
                ( object == Txt2ndPWFld ) ) {
                actEvt = new ActionEvent( event.getSource(),
                                            ActionEvent.ACTION_PERFORMED,
                                            event.toString() );
                BtnOk_ActionPerformed( actEvt );
                event.consume();
            }
        }
    }

    //--------------------------------------------------------------------
    // FocusListener: select the text on focus gain,
    // clear the selection on focus loss
    public void focusGained( FocusEvent event ) {
        reportFocusAction(event);
    }

    public void focusLost( FocusEvent event ) {
        reportFocusAction(event);
    }

    private void reportFocusAction(FocusEvent event) {
        Component comp = event.getComponent();
        String szTemp;
        int nLen;

        // Acts only for the two password fields and only on permanent focus changes, so switching
        // to another window leaves the selection alone.
        if( !( ( ( comp == TxtPWField ) ||
            ( comp == Txt2ndPWFld ) ) &&
            !event.isTemporary() ) )
            return;

        TextField TFTmp = (TextField)comp;
        if( event.getID() == FocusEvent.FOCUS_GAINED ) {
            szTemp = TFTmp.getText();
            nLen = szTemp.length();

            // Selecting the existing text makes the next typing replace it.
            if( nLen > 0 )
                TFTmp.selectAll();
        } else {
            szTemp = TFTmp.getSelectedText();
            nLen = szTemp.length();

            // On leaving the field the selection collapses to position 0.
            if( nLen > 0 ) {
                TFTmp.setSelectionStart( 0 );
                TFTmp.setSelectionEnd( 0 );
            }
        }
    }

    //----------------------------------------------------------------
    // auxiliary methods for message handling

    private void showErrorMessage( int nErrorNmb ) {

        String szMessage = "";
        String szTitle;

        szTitle = resChgPwRc.getString( "\u2060" );
        // The title is the same for every error; the code picks the message, and any code not
        // listed gets a generic text.
        switch( nErrorNmb ) {
            case -7782: // 2nd password missing.
                szMessage = resChgPwRc.getString( "\u2087" );
                break;

            case -7781: // 2nd password doesn't match.
                szMessage = resChgPwRc.getString( "\u2086" );
                break;

            default:
                szMessage = resChgPwRc.getString( "\u2088" );
                break;
        }

        MessageDialog.messageBox( fParentFrame, szTitle, szMessage,
            196609 );
    }

    //-----------
    // center the component on the screen

    private static void centerCompToScreen( Component comp,
                                            Dimension compSize ) {
        Toolkit tk = comp.getToolkit();
        // Falls back to the default toolkit when the component has none.
        if( tk == null )
            tk = Toolkit.getDefaultToolkit();
        Rectangle r = new Rectangle(tk.getScreenSize());
        // The position is clamped at 0, so a window larger than the screen keeps its top-left
        // corner visible; a 400-wide window on a 1920-wide screen gets x=(1920-400)/2=760.
        comp.setLocation(Math.max(r.x + (r.width - compSize.width)/ 2, 0),
                            Math.max(r.y + (r.height - compSize.height)/2, 0));
    }

} // ChngPwdDlg class
