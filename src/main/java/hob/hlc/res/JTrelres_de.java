/*
 * German texts and links for the evaluation-version notice, held as key/value rows in one static
 * array that ListResourceBundle reads through getContents. Most values are Strings, but MSG_TRYOUT
 * is a String array, so it must be fetched with getStringArray or getObject; getString on it fails
 * with ClassCastException.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

/**
 * Messages for the evaluation version notice.
 */
public class JTrelres_de
	extends ListResourceBundle
{
	/**
	 * Each row is {key, value}. REST ends with a space and TAIL starts with one, so a day count
	 * fits between them, e.g. "Es verbleiben noch " + 5 + " Tage zum Testen!".
	 */
	static final Object[][] contents =
	{
		{ "MSG_TITLE",					"Testversion" },
		{ "MSG_TRYOUT",					new String[]
																{
																	"Sie arbeiten mit einer Testversion. Für einen ausführlichen Test ",
																	"steht Ihnen der unten genannte Testzeitraum zur Verfügung, ",
																	"in dem Sie diese voll funktionstüchtige Software ohne ",
																	"Einschränkungen verwenden dürfen.\n",
																	"Diese Testversion ist nicht für die gewerbliche Nutzung",
																	"zugelassen.\n",
																	"Bitte lizenzieren Sie dieses Software-Produkt, wenn Sie",
																	"es in Ihrem Unternehmen einsetzen möchten.\n ",
																	"Besuchen Sie uns im Word Wide Web www.vendor.example ",
																	"_______________________________________________\n",
																	" "
																}
		},
		{ "MSG_TRYOUT_REST",			"Es verbleiben noch " },
		{ "MSG_TRYOUT_TAIL",			" Tage zum Testen!" },
		{ "MSG_ERROR",					"Während der Prüfung der Releasedaten ist ein Fehler aufgetreten." },
		{ "MSG_WRONG_TIME",				"Während der Prüfung der Releasedaten ist ein Fehler aufgetreten. Der Testzeitraum ist unngültig." },
		{ "MSG_CONTINUE",				"Weiter testen" },
		{ "MSG_ORDER",					"Jetzt bestellen" },
		{ "MSG_EXTEND",					"Test verlängern" },
		{ "MSG_CANCEL",					"Abbrechen" },
		{ "MSG_FINDING_EXCEPTION",		"Exception in finding browser: " },
		{ "MSG_LOCALE_EXCEPTION",		"Unable to locate browser: " },
		{ "MSG_INTERRUPTED_EXCEPTION",	"InterruptedException while launching browser: " },
		{ "MSG_EXCEPTION",				"Exception: " },
		{ "MSG_RELFILE_NOTFOUND_APPLET",	"Release Datei nicht gefunden. Bitte Browser 'cache' löschen und Applet erneut laden." },
		{ "MSG_RELFILE_NOTFOUND_APPLICATION",	"Release Datei nicht gefunden." },

		{ "PATH_HTML_LOCAL",		"/webshop/webshop_de.htm" },
		{ "URL_EXTEND",				"http://www.vendor.example/evaluationkey-de.htm" },
		{ "URL_WEBSHOP",			"http://www.vendor.example/shop" }
	};

	/**
	 * Returns the static array itself, not a copy, so every instance shares the same rows.
	 */
	public Object[][] getContents()
	{
		return( contents );
	}
}
