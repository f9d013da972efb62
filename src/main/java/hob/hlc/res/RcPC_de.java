/*
 * Fills a resource table with the German texts for the configuration interface: dialog buttons,
 * object kinds, help-browser errors, and file and database failures. getContents registers each
 * text through the inherited put under a single-character key written as a Unicode escape. Many
 * values are halves of one sentence. The first half ends with an opening quote or an open phrase,
 * and the second starts with a closing quote or its continuation, so a file name, error or
 * application name goes between the two texts.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/** Ressourcenklasse fuer die Oberflaeche der Konfiguration (deutsch). */

public class RcPC_de extends HashtableResourceBundle
{
 protected final void getContents()
 {
   put("\u0100", "Konfigurieren");
   put("\u0101", "OK");
   put("\u0102", "Abbrechen");
   put("\u0103", "verbunden mit");
   put("\u01a0", "Organisation");
   put("\u01a1", "Container");
   put("\u01a2", "Gruppe");
   put("\u01a3", "Benutzer");
   put("\u01a4", "Objekt/Gateway");
   put("\u1000", "HOB-EA Konfiguration");
   put("\u1001", "Anwendung:");
   put("\u100a", "Schließen");
   put("\u100e", "Wählen Sie eine Anwendung, die für ");
   put("\u100f", " konfiguriert werden soll.");
   put("\u1020", "Bitte geben Sie das Installationsverzeichnis von HOB EA ein.");
   put("\u1150", "Konfiguration Browser Fehler");
   put("\u1151", "Standard-Browser für Hilfe nicht verfügbar.\n");
   put("\u1152", "\"");
   put("\u1153", "\" im Hilfe-Menü wählen.\n");
   put("\u1154", "Exception Nachricht:\n");
   put("\u1155", "Aktueller Browser...");
   put("\u1157", "Exception, Browser nicht gefunden: ");
   put("\u1158", "InterruptedException beim Browser-Start: ");
   put("\ua000", "Zeiger auf <null>");
   put("\ua101", "Die Datei \"");
   put("\ua102", "\" konnte nicht gelesen werden.");
   put("\ua103", "Kein Projekt mit folgender Bezeichnung gefunden:");
   put("\ub4ff", "Hier wird noch entwickelt...");
   put("\ub50b", "Das Format der Datei \"");
   put("\ub50c", "\" ist ungültig.\nEine Konfiguration ist nicht möglich.");
   put("\ub519", "Der Verbindungsaufbau zur Datenbank schlug fehl.\nFehler: ");
   put("\ub51a", ".\nSie sind nicht mit der Datenbank verbunden.");
   put("\ub521", "Die Trennung von der Datenbank schlug fehl.\nFehler: ");
   put("\ub522", ".\nDas Programm wird beendet.");
   put("\ub527", "Der fatale Fehler ");
   put("\ub528", " trat auf.\nDas Programm wird beendet.");
   put("\ub529", "Der interne Fehler ");
   put("\u0201", " trat auf:\n");
   put("\ub52a", "Ein Ausnahmefehler trat auf.\nFehler: ");
   put("\ub52b", ".\nAusnahme: ");
   put("\ub52c", "Möchten Sie das Programm wirklich beenden?");
   put("\ub538", "Sie möchten sich als Administrator \"");
   put("\ub539",
       "\" anmelden.\nFür diesen Administrator sind keine Produkte verfügbar.\nEs wird keine Verbindung zur Datenbank aufgebaut.");
   put("\ub53a", "Die Anwendung konnte benötigte Dateien nicht finden.\n");
   put("\ub53b", "Eine Konfiguration ist nicht möglich.");
   put("\ub570", "HOB ProxyServer kann nur für Objekte konfiguriert werden.");
 }
}
