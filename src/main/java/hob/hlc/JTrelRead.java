/*
 * Finds a product's release file, has hlrelv4 parse it and JTRelValid check it, reports the
 * outcome through a pluggable message handler, and returns the licence fields unless the file is
 * missing, unreadable, invalid or expired. Bits in the flags select which files are tried. Bit 1
 * allows the .gif and bit 2 the .dat release file, and 0x10 adds a local file fallback. Bit 4
 * loads OEM shop and trial URLs, and bit 8 takes the revision from a version file. The language
 * resources and the expired flag are static fields written on every validation, so all callers
 * share them.
 */
package hob.hlc;

import hob.jpkey2.JTRelValid;
import hob.jpkey2.hlrelv4;
import hob.jpkey2.res.JTPKConst;
import hob.tools.CHM;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * 	Reads and validates the release file of a product.
 */
public class JTrelRead extends Object
{
	/**
	 * Prints the message to standard output. The header line appears only when the header is
	 * non-empty, and each URL line only when its URL is non-null.
	 */
	public static class dsd_console implements i_msg_handler
	{
		@Override
		public void m_output_msg(String strp_header, String strp_sub_header, String strp_message, String strp_webshop_url, String strp_eval_extend_url)
		{
			String strl_full_msg = "";

			if(strp_header != null && !strp_header.isEmpty()) {
				strl_full_msg = strl_full_msg + strp_header + "\n";
			}
			strl_full_msg = strl_full_msg + strp_sub_header + "\n" + strp_message;
			if(strp_webshop_url != null) {
				strl_full_msg = strl_full_msg + "\nWebshop: " + strp_webshop_url;
			}
			if(strp_eval_extend_url != null) {
				strl_full_msg = strl_full_msg + "\nExtend trial: " + strp_eval_extend_url;
			}
			System.out.println(strl_full_msg);
		}
	}

	/**
	 * Receives the finished texts of one validation outcome; either URL may be null when none
	 * applies.
	 */
	public interface i_msg_handler
	{
		void m_output_msg(String strp_header, String strp_sub_header, String strp_message, String strp_webshop_url, String strp_eval_extend_url);
	}

	/**
	 * Shows each message in a TryoutMessage dialog owned by the Frame that encloses the given
	 * component.
	 */
	public static class dsd_gui_awt implements i_msg_handler
	{
		private Frame dsc_parent_frame;

		public dsd_gui_awt(Component dsp_comp) {
			dsc_parent_frame = m_get_nearest_frame(dsp_comp);
		}

		@Override
		public void m_output_msg(String strp_header, String strp_sub_header, String strp_message, String strp_url_shop, String strp_url_tryout) {
			TryoutMessage dsl_msg_box = new TryoutMessage(dsc_parent_frame, strp_header, strp_sub_header, strp_message, strp_url_shop, strp_url_tryout);
			dsl_msg_box.setVisible(true);
		}

		/**
		 * Walks up the parent chain until it meets a Frame; returns null if the component is null
		 * or has no Frame above it.
		 */
		private static Frame m_get_nearest_frame(Component dsp_comp)
		{
			while ((dsp_comp != null) && (!(dsp_comp instanceof Frame))) {
				dsp_comp = dsp_comp.getParent();
			}
			return (Frame) dsp_comp;
		}
	}

	/**
	 * Set again on every m_validate call and read while the messages are built.
	 */
	static JTPKConst dss_lang_res = null;
	static boolean bos_expired = false;

	/**
	 * 	Validates the release file of the given product and shows
	 *	messages in an AWT dialog belonging to the frame of the applet.
	 *	The files are looked up in strp_dir_path.
	 */
	public static String[] isExpired(int imp_prod_id, String strp_header, Applet dsp_src_applet, String strp_dir_path)
	{
		i_msg_handler dsl_msg_box = new dsd_gui_awt(dsp_src_applet);
		// 15 is 1|2|4|8: try the .gif and then the .dat release file, load OEM URLs and read the
		// revision from the version file; without 0x10 there is no local file fallback.
		int iml_flags = 15;

		return isExpired(imp_prod_id, strp_header, null, strp_dir_path, dsl_msg_box, iml_flags);
	}

	/**
	 * 	Validates the release file of the given product using the given
	 *	message handler and flags. dsp_url_code_base is not used.
	 */
	public static String[] isExpired(int imp_prod_id, String strp_header, URL dsp_url_code_base, String strp_dir_path, i_msg_handler dsp_msg_handler, int imp_flags)
	{
		// The product key version passed on is always 1, and the code base URL is dropped.
		return m_validate(imp_prod_id, strp_header, strp_dir_path, dsp_msg_handler, imp_flags, 1);
	}

	/**
	* Validates the release file and returns:
	*	- null if not valid or expired
	*	- [0]: version of the product
	*	- [1]: release of the product
	*	- [2]: serial number of the product
	*	- [3]: revision
	*	- [4]: components
	*	- [5]: product id
	*	- [6]: expiry date (in ms), if the key expires
	*	- [7]: product key
	*/
	public static String[] m_validate(int imp_prod_id, String strp_header, String strp_dir_path, i_msg_handler dsp_msg_handler, int imp_flags, int imp_mkv)
	{
		dss_lang_res = JTPKConst.m_get_by_locale(null);
		if (dsp_msg_handler == null)
		{
			dsp_msg_handler = new dsd_console();
		}
		// At least one of bits 1 and 2 must be set, or no release file name would be tried.
		if ((imp_flags & 3) == 0)
		{
			dsp_msg_handler.m_output_msg(
				strp_header, dss_lang_res.STRC_TTL_ERROR, "Invalid flags.", null, null);
			return null;
		}

		if (strp_dir_path == null)
		{
			strp_dir_path = "";
		}

		byte[] byrl_lic_data = null;
		String strl_lic_fp;
		if ((imp_flags & 1) != 0)
		{
			// The directory is joined without a separator, so it must end with one; for example
			// "lic/" and id 102 give "lic/rel102.gif".
			strl_lic_fp = strp_dir_path + "rel" + imp_prod_id + ".gif";
			byrl_lic_data = CHM.getResourceAsByte(null, strl_lic_fp);
			if ((byrl_lic_data == null) && ((imp_flags & 0x10) != 0))
			{
				byrl_lic_data = CHM.getLFile(strl_lic_fp, 0, -1);
			}
		}
		// The .dat name is tried only when bit 2 is set and no .gif data was found or bit 1 was
		// clear.
		if ((byrl_lic_data == null) && ((imp_flags & 2) != 0))
		{
			strl_lic_fp = strp_dir_path + "rel" + imp_prod_id + ".dat";
			byrl_lic_data = CHM.getResourceAsByte(null, strl_lic_fp);
			if ((byrl_lic_data == null) && ((imp_flags & 0x10) != 0))
			{
				byrl_lic_data = CHM.getLFile(strl_lic_fp, 0, -1);
			}
		}

		if (byrl_lic_data == null)
		{
			dsp_msg_handler.m_output_msg(
				strp_header, dss_lang_res.STRC_TTL_ERROR, dss_lang_res.STRC_MSG_RELFILE_NOTFOUND, null, null);
			return null;
		}

		// Read the release.
		hlrelv4.ds_file_content dsl_licensing_data;
		try
		{
			// A null result and an IOException are both reported as a release file error, and both
			// return null.
			dsl_licensing_data = hlrelv4.m_read_release(byrl_lic_data, 0, byrl_lic_data.length);
			if (dsl_licensing_data == null)
			{
				// Release reading invalid
				dsp_msg_handler.m_output_msg(
					strp_header, dss_lang_res.STRC_TTL_ERROR, dss_lang_res.STRC_MSG_RELFILE_ERROR, null, null);
				return null;
			}
		}
		catch (IOException dsp_io_exc)
		{
			dsp_io_exc.printStackTrace();
			dsp_msg_handler.m_output_msg(
				strp_header, dss_lang_res.STRC_TTL_ERROR, dss_lang_res.STRC_MSG_RELFILE_ERROR, null, null);
			return null;
		}

		// With no header given, the product name from the release file is used instead.
		if ((strp_header == null) || (strp_header.isEmpty()))
		{
			strp_header = dsl_licensing_data.dsc_rel_info.strc_product_name;
		}

		String[] strrl_ret = new String[2];
		// The validator fills strrl_ret with the sub header [0] and the message text [1] shown
		// below.
		int iml_ret = JTRelValid.m_validate(imp_prod_id, dsl_licensing_data, false, imp_mkv, strrl_ret);

		boolean bol_must_show;
		// Codes 0, 3 and 5 show the message and continue. Codes 1 and 2 show it and mark the
		// product expired, so null is returned. Code 4 continues without a message. Any other code
		// is reported as an error.
		switch (iml_ret)
		{
		case 0:
		case 3:
		case 5:
			bos_expired = false;
			bol_must_show = true;
			break;
		case 1:
		case 2:
			bos_expired = true;
			bol_must_show = true;
			break;
		case 4:
			bos_expired = false;
			bol_must_show = false;
			break;
		default: // unexpected return value
			dsp_msg_handler.m_output_msg(
				strp_header, dss_lang_res.STRC_TTL_ERROR, "Invalid return value '" + iml_ret + "'.", null, null);
			return null;
		}

		String strl_url_shop = dss_lang_res.STRC_URL_WEBSHOP;
		String strl_url_tryout = dss_lang_res.STRC_URL_EXTEND;
		String strl_sub_header = strrl_ret[0];
		String strl_msg = strrl_ret[1];

		if ((imp_flags & 4) != 0)
		{
			// Only de, fr, zh and en are kept; for example "es" or a missing property both become
			// "en", giving "eval_en.gif".
			String strl_lang_suffix = System.getProperty("user.language");
			if (strl_lang_suffix != null)
			{
				strl_lang_suffix = strl_lang_suffix.toLowerCase(Locale.ENGLISH);
				if ((strl_lang_suffix.compareTo("de") != 0) &&
					 (strl_lang_suffix.compareTo("fr") != 0) &&
					 (strl_lang_suffix.compareTo("zh") != 0) &&
					 (strl_lang_suffix.compareTo("en") != 0))
				{
					strl_lang_suffix = "en";
				}
			}
			else
			{
				strl_lang_suffix = "en";
			}
			String strl_oem_filepath = strp_dir_path + "eval_" + strl_lang_suffix + ".gif";
			String[] strrl_oem_data = m_retrieve_oem_data(strl_oem_filepath);
			// Only the entries found in the OEM file replace the default URLs; entry [2] is not
			// used here.
			if (strrl_oem_data != null)
			{
				if (strrl_oem_data[0] != null)
				{
					strl_url_shop = strrl_oem_data[0];
				}
				if (strrl_oem_data[1] != null)
				{
					strl_url_tryout = strrl_oem_data[1];
				}
			}
		}

		String strl_revision = dsl_licensing_data.dsc_rel_info.strc_revision; // Defaultmaessig rel+rev

		// Get new revision setting back
		if ((imp_flags & 8) != 0)
		{
			// Burn in the version stuff
			String strl_new_rev = m_get_version_data(strp_dir_path + "ver" + imp_prod_id + ".gif");
			if (strl_new_rev != null)
			{
				strl_revision = strl_new_rev;
			}
		}

		// The message is shown before the expiry check, so an expired product still produces its
		// notice.
		if (bol_must_show)
		{
			dsp_msg_handler.m_output_msg(strp_header, strl_sub_header, strl_msg, strl_url_shop, strl_url_tryout);
		}

		if (bos_expired)
		{
			return null;
		}

		// Normale Werte auslesen
		String[] strrl_lic_info = new String[8];
		// Indices 0 to 3 come from the release info, except that the revision may have been
		// replaced through flag 8.
		strrl_lic_info[0] = dsl_licensing_data.dsc_rel_info.strc_version;

		strrl_lic_info[1] = dsl_licensing_data.dsc_rel_info.strc_release;

		strrl_lic_info[2] = dsl_licensing_data.dsc_rel_info.strc_serial;

		strrl_lic_info[3] = strl_revision;

		String strl_product_id = String.valueOf(dsl_licensing_data.dsc_rel_info.imc_product_id);
		strrl_lic_info[5] = strl_product_id;
		strrl_lic_info[4] = "0";
		// The test uses the product id read from the release file, not imp_prod_id.
		if (strl_product_id.equals("102"))
		{
			if ((dsl_licensing_data.dsc_key_data != null) &&
				(dsl_licensing_data.dsc_key_data.imc_version >= 4))
			{
				int iml_components = 0;
				// Variant 1 adds bits 0x30 (48) before the key's own components are ORed in. For
				// example, variant 0 with components 0x10 gives 0x10 & 0x30 != 0, so index 4
				// becomes "100351"; without either bit it stays "0".
				switch (dsl_licensing_data.dsc_key_data.imc_variant)
				{
				case 1:
					// variant 1 implies the components 0x30
					iml_components = 48;
					break;

				default:
					break;
				}
				iml_components |= dsl_licensing_data.dsc_key_data.imc_components;

				if ((iml_components & 0x30) != 0)
				{
					strrl_lic_info[4] = Integer.toString(100351);
				}
			}
		}
		else
		{
			strrl_lic_info[4] = String.valueOf(dsl_licensing_data.dsc_rel_info.imc_components);
		}

		if (imp_prod_id < 10000)
		{
			// Index 6 is set only for ids below 10000 whose key expires; otherwise it stays null.
			if (dsl_licensing_data.dsc_key_data.boc_expires)
			{
				long ill_date_in_ms = dsl_licensing_data.dsc_key_data.dsc_expiring_date.m_get_time_in_millis();
				strrl_lic_info[6] = String.valueOf(ill_date_in_ms);
			}
		}
		strrl_lic_info[7] = dsl_licensing_data.dsc_key_info.strc_key;
		return strrl_lic_info;
	}

	/**
	 * Reads the OEM properties file as a resource and returns the shop URL, the trial URL and the
	 * tryout text. An empty or missing property leaves its entry null, and a missing file returns
	 * null.
	 */
	private static String[] m_retrieve_oem_data(String strp_oem_f_path)
	{
		// The instance exists only to provide a Class for the resource lookup.
		JTrelRead dsl_this_class = new JTrelRead();
		InputStream dsl_in_stream = CHM.getResourceAsStream(dsl_this_class.getClass(), strp_oem_f_path);
		if (dsl_in_stream == null)
		{
			return null;
		}

		try
		{
			Properties dsl_props_list = new Properties();
			dsl_props_list.load(dsl_in_stream);

			String[] strrl_ret = new String[3];

			String strl_tmp = dsl_props_list.getProperty("EvalOrder", "");
			if (strl_tmp.length() > 0)
			{
				strrl_ret[0] = strl_tmp;
			}

			strl_tmp = dsl_props_list.getProperty("EvalExtend", "");
			if (strl_tmp.length() > 0)
			{
				strrl_ret[1] = strl_tmp;
			}

			strl_tmp = dsl_props_list.getProperty("tryout_text", "");
			if (strl_tmp.length() > 0)
			{
				strrl_ret[2] = strl_tmp;
			}

			return strrl_ret;
		}
		catch (IOException dsp_io_exc)
		{
			// Returning null leaves the default URLs from the language resources in place.
			Log.ds_log.m_log(null, 1000, "Error while reading OEM info.", 830203, dsp_io_exc);
			return null;
		}
	}

	/**
	 * Returns the ServicePack property from the version resource, or "0" if that property is
	 * absent, or null if the resource is not found or cannot be read.
	 */
	private static String m_get_version_data(String strp_path_ver_file)
	{
		Properties dsl_props_version;
		Class<JTrelRead> dsl_this_class = JTrelRead.class;
		InputStream dsl_in_stream = CHM.getResourceAsStream(dsl_this_class.getClass(), strp_path_ver_file);
		if (dsl_in_stream == null)
		{
			return null;
		}
		try
		{
			dsl_props_version = new Properties();
			dsl_props_version.load(dsl_in_stream);
			return dsl_props_version.getProperty("ServicePack", "0");
		}
		catch (IOException dsp_io_ex)
		{
			Log.ds_log.m_log(null, 1000, "no version-info found.", new Integer(830206), dsp_io_ex);
			return null;
		}
	}
}
