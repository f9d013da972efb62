package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/**
 * Its only member is getContents, so the set of keys and texts is fixed entirely by the put calls
 * below.
 */
public class RcHlSet_fr extends HashtableResourceBundle {

	/**
	 * Callers look texts up by the exact key string. Changing an escape code still compiles, but
	 * any caller asking for the old key no longer finds its text.
	 */
	protected final void getContents() {

		// General strings.
		put("\u0102", "Message HOB");

		// Login dialog strings (multi-purpose) and error messages..
		put("\u0200", "Connexion à HOB Enterprise Access");
		put("\u022f", "Créer utilisateur pour connexion à HOB Enterprise Access");
		put("\u0230", "Connecter à serveur LDAP");
		put("\u0201", "Nom d´utilisateur:");
		put("\u0202", "Mot de passe / PIN:");
		put("\u0203", "Nouveau mot de passe:");
		put("\u0204", "Répéter nouveau mot de passe:");
		put("\u0205", "Enregistrer mot de passe");
		put("\u020d", "Change password");
		put("\u0206", "Contexte:");
		put("\u0207", "Connecter à serveur web");
		put("\u0208", "Adresse serveur EA:");
		put("\u0209", "Serveur EA de secours:");
		put("\u020a", "Port IP serveur EA:");
		put("\u020b", "Serveurs disponibles:");
		put("\u020c", "Find user");
		put("\u0210", "Login");
		put("\u0211", "Créer");
		put("\u0212", "Annuler");
		put("\u0213", "Etendu >>");
		put("\u0214", "Réduit <<");
		put("\u0215", "Défaut");
		put("\u0216", "Rechercher...");
		put("\u0217", "Choisir");
		put("\u0218", "Aide");
		put("\u0219", "OK");
		put("\u0220", "Paramètrage pour connexion au serveur EA");
		put("\u0222", "Mots de passe non identique (attention aux casses).");
		put("\u0223", "Répétez le mot de passe dans le champ prévu.");
		put("\u0226", "Insérez un nombre entier entre 0 et 65535 pour le port du serveur EA.");
		put("\u0227", "Insérez un nombre entier entre 0 et 65535 pour le port du serveur EA.");
		put("\u0228", "Erreur imprévue (S.N.A.F.U.).");
		put("\u0231", "Adresse annuaire LDAP:");
		put("\u0232", "Annuaire LDAP de secours:");
		put("\u0233", "No. de port LDAP:");
		put("\u0236", "Paramétrage pour connexion annuaire LDAP");

		// Strings.
		put("\u0300", "Utilisateur");

		// Error messages, file handling.
		put("\u0500", "Erreur d´écriture de fichiers.\nDétails: \"{0}\"");

		// Error messages, user management.
		put("\u7010", "7010 'portal.db' répertoire non accessible. ");
		// Texts here begin with their four-digit code. Those ending in ": " or a bare space read
		// as prefixes with a detail string appended after them, as with "7012 Élément non
		// accessible: " followed by an element name.
		put("\u7011", "7011 Fichier de paramétrage de serveur non accessible. ");
		put("\u7012", "7012 Élément non accessible: ");
		put("\u7013", "7013 Fichier de paramétrage d´utilisateur non accessible.");
		put("\u7014", "7014 Mot de passe incorrecte");
		put("\u7015", "Procès de login a été abandonné");
		// This text ends with "de " and a trailing space, so the name that completes the sentence
		// comes from whatever is appended to it.
		put("\u7016", "7016 Objekt a tenter connexion à base de données. Ceci est défendu depuis version 1.3.00 de ");
		put("\u7017", "7017 Contexte invalide: ");

		// Error messages, file handling.
		put("\u7021", "7021 Erreur de lecture de fichier(s): ");
		put("\u7022", "7022 Erreur de lecture de fichier(s), fausse méthode: ");
		put("\u7023", "7023 Nom de fichier manque.");
		put("\u7031", "7031 Erreur d´écriture de fichier(s): ");
		put("\u7032", "7032 Erreur d´écriture de fichier avec indice d´utilisateurs.");

		// Error messages, object administration.
		put("\u7033", "7033 Gestion d´objets non spécifiée.");
		put("\u7034", "7034 Utilisateur actuel n´est pas gérant de l´objet.");

		// Error messages, directory access.
		put("\u7041", "7041 Erreur de suppression de fichier: ");
		put("\u7061", "7061 Erreur de création d´éléments ");
		put("\u7062", "7062 Utilisateur existe déjà: ");
		put("\u7063", "7063 L´utilisation de cet outil n´est pas autorisée.\n\n(Administration HOB EA > Serveur EA > Paramétrer... > Properties tab)");
		put("\u7071", "7071 Erreur de suppression d´éléments");

		// Error messages, LDAP access.
		put("\u7100", "7100 Pas de connexion.");
		put("\u7101", "7101 Manque de droits administratifs ");
		put("\u7102", "7102 Nombre de paramètres incorrecte.");
		put("\u7103", "7103 DN n´existe pas: ");
		put("\u7104", "7104 Serveur non accessible. ");
		put("\u7105", "7105 Adresse hôte inconnue : ");
		put("\u7106", "7106 AID inconnue.");
		put("\u7107", "7107 Valeur de paramètre invalide ");
		put("\u7108", "7108 Élément pas du type 'utilisateur' ou 'groupe'.");
		put("\u7109", "7109 Fichier non accessible.\n");
		// Here the hex key and the printed code diverge: key 0x710A prints "7110", and key 0x711A
		// later prints "711A". Searching keys by the printed number alone therefore finds the
		// wrong entry or none.
		put("\u710a", "7110 Cannot write attribute (read only).");
		put("\u7111", "7111 Commande inconnue ou fausse ");
		put("\u7112", "7112 This command is not supported for a LDAP connection ");
		put("\u7113", "7113 Connexion a été interrompue (peut-être causé par SSL/TLS)");
		put("\u7114", "7114 You must log in to perform this command.");
		put("\u7115", "7115 Version du client plus récente que version serveur. Serveur doit être au moins au nivau du client.");
		put("\u7116", "7116 Racine de base non indiquée dans options de démarrage.");
		put("\u7117", "7117 Extension pour connexion à annuaire LDAP manque\nInstaller maintenant?");
		// The {0} slot uses MessageFormat-style indexing and is filled with the unshared directory
		// name. The 711A entry below uses both {0} and {1}, for the client version and the server
		// version.
		put("\u7118", "7118 Paramétrage d´utilisateur non accessible sur serveur web.\n Peut-être le répertoire \"{0}\" n´a pas été partagé.");
		put("\u7119", "7119 Connexion LDAP a échouée. ");
		put("\u711a", "711A Client version ({0}) is incompatible with server version ({1}). Update your client version.");
		put("\u7120", "7120 Élément n´a pas type 'utilisateur'.");
		put("\u7121", "7121 Élément n´a pas type 'groupe'.");

		// Error messages, RACF.
		put("\u7200", "7200 Pas de connexion à RACF.");
		put("\u7201", "7201 ID utilisateur contient des caractères invalides ou est trop longue.");
		put("\u7202", "7202 Vieux mot de passe contient des caractères invalides ou est trop long.");
		put("\u7203", "7203 Nouveaux mot de passe contient des caractères invalides ou est trop long.");
		put("\u7204", "7204 ID utilisateur invalide ou inconnue à RACF.");
		put("\u7205", "7205 Mot de passe invalide.");
		put("\u7206", "7206 Nouveau mot de passe est invalide.");
		put("\u7207", "7207 Mot de passe a expiré, nouveau mot de passe requis.");
		put("\u7208", "7208 Erreur RACF avec message d´état.");
		put("\u7209", "7209 Tag inconnu.");
		put("\u720a", "7210 Fausse ID de corrélation.");
		put("\u720b", "7211 Fonction inconnue.");
		put("\u7250", "7250 Longueur de ID utilisateur est limitée à 8 caractères.");
		put("\u7251", "7251 Longueur de mot de passe est limitée à 8 caractères.");
		put("\u7252", "7252 Longueur de mot de passe est limitée à 8 caractères.");
		put("\u7253", "7253 ID de corrélation invalide.");
		// The leading line break makes this text start on a new line when it is appended after
		// another message.
		put("\u7254", "\n7254 Temps d´attente dépassé.");

		// Error messages, login dialog, options.
		put("\u7300", "Élément racine a été rebaptisé de \"{0}\" à \"{1}\".");
		put("\u7301", "\nPour remplacer votre mot de passe, désactivez l´option de démarrage \"login automatique\". Attention: Ce choix ne doit pas être changé après, car le login échoue forcément après. Pour préserver le login automatique, demandez votre administrateur d´adapter mot de passe pour HOB EA.");
		put("\u7302", "Remote peer reports: ");

		// Error messages, Radius.
		put("\u7340", "Serveur RADIUS refuse le login.");
		put("\u7341", "Serveur RADIUS demande une information.");
		put("\u7342", "Ceci n´est pas possible avec option de démarrage \"login automatique\".");
		// {0} receives the user name. The text warns that this user may have several open
		// connections.
		put("\u7350", "Serveur EA - RADIUS: Valeur hash incorrecte. L´utilisateur \"{0}\" a éventuellement ouvert plusieures connexions vers EA.");
		put("\u7351", "Serveur EA - RADIUS: Temps de vie de valeur hash a exipré; Nouvelle authentification requise.");
		put("\u7352", "EA Server - RADIUS: Utilisateur inconnu.");

		// Error messages, password reset.
		put("\u7773", "7773 The user must reset his password.");

		// Error messages, parameter handling.
		put("\u8000", "Fichier d´options de démarrage inaccessible.");
		put("\u8001", "Erreur de lecture de fichier d´options de démarrage.");

		// Strings, specific.
		put("\u0229", "  Établissement de connexion à");
		put("\u8003", "Établissement de connexion à annuaire LDAP de secours.");

		// Error messages, metering.
		put("\u8050", "Communication avec serveur de métrage a échoué.\n" +
				"La session ne peut donc pas être enregistrée par la gestion des licences HOB.\n" +
				"Une description détaillée de l´erreur se trouve dans la console Java.\n" +
		"Informez votre administrateur système.");

		// Strings, specific.
		put("\u8051", "Vérifier que 'Statistiques d'utilisateurs' est activé sur le serveur EA.");

		// Error message, Microsoft Active Directory.
		put("\u8099", "You must establish a SSL-secured connection to Microsoft Active Directory to create an user and set its password.");

		// Error messages, high availability
		put("\u8100", "HOB EA est executé en mode haute disponibilité. Les modifications ne peuvent pas être pris en compte, car la connexion au serveur qui mémorise les configurations est interrompue.");

		// Online Help Base
		put("HELPBASE", "help/en/shared/");
		
		put("\u9005", "Password changing failed:  ");
		put("\u9006", "User name must not be empty ");
		put("\u9007", "User name does not match ");
		put("\u9008", "Old password does not match ");
		put("\u9000", "Authentification via IBM-RACF");
		put("\u9001", "Insérez un nouveau mot de passe.");
		put("\u9002", "Insérez un mot de passe.");
		put("\u9003", "Données invalides pour IBM-RACF");
		// The literal pieces joined by + each end with a space, so the words do not run together
		// once concatenated into one message.
		put("\u9004",
				"Le module complémentaire \"Enterprise Access\" est payant. " +
				"Contactez HOB ou servez-vous du Gestionnaire d´Options de Démarrage (onglet Modèle de connexion) " +
		"pour changer le type de connexion de \"profile web\" à \"locale\".");

		// Error messages, Java environment.
		put("\u9020", "HOB UWT non accessible dans \"InstallDir/bin/nuwt\"");
		// {0} receives the system error text. The embedded \n characters split the message into
		// three lines.
		put("\u9021", "Execution de HOB UWT a échouée! \n" +
				" Erreur système: \"{0}\" \n" +
		" Cause possible: Bibliothèques GNU C Version 2.2.4 et GNU GCJ Version 2.95 (ou supérieures) manquent!");

		//Error messages. administration
		put("\u7035", "7035 Droits d´accès insuffisants");
		put("\u7036", "7036 Crédentiels invalides");
		
		// Leading comma and space mean this text reads as a suffix attached after another string,
		// not as a standalone message.
		put("\u8004", ", pour administrateur de recherche");
	}
}
