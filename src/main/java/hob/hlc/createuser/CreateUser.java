/*
 * Shows a small AWT screen with a heading, a wrapped info text and a Create button, plus a Cancel
 * button when run as an application. Pressing Create sets the startup configuration node's
 * "createuser" flag and hands that node to HlSetsvc.hConnect. init must run first: it picks the
 * frame, loads the text bundle and builds the controls that every handler reads. Create can be
 * reached by a click or by releasing Enter on the button. It reports success when hConnect returns
 * a node, then, whether or not it succeeded, passes slot 0 of the array given to hConnect to
 * hDisconnect. In application mode, success, Cancel or closing the frame hide the frame and end
 * the process.
 */
package hob.hlc.createuser;

import hob.hlc.HlSet;
import hob.hlc.HlSetsvc;
import hob.hlc.utilc.GridBagConstraintsHOBc;
import hob.tools.AHM;
import hob.tools.CHM;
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

/**
 * The class is its own action, key and window listener, so button clicks, key releases on the
 * buttons and frame window events all arrive at this one object.
 */
public class CreateUser
	extends Applet
	implements ActionListener, KeyListener, WindowListener
{
	/**
	 * Chooses application or applet behaviour in init and in the button and window handlers. It is
	 * read at the top of init, so an application launcher must set it, superFrame and Args before
	 * init runs.
	 */
	protected boolean bApplication = false;
	/**
	 * Frame taken as myFrame in application mode; being static, it is shared by all instances.
	 */
	static Frame superFrame;
	Frame myFrame;					//Das eigene Frame-Object
	//Merkt, ob schon ein Aufruf von addNotify stattgefunden hat:
	boolean bFrameSizeAdjusted = false;
	Container contPane = null;
	/**
	 * Command-line arguments, handed to CHM.setSysParam and hConnect in application mode; applet
	 * mode passes null to both instead.
	 */
	String []Args;
	/**
	 * Set true just before hConnect in applet mode and cleared after the disconnect. While it is
	 * true, a Create press in applet mode returns at once. Being static, it is shared by every
	 * instance loaded by the same class loader.
	 */
	private static boolean bApplConnActive = false; // Applet: connection in progress
	/**
	 * Stays null if loading fails; init then returns or exits before any text is read.
	 */
	private ResourceBundle resCreaUser; //Resourcebundle-Object der Applettexte
	Label LblHeaderTxt = new Label ();
	Panel PnlInfoTxt;
	Button BtnCreate = new Button ();
	/**
	 * Added to the layout only in application mode, yet its listeners are registered in both
	 * modes.
	 */
	Button BtnCancel = new Button (); //Close
	/**
	 * hConnect receives this array and disconnectFromServer later passes slot 0 to hDisconnect, so
	 * the slot carries whatever the connect call left in it.
	 */
	private HlSet []pclaHLset;		//Array of HLSets (here: always 1 HLSet)

/*
** This method is mandatory for an applet.
+---------------------------------------------------------------------------*/
	public void init ()
	{
		if (!bApplication)			//Applet:
		{
			// In applet mode the frame comes from AHM; it later gets the window listener and
			// parents the success message box.
			myFrame = AHM.getNearestFrame (null);
			/* Register a reference to the applet as a feature in the HobContext
			 * hash table so that subsystems have access to it.
			 */
			HobContext.setFeature ("applet", this);
		}
		else						//Application:
		{
			// superFrame must already be set here, since the window listener is added to myFrame
			// at the end of init.
			myFrame = superFrame;
		}
		setBackground (Color.lightGray);
		setForeground (Color.black);
		// Starting size of 400 by 300; addNotify later grows it once by the insets.
		setSize (400, 300);
		setLayout (new GridBagLayout ());
		
		if (bApplication)
		{
			// setSysParam gets either the arguments or the applet, with null in the other slot.
			CHM.setSysParam (Args, null);
		}
		else  //Applet:
		{
			CHM.setSysParam (null, this);
		}
		
		// Only loading the bundle is guarded. A later getString call on a key the bundle cannot
		// resolve throws MissingResourceException out of init.
		try
		{
			resCreaUser = CHM.getResourceBundle
			("hob.hlc.createuser.res.RcCreaUs");
		}
		catch (MissingResourceException mrExc)
		{
			Log.ds_log.m_log (null, 1000, "Exception", 
								new Integer (811001), mrExc);
			resCreaUser = null;
			// Without texts nothing can be labelled, so the applet is destroyed and init returns
			// early, while the application exits with status 0.
			if (!bApplication)
			{
				destroy ();
				return; //nothing can be labelled without the texts
			}
			else
			{
				System.exit (0); //Application terminate
			}
		}
		// Only the application sets the frame title; the same key also titles the success message
		// box in BtnCreate_ActionPerformed.
		if (bApplication) //Title text
		{
			String szResText = resCreaUser.getString ("\u2010");
			myFrame.setTitle (szResText);
		}

		//Headtext:
		GridBagConstraintsHOBc gbc = new GridBagConstraintsHOBc ();
		String szResText = resCreaUser.getString ("\u2011");
		LblHeaderTxt.setText (szResText);
		LblHeaderTxt.setBackground (Color.lightGray);
		LblHeaderTxt.setFont (new Font ("Dialog", Font.PLAIN, 18));

		gbc.setGridBagConstrHOB (0, 0, 2, 1, 1.0, 0.0, GridBagConstraintsHOBc.NORTH,
			   GridBagConstraintsHOBc.HORIZONTAL, new Insets (8, 18, 0, 18), 68, 10);
		add (LblHeaderTxt, gbc);

		//Infotext (WrapLabel wegen \n im String):
		PnlInfoTxt = new Panel (new BorderLayout (0, 0));
		PnlInfoTxt.setBackground (Color.lightGray);

		szResText = new String (
			resCreaUser.getString ("\u2012")); //Info-Text
		PnlInfoTxt.add (
			new WrapLabel (szResText, Label.CENTER),
										"Center");
		gbc.setGridBagConstrHOB (0, 1, 2, 1, 1.0, 200.0, GridBagConstraintsHOBc.CENTER,
			GridBagConstraintsHOBc.BOTH, new Insets (0, 18, 0, 18), 0, 20);
		add (PnlInfoTxt, gbc);
		
		//Button "Create":
		if (bApplication)
		{
			szResText = resCreaUser.getString ("\u2000");//button label
			BtnCreate.setLabel (szResText);
			BtnCreate.setBackground (Color.lightGray);
			BtnCreate.setFont (new Font ("Dialog", Font.PLAIN, 16));
			gbc.setGridBagConstrHOB (0, 2, 1, 1, 1.0, 1.0, GridBagConstraintsHOBc.SOUTHEAST,
				   GridBagConstraintsHOBc.NONE, new Insets (12, 18, 14, 12), 50, 10);
			 add (BtnCreate, gbc);
		
			szResText = resCreaUser.getString ("\u2001");//Button label
			BtnCancel.setLabel (szResText);
			BtnCancel.setBackground (Color.lightGray);
			BtnCancel.setFont (new Font ("Dialog", Font.PLAIN, 16));
			gbc.setGridBagConstrHOB (1, 2, 1, 1, 1.0, 1.0, GridBagConstraintsHOBc.SOUTHWEST,
				GridBagConstraintsHOBc.NONE, new Insets (12, 12, 14, 18), 50, 10);
			 add (BtnCancel, gbc);
		}
		else  //Applet:
		{
			// Applet mode adds only Create, anchored SOUTH; Cancel is never placed in the
			// container in this mode.
			szResText = resCreaUser.getString ("\u2000");
			BtnCreate.setLabel (szResText);
			BtnCreate.setBackground (Color.lightGray);
			BtnCreate.setFont (new Font ("Dialog", Font.PLAIN, 16));
			gbc.setGridBagConstrHOB (0, 2, 2, 1, 1.0, 1.0, GridBagConstraintsHOBc.SOUTH,
				   GridBagConstraintsHOBc.NONE, new Insets (12, 18, 14, 18), 60, 10);
			 add (BtnCreate, gbc);
		}

		//Listeners registrieren:
		myFrame.addWindowListener (this);
		// Key listeners sit beside the action listeners so that releasing Enter on a focused
		// button runs the same handler as a click.
		BtnCreate.addActionListener (this);
		BtnCreate.addKeyListener (this);
		BtnCancel.addActionListener (this);
		BtnCancel.addKeyListener (this);

	}  //Ende init
		
	/*
	** On the first call the size is enlarged once by the insets.
	+---------------------------------------------------------------------------*/
		public void addNotify ()
		{
			// The size from init is saved before super.addNotify, and on the first call only it is
			// enlarged by the insets. For example, 400 by 300 with 4-pixel insets on every side
			// becomes 408 by 308.
			Dimension d = getSize ();
			super.addNotify ();
			if (bFrameSizeAdjusted)
				return;
			setSize (getInsets ().left + getInsets ().right + d.width,
									getInsets ().top + getInsets ().bottom + d.height);
			bFrameSizeAdjusted = true;
		}
		public void setVisible (boolean bVisi)
		{
			super.setVisible (bVisi);
		}
	/*
	** Draws a 3D border around the applet area.
	+---------------------------------------------------------------------------*/
		public void paint (Graphics gra)
		{
			// Only the applet gets a border: six nested one-pixel rings from the edge inward. The
			// outer two are lit top-left and dark bottom-right, the next two are light gray, and
			// the inner two are the other way round, giving a raised outer edge and a sunken inner
			// one.
			super.paint (gra);
			// Border is drawn only when running as applet
			if (!bApplication)
			{
			Dimension dimSize = getSize ();
			Color colOrg = gra.getColor ();
		
			gra.setColor (Color.white);
			gra.drawLine (0, 0, dimSize.width - 2, 0);
			gra.drawLine (0, 1, 0, dimSize.height - 2);
			gra.setColor (Color.black);
			// At a width of 400 the outer right line is at x 399 (width - 1) and the innermost one
			// at x 394 (width - 6); bottom lines follow the same pattern with the height.
			gra.drawLine (dimSize.width - 1, 0,
								dimSize.width - 1, dimSize.height - 1);
			gra.drawLine (0, dimSize.height - 1,
								dimSize.width - 2, dimSize.height - 1);
			gra.setColor (new Color (223, 223, 223));
			gra.drawLine (1, 1, dimSize.width - 3, 1);
			gra.drawLine (1, 2, 1, dimSize.height - 3);
			gra.setColor (Color.gray);
			gra.drawLine (dimSize.width - 2, 1,
								dimSize.width - 2, dimSize.height - 2);
			gra.drawLine (1, dimSize.height - 2,
								dimSize.width - 3, dimSize.height - 2);
			gra.setColor (Color.lightGray);
			gra.drawRect (2, 2, dimSize.width - 5, dimSize.height - 5);
			gra.drawRect (3, 3, dimSize.width - 7, dimSize.height - 7);
			gra.setColor (Color.gray);
			gra.drawLine (4, 4, dimSize.width - 6, 4);
			gra.drawLine (4, 5, 4, dimSize.height - 6);
			gra.setColor (new Color (223, 223, 223));
			gra.drawLine (dimSize.width - 5, 4,
								dimSize.width - 5, dimSize.height - 5);
			gra.drawLine (4, dimSize.height - 5,
								dimSize.width - 6, dimSize.height - 5);
			gra.setColor (Color.black);
			gra.drawLine (5, 5, dimSize.width - 7, 5);
			gra.drawLine (5, 6, 5, dimSize.height - 7);
			gra.setColor (Color.white);
			gra.drawLine (dimSize.width - 6, 5,
								dimSize.width - 6, dimSize.height - 6);
			gra.drawLine (5, dimSize.height - 6,
								dimSize.width - 7, dimSize.height - 6);
		
			// Restoring the saved colour keeps the border drawing from changing the colour used by
			// later painting with the same Graphics.
			gra.setColor (colOrg);
			}
		}
	/*
	** Eventhandling for calls by pressing a button  (ActionListener):
	+---------------------------------------------------------------------------*/
		public void actionPerformed (ActionEvent event)
		{
			// Sources are compared by identity and can match at most one button, so at most one
			// handler runs.
			Object object = event.getSource ();
			if (object == BtnCreate)
				BtnCreate_ActionPerformed (event);
			if (object == BtnCancel)
				BtnCancel_ActionPerformed (event);
		}
//	Button "Create":
	   public void BtnCreate_ActionPerformed (ActionEvent event)
		{
			PNode pndCrUser = CHM.get_startup_pnode (); //startup conf. node
			PNode pndConnect = null;
			if (!bApplication)
			{
				// Applet mode ignores Create while an earlier connection attempt is still marked
				// active.
				if (bApplConnActive)  //called during session?
				{
					return;
				}
			}
//	Den Startup-Node "createuser" mit "TRUE" belegen:
			pndCrUser.writeBool ("createuser", true, false);
			try
			{
			// A fresh one-slot array for every attempt, so a set left from an earlier attempt is
			// not passed on.
			pclaHLset = new HlSet[1];
			pclaHLset [0] = null;
				if (!bApplication)
				{
				// The flag goes up before hConnect, so a Create press handled before hConnect
				// returns stops at the guard above.
				bApplConnActive = true;
				// The applet passes itself and no arguments; the application branch below passes
				// no applet and its Args.
				pndConnect = HlSetsvc.hConnect (myFrame, this, null,
														pndCrUser, pclaHLset);
				}
				else
				{
				pndConnect = HlSetsvc.hConnect (myFrame, null, Args,
														pndCrUser, pclaHLset);
				}
			}
			catch (Exception exc)
			{
				// A failure in hConnect is only logged. pndConnect stays null, so no success
				// message appears, but the disconnect and flag reset below still run.
				Log.ds_log.m_log (null, 1000, "Exception",
									new Integer (811002), exc);
			}
				// Success is judged only by hConnect returning a non-null node.
				if (pndConnect != null)
				{
					String szTitle = resCreaUser.getString ("\u2010");
					String szMessage = resCreaUser.getString ("\u2013");
					//Create user - was successfull
					MessageDialog.messageBox (myFrame, szTitle, szMessage,
												1);
				}
			// Runs after every attempt that got past the guard, successful or not, and before the
			// flag is cleared.
			disconnectFromServer ();
			bApplConnActive = false;
			// Only a successful application run quits here; the applet stays open and Create can
			// be pressed again.
			if (pndConnect != null && bApplication)
			{
				CreateUser_ShutDown (); //only for application
			}
		} //Ende BtnCreate_ActionPerformed
//	Button "Cancel":
	   public void BtnCancel_ActionPerformed (ActionEvent event)
		{
			// In applet mode Cancel does nothing.
			if (bApplication) //only for application
			{
				CreateUser_ShutDown ();
			}
		} //Ende BtnCancel_ActionPerformed
	/*
	** Eventhandling für Programmfenster-Operationen (WindowListener):
	+---------------------------------------------------------------------------*/
		public void windowClosing (WindowEvent event)
		{
			Object object = event.getSource ();
			// Only closing the own frame while running as an application ends the process; in
			// applet mode the event is ignored.
			if (object == myFrame)
			{
				if (bApplication) //only for application
				{
					CreateUser_ShutDown ();
					return;
				} 
			} 
		}
		public void windowActivated (WindowEvent event) 
		{
		}
		public void windowClosed (WindowEvent event)
		{
		}
		public void windowDeactivated (WindowEvent event)
		{
		}
		public void windowDeiconified (WindowEvent event)
		{
		}
		public void windowIconified (WindowEvent event)
		{
		}
		public void windowOpened (WindowEvent event)
		{
		}  
		private void CreateUser_ShutDown ()
		{
			try
			{
				// Hides and disposes the frame before exiting. If any step throws, the exception
				// is logged and the process exits anyway.
				myFrame.setVisible (false);
				myFrame.dispose ();
				if (bApplication)
				{
				System.exit (0);
				}
				else
				{
					destroy ();
				}
			}
			catch (Exception exc)
			{
				Log.ds_log.m_log (null, 1000, "Exception",
									new Integer (811003), exc);
				System.exit (0); //Application vorsichtshalber terminieren
			}
		} //Ende CreateUser_ShutDown
	
		private void disconnectFromServer ()
		{
			try
			{
				// An exception here is logged and swallowed, so the caller still clears
				// bApplConnActive afterwards.
				HlSetsvc.hDisconnect (pclaHLset [0]);
			}
			catch (Exception exc)
			{
				Log.ds_log.m_log (null, 1000, "Exception",
									new Integer (811004), exc);
			}
		} //Ende disconnectFromServer
	/*
	** Eventhandling von Tastaturereignissen (KeyListener):
	+----------------------------------------------------------*/
		/*
		** Behandlung des Ereignisses 'KeyPressed':
		*/
		public void keyPressed (KeyEvent event)
		{
		}
		/*
		** Behandlung des Ereignisses 'KeyReleased':
		*/
		public void keyReleased (KeyEvent event)
		{
			Object object = event.getSource ();
			// Both buttons route to the same helper, which checks the key and the source again.
			if (object == BtnCreate)
			{
				CreateUser_KeyReleased (event);
			}
			else if (object == BtnCancel)
			{
				CreateUser_KeyReleased (event);
			}
	
		}
		/*
		** Behandlung des Ereignisses 'KeyTyped':
		*/
		public void keyTyped (KeyEvent event)
		{
		}
		/*
		** Eventhandling for 'Enter' released (like actionPerformed):
		*/
		private void CreateUser_KeyReleased (KeyEvent event)
		{
				Object object = event.getSource ();
				int nKeyCode = event.getKeyCode ();

				// Only Enter counts: a synthetic ACTION_PERFORMED event with the same source calls
				// the matching button handler directly. For example, Enter released on Cancel in
				// applet mode reaches BtnCancel_ActionPerformed and does nothing.
				if (nKeyCode == KeyEvent.VK_ENTER)
				{
					ActionEvent actEvt =
						new ActionEvent (event.getSource (),
							ActionEvent.ACTION_PERFORMED, event.toString ());
					if (object == BtnCreate)
					{
						BtnCreate_ActionPerformed (actEvt);
					}
					else if (object == BtnCancel)
					{
						BtnCancel_ActionPerformed (actEvt);
					}
					// Consumed only for Enter; other keys pass on untouched.
					event.consume ();
				}
		} //Ende CreateUser_KeyReleased
}
