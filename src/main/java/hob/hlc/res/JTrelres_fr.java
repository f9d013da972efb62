/*
 * French texts and links for the evaluation-version notice, offered to ListResourceBundle as
 * key/value rows in a static array. MSG_TRYOUT is a String array of fragments with their own \n
 * breaks and a final blank element, so it must be read with getStringArray or getObject. The page
 * and link entries carry the same values as the English bundle.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

/**
 * Messages for the evaluation version notice.
 */
public class JTrelres_fr
	extends ListResourceBundle
{
	/**
	 * Unlike the other languages, REST holds the whole phrase ending in ": " and TAIL is a single
	 * space, so a count appended to REST reads "Jours restants pour tester: " + 7 + " ".
	 */
	static final Object[][] contents =
	{
		{ "MSG_TITLE",					"Testversion" },
		{ "MSG_TRYOUT",					new String[]
																{
																	"Vous utilisez une version d´évaluation. Notez que le produit ",
																	"n´a aucune restriction au niveau des fonctionalités, seul ",
																	"le temps de fonctionnement est restraint à la période ",
																	"indiquée en bas.\n",
																	"Vous n´êtes pas autorisé à utiliser cette version pour des fins commerciales.\n",
																	"Après vos tests, vous pouvez transformer cette version d´évaluation ",
																	"en version productive simplement en insertant le code clé que vous ",
																	"obtenez lors de l´achat des licenses.\n",
																	"Visitez www.vendor.example pour en apprende plus.\n",
																	"_______________________________________________\n",
																	" "
																}
		},
		{ "MSG_TRYOUT_REST",			"Jours restants pour tester: " },
		{ "MSG_TRYOUT_TAIL",			" " },
		{ "MSG_ERROR",					"La vérification des données d´autorisation a causée une erreur." },
		{ "MSG_WRONG_TIME",				"La vérification des données d´autorisation a causée une erreur. La période de test est invalide. " },
		{ "MSG_CONTINUE",				"Continuer test" },
		{ "MSG_ORDER",					"Commander maintenant" },
		{ "MSG_EXTEND",					"Prolonger période de test" },
		{ "MSG_CANCEL",					"Abandonner" },
		{ "MSG_FINDING_EXCEPTION",		"Navigateur n´a pas pu être identifié " },
		{ "MSG_LOCALE_EXCEPTION",		"Langage de navigateur n´a pas pu être identifié: " },
		{ "MSG_INTERRUPTED_EXCEPTION",	"InterruptedException durant lancemement du navigateur: " },
		{ "MSG_EXCEPTION",				"Exception: " },
		{ "MSG_RELFILE_NOTFOUND_APPLET",	"Fichier de données d´autorisation n´a pas été trouvé. Veuillez vider la mémoire tampon (cache) du navigateur et recharger la page web." },
		{ "MSG_RELFILE_NOTFOUND_APPLICATION",	"Fichier de données d´autorisation n´a pas été trouvé." },

		{ "PATH_HTML_LOCAL",		"/webshop/webshop_en.htm" },
		{ "URL_EXTEND",				"http://www.vendor.example/evaluationkey-en.htm" },
		{ "URL_WEBSHOP",			"http://www.vendor-intl.example/shop" }
	};

	/**
	 * Returns the static array itself, so all instances share it.
	 */
	public Object[][] getContents()
	{
		return( contents );
	}
}
