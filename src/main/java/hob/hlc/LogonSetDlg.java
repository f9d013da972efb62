/*
 * Builds a modal AWT logon dialog that edits the fields of a shared Startup object: user name,
 * password, an optional confirmation password, the save and change-password flags and, for ctype 1
 * or 3, an advanced block with context, server, backup server and port. The constructor uses the
 * Startup flags to decide which controls are added, and it registers the dialog itself as the
 * listener for every control. addNotify then measures and places all controls once, fills them
 * from Startup, and records the collapsed and expanded heights that the advanced toggle switches
 * between. The logon button (or Enter) checks the input, copies the values back into Startup and
 * hides the dialog, while Cancel, Escape and closing the window set su.OK to false and hide it. A
 * palette-plus-run-length string can be turned into a lock image that is painted beside the
 * password field on secure connections.
 */
package hob.hlc;

import hob.hlc.createuser.ChangePwd;
import hob.hlc.createuser.ChngPwdFrm;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import hob.tools.Startup;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.MemoryImageSource;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The dialog is its own listener for every control, so each handler finds the control that fired
 * by comparing the event source with the component fields.
 */
public class LogonSetDlg extends Dialog implements ActionListener,
                                                   FocusListener,
                                                   ItemListener,
                                                   KeyListener,
                                                   WindowListener
{
    /**
     * Passes false for bop_rdvpn, so the change-password checkbox can still be added.
     */
    public LogonSetDlg(Frame fPrntFrame,
                       Applet applRef,
                       Startup stup,
                       ResourceBundle resHlSetResBdl,
                       int     ipMode)
    {
        this(fPrntFrame, applRef, stup, resHlSetResBdl, ipMode, false);
    }
    
    /**
     * The order of steps matters here. iJVM must be set before getFontSizeFromScreenSize reads it,
     * and the ctype switch adjusts the Startup flags before those flags decide which controls are
     * added.
     */
    public LogonSetDlg(Frame fPrntFrame,
                       Applet applRef,
                       Startup stup,
                       ResourceBundle resHlSetResBdl,
                       int     ipMode,
                       boolean bop_rdvpn)
    {
        super(fPrntFrame, true);
       
        fParentFrame = fPrntFrame;

        su = stup;
        bo_rdvpn = bop_rdvpn;
        
        bFComponentsAdjusted = false;
        bAdvancedVisible = false;

        resHlSetRc = resHlSetResBdl;
        iMode = ipMode;

        nDlgInitSize = 0;
        nApplOffset = 0;

        // bAsApplet becomes true only here. It later decides whether ChkBConWebS is added and
        // whether the server fields follow its state.
        if( applRef != null ) bAsApplet = true;
        
        strc_contextsaver = new String( "" );

        // Without a bundle no text can be loaded, so the logon is marked as failed and the dialog
        // is disposed before any control is added. Callers have to check su.OK.
        if( resHlSetRc == null )
	   {
            su.OK = false;
            dispose();
            return;
		  }

        
        // iJVM records a platform level that is read later: getFontSizeFromScreenSize gives level
        // 8 a smaller font, and addNotify keeps the dialog resizable only for level 4.
        String szOsName = System.getProperty("os.name");

        if (szOsName.startsWith("Windows"))
        	{
					if (szOsName.indexOf("9") != -1)
						{
						// Windows 9X
						iJVM = 3; 	// Win98 functionality level
				    }
				  else if (szOsName.indexOf("") != -1)
				  	{
						iJVM = 8;
				  	}
					else
						{
				    // Any other Windows
						iJVM = 2; 	// Win95 functionality level
				  	}
				}
		  else if (szOsName.startsWith("Linux"))
		  		 iJVM = 4; // Linux
		  else iJVM = -1; // use nothing of any extended funcionality

		  // NSICOM JVM identification
		  iVnd = 0; // use nothing of any vendor specific funcionality
		  // szOsName is reused for the vendor string. iVnd 5 changes the lock image offset and
		  // makes the advanced toggle hide and re-show the main controls.
		  szOsName = System.getProperty("java.vendor").toUpperCase(Locale.ENGLISH);
		  if( szOsName.indexOf( "NSICOM" ) >= 0 ) iVnd = 5;

        // With a null layout every control needs explicit bounds from addNotify; a control added
        // here without bounds set there keeps zero size.
        setLayout( null );
	   
        setBackground(SystemColor.control);
        setForeground(SystemColor.textText);

        // The font size comes from the screen width and iJVM. For example, a 1024-pixel-wide
        // screen gives 12, or 11 when iJVM is 8.
        int iFontSize = getFontSizeFromScreenSize();
        foLSD = new Font("Dialog", Font.PLAIN, iFontSize);
        setFont( foLSD ); // for the frame if necessary
        setVisible(false);
        setResizable(true);
        
        // A non-empty su.logonDlgTitle overrides the bundle title. Otherwise the bundle title is
        // picked by whether ctype is 3 and by su.createuser.
        if ( ! su.logonDlgTitle.equals("") )
            setTitle(su.logonDlgTitle);
        else
        {
            if (su.ctype != 3)
            {
                if (!su.createuser)
                {
                    setTitle(resHlSetRc.getString(""));
                }
                else
                {
                    setTitle(resHlSetRc.getString(""));
                }
            }
            else
            {
                setTitle(resHlSetRc.getString(""));
            }
        }

        // Normalises the Startup flags by ctype before they are used. Types 2 and 3 cannot create
        // users, and an unknown type also loses the save-password and advanced options. Type 1
        // outside an applet and outside Java Web Start cannot connect via the web server.
        switch (su.ctype)
        {
            case 0:
                break;

            case 1:
                if (!bAsApplet)
                    if (!CHM.bJWS) su.toweb = false;
                break;

            case 2:
                su.createuser = false;
                break;

            case 3: /* LDAP */
                su.createuser = false;
                break;

            default:
                su.createuser = false;
                su.showsavpw  = false;
                su.showadv    = false;
                break;
        }    

        // Both password fields echo '*'. addNotify sets the echo char again after changing the
        // fonts.
        TxtPWField.setEchoChar('*');
        Txt2ndPWFld.setEchoChar( '*' );

        add(LblUserName);
        add(TxtUserName);
        add(LblPassword);
        add(TxtPWField);
        // Controls that are not added are disabled instead. BtnLogon_ActionPerformed reads
        // ChkBSavePW only when su.showsavpw is set, and Txt2ndPWFld only when su.createuser is
        // set.
        if( su.createuser )
        {
            add(Lbl2ndPwd);
            add(Txt2ndPWFld);
        }
        else Txt2ndPWFld.setEnabled(false);
        if( su.showsavpw )
            add(ChkBSavePW);
        else ChkBSavePW.setEnabled(false);

        // The change-password checkbox is added only outside rd-vpn mode, outside user creation,
        // and when neither the frame nor the applet is a change-password window. With bo_rdvpn set
        // it is neither added nor disabled.
        if(     (!bo_rdvpn) ){
            if(    !su.createuser 
                && !( fPrntFrame instanceof ChngPwdFrm ) //bei change-password nicht anzeigen
                && !( applRef instanceof ChangePwd  ) //bei change-password nicht anzeigen
              )add(ChkBChangePW);
            else ChkBChangePW.setEnabled(false);
        }
        
        add(BtnLogon);
        add(BtnCancel);
        // The advanced controls are added but start disabled;
        // toggleAdvancedInteraction_ActionPerformed shows and enables them. Without su.showadv the
        // toggle button itself is disabled and never added.
        if( su.showadv )
        {
            add(BtnShowAdva);
            add(LblContext);
            add(TxtContext);
            TxtContext.setEnabled(false);
            add(BtnHelp);
            BtnHelp.setEnabled(false);
        }
        else BtnShowAdva.setEnabled(false);
        // The find-user, server, backup and port controls exist only for ctype 1 or 3. The
        // web-server checkbox is added only in an applet or under Java Web Start, and it always
        // starts disabled.
        if( ( su.ctype == 1 || su.ctype == 3 ) && su.showadv )
        {
            add(ChkBFindUsr);
            if((bAsApplet)||(CHM.bJWS)) add(ChkBConWebS);
            ChkBConWebS.setEnabled(false);
            add(LblServerDest);
            add(TxtSrvrDest);
            TxtSrvrDest.setEnabled(false);
            add(LblBackupServer);
            add(TxtBackupServer);
            TxtBackupServer.setEnabled(false);
            add(LblServerPort);
            add(TxtServerPort);
            TxtServerPort.setEnabled(false);
            add(BtnDefault);
            BtnDefault.setEnabled(false);
        }
        // The one-element array is an out parameter, so createImageArray can hand back the pixel
        // array while it returns success. On success nX1 and nY1 hold the image size.
        int [][]ppnImgColData = new int[ 1 ][];
        ppnImgColData[ 0 ] = null;
        if( createImageArray( "", ppnImgColData ) )
	   {
            // The pixels are packed ARGB with a scan width of nX1. waitForImage blocks until the
            // image is ready, so its size can be read on the next line.
            imgLock = createImage( new MemoryImageSource( nX1, nY1, ppnImgColData[ 0 ], 0, nX1 ) );
            waitForImage( this, imgLock );
		  }
        // A size of -1 marks that there is no image. addNotify and paint both require a width and
        // height above zero before they use it.
        if( imgLock != null ) dimLockImg = new Dimension( imgLock.getWidth( null ), imgLock.getHeight( null ) );
        else dimLockImg = new Dimension( -1, -1 );

        // ptLockPos stays null until addNotify places the lock, which keeps paint from drawing it
        // before then.
        ptLockPos = null;

        // Key listeners carry the Enter and Escape handling. Focus listeners go only to the text
        // fields, for select-all on focus.
        addWindowListener( this );
        BtnLogon.addActionListener(this);
        BtnCancel.addActionListener(this);
        BtnShowAdva.addActionListener(this);
        BtnHelp.addActionListener(this);
        BtnDefault.addActionListener(this);
        ChkBFindUsr.addItemListener(this);
        ChkBConWebS.addItemListener(this);

        TxtUserName.addKeyListener( this );
        TxtPWField.addKeyListener( this );
        Txt2ndPWFld.addKeyListener( this );
        ChkBSavePW.addKeyListener( this );
        ChkBChangePW.addKeyListener( this );
        TxtSrvrDest.addKeyListener( this );
        BtnLogon.addKeyListener( this );
        BtnCancel.addKeyListener( this );
        BtnShowAdva.addKeyListener( this );
        TxtContext.addKeyListener( this );
        BtnHelp.addKeyListener( this );
        ChkBFindUsr.addKeyListener( this );
        ChkBConWebS.addKeyListener( this );
        TxtBackupServer.addKeyListener( this );
        TxtServerPort.addKeyListener( this );
        BtnDefault.addKeyListener( this );

        TxtUserName.addFocusListener( this );
        TxtPWField.addFocusListener( this );
        Txt2ndPWFld.addFocusListener( this );
        TxtSrvrDest.addFocusListener( this );
        TxtContext.addFocusListener( this );
        TxtBackupServer.addFocusListener( this );
        TxtServerPort.addFocusListener( this );
        // Tab order
        try
		  {
            // A TabOrder failure is only logged, so the dialog still opens with the default focus
            // order.
            TabOrder cTO = new TabOrder();
            cTO.setTabOrder( this );
				} 
        catch( Throwable thrwExc )
		  {
            Log.ds_log.m_log( null, 1000, "Exception", new Integer( 2 ), thrwExc );
				} 
    }


    
    // Funktionen 

    public void addNotify()
	   {
        // addNotify runs when the peer is created, so it calls super first so the peer exists
        // before any preferred size is measured. The flag below limits the measuring and placing
        // to the first call. The method works in two passes: it measures the label, field-column
        // and button maxima, then lays out the rows from top to bottom in three columns.
        super.addNotify();

        if( bFComponentsAdjusted ) return;
        bFComponentsAdjusted = true;

        String szResText;

        // Spacing constants: an 18-pixel left margin, 12 pixels to the top and bottom border, and
        // 8 pixels between rows and between stacked buttons.
        int nLbLP = 18; // left position 
        int nYBDt = 12; // user defined distance to the border
        int nYCDt = 8; // user defined distance between components vertically to the border
        
        int n1, n2;

        // The user field is measured while empty. Its real text is set only after measuring, when
        // it gets its bounds.
        TxtUserName.setText("");

        TxtUserName.setFont( foLSD );
        TxtUserName.invalidate();
        TxtUserName.doLayout();

        int nTFWd = TxtUserName.getPreferredSize().width;
        int nTFHt = TxtUserName.getPreferredSize().height;
        
        TxtUserName.setText( "" );

        // Each control gets its text and font before getPreferredSize is called, so the maxima
        // follow the localised strings and the chosen font.
        szResText = resHlSetRc.getString( "" );
        LblUserName.setText( szResText );
        LblUserName.setFont( foLSD );
        LblUserName.invalidate();
        LblUserName.doLayout();
        int nLbWd = LblUserName.getPreferredSize().width;
        int nLbHt = LblUserName.getPreferredSize().height;

        if( !su.createuser )
			szResText = resHlSetRc.getString( "" );
        else
			szResText = resHlSetRc.getString( "" );
        LblPassword.setText( szResText );
        LblPassword.setFont( foLSD );
        LblPassword.invalidate();
        LblPassword.doLayout();
        n1 = LblPassword.getPreferredSize().width;
        n2 = LblPassword.getPreferredSize().height;
        nLbWd = Math.max( nLbWd, n1 );
        nLbHt = Math.max( nLbHt, n2 );

        if( su.createuser )
        {
            szResText = resHlSetRc.getString( "" );
            Lbl2ndPwd.setText( szResText );
            Lbl2ndPwd.setFont( foLSD );
            Lbl2ndPwd.invalidate();
            Lbl2ndPwd.doLayout();
            n1 = Lbl2ndPwd.getPreferredSize().width;
            n2 = Lbl2ndPwd.getPreferredSize().height;
            nLbWd = Math.max( nLbWd, n1 );
            nLbHt = Math.max( nLbHt, n2 );
        }
        // Checkbox sizes count toward the field column's width and height because the checkboxes
        // sit in that column.
        if( su.showsavpw )
        {
            szResText = resHlSetRc.getString( "" );
            ChkBSavePW.setLabel( szResText );
            ChkBSavePW.setFont( foLSD );
            ChkBSavePW.invalidate();
            ChkBSavePW.doLayout();
            n1 = ChkBSavePW.getPreferredSize().width;
            n2 = ChkBSavePW.getPreferredSize().height;
            nTFWd = Math.max( nTFWd, n1 );
            nTFHt = Math.max( nTFHt, n2 );
        }
		  
        // The logon button label is chosen among three cases: rd-vpn mode, user creation, or
        // normal logon. Only in the normal case is the change-password checkbox labelled and
        // measured.
        if( ! bo_rdvpn )
		  {
			  // Änderung passwort
			  if( !su.createuser )
			  {
			  szResText = resHlSetRc.getString("");
			  ChkBChangePW.setLabel(szResText);
			  ChkBChangePW.setFont(foLSD);
			  ChkBChangePW.invalidate();
			  ChkBChangePW.doLayout();
			  n1 = ChkBChangePW.getPreferredSize().width;
			  n2 = ChkBChangePW.getPreferredSize().height;
			  nTFWd = Math.max(nTFWd, n1);
			  nTFHt = Math.max(nTFHt, n2);
			  szResText = resHlSetRc.getString("");
			  }
			  else {
				  szResText = resHlSetRc.getString( "" );  // Create User
			  }
		  }  // rdvpn
		  else {
			  szResText = resHlSetRc.getString( "" );
		  }
		  
        BtnLogon.setLabel( szResText );
        BtnLogon.setFont( foLSD );
        BtnLogon.invalidate();
        BtnLogon.doLayout();
        int nBtWd = BtnLogon.getPreferredSize().width;
        int nBtHt = BtnLogon.getPreferredSize().height;

        szResText = resHlSetRc.getString( "" );
        BtnCancel.setLabel( szResText );
        BtnCancel.setFont( foLSD );
        BtnCancel.invalidate();
        BtnCancel.doLayout();
        n1 = BtnCancel.getPreferredSize().width;
        n2 = BtnCancel.getPreferredSize().height;
        nBtWd = Math.max( nBtWd, n1 );
        nBtHt = Math.max( nBtHt, n2 );

        // The advanced controls are measured only when su.showadv is set. For types 1 and 3 the
        // find-user, web-server, server and port controls also feed the label, field and button
        // maxima.
        switch( su.ctype )
		  {
            case 0:
            case 2:
                if( su.showadv )
				    {
                    szResText = resHlSetRc.getString( "" );
                    BtnShowAdva.setLabel( szResText );
                    BtnShowAdva.setFont( foLSD );
                    BtnShowAdva.invalidate();
                    BtnShowAdva.doLayout();
                    n1 = BtnShowAdva.getPreferredSize().width;
                    n2 = BtnShowAdva.getPreferredSize().height;
                    nBtWd = Math.max( nBtWd, n1 );
                    nBtHt = Math.max( nBtHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    LblContext.setText( szResText );
                    LblContext.setFont( foLSD );
                    LblContext.invalidate();
                    LblContext.doLayout();
                    n1 = LblContext.getPreferredSize().width;
                    n2 = LblContext.getPreferredSize().height;
                    nLbWd = Math.max( nLbWd, n1 );
                    nLbHt = Math.max( nLbHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    BtnHelp.setLabel( szResText );
                    BtnHelp.setFont( foLSD );
                    BtnHelp.invalidate();
                    BtnHelp.doLayout();
                    n1 = BtnHelp.getPreferredSize().width;
                    n2 = BtnHelp.getPreferredSize().height;
                    nBtWd = Math.max( nBtWd, n1 );
                    nBtHt = Math.max( nBtHt, n2 );
                }
                break;

            case 1:
            case 3: //LDAP 
                if( su.showadv )
				    {
                    szResText = resHlSetRc.getString( "" );
                    BtnShowAdva.setLabel( szResText );
                    BtnShowAdva.setFont( foLSD );
                    BtnShowAdva.invalidate();
                    BtnShowAdva.doLayout();
                    n1 = BtnShowAdva.getPreferredSize().width;
                    n2 = BtnShowAdva.getPreferredSize().height;
                    nBtWd = Math.max( nBtWd, n1 );
                    nBtHt = Math.max( nBtHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    LblContext.setText( szResText );
                    LblContext.setFont( foLSD );
                    LblContext.invalidate();
                    LblContext.doLayout();
                    n1 = LblContext.getPreferredSize().width;
                    n2 = LblContext.getPreferredSize().height;
                    nLbWd = Math.max( nLbWd, n1 );
                    nLbHt = Math.max( nLbHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    BtnHelp.setLabel( szResText );
                    BtnHelp.setFont( foLSD );
                    BtnHelp.invalidate();
                    BtnHelp.doLayout();
                    n1 = BtnHelp.getPreferredSize().width;
                    n2 = BtnHelp.getPreferredSize().height;
                    nBtWd = Math.max( nBtWd, n1 );
                    nBtHt = Math.max( nBtHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    ChkBFindUsr.setLabel( szResText );
                    ChkBFindUsr.setFont( foLSD );
                    ChkBFindUsr.invalidate();
                    ChkBFindUsr.doLayout();
                    n1 = ChkBFindUsr.getPreferredSize().width;
                    n2 = ChkBFindUsr.getPreferredSize().height;
                    nTFWd = Math.max( nTFWd, n1 );
                    nTFHt = Math.max( nTFHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    ChkBConWebS.setLabel( szResText );
                    ChkBConWebS.setFont( foLSD );
                    ChkBConWebS.invalidate();
                    ChkBConWebS.doLayout();
                    n1 = ChkBConWebS.getPreferredSize().width;
                    n2 = ChkBConWebS.getPreferredSize().height;
                    nTFWd = Math.max( nTFWd, n1 );
                    nTFHt = Math.max( nTFHt, n2 );
                    if( su.ctype != 3 )
                        szResText = resHlSetRc.getString( "" );
                    else
                        szResText = resHlSetRc.getString( "" );
                    LblServerDest.setText( szResText );
                    LblServerDest.setFont( foLSD );
                    LblServerDest.invalidate();
                    LblServerDest.doLayout();
                    n1 = LblServerDest.getPreferredSize().width;
                    n2 = LblServerDest.getPreferredSize().height;
                    nLbWd = Math.max( nLbWd, n1 );
                    nLbHt = Math.max( nLbHt, n2 );
                    if( su.ctype != 3 )
                        szResText = resHlSetRc.getString( "" );
                    else
                        szResText = resHlSetRc.getString( "" );
                    LblBackupServer.setText( szResText );
                    LblBackupServer.setFont( foLSD );
                    LblBackupServer.invalidate();
                    LblBackupServer.doLayout();
                    n1 = LblBackupServer.getPreferredSize().width;
                    n2 = LblBackupServer.getPreferredSize().height;
                    nLbWd = Math.max( nLbWd, n1 );
                    nLbHt = Math.max( nLbHt, n2 );
                    if( su.ctype != 3 )
                        szResText = resHlSetRc.getString( "" );
                    else
                        szResText = resHlSetRc.getString( "" );
                    LblServerPort.setText( szResText );
                    LblServerPort.setFont( foLSD );
                    LblServerPort.invalidate();
                    LblServerPort.doLayout();
                    n1 = LblServerPort.getPreferredSize().width;
                    n2 = LblServerPort.getPreferredSize().height;
                    nLbWd = Math.max( nLbWd, n1 );
                    nLbHt = Math.max( nLbHt, n2 );
                    szResText = resHlSetRc.getString( "" );
                    BtnDefault.setLabel( szResText );
                    BtnDefault.setFont( foLSD );
                    BtnDefault.invalidate();
                    BtnDefault.doLayout();
                    n1 = BtnDefault.getPreferredSize().width;
                    n2 = BtnDefault.getPreferredSize().height;
                    nBtWd = Math.max( nBtWd, n1 );
                    nBtHt = Math.max( nBtHt, n2 );
                }
                break;

            default:
                break;
        }

        // Rechne für Text... 10% für space dazu... auch bei Buttons...
        nLbWd = ( nLbWd * 11 ) / 10;
        // Minimum sizes after the padding. For example, a 100-pixel label widens to 110 and is
        // then raised to 125, an 80-pixel button widens to 96 and is raised to 115, and a
        // 30-pixel-high label raises nTFHt to 30.
        nLbWd = Math.max( nLbWd, 125 );
        nLbHt = Math.max( nLbHt, 20 );
        nTFHt = Math.max( nTFHt, nLbHt );
        nTFWd = Math.max( nTFWd, 210 );
        nTFHt = Math.max( nTFHt, 22 );
        nBtWd = ( nBtWd * 6 ) / 5;
        nBtWd = Math.max( nBtWd, 115 );
        nBtHt = Math.max( nBtHt, 28 );

        // Label rows start a little lower when labels are taller than 20: nLbHt 20 gives 12, and
        // nLbHt 28 gives 12 + 2 = 14. Buttons start at the plain border.
        int nYPos = nYBDt + ((nLbHt - 20) >>> 2);  // vertical position of the label and text field rows
        int nYBPs = nYBDt;   // real button position 
        // Column origins: with nLbWd 125 the fields start at 18 + 125 + 8 = 151. With nTFWd 210
        // and nBtWd 115 the buttons start at 151 + 210 + 14 = 375.
        int nTFLP = nLbLP + nLbWd + 8;
        int nBtLP = nTFLP + nTFWd + nBtWd / 8;

        LblUserName.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
        TxtUserName.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
        // su.user is shown only now, after the field was measured empty.
        TxtUserName.setText( su.user );
        nYPos += nTFHt + nYCDt;
        LblPassword.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
        TxtPWField.setFont( foLSD ); 
        // On secure type 1 or 3 logons with a lock image, the password field is shortened to make
        // room. With nTFWd 210 and a 16-pixel image it becomes max(140, 210 - 28) = 182 wide, and
        // the image's x is 151 + 210 - 16 = 345.
        if( su.secure &&
            ( su.ctype == 1 || su.ctype == 3 ) &&
            dimLockImg.width > 0 &&
            dimLockImg.height > 0 )
		  {
				n2 = nTFWd - (7 * dimLockImg.width) / 4;
				n1 = Math.max(( nTFWd * 2 ) / 3, n2);
				TxtPWField.setBounds( nTFLP, nYPos, n1, nTFHt );
            // The lock's y starts at the bottom of the password field. For most JVMs it is shifted
            // by half the field height minus half the image height (22 and 16 give +3); for iVnd 5
            // it is raised by the image height instead.
            n1 = nYPos + nTFHt;
            if( iVnd != 5 ) // not for NSICOM JVM
				    n1 += (nTFHt >>> 1) - (dimLockImg.height >>> 1);
            else // for NSICOM JVM
				    n1 -= dimLockImg.height;
            ptLockPos = new Point( nTFLP + nTFWd - dimLockImg.width, n1 );  
        }
        else TxtPWField.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
        TxtPWField.setEchoChar( '*' );
        // The saved password is prefilled only when su.savepw is set.
        if( su.savepw )
			TxtPWField.setText( su.password );

        nYPos += nTFHt + nYCDt;
        if( su.createuser )
		  {
            Lbl2ndPwd.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
            Txt2ndPWFld.setFont( foLSD );
            Txt2ndPWFld.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
            Txt2ndPWFld.setEchoChar( '*' );
            nYPos += nTFHt + nYCDt;
				} 
        // The checkbox gets its preferred width plus 10 percent, but the height of a field row.
        if( su.showsavpw )
		  {
				n1 = ChkBSavePW.getPreferredSize().width;
				n1 = (n1 * 11) / 10;
				ChkBSavePW.setBounds( nTFLP, nYPos, n1, nTFHt );

            ChkBSavePW.setState( su.savepw );
				
            nYPos += nTFHt + nYCDt;
			}
        // Drops the gap after the last row, so nYPos marks the bottom of the field column.
        nYPos -= nYCDt;
        
        // For a normal logon the change-password checkbox is placed, even in rd-vpn mode where it
        // was not added, and it always starts unchecked. The add-then-subtract pair leaves nYPos
        // at the checkbox's bottom.
        if( !su.createuser )
	   {
		  // Password ändern
			n1 = ChkBChangePW.getPreferredSize().width;
			n1 = (n1 * 11) / 10;
			ChkBChangePW.setBounds( nTFLP, nYPos, n1, nTFHt );
			ChkBChangePW.setState( false );
			nYPos += nTFHt + nYCDt;
			nYPos -= nYCDt;
	   }

        // Buttons stack in their own column from the top border, and nYBPs tracks the bottom of
        // that column.
        BtnLogon.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
        nYBPs += nBtHt + nYCDt;
        BtnCancel.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
        nYBPs += nBtHt;
        
        if( su.showadv )
		  {
				nYBPs += nYCDt;
				BtnShowAdva.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
            nYBPs += nBtHt;
			} 
        // The collapsed dialog must fit whichever column is taller.
        nYPos = Math.max( nYPos, nYBPs );
        switch( su.ctype )
		  {
            case 0:
            case 2:
                if( su.showadv )
				    {
						// nHeightNotAdvan is the collapsed content height. The advanced rows are
						// placed below it and hidden, and nHeightAdvanced records the expanded
						// height that the toggle switches to.
						nHeightNotAdvan = nYPos + nYBDt;
						nYPos = nHeightNotAdvan + nYCDt;
                    LblContext.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
                    LblContext.setVisible( false ); // advanced option assume initially not visible!!!
                    TxtContext.setFont( foLSD );
                    TxtContext.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
                    TxtContext.setText( su.context );
                    TxtContext.setVisible( false ); // advanced option assume initially not visible!!!
                    // The side button is centred on its field row: nBtHt 28 and nTFHt 22 put it 3
                    // pixels above the row.
                    nYBPs = nYPos - (nBtHt - nTFHt) / 2;
                    BtnHelp.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
                    BtnHelp.setVisible( false ); // advanced option assume initially not visible!!!
                    nYBPs += nBtHt;
                    nYPos += nTFHt;
                    nYPos = Math.max( nYPos, nYBPs );
                    nHeightAdvanced = nYPos + nYBDt;   
                }
                break;

            case 1:
            case 3: //LDAP
                if( su.showadv )
				    {
						nHeightNotAdvan = nYPos + nYBDt;
						nYPos = nHeightNotAdvan + nYCDt;
                    LblContext.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
                    LblContext.setVisible( false ); // advanced option assume initially not visible!!!
                    TxtContext.setFont( foLSD );
                    TxtContext.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
                    TxtContext.setVisible( false ); // advanced option assume initially not visible!!!
                    nYBPs = nYPos - (nBtHt - nTFHt) / 2;
                    BtnHelp.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
                    BtnHelp.setVisible( false ); // advanced option assume initially not visible!!!
                    nYBPs += nBtHt;
                    nYPos += nTFHt;
                    nYPos = Math.max( nYPos, nYBPs );
                    nYPos += nYCDt;
						
                    // The find-user checkbox is nudged up to centre it. With nTFHt 22 and a
                    // preferred height of 18 it moves up (22 - 18 + 1) / 2 = 2; an equal height is
                    // first treated as 19, which also gives 2.
                    n1 = ChkBFindUsr.getPreferredSize().width;
						n1 = (n1 * 11) / 10;
						n2 = ChkBFindUsr.getPreferredSize().height;
						if( n2 > 0 && n2 <= nTFHt )
						{
                        if( n2 == nTFHt ) n2 -= 3;
                        n2 = (nTFHt - n2 + 1) / 2;
                        nYPos -= n2;
                    }
                    ChkBFindUsr.setBounds( nTFLP, nYPos, n1, nTFHt );
						ChkBFindUsr.setVisible(false); 
                    nYPos += nTFHt + nYCDt;
						
                    n1 = ChkBConWebS.getPreferredSize().width;
						n1 = (n1 * 11) / 10;
						ChkBConWebS.setBounds( nTFLP, nYPos, n1, nTFHt );
                    ChkBConWebS.setVisible( false ); // advanced option assume initially not visible!!!
                    // The web-server row takes up space only when that checkbox was added, that is
                    // in an applet or under Java Web Start.
                    if((bAsApplet)||(CHM.bJWS))
                        nYPos += nTFHt + nYCDt;

                    LblServerDest.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
                    LblServerDest.setVisible( false ); // advanced option assume initially not visible!!!
                    TxtSrvrDest.setFont( foLSD );
                    TxtSrvrDest.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
                    TxtSrvrDest.setVisible( false ); // advanced option assume initially not visible!!!
                    nYPos += nTFHt + nYCDt;

                    LblBackupServer.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
                    LblBackupServer.setVisible( false ); // advanced option assume initially not visible!!!
                    TxtBackupServer.setFont( foLSD );
                    TxtBackupServer.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
                    TxtBackupServer.setVisible( false ); // advanced option assume initially not visible!!!
                    nYPos += nTFHt + nYCDt;

                    LblServerPort.setBounds( nLbLP, nYPos, nLbWd, nLbHt );
                    LblServerPort.setVisible( false ); // advanced option assume initially not visible!!!
                    TxtServerPort.setFont( foLSD );
                    TxtServerPort.setBounds( nTFLP, nYPos, nTFWd, nTFHt );
                    TxtServerPort.setVisible( false ); // advanced option assume initially not visible!!!
                    nYBPs = nYPos - (nBtHt - nTFHt) / 2;
                    BtnDefault.setBounds( nBtLP, nYBPs, nBtWd, nBtHt );
                    BtnDefault.setVisible( false ); // advanced option assume initially not visible!!!
                    nYBPs += nBtHt;
                    nYPos += nTFHt;
                    nYPos = Math.max( nYPos, nYBPs );
                    nHeightAdvanced = nYPos + nYBDt;
                }
                // Runs for types 1 and 3 even without advanced options. A context of exactly "*",
                // with surrounding spaces allowed, means search mode: the field shows "*", is
                // disabled and the find-user box is checked. Any other value leaves the box
                // unchecked.
                TxtContext.setText( su.context ); 
                szResText = su.context;
                if( szResText.length() > 0 && szResText.charAt( 0 ) == '*' &&
                    szResText.trim().length() == 1 )
					 {
                    TxtContext.setText( szResText.trim() );
                    TxtContext.setEnabled(false);
                    ChkBFindUsr.setState(true); // no search context
						}
                else ChkBFindUsr.setState(false); // with search context
                ChkBConWebS.setState( su.toweb );
                TxtSrvrDest.setText( su.hostip1 );
                TxtBackupServer.setText( su.hostip2 );
					 
                TxtServerPort.setText( String.valueOf( su.port ) );
                
                // Normalises the port. With an rd-vpn client present, 13271 and 13270 both become
                // 13270; otherwise a secure type 1 logon turns 13270 into 13271. Each change is
                // written to su.port as well as to the field.
                if( CHM.vRD_VPN != null ) // RD-VPN Client active ?
					 {
                    if( su.port == 13271 || su.port == 13270 )
						  {
								su.port = 13270; // raw port
								TxtServerPort.setText( String.valueOf( 13270 ) ); // raw port
						  }
						}
                else if( su.ctype == 1 && su.secure && su.port == 13270 )
				    {
                    su.port = 13271;
                    TxtServerPort.setText( String.valueOf( 13271 ) );
                }
            break;

            default:
                break;
        }    
        // The width reaches the end of the button column plus the left margin again, for example
        // 375 + 115 + 18 = 508. With advanced options the dialog opens collapsed at
        // nHeightNotAdvan, and nDlgInitSize keeps that content height for setVisible.
        nYPos += nYBDt;
        n1 = nBtLP + nBtWd + nLbLP;
        if( su.showadv ) nYPos = nHeightNotAdvan;
        nDlgInitSize = nYPos;
        // setSize first sets the content size, and then the insets are added. The insets are known
        // only once the peer exists, which is why this sizing runs in addNotify.
        setSize( n1, nYPos );
        Dimension dimSize = getSize();
        Insets ins = getInsets();
        setSize( ins.left + ins.right  + dimSize.width,
                 ins.top  + ins.bottom + dimSize.height );
        // Components were placed relative to the content origin, so each one is shifted by the
        // left and top insets.
        Component[] components = getComponents();
        for (int ni = 0; ni < components.length; ni++)
		  {
            Point p = components[ni].getLocation();
            p.translate(ins.left, ins.top);
            components[ni].setLocation(p);
        }
        // Centring uses the content size without the insets.
        centerCompToScreen( this, dimSize ); // center the dialog to the  middle of the used screen
        // Resizing is switched off except when iJVM is 4.
        if( iJVM != 4 ) // stays resizable on Linux
		    {
            setResizable( false );
		} 
    }
    
    public void setVisible( boolean bVisi )
    {
        // Showing centres the dialog over its parent, with each coordinate clamped at 0. Hiding
        // goes straight to the super call.
        if( bVisi )
				{
				Rectangle bounds = getParent().getBounds();
				Rectangle abounds = getBounds();
				setLocation( Math.max( bounds.x + (bounds.width - abounds.width) / 2, 0 ), Math.max( bounds.y + (bounds.height - abounds.height) / 2, 0 ) );
            // On the first show only, any height beyond the recorded content height is kept in
            // nApplOffset. For example, 150 recorded and 180 actual gives 30, which the advanced
            // toggle adds to its heights; setting -1 stops later shows from recomputing it.
            if( nDlgInitSize > 0 )
		      {
                if( nDlgInitSize < abounds.height )
					    nApplOffset = abounds.height - nDlgInitSize;
                else nApplOffset = 0;
                nDlgInitSize = -1;
            }
            C_jvmsupport.get_tools().m_set_always_on_top( this, true ); // keep the dialog on top
			} 
        // For a modal dialog, showing blocks until the dialog is hidden. That is how logon, cancel
        // and window closing hand control back to the caller.
        super.setVisible( bVisi );
    }

    /**
     * Only the lock image is drawn here; the AWT controls paint through their own peers. The
     * conditions mirror the ones addNotify used to place the lock.
     */
    public void paint( Graphics g )
    {
        if( su.secure &&
		  		( su.ctype == 1 || su.ctype == 3 ) &&
        			imgLock != null && 
			     ptLockPos != null && 
			    dimLockImg != null &&
             dimLockImg.width > 0 && 
             dimLockImg.height > 0 )
        	{
            g.drawImage( imgLock, ptLockPos.x, ptLockPos.y, this );
        }
    }

    /**
     * Calls paint directly and skips the background clear that the default update performs.
     */
    public void update( Graphics g )
    {
        paint( g );
    }

    /**
     * Blocks the calling thread until the image has loaded or failed. An interrupt is logged and
     * the method returns early.
     */
    public static void waitForImage( Component component,
                                     Image     image )
	 {
        MediaTracker mediatracker = new MediaTracker(component);
        try
		  {
            mediatracker.addImage(image, 0);
            mediatracker.waitForID(0);
				} 
        catch ( InterruptedException exc )
		  {
            Log.ds_log.m_log( null, 1000, "Exception", new Integer( 3 ), exc );
        }
    }

    /**
     * Decodes a string of chars into ARGB pixels. Chars 0 and 1 give the width and height (low 15
     * bits), and char 2 gives the palette size n2 (low 8 bits). Then come n2 palette entries of
     * three chars each, followed by run chars. Returns false when the string is too short or
     * malformed.
     */
    private boolean createImageArray( String szImgInf,
											         int[][] ppnImgArr )
    {
        if( szImgInf == null || ppnImgArr == null ) return( false );
        int nSLen = szImgInf.length();
        // Width, height, palette count and at least one more char are required, and all palette
        // chars must fit inside the string, or false is returned.
        if( nSLen <= 3 ) return( false );
        int nSIdx = 0;
        nX1 = szImgInf.charAt( nSIdx ) & 0x7fff; // 15 bits
        ++nSIdx;
        nY1 = szImgInf.charAt( nSIdx ) & 0x7fff;
        ++nSIdx;
        int n2 = szImgInf.charAt( nSIdx ) & 0xff;
        ++nSIdx;
        if( nSLen <= nSIdx + (( ( int )n2 ) * 3) )
		  {
			  return ( false );
		  }
        // A zero width or height returns false and leaves the out array unchanged.
        if( nX1 > 0 && nY1 > 0 )
		  {
            int[] pnColPal = new int[ n2 + 1 ];
            int n1;
            for( n1 = 0; n1 < n2; ++n1 )
		      {
                int n3, n4 = 0, n5;
                for( n3 = 0; n3 < 3; ++n3 )
		          {
                    n5 = szImgInf.charAt( nSIdx ) & 0x7fff;
                    ++nSIdx;
                    // The high byte is the channel tag. For example, 0x0812 sets red to 0x12,
                    // 0x0434 sets green to 0x34 and 0x0256 sets blue to 0x56, giving 0xff123456
                    // once the alpha is added. Any other tag adds nothing.
                    if( ( n5 & 0xff00 ) == 0x800 )
                        n4 |= ( n5 & 0xff ) << 16;
                    else if( ( n5 & 0xff00 ) == 0x400 )
                        n4 |= ( n5 & 0xff ) << 8;
                    else if( ( n5 & 0xff00 ) == 0x200 )
                        n4 |= ( n5 & 0xff ) << 0;
					    }
                n4 |= 0xff000000;
                pnColPal[ n1 ] = n4;
				    } 
            // The extra palette slot n2 holds the dialog background with alpha 0, so those pixels
            // are transparent, and any index above n2 maps to this slot.
            pnColPal[ n2 ] = getBackground().getRGB() & 0xffffff;
            int[] pnImgData = new int[ nX1 * nY1 ];
            int n5 = 0;
            for( ; nSIdx < nSLen; ++ nSIdx )
		      { 
                // Each remaining char is a run: the high byte is the repeat count and the low byte
                // the palette index, so 0x0302 writes entry 2 three times and a count of 0 writes
                // nothing. More pixels than nX1 * nY1 makes the method fail; fewer leaves the rest
                // at 0, which is transparent.
                n1 = szImgInf.charAt( nSIdx ) & 0xffff;
                int n3 = n1 >>> 8;
                for( int n4 = 0; n4 < n3; ++n4 )
		          {
                    if( n5 >= pnImgData.length ) return( false );
                    n1 = Math.min( n1 & 0xff, n2 );
                    pnImgData[ n5 ] = pnColPal[ n1 ];
                    ++n5;
					    }
				    }
            ppnImgArr[ 0 ] = pnImgData;
            return( true );
			} 
        return( false );
    }
    
    private int getFontSizeFromScreenSize()
    {
        int nSizeValue;
        // Uses the full screen size, since the dialog has no peer yet when the constructor calls
        // this.
        Toolkit tk = Toolkit.getDefaultToolkit();

        Rectangle parentBounds = new Rectangle(tk.getScreenSize());

        if (this.iJVM != 8)
	   {
            if (parentBounds.width > 640)
                 nSizeValue = 12;
            else nSizeValue = 11;
        }
        else {
            if (parentBounds.width > 640)
                 nSizeValue = 11;
            else nSizeValue = 10;
        }
                
	return nSizeValue;
    }

    /**
     * Closing through the window manager counts as a cancel.
     */
    public void windowClosing( WindowEvent event )
    {
        Object object = event.getSource();
        if( object == this ) LogonSetDlg_WindowClosing( event );
    }

    public void windowActivated( WindowEvent event )
    {
    }

    public void windowClosed( WindowEvent event )
    {
	 }

    public void windowDeactivated( WindowEvent event )
    { 
    }

    public void windowDeiconified( WindowEvent event )
    {
    }

    public void windowIconified( WindowEvent event )
    {
    }

    public void windowOpened( WindowEvent event )
    {
    }
    
    private void LogonSetDlg_WindowClosing( WindowEvent event )
    {
        su.OK = false;
        LogonSetDlg_ShutDown();
    }
    
    /**
     * Every exit path only hides the dialog and does not dispose it here, so the caller can read
     * Startup after setVisible returns.
     */
    private void LogonSetDlg_ShutDown()
	 {
        setVisible( false );
    }

    public void actionPerformed( ActionEvent event )
    {
        // Enter on a button reaches the same handlers through LogonSetDlg_keyPressed.
        Object object = event.getSource();
        if (object == BtnLogon) {
            BtnLogon_ActionPerformed(event);
        } else if (object == BtnCancel) {
            BtnCancel_ActionPerformed(event);
        } else if (object == BtnShowAdva) {
            BtnShowAdva_ActionPerformed(event);
        } else if (object == BtnHelp) {
            BtnHelp_ActionPerformed(event);
        } else if (object == BtnDefault) {
            BtnDefault_ActionPerformed(event);
        }
    }

    /**
     * Checks the input and commits it. su.toweb, su.change_pw and su.savepw are written before any
     * check, so they keep their new values when a check returns early. User, password, context,
     * hosts and port are written only after all checks pass, and su.OK is not changed here.
     */
    private void BtnLogon_ActionPerformed( ActionEvent event )
    {
        Integer iTmp = null;
        String[] szFldTest = new String[ 6 ]; 
         
        szFldTest[0] = TxtUserName.getText();
        szFldTest[1] = TxtPWField.getText();
        szFldTest[2] = TxtContext.getText();
        szFldTest[3] = TxtSrvrDest.getText();
        szFldTest[4] = TxtBackupServer.getText();
        szFldTest[5] = TxtServerPort.getText();
        
        su.toweb = ChkBConWebS.getState();
        
        // Only the user name is trimmed; the password is kept exactly as typed.
        szFldTest[0] = szFldTest[0].trim();
        su.change_pw = false;
        
        if( su.showsavpw ) su.savepw = ChkBSavePW.getState();
        // When creating a user the confirmation must match. A non-empty password with an empty
        // confirmation gives -7682, and any other difference gives -7681.
        if( su.createuser )
	   {
		  String szPwdTest = Txt2ndPWFld.getText();
        
		  if( szFldTest[ 1 ].length() != 0 &&
				szPwdTest.length() == 0 )
		  {
				showErrorMessage(-7682);
				return;
		  }
		  if( szPwdTest.compareTo( szFldTest[ 1 ] ) != 0 )
		  {
				showErrorMessage(-7681);
				return;
		  }
	   }
        else su.change_pw =  ChkBChangePW.getState();
        switch( su.ctype )
	   {
        case 0:
        case 2:
            // Types 0 and 2 store only the context; the server fields are ignored.
            su.context = szFldTest[ 2 ];
            break;

        case 1:
        case 3: // LDAP
            // An empty port leaves iTmp null, so su.port keeps its earlier value. Otherwise the
            // text must parse as an Integer (else -7685) and lie in 1..65535 (else -7686); for
            // example, "70000" fails the range check.
            if( szFldTest[ 5 ].compareTo( "" ) == 0 ) szFldTest[ 5 ] = String.valueOf( 13270 ); // raw port
            else
		   {
						try
			  			{
							iTmp = new Integer( szFldTest[ 5 ] );
						} 
            	catch( NumberFormatException exc )
			   		{
                    	Log.ds_log.m_log( null, 1000, "Exception", new Integer( 1 ), exc );
							showErrorMessage(-7685);
							return;
			  			} 
						if( iTmp.intValue() < 1 || iTmp.intValue() > 65535 )
			  			{
							showErrorMessage(-7686);
							return;
						}
		   } 
						
						su.context = szFldTest[ 2 ];
            su.hostip1 = szFldTest[ 3 ];
            su.hostip2 = szFldTest[ 4 ];
						if( iTmp != null ) su.port = iTmp;
						break;
					 

        default:
	         break;
	   }
        
        // ********************************************************************
        // On success of all parameters, we may update the information
        // and close the form
        
        su.user = szFldTest[ 0 ];
        su.password = szFldTest[ 1 ];
        LogonSetDlg_ShutDown();
    }
    
    private void BtnCancel_ActionPerformed( ActionEvent event )
    {
        Component comp;
        Object object = event.getSource();
        // Escape also reaches this method, with the key's source. The parent check lets only a
        // direct child of this dialog cancel, which every control with a listener is.
        comp = ( Component )object;
        if( comp.getParent() == this )
		  {
            su.OK = false;
            LogonSetDlg_ShutDown();
        }
    }
    
    private void BtnShowAdva_ActionPerformed( ActionEvent event )
    {
        toggleAdvancedInteraction_ActionPerformed();
	 }

    /**
     * Switches between the collapsed and expanded layouts that addNotify set up. Only the height
     * changes: the stored content height plus the insets plus nApplOffset. Hiding also disables
     * the advanced controls so that keyboard focus and Enter cannot reach them.
     */
    private void toggleAdvancedInteraction_ActionPerformed()
    {
        Dimension dimSize, dimFrameSize = getSize();
        Insets ins = getInsets();
        String szResText;
        if (bAdvancedVisible)
	   {
            szResText = resHlSetRc.getString("");
            BtnShowAdva.setLabel(szResText);
            dimSize = new Dimension(  dimFrameSize.width, nHeightNotAdvan + ins.top + ins.bottom + nApplOffset );
            LblContext.setVisible(false);
            TxtContext.setVisible(false);
            TxtContext.setEnabled(false);
            BtnHelp.setVisible(false);
            BtnHelp.setEnabled(false);
            if (su.ctype == 1 || su.ctype == 3)
            {
                ChkBFindUsr.setVisible(false);
                ChkBFindUsr.setEnabled(false);
                
                ChkBConWebS.setVisible(false);
                ChkBConWebS.setEnabled(false);                
                
                LblServerDest.setVisible(false);
                TxtSrvrDest.setVisible(false);
                TxtSrvrDest.setEnabled(false);
                LblBackupServer.setVisible(false);
                TxtBackupServer.setVisible(false);
                TxtBackupServer.setEnabled(false);
                LblServerPort.setVisible(false);
                TxtServerPort.setVisible(false);
                TxtServerPort.setEnabled(false);
                BtnDefault.setVisible(false);
                BtnDefault.setEnabled(false);
            }
        }
        else {
            // here: Don´t check Preferred sizes here,
            // because we may have frame with decorated title
            // bar and then we have a problem (see insets())
            szResText = resHlSetRc.getString("");
            BtnShowAdva.setLabel(szResText);
            dimSize = new Dimension( dimFrameSize.width, nHeightAdvanced + ins.top + ins.bottom + nApplOffset );
            LblContext.setVisible(true);
            TxtContext.setVisible(true);
            // The context field stays disabled while find-user is checked, so the "*" search
            // context cannot be edited.
            TxtContext.setEnabled(!ChkBFindUsr.getState());
            BtnHelp.setVisible(true);
            BtnHelp.setEnabled(true);
            if (su.ctype == 1 || su.ctype == 3)
            {
                ChkBFindUsr.setVisible(true);
                ChkBFindUsr.setEnabled(true);
        
                ChkBConWebS.setVisible(true);
                ChkBConWebS.setEnabled(true);                
                
                LblServerDest.setVisible(true);
					 TxtSrvrDest.setVisible(true);
                // Outside an applet and Java Web Start the server fields are always editable.
                // Otherwise they follow the web-server checkbox and are disabled while it is
                // checked.
                TxtSrvrDest.setEnabled(((!(bAsApplet) && !(CHM.bJWS))) ? true : !ChkBConWebS.getState());
                LblBackupServer.setVisible(true);
                TxtBackupServer.setVisible(true);
                TxtBackupServer.setEnabled(((!(bAsApplet) && !(CHM.bJWS))) ? true : !ChkBConWebS.getState());
                LblServerPort.setVisible(true);
                TxtServerPort.setVisible(true);
                TxtServerPort.setEnabled(true);
                BtnDefault.setVisible(true);
                BtnDefault.setEnabled(true);
            }
        }
        // The flag is flipped after the branch was chosen and before the resize.
        bAdvancedVisible = !bAdvancedVisible;
        setSize( dimSize );
        // For iVnd 5, each main control is hidden and shown again after the resize.
        if( iVnd == 5 ) // NSICOM JVM: force a repaint of the components
		  {
            LblUserName.setVisible(false);
            LblUserName.setVisible(true);
            TxtUserName.setVisible(false);
            TxtUserName.setVisible(true);
            LblPassword.setVisible(false);
            LblPassword.setVisible(true);
            TxtPWField.setVisible(false);
            TxtPWField.setVisible(true);
            ChkBSavePW.setVisible(false);
            ChkBSavePW.setVisible(true);
            ChkBChangePW.setVisible(false);
            ChkBChangePW.setVisible(true);
            BtnLogon.setVisible(false);
            BtnLogon.setVisible(true);
            BtnCancel.setVisible(false);
            BtnCancel.setVisible(true);
            BtnShowAdva.setVisible(false);
            BtnShowAdva.setVisible(true);
        }
    }
    
    private void BtnHelp_ActionPerformed( ActionEvent event )
    {
        // Shows a wait cursor while the help document opens. The page depends on su.createuser.
        setCursor( new Cursor( java.awt.Cursor.WAIT_CURSOR ) );
        if (!su.createuser)
            CHM.showDoc(resHlSetRc, "LogonDlg.html");   
        else
        {
            CHM.showDoc(CHM.getResourceBundle(""), "DlgCreateNewUser.html");  // Create User!!!
        }
        setCursor( new Cursor( java.awt.Cursor.DEFAULT_CURSOR ) );
    }
    
    private void BtnDefault_ActionPerformed( ActionEvent event )
    {
        // Type 3 gets the standard LDAP ports, 636 when secure and 389 otherwise. Other types get
        // 13271 for a secure type 1 logon, else 13270. Only the field changes; su.port is set on
        // logon.
        if( su.ctype == 3 ) // LDAP
		  TxtServerPort.setText( String.valueOf( su.secure ? 636 : 389 ) );
        else 
        {
            if (su.secure && su.ctype == 1)
                 TxtServerPort.setText(String.valueOf( 13271 ));
            else TxtServerPort.setText( String.valueOf( 13270 ) );
        }
    }
    
    private static void centerCompToScreen( Component comp, Dimension compSize )
	 {
        Rectangle parentBounds;

        // Falls back to the default toolkit when the component has none. The result is clamped so
        // the dialog never starts off the top or left of the screen.
        Toolkit tk = comp.getToolkit();
        if( tk == null ) tk = Toolkit.getDefaultToolkit();
        parentBounds = new Rectangle( tk.getScreenSize() );

        comp.setLocation(Math.max(parentBounds.x + (parentBounds.width  - compSize.width) / 2, 0),
                    Math.max(parentBounds.y + (parentBounds.height - compSize.height) / 2, 0));
    }

    public void keyPressed( KeyEvent e )
	{
        Object object = e.getSource();
		// Enter on buttons and checkboxes is handled when the key is pressed, while Enter in text
		// fields and Escape are handled on release, so each key path runs once.
		if( object == BtnLogon ||
            object == BtnCancel ||
            object == BtnShowAdva ||
            object == BtnDefault ||
            object == ChkBSavePW ||
            object == ChkBChangePW ||
            object == ChkBFindUsr ||
            object == ChkBConWebS
          ) LogonSetDlg_keyPressed( e );
		// Only when java.version contains 1.4.2 or 1.5. and the EA_init feature equals "1" is
		// Delete done by hand: the selection, or else the char after the caret, is removed and the
		// caret is restored. For "abcd" with the caret at 1 and no selection, the text becomes "a"
		// + "cd" = "acd". With the caret on the last char, str2 stays empty.
		if( e.getKeyCode() == KeyEvent.VK_DELETE )
		   {
			if( e.getComponent() instanceof TextField )
		    {
			  String version = CHM.getSysProp("java.version");
			  if( version != null && 
                (  version.indexOf("1.4.2") != -1
				   ||  version.indexOf("1.5.") != -1) &&
                HobContext.getFeature("EA_init") != null &&
                HobContext.getFeature("EA_init").equals("1")
			  )
			  {
				   int curpos = 0;
				   TextField tf = (TextField) e.getComponent();
		           curpos = tf.getCaretPosition();
				   String str = tf.getText();
				   int iStart = tf.getSelectionStart();
				   int iEnd = tf.getSelectionEnd();

				   if (curpos >= 0 &&
				       curpos < str.length())
				   {
					  String str1 = str.substring(0, iStart);
				      String str2 = "";
				      if ( curpos < str.length()-1 )
				      {
					     if (iStart != iEnd) str2 = str.substring(iEnd);
					     else   str2 = str.substring(iEnd +1);
				      }
				      tf.setText(str1 + str2);
				      tf.setCaretPosition(curpos);
				  }
			  	}
			  }
	    }
   }

    public void keyReleased( KeyEvent event )
    {
        LogonSetDlg_KeyReleased( event );
    }

    public void keyTyped( KeyEvent event )
    {
    }

    private void LogonSetDlg_keyPressed( KeyEvent event )
	{
		Object object = event.getSource();

        int nKeyCode = event.getKeyCode();
        // Enter on a button calls its handler directly, and the checkbox handlers toggle state
        // themselves. The event is consumed so the component does not also act on the key.
        if( nKeyCode == KeyEvent.VK_ENTER )
		  {
            ActionEvent actEvt = new ActionEvent( event.getSource(), ActionEvent.ACTION_PERFORMED, event.toString() );
            if( object == BtnLogon ) 
				    BtnLogon_ActionPerformed( actEvt );
            else if( object == BtnCancel ) 
				    BtnCancel_ActionPerformed( actEvt );
            else if( object == BtnShowAdva )
				    BtnShowAdva_ActionPerformed( actEvt );
            else if( object == BtnHelp )
				    BtnHelp_ActionPerformed( actEvt );
            else if( object == BtnDefault ) 
				    BtnDefault_ActionPerformed( actEvt );
            else if( object == ChkBSavePW )
				    ChkBSavePW_EnterKeyPerformed( event );
            else if( object == ChkBChangePW )
				    ChkBChangePW_EnterKeyPerformed( event );
            else if( object == ChkBFindUsr )
				    ChkBFindUsr_EnterKeyPerformed( event );
            else if( object == ChkBConWebS )
				    ChkBConWebS_EnterKeyPerformed( event );
            event.consume();
        }
	}

    private void LogonSetDlg_KeyReleased( KeyEvent event )
    {
        Object object = event.getSource();
        int nKeyCode = event.getKeyCode();
        // Escape from any component with a listener cancels. Enter in any of the six text fields
        // submits, just like the logon button.
        if( nKeyCode == KeyEvent.VK_ESCAPE )
		  {
            ActionEvent actEvt = new ActionEvent( event.getSource(), ActionEvent.ACTION_PERFORMED, event.toString() );
            BtnCancel_ActionPerformed( actEvt );
            event.consume();
        }
        else if( nKeyCode == KeyEvent.VK_ENTER &&
                 ( object == TxtUserName ||
                   object == TxtPWField ||
                   object == TxtSrvrDest ||
                   object == TxtServerPort ||
                   object == TxtContext ||
						 object == TxtBackupServer
						) )
		  {
            ActionEvent actEvt = new ActionEvent( event.getSource(), ActionEvent.ACTION_PERFORMED, event.toString() );
            BtnLogon_ActionPerformed( actEvt );
            event.consume();
        }
    }

    private void ChkBSavePW_EnterKeyPerformed( KeyEvent event )
	{
		// Enter toggles the box by hand, and a disabled box is left alone. setState raises no
		// ItemEvent, so itemStateChanged does not run for this change.
		if( ChkBSavePW.isEnabled() )
		  {
		  	if( !ChkBSavePW.getState() ) 
			 ChkBSavePW.setState( true );
		  	else ChkBSavePW.setState( false );
		  }
	}

    private void ChkBChangePW_EnterKeyPerformed( KeyEvent event )
	{
		if( ChkBChangePW.isEnabled() )
		  {
		  	if( !ChkBChangePW.getState() ) 
			 ChkBChangePW.setState( true );
		  	else ChkBChangePW.setState( false );
		  }
	}

    private void ChkBFindUsr_EnterKeyPerformed( KeyEvent event )
	{
        // Because setState fires no ItemEvent, the context save-and-restore from itemStateChanged
        // is repeated here. Checking saves the text into strc_contextsaver and shows "*";
        // unchecking restores the saved text.
        if( ChkBFindUsr.isEnabled() )
		  {
            if( !ChkBFindUsr.getState() )
				{
                strc_contextsaver = TxtContext.getText();
                TxtContext.setText( "*" );
                TxtContext.setEnabled( false );
                ChkBFindUsr.setState( true );
			} 
            else
				{
                TxtContext.setText( strc_contextsaver );
                TxtContext.setEnabled( true );
                ChkBFindUsr.setState( false );
			}
		} 
	}
    
    private void ChkBConWebS_EnterKeyPerformed( KeyEvent event )
	{
        // Mirrors the web-server branch of itemStateChanged: checked disables both server fields
        // and unchecked enables them.
        if( ChkBConWebS.isEnabled() )
		  {
            if( !ChkBConWebS.getState() )
				    {
                TxtSrvrDest.setEnabled( false );
                TxtBackupServer.setEnabled( false );
                ChkBConWebS.setState( true );
            } 
            else
				    {
                TxtSrvrDest.setEnabled( true );
                TxtBackupServer.setEnabled( true );
                ChkBConWebS.setState( false );
            }
        }
    }

    public void focusGained( FocusEvent event )
	{
        Component comp = event.getComponent();
		  // Each text field selects its text on focus. iMode 1 or 2 redirects the first focus gain
		  // to the user name or the password field, then drops to 0 so later focus changes are
		  // left alone.
		  if( comp instanceof TextField ) ( ( TextField )comp ).selectAll();
        if( iMode == 1 )
		  {
            TxtUserName.requestFocus();
            TxtUserName.selectAll();
            iMode = 0;
        } 
        else if( iMode == 2 )
		  {
            TxtPWField.requestFocus();
            TxtPWField.selectAll();
            iMode = 0;
        }

    }

    public void focusLost( FocusEvent event )
	{
        Component comp = event.getComponent();
		  // Clearing the selection on focus loss pairs with selectAll on focus gain.
		  if( comp instanceof TextField )
        {
			   ( ( TextField )comp ).setSelectionStart( 0 );
            ( ( TextField )comp ).setSelectionEnd( 0 );
        }
    }

    public void itemStateChanged( ItemEvent event )
	{
        Object object = event.getSource();
        if( object == ChkBFindUsr )
		  {
            if( event.getStateChange() == ItemEvent.SELECTED )
            {
                // The enabled checks make each save and restore happen once per change. Selecting
                // saves only while the field is still editable, so a repeated select cannot
                // overwrite the saved text with "*".
                if( TxtContext.isEnabled() )
                {
                    strc_contextsaver = TxtContext.getText();
                    TxtContext.setText( "*" );
                    TxtContext.setEnabled( false );
					  }
				  } 
				 else
                { 
                if( !TxtContext.isEnabled() )
                {
                    TxtContext.setEnabled( true );
                    TxtContext.setText( strc_contextsaver );
					  }
				  }
			 } 
        else if( object == ChkBConWebS )
		  {
            // Connecting via the web server disables both server fields; unchecking enables them
            // again.
            if( event.getStateChange() == ItemEvent.SELECTED )
            {
                TxtSrvrDest.setEnabled( false );
                TxtBackupServer.setEnabled( false );
				  }
				 else
                { 
                TxtSrvrDest.setEnabled( true );
                TxtBackupServer.setEnabled( true );
				  }
			}
    }

    private void showErrorMessage( int nErrorNmb )
    {
        String szMessage = new String( "" );
        String szTitle;
        // Maps the error codes used by BtnLogon_ActionPerformed to bundle messages, and unknown
        // codes get a default message. The title depends only on whether ctype is 3, and the style
        // flags are passed unchanged to MessageDialog.
        if( su.ctype != 3 )
            szTitle = resHlSetRc.getString( "" );
        else
            szTitle = resHlSetRc.getString( "" );
        switch( nErrorNmb )
        {
            case -7686:
                szMessage = resHlSetRc.getString( "" );
                break;

            case -7685:
                szMessage = resHlSetRc.getString( "" );
                break;

            case -7682:
                szMessage = resHlSetRc.getString( "" );
                break;

            case -7681:
                szMessage = resHlSetRc.getString( "" );
                break;

            default:
                szMessage = resHlSetRc.getString( "" );
                break;
        }
        MessageDialog.messageBox( fParentFrame, szTitle, szMessage, 131073 );
    }

    // Attribute
    protected Frame fParentFrame;
    /**
     * True only when an Applet was passed to the constructor.
     */
    protected boolean bAsApplet = false;

    /**
     * The shared Startup. It is read to build the dialog and written with the results; su.OK set
     * to false signals cancel or failure.
     */
    private Startup su;
	 
	 private boolean bo_rdvpn;
    /**
     * 1 sends the first focus gain to the user name field, 2 sends it to the password field, and 0
     * means no redirect.
     */
    private int iMode = 0;
     /**
      * Package-private flag that limits the layout in addNotify to one run.
      */
     boolean bFComponentsAdjusted = false;
    /**
     * Starts false to match the advanced controls, which start hidden.
     */
    private boolean bAdvancedVisible;
    /**
     * Extra window height found on the first show and added to both advanced-toggle heights.
     */
    private int nApplOffset;
    /**
     * The content height from addNotify. It is 0 before layout and -1 once setVisible has used it.
     */
    private int nDlgInitSize;
    private Dimension dimLockImg;
    private Point ptLockPos;
    protected int iJVM;
    protected int iVnd;
    /**
     * The lock image width and height, set by createImageArray and read by the constructor for
     * MemoryImageSource.
     */
    private int nX1, nY1;
    /**
     * Holds the context text while find-user replaces it with "*".
     */
    private String strc_contextsaver;
	 
    /**
     * Default heights, kept only when addNotify does not overwrite them because su.showadv is off.
     */
    protected int nHeightAdvanced = 292;
    protected int nHeightNotAdvan = 128;
    
    private ResourceBundle resHlSetRc;
    
    private Image imgLock = null;

    private Font foLSD = null;
    
    /**
     * All controls are created together with the object, before the constructor body, so the
     * constructor can configure them and register listeners even on the ones it never adds.
     */
    Label LblUserName = new Label();
    TextField TxtUserName = new TextField();
    Label LblPassword = new Label();    // password
    TextField TxtPWField = new TextField();
    Label Lbl2ndPwd = new Label();      // password
    TextField Txt2ndPWFld = new TextField();
    Checkbox ChkBSavePW = new Checkbox();      // Daten speichern...
    Checkbox ChkBChangePW = new Checkbox();
    Button BtnLogon = new Button();
    Button BtnCancel = new Button();
    Button BtnShowAdva = new Button();
    Button BtnHelp = new Button();
    Label LblContext = new Label();
    TextField TxtContext = new TextField();
    Checkbox ChkBFindUsr = new Checkbox(); // search user in default context
    Label LblServerDest = new Label();     // server destination
    TextField TxtSrvrDest = new TextField();
    Checkbox ChkBConWebS = new Checkbox(); // connect via Web server
    Label LblBackupServer = new Label();   // backup server
    TextField TxtBackupServer = new TextField();
    Label LblServerPort = new Label();     // server port
    TextField TxtServerPort = new TextField();
    Button BtnDefault = new Button();      // default
}
