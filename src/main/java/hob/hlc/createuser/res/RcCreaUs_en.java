package hob.hlc.createuser.res;

import hob.tools.HashtableResourceBundle;

public class RcCreaUs_en
	extends HashtableResourceBundle
{
	protected final void getContents ()
	{
		// Label of the Create button in applet and application mode alike.
		put ("\u2000", "OK"); //btn next
		// Only the application shows the Cancel button this labels.
		put ("\u2001", "Close"); //btn close
		put ("\u2010", "HOB EA  -  User creation"); //title
		// Header label, drawn by CreateUser in an 18-point plain Dialog font.
		put ("\u2011", "Create a new user:"); //head line
		// The two \n mark an empty line between the paragraphs; the escaped quotes stay part of
		// the text.
		put ("\u2012", //infotext
			"This utililty creates a new user for access to the HOB Enterprise Access database - provided that the option \"Allow utility 'Create New User'\" is enabled in HOB EA Administration (EA Server menu > Configure... > Properties tab).\n\nComplete the following dialog with the data needed for the user to be created.\nFor more dialog related information press its \"Help\" button.");
		put ("\u2013", "User successfully created."); //success
		put ("\u2050", "HOB EA  -  Change user password"); //title
		put ("\u2051", "Change password:"); //head line
		put ("\u2052", //infotext
			"This utility allows you to change your password used to access the HOB EA Server  -  assuming you are authorized for access.\n\nSpecify your logon data in the following dialog and press \"Logon\". Then specify the new password in the next dialog.");
		put ("\u2053", "Password successfully changed."); //success
		put ("\u2054",
	"A password change in conjunction with auto logon has far reaching consequences! Before you continue contact your system administrator.\nIf the password is being changed, this requires also changing all user profiles by means of HOB Startup Options Manager (installation may be required).\nDo you really want to change the password?"); //Warnhinweis
		put ("\u2060", "Error in \"Change password\""); //failed
		put ("\u2061", "Exception in hconnect.\nInternal error 7785.");
		put ("\u2062", "Exception in getfiles.\nInternal error 7786.");
		put ("\u2063", "The method \"getfiles\" returned a null pointer.\nInternal error 7787.");
		put ("\u2064", "Exception in ChngPwdDlg.\nInternal error 7788.");
		put ("\u2065", "No \"distinguished name\" was found for the connected user.");
		put ("\u2066", "The \"username\" could not be resolved from the \"distinguished name\".");
		put ("\u2067", "Exception in putfiles.\nInternal error 7791.");
		put ("\u2068", "Internal error 7792.");
		put ("\u2069", "Internal error 7793.");
		put ("\u206a", "Internal error 7794.");
		put ("\u206b", "Internal error 7795.");
		put ("\u206c", "Exception in hDisconnect.\nInternal error 7796.");
		put ("\u206f", "Undetermined error (S.N.A.F.U.)."); //undetermined error
		//New passwort dialog
		put ("\u2080", "Specify new password"); //titel
		put ("\u2081", "New password:"); //prompt
		put ("\u2082", "Re-enter password:"); //prompt
		put ("\u2083", "OK"); //Button
		put ("\u2084", "Cancel"); //Button
		put ("\u2085", "Error in Password-Input"); //error
		put ("\u2086",
"Passwords do not match.\nMatch both character sequences and consider case-sensitivity."); //compare failed
		put ("\u2087", "Repeat the desired Password in the \"Re-enter password:\" field."); //Hilfe
		put ("\u2088", "Undetermined error (S.N.A.F.U.)."); //undetermined error
	}
}
