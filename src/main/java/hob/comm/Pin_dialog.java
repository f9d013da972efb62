/*
 * Shows a modal AWT dialog that asks for a PIN in a masked text field. The constructor builds the
 * layout, registers this object as its own window, key and action listener, and calls
 * setVisible(true), which blocks until the dialog is disposed. So when the constructor returns,
 * getPin already yields the typed text if OK or Enter ended the dialog, or null after Cancel or
 * closing the window.
 */
package hob.comm;

import hob.hlc.utilc.GridBagConstraintsHOBc;
import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.util.ResourceBundle;

public class Pin_dialog extends Dialog implements ActionListener, KeyListener, WindowListener {

	/**
	 * Set true only by OK or Enter; getPin returns the text only while it is true.
	 */
	public boolean bOK = false;

	Label label1 = new Label();
	TextField password = new TextField();
	Panel PnlBtn = new Panel();
	Button OKButton = new Button();
	Button CancelButton = new Button();

	public Pin_dialog(Component ds_comp) {
		super(AHM.getNearestFrame(ds_comp));
		// The label, the Cancel caption and the title all come from this bundle; only the OK
		// caption is fixed.
		ResourceBundle ds_resource = CHM.getResourceBundle("hob.comm.res.RcDyn");
		String str_pin_label = ds_resource.getString("\u0126");
		setLayout(new GridBagLayout());
		setBackground(SystemColor.control);
		setSize(400, 170);

		label1.setText(str_pin_label);
		// Row 1 holds the label in column 0 and the field in column 1; the field's weightx of 5
		// against the label's 1 gives it most of the extra width.
		add(label1, new GridBagConstraintsHOBc(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 20, 0, 0), 0, 0));

		// Masks each typed character with '*'.
		password.setEchoChar('*');
		password.setBounds(180, 76, 180, 24);
		password.setText("");
		add(password, new GridBagConstraintsHOBc(1, 1, 1, 1, 5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 20), 0, 0));

		OKButton.setLabel("OK");
		CancelButton.setLabel(ds_resource.getString("\u0101"));
		setTitle(ds_resource.getString("\u0125"));
		PnlBtn.setLayout(new GridBagLayout());
		// The button panel spans both columns in row 4, with 30 pixels of space above it.
		add(PnlBtn, new GridBagConstraintsHOBc(0, 4, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(30, 20, 10, 20), 0, 0));
		PnlBtn.add(OKButton, new GridBagConstraintsHOBc(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 20), 20, 0));
		PnlBtn.add(CancelButton, new GridBagConstraintsHOBc(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 20), 20, 0));
		addWindowListener(this);
		password.addKeyListener(this);
		this.OKButton.addActionListener(this);
		this.CancelButton.addActionListener(this);
		// Modal must be set before setVisible so that showing the dialog blocks the constructor
		// until dispose.
		setModal(true);
		setVisible(true);
	}

	/**
	 * Size is read before super.addNotify, then grown by the decoration insets so the 400x170
	 * client area stays intact; insets of 4/4/23/4 give 408x197. Every child shifts by the left
	 * and top inset, and the flag limits this to the first peer creation.
	 */
	public void addNotify() {
		Dimension d = getSize();
		super.addNotify();
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	// Shows the centered dialog (Centered related to parent frame).
	public void setVisible(boolean visible) {
		if (visible) {
			// Centers on the parent: a parent at x=100 and 800 wide with a 400-wide dialog gives x
			// = 100 + (800 - 400) / 2 = 300, and y is worked out the same way.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(visible);
	}

	// WindowListener implementation
	public void windowClosing(WindowEvent event) {
		// Closing the window disposes without setting bOK, so getPin returns null.
		Object object = event.getSource();
		if (object == this)
			dispose();
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void actionPerformed(ActionEvent event) {
		Object object = event.getSource();
		if (object == this.OKButton) {
			this.bOK = true;
			this.dispose();
		} else if (object == this.CancelButton) {
			this.bOK = false;
			this.dispose();
		}
	}

	public String getPin() {
		if (this.bOK) {
			return this.password.getText();
		}
		return null;

	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Enter in the field accepts like OK, so getPin returns the current text, even an empty one.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.bOK = true;
			this.dispose();
		}
	}
}
