/*
 * Portuguese texts and links for the evaluation-version notice, held as key/value rows in a static
 * array that ListResourceBundle obtains through getContents. MSG_TRYOUT is a String array, not a
 * String, so it has to be read with getStringArray or getObject. The local page and extension link
 * carry the same values as the German bundle.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

/**
 * Messages for the evaluation version notice.
 */
public class JTrelres_pt
	extends ListResourceBundle
{
	/**
	 * Each row is {key, value}. TAIL begins with a space so the day count can sit between REST and
	 * TAIL. URL_WEBSHOP is the only link here served over https.
	 */
	static final Object[][] contents =
	{
		{ "MSG_TITLE",					"Versão de teste" },
		{ "MSG_TRYOUT",					new String[]
																{
																	"Está a trabalhar com uma versão de teste. Para um teste detalhado",
																	"é colocada à sua disposição no período de teste referido em baixo, ",
																	"no qual deve utilizar este software totalmente funcional",
																	"sem limitações.\n",
																	"Esta versão de teste não está autorizada para uma utilização",
																	"comercial.\n",
																	"Licencie este produto de software se",
																	"desejar utilizá-lo na sua empresa.\n ",
																	"Visite-nos em www.vendor.example ",
																	"_______________________________________________\n",
																	" "
																}
		},
		{ "MSG_TRYOUT_REST",			"Ainda tem" },
		{ "MSG_TRYOUT_TAIL",			" dias para o teste!" },
		{ "MSG_ERROR",					"Ocorreu um erro durante a verificação das datas de lançamento." },
		{ "MSG_WRONG_TIME",				"Ocorreu um erro durante a verificação das datas de lançamento. O período de teste é inválido." },
		{ "MSG_CONTINUE",				"Continuar a testar" },
		{ "MSG_ORDER",					"Encomendar agora" },
		{ "MSG_EXTEND",					"Prolongar teste" },
		{ "MSG_CANCEL",					"Cancelar" },
		{ "MSG_FINDING_EXCEPTION",		"Nenhum browser encontrado: " },
		{ "MSG_LOCALE_EXCEPTION",		"Não foi possível localizar o browser: " },
		{ "MSG_INTERRUPTED_EXCEPTION",	"ExceçãoInterrompida no arranque do browser: " },
		{ "MSG_EXCEPTION",				"Erro: " },
		{ "MSG_RELFILE_NOTFOUND_APPLET",	"Ficheiro de lançamento não encontrado. Apagar a 'cache' do browser e voltar a carregar o Applet." },
		{ "MSG_RELFILE_NOTFOUND_APPLICATION",	"Ficheiro de lançamento não encontrado." },

		{ "PATH_HTML_LOCAL",		"/webshop/webshop_de.htm" },
		{ "URL_EXTEND",				"http://www.vendor.example/evaluationkey-de.htm" },
		{ "URL_WEBSHOP",			"https://webshop.vendor.example/scripts/hauptseite.php?lang=ger" }
	};

	/**
	 * Hands back the shared static array unchanged, with no copy.
	 */
	public Object[][] getContents()
	{
		return( contents );
	}
}
