/*
 * Shows a modal AWT dialog with a coloured header, a read-only multi-line message and a row of
 * buttons. One confirm button closes the dialog, and optional order and extend buttons open a
 * webshop or tryout URL in the browser. The constructor measures the widest message line to size
 * the text area, builds the grid layout through m_init_gui, then fills in the text and adds only
 * the buttons whose URL is given. actionPerformed tells buttons apart by comparing the action
 * command, which is the button label, with the label strings kept in fields. Labels and error
 * texts come from JTrelRead.dss_lang_res.
 */
package hob.hlc;

import hob.jpkey2.res.JTPKConst;
import hob.tools.C_jvmsupport;
import hob.tools.logging.Log;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;


public class TryoutMessage extends Dialog implements ActionListener, WindowListener
{

	private Label			dsc_label_header;
	private TextArea	dsc_textarea_msg;
	private Panel			dsc_panel_buttons;
	private Button		dsc_btn_confirm;
	private Button    dsc_btn_order;
	private Button    dsc_btn_tryout;
	/**
	 * The three strc_cmd_* fields hold button labels; they double as action commands, since an AWT
	 * Button without an explicit command reports its label.
	 */
	private String    strc_cmd_confirm;
	private String    strc_cmd_order;
	private String    strc_cmd_tryout;
	private String    strc_url_shop;
	private String    strc_url_tryout;
	
					
						

	public TryoutMessage (final Frame dsp_parent, final String strp_header, final String strp_sub_header, final String strp_message, final String strp_url_webshop, final String strp_url_tryout) 
	{
		// The third argument makes the dialog modal to its parent frame.
		super (dsp_parent, strp_header, true);
    JTPKConst dsl_lang_res = JTrelRead.dss_lang_res;

    // Splitting drops trailing empty lines; an empty message still yields one empty line.
    String[] strrl_message = strp_message.split ("\n");
    Font             dsl_font          = new Font    ("", Font.PLAIN, 12);
    FontMetrics      dsl_font_metrics  = this.getFontMetrics (dsl_font);
    int              imp_msg_width     = 0;
    
    for (int inl1=0;inl1<strrl_message.length;inl1++) {
    	imp_msg_width = Math.max (imp_msg_width, dsl_font_metrics.stringWidth (strrl_message[inl1]));
    }
    
    // Columns are the widest line's pixel width divided by the width of 'e'. For example, a widest
    // line of 300 px with a 6 px 'e' gives 50 columns, and a three-line message gives 3 rows.
    int            iml_num_columns = imp_msg_width/dsl_font_metrics.charWidth ('e');
    m_init_gui (strrl_message.length, iml_num_columns);
    
		addWindowListener (this);
		
		dsc_label_header.setText (strp_sub_header);
		
		// Restores the newlines that split removed, except after the last line, so the text area
		// gets no trailing empty row.
		for (int inl1=0;inl1<strrl_message.length-1;inl1++) {
			strrl_message[inl1] = strrl_message[inl1].concat ("\n");
		}
	
		for (int inl1=0;inl1<strrl_message.length;inl1++) {
			dsc_textarea_msg.append (strrl_message[inl1]);
		}
		
		// A null or empty URL counts as absent, and its button is not created.
		boolean bol_no_shop   = (strp_url_webshop == null) || (strp_url_webshop.length() == 0);
		boolean bol_no_tryout = (strp_url_tryout  == null) || (strp_url_tryout.length()  == 0);
		
		// With no URL the confirm button reads OK; otherwise it reads Cancel when
		// JTrelRead.bos_expired is set, or Continue when it is not.
		if (bol_no_shop && bol_no_tryout) {
			
			strc_cmd_confirm = dsl_lang_res.STRC_BTN_OK;
			
		} else {
			
			if (JTrelRead.bos_expired) {
				
				strc_cmd_confirm = dsl_lang_res.STRC_BTN_CANCEL;
				
			} else {
				
				strc_cmd_confirm = dsl_lang_res.STRC_BTN_CONTINUE;
				
			}
		}
		
		dsc_btn_confirm.setLabel (strc_cmd_confirm);
		dsc_btn_confirm.addActionListener (this);
		dsc_panel_buttons.add (dsc_btn_confirm);

		if (!bol_no_shop) {
			
			strc_url_shop = strp_url_webshop;
			
			strc_cmd_order = dsl_lang_res.STRC_BTN_ORDER;
			dsc_btn_order = new Button ( strc_cmd_order);
			dsc_btn_order.addActionListener (this);	
			dsc_panel_buttons.add(dsc_btn_order);
			
		}
		
		if (!bol_no_tryout) {

			strc_url_tryout = strp_url_tryout;
			
			strc_cmd_tryout = dsl_lang_res.STRC_BTN_EXTEND;
			dsc_btn_tryout = new Button ( strc_cmd_tryout);
			dsc_btn_tryout.addActionListener (this);	
			dsc_panel_buttons.add(dsc_btn_tryout);
			
		}
		
		// pack runs after all buttons are added so the dialog size includes them.
		pack ();

		setResizable (false);
		setLocationRelativeTo(dsp_parent);
	}
	

  public void windowClosed (final WindowEvent dsp_evt)   																											      {}

	public void windowIconified (final WindowEvent dsp_evt)   																										{}

	public void windowOpened (final WindowEvent dsp_evt)   																											 {}

  /**
   * Closing from the window frame just disposes, like the confirm button.
   */
  public void windowClosing (final WindowEvent dsp_evt)   																										 {
  	
  	dispose ();
  	
  }    

	public void windowDeiconified (final WindowEvent dsp_evt)   																									{}

	public void windowActivated (final WindowEvent dsp_evt)   																					      {
	}
	
	public void windowDeactivated (final WindowEvent dsp_evt)   																								{
	}

	public void actionPerformed (ActionEvent dsp_event)

	{
		String strl_cmd = dsp_event.getActionCommand ();
		// Order matters: if two labels were equal, the first match wins. A label field left null
		// for an absent button never equals a command.
		boolean bol_ret = strl_cmd.equals (strc_cmd_confirm);
		
		if (bol_ret) {
						
			dispose ();
			return;
			
		} 
		
		bol_ret = strl_cmd.equals (strc_cmd_order);
		
		if (bol_ret) {
						
			m_open_url( strc_url_shop );
			return;

		}
		
		bol_ret = strl_cmd.equals (strc_cmd_tryout);
		
		if (bol_ret) {
			
			m_open_url( strc_url_tryout );
			return;
			
		} 
		
	}

	private void m_init_gui (int imp_row, int imp_col)
	{

		dsc_label_header  = new Label ();
		// With SCROLLBARS_NONE, the rows and columns computed in the constructor must hold the
		// whole message.
		dsc_textarea_msg  = new TextArea ("", imp_row, imp_col, TextArea.SCROLLBARS_NONE);
		dsc_panel_buttons = new Panel ();
		
		dsc_btn_confirm         = new Button ();

		GridBagLayout dsl_lo_gb = new GridBagLayout ();
		setLayout (dsl_lo_gb);

		dsc_label_header.setAlignment(Label.CENTER);
		// The header is drawn white on a blue background in an 18-point font.
		Color dsl_colour = new Color(0x00,0x00,0xda);
		dsc_label_header.setBackground(dsl_colour);
		dsc_label_header.setForeground(Color.WHITE);
		Font dsl_msg_font = new Font("Dialog", Font.PLAIN, 18);
 		dsc_label_header.setFont(dsl_msg_font);		
		GridBagConstraints dsl_gb_constr = new GridBagConstraints();

		dsl_gb_constr.gridx   = 0;
		dsl_gb_constr.gridy   = 0;
		dsl_gb_constr.gridwidth  = 1;
		dsl_gb_constr.gridheight = 1;
		dsl_gb_constr.fill       = GridBagConstraints.HORIZONTAL;
		dsl_gb_constr.ipadx      = 0;
		dsl_gb_constr.ipady      = 0;
		dsl_gb_constr.insets     = new Insets (0, 0, 0, 0);
		dsl_gb_constr.anchor     = GridBagConstraints.CENTER;
		dsl_gb_constr.weightx    = 0.0;
		dsl_gb_constr.weighty    = 0.0;

		dsl_lo_gb.setConstraints(dsc_label_header, dsl_gb_constr);
		add(dsc_label_header);

		dsc_textarea_msg.setEditable (false);
		dsc_textarea_msg.setBackground(Color.white);			
		dsl_gb_constr.gridx   = 0;
		dsl_gb_constr.gridy   = 1;
		dsl_gb_constr.gridwidth  = 1;
		dsl_gb_constr.gridheight = 1;
		// Row 1, the message, fills both directions and takes all extra space (weights 1.0); rows
		// 0 and 2 have weight 0.
		dsl_gb_constr.fill       = GridBagConstraints.BOTH;
		dsl_gb_constr.ipadx      = 0;
		dsl_gb_constr.ipady      = 0;
		dsl_gb_constr.insets     = new Insets (0, 0, 0, 0);
		dsl_gb_constr.anchor     = GridBagConstraints.CENTER;
		dsl_gb_constr.weightx    = 1.0;
		dsl_gb_constr.weighty    = 1.0;

		dsl_lo_gb.setConstraints(dsc_textarea_msg, dsl_gb_constr);
		add(dsc_textarea_msg);

		dsl_gb_constr.gridx   = 0;
		dsl_gb_constr.gridy   = 2;
		dsl_gb_constr.gridwidth  = 1;
		dsl_gb_constr.gridheight = 1;
		// The button panel keeps its preferred size and is centred in row 2.
		dsl_gb_constr.fill       = GridBagConstraints.NONE;
		dsl_gb_constr.ipadx      = 0;
		dsl_gb_constr.ipady      = 0;
		dsl_gb_constr.insets     = new Insets (0, 0, 0, 0);
		dsl_gb_constr.anchor     = GridBagConstraints.CENTER;
		dsl_gb_constr.weightx    = 0.0;
		dsl_gb_constr.weighty    = 0.0;

		dsl_lo_gb.setConstraints(dsc_panel_buttons, dsl_gb_constr);
		add(dsc_panel_buttons);
	
	}


  private void m_open_url(final String strp_url) 
  {
  	
  	C_jvmsupport dsl_tool = C_jvmsupport.get_tools ();
  	
	  try {
		
	  	// On any failure, the localized message with %URL% replaced is logged at level 900 and
	  	// shown in a warning dialog, and the dialog stays open.
	  	dsl_tool.m_browse (strp_url);
		
	  } catch (Exception dsl_exc) {      
    	JTPKConst dsl_lang_res = JTrelRead.dss_lang_res;
    	
	    String strl_err_msg = dsl_lang_res.STRC_MSG_URL_OPEN_FAIL.replace ("%URL%", strp_url);
	    Log.ds_log.m_log (null, 900, strl_err_msg, null, dsl_exc);
	    JOptionPane.showMessageDialog (this, strl_err_msg, dsl_lang_res.STRC_TTL_ERROR,JOptionPane.WARNING_MESSAGE);
	  }
  }

}
