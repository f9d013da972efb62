package hob.hlc.createuser.res;

import hob.tools.HashtableResourceBundle;

public class RcCreaUs_de
	extends HashtableResourceBundle
{
	protected final void getContents ()
	{
		// Labels the Create button in both modes, so "Weiter" sits where the English bundle has
		// "OK".
		put ("\u2000", "Weiter"); //btn next
		// Read only in application mode, where the Cancel button is shown.
		put ("\u2001", "Beenden"); //btn close
		// Serves both as the frame title in application mode and as the title of the success
		// message box.
		put ("\u2010", "HOB EA  -  Benutzer erstellen"); //title
		put ("\u2011", "Neuen Benutzer erstellen:"); //head line
		// \n\n separates the two paragraphs, single \n breaks the later lines, and \" puts
		// quotation marks inside the Java string.
		put ("\u2012", //infotext
			"Dieses Programm erstellt einen neuen Benutzer für den Zugang zur HOB Enterprise Access-Datenbank - vorausgesetzt die Option \"Diensprogramm 'Neuen Benutzer erstellen' zulassen\" in HOB EA Administration ist aktiviert (Menü EA-Server > Konfigurieren... > Registerkarte Eigenschaften).\n\nErgänzen Sie im folgenden Dialog die Angaben, die zum Erstellen des Benutzers verlangt werden.\nMehr Informationen zum Dialog erhalten Sie durch Klicken auf dessen Schaltfläche \"Hilfe\".");
		// Shown only after hConnect returns a node.
		put ("\u2013", "Benutzer erfolgreich angelegt."); //success
		put ("\u2050", "HOB EA  -  Benutzer-Passwort ändern"); //title
		put ("\u2051", "Passwort ändern:"); //head line
		put ("\u2052", //infotext
			"Verwenden Sie dieses Programm, um Ihr Passwort für den Zugang zum HOB EA-Server zu ändern  -  vorausgesetzt Sie sind zugangsberechtigt.\n\nGeben Sie im folgenden Dialog die Anmeldedaten ein und klicken Sie \"Anmelden\". Geben Sie dann das neue Passwort im anschließenden Dialog an.");
		put ("\u2053", "Passwort erfolgreich geändert."); //success
		put ("\u2054",
	"Die Passwortänderung bei automatischer Anmeldung hat weitreichende Folgen! Setzen Sie sich diesbezüglich unbedingt mit Ihrem Systemadministrator in Verbindung.\nWird das Passwort geändert, zieht dies eine Änderung aller mit dem HOB Startoptionen-Manager (evtl. Installation erforderlich) erstellten Benutzerprofile nach sich.\nMöchten Sie die Passwortänderung wirklich durchführen?"); //Warnhinweis
		put ("\u2060", "Fehler in \"Passwort ändern\""); //failed
		put ("\u2061", "Exception in hconnect.\nInterner Fehler 7785.");
		put ("\u2062", "Exception in getfiles.\nInterner Fehler 7786.");
		put ("\u2063", "Die Methode \"getfiles\" lieferte einen \"null pointer\".\nInterner Fehler 7787.");
		put ("\u2064", "Exception in ChngPwdDlg.\nInterner Fehler 7788.");
		put ("\u2065", "Für den angemeldeten Benutzer wurde kein \"distinguished name\" gefunden.");
		put ("\u2066", "Aus dem \"distinguished name\" konnte kein gültiger \"username\" gebildet werden.");
		put ("\u2067", "Exception in putfiles.\nInterner Fehler 7791.");
		put ("\u2068", "Interner Fehler 7792.");
		put ("\u2069", "Interner Fehler 7793.");
		put ("\u206a", "Interner Fehler 7794.");
		put ("\u206b", "Interner Fehler 7795.");
		put ("\u206c", "Exception in hDisconnect.\nInterner Fehler 7796.");
		put ("\u206f", "Unbestimmter Fehler (S.N.A.F.U.)."); //undetermined error
		//New passwort dialog
		put ("\u2080", "Neues Passwort angeben"); //titel
		put ("\u2081", "Neues Passwort:"); //prompt
		put ("\u2082", "Passwort wiederholen:"); //prompt
		put ("\u2083", "OK"); //Button
		put ("\u2084", "Abbrechen"); //Button
		put ("\u2085", "Fehler bei der Passworteingabe"); //error
		put ("\u2086", //compare failed
"Passwörter nicht identisch.\nVergewissern Sie sich, dass beide Passwörter identisch sind und in der Schreibweise (Groß-/Kleinschreibung) exakt übereinstimmen.");
		put ("\u2087", "Wiederholen Sie das gewünschte Passwort unter \"Passwort wiederholen:\"."); //Hilfe
		put ("\u2088", "Unbestimmter Fehler (S.N.A.F.U.)."); //undetermined error
	}
}
