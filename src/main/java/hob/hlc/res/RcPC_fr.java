/*
 * Supplies the French texts of a resource bundle, mapping single-character keys written as Unicode
 * escapes to strings via put. It covers the same keys as the English and Spanish bundles, but some
 * sentence fragments divide their words differently so that the French reads in order.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

public class RcPC_fr extends HashtableResourceBundle
{
	protected final void getContents() {
		 // buttons
		put("\u0100","Paramétrer");
		put("\u0101","OK");
		put("\u0102","Annuler");
		// others
		put("\u0103","connecté à"); // e.g. company1.<project1> connecté à ...

		//	objects
		put("\u01a0","Organisation");
		put("\u01a1","Conteneur");
		put("\u01a2","Groupe");
		put("\u01a3","Utilisateur");
		put("\u01a4","Objet/Passerelle");
		// ---------- CPConfig -----------------------
		put("\u1000","Configuration HOB EA");
		put("\u1001","Application:");
		put("\u100a","Fermer");
		put("\u100e","Choisissez une application à configurer"+
		        " pour ");  // " ... <bottle>."
		// Unlike the shorter entries, this closing fragment has a space before the period, so the
		// inserted value and the period do not touch.
		put("\u100f"," .");
		put("\u1020","Veuillez insérez le répertoire de base de HOB EA svp.");
		put("\u1150","Erreur configuration navigateur");
		put("\u1151","Navigateur de défaut"+
		        " pour aide non disponible."+"\n");
		// Holds only the opening quote; the verb sits after the closing quote in the next entry,
		// so the menu entry name comes first when the two parts are joined.
		put("\u1152","\"");
		put("\u1153","\" choisir dans menu aide."+"\n");
		put("\u1154","Message d´exception:"+"\n");
		put("\u1155","Navigateur actuel...");
		put("\u1157","Navigateur non disponible: ");
		put("\u1158","Erreur 'InterruptedException'"+
		        " lors lancement de navigateur: ");
		// Carries no colon or line break in front, so any text placed before it runs straight into
		// the null-pointer wording.
		put("\ua000","Pointeur sur <null>");
		//		makro file
		put("\ua101","Le fichier \"");
		put("\ua102","\" n´a pas pu être lu.");
		// get project
		put("\ua103","Aucun projet trouvé avec la description suivante:");
		// ---------- end CPConfig ---------------------

		// ---------- general --------------------------
		put("\ub4ff","En cours de développement...");
		put("\ub50b","Le format du fichier \"");
		put("\ub50c","\" est invalide."+"\n"+"Configuration impossible.");
		put("\ub519","L´établissement de connexion à "+
		        "la base de données a échoué."+"\n"+"Erreur: ");
		put("\ub51a",".\nVous n´êtes pas connecté(e) "+
		        "à la base de données.");
		put("\ub521","La séparation de la base de données a échouée."+"\n"+
		        "Erreur: ");
		put("\ub522",".\nLe logiciel se termine.");
		put("\ub527","L´erreur fatale ");
		put("\ub528"," s´est produite.\nLe logiciel se termine.");
		put("\ub529","L´erreur interne ");
		// Finishes the internal-error sentence begun by the key just before it, although its own
		// key is a low one.
		put("\u0201"," s´est produite:\n");
		put("\ub52a","Une erreur d´exception s´est produite."+
		        "\n"+"Erreur: ");
		put("\ub52b",".\nException: ");
		put("\ub52c","Voulez-vous vraiment terminer le logiciel?");
		// ---------- end general ----------------------
		// ---------- HOBLogin -------------------------
		put("\ub538","Vous tentez à vous connecter en tant qu´administrateur \"");
		// Starts with the closing quote and period for the administrator name opened above, then
		// two lines of explanation.
		put("\ub539","\"."+
		        "\n"+"Aucun produit est disponible pour cet administrateur."+
		        "\n"+"Connexion à la base de données impossible!");
		put("\ub53a","Logiciel n´a pas pu trouvé des données requises.\n");
		put("\ub53b","Paramétrage est impossible.");
		// ---------- end HOBLogin ---------------------

		// ---------- HOBMonitor ---------------------
		put("\ub570","Le serveur HOB Proxy ne peut être paramétré que pour des objets.");
	}
}
