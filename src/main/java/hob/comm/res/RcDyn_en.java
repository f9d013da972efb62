/*
 * Supplies the English texts for the SSL password, certificate trust and PIN dialogs by putting
 * each text under a single-character key inside getContents. The keys match those used by the
 * other RcDyn_ locale classes, so one key finds the same message in each language.
 */
package hob.comm.res;

import hob.tools.HashtableResourceBundle;

public class RcDyn_en extends HashtableResourceBundle {

	/*
	 * (non-Javadoc)
	 * 
	 * @see hob.tools.HashtableResourceBundle#getContents()
	 */

	protected final void getContents() {

		// Labels for the confirm and cancel buttons.
		put("\u0100", "OK");
		put("\u0101", "Cancel");

		// Title, prompts and checkbox label for the SSL password dialog.
		put("q","J-Term SSL");
		put("r","HOBLink Secure:");
		put("s","Enter password for SSL Configuration:");
		put("t","HOBLINK J-Term - SSL Password:");
		put("u","Save password");
		put("w","HOBLink Secure Password");
		// Maps to an image file name, not to display text.
		put("y","SECURE.gif");
		
		// Error and status messages; those ending in a colon and space serve as prefixes for
		// detail appended after them.
		put("\u0116","No password");
		put("\u0117","Error: invalid password file format");
		put("\u0118","Error: invalid password");
		put("\u0119","Error: cannot save password");
		put("\u011a","Error: Password could not be converted");
		put("\u011b","HOBLink Secure init failed");
		put("\u011c","HOBLink Secure error: ");
		put("\u011d","READ failed.");
		put("\u011e","Could not get listener socket: ");	
		
		// {0} is the placeholder for the file in which a certificate is kept once the user chooses
		// to trust it always.
		put("\u0123","The certificate sent by the server is unknown and not trustable!\n" + 
				"Do you want to continue creating a SSL connection to that server ?\n\n" + 
				"Note: If you answer 'Trust Always' the certificate will be stored in the file\n\n {0} \n\n" +
				"and the next time treated trustable automatically. If you want to remove" + 
				"\nthe certificate delete the file or use keytool to remove certificates\nselectively.");
		// Labels for the three certificate trust choices.
		put("\u0122", "Do not Trust");
		put("\u0121", "Trust Always");
		put("\u0120", "Trust only now");
		put("\u0124","HOB - Untrusted server certificate for SSL connection");
		put("\u0125", "HOB Secure - Enter PIN");
		put("\u0126", "Enter PIN");

	}
}
