/*
 * Decides whether TLS certificate chains are trusted by checking them against an ordered list of
 * trust-manager factories, built from the JVM cacerts store, optionally the Windows root store,
 * and a per-user JKS file, with a parallel list holding each store's path for logging and saving.
 * A server chain is accepted by the first factory that accepts it, while a client chain must pass
 * every factory. When no factory accepts a server chain, startup settings decide whether the check
 * fails at once or a modal dialog lets the user inspect the chain and trust it once or
 * permanently. A permanent choice adds the chain to the user store, saves it to its file and
 * reloads it. set_callback supplies the dialog's parent window and an optional callback that is
 * notified before the dialog opens.
 */
package hob.comm;

import hob.tools.CHM;
import hob.tools.Startup;
import hob.tools.i_callback;
import hob.tools.logging.Log;
import hob.tools.logging.Log14;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * signer trust for https requests
 * 
 * - list of built-in, optional MS and user trust_managers - checkClientTrusted checks all (if fails -> error) - checkServerTrusted:
 * checks once per trust_manager (if fails -> next)
 * 
 * ------------------------------------------------------------- Server not trusted - if configured to fail -> abort request -
 * otherwise popup - with accept & save options - accepted certificates are saved to the user keystore
 * 
 */
class Trust_manager implements X509TrustManager {
	/**
	 * Factories in checking order: cacerts first, then the Windows root store if enabled, and the
	 * user store last; removal and saving rely on the user store being the final entry.
	 */
	private List<TrustManagerFactory> ds_trust_managers;

	/**
	 * Parallel to ds_trust_managers: entry i names the source of factory i, either a file path or
	 * "Windows-ROOT", and the last entry is the file that accepted certificates are written to.
	 */
	private List<String> ds_keystore_paths;

	/**
	 * Password used only to open the JVM cacerts store.
	 */
	private final char[] arch_jvm_keystore_password = new String("changeit").toCharArray();

	/**
	 * Holds whichever store was loaded most recently, so after a successful constructor run it is
	 * the user store; checkServerTrusted adds accepted certificates to this instance before saving
	 * it.
	 */
	private KeyStore keyStore = null;

	// dialog data
	private Window ds_parent; // main frame to centerize on

	private i_callback ds_cb; // callback

	private Object ds_cbuser; // user object for callback

	/**
	 * set builtIn, MS & user trust_manager to trustManagers
	 * 
	 */
	Trust_manager(Startup ds_startup) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			CertificateException, IOException {
		// The two lists grow together and must stay index-aligned.
		ds_trust_managers = new ArrayList<TrustManagerFactory>(2);
		ds_keystore_paths = new ArrayList<String>(2);
		String str_path;
		// we must add the built-in server trust_manager as well
		str_path = System.getProperty("deployment.system.security.cacerts");
		// A deployment-configured system store takes priority over the cacerts file in the running
		// JVM's home.
		if (str_path == null)
			str_path = System.getProperty("java.home") + "/lib/security/cacerts";
		try {
			// A failure here is only logged, so construction can still succeed with no system
			// store in the list.
			m_add_trust_manager(str_path, arch_jvm_keystore_password);
		} catch (Exception ds_exp) {
			Log.ds_log.m_log(null, 900, "jvm cacerts failed " + str_path, null, ds_exp);
		}

		// --------- MS keystore - if at least 1.6 & enabled by user
		if (ds_startup.use_MS_keystore && CHM.osType == 0 && CHM.in_jvm_version >= 0x1060000) { 
			// Unlike the file stores, a failure loading the Windows store is not caught and aborts
			// the constructor.
			keyStore = KeyStore.getInstance("Windows-ROOT");
			keyStore.load(null, null);
			TrustManagerFactory ds_tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
			ds_tmf.init(keyStore);
			ds_trust_managers.add(ds_tmf);
			ds_keystore_paths.add("Windows-ROOT");
		}

		// set the user trust_manager
		str_path = m_get_user_keystore("trusted.certs", "certs");
		
		try { // may not yet exist
			// Passes an empty password; m_add_trust_manager creates an empty store file when none
			// exists, so a first run still gets a user entry unless creation itself fails.
			m_add_trust_manager(str_path, new char[0]);
		} catch (Exception ds_exp) {
			Log.ds_log.m_log(null, 900, "couldn't load certificates from " + str_path, null, ds_exp);
		}
	}
	
	/**
	 * Stores the dialog parent and the callback target used by checkServerTrusted when it has to
	 * ask the user; both may be left null.
	 */
	void set_callback(Window ds_parent, i_callback ds_cb, Object ds_cbuser){
		this.ds_parent = ds_parent;
		this.ds_cb = ds_cb;
		this.ds_cbuser = ds_cbuser;
	}
	
	/** reload keys after deployment.user.security.trusted.certs change 
	 * 
	 */
	void m_reload_user_keystore(){
		// Drops the last factory and path, assuming they belong to the user store, then rebuilds
		// that entry from the current path so a new location or new content takes effect.
		ds_trust_managers.remove(ds_trust_managers.size()-1);
		ds_keystore_paths.remove(ds_keystore_paths.size()-1);
		String str_path = m_get_user_keystore("trusted.certs", "certs");
		try { // may not yet exist
			// Loads with a null password, unlike the empty array used at construction.
			m_add_trust_manager(str_path, null);
		} catch (Exception ds_exp) {
			Log.ds_log.m_log(null, 900, "couldn't load certificates from " + str_path, null, ds_exp);
		}
	}

	/**
	 * Loads a JKS file into a new SunX509 factory and appends it with its path; if the file is
	 * missing, an empty store is first written there with the given password and then read back.
	 */
	void m_add_trust_manager(String str_file_path, char[] arch_keystore_password) throws Exception {
		FileInputStream ds_file_stream = null;
		try {
			ds_file_stream = new FileInputStream(str_file_path);
		} catch (FileNotFoundException fne) {
			// create a file if not exist
			FileOutputStream keyStoreOStream = new FileOutputStream(str_file_path);
			// A fresh empty store is created by loading from a null stream, then written out so
			// the following read finds a valid file.
			keyStore = KeyStore.getInstance("JKS");
			keyStore.load(null, arch_keystore_password);
			keyStore.store(keyStoreOStream, arch_keystore_password);
			keyStoreOStream.close();
			ds_file_stream = new FileInputStream(str_file_path);
		}
		// Reassigns the shared keyStore field, which is why the user store must be the last one
		// added.
		keyStore = KeyStore.getInstance("JKS");
		try {
			keyStore.load(ds_file_stream, arch_keystore_password);
		} finally {
			ds_file_stream.close();
		}
		// Only the first trust manager of each factory is used by the check methods, cast to
		// X509TrustManager.
		TrustManagerFactory ds_tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
		ds_tmf.init(keyStore);
		ds_trust_managers.add(ds_tmf);
		ds_keystore_paths.add(str_file_path);
	}

	/**
	 * Every factory must accept the client chain; the first CertificateException propagates to the
	 * caller and stops the loop.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		System.out.println("Trust_manager.checkClientTrusted()");
		for (int in_1 = 0; in_1 < ds_trust_managers.size(); in_1++) {
			TrustManagerFactory factory = ds_trust_managers.get(in_1);
			((X509TrustManager) factory.getTrustManagers()[0]).checkClientTrusted(chain, authType);
		}
	}

	/**
	 * Throws CertificateException for an empty chain, a refusal, or any failure while asking or
	 * saving; returns normally when some store or the user trusts the chain.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("chain is empty");
		}

		// get logging info. after determining if we want to do logging
		if (Log14.getDss_default_logger().isLoggable(Level.FINE)) {
			// Issuer names are only built when FINE logging is on, to avoid the cost otherwise.
			for (int i = 0; i < chain.length; i++)
				Log.ds_log.m_log(null, 500, "chain[" + i + "]: " + chain[i].getIssuerDN().getName(), null, null);
		}

		// at first builtIn, then MS-, own- trust_manager
		int in_1 = 0;
		// The loop stops at the first accepting factory, leaving in_1 at its index; if none
		// accepts, in_1 ends equal to the list size.
		for (; in_1 < ds_trust_managers.size(); in_1++) {
			TrustManagerFactory factory = ds_trust_managers.get(in_1);
			try {
				((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
			} catch (CertificateException ds_exp) {
				Log.ds_log.m_log(null, 500, "Certificate Not Trusted by " + ds_keystore_paths.get(in_1), null, ds_exp);
				continue;
			}
			Log.ds_log.m_log(null, 800, "Certificate Trusted by " + ds_keystore_paths.get(in_1), null, null);
			break;
		}
		// Reached only when every factory rejected the chain.
		if (in_1 == ds_trust_managers.size()) {
			Startup ds_startup = CHM.get_startup();
			// A setting of 1 rejects untrusted chains without asking; any other value falls
			// through to the dialog.
			if (ds_startup.action_untrusted_cert == 1) {
				throw new CertificateException("No trusted Certificate found for " + chain[0].getIssuerDN().getName());
			}
			
			// Moves from one past the end to the last entry, the user store; for example, with
			// three stores in_1 goes from 3 to 2.
			in_1--; // position for keystore file if we have to add something
			// show trust manager certificate and ask user if to be accepted
			try {
				AskForTrustability ask = new AskForTrustability(chain, ds_keystore_paths.get(in_1));
				i_callback ds_cb = this.ds_cb; // save
				Object ds_cbuser = this.ds_cbuser;
				if (ds_cb != null) {
					// Tells the registered callback that a user prompt is about to open, before
					// the modal dialog blocks this thread.
					ds_cb.callback("hob.tools.I_sec_provider.ASK_USER", null, ds_cbuser);
				}
				int in_trustCert = ask.showCertificateAndGetDecision(ds_parent);
				if (in_trustCert == 1) { // trust temporarily
					return;
				}
				else if (in_trustCert == 2) { // trust permanently
					for (int i = 0; i < chain.length; i++) // one alias per certificate: subject and serial number
						keyStore.setCertificateEntry(chain[i].getSubjectX500Principal().getName() + " " + chain[i].getSerialNumber(), chain[i]);
					// Writes the updated store back to the user file with an empty password,
					// matching how it was first created.
					FileOutputStream keyStoreOStream = new FileOutputStream(ds_keystore_paths.get(in_1));
					keyStore.store(keyStoreOStream, new char[0]);
					keyStoreOStream.close();
					keyStoreOStream = null;
					Log.ds_log.m_info("Keystore saved in " + ds_keystore_paths.get(in_1));
					
					// Rebuilds the user factory so that later checks accept the newly saved
					// certificates without asking again.
					m_reload_user_keystore();
					return;
				}
				// A refusal also passes through the catch below, so the caller gets a
				// CertificateException carrying the "Could not save keystore" message.
				throw new CertificateException("Use didn't accept Certificate");
			} catch (Exception ge) {
				String str_msg = "Could not save keystore " + ds_keystore_paths.get(in_1);
				Log.ds_log.m_log(null, 1000, str_msg, null, ge);
				throw new CertificateException(str_msg);
			}
		}
	}

	/**
	 * Returns an empty array, so no issuer hints are offered to the peer.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
	
	/** get user keystore
	 * 
	 * @param str_cert keystore file name
	 * @param str_property suffix of the deployment.user.security.trusted. property
	 * @return path of the user keystore
	 */
	static String m_get_user_keystore(String str_cert,String str_property) { // --------- user trust store of cacerts
		// Returns the configured or platform-default path when that file exists, otherwise a file
		// named str_cert in CHM.m_OurHome; returns null if an exception occurs before any path is
		// built.
		String str_path = null;
		try {
			// With str_property "certs", this reads deployment.user.security.trusted.certs.
			str_path = System.getProperty("deployment.user.security.trusted."+str_property);
			if (str_path == null) {
				if (CHM.osType == 0) {
					// os.version is parsed as a float, e.g. "10.0" gives 10.0 and "5.1" gives 5.1;
					// a value that is not a plain number throws and is caught below.
					float ds_version = Float.valueOf(System.getProperty("os.version")); // 10.0 6.2
					Hobjni hobjni = new Hobjni(CHM.m_OurHome);
					// from Vista on the user LocalLow AppData folder is used, otherwise the user AppData folder
					str_path = ds_version >= 6
							? hobjni.GetUserPath(28) + "Low"
							: hobjni.GetUserPath(26);
					str_path = str_path + "\\Sun\\Java\\Deployment\\security\\" + str_cert;
				} else {
					str_path = System.getProperty("user.home") + "/.java/deployment/security/" + str_cert;
				}
			}
			// A path that does not exist, whether configured or derived, is replaced by the
			// fallback in the program's home directory.
			File ds_file = new File(str_path); // try alternative if path didn´t work
			if (!ds_file.exists())
				str_path = CHM.m_OurHome + File.separator + str_cert;
			
		} catch (Exception e) {
			Log.ds_log.m_log(null, 900, "Error getting user keystore", null, e);
		}
		return str_path;
	}

	/**
	 * Modal dialog showing one certificate of a chain at a time, field by field, and recording
	 * whether the user trusts it temporarily, permanently or not at all.
	 */
	static class AskForTrustability implements ActionListener, ListSelectionListener {

		private JButton ds_yes_button_temp;

		private JButton ds_no_button;

		private JButton ds_yes_button_perm;

		/**
		 * Decision returned to the caller: 0 not trusted (also when the dialog is closed without a
		 * button), 1 trust temporarily, 2 trust permanently.
		 */
		private int in_trusted = 0;

		private JDialog trust = null;

		private JList certItems = null;

		private JTextArea certValues = null;

		private JComboBox certChain = null;

		private final String[] certParms = { "Version", "Serial Number", "Signature Algorithm", "Issuer",
				"Validity Period", "Subject", "Signature", "Certificate Fingerprint" };

		private X509Certificate[] chain;

		/**
		 * Index into chain of the certificate currently shown; changed by the combo box.
		 */
		private int chainIdx = 0;

		private String str_file_path;

		private ResourceBundle ds_resource;

		AskForTrustability(X509Certificate[] chain, String str_file_path) throws Exception {
			ds_resource = CHM.getResourceBundle("hob.comm.res.RcDyn");
			this.chain = chain;
			this.str_file_path = str_file_path;
		}

		/**
		 * Builds the dialog as five rows (warning text, chain selector, field list, value area,
		 * buttons), shows it modally and returns in_trusted once it closes; an empty or null chain
		 * returns 0 without showing anything.
		 */
		public int showCertificateAndGetDecision(Window ds_parent) {
			if (chain == null || chain.length == 0) {
				return 0;
			}

			// Button texts come from the resource bundle loaded in the constructor.
			ds_yes_button_temp = new JButton(ds_resource.getString("\u0120"));
			ds_no_button = new JButton(ds_resource.getString("\u0122"));
			ds_yes_button_perm = new JButton(ds_resource.getString("\u0121"));

			// A Dialog parent gets an owned Dialog, anything else is cast to Frame, and a null
			// parent yields an unowned dialog.
			trust = ds_parent instanceof Dialog ? new JDialog((Dialog)ds_parent
                    , ds_resource.getString("\u0124"), true)
					: new JDialog((Frame)ds_parent, ds_resource.getString("\u0124"), true);
			Container cont = trust.getContentPane();
			GridBagLayout gl = new GridBagLayout();
			GridBagConstraints gc;

			cont.setLayout(gl);

            // fill warning icon and a short description
            JPanel pLabel = new JPanel(new BorderLayout());
            Icon icon = UIManager.getIcon("OptionPane.warningIcon");
            pLabel.add(new JLabel(icon), "West");
			JTextArea label = new JTextArea(CHM.msgFormat(ds_resource, "\u0123"
                    , new Object[] { str_file_path }));
            label.setEditable(false);
            label.setBackground(cont.getBackground());
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            pLabel.add(label, "East");
            gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.HORIZONTAL;
			gl.setConstraints(pLabel, gc);
            pLabel.setBorder(new EmptyBorder(4,4,4,4));
			cont.add(pLabel);

			// ComboBox list to present all items in
			// a certificate chain array
			Vector choices = new Vector();
			for (int i = 0; i < chain.length; ++i) {
				choices.add((i+1) + ". certificate of chain");
			}
            certChain = new JComboBox(choices);
            certChain.setBackground(cont.getBackground());
            certChain.setFont(label.getFont().deriveFont(Font.BOLD));
            certChain.addActionListener(this);
			JPanel pChoice = new JPanel(new BorderLayout());
			pChoice.add(certChain);
			gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(4, 4, 4, 4);
			gc.gridy = 1;
			gl.setConstraints(pChoice, gc);
            pChoice.setBorder(new TitledBorder(new EmptyBorder(0,0,0,0)
            		, "Certificate chain"));
			cont.add(pChoice);

			// List items for the certificate
			certItems = new JList(certParms);
			certItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            certItems.addListSelectionListener(this);
            JPanel pList = new JPanel(new BorderLayout());
            pList.add(certItems);
            pList.setBorder(new TitledBorder(new EtchedBorder(), "Certificate variables"));
            gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.insets = new Insets(4, 4, 4, 4);
			gc.gridy = 2;
			gl.setConstraints(pList, gc);
			cont.add(pList);

			// Text area to present the value for a variable
			certValues = new JTextArea();
            certValues.setFont(label.getFont().deriveFont(Font.BOLD));
            certValues.setEditable(false);
            certValues.setBackground(cont.getBackground());
            certValues.setLineWrap(true);
			certValues.setWrapStyleWord(true);
            JPanel pVals = new JPanel(new BorderLayout());
            pVals.add(certValues);
            pVals.setBorder(new TitledBorder(new EtchedBorder(), "Variable value"));
            gc = new GridBagConstraints();
			gc.insets = new Insets(4, 4, 4, 4);
            gc.weightx = gc.weighty = 1;
            gc.fill = GridBagConstraints.BOTH;
			gc.gridy = 3;
			gl.setConstraints(pVals, gc);
			cont.add(pVals);

            // the buttons - trust now, add to keystore, don't trust
            JPanel p = new JPanel();
            ds_yes_button_temp.addActionListener(this);
            ds_no_button.addActionListener(this);
            ds_yes_button_perm.addActionListener(this);
            p.add(ds_yes_button_temp);
            p.add(ds_yes_button_perm);
            p.add(ds_no_button);
            gc = new GridBagConstraints();
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.gridy=4;
            gl.setConstraints(p, gc);
            cont.add(p);

            // Finalize GUI and show
			certItems.setSelectedIndex(5);
			certItems.requestFocus();

			trust.pack();
			// The fixed size replaces the size computed by pack.
			trust.setSize(500, 600);
			// place in the middle of the screen
			Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers on the screen, e.g. a 1920x1080 screen and a 500x600 dialog give (710, 240).
			trust.setLocation((dScreen.width - trust.getWidth()) >> 1, (dScreen.height - trust.getHeight()) >> 1);
			// For this modal dialog the call blocks until a button disposes it or the window is
			// closed.
			trust.setVisible(true);
			// modal dialog has been closed
			return in_trusted;
		}

		/**
		 * Fills the value area for the selected field of the certificate at chainIdx.
		 */
		public void valueChanged(ListSelectionEvent e) {

			// Skips intermediate events while a selection is still changing, so the text is set
			// once per change.
			if (e.getValueIsAdjusting()) {
				return;
			}

            JList theList = (JList) e.getSource();

            if (theList.isSelectionEmpty()) {
				certValues.setText("");
			} else {
				String selVal = theList.getSelectedValue().toString();

				// Matching is by the displayed label, so these strings must match certParms
				// exactly.
				if (selVal.equals("Version")) {
					certValues.setText(String.valueOf(chain[chainIdx].getVersion()));
				} else if (selVal.equals("Serial Number")) {
					certValues.setText(byteArrayToHex(chain[chainIdx].getSerialNumber().toByteArray()));
				} else if (selVal.equals("Signature Algorithm")) {
					certValues.setText(chain[chainIdx].getSigAlgName());
				} else if (selVal.equals("Issuer")) {
					certValues.setText(chain[chainIdx].getIssuerDN().getName());
				} else if (selVal.equals("Validity Period")) {
					certValues.setText(chain[chainIdx].getNotBefore().toString() + " - "
							+ chain[chainIdx].getNotAfter().toString());
				} else if (selVal.equals("Subject")) {
					certValues.setText(chain[chainIdx].getSubjectDN().getName());
				} else if (selVal.equals("Signature")) {
					certValues.setText(byteArrayToHex(chain[chainIdx].getSignature()));
				} else if (selVal.equals("Certificate Fingerprint")) {
					// Shows two digests of the DER encoding, MD5 and SHA1, one per line; a failure
					// shows the error message instead of throwing.
					try {
						certValues.setText(getFingerprint(chain[chainIdx].getEncoded(), "MD5")
								+ "\n" + getFingerprint(chain[chainIdx].getEncoded(), "SHA1"));
					} catch (Exception fingerE) {
						certValues
								.setText("Couldn't calculate fingerprints of the certificate.\n" + "Reason: "
								+ fingerE.getMessage());
					}
				}
			}
		}

		/**
		 * Hashes the given bytes and returns them as "ALGORITHM: xx:xx:...".
		 */
		private String getFingerprint(byte[] certificateBytes, String algorithm) throws Exception {
			MessageDigest md = MessageDigest.getInstance(algorithm);

			md.update(certificateBytes);
			byte[] digest = md.digest();

			return new String(algorithm + ": " + byteArrayToHex(digest));
		}

		/**
		 * Converts bytes to lowercase two-digit hex separated by colons, e.g. {0x0A, 0xFF} gives
		 * "0a:ff"; an empty array gives "".
		 */
		private String byteArrayToHex(byte[] byteData) {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < byteData.length; i++) {
				if (i != 0) {
					sb.append(":");
				}
				// Masking prevents sign extension, so byte -1 becomes 255 ("ff") instead of a
				// negative value.
				int b = byteData[i] & 0xff;

				String hex = Integer.toHexString(b);

				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}

			return sb.toString();
		}

		/**
		 * The two trust buttons set the decision and close the dialog, the combo box switches the
		 * displayed certificate, and any other source (the "no" button) closes with the decision
		 * left at 0.
		 */
		public void actionPerformed(ActionEvent e) {

			Object entry = e.getSource();

			if (entry.equals(ds_yes_button_perm)) {
				in_trusted = 2;
				trust.dispose();
			} else if (entry.equals(ds_yes_button_temp)) {
				in_trusted = 1;
				trust.dispose();
			} else if (entry.equals(certChain)) {
				int selIndex = certChain.getSelectedIndex();

				// The bounds check guards against -1 when the combo box has no selection.
				if (selIndex < chain.length && selIndex >= 0) {
					chainIdx = selIndex;
					int oldSelIdx = certItems.getSelectedIndex();
					// Clearing and then restoring the same index forces valueChanged to run again,
					// so the value area shows the newly chosen certificate.
					certItems.clearSelection();
					certItems.setSelectedIndex(oldSelIdx);
				}
			} else { // no
				trust.dispose();
			}
		}
	}
}
