/*
 * English texts and links for the evaluation-version notice, kept as key/value rows in a static
 * array that ListResourceBundle takes from getContents. MSG_TRYOUT holds a String array of line
 * fragments that carry their own \n breaks and end with an empty element, so it needs
 * getStringArray or getObject rather than getString.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

/**
 * Messages for the evaluation version notice.
 */
public class JTrelres_en
	extends ListResourceBundle
{
	/**
	 * Each row pairs a key with its value. The spaces at the end of REST and the start of TAIL
	 * leave room for a number, e.g. "There are " + 12 + " days remaining for your evaluation!".
	 */
	static final Object[][] contents =
	{
		{ "MSG_TITLE",					"Evaluation Version" },
		{ "MSG_TRYOUT",					new String[]
																{
																	"You are running an evaluation version. Use this version",
																	"only to evaluate the product and test its features.",
																	"It is not permitted to use this program for business ",
																	"purposes.\n ",
																	"Unauthorized use of this program or any portion of it ",
																	"may result in severe civil and criminal penalties and ",
																	"will be prosecuted to the maximum extent possible",
																	"under law. A licensed  version of this product is ",
																	"available from HOB or any authorized HOB distributor.\n",
																	"Visit our web site at www.vendor-intl.example ",
																	"__________________________________________\n",
																	""
																}
		},
		{ "MSG_TRYOUT_REST",			"There are " },
		{ "MSG_TRYOUT_TAIL",			" days remaining for your evaluation!" },
		{ "MSG_ERROR",					"During checking the Release Info there occured an error." },
		{ "MSG_WRONG_TIME",				"During checking the Release Info there occured an error. Invalid tryout time." },
		{ "MSG_CONTINUE",				"Continue testing" },
		{ "MSG_ORDER",					"Order now" },
		{ "MSG_EXTEND",					"Extend Test Period" },
		{ "MSG_CANCEL",					"Exit" },
		{ "MSG_FINDING_EXCEPTION",		"Exception in finding browser: " },
		{ "MSG_LOCALE_EXCEPTION",		"Unable to locate browser: " },
		{ "MSG_INTERRUPTED_EXCEPTION",	"InterruptedException while launching browser: " },
		{ "MSG_EXCEPTION",				"Exception: " },
		{ "MSG_RELFILE_NOTFOUND_APPLET",	"There is an issue with your browser cache. Please clear browser cache and reload applet." },
		{ "MSG_RELFILE_NOTFOUND_APPLICATION",	"Release File not found." },

		{ "PATH_HTML_LOCAL",		"/webshop/webshop_en.htm" },
		{ "URL_EXTEND",				"http://www.vendor.example/evaluationkey-en.htm" },
		{ "URL_WEBSHOP",			"http://www.vendor-intl.example/shop" }
	};

	/**
	 * Hands back the shared static array directly, with no copy made per call.
	 */
	public Object[][] getContents()
	{
		return( contents );
	}
}
