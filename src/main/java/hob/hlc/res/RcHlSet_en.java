/*
 * Supplies the English texts for the HOB Enterprise Access login, server-settings and error
 * dialogs. getContents stores each text with the inherited put under a key, mostly a single
 * character given as a Unicode escape, plus HELPBASE for the help path. The German table uses the
 * same keys, so a text added or renamed here must change there as well. Where a text holds {0}/{1}
 * or ends in ": ", the code that displays it has to supply the rest.
 */
package hob.hlc.res;

import hob.tools.HashtableResourceBundle;

/**
   English definition file
**/
public class RcHlSet_en extends HashtableResourceBundle {
  /**
     Fills this bundle with the English message strings.
   */
  protected final void getContents() {
    // Generic message caption. The 02xx keys below hold window titles, field labels and button
    // captions for the connection forms.
    put("\u0102", "HOB Message");

    put("\u0200", "Connect to HOB Enterprise Access");
    put("\u022f", "Create user for connection to HOB Enterprise Access");
    put("\u0230", "Connect to LDAP Server");

    put("\u0201", "User name:");
    put("\u0202", "Password / PIN:");
    put("\u0203", "New password:");
    put("\u0204", "Re-enter password:");
    put("\u0205", "Save password");
    put("\u020d", "Change password");
    put("\u0206", "Context:");

    put("\u0207", "Connect to Web Server");
    put("\u0208", "EA Server Address:");
    put("\u0209", "Backup EA Server:");
    put("\u020a", "EA Server Port No:");
    put("\u020b", "Available Servers:");

    put("\u020c", "Find user");

    put("\u0210", "Login");
    put("\u0211", "Create");
    put("\u0212", "Cancel");
    // The two captions of an expand/collapse toggle; ">>" and "<<" point the way the form will
    // change.
    put("\u0213", "Expand >>");
    put("\u0214", "Collapse <<");
    put("\u0215", "Default");
    put("\u0216", "Lookup");
    put("\u0217", "Select");
    put("\u0218", "Help");
    put("\u0219", "OK");

    put("\u0220", "Settings for connection to EA Server");
    // The \n splits this into a one-line statement followed by advice.
    put("\u0222", "Passwords do not match.\nMatch both character sequences and consider case-sensitivity.");
    put("\u0223", "Repeat the desired Password in the \"Re-enter password:\" field.");

    put("\u0226", "Please specify a valid integer number for the EA Server port number.");
    put("\u0227", "Please specify a valid integer number for the EA Server port number which matches the input range between 1 and 65535.");

    put("\u0228", "Undetermined error (S.N.A.F.U.).");

    put("\u0231", "LDAP Server Address:");
    put("\u0232", "Backup LDAP Server:");
    put("\u0233", "LDAP Server Port No:");

    put("\u0236", "Settings for connection to LDAP Server");
    put("\u0300", "User");

    // {0} must be replaced by the error details.
    put("\u0500", "Error saving files.\nDetails: \"{0}\"");

    put("\u7010", "7010 'portal.db' directory not found. ");
    put("\u7011", "7011 File with server settings not found. ");
    put("\u7012", "7012 Item not found: ");
    put("\u7013", "7013 File with user settings not found");
    put("\u7014", "7014 Incorrect password");
    put("\u7015", "Login aborted");
    // Ends with "of ", so the message needs further text appended to be complete.
    put("\u7016", "7016 Object tried to connect to the database. This is no more " +
                  "allowed since version 1.3.00 of ");
    put("\u7017", "7017 Invalid context: ");
    put("\u7021", "7021 Error reading the file(s): ");
    put("\u7022", "7022 Error reading the file(s), wrong method: ");
    put("\u7023", "7023 No filename found.");
    put("\u7031", "7031 Error writing the file(s): ");
    put("\u7032", "7032 File with user index cannot be written.");
    put("\u7033", "7033 Object management not specified.");
    put("\u7034", "7034 Logged on user is not the object manager.");
    put("\u7041", "7041 Error deleting the file: ");
    put("\u7061", "7061 Error creating item(s): ");
    put("\u7062", "7062 User already exists: ");
    put("\u7063", "7063 No authorization to run this utility.\n\n" +
                  "(HOB EA Administration > EA Server menu > Configure... > Properties tab)");
    put("\u7071", "7071 Error deleting item(s)");
    put("\u7100", "7100 Not connected.");
    put("\u7101", "7101 No administrator authorization.");
    put("\u7102", "7102 Mismatch in number of parameters.");
    put("\u7103", "7103 DN not available: ");
    put("\u7104", "7104 Connection failed. ");
    put("\u7105", "7105 Unknown host address : ");
    put("\u7106", "7106 Unknown AID.");
    put("\u7107", "7107 Invalid value of parameter ");
    put("\u7108", "7108 Item is not of type 'User' or 'Group'.");
    put("\u7109", "7109 Class not found.\n");
    put("\u710a", "7110 Cannot write attribute (read only).");
    put("\u7111", "7111 Unknown or incorrect command ");
    put("\u7112", "7112 This command is not supported for a LDAP connection ");
    put("\u7113", "7113 Connection aborted (maybe SSL/TLS problem)");
    put("\u7114", "7114 You must log in to perform this command.");
    put("\u7115", "7115 Client version is higher than server version. Update server version at least to client version.");
    put("\u7116", "7116 Base-root specified in start options does not exist.");
    put("\u7117", "7117 The HOB LDAP Extension required to attach to an LDAP server is not available.\n" +
                  "Would you like to install it now?");
    // {0} is the directory name.
    put("\u7118", "7118 User settings on WEB-Server not found.\n" +
                  " The directory \"{0}\" is probably not defined as virtual directory on your Web Server.");
    put("\u7119", "7119 LDAP connection failed. ");
    put("\u711a", "711A Client version ({0}) is incompatible with server version ({1}). Update your client version.");
    put("\u7120", "7120 Item is not of type 'User'");
    put("\u7121", "7121 Item is not of type 'Group'.");

    //RACF return codes
    put("\u7200", "7200 Cannot connect to RACF.");
    put("\u7201", "7201 Userid contains invalid characters or is to long.");
    put("\u7202", "7202 Password contains invalid characters or is to long.");
    put("\u7203", "7203 New password contains invalid characters or is to long.");
    put("\u7204", "7204 Userid invalid or not in RACF database.");
    put("\u7205", "7205 Password invalid.");
    put("\u7206", "7206 New password invalid.");
    put("\u7207", "7207 Password expired, new password needed.");
    put("\u7208", "7208 RACF error with status.");
    put("\u7209", "7209 Unknown tag.");
    put("\u720a", "7210 Wrong correlation ID.");
    put("\u720b", "7211 Unknown function.");

    //RACF return value
    put("\u7250", "7250 Length of user name must be less or equal 8 characters.");
    put("\u7251", "7251 Length of password must be less or equal 8 characters.");
    put("\u7252", "7252 Length of new password must be less or equal 8 characters.");
    put("\u7253", "7253 Invalid correlation-ID.");
    // The leading \n puts this text on a new line when appended to another message.
    put("\u7254", "\n7254 Timeout exceeded.");

    // {0} is the old root item name and {1} the new one.
    put("\u7300", "Root item was renamed from \"{0}\" to \"{1}\".");
    // The leading line break lets this text follow another message. It tells the user how to set a
    // new password while auto-logon is active.
    put("\u7301", "\nYou can enter a new password, if you disable the startup option \"AutoLogon\" " +
          "(Utilities menu>Startup options...>Options). Attention: this setting may not be changed later on " +
          "otherwise the logon will fail. To keep the AutoLogon function your system administrator has to " +
          "change your password for the logon to HOB Enterprise Access.");
    put("\u7302", "Remote peer reports: ");
    put("\u7340", "RADIUS server rejected the logon.");
    put("\u7341", "RADIUS server made a challenge.");
    put("\u7342", "This is not supported with the startup option \"AutoLogon\".");
    // {0} is the user name.
    put("\u7350", "EA server - RADIUS: Hash value does not match. User \"{0}\" may have logged on multiple times.");
    put("\u7351", "EA server - RADIUS: Hash value expired; new logon required.");
    put("\u7352", "EA server - RADIUS: User not found in user-storage.");
    put("\u7773", "7773 The user must reset his password.");

    // Strings regarding reading of Startoptions
    put("\u8000", "File with Startup options not found. ");
    put("\u8001", "File with Startup options corrupted. ");
    // The leading spaces and the missing object show this text is combined with a following
    // target, such as a server name.
    put("\u0229", "  Connecting to");
    put("\u8003", "Connecting to Backup LDAP Server.");

    //Metering
    put("\u8050", "Communication with Metering Server failed.\n" +
          "Thus the session cannot be registered by HOB Licenses Administration.\n" +
          "For error details see the Java Console.\n" +
          "Please inform your system administrator.");
    put("\u8051", "Advice: Check whether 'Users statistics' is activated on EA Server.");

    //SSL warning
    put("\u8099", "You must establish a SSL-secured connection to Microsoft Active Directory to create an user and set its password.");
    put("\u8100", "HOB EA is currently running the fail-safe mode. Current changes cannot be saved, because the connection to the Server storing these settings is interrupted.");

    // A relative help path, not a message. It ends in "/" so a file name can be appended, and it
    // differs from the German value only in the language segment.
    put("HELPBASE", "help/en/shared/");

    put("\u9005", "Password changing failed:  ");

    // user input
    put("\u9006", "User name must not be empty ");
    put("\u9007", "User name does not match ");
    put("\u9008", "Old password does not match ");

    put("\u9000", "Authentication via IBM-RACF");
    put("\u9001", "Enter a new password.");
    put("\u9002", "Enter a password.");
    put("\u9003", "Invalid input for IBM-RACF");

    put("\u9004", "The component \"Enterprise Access\" is subject to further charge. Contact " +
          "any HOB branch office for information on purchase. \n Otherwise use the " +
          "\"Start Option Manager\" (Connection model tab) to set the Enterprise Access connection " +
          "to \"WEB-Profile\" or \"Local\"");

    put("\u9020", "HOB UWT not found in \"InstallDir/bin/nuwt\"");
    // {0} receives the system error text.
    put("\u9021", "Executing HOB UWT failed! \n System Error: " +
          "\"{0}\" \n Cause: verify if the libraries GNU C version 2.2.4 and GNU GCJ version 2.95 are available!");

    put("\u7035", "7035 Insufficient Access Rights");
    put("\u7036", "7036 Invalid Credentials");

    // Starts with ", " because it continues another text, such as a connection message.
    put("\u8004", ", for search Administrator");

  }

} // RcHlSet_en
