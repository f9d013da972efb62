/*
 * Supplies the German texts for the SSL password, certificate trust and PIN dialogs. getContents
 * fills the bundle through put calls, each storing one text under a key. Keys are single
 * characters, either plain letters or characters written as Unicode escapes, and the other RcDyn_
 * classes put their languages' texts under matching keys.
 */
package hob.comm.res;

import hob.tools.HashtableResourceBundle;

public class RcDyn_de extends HashtableResourceBundle {

	/* (non-Javadoc)
	 * @see hob.tools.HashtableResourceBundle#getContents()
	 */
	
		protected final void getContents() {

		// Labels for the confirm and cancel buttons.
		put("\u0100", "OK");
		put("\u0101", "Abbrechen");


		// Title, prompts and checkbox label for the SSL password dialog; product names are kept as
		// they are.
		put("q","J-Term SSL");
		put("r","HOBLink Secure:");
		put("s","Passwort für SSL Konfiguration: ");
		put("t","HOBLINK J-Term - SSL-Passwort:");
		put("u","Passwort speichern");
		put("w","HOBLink Secure-Passwort");
		
		// Error and status messages; those ending in a colon and space read as prefixes for detail
		// text joined after them.
		put("\u0116","kein Passwort");
		put("\u0117","Fehler: ungültiges Passwort-Dateiformat.");
		put("\u0118","Fehler: ungültiges Passwort");
		put("\u0119","Fehler: Speichern des Passworts nicht möglich");
		put("\u011a","Passwortkonvertierung nicht möglich.");
		put("\u011b","HOBLink Secure-Initialisierung gescheitert.");
		put("\u011c","Fehler in HOBLink Secure:");
		put("\u011d","Lesevorgang gescheitert.");
		put("\u011e","Listener Socket kann nicht geöffnet werden: ");	
		
		// The certificate prompt stays in English; {0} marks where the name of the file that
		// stores an accepted certificate goes.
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
		// Window title and prompt for PIN entry.
		put("\u0125", "HOB Secure - PIN Eingeben");
		put("\u0126", "PIN Eingeben");
	}
	

}
