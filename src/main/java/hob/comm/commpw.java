/*
 * Shows a modal password prompt and hands the result back through the two arrays the caller passes
 * in. On entry bPassword[0] decides whether a save-password checkbox is shown. OK, by button or by
 * Enter in the field, writes the typed text to sPassword[0] and the checkbox state to
 * bPassword[0], and sets bOK; Cancel writes null to sPassword[0]. Closing the window only hides
 * it, leaving the arrays and bOK as they were.
 */
package hob.comm;

import hob.tools.CHM;
import hob.tools.C_jvmsupport;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

/**
 * commpw: password dialog
 *
 **/
public class commpw extends Dialog
  implements ActionListener, KeyListener, WindowListener
{
  ResourceBundle res;
  /**
   * True only after OK or Enter; Cancel and closing the window leave it false.
   */
  public boolean bOK = false;
  String []     sPassword;    // array for receiving/returning inputs
  /**
   * Index 0 is both the show-checkbox input and the save-choice output.
   */
  boolean []    bPassword;

  Label label1 = new Label();
  TextField SSLPassword = new TextField();
  Checkbox SavePassword = new Checkbox();
  Button OKButton = new Button();
  Button CancelButton = new Button();

  public commpw(Frame parent, String[] sPassword, boolean[] bPassword)
  {
    super(parent);
    res = CHM.getResourceBundle("hob.comm.res.RcDyn");
    this.sPassword = sPassword;
    this.bPassword = bPassword;

    // Absolute layout: the bounds below are relative to the content area and are shifted by the
    // window insets in addNotify.
    setLayout(null);
    setBackground(SystemColor.control);
    setSize(507,215);
    setVisible(false);

    label1.setText( CHM.getResourceString( res, "s" ) );
    add(label1);
    label1.setBounds(24,36,250,28);

    SSLPassword.setEchoChar('*');
    add(SSLPassword);
    SSLPassword.setBounds(275,36,220,24);

    // The checkbox is added only when asked for; otherwise its default unchecked state is what
    // okPressed writes back.
    if ( bPassword[0] ) {
      SavePassword.setLabel( CHM.getResourceString( res, "u" ) );
      add(SavePassword);
      SavePassword.setBounds(24,72,200,40);
    }

    OKButton.setLabel( CHM.getResourceString( res, "\u0100" ));
    add(OKButton);
    OKButton.setBounds(120,168,108,24);
    CancelButton.setLabel( CHM.getResourceString( res, "\u0101" ));
    add(CancelButton);
    CancelButton.setBounds(276,168,108,24);

    setTitle( CHM.getResourceString( res, "w" ) );

    addWindowListener(this);
    SSLPassword.addKeyListener(this);
    OKButton.addActionListener(this);
    CancelButton.addActionListener(this);

    setLocation( 200, 200 );
    setModal( true );
    if ( !bPassword[1] ) bPassword[1] = false;
    C_jvmsupport.get_tools().m_showDlg( this );
  }

  /**
   * Runs once the peer exists and the insets are known. It grows the window by the insets, moves
   * every component by the left and top inset, then sets the flag so a later addNotify does not
   * shift them again.
   */
  public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	//Used for addNotify check.
	boolean fComponentsAdjusted = false;

  public void setVisible(boolean b)
  {
      if (b)
        {
             // Centres on the parent: for a parent at x 100 and width 800 and this 507-wide
             // dialog, x becomes 100 + (800 - 507) / 2 = 246. Hiding skips this, so the hide call
             // during construction never reads the parent's bounds.
             Rectangle bounds = getParent().getBounds();
             Rectangle abounds = getBounds();

             setLocation(bounds.x + (bounds.width - abounds.width)/2,
                         bounds.y + (bounds.height - abounds.height)/2);
         }

         super.setVisible(b);
    }



// Window Events
public void windowClosing( WindowEvent event )
{
    Object object = event.getSource();
    if ( object == this )
       setVisible( false );
}

public void windowClosed( WindowEvent event ) {}
public void windowOpened( WindowEvent event ) {}
public void windowIconified( WindowEvent event ) {}
public void windowDeiconified( WindowEvent event ) {}
public void windowActivated( WindowEvent e ) {}
public void windowDeactivated( WindowEvent e ) {}

public void actionPerformed( ActionEvent event )
{
    Object object = event.getSource();
    if ( object == OKButton )
       okPressed();
    else if ( object == CancelButton )
       cancelPressed();
}

public void okPressed()
{
  bOK = true;
  sPassword[0] = SSLPassword.getText();
  
  bPassword[0] = SavePassword.getState();
  // OK and Cancel dispose the dialog, while the close box only hides it.
  dispose();
}

public void cancelPressed()
{
  sPassword[0] = null;
  dispose();
}

public void keyReleased(KeyEvent e)
{
	// Enter acts as OK; the key listener is attached only to the password field.
	if (e.getKeyCode() == KeyEvent.VK_ENTER)
	{
		okPressed();
	}
}
public void keyTyped( KeyEvent e ) {}
public void keyPressed( KeyEvent e ) {}

}
