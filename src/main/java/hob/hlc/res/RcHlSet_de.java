/*
 * Supplies the German texts for the HOB Enterprise Access login, server-settings and error dialogs
 * as key/value pairs. getContents stores every entry through the inherited put. Most keys are
 * one-character strings written as Unicode escapes; the one plain key is HELPBASE. The same keys
 * appear in the English table, so a key added here needs a matching entry there. Some values carry
 * {0}/{1} placeholders, or end in ": " or mid-sentence, and only read as complete once other text
 * is filled in or appended.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/**
 * German definition file
 *
 */
public class RcHlSet_de extends HashtableResourceBundle {

  protected final void getContents() {
    put("\u0102", "HOB Nachricht");

    // Window captions for connecting to the EA server or an LDAP server, and for creating a user.
    put("\u0200", "Verbinden zu HOB Enterprise Access");
    put("\u022f", "Benutzer erstellen f\u00fcr Verbindung zu HOB Enterprise Access");
    put("\u0230", "Verbinden zu LDAP-Server");

    // Field labels end in a colon; the 021x entries that follow are button captions.
    put("\u0201", "Benutzername:");
    put("\u0202", "Passwort / PIN:");
    put("\u0203", "Neues Passwort:");
    put("\u0204", "Passwort wiederholen:");
    put("\u0205", "Passwort speichern");
    put("\u020d", "Passwort \u00e4ndern");
    put("\u0206", "Kontext:");

    put("\u0207", "Verbinden zu Web-Server");
    put("\u0208", "EA-Server-Adresse:");
    put("\u0209", "Ersatz-EA-Server:");
    put("\u020a", "EA-Server-Portnr.:");
    put("\u020b", "Verf\u00fcgbare Server:");

    put("\u020c", "Benutzer suchen");

    put("\u0210", "Anmelden");
    put("\u0211", "Erstellen");
    put("\u0212", "Abbrechen");
    // Paired captions: "Erweitert >>" and "Reduziert <<" read as the two states of one
    // expand/collapse toggle.
    put("\u0213", "Erweitert >>");
    put("\u0214", "Reduziert <<");
    put("\u0215", "Standard");
    put("\u0216", "Suchen...");
    put("\u0217", "W\u00e4hlen");
    put("\u0218", "Hilfe");
    put("\u0219", "OK");

    put("\u0220", "Einstellungen f\u00fcr EA-Server-Verbindung");
    // The three literals form one string at compile time; the \n splits it into a short statement
    // and an explanation.
    put("\u0222", "Passw\u00f6rter nicht identisch.\nVergewissern " +
      "Sie sich, dass beide Passw\u00f6rter identisch sind und in der " +
      "Schreibweise (Gro\u00df-/Kleinschreibung) exakt \u00fcbereinstimmen.");
    put("\u0223", "Wiederholen Sie das gew\u00fcnschte Passwort unter \"Passwort wiederholen:\".");

    put("\u0226", "Geben Sie eine g\u00fcltige ganze Zahl f\u00fcr die EA-Server-Portnr. an.");
    // The stated range of 1 to 65535 is the full range of TCP port numbers; the English text under
    // the same key states the same bounds.
    put("\u0227", "Geben Sie eine g\u00fcltige ganze Zahl f\u00fcr die EA-Server-Portnr. an, die zwischen 1 und 65535 liegt.");

    put("\u0228", "Unbestimmter Fehler (S.N.A.F.U.).");

    put("\u0231", "LDAP-Server-Adresse:");
    put("\u0232", "Ersatz-LDAP-Server:");
    put("\u0233", "LDAP-Server-Portnr.:");

    put("\u0236", "Einstellungen f\u00fcr LDAP-Server-Verbindung");

    put("\u0300", "Benutzer");

    // {0} is a placeholder that must be filled with the error details before display.
    put("\u0500", "Fehler beim Speichern der Dateien.\nDetails: \"{0}\"");

    put("\u7010", "7010 'portal.db' Verzeichnis nicht gefunden. ");
    put("\u7011", "7011 Datei mit Server-Einstellungen nicht gefunden. ");
    put("\u7012", "7012 Element nicht gefunden: ");
    put("\u7013", "7013 Datei mit Benutzereinstellungen nicht gefunden");
    put("\u7014", "7014 Falsches Passwort");
    // Unlike its neighbours, this text prints no leading code number.
    put("\u7015", "Anmeldevorgang abgebrochen");
    // The text ends mid-sentence after "von ", so it only reads whole with further text appended.
    put("\u7016", "7016 Objekt versuchte sich an die Datenbank anzumelden. Dies ist nicht " +
                  "mehr erlaubt seit Version 1.3.00 von ");
    put("\u7017", "7017 Ung\u00fcltiger Kontext: ");
    put("\u7021", "7021 Fehler beim Lesen der Datei(en): ");
    put("\u7022", "7022 Fehler beim Lesen der Datei(en), falsche Methode: ");
    put("\u7023", "7023 Kein Dateiname angegeben.");
    put("\u7031", "7031 Fehler beim Schreiben der Datei(en): ");
    put("\u7032", "7032 Datei mit Benutzerindex kann nicht geschrieben werden.");
    put("\u7033", "7033 Keine Objektverwaltung angegeben.");
    put("\u7034", "7034 Angemeldeter Benutzer ist nicht der Verwalter des Objekts.");
    put("\u7041", "7041 Fehler beim Loeschen der Datei: ");
    put("\u7061", "7061 Fehler beim Erstellen von Elementen ");
    put("\u7062", "7062 Benutzer bereits vorhanden: ");
    put("\u7063", "7063 Keine Berechtigung zum Ausf\u00fchren dieses Dienstprogramms!\n\n" +
                  "(HOB EA Administration > Men\u00fc EA Server > Konfigurieren... > Registerkarte Eigenschaften)");
    put("\u7071", "7071 Fehler beim Loeschen von Elementen");
    put("\u7100", "7100 Keine Verbindung.");
    put("\u7101", "7101 Keine Administratorrechte ");
    put("\u7102", "7102 Parameteranzahl stimmt nicht \u00fcberein.");
    put("\u7103", "7103 DN nicht vorhanden: ");
    put("\u7104", "7104 Verbindung fehlgeschlagen. ");
    put("\u7105", "7105 Unbekannte Host-Adresse : ");
    put("\u7106", "7106 Unbekannte AID.");
    put("\u7107", "7107 Ungueltiger Wert f\u00fcr Parameter ");
    put("\u7108", "7108 Element ist nicht vom Typ 'Benutzer' oder 'Gruppe'.");
    put("\u7109", "7109 Datei nicht gefunden.\n");
    put("\u710a", "7110 Attribut kann nicht geschrieben werden (gesch\u00fctzt).");
    put("\u7111", "7111 Unbekannter oder falscher Befehl ");
    put("\u7112", "7112 Dieser Befehl wird nicht unterst\u00fctzt im Falle einer LDAP -Verbindung ");
    put("\u7113", "7113 Verbindung wurde abgebrochen (eventuell SSL/TLS-Problem)");
    put("\u7114", "7114 Sie m\u00fcssen angemeldet sein um diesen Befehl ausf\u00fchren zu k\u00f6nnen.");
    put("\u7115", "7115 Client-Version ist aktueller als Server-Version. Server-Version mindestens auf Client-Version aktualisieren.");
    put("\u7116", "7116 Angegebene Base-Root in Startoptionen ist nicht vorhanden.");
    put("\u7117", "7117 Die HOB LDAP-Erweiterung zur korrekten Anbindung an einen LDAP-Server ist nicht vorhanden.\n" +
                  "M\u00f6chten Sie sie jetzt installieren?");
    put("\u7118", "7118 Benutzereinstellungen am WEB-Server nicht gefunden.\n " +
                  "Eventuell wurde das Verzeichnis \"{0}\" nicht freigegeben.");
    put("\u7119", "7119 LDAP-Verbindung gescheitert. ");
    put("\u711a", "711A Client-Version ({0}) ist inkompatibel mit der Server-Version ({1}). Client-Version aktualisieren.");
    put("\u7120", "7120 Element ist nicht vom Typ 'Benutzer'.");
    put("\u7121", "7121 Element ist nicht vom Typ 'Gruppe'.");

    //RACF return codes
    put("\u7200", "7200 Keine Verbindung zu RACF.");
    put("\u7201", "7201 Benutzer-ID enth\u00e4lt ung\u00fcltige Zeichen oder ist zu lang.");
    put("\u7202", "7202 Altes Passwort enth\u00e4lt ung\u00fcltige Zeichen oder ist zu lang.");
    put("\u7203", "7203 Neues Passwort enth\u00e4lt ung\u00fcltige Zeichen oder ist zu lang.");
    put("\u7204", "7204 Benutzer-ID ung\u00fcltig oder nicht in RACF-Datenbank.");
    put("\u7205", "7205 Passwort ist ung\u00fcltig.");
    put("\u7206", "7206 Neues Passwort ist ung\u00fcltig.");
    put("\u7207", "7207 Passwort ist abgelaufen, neues Passwort erforderlich.");
    put("\u7208", "7208 RACF-Fehler mit Statusmeldung.");
    put("\u7209", "7209 Unbekannter Tag.");
    put("\u720a", "7210 Falsche Korrelations-ID.");
    put("\u720b", "7211 Unbekannte Funktion.");

    //RACF return value
    put("\u7250", "7250 L\u00e4nge der Benutzer-ID darf 8 Zeichen nicht \u00fcberschreiten.");
    put("\u7251", "7251 L\u00e4nge des Passwortes darf 8 Zeichen nicht \u00fcberschreiten.");
    put("\u7252", "7252 L\u00e4nge des neuen Passwortes darf 8 Zeichen nicht \u00fcberschreiten.");
    put("\u7253", "7253 Ung\u00fcltige Korrelations-ID.");
    // The leading \n puts this text on its own line when it follows other text.
    put("\u7254", "\n7254 Zeit\u00fcberschreitung.");

    // {0} is the old name of the root item and {1} the new one.
    put("\u7300", "Stammelement umbenannt von \"{0}\" nach \"{1}\".");
    // Starts with a line break so it can follow another message. It explains how to get around
    // auto-logon when a new password is needed.
    put("\u7301", "\nSie k\u00f6nnen ein neues Passwort angeben, wenn Sie die Startoption " +
          "\"Automatische Anmeldung\" deaktivieren (Men\u00fc Extras>Startoptionen...>Optionen). " +
          "Achtung: diese Einstellung darf danach keinesfalls ge\u00e4ndert werden, da sonst die " +
          "Anmeldung zwangsl\u00e4ufig scheitert. Um die automatische Anmeldung beizubehalten, " +
          "muss Ihr Systemadministrator Ihr Passwort f\u00fcr die Anmeldung an HOB Enterprise Access \u00e4ndern.");
    put("\u7302", "Antwort der Gegenstelle: ");
    put("\u7340", "RADIUS Server weist die Anmeldung ab.");
    put("\u7341", "RADIUS Server fordert eine Eingabe.");
    put("\u7342", "Dies wird bei Startoption \"Automatische Anmeldung\" nicht unterst\u00fctzt.");
    // {0} is the user name.
    put("\u7350", "EA Server - RADIUS: Hashwert stimmt nicht. Eventuell ist der Benutzer \"{0}\" mehrfach angemeldet.");
    put("\u7351", "EA Server - RADIUS: Hashwert-G\u00fcltigkeitsdauer ausgelaufen; Neu-Anmeldung erforderlich.");
    put("\u7352", "EA Server - RADIUS: Benutzer nicht gefunden im Benutzerspeicher.");
    put("\u7773", "7773 Der Benutzer muss sein Passwort neu setzen.");

    // Strings regarding reading of Startoptions
    put("\u8000", "Datei mit Startoptionen nicht gefunden. ");
    put("\u8001", "Datei mit Startoptionen fehlerhaft. ");
    // The leading spaces and the missing object ("Verbindungsaufbau mit") show this text is joined
    // with other text, such as a target name.
    put("\u0229", "  Verbindungsaufbau mit");
    put("\u8003", "Verbindungsaufbau zum Ersatz-LDAP-Server.");

    //Metering
    put("\u8050", "Kommunikation mit Metering Server ist gescheitert.\n" +
          "Die Session kann daher nicht von der HOB Lizenzverwaltung erfasst werden.\n" +
          "Eine detaillierte Fehlerbeschreibung erhalten Sie auf der Java-Konsole.\n" +
          "Bitte informieren Sie ihren Systemadministrator.");
    put("\u8051", "Hinweis: \u00dcberpr\u00fcfen Sie, ob 'Benutzerstatistik' am EA Server aktiviert ist.");

    //SSL warning
    put("\u8099", "Sie ben\u00f6tigen eine SSL-gesicherte Verbindung zu Microsoft Active Directory, um einen Benutzer anzulegen und sein Passwort zu setzen.");
    put("\u8100", "HOB EA wird momentan im ausfallsicheren Modus ausgef\u00fchrt. Die aktuellen \u00c4nderungen k\u00f6nnen zur Zeit nicht gespeichert werden, da die Verbindung zu dem Server unterbrochen ist, auf dem die Einstellungen abgelegt sind.");

    // A relative path, not a message. Its trailing "/" lets a help file name be appended directly;
    // only the language segment differs from the English value.
    put("HELPBASE", "help/de/shared/");

    put("\u9005", "Passwort \u00e4ndern gescheitert:  ");

    // user input
    put("\u9006", "Benutzername darf bicht leer sein ");
    put("\u9007", "Benutzername stimmt nicht \u00fcberein ");
    put("\u9008", "Altes Passwort stimmt nicht \u00fcberein ");

    put("\u9000", "Authentifizierung mittels IBM-RACF");
    put("\u9001", "Geben Sie ein neues Passwort ein.");
    put("\u9002", "Geben Sie ein Passwort ein.");
    put("\u9003", "Fehlerhafte Eingabe f\u00fcr IBM-RACF");

    put("\u9004", "Die Komponente \"Enterprise Access\" ist kostenpflichtig. Bei Interesse wenden Sie " +
          "sich an eine HOB-Gesch\u00e4ftsstelle. \n Alternativ k\u00f6nnen Sie mit Hilfe des " +
          "\"Startoptionen-Managers\" (Registerkarte Verbindungsmodell) die Verbindung auf \"WebProfil\" bzw. " +
          "auf \"Lokal\" umstellen.");

    put("\u9020", "HOB UWT nicht gefunden in \"InstallDir/bin/nuwt\"");
    // {0} is the system error text.
    put("\u9021", "Ausf\u00fchren von HOB UWT gescheitert! \n Systemfehler: " +
          "\"{0}\" \n M\u00f6gliche Ursache: Bibliotheken GNU C Version 2.2.4 und GNU GCJ Version 2.95 fehlen!");

    put("\u7035", "7035 Unzureichende Zugriffsrechte");
    put("\u7036", "7036 Ung\u00fcltige Anmeldedaten");

    // Begins with ", " so it continues a preceding text rather than standing alone.
    put("\u8004", ", f\u00fcr Such-Administrator");
  }

}
