/*
 * Supplies the Spanish texts for login, server-settings and password dialogs, together with
 * numbered error, status and hint messages. The class fills its content inside getContents,
 * calling the inherited put once per entry to pair a key with a text; nothing is computed. Almost
 * every key is a one-character string written as a Unicode escape, and HELPBASE is the one key
 * spelled as a plain word. An entry is identified by its key's escape value, not by any number
 * printed at the start of its text.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/**
 * Declares no fields of its own; every text reaches the inherited table through put calls in
 * getContents, its only member.
 */
public class RcHlSet_es extends HashtableResourceBundle
{
  /**
   * Protected and final, so a subclass cannot swap in its own set of texts. Every key passed to
   * put in this method is distinct, so no call here overwrites an entry made by an earlier one.
   */
  protected final void getContents ( )
  {
    // Each key is a single character, here U+0102, so a lookup has to use exactly the same escape
    // to reach this text.
    put ( "\u0102",   "HOB Mensaje"  );
    put ( "\u0200",   "Conectar a HOB Enterprise Access"  );
    put ( "\u022f",   "Crear usuario para conectar con HOB Enterprise Access"  );
    put ( "\u0230",   "Conectar a Servidor LDAP"  );
    put ( "\u0201",   "Nombre de Usuario:"  );
    put ( "\u0202",   "Contrase\u00f1a:"  );
    put ( "\u0203",   "Contrase\u00f1a nueva:"  );
    put ( "\u0204",   "Reescriba la contrse\u00f1a:"  );
    put ( "\u0205",   "Guardar contrase\u00f1a"  );
    put ( "\u020d",   "Cambiar contrase\u00f1a"  );

    put ( "\u0206",   "Contexto:"  );
    put ( "\u0207",   "Conectar al Servidor Web"  );
    put ( "\u0208",   "Direcci\u00f3n de Servidor EA:" );
    put ( "\u0209",   "Servidor de Respaldo EA:" );
    put ( "\u020a",   "N\u00famero de puerto de Servidor EA:" );
    put ( "\u020b",   "Servidores Disponibles:");
    put ( "\u020c",   "Encontrar usuario");

    put ( "\u0210",   "Acceso de Entrada"  );
    put ( "\u0211",   "Crear"  );
    put ( "\u0212",   "Cancelar"  );
    put ( "\u0213",   "Expandir >>"  );
    put ( "\u0214",   "Colapsar <<"  );
    put ( "\u0215",   "Predeterminado"  );
    put ( "\u0216",   "Mirar"  );
    put ( "\u0217",   "Seleccionar"  );
    put ( "\u0218",   "Ayuda"  );
    put ( "\u0219",   "Aceptar"  );
    put ( "\u0220", "Configuraciones para la conexi\u00f3n con el Servidor EA"  );

    // The embedded \n splits the message into two lines wherever line breaks are honoured.
    put ( "\u0222",   "Las contrase\u00f1as no coinciden.\nLas secuencias de caracteres deben coincidir en ambos casos y son consideradas sensibles a may\u00fasculas."  );
    put ( "\u0223",   "Repita la contrase\u00f1a deseada en el campo \"Reescriba la contrase\u00f1a:\"."  );
    put ( "\u0226",   "Por favor especifique un valor entero v\u00e1lido para el n\u00famero de puerto del Servidor EA."  );
    // The range 1 to 65535 appears only as wording; no value is checked in this class.
    put ( "\u0227",   "Por favor especifique un valor entero v\u00e1lido para el n\u00famero de puerto del Servidor EA cuyo valor coincida en un rango entre 1 y 65535."  );
    put ( "\u0228",   "Error no determinado (S.N.A.F.U.)."  );

    put ( "\u0231",   "Direccion de Servidor LDAP:" );
    put ( "\u0232",   "Servidor de Respaldo LDAP:" );
    put ( "\u0233",   "N\u00famero de puerto de Servidor LDAP:" );
    put ( "\u0236",   "Configuraciones para la conexi\u00f3n con el Servidor LDAP" );

    put ( "\u0300",   "Usuario" );

    // {0} marks where the error detail is placed, and the escaped quotes put literal quotation
    // marks around it; keep the braces intact when rewording.
    put ( "\u0500",   "Error al guardar los archivos.\nDetalles: \"{0}\"" );
    // Error codes in tagged form
    put ( "\u7010",   "7010 No se encontr\u00f3 el directorio 'portal.db'. " );
    put ( "\u7011",   "7011 No se encontr\u00f3 archivo con las configuraciones del servidor. " );
    // Several texts in this group end in a space or ': ', so a name, path or detail appended
    // straight after them reads correctly; keep those trailing characters when editing.
    put ( "\u7012",   "7012 El elemento no se encontr\u00f3: " );
    put ( "\u7013",   "7013 No se encontr\u00f3 archivo con las configuraciones del usuario" );
    put ( "\u7014",   "7014 Contrase\u00f1a Incorrecta" );
    // Unlike its neighbours in this group, this text carries no numeric prefix.
    put ( "\u7015",   "Acceso Abortado" );
    // Ends right after the word de, so it reads as a whole sentence only with something appended.
    put ( "\u7016",   "7016 Un Objeto ha intentado conectarse a la base de datos. Esto ya no est\u00e1 permitido desde la versi\u00f3n 1.3.00 de " );
    put ( "\u7017",   "7017 Contexto inv\u00e1lido: " );
    put ( "\u7021",   "7021 Error leyendo los archivo(s): " );
    put ( "\u7022",   "7022 Error leyendo los archivo(s), m\u00e9todo incorrecto: " );
    put ( "\u7023",   "7023 No se encontr\u00f3 nombre de archivo." );
    put ( "\u7031",   "7031 Error al escribir el(los) archivo(s): " );
    put ( "\u7032",   "7032 El archivo con \u00edndice de usuario no puede ser escrito." );
    put ( "\u7033",   "7033 La Administraci\u00f3n de Objeto no fu\u00e9 especificada." );
    put ( "\u7034",   "7034 El usuario firmado no es un administrador de objetos." );
    put ( "\u7041",   "7041 Error al eliminar el(los) archivo(s): " );
    put ( "\u7061",   "7061 Error al crear el(los) elemento(s): " );
    put ( "\u7062",   "7062 El usuario ya existe: " );
    put ( "\u7063",   "7063 No tiene autorizaci\u00f3n para ejecutar esta utilidad.\n\n(Administraci\u00f3n HOB EA > Men\u00fa Servidor EA > Configurar... Pesta\u00f1a Propiedades)" );
    put ( "\u7071",   "7071 Error al eliminar el(los) archivo(s)" );
    put ( "\u7100",   "7100 No conectado." );
    put ( "\u7101",   "7101 No tiene autorizaci\u00f3n de administrador." );
    put ( "\u7102",   "7102 Incompatibilidad en el n\u00famero de parametros." );
    put ( "\u7103",   "7103 DN no disponible: " );
    put ( "\u7104",   "7104 No se encontr\u00f3 servidor. " );
    put ( "\u7105",   "7105 Direcci\u00f3n del host desconocida : " );
    put ( "\u7106",   "7106 AID desconocido." );
    put ( "\u7107",   "7107 Valor inv\u00e1lido del par\u00e1metro " );
    put ( "\u7108",   "7108 El elemento no es de tipo Usuario o Grupo." );
    put ( "\u7109",   "7109 Class no encontrada.\n" );
    // The key's escape digits 710a differ from the code 7110 printed in the text, and keys 720a
    // and 720b show 7210 and 7211 the same way, so searching by the printed number does not find
    // the key.
    put ( "\u710a",   "7110 Cannot write attribute (read only)." );
    put ( "\u7111",   "7111 Comando incorrecto o desconocido ");
    put ( "\u7112",   "7112 Este comando no esta soportado para una conexion LDAP ");
    put ( "\u7113",   "7113 Conexi\u00f3n abortada (posiblemente debido a un problema SSL/TLS)" );
    put ( "\u7114",   "7114 Debe estar conectado para realizar este comando." );
    put ( "\u7115",   "7115 La versi\u00f3n del cliente es m\u00e1s alta que la versi\u00f3n del servidor. Actualiza la versi\u00f3n del servidor al menos a la versi\u00f3n del cliente.");
    put ( "\u7116",   "7116 La ra\u00edz base especificada en las opciones de inicio no existe.");
    put ( "\u7117",   "7117 La extensi\u00f3n HOB LDAP requerida para conectarse con un servidor LDAP no est\u00e1 disponible.\n\u00bfDesea instalarla ahora?");
    // {0} stands for the directory name shown between literal quotes, and the \n puts the
    // explanation on a second line.
    put ( "\u7118",   "7118 No se encontraron las configuraciones de usuario en el Servidor WEB.\n El directorio \"{0}\" probablemente no est\u00e1 definido como un directorio virtual en su Servidor Web.");
    put ( "\u7119",   "7119 Ha fallado la conexi\u00f3n LDAP. ");
    // Carries two placeholders, {0} for the client version and {1} for the server version, in that
    // order as the sentence reads.
    put ( "\u711a",   "711A La version del cliente ({0}) es incompatible con la version del servidor ({1}). Actualice la versi\u00f3n del cliente.");
    put ( "\u7120",   "7120 El elemento no es de tipo 'Usuario'");
    put ( "\u7121",   "7121 El elemento no es de tipo 'Grupo'.");

    put ( "\u7200",   "7200 No se puede conectar al RACF." );
    put ( "\u7201",   "7201 El ID de usuario contiene caracteres inv\u00e1lidos o es demasiado largo." );
    put ( "\u7202",   "7202 La contrse\u00f1a contiene caracteres inv\u00e1lidos o es demasiado larga." );
    put ( "\u7203",   "7203 La contrse\u00f1a nueva contiene caracteres inv\u00e1lidos o es demasiado larga." );
    put ( "\u7204",   "7204 El usuario es inv\u00e1lido o no est\u00e1 en la base de datos RACF." );
    put ( "\u7205",   "7205 Contrase\u00f1a inv\u00e1lida." );
    put ( "\u7206",   "7206 Contrase\u00f1a nueva inv\u00e1lida." );
    put ( "\u7207",   "7207 La contrase\u00f1a expir\u00f3, se necesita una contrse\u00f1a nueva." );
    put ( "\u7208",   "7208 Error RACF con estatus." );
    put ( "\u7209",   "7209 Etiqueta desconocida." );
    // Printed as 7210 under key 720a, the same split between key and displayed code as at key
    // 710a.
    put ( "\u720a",   "7210 ID de correlaci\u00f3n incorrecto." );
    put ( "\u720b",   "7211 Funci\u00f3n desconocida." );

    put ( "\u7250",   "7250 El tama\u00f1o del nombre de usuario debe ser menor o igual a 8 caracteres." );
    put ( "\u7251",   "7251 El tama\u00f1o de la contrase\u00f1a debe ser menor o igual a 8 caracteres." );
    put ( "\u7252",   "7252 El tama\u00f1o de la contrase\u00f1a nueva debe ser menor o igual a 8 caracteres." );
    put ( "\u7253",   "7253 ID de correlaci\u00f3n inv\u00e1lido." );
    // The leading \n starts this message on a fresh line when it follows other text.
    put ( "\u7254",   "\n7254 Tiempo de espera excedido." );

    // {0} is the old root name and {1} the new one, each shown between literal quotes.
    put ( "\u7300",   "El elemento ra\u00edz fu\u00e9 renombrado de \"{0}\" a \"{1}\"." );
    // Also opens with \n, so the hint begins on its own line below whatever message precedes it.
    put ( "\u7301",   "\nPuede insertar una contrase\u00f1a nueva si deshabilita la opci\u00f3n de inicio \"Acceso Autom\u00e1tico\" (Men\u00fa Utiler\u00edas>Opciones de Inicio...>Opciones). Atenci\u00f3n: esta configuraci\u00f3n podr\u00eda no ser cambiada despu\u00e9s, de otra manera el acceso fallar\u00e1. Para mantener la funci\u00f3n de Acceso Autom\u00e1tico su administrador del sistema deber\u00e1 cambiar su contrase\u00f1a para accesar a HOB Enterprise Access." );
    // Ends in ': ' so the text reported by the other side can follow directly.
    put( "\u7302",    "Remote peer reports: ");


    // handle RADIUS error
    put ( "\u7340", "El servidor RADIUS ha rechazado el acceso.");
    // These RADIUS entries carry no numeric prefix, unlike the coded errors above them.
    put ( "\u7341", "El servidor RADIUS ha hecho un desaf\u00edo.");
    put ( "\u7342", "Esto no se soporta con la opci\u00f3n de inicio \"Acceso Autom\u00e1tico\".");

    // {0} receives the user name, displayed inside literal quotes.
    put ( "\u7350", "Servidor EA - RADIUS: El valor de Hash no coincide. El usuario \"{0}\" puede haber firmado m\u00faltiples veces.");
    put ( "\u7351", "Servidor EA - RADIUS: El valor de Hash ha expirado; se requiere que vuelva a accesar.");
    put ( "\u7352", "Servidor EA - RADIUS: No se encontr\u00f3 usuario en el almacenamiento de usuarios.");


    put ( "\u7773",   "7773 The user must reset his password." );


    // Both start-options texts end in a space, leaving room for appended detail.
    put ( "\u8000",   "El archivo con las Opciones de Inicio no se ha encontrado. " );
    put ( "\u8001",   "El archivo con las Opciones de Inicio se ha corrompido. " );
    // Leading and trailing spaces let this fragment sit between two other pieces of text without
    // extra spacing.
    put ( "\u0229",   " Conectando a " );
    put ( "\u8003",   "Conectando al Servidor de Respaldo LDAP." );

    // Four literals joined with + form one constant string; each of the first three ends in \n, so
    // it shows as four lines.
    put ( "\u8050",   "La comunicaci\u00f3n con el Servidor de Medici\u00f3n ha fallado.\n"+
                      "Esta sesi\u00f3n no puede ser registrada por la Administraci\u00f3n de licencias HOB.\n"+
                      "Para mayores detalles vea la Consola de Java.\n"+
                      "Informe de esto a su administrador de sistema.");

    put ( "\u8051",   "Consejo: Verifique si 'Users statistics' est\u00e1 activado en el Servidor EA." );

    put ( "\u8099",   "Usted tiene que establecer una conexion segura SSL con Microsoft Active Directory para crear un usuario y asignarle una contrase\u00f1a." );


    put ( "\u8100",  "HOB EA est\u00e1 ejecut\u00e1ndose actualmente en modo a prueba de fallos. Los cambios no podr\u00e1n ser guardados, porque la conexi\u00f3n al servidor de almacenamiento se ha interrumpido."  );

    // The only key that is a plain word rather than an escape; its value is a relative path ending
    // in a slash, so a page name can be appended as is.
    put ( "HELPBASE", "help/en/shared/" );
    
    // Trailing spaces here and in the next three texts keep appended detail from running into the
    // wording.
    put ( "\u9005", "Fall\u00f3 el cambio de contrase\u00f1a:  " );
    put ( "\u9006", "Nombre de Usuario no puede ser vacio " );
    put ( "\u9007", "Nombre de usuario no coincide ");
    put ( "\u9008", "Contrase\u00f1a antigua no coincide " );
    put ( "\u9000", "Autenticaci\u00f3n a trav\u00e9s de IBM-RACF" );
    put ( "\u9001", "Escriba una nueva contrase\u00f1a." );
    put ( "\u9002", "Escriba una contrase\u00f1a." );
    put ( "\u9003", "Entrada inv\u00e1lida para IBM-RACF" );
    // Built from five joined literals; the doubled spaces inside them are kept as written, and the
    // \n starts the second sentence on a new line.
    put ( "\u9004", "El componente \"Enterprise Access\" est\u00e1 sujeto a cargos. "
                  + "Contacte a su representante de  HOB para obtener informaci\u00f3n "
                  + "acerca de la compra. \nPuede usar por el momento  "
                  + "\"Administrador de Opciones de Inicio\" "
                  + "(pesta\u00f1a Modelo de Conexi\u00f3n) para configurar la conexi\u00f3n Enterprise Access usando \"WEB-Profile\" o \"Local\"" );

    // for UWT
    put ( "\u9020", "No se encontr\u00f3 HOB UWT en \"InstallDir/bin/nuwt\"" );
    // {0} receives the system error text; each \n starts a new line, so the error and the cause
    // show on separate lines.
    put ( "\u9021", "\u00a1La ejecuci\u00f3n de HOB UWT ha fallado!"+
                    " \n Error de Sistema: \"{0}\""+
                    " \n Causa: verifique que est\u00e9n disponibles las librer\u00edas GNU C versi\u00f3n 2.2.4 y GNU GCJ versi\u00f3n 2.95");
 
    // These entries sit outside their numeric groups; where a put appears in the method has no
    // bearing on its key.
    put ( "\u7035", "7035 Derechos de Acceso Insuficientes ");
    put ( "\u7036","7036 Credenciales Inv\u00e1lidas");
    // Begins with a comma and a space, so it reads correctly only when appended to another
    // message.
    put ( "\u8004",", para buscar un Administrador");

  }

}
