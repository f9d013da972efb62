package hob.hlc.createuser.res;

import hob.tools.HashtableResourceBundle;

public class RcCreaUs_es
	extends HashtableResourceBundle
{
	protected final void getContents ()
	{
		put ("\u2000", "Aceptar"); //btn next
		// Read only when the Cancel button is built, in application mode.
		put ("\u2001", "Cerrar"); //btn close

		// Title of the application frame and of the success message box alike.
		put ("\u2010", "HOB EA  -  Generación de Usuarios"); //title
		put ("\u2011", "Crear usuario nuevo:"); //head line
		// Paragraphs here are separated by single \n, not the \n\n used in the German and English
		// versions, and \" places quotation marks inside the text.
		put ("\u2012", //infotext
			"Esta utilidad crea un nuevo usuario para ingresar a la base de datos de HOB EA - a condición de que la opción \"Permitir utileria 'Crear Nuevo Usuario''\" esté habilitada en el Administrador de HOB EA (Menú EA Server > Configurar... > Pestaña Propiedades).\nEn este diálogo complete la información necesaria para el usuario a ser creado.\nPara más información relacionado con este diálogo presione el botón \"Ayuda\".");
		// Appears only when hConnect returned a node.
		put ("\u2013", "Usuario creado exitosamente."); //success

		put ("\u2050", "HOB EA  -  Cambiar Contraseña de Usuario"); //title
		put ("\u2051", "Cambiar Contraseña:"); //head line
		put ("\u2052", //infotext
			"Esta utilería le permite cambiar la contraseña de acceso al Servidor HOB EA  -  asumiendo que está autorizado para el acceso.\n\nEspecifique sus datos de acceso en el diálogo siguiente y presione \"Acceso\". Después especifique la contraseña nueva en el diálogo siguiente.");
		put ("\u2053", "La contraseña ha sido cambiada exitosamente."); //success
		put ("\u2054",
	"Un cambio de contraseña teniendo activado la opción auto logon tiene importantes consecuencias! Antes de seguir contacte con su administrador del sistema.\nSi se cambia la contraseña, esto requiere que se cambien tambien todos los perfiles de usuario mediante HOB Startup Options Manager (puede ser necesaria su instalación).\n¿Quiere realmente cambiar la contraseña?"); //Warnhinweis
		put ("\u2060", "Error en \"Cambiar Contraseña\""); //failed
		put ("\u2061", "Excepción en hconnect.\nError Interno 7785.");
		put ("\u2062", "Excepción en getfiles.\nError Interno 7786.");
		put ("\u2063", "El método \"getfiles\" ha devuelto un puntero nulo.\nError Interno 7787.");
		put ("\u2064", "Excepción en ChngPwdDlg.\nError Interno 7788.");
		put ("\u2065", "No se encontró \"nombre distinguido\" para conectar al usuario.");
		put ("\u2066", "El  \"Nombre de Usuario\" no pudo ser resuelto por \"nombre distinguido\".");
		put ("\u2067", "Excepción en putfiles.\nError Interno 7791.");
		put ("\u2068", "Error Interno 7792.");
		put ("\u2069", "Error Interno 7793.");
		put ("\u206a", "Error Interno 7794.");
		put ("\u206b", "Error Interno 7795.");
		put ("\u206c", "Excepción en hDisconnect.\nError Interno 7796.");
		put ("\u206f", "Error no determinado (S.N.A.F.U.)."); //undetermined error

		//New passwort dialog
		put ("\u2080", "Especifique una nueva contraseña"); //titel
		put ("\u2081", "Contraseña nueva:"); //prompt
		put ("\u2082", "Reescriba la contraseña:"); //prompt
		put ("\u2083", "Aceptar"); //Button
		put ("\u2084", "Cancelar"); //Button
		put ("\u2085", "Error en la entrada de contraseña"); //error
		put ("\u2086",
"Las contraseñas no coinciden.\nLas secuencias de caracteres deben coincidir en ambos casos y son consideradas sensibles a mayúsculas."); //compare failed
		put ("\u2087", "Repita la contraseña deseada en el campo \"Reescriba la contraseña:\"."); //Hilfe
		put ("\u2088", "Error no determinado (S.N.A.F.U.)."); //undetermined error
	}
}
