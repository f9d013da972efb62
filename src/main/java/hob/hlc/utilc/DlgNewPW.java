/*
 * Shows a dialog with two masked fields for entering a new password twice and returns the result
 * in slot 0 of an array supplied by the caller. The constructor builds the layout, registers the
 * dialog itself as listener for window, button and key events, and then loads the labels from a
 * resource bundle. The OK button, or Enter pressed on it, checks that both fields are filled in
 * and that they match before it stores the password and hides the dialog. Cancel, Escape and
 * closing the window only hide it. If the array is null or the bundle cannot be loaded, the
 * constructor returns early, leaving the dialog with no components and no listeners.
 */
package hob.hlc.utilc;

import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.logging.Log;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Dialog to enter and confirm a new password. </p>
 */
public class DlgNewPW
    extends Dialog
    implements ActionListener, KeyListener, WindowListener
{

    /**
     * Passes a null title, so setupComp falls back to the title text from the bundle.
     */
    public DlgNewPW(Frame fPrntFrame, String[] pszPW)
    {
        this(fPrntFrame, pszPW, null);
    }
    
    /**
     * <p>Create Password Dialog to set a new password.
     * @param pszPW String Array to return new Password</p>
     */
    public DlgNewPW(Frame fPrntFrame, String[] pszPW, String str_title)
    {
        super(fPrntFrame);
        fParentFrame = fPrntFrame;
        
        // The caller keeps a reference to this same array and reads the entered password from
        // index 0 after the dialog is hidden, so the array needs at least one slot.
        this.pszPW = pszPW;
        
         if (pszPW == null) 
             return;
                
        // get Resource File
        try{
            // res must be set for setupComp and BtnOK_ActionPerformed, which both read their texts
            // from it.
            res = CHM.getResourceBundle("hob.hlc.res.RcHlSet");
        }
        catch(MissingResourceException dsl_e){
            // res stays null and the method returns early, so the dialog remains empty, with no
            // components added and no listeners registered.
            res = null;
            szMsg = "Resources (hob.hlc.res.RcHlSet) not found.";
            Log.ds_log.m_log(null,
                             1000,
                             "Exception",
                             new Integer(0), // Line
                             dsl_e); // Exception-Object
            MessageDialog.messageBox(fParentFrame, "HOB Message", szMsg,
                                     1);
            return;
        }

         setLayout(new GridBagLayout());
         setBackground(Color.lightGray);
         // These 330 by 160 pixels describe the content area; addNotify later adds the frame
         // insets on top of them.
         setSize(330, 160);
         setVisible(false);

         // add Components
         this.add(LblEnter, new GridBagConstraintsHOBc(0, 0, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10,20,0,0), 0, 0));

         // Labels take column 0 with weight 1.0 and the text fields take column 1 with weight 5.0,
         // so most of any extra width goes to the fields.
         this.add(LblPW, new GridBagConstraintsHOBc(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 20, 0, 0), 0, 0));

         this.add(LblPWConf, new GridBagConstraintsHOBc(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 20, 0, 0), 0, 0));

         TxtPW.setEchoChar('*');
         this.add(TxtPW, new GridBagConstraintsHOBc(1, 1, 1, 1, 5.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 0, 0, 20), 0, 0));

         TxtPWConf.setEchoChar('*');
         this.add(TxtPWConf, new GridBagConstraintsHOBc(1, 2, 1, 1, 5.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 0, 0, 20), 0, 0));

         PnlBtn.setLayout(new GridBagLayout());
         // The button panel spans both columns in row 3 and has its own grid, so the two buttons
         // share a row without depending on the width of the label column.
         this.add(PnlBtn, new GridBagConstraintsHOBc(0, 3, 2,1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(30, 20, 10, 20), 0, 0));

         PnlBtn.add(BtnOK, new GridBagConstraintsHOBc(0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 20, 0, 20), 20, 0));

         PnlBtn.add(BtnCnc, new GridBagConstraintsHOBc(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 20, 0, 20), 20, 0));
         // Listeners are attached only after every component exists, and setupComp comes after the
         // early returns because it needs res.
         registerListeners();
         setupComp(str_title);
    }


    /**
     * <p>Enlarge the dialog by its decoration insets and shift all
     * components accordingly (done only once).</p>
     */
    public void addNotify()
    {
            // The size is read before super.addNotify because the insets are only known once the
            // native peer exists; with insets of 4, 4, 23 and 4, the size becomes 338 by 187.
            Dimension d = getSize();
            super.addNotify();
            // The flag makes sure the insets are added only once, even if addNotify runs again
            // after the peer has been removed.
            if (fComponentsAdjusted) return;

            Insets insets = getInsets();
            setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
            Component[] components = getComponents();
            for (int i = 0; i < components.length; i++) {
                Point p = components[i].getLocation();
                p.translate(insets.left, insets.top);
                components[i].setLocation(p);
            }
            fComponentsAdjusted = true;
    }
    /**
     * Field initializers run before the constructor body, so the flag is false when addNotify runs
     * for the first time.
     */
    boolean fComponentsAdjusted = false;

    public void setVisible(boolean b)
    {
            super.setVisible(b);
    }

    protected Frame fParentFrame;

    /** String Array to return new Password */
    String[] pszPW; 
    
    private ResourceBundle res;
    private String szMsg;

    // GUI-Components
    Label LblEnter = new Label();
    Label LblPW = new Label();
    Label LblPWConf = new Label();
    TextField TxtPW = new TextField();
    TextField TxtPWConf = new TextField();

    Panel PnlBtn = new Panel();
    Button BtnOK = new Button();
    Button BtnCnc = new Button();


    /**
     * <p>register all User-Action-Listener.</p>
     */
    void registerListeners()
    {
        // The dialog listens to itself and to its own components, and each handler tells the
        // sources apart by comparing getSource against the fields.
        this.addWindowListener(this);
        BtnOK.addActionListener(this);
        BtnCnc.addActionListener(this);
        TxtPW.addKeyListener(this);
        TxtPWConf.addKeyListener(this);
        // Key listeners on the buttons let Enter act on whichever button has focus, because
        // keyPressed dispatches on the source of the event.
        BtnOK.addKeyListener(this);
        BtnCnc.addKeyListener(this);
    }

    /**
     * <p>setup Comp. Lables, configure Buttons,...</p>
     */
    void setupComp(String str_title)
    {
        // A title passed by the caller takes precedence over the title text from the bundle.
        if (str_title != null)
            setTitle(str_title);
        else
            setTitle(res.getString("\u9000"));
        LblEnter.setText(res.getString("\u9001"));
        LblPW.setText(res.getString("\u0202"));
        LblPWConf.setText(res.getString("\u0204"));
        BtnOK.setLabel(res.getString("\u0219"));
        BtnCnc.setLabel(res.getString("\u0212"));
    }


    /**
     * <p>Handle WindowEvent - PRB WindowListener implements more
     * Methods. Only ClosingEvent is used !</p>
     */
    public void windowClosing(WindowEvent e)
    {
        Object ObjSour = e.getSource();
        // Only hides the dialog; pszPW is left untouched, so the caller still sees whatever value
        // it held before.
        if(ObjSour == this)
            setVisible(false);
    }
    public void windowActivated(WindowEvent e)
    {}
    public void windowClosed(WindowEvent e)
    {}
    public void windowDeactivated(WindowEvent e)
    {}
    public void windowDeiconified(WindowEvent e)
    {}
    public void windowIconified(WindowEvent e)
    {}
    public void windowOpened(WindowEvent e)
    {}


    /**
     * <p>Handle Key-Events - PRB KeyListener implements more
     * Methods. Only KeyPressed and KeyReleased are used !</p>
     */
    public void keyPressed(KeyEvent e)
    {
        Object ObjSour = e.getSource();
        int nKeyCode;

        nKeyCode = e.getKeyCode();

        // Enter pressed while a text field has focus matches neither button, but the event is
        // still consumed; keyReleased then moves the focus to OK, so a second Enter submits.
        if(nKeyCode == KeyEvent.VK_ENTER)
        {
            if(ObjSour == BtnOK)
                BtnOK_ActionPerformed();
            else if(ObjSour == BtnCnc)
                setVisible(false);

            e.consume();
        }
    }
    public void keyReleased(KeyEvent e)
    {
        int nKeyCode;

        nKeyCode = e.getKeyCode();
        // Escape from any listened component hides the dialog without writing a result.
        if(nKeyCode == KeyEvent.VK_ESCAPE)
                setVisible(false);
        else if(nKeyCode == KeyEvent.VK_ENTER)
        {
                BtnOK.requestFocus();
        }

        // Every key release is consumed, whatever the key.
        e.consume();
    }
    public void keyTyped(KeyEvent e)
    {}


    /**
     * <p>Handle Action-Events.</p>
     */
    public void actionPerformed(ActionEvent e)
    {
        Object ObjSour = e.getSource();

        // Handles button clicks, while Enter on a focused button takes the keyPressed path to the
        // same actions.
        if(ObjSour == BtnOK)
            BtnOK_ActionPerformed();
        else if(ObjSour == BtnCnc)
            setVisible(false);
    }

    
    /**
    * <p>handle Action-Event for OK-Button. Close dialog and set Property for
    * Password.</p>
    */
    void BtnOK_ActionPerformed()
    {
        String szPW;  // Inhalt von PW-1 
        String szPWConf; // Inhalt von PW-2 
        
        // Cleared first, so after a failed check slot 0 is null even if the caller had put a value
        // there.
        pszPW[0] = null;
                        
        szPW = TxtPW.getText();
        szPWConf = TxtPWConf.getText();
        
        // check if Password(s) empty
        if(szPW.equals("")) {
            TxtPW.requestFocus();
            szMsg = res.getString("\u9002"); // Password 1 Missing !!!!
            MessageDialog.messageBox(fParentFrame,
                                     res.getString("\u0102"),
                                     szMsg,
                                     1);
            return;
        }
        
        if(szPWConf.equals("")) {
            TxtPWConf.requestFocus();
            szMsg = res.getString("\u0223"); // Password 2 Missing !!!!
            MessageDialog.messageBox(fParentFrame,
                                     res.getString("\u0102"),
                                     szMsg,
                                     1);
            return;
        }
                
        // check if Passwords equal
         if(!szPW.equals(szPWConf)){
            TxtPW.requestFocus();
            TxtPW.setText("");
            TxtPWConf.setText("");
            
            MessageDialog.messageBox(fParentFrame, 
                                     res.getString("\u0102"), 
                                     res.getString("\u0222"), 
                                     1);
            return;
        }
        // Passwords OK, Set new PW
        pszPW[0] = szPW;
        setVisible(false);
    }
}
