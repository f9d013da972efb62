package hob.hlc.createuser;

import hob.hlc.HlSet;
import hob.hlc.HlSetsvc;
import hob.hlc.utilc.GridBagConstraintsHOBc;
import hob.hlc.utilc.HelperAWT;
import hob.hlc.utilc.HlSetUtil;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.C_jvmsupport;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import hob.tools.PNode;
import hob.tools.WrapLabel;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Allows the user to set a new password on the server. It can run
    as an applet or in application mode.
<BR>
The new password is entered in a password dialog (see 
{@link ChngPwdDlg ChngPwdDlg}) and changed on the server using
{@link HlSetUtil HlSetUtil}.
<P>
If the user settings have <I>autologon</I> active, the user is asked
to confirm before the password is changed.
*/
public class ChangePwd extends Applet implements ActionListener, KeyListener, WindowListener {
    
    /**
     * Set only by the two-argument constructor, which must run before init, since init builds a
     * different layout per mode.
     */
    protected boolean bApplication = false; // true, if application
    /**
     * Static, so setSpFrame on any instance changes it for all. In application mode init copies it
     * into myFrame and then registers a window listener on it, so setSpFrame must run before init.
     */
    static Frame superFrame = null; // parent frame
    Frame myFrame;
    boolean bFrameSizeAdjusted = false;
    // container for content pane (on swing)
    Container contPane = null;
    /** Command line arguments, used in application mode. */
    String[] Args;
    /**
     * Static, so it is shared by every instance: in applet mode it blocks a second connection
     * while one is open. Every return path of BtnChngPw_ActionPerformed after the guard sets it
     * back to false, so a new exit path must reset it too, or the button stays dead.
     */
    private static boolean bApplConnActive = false;
    private ResourceBundle resCreaUser;
    Label LblHeaderTxt = new Label();
    Panel PnlInfoTxt;
    Button BtnChngPw = new Button();
    Button BtnCancel = new Button();
    /**
     * One-element array used as an out-parameter: hConnect stores the open HlSet in element 0.
     * Null there means no connection, and disconnectFromServer keeps that true.
     */
    HlSet[] pclaHLset = null;
    
    /**
     * Caller object from main. When it is non-null, shutdown in application mode destroys the
     * applet instead of ending the process.
     */
    private Object ds_obj=null;
    
    /** The empty constructor which is only usable in applet mode. Constructing
        an object using this constructor and calling {@link #init init} will finally
        result in an initialized applet. */
    public ChangePwd () {
    }
    
    /** The specialized constructor only to be used in application mode,
        called by <I>main( Object ds_obj, String[] args )</I>. */
    public ChangePwd (boolean bTrans, Object ds_obj) {
      this.ds_obj = ds_obj ;
      bApplication = bTrans;
    }
    
    /** Initializes all necessary GUI components, properties and dialog frame.
        When setting values in the constructor, be careful to do this before
        the init method is called - because they might be overwriten by
        default initialization settings.
    */
    public void init() {
        // Application?
        if( !bApplication ) {
            // Applet mode has no frame of its own, so the nearest enclosing frame is used for
            // dialogs and window events.
            myFrame = AHM.getNearestFrame( null );
            // register the applet
            HobContext.setFeature("applet", this );
        }
        else
            myFrame = superFrame;
        // background of the applet window
        setBackground( Color.lightGray );
        setForeground( Color.black );
        
        setLayout( new GridBagLayout() );
        // main builds the frame at 406 x 266, 6 pixels larger each way than this size.
        setSize( 400, 260 );
        
        // get system param and adapt global defaults
        if( bApplication )
          CHM.setSysParam( Args, null );
        else
          CHM.setSysParam( null, this );
  
        // get the resource file
        try {
            // Without the bundle nothing can be labelled: applet mode calls destroy and returns,
            // application mode exits with status 0.
            resCreaUser = CHM.getResourceBundle("hob.hlc.createuser.res.RcCreaUs");
        }
        catch( MissingResourceException mrExc ) {
            Log.ds_log.m_log( null, 1000, "Exception",
                              new Integer( 810016 ), mrExc );
            resCreaUser = null;
            if( !bApplication ) {
                destroy();
                return;
            }
            else
		          System.exit( 0 );
        }
        
        // frame
        if( bApplication ) {
            // Only in application mode does myFrame belong to this program. In applet mode it is
            // the frame found by getNearestFrame, whose title is left alone.
            String szResText = resCreaUser.getString( "\u2050" );
            myFrame.setTitle( szResText );
        }
        
        GridBagConstraintsHOBc gbc = new GridBagConstraintsHOBc();
        String szResText = resCreaUser.getString( "\u2051" );
        LblHeaderTxt.setText( szResText );
        LblHeaderTxt.setBackground( Color.lightGray );
        LblHeaderTxt.setFont( new Font( "Dialog", Font.PLAIN, 18 ) );
        // Spans both grid columns so the header sits above both buttons in application mode.
        gbc.setGridBagConstrHOB( 0, 0, 2, 1, 1.0, 0, GridBagConstraints.NORTH,
                                 GridBagConstraints.HORIZONTAL, new Insets( 8, 18, 0, 18 ), 68, 10 );
        add( LblHeaderTxt, gbc );
        
        PnlInfoTxt = new Panel( new BorderLayout( 0, 0 ) );
        PnlInfoTxt.setBackground( Color.lightGray );
        szResText = new String( resCreaUser.getString( "\u2052" ) );
        PnlInfoTxt.add( new WrapLabel( szResText, Label.CENTER ), "Center" );
				// weighty 1000 against 1.0 on the button row gives almost all extra height to the
				// info text. With 101 spare pixels the text row gets 100 and the buttons 1.
				gbc.setGridBagConstrHOB( 0, 1, 2, 1, 1.0, 1000.0, GridBagConstraints.CENTER,
                                 GridBagConstraints.BOTH, new Insets( 0, 18, 0, 18 ), 0, 0 );
        add( PnlInfoTxt, gbc );
                
        // In application mode the two buttons sit in columns 0 and 1, anchored SOUTHEAST and
        // SOUTHWEST so they meet at the centre. In applet mode the single button spans both
        // columns, anchored SOUTH.
        if( bApplication ) {
          szResText = resCreaUser.getString( "\u2000" );
          BtnChngPw.setLabel( szResText );
          BtnChngPw.setBackground( Color.lightGray );
          BtnChngPw.setFont( new Font( "Dialog", Font.PLAIN, 16 ) );
          gbc.setGridBagConstrHOB( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
                                   GridBagConstraints.NONE, new Insets( 12, 18, 14, 12 ), 50, 10 );
          add( BtnChngPw, gbc );

					szResText = resCreaUser.getString( "\u2001" );
          BtnCancel.setLabel( szResText );
          BtnCancel.setBackground( Color.lightGray );
          BtnCancel.setFont( new Font( "Dialog", Font.PLAIN, 16 ) );
          gbc.setGridBagConstrHOB( 1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
                                   GridBagConstraints.NONE, new Insets( 12, 12, 14, 18 ), 50, 10 );
          add( BtnCancel, gbc );
        }
        else {
          // BtnCancel is not added in applet mode. Its listeners are still registered below, but
          // it cannot be pressed there.
          szResText = resCreaUser.getString( "\u2000" );
          BtnChngPw.setLabel( szResText );
          BtnChngPw.setBackground( Color.lightGray );
          BtnChngPw.setFont( new Font( "Dialog", Font.PLAIN, 16 ) );
          gbc.setGridBagConstrHOB( 0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTH,
                                   GridBagConstraints.NONE, new Insets( 12, 18, 14, 18 ), 60, 10 );
          add( BtnChngPw, gbc );
        }
        // instanciate an array containing only null atm
        pclaHLset = new HlSet[1];
        // Starts empty; hConnect fills element 0 for each run.
        pclaHLset[0] = null;
        
        // listeners
        // WindowListener is allowed in any case, 
        //  but applet window will not shown.
        myFrame.addWindowListener( this );
        BtnChngPw.addActionListener( this );
        BtnChngPw.addKeyListener( this );
        BtnCancel.addActionListener( this );
        BtnCancel.addKeyListener( this );
    }
    
    
    /** Starts the applet in an application frame. This method is only called
        when starting the applet in application mode.
        
        @param ds_obj caller object, the process is not exited on shutdown if set
        @param Args command line arguments
    */
    public static void main( Object ds_obj, String[] Args )
    
    {
        // create frame; the frame calls init, which reads Args, so they are handed over first
        ChangePwd dsl_applet = new ChangePwd( true, ds_obj );
        dsl_applet.Args = Args;
        Frame frm = new ChngPwdFrm( dsl_applet, 406, 266 );
        // center the frame on the screen
        HelperAWT.centerCompToScreen( frm );
        // show the frame
        frm.setVisible( true );
        // keep the frame on top
        C_jvmsupport.get_tools().m_set_always_on_top( frm, true );
    }

    /** Starts the application from the command line, see main( Object, String[] ). */
    public static void main( String[] Args )
    {
        main( null, Args );
    }

    
    /** Called when the applet's display size and
        position have been determined. <BR>
        Used to correctly adjust the frame size to
        the applet size.
        @see java.awt.Component#addNotify
    */
    public void addNotify() {
      // The size is read before super.addNotify because the insets are only valid after it. The
      // applet then grows by its insets once. With insets of 4 on every side, 400 x 260 becomes
      // 408 x 268. The flag stops a second addNotify from growing it again.
      Dimension d = getSize();
      super.addNotify();
      if ( bFrameSizeAdjusted )
        return;
        setSize( getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height );
      bFrameSizeAdjusted = true;
    }
    
    
    /** Shows or hides the applet.
        
        @param bVisi visibility state
    */
    public void setVisible( boolean bVisi )
	{
		// Only delegates to the superclass.
		super.setVisible( bVisi );
	}

    /** Draws the border of the applet window. Not used when running in
        application mode.
        <BR>
        The system default color scheme is ignored to show the same 
        colors on all machines.
        
        @param gra Grapics context where the drawing will be done.
    */
    public void paint( Graphics gra )
    {
        super.paint( gra );
        
        // border of the applet window (applet mode only)
        if( !bApplication ) {
            // Draws six one-pixel rings from the edge inward. The outer two rings light the top
            // and left edges and darken the bottom and right, giving a raised rim. The next two
            // are plain light grey. The inner two reverse the light and dark sides, giving a
            // sunken inner edge. Right and bottom edges use width-1 and height-1 because drawing
            // is inclusive. The caller's colour is restored at the end.
            Dimension dimSize = getSize();
            Color colOrg = gra.getColor();
            
            gra.setColor( Color.white );
            gra.drawLine( 0, 0, dimSize.width-2, 0 );
            gra.drawLine( 0, 1, 0, dimSize.height-2 );
            gra.setColor( Color.black );
            gra.drawLine( dimSize.width-1, 0, dimSize.width-1, dimSize.height-1 );
            gra.drawLine( 0, dimSize.height-1, dimSize.width-2, dimSize.height-1 );
            
            gra.setColor( new Color( 223, 223, 223 ) );
            gra.drawLine( 1, 1, dimSize.width-3, 1 );
            gra.drawLine( 1, 2, 1, dimSize.height-3 );
            gra.setColor( Color.gray );
            gra.drawLine( dimSize.width-2, 1, dimSize.width-2, dimSize.height-2 );
            gra.drawLine( 1, dimSize.height-2, dimSize.width-3, dimSize.height-2 );
            
            gra.setColor( Color.lightGray );
            gra.drawRect( 2, 2, dimSize.width-5, dimSize.height-5 );
            gra.drawRect( 3, 3, dimSize.width-7, dimSize.height-7 );
            gra.setColor( Color.gray );
            gra.drawLine( 4, 4, dimSize.width-6, 4 );
            gra.drawLine( 4, 5, 4, dimSize.height-6 );
            gra.setColor( new Color( 223, 223, 223 ) );
            gra.drawLine( dimSize.width-5, 4, dimSize.width-5, dimSize.height-5 );
            gra.drawLine( 4, dimSize.height-5, dimSize.width-6, dimSize.height-5 );
            
            gra.setColor( Color.black );
            gra.drawLine( 5, 5, dimSize.width-7, 5 );
            gra.drawLine( 5, 6, 5, dimSize.height-7 );
            gra.setColor( Color.white );
            gra.drawLine( dimSize.width-6, 5, dimSize.width-6, dimSize.height-6 );
            gra.drawLine( 5, dimSize.height-6, dimSize.width-7, dimSize.height-6 );
            
            gra.setColor( colOrg );
        }
    }


    /** Used in application mode to transfer the frame
        info to the applet.
        
        @param frame frame to use
    */
    public void setSpFrame( Frame frame )
    {
        // Stored in the static field, so it applies to every instance, and it must be set before
        // init in application mode.
        superFrame = frame;
    }


/******************************************************************************
  Button Listener
*****************************************************************************/
    public void actionPerformed( ActionEvent event )
    {
        Object object = event.getSource();
        
        // Two separate checks. A source can match only one button, so at most one handler runs.
        if( object == BtnChngPw )
            // standard command button processing
            BtnChngPw_ActionPerformed( event );
        if( object == BtnCancel )
            // special cancel button processing
            BtnCancel_ActionPerformed( event );
    }

    /** Called when the &quot;Change Password&quot; button
        is pressed. <BR>
        Connects to the server and changes the password of the
        user from the connection settings.
        Calls the {@link ChngPwdDlg ChngPwdDlg} and controls
        it's return values and the server operations.
        
        @param event the action event
    */
    public void BtnChngPw_ActionPerformed( ActionEvent event )
    {
        PNode pndConnect = null;
        
        // In applet mode a second press while a connection is active is ignored.
        if( !bApplication )
          // if the server conn. was already set up once
          // it can't be repeated without closing the last one
          if( bApplConnActive )
            return;
        
        // Cleared before connecting so that a HlSet left over from an earlier run is never taken
        // as proof that this hConnect succeeded.
        pclaHLset[0] = null;
        
        // try to open the connection to the server
        try {
            // The flag is set before hConnect is called, so the guard above holds for the whole
            // time the connection is being made and used.
            if( !bApplication )
            {
                // set the flag that the api connection is active
                bApplConnActive = true;
                pndConnect = HlSetsvc.hConnect( myFrame, this, null, null, pclaHLset );
            }
            else
                pndConnect = HlSetsvc.hConnect( myFrame, null, Args, null, pclaHLset );
        }
        catch( Exception exc ) {
            Log.ds_log.m_log( null, 1000, "Exception from hconnect",
                              new Integer( 810011 ),exc );
            pndConnect = null;
            showErrorMessage ( -7785 );
        }
        
        // Both results are needed. If hConnect handed back a HlSet but no node, that HlSet is
        // still open and must be disconnected before returning.
        if ( pndConnect == null || pclaHLset[0] == null )
        {
            if ( pclaHLset[0]!= null )
                disconnectFromServer();

            bApplConnActive = false;
            return;
        }
        
        // Falls back to "guest" when the connection settings hold no user. This name is later used
        // both to encrypt the new password and to change it.
        String str_username = pndConnect.readString( "user", "guest" );
        boolean bAutoLgnActive = pndConnect.readBool( "autologon", false );
        // With autologon on, the password is only changed when the message box returns 4. Any
        // other answer disconnects and resets the flag.
        if ( bAutoLgnActive )
        {
          Log.ds_log.m_log( null, 800, "User settings with autologon found.",
                            new Integer( 810001 ), null );
          String szTitle = resCreaUser.getString( "\u2050" );
          String szMessage = resCreaUser.getString( "\u2054" );
          int ni = MessageDialog.messageBox (
                     this.myFrame,
                     szTitle,
                     szMessage,
                     262156 );
          if ( ni != 4 )
          {
            // the user did not confirm changing the password with autologon active
            Log.ds_log.m_log( null, 800, "User canceled dialog to avoid autologon trouble.",
                              new Integer( 810002 ), null );
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }
        }
        
        // old procedure writing the password into the server file, disabled
        boolean bol_before_20840 = false;
        PNode ndPNodeRequired = new PNode();
        String[] pszFiNames = new String [1];
        byte[][] ppbyNdCont = new byte[1][];
        
        if( bol_before_20840 )
        {
          // try to read the hlserver.hxml file contents
          pszFiNames[0] = "hlserver.hxml";
          int[] pnMethod = new int[1];
          pnMethod[0] = 0;
          Vector[] pvcRetFiles = null;
          
          try {
              pvcRetFiles = pclaHLset[0].getfiles( null, pszFiNames, pnMethod );
          }
              catch( Exception exc ) {
              Log.ds_log.m_log( null, 1000, "Exception from getfiles",
                                new Integer( 810013 ),exc );
              showErrorMessage ( -7786 );
              disconnectFromServer();
              bApplConnActive = false;
              return;
          }
          
          if (pvcRetFiles == null)
          {
            showErrorMessage ( -7787 );
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }
          
          ndPNodeRequired = getRequiredNodeFromFileVector( pvcRetFiles );
          if (ndPNodeRequired == null )
          {
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }
        }
        
        // open the dialog, read the password, close the dialog
        char[][] ppchPass = new char[1][];
        // Filled by ChngPwdDlg. It stays null when no password was given or the dialog threw, and
        // that ends the run below.
        ppchPass[0] = null;
        
        try {
            ChngPwdDlg dlgChngPwd = new ChngPwdDlg( myFrame, ppchPass );
            // Being modal, setVisible returns only after the dialog is closed, so ppchPass is read
            // once the user has finished.
            dlgChngPwd.setModal ( true );
            dlgChngPwd.setVisible( true );
        }
        catch( Exception exc ) {
            Log.ds_log.m_log( null, 1000, "Exception",
                              new Integer( 810017 ),exc );
            ppchPass[0] = null;
            showErrorMessage ( -7788 );
        }
        
        // if no password is provided,
        // no user information is set.
        if ( ppchPass[0] == null )
        {
            disconnectFromServer();
            bApplConnActive = false;
            return;
        }
        
        if( bol_before_20840 )
        {
          // read the dn and take only its
          // first component (the user name)
          String szUserName = ndPNodeRequired.readString( "dn", "" );
          
          if ( szUserName == null || szUserName.length() <= 0  )
          {
            showErrorMessage ( -7789 );
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }
          String szDNSep = new String( String.valueOf( ',' ) );
          int ni = szUserName.indexOf( szDNSep );
          if ( ni > 0 )
          {
            szDNSep = szUserName.substring( 0, ni );
            szUserName = new String( szDNSep );
          }
          if ( ni == 0 || szUserName.length() <= 0  )
          {
            showErrorMessage ( -7790 );
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }
          
          char [][] ppchPaswo = new char [1][];
          ppchPaswo[0] = null;
          ppbyNdCont[0] = null;
          if ( ppchPass[0].length > 0 )
          {
            // encode the password with the user name
            if ( HlSet.AUrps1( ppchPass[0], szUserName.toCharArray(), ppchPaswo ) )
            {
              szUserName = new String ( ppchPaswo[0] );
              ndPNodeRequired.writeString( "password", szUserName, "" );
              
              // transform modified PNode to an array of bytes
              // write the PNode to the server
              ppbyNdCont[0] = ndPNodeRequired.toByteArray();
            }
          }
          else if ( ppchPass[0].length == 0 )
          {
            szUserName = new String ( "" );
            ndPNodeRequired.writeString("password", szUserName, "" );
            // transform modified PNode to an array of bytes
            // write the PNode to the server
            ppbyNdCont[0] = ndPNodeRequired.toByteArray();
          }
          
          if ( ppbyNdCont[0] !=  null) {
            try {
                pclaHLset[0].putfiles( null, pszFiNames, ppbyNdCont );
            }
            catch( Exception exc ) {
                Log.ds_log.m_log( null, 1000, "Exception from putfiles",
                                  new Integer( 810014 ),exc );
                showErrorMessage ( -7791 );
                disconnectFromServer();
                bApplConnActive = false;
                return;
            }
          }
          
          // notify the user about his changed password
          if ( ppbyNdCont[0] != null )
          {
            String szTitle = resCreaUser.getString( "\u2050" );
            String szMessage = resCreaUser.getString( "\u2053" );
            MessageDialog.messageBox (
                       this.myFrame,
                       szTitle,
                       szMessage,
                       1 );
          }
        }
        else
        {
          // get the new password in ordinary String - for the following operations we need this format
          String str_password = new String(ppchPass[0]);
          
          try
          {
            // encrypt the new password with the user name
            String str_new_pw_enc = HlSet.m_encrypt_password( str_password, str_username );
            
            // create a HlSet util and change the password
            HlSetUtil dsl_hlsetutil = new HlSetUtil ( pclaHLset[0] );
            // The old password is taken from the "password" entry of the connection settings, ""
            // if absent. The new one is first encrypted with the user name.
            dsl_hlsetutil.m_change_pw( str_username, pndConnect.readString( "password", "" ), str_new_pw_enc );
          }
          catch ( Exception dsl_e )
          {
            // The dialog shows the exception text followed by the code 810814, so the failure can
            // be matched to the log entry.
            Log.ds_log.m_log( null, 1000, "Change of password failed!",
                              new Integer( 810814 ),dsl_e );
            // show the error                             
            JOptionPane.showMessageDialog(this, dsl_e.getMessage() + " (810814)\"", resCreaUser.getString( "\u2050" ), JOptionPane.INFORMATION_MESSAGE);
            disconnectFromServer();
            bApplConnActive = false;
            return;
          }          

          String szTitle = resCreaUser.getString( "\u2050" );
          String szMessage = resCreaUser.getString( "\u2053" );
          MessageDialog.messageBox (
                       this.myFrame,
                       szTitle,
                       szMessage,
                       1 );
          
        }
        
        // close the connection to the server
        disconnectFromServer();
        // After a successful change the connection is closed. Application mode then shuts down,
        // while an applet stays open for another attempt.
        bApplConnActive = false;
        
        // in application mode all other operations are finished
        // by closing the application
        if ( bApplication )
            ChangePwd_ShutDown();
    }
    
    /** Closes the application. Does nothing when running in
        applet mode.
        
        @param event the action event
    */
    public void BtnCancel_ActionPerformed( ActionEvent event )
    {
        // In applet mode Cancel does nothing. There the button is not even added to the layout.
        if( bApplication )
            // close application
            ChangePwd_ShutDown();
    }
    
    
    
    /** Creates PNodes from the file vectors returned by getfiles.
        
        @param pvcFileRets array of vectors, each holding triples of
        file name, modify date and file contents (byte array).
        
        @return first PNode read from the vectors, null on error
    */
    private PNode getRequiredNodeFromFileVector( Vector[] pvcFileRets )
    {
        PNode[] pPNodeRequired = new PNode[1];
        pPNodeRequired[0] = new PNode();
        
        if ( pvcFileRets == null || pvcFileRets.length <= 0)
        {
            showErrorMessage ( -7795 );
            return null;
            
        }
        
        byte[][] ppbyRetFiVec = new byte[pvcFileRets.length][];
        for ( int ni= 0; ni < pvcFileRets.length ; ni++)
        {
            
            if ( pvcFileRets[ni] == null )
                continue;
            
            // Each vector must hold whole triples of name, modify date and contents. Any other
            // size is rejected before parsing.
            if ( ( pvcFileRets[ni].size() % 3 ) != 0 )
            {
                showErrorMessage ( -7792 );
                return null;
            }
            
            // one PNode and one String per triple in the vector
            pPNodeRequired = new PNode[ pvcFileRets[ni].size() / 3];
            String[] pszNodeRequired = new String[ pvcFileRets[ni].size() / 3];
            
            int nj = 0;
            while( nj < pvcFileRets[ni].size() )
            {
                // get the name of the file
                String szIDNo = (String)pvcFileRets[ni].elementAt( nj++ );
                // skip the modify date
                nj++;
                // get the contents of the file
                ppbyRetFiVec[ni] = (byte[])pvcFileRets[ni].elementAt( nj++ );
                
                if ( ppbyRetFiVec[ni]== null )
                {
                    showErrorMessage ( -7794 );
                    return null;
                }
                
                // transform to the String
                pszNodeRequired[ni] = new String( ppbyRetFiVec[ni] );
                
                if ( pszNodeRequired[ni] == null  && pszNodeRequired[ni].length() < 0 )
                {
                    showErrorMessage ( -7793 );
                    return null;
                }
                
                // create a PNode for every file
                // and attach the file name
                pPNodeRequired[nj/3-1] = new PNode( ppbyRetFiVec[ni] );
                pPNodeRequired[nj/3-1].writeString( "IDNummer", szIDNo, "" );
                
            }
        }
        
        return pPNodeRequired[0];
    }
    
    
    /** Called when the mouse cursor clicks at the standard window 
    	closing button.
        <BR>
        Closes the application window and terminates the application,
	    used in Application mode only.
        
        @param event Window event.
    */
    public void windowClosing( WindowEvent event )
    {
        Object object = event.getSource();
        
        // Only closing of this program's own frame in application mode ends it. Events from other
        // sources or in applet mode are ignored.
        if( ( object == myFrame ) && bApplication )
            // close application
            ChangePwd_ShutDown();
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
    
    
    /** Shuts down the used frames and the applet.
    	In case of a standalone application the whole application
        will be terminated.
    */
    private void ChangePwd_ShutDown()
    {
        // The process exits only for a standalone application started without a caller object. If
        // closing the frame throws, the process exits in every case.
        try {
            // close the frame
            myFrame.setVisible( false );
            myFrame.dispose();
            
            // if standalone application quit
            if( bApplication && ds_obj==null )
              System.exit( 0 );
            else
              // otherwise just destroy the applet
              destroy();
        }
        catch( Exception exc ) {
            Log.ds_log.m_log( null, 1000, "Exception",
                              new Integer( 810015 ),exc );
		    System.exit( 0 );
        }
    }

    
    /** Closes the connection to the server using a global api
    	function.
    */
    private void disconnectFromServer()
    {
        try {
              // Element 0 is cleared whether or not hDisconnect throws, so later null checks
              // always treat the connection as closed.
              HlSetsvc.hDisconnect( pclaHLset[0] );
	            pclaHLset[0] = null;
        }
        catch( Exception exc ) {
            Log.ds_log.m_log( null, 1000, "Exception from hDisconnect",
                              new Integer( 810010 ),exc );
            showErrorMessage ( -7796 );
	          pclaHLset[0] = null;
        }
    }
    
// *********************************************************
// Implementation of KeyListener Interface
// *********************************************************
    
    public void keyPressed( KeyEvent event )
    {
    }
    
    
    /** called when a key is released.
    */
    public void keyReleased( KeyEvent event )
    {
        Object object = event.getSource();
        // Both buttons share one key handler, which tells them apart again by source.
        if( object == BtnChngPw )
            ChangePwd_KeyReleased( event );
        else if( object == BtnCancel )
            ChangePwd_KeyReleased( event );
    }
    public void keyTyped( KeyEvent event )
    {
    }
    
    /** used to activate the key event
    
        @param event key event.
    */
    private void ChangePwd_KeyReleased( KeyEvent event )
    {
        Object object = event.getSource();
        int nKeyCode = event.getKeyCode();
        
        // if [RETURN] is pressed on a button, 
        // then fire as if the button is clicked
        if( nKeyCode == KeyEvent.VK_ENTER ) {
            // Enter on a focused button builds an action event and routes it to the same handler
            // as a click. It is then consumed so it is not processed further.
            ActionEvent actEvt = new ActionEvent( event.getSource(),
                                                 ActionEvent.ACTION_PERFORMED, event.toString() );

            if( object == BtnChngPw )
                BtnChngPw_ActionPerformed( actEvt );
            else if( object == BtnCancel )
                BtnCancel_ActionPerformed( actEvt );
            event.consume();
        }
    }


    /** Shows the error message from the resource file
        for the given error number.
    */
    private void showErrorMessage( int nErrorNmb )
    {
        String szMessage = "";
        // All error messages share this title. A number not listed below gets the default message.
        String szTitle = resCreaUser.getString( "\u2060" );;
        
        // Each code from -7785 to -7796 has its own resource text. A new code needs a new case
        // here, or it shows the default text.
        switch( nErrorNmb ) {
            case -7796:
                szMessage = resCreaUser.getString( "\u206c" );
                break;
            case -7795:
                szMessage = resCreaUser.getString( "\u206b" );
                break;
            case -7794:
                szMessage = resCreaUser.getString( "\u206a" );
                break;
            case -7793:
                szMessage = resCreaUser.getString( "\u2069" );
                break;
            case -7792:
                szMessage = resCreaUser.getString( "\u2068" );
                break;
            case -7791:
                szMessage = resCreaUser.getString( "\u2067" );
                break;
            case -7790:
                szMessage = resCreaUser.getString( "\u2066" );
                break;
            case -7789:
                szMessage = resCreaUser.getString( "\u2065" );
                break;
            case -7788:
                szMessage = resCreaUser.getString( "\u2064" );
                break;
            case -7787:
                szMessage = resCreaUser.getString( "\u2063" );
                break;
            case -7786:
                szMessage = resCreaUser.getString( "\u2062" );
                break;
            case -7785:
                szMessage = resCreaUser.getString( "\u2061" );
                break;
            default:
                szMessage = resCreaUser.getString( "\u206f" );
                break;
        }
        
        MessageDialog.messageBox (
                       this.myFrame,
                       szTitle,
                       szMessage,
                       1 );
    }
    
}
