/*
 * Supplies the Ukrainian texts for a trial-version notice and its dialog as a ListResourceBundle,
 * which ResourceBundle.getBundle picks through the _uk suffix for the Ukrainian language. Callers
 * look up each entry by key. Most values are Strings, but MSG_TRYOUT holds a String array, and two
 * fragments are shaped to surround a remaining-day count. The same table also carries a local page
 * path and two web addresses.
 */
package hob.hlc.res;

import java.util.ListResourceBundle;

public class JTrelres_uk extends ListResourceBundle  // Ukrainian
{

	/**
	 * Each row pairs a key with its value, and ListResourceBundle copies the rows into a lookup
	 * map on first access. A null key or value makes that step throw NullPointerException.
	 * MSG_TRYOUT must be read with getStringArray or getObject, because getString on its array
	 * value throws ClassCastException.
	 */
	static final Object[][] contents =
		{	{	"MSG_TITLE",							"Пробна версія"												},
			{	"MSG_TRYOUT",							new String[] {	"Ви працюєте з пробною версією. Для більш детального тесту"
																,	"вам надається нижче наведений термін  дії випробування, "
																,	"протягом якого Ви можете без обмежень використовувати це повне "
																,	"функціональне програмне забезпечення.\n"
																,	"Ця пробна версія не призначена для комерційного"
																,	" використання.\n"
																,	"Будь ласка, ліцензуйте даний програмний продукт, якщо ви"
																,	"хочете використовувати його для вашої компанії.\n "
																,	"Завітайте до нас на www.vendor.example "
																, 	"_______________________________________________\n"
																,	" "												}			},

			{	"MSG_TRYOUT_REST",					"Залишилось ще"																},
			{	"MSG_TRYOUT_TAIL",					" днів для тестування!"														},
			{	"MSG_ERROR",								"У ході перевірки випускних даних сталася помилка."							},
			{	"MSG_WRONG_TIME",						"У ході перевірки випускних даних сталася помилка. Термін дії випробування є недійсним."	},
			{	"MSG_CONTINUE",						"Тестувати далі"																},
			{	"MSG_ORDER", 							"Замовити зараз"												},
			{	"MSG_EXTEND",							"Продовжити тестування"									},
			{	"MSG_CANCEL",							"Відміна"															},
			{	"MSG_FINDING_EXCEPTION",			"Браузер не знайдено: "																},
			{	"MSG_LOCALE_EXCEPTION",				"Не вдається знайти браузер: "																},
			{	"MSG_INTERRUPTED_EXCEPTION",		"InterruptedException при запуску браузера: "														},
			{	"MSG_EXCEPTION",						"Помилка: "																},

			{	"MSG_RELFILE_NOTFOUND_APPLET",	"Випускні дані не знайдені. Будь ласка, видаліть кеш браузера і знову завантажте аплет."		},
			{	"MSG_RELFILE_NOTFOUND_APPLICATION","Випускні дані не знайдені."															},
			{	"PATH_HTML_LOCAL",					"/webshop/webshop_de.htm"									},
			{	"URL_EXTEND",							"http://www.vendor.example/evaluationkey-de.htm"										},
			{	"URL_WEBSHOP",							"https://webshop.vendor.example/scripts/hauptseite.php?lang=ger"		},
		};

	/**
	 * Called by ListResourceBundle when it builds its map. A key left out here is looked up in the
	 * parent bundle instead.
	 */
	@Override
	public Object[][] getContents() {  return contents;  }

}
