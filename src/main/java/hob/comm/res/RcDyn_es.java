/*
 * Supplies the Spanish texts for the SSL password and PIN dialogs by putting each text under a
 * single-character key inside getContents, using the same keys as the other RcDyn_ locale classes.
 */
package hob.comm.res;

import hob.tools.HashtableResourceBundle;

public class RcDyn_es extends HashtableResourceBundle {

	/*
	 * (non-Javadoc)
	 * 
	 * @see hob.tools.HashtableResourceBundle#getContents()
	 */

	protected final void getContents() {

		// Labels for the confirm and cancel buttons.
		put("\u0100", "Aceptar");
		put("\u0101", "Cancelar");

		// Title, prompts and checkbox label for the SSL password dialog.
		put("q","J-Term SSL");
		put("r","HOBLink Secure:");
		put("s","Introduzca la contraseña para la Configuración SSL:");
		put("t","HOBLINK J-Term - Contraseña SSL:");
		put("u","Guardar contraseña");
		put("w","Contraseña de HOBLink Secure");
		put("y","SECURE.gif");
		
		// Error and status messages; those ending in a colon and space act as prefixes for detail
		// text.
		put("\u0116","Sin contraseña");
		put("\u0117","Error: Formato de archivo de contraseña inválido");
		put("\u0118","Error: Contraseña inválida");
		put("\u0119","Error: No se puede guardar la contraseña");
		put("\u011a","Error: La contraseña no puede ser convertida");
		put("\u011b","Ha fallado el inicio de HOBLink Secure");
		put("\u011c","Error de HOBLink Secure: ");
		put("\u011d","Ha fallado la LECTURA.");
		put("\u011e","No se puede obtener un socket que este escuchando: ");
		
		// Window title for the untrusted-certificate prompt, followed by the PIN dialog title and
		// prompt.
		put("\u0124","HOB - Certificado del servidor no confiable para conexión SSL");
		put("\u0125", "HOB Secure - Introduzca PIN");
		put("\u0126", "Introduzca PIN");

	}
}
