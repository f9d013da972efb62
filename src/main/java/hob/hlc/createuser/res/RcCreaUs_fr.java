/*
 * French texts for the HOB EA create-user and change-password tools, stored under one-character
 * keys from the U+2000 block instead of readable names. getContents passes each key and its text
 * to the inherited put. The keys are grouped by range: U+2000s for shared buttons, U+2010s for
 * user creation, U+2050s for the password change, U+2060s for errors, and U+2080s for the
 * new-password dialog and its entry errors. Callers must ask for the same escaped characters.
 */
package hob.hlc.createuser.res;

import hob.tools.HashtableResourceBundle;

/**
 * Message information for admin tools of hob Host Link Client.
 */
public class RcCreaUs_fr
	extends HashtableResourceBundle
{
	/**
	 * Declared final, so a subclass cannot replace this table. Each put below registers one key,
	 * and no key is entered twice.
	 */
	protected final void getContents()
	{
		// Const.
		put( "\u2000",	"Suivant");
		put( "\u2001",	"Terminer");

		// Create User
		put( "\u2010",	"HOB EA  -  Création d´utilisateurs");
		put( "\u2011",	"Créer nouvel utilisateur:");
		// The three literals are joined with + into one text, and the option name keeps its double
		// quotes through the \" escapes.
		put( "\u2012",	"Cet outil va créer un nouvel utilisateur dans la base de données HOB EA "+
						 "si l´option \"permettre outil 'Créer nouvel utilisateur'\" est activée "+
						 "dans l´administration de HOB EA.");
		put( "\u2013",	"Succès: Utilisateur créé.");

		// Change Pwd
		put( "\u2050",	"HOB EA  -  Changer mot de passe d´utilisateur");
		put( "\u2051",	"Changer mot de passe:");
		// The \n\n leaves a blank line between the purpose sentence and the instructions.
		put( "\u2052",	"Cet outil sert à la modification de votre mot de passe pour l´accès aus serveur EA.\n\n"+
						 "Remplissez les champs du dialogue suivant et cliquez \"Login\". Insérez le nouveau mot de passe dans le dialogue qui suit.");
		put( "\u2053",	"Succès: Mot de passe changé.");
		// Embedded \n breaks split this warning into lines, and it closes with a yes/no question.
		put( "\u2054",	"Un changement de mot de passe tandis que 'Logon automatique' est actif peut avoir des conséquences fatales! "+
						"Contactez voter administrateur avant de continuer svp.\n"+
						"Si le mot de passe est changé, tous les profiles d´utilisateur doivent être changés avec le 'HOB Startup Options Manager' "+
						"(éventuellement a installer séparément).\n"+
						"Voulez-vous vraiment changer le mot de passe?");

		// Errors
		put( "\u2060",	"Erreur dans 'Changer mot de passe'");
		put( "\u2061",	"Exception dans hconnect.\nErreur interne 7785.");
		put( "\u2062",	"Exception dans getfiles.\nErreur interne 7786.");
		put( "\u2063",	"Méthode \"getfiles\" cause un \"null pointer\".\nErreur interne 7787.");
		put( "\u2064",	"Exception dans ChngPwdDlg.\nErreur interne 7788.");
		put( "\u2065",	"Pas de \"distinguished name\" trouvé pour utilisateur actif.");
		put( "\u2066",	"Le \"username\" créé à base du \"distinguished name\" est invalide.");
		put( "\u2067",	"Exception in putfiles.\nErreur interne 7791.");
		put( "\u2068",	"Erreur interne 7792.");
		put( "\u2069",	"Erreur interne 7793.");
		put( "\u206a",	"Erreur interne 7794.");
		put( "\u206b",	"Erreur interne 7795.");
		put( "\u206c",	"Exception in hDisconnect.\nErreur interne 7796.");

		// U+206d and U+206e have no entry, so this catch-all text stands apart from the run of
		// numbered errors above.
		put( "\u206f",	"Erreur indéfinie (S.N.A.F.U.).");

		// ChngPwdDlg
		put( "\u2080",	"Indiquer nouveau mot de passe");
		put( "\u2081",	"Nouveau mot de passe:");
		put( "\u2082",	"Répéter nouveau mot de passe:");
		put( "\u2083",	"OK");
		put( "\u2084",	"Annuler");

		// Password entry errors
		put( "\u2085",	"Erreur lors saisie de mot de passe");
		put( "\u2086",	"Mots de passe non identiques. Vérifiez que les deux mots sont identiques (casses sont prises en compte).");
		put( "\u2087",	"Répétez le nouveau mot de passe dans le champ prévu.");


		// Same text as U+206f, under its own key in the password-entry group.
		put( "\u2088",	"Erreur indéfinie (S.N.A.F.U.).");
	}
}
