// Stand-in for the licence library's language texts (outside code, not served); they come from the project's JTrelres bundles.
package hob.jpkey2.res;

import hob.tools.CHM;

import java.util.Locale;
import java.util.ResourceBundle;

public class JTPKConst
{
	public final String STRC_TTL_ERROR;
	public final String STRC_MSG_RELFILE_NOTFOUND;
	public final String STRC_MSG_RELFILE_ERROR;
	public final String STRC_MSG_URL_OPEN_FAIL; // %URL% stands for the address
	public final String STRC_URL_WEBSHOP;
	public final String STRC_URL_EXTEND;
	public final String STRC_BTN_OK = "OK";
	public final String STRC_BTN_CANCEL;
	public final String STRC_BTN_CONTINUE;
	public final String STRC_BTN_ORDER;
	public final String STRC_BTN_EXTEND;

	private JTPKConst(ResourceBundle dsp_res)
	{
		STRC_TTL_ERROR = dsp_res.getString("MSG_TITLE");
		STRC_MSG_RELFILE_NOTFOUND = dsp_res.getString("MSG_RELFILE_NOTFOUND_APPLICATION");
		STRC_MSG_RELFILE_ERROR = dsp_res.getString("MSG_ERROR");
		STRC_MSG_URL_OPEN_FAIL = "Cannot open %URL% in a browser.";
		STRC_URL_WEBSHOP = dsp_res.getString("URL_WEBSHOP");
		STRC_URL_EXTEND = dsp_res.getString("URL_EXTEND");
		STRC_BTN_CANCEL = dsp_res.getString("MSG_CANCEL");
		STRC_BTN_CONTINUE = dsp_res.getString("MSG_CONTINUE");
		STRC_BTN_ORDER = dsp_res.getString("MSG_ORDER");
		STRC_BTN_EXTEND = dsp_res.getString("MSG_EXTEND");
	}

	/**
	 * Texts for dsp_locale; null takes the default locale, falling back to English.
	 */
	public static JTPKConst m_get_by_locale(Locale dsp_locale)
	{
		String strl_base = "hob.hlc.res.JTrelres";
		return new JTPKConst((dsp_locale == null) ? CHM.getResourceBundle(strl_base) : ResourceBundle.getBundle(strl_base, dsp_locale));
	}
}
