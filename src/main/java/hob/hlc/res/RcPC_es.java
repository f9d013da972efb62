/*
 * Supplies the Spanish texts of a resource bundle through put, keyed by single characters written
 * as Unicode escapes. Its set of keys matches the English and French bundles, and its split
 * fragments line up with theirs so that the same calling code can join them around runtime values.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

public class RcPC_es extends HashtableResourceBundle
{
	protected final void getContents() {

		 // buttons
		put("\u0100","Configurar");
		put("\u0101","Aceptar");
		put("\u0102","Cancelar");
		// others
		put("\u0103","Conectado con"); // e.g. company1.<project1> connected to ...

		//	objects
		put("\u01a0","Organización");
		put("\u01a1","Contenedor");
		put("\u01a2","Grupo");
		put("\u01a3","Usuario");
		put("\u01a4","Objeto/Gateway");


		// ---------- CPConfig -----------------------
		put("\u1000","Configuración HOB EA");
		put("\u1001","Aplicación:");
		put("\u100a","Cerrar");
		// The two literals are joined at compile time into one constant string; the trailing "para
		// " leaves room for the value that the one-character period entry after it closes.
		put("\u100e","Seleccione una aplicación que será configurada "+
		        "para ");  // " ... <bottle>."
		put("\u100f",".");
		put("\u1020","Por favor especifíque el directorio de instalación "+
		        "para HOB EA.");
		put("\u1150","Error de configuración del navegador");
		// Ends with a newline so that the next fragment, the menu hint, starts on a new line of
		// the same message.
		put("\u1151","No está disponible un navegador predeterminado"+
		        " para usar la ayuda."+"\n");
		put("\u1152","Seleccione \"");
		put("\u1153","\" del menú de ayuda."+"\n");
		put("\u1154","Mensaje de Excepción:"+"\n");
		put("\u1155","Navegador actual...");
		put("\u1157","Excepción, el navegador no se encontró: ");
		put("\u1158","Ocurrió InterruptedException "+
		        "mientras se lanzaba el navegador: ");

		// The leading colon and line break mean any text put before this entry stays on its own
		// line.
		put("\ua000",":\n<null>-Puntero");
		//		makro file
		put("\ua101","no se pudo leer del archivo \"");
		put("\ua102","\"");
		// get project
		put("\ua103","No se encontró un projecto con la etiqueta especificada:");
		// ---------- end CPConfig ---------------------

		// ---------- general --------------------------
		put("\ub4ff","Disculpe:  está en construcción...");
		// Opens a quote for a file name; the next entry starts with the closing quote and finishes
		// the sentence.
		put("\ub50b","El formato del archivo \"");
		put("\ub50c","\" es inválido."+"\n"+"Una configuración no es posible .");
		put("\ub519","Ha fallado el intento de conectarse a la base de datos."+
		        "\n"+"Error: ");
		put("\ub51a",".\nNo tendrá una conexión a la base de datos.");
		put("\ub521","Ha fallado el intento de desconectarse a la base de datos."+
		        "\n"+"Error: ");
		put("\ub522",".\nLa ejecución será detenida.");
		put("\ub527","El error fatal ");
		put("\ub528"," ha ocurrido."+"\n"+"La ejecución será detenida.");
		put("\ub529","El error interno ");
		// Continues the internal-error text from the entry above it, although its key falls in the
		// low range.
		put("\u0201"," ha ocurrido:"+"\n");
		put("\ub52a","Una excepción ha ocurrido."+
		        "\n"+"Error: ");
		put("\ub52b",".\n"+"Excepción: ");
		put("\ub52c","¿Está seguro de que quiere salir?");

		// ---------- end general ----------------------
		// ---------- HOBLogin -------------------------
		put("\ub538","Ha intentado conectarse como administrador \"");
		// Begins with the closing quote and period for the administrator name opened by the
		// previous entry, then adds two lines of explanation.
		put("\ub539","\"."+
		        "\n"+"No hay productos disponibles para este administrador."+
		        "\n"+"Usted no tendrá una conexión con la base de datos.");
		put("\ub53a","La aplicación no pudo encontrar los archivos requeridos."+"\n");
		put("\ub53b","No es posible configurar.");
		// ---------- end HOBLogin ---------------------

		// ---------- HOBMonitor ---------------------
		put("\ub570","El HOB ProxyServer solo puede ser configurado "+
		        "por objetos.");
	}
}
