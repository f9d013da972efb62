/*
 * Supplies the Chinese texts for the SSL password and PIN dialogs by putting each text under the
 * single-character keys shared with the other RcDyn_ locale classes.
 */
package hob.comm.res;

import hob.tools.HashtableResourceBundle;

public class RcDyn_zh extends HashtableResourceBundle {

	/* (non-Javadoc)
	 * @see hob.tools.HashtableResourceBundle#getContents()
	 */
	
		protected final void getContents() {

		// Labels for the confirm and cancel buttons.
		put("\u0100", "确定");
		put("\u0101", "取消");


		put("q","J-Term SSL");
		put("r","HOBLink Secure:");
		put("s","给SSL设置输入密码:");
		put("t","HOBLINK J-Term - SSL密码:");
		put("u","保存密码");
		put("w","HOBLink Secure 密码");
		put("y","SECURE.gif");
		
		// Error and status messages; those ending in a colon and space are prefixes for appended
		// detail.
		put("\u0116","没有密码");
		put("\u0117","错误: 密码文件格式无效");
		put("\u0118","错误: 密码无效");
		put("\u0119","错误: 不能保存密码");
		put("\u011a","错误: 密码不能转换");
		put("\u011b","HOBLink Secure初始化失败");
		put("\u011c","HOBLink Secure错误: ");
		put("\u011d","读取失败");
		put("\u011e","不能获取监听socket: ");
		
		// The certificate window title and the PIN texts stay in English.
		put("\u0124","HOB - Untrusted server certificate for SSL connection");
		put("\u0125", "HOB Secure - Enter PIN");
		put("\u0126", "Enter PIN");

	}
}
