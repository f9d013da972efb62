/*
 * Supplies the French texts for the SSL password, certificate trust and PIN dialogs. getContents
 * stores each text through put under a single-character key, the same keys the other RcDyn_
 * classes use for their languages.
 */
package hob.comm.res;

import hob.tools.HashtableResourceBundle;

public class RcDyn_fr extends HashtableResourceBundle {

	/* (non-Javadoc)
	 * @see hob.tools.HashtableResourceBundle#getContents()
	 */
	protected final void getContents() {

		// Labels for the confirm and cancel buttons.
		put("\u0100", "OK");
		put("\u0101", "Abandonner");


		// Title, prompts and checkbox label for the SSL password dialog.
		put("q","J-Term SSL");
		put("r","HOBLink Secure:");
		put("s","Mot de passe pour SSL: ");
		put("t","HOBLINK J-Term - mot de passe SSL:");
		put("u","Enregistrer mot de passe");
		put("w","Mot de passe de HOBLink Secure");
		
		
		// Error and status messages; those ending in a colon and space read as prefixes for detail
		// joined after them.
		put("\u0116","pas de mot de passe");
		put("\u0117","Erreur: Format du fichier de mot de passe invalide.");
		put("\u0118","Erreur: Mot de passe faux");
		put("\u0119","Erreur: Impossible d´enregistrer le mot de passe");
		put("\u011a","Conversion de mot de passe impossible.");
		put("\u011b","Initialisation de HOBLink Secure a échoué.");
		put("\u011c","Erreur dans HOBLink Secure:");
		put("\u011d","Lecture a échoué.");
		put("\u011e","Socket écouteur ne peut pas être ouvert: ");	
		
		
		// The certificate prompt and the texts after it stay in English; {0} marks where the name
		// of the certificate storage file goes.
		put("\u0123","The certificate sent by the server is unknown and not trustable!\n" + 
				"Do you want to continue creating a SSL connection to that server ?\n\n" + 
				"Note: If you answer 'Yes' the certificate will be stored in the file\n\n {0} \n\n" +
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
