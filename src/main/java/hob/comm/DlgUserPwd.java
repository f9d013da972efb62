/*
 * Builds and shows a modal AWT dialog that asks for a user name and, optionally, a password and a
 * server. It reads its starting values from a caller's string array and writes the results back
 * into that same array. The constructor lays out the rows, registers itself as listener for the
 * buttons, text fields and window, then centres and shows the dialog. OK, or Enter released in a
 * field, copies the field texts back and sets bOK, while Cancel nulls index 0; both then dispose
 * the dialog. Closing the window only hides it and leaves the array unchanged.
 */
package hob.comm;

import hob.hlc.utilc.GridBagConstraintsHOBc;
import hob.tools.AHM;
import hob.tools.C_jvmsupport;

import java.awt.Button;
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
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;

/**
 *  shows a User/Password dialog<br>
 */
public class DlgUserPwd extends Dialog implements ActionListener, KeyListener, WindowListener
{
  /**
   * Set only by okPressed; it stays false after Cancel or after closing the window, so callers can
   * tell a confirmed entry from the other cases.
   */
  public boolean bOK = false;

  /**
   * The caller's own array, kept by reference: index 0 is the user name, 1 the password (null
   * hides the password row), 2 the window title, and 3 the server, used only when the array has
   * four entries.
   */
  String[] userPwd;
  Label label1 = new Label();
  Label label0 = new Label();
  Label ds_label_server = new Label();
  TextField userName = new TextField();
  TextField password = new TextField();
  TextField ds_server = new TextField();
  Panel PnlBtn = new Panel();
  Button OKButton = new Button();
  Button CancelButton = new Button();

  /**
   * Needs userPwd with at least three entries. Labels go in column 0 and fields in column 1 on
   * rows 0 to 2, and the button panel sits on row 4 spanning both columns.
   */
  public DlgUserPwd(Frame parent, String[] userPwd)
  {
    super(parent);
    
    // German labels are chosen when the default locale's language equals "de" in any letter case;
    // every other language gets the English texts.
    Locale myLocale = Locale.getDefault();
    String szuser, szpassword, szcancel;
    
    szuser = "User Name:";
    szpassword = "Password:";
    szcancel = "Cancel" ;
      
    if (myLocale.getLanguage().equalsIgnoreCase("DE"))
    {
      szuser = "Benutzer-Name:";
      szpassword = "Passwort:";
      szcancel = "Abbrechen" ;
    }

    this.userPwd = userPwd;

    setLayout(new GridBagLayout());
    setBackground(SystemColor.control);
    setSize(400,170);
    // At this point the dialog is not yet shown, and with false the override below skips the
    // parent-centring step, so no parent bounds are needed yet.
    setVisible(false);
    label0.setText(szuser);
    add(label0, new GridBagConstraintsHOBc(0, 0, 1, 1, 1.0, 0.0

                                          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                          new Insets(10, 20, 0, 0), 0, 0));
    userName.setText(userPwd[0]);
    add(userName, new GridBagConstraintsHOBc(1, 0, 1, 1, 5.0, 0.0

                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 0, 0, 20), 0, 0));
    // A null password leaves out the label and field, but okPressed still writes this field's text
    // into index 1.
    if (userPwd[1]!=null)
    {
      label1.setText(szpassword);
      add(label1, new GridBagConstraintsHOBc(0, 1, 1, 1, 1.0, 0.0

                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 20, 0, 0), 0, 0));
      password.setEchoChar('*');
      password.setBounds(180, 76, 180, 24);
      password.setText(userPwd[1]);
      add(password, new GridBagConstraintsHOBc(1, 1, 1, 1, 5.0, 0.0

                                              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(10, 0, 0, 20), 0, 0));
    }
    // Only a four-entry array gets the server row; a three-entry array, as InitSSH passes, shows
    // user and password only.
    if (userPwd.length==4)
    {
      ds_label_server.setText("Server");
      add(ds_label_server, new GridBagConstraintsHOBc(0, 2, 1, 1, 1.0, 0.0

                                          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                          new Insets(10, 20, 0, 0), 0, 0));
      ds_server.setBounds(180, 76, 180, 24);
      ds_server.setText(userPwd[3]);
      add(ds_server, new GridBagConstraintsHOBc(1, 2, 1, 1, 5.0, 0.0

                                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 0, 0, 20), 0, 0));
    }

    OKButton.setLabel("OK");
    CancelButton.setLabel(szcancel);
    setTitle(userPwd[2]);

    PnlBtn.setLayout(new GridBagLayout());
    add(PnlBtn, new GridBagConstraintsHOBc(0, 4, 2, 1, 1.0, 0.0

                                          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                          new Insets(30, 20, 10, 20), 0, 0));
    PnlBtn.add(OKButton, new GridBagConstraintsHOBc(0, 0, 1, 1, 1.0, 0.0

                                                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, 20, 0, 20), 20, 0));
    PnlBtn.add(CancelButton, new GridBagConstraintsHOBc(1, 0, 1, 1, 1.0, 0.0

                                                        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 20, 0, 20), 20, 0));
    // The key listeners on the text fields let a released Enter act like OK.
    addWindowListener(this);
    password.addKeyListener(this);
    userName.addKeyListener(this);
    ds_server.addKeyListener(this);
    OKButton.addActionListener(this);
    CancelButton.addActionListener(this);

    // Centring and modality are set before the helper shows the dialog, so the window has its size
    // and place when it appears.
    AHM.centerComponent(this);
    this.setModal(true);
    C_jvmsupport.get_tools().m_showDlg(this);
  } // constructor

  /**
   * Once the native peer exists, grows the window by its frame insets so the 400x170 inner area
   * keeps its size; with insets 4, 4, 24, 4 the size becomes 408x198. Each component is shifted by
   * the left and top insets, and fComponentsAdjusted stops a later addNotify from growing the
   * window again.
   */
  public void addNotify()
  {
    // The size is read before super.addNotify because the insets are only known after the peer is
    // created.
    Dimension d = getSize();
    super.addNotify();
    if (fComponentsAdjusted )
      return;
    Insets insets = getInsets();
    setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);

    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation();
      p.translate(insets.left, insets.top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  boolean fComponentsAdjusted = false;

  /**
   * When shown, the dialog is centred over its parent: a parent at x=100 with width 800 and a
   * dialog 400 wide give x = 100 + (800 - 400) / 2 = 300, and y is worked out the same way.
   */
  public void setVisible(boolean bVisible)
  {
    if (bVisible)
    {
      Rectangle bounds = getParent().getBounds();
      Rectangle abounds = getBounds();
      setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
    }
    super.setVisible(bVisible);
  }

  /**
   * Hides the dialog without dispose and without touching the array, so bOK stays false and index
   * 0 keeps its value.
   */
  public void windowClosing(WindowEvent event)
  {
    Object object = event.getSource();
    if (object == this)
      setVisible(false);
  }

  public void windowClosed(WindowEvent event)
  {
  }

  public void windowOpened(WindowEvent event)
  {
  }

  public void windowIconified(WindowEvent event)
  {
  }

  public void windowDeiconified(WindowEvent event)
  {
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void actionPerformed(ActionEvent event)
  {
    Object object = event.getSource();
    if (object == OKButton)
      okPressed();
    else if (object == CancelButton)
      cancelPressed();
  }

  /**
   * Copies password, user and, for four-entry arrays, server back into the caller's array before
   * dispose releases the window.
   */
  public void okPressed()
  {
    bOK = true;
    userPwd[1] = password.getText();
    userPwd[0] = userName.getText();
    if (userPwd.length==4)
      userPwd[3] = ds_server.getText();
    dispose();
  }

  /**
   * A null user name tells the caller the dialog was cancelled; the other entries keep their old
   * values.
   */
  public void cancelPressed()
  {
    userPwd[0] = null;
    dispose();
  }


  public void keyReleased(KeyEvent e)
  {
    if ( KeyEvent.VK_ENTER == e.getKeyCode())
      okPressed();
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
  }

} // class
