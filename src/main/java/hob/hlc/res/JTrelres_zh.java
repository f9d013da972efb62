/*
 * Chinese counterpart of the trial-version texts, chosen by getBundle through the _zh suffix and
 * keyed like the Ukrainian bundle. MSG_TRYOUT is again a String array whose lines, ending in an
 * empty string, are meant to be shown in order.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

public class JTrelres_zh extends ListResourceBundle  // Chinese
{
	/**
	 * MSG_TRYOUT_REST and MSG_TRYOUT_TAIL are meant to wrap the day count: with 5 days left, the
	 * rest string, then 5, then the tail form one sentence.
	 */
	static final Object[][] contents =
		{	{	"MSG_TITLE",							"测试版"												},
			{	"MSG_TRYOUT",							new String[] {	"您使用的是测试版，您可以在试用期内免费并"
																,	"无限制的使用该软件。\n"
																, "本测试版本严禁用于商业用途。\n"
																, "未经授权而使用或者复制该软件或其中的一部分"
																, "是违法的。这是可以追究民法和刑法责任的，您"
																, "有可能会受到严重的法律制裁。如果该软件将用"
																, "于商业用途，请您注册它。该软件的许可版可以"
																, "直接从Vendor公司或从一个经Vendor公司授权的发行人"
																, "购买。\n"
																,	"请访问我们的网站：www.vendor.example "
																, 	"________________________________________\n"
																,	""												}			},

			{	"MSG_TRYOUT_REST",					"本测试版本的试用期还剩 "								},
			{	"MSG_TRYOUT_TAIL",					" 天"													},
			{	"MSG_ERROR",			"在检查版本信息时发生错误。"							},
			{	"MSG_WRONG_TIME",	"在检查版本信息时发生错误，试用期已无效."							},
			{	"MSG_CONTINUE",	"继续测试"											},
			{	"MSG_ORDER",		"现在订购"										},
			{	"MSG_EXTEND",		"延长试用期"									},
			{	"MSG_CANCEL",		"取消"												},
			{	"MSG_FINDING_EXCEPTION",	"在寻找浏览器时发生异常"},
			{	"MSG_LOCALE_EXCEPTION",		"找不到本地浏览器"},
			{	"MSG_INTERRUPTED_EXCEPTION","启动浏览器时发生异常中断: "},
			{	"MSG_EXCEPTION",			"异常: "												},

			{	"MSG_RELFILE_NOTFOUND_APPLET",
				"浏览器缓存不够空间, 请删除浏览器缓存然后刷新applet。"		},
			{	"MSG_RELFILE_NOTFOUND_APPLICATION",
				"没找到许可版文件。"							},
			{	"PATH_HTML_LOCAL",			"/webshop/webshop_en.htm"},
			{	"URL_EXTEND",				"http://www.vendor.example/evaluationkey-en.htm"				    	},
			{	"URL_WEBSHOP",				"http://www.vendorsoft.example/shop"			 },
		};

	/**
	 * Returns the static table that ListResourceBundle turns into its key map on first lookup.
	 */
	@Override
	public Object[][] getContents() {  return contents;  }

}
