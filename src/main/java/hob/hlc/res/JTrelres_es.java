/*
 * Spanish texts and links for the evaluation-version notice, supplied to ListResourceBundle as
 * key/value rows from one static array. MSG_TRYOUT is a String array of line fragments, so
 * getString cannot return it and it must be read with getStringArray or getObject. The three link
 * entries at the end carry the same values as the English bundle.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

/**
 * Messages for the evaluation version notice.
 */
public class JTrelres_es
	extends ListResourceBundle
{
	/**
	 * Rows are {key, value}. The opening ¡ sits in REST and the closing ! in TAIL, with spaces at
	 * the join, so a count between them reads "¡Quedan " + 3 + " días para su evaluación!".
	 */
	static final Object[][] contents =
	{
		{ "MSG_TITLE",					"Versión de Evaluación" },
		{ "MSG_TRYOUT",					new String[]
																{
																	"Usted está ejecutando una versión de evaluación. Use esta versión",
																	"solo para evaluar el producto y probar sus características.",
																	"No está permitido utlizar este programa con fines de ",
																	"negocio.\n ",
																	"El uso no autorizado de este programa o cualquier porción de el ",
																	"puede acarrearle severas penalidades civiles y criminales y ",
																	"será perseguido con el rigor máximo posible en términos de la",
																	"ley. Una versión licenciada de este producto está ",
																	"disponible por HOB o cualquiera de sus distribuidores autorizados.\n",
																	"Visite nuestr sitio en la web en la dirección www.vendor-intl.example ",
																	"__________________________________________\n",
																	""
																}
		},
		{ "MSG_TRYOUT_REST",			"¡Quedan " },
		{ "MSG_TRYOUT_TAIL",			" días para su evaluación!" },
		{ "MSG_ERROR",					"Ha ocurrido un error mientras se verificaba la información de versión." },
		{ "MSG_WRONG_TIME",				"Ha ocurrido un error mientras se verificaba la información de versión. Tiempo de pruebas y demostración inválido." },
		{ "MSG_CONTINUE",				"Continuar pruebas" },
		{ "MSG_ORDER",					"Ordenar ahora" },
		{ "MSG_EXTEND",					"Extender el periodo de pruebas" },
		{ "MSG_CANCEL",					"Salir" },
		{ "MSG_FINDING_EXCEPTION",		"Excepción en el navegador: " },
		{ "MSG_LOCALE_EXCEPTION",		"Imposible localizar el navegador: " },
		{ "MSG_INTERRUPTED_EXCEPTION",	"Ocurrió InterruptedException mientras se lanzaba el navegador: " },
		{ "MSG_EXCEPTION",				"Excepción: " },
		{ "MSG_RELFILE_NOTFOUND_APPLET",	"Hay un problema con el caché de su navegador. Por favor, limpie el caché del navegador y recarge el applet." },
		{ "MSG_RELFILE_NOTFOUND_APPLICATION",	"Archivo de versión no encontrado." },

		{ "PATH_HTML_LOCAL",		"/webshop/webshop_en.htm" },
		{ "URL_EXTEND",				"http://www.vendor.example/evaluationkey-en.htm" },
		{ "URL_WEBSHOP",			"http://www.vendor-intl.example/shop" }
	};

	/**
	 * Returns the one static array, the same object on every call.
	 */
	public Object[][] getContents()
	{
		return( contents );
	}
}
