/*
 * Supplies the English texts of a resource bundle: getContents hands put each key, a single
 * character written as a Unicode escape, together with the text shown for it. The Spanish and
 * French bundles define the same set of keys, so a key added here belongs in all three.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

public class RcPC_en extends HashtableResourceBundle
{
	protected final void getContents() {

		 // buttons
		put("\u0100","Configure");
		put("\u0101","OK");
		put("\u0102","Cancel");
		// others
		put("\u0103","connected to"); // e.g. company1.<project1> connected to ...

		//	objects
		put("\u01a0","Organization");
		put("\u01a1","Container");
		put("\u01a2","Group");
		put("\u01a3","User");
		put("\u01a4","Object/Gateway");


		// ---------- CPConfig -----------------------
		put("\u1000","HOB EA Configuration");
		put("\u1001","Application:");
		put("\u100a","Close");
		// The text stops at "for " and the following key holds only the period, so a value placed
		// between the two completes the sentence.
		put("\u100e","Select an application to be configured for ");  // " ... <bottle>."
		put("\u100f",".");
		put("\u1020","Please specify the installation directory of HOB EA.");
		put("\u1150","Configuration Browser Error");
		put("\u1151","Default Browser for help not available.\n");
		// The quote opened here is closed at the start of the next text, so the menu entry's name
		// goes between them; the trailing newlines split the message into lines.
		put("\u1152","Select \"");
		put("\u1153","\" from Help menu.\n");
		put("\u1154","Exception message:\n");
		put("\u1155","Current browser...");
		put("\u1157","Exception, Browser not found: ");
		put("\u1158","InterruptedException while launching browser: ");

		// Begins with a colon and a line break, so whatever text is put before it ends up on its
		// own line above the null marker.
		put("\ua000",":\n<null>-Pointer");
		//		makro file
		put("\ua101","cannot not read from file \"");
		put("\ua102","\"");
		// get project
		put("\ua103","No project found with the specified label:");
		// ---------- end CPConfig ---------------------

		// ---------- general --------------------------
		put("\ub4ff","Sorry:  It's under construction...");
		// Like the administrator pair below, this opens a quote that the next entry closes, so a
		// file name must sit between the two texts.
		put("\ub50b","The format of the file \"");
		put("\ub50c","\" is invalid.\nA configuration is not possible.");
		put("\ub519","The attempt to connect to the database failed.\nError: ");
		put("\ub51a",".\nYou will have no connection to the database.");
		put("\ub521","The attempt to disconnect from the database failed.\nError: ");
		put("\ub522",".\nThe execution will be stopped.");
		put("\ub527","The fatal error ");
		put("\ub528"," occured.\nThe execution will be stopped.");
		put("\ub529","The internal error ");
		// Its key is low but it sits here because it continues the internal-error sentence begun
		// by the entry just before it.
		put("\u0201"," occured:\n");
		put("\ub52a","An exception occured.\nError: ");
		put("\ub52b",".\nException: ");
		put("\ub52c","Are you sure you want to exit?");

		// ---------- end general ----------------------
		// ---------- HOBLogin -------------------------
		put("\ub538","You tried to connect as administrator \"");
		put("\ub539","\".\nNo products are available for this administrator.\nYou will have no connection to the database.");
		put("\ub53a","The application couldn't find required files.\n");
		put("\ub53b","A configuration is not possible.");
		// ---------- end HOBLogin ---------------------

		// ---------- HOBMonitor ---------------------
		put("\ub570","HOB ProxyServer can only be configured for objects.");
	}
}
