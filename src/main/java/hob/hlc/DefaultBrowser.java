/*
 * Opens a URL in a browser, using a launch method chosen for the detected platform. The static
 * initializer reads os.name and mrj.version to set jvm, and then loadClasses resolves the
 * reflective Mac handles that this platform needs into static fields. openURL rewrites %20
 * sequences, refuses to run if loading failed, gets a launcher from locateBrowser (which caches it
 * in browser) and switches on jvm. Depending on the case it runs a shell start command, tries a
 * chain of Unix browsers, sends a prepared Mac event, calls the reflected MRJ method, or calls the
 * native Internet Config methods. Processes started through Runtime.exec are kept in
 * m_BrowserProcess.
 */
package hob.hlc;

import hob.tools.logging.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultBrowser {
    /**
     * Resolved by loadClasses in both the MRJ 2.x and the MRJ 3.x cases.
     */
    private static Class mrjFileUtilsClass;

    /**
     * Set only in the JVM_MRJ_2 case: locateBrowser builds the event with these constructors, and
     * openURL adds the URL descriptor to it.
     */
    private static Constructor aeTargetConstructor;
    private static Constructor appleEventConstructor;
    private static Constructor aeDescConstructor;

    /**
     * Read from static fields of the Mac classes in the JVM_MRJ_2 case and kept boxed, because
     * they are passed straight into reflective newInstance and invoke calls.
     */
    private static Integer keyDirectObject;
    private static Integer kAutoGenerateReturnID;
    private static Integer kAnyTransactionID;

    /**
     * locateBrowser uses m_make_os_type to turn four-character strings into Integer codes; openURL
     * uses the other two methods to fill and send the event.
     */
    private static Method m_make_os_type;
    private static Method m_put_parameter;
    private static Method m_send_no_reply;

    /**
     * Used only in the JVM_MRJ_2_X case of locateBrowser to scan the system folder for a matching
     * file.
     */
    private static Object  kSystemFolderType;
    private static Method  m_find_folder;
    private static Method  m_file_creator;
    private static Method  m_get_file_type;

    /**
     * Used only in the JVM_MRJ_3_X case of openURL, with a null target because it is called as a
     * static method.
     */
    private static Method m_open_url;

    /**
     * Overwritten by each launch done through Runtime.exec; the Mac event, reflective and native
     * paths leave it unchanged.
     */
    public static Process m_BrowserProcess = null;

    /**
     * Set once by the static initializer. A value of -1 means a system that is neither Windows nor
     * a Mac JVM with mrj.version; an unsupported MRJ version leaves it at 0, which matches none of
     * the constants below.
     */
    public static int jvm;
    private final static int JVM_MRJ_2     = 6;
    private final static int JVM_MRJ_2_X   = 7;
    private final static int JVM_MRJ_3_0   = 8;
    private final static int JVM_MRJ_3_X   = 9;
    private final static int JVM_WIN_95    = 3;
    private final static int JVM_WIN_2000  = 5;
    private final static int JVM_WIN_VISTA = 4;
    private final static int JVM_WIN_UNK   = 2;
    /**
     * Cached result of locateBrowser; once it is non-null, later calls return it without searching
     * again.
     */
    private static Object browser;

    /**
     * Once false, every openURL call throws an IOException carrying errorMessage.
     */
    private static boolean loadedWithoutErrors = true;
    /**
     * Also set for an unparsable MRJ version, which does not clear loadedWithoutErrors.
     */
    private static String errorMessage;

    /**
     * Exceptions from openURL are logged rather than rethrown to the caller.
     */
    public DefaultBrowser (String url) {
        try {
            openURL (url);
        }
        catch (Exception e) {
          Log.ds_log.m_log( null, 900, "\"openURL\" failed", new Integer(828000), e);
        }
    }

    static {
        // The name is lowercased so that the prefix and substring tests below ignore case.
        String osName = System.getProperty("os.name");
        osName = osName.toLowerCase();
        // A Mac OS JVM without mrj.version (no MRJ) is handled like other systems below.
        String mrjVersion = System.getProperty("mrj.version");
        if (osName.startsWith("mac os") && mrjVersion != null) {
            // Only the first three characters are parsed, so mrj.version "3.2.1" gives "3.2", that
            // is 3.2, and selects JVM_MRJ_3_X; "2.2.5" gives 2.2 and selects JVM_MRJ_2_X.
            String majorMRJVersion = mrjVersion.substring(0, 3);
            double version;
            try {
                version = Double.valueOf(majorMRJVersion).doubleValue();

                if (version == 2) {
                    jvm = JVM_MRJ_2;
                }
                else if (version >= 2.1 && version < 3) {
                    jvm = JVM_MRJ_2_X;
                }
                else if (version == 3) {
                    jvm = JVM_MRJ_3_0;
                }
                else if (version >= 3.1) {
                    jvm = JVM_MRJ_3_X;
                }
                else {
                    // A version below 2, such as 1.8, leaves jvm at 0 and marks loading as failed,
                    // so loadClasses is skipped.
                    loadedWithoutErrors = false;
                    errorMessage =
                        "Unsupported MRJ version: " + version;
                }
            }
            catch (NumberFormatException nfe) {
                // An unparsable version is handled with the newest MRJ branch; the message is
                // recorded, but loading continues.
                jvm = JVM_MRJ_3_X;
                errorMessage = "Invalid MRJ version: " + mrjVersion;
            }
        }
        else if (osName.startsWith("windows")) {
            // Order matters here. Windows 95/98 and me are caught first, and vista is tested
            // before 2000/xp; every other Windows name becomes JVM_WIN_UNK.
            if (osName.indexOf("windows 9") != -1 || osName.indexOf("windows me") != -1)
                jvm = JVM_WIN_95;
            else if (osName.indexOf("vista") != -1)
                jvm = JVM_WIN_VISTA;
            else if (osName.indexOf("2000") != -1 || osName.indexOf("xp") != -1)
                jvm = JVM_WIN_2000;
            else
                jvm = JVM_WIN_UNK;
        }
        else {
            // -1 selects the firefox, mozilla, konqueror exec chain in openURL.
            jvm = -1;
        }

        // Skipped after an unsupported version so that the first error message is kept.
        if (loadedWithoutErrors)
            loadedWithoutErrors = loadClasses();
    }

    /**
     * Resolves the reflective handles for the current jvm into static fields and returns true when
     * done. On the first failure it logs the error, stores its message in errorMessage and returns
     * false. Windows and other systems match no case and return true with nothing loaded.
     */
    private static boolean loadClasses() {
        Class aeTargetClass, osUtilsClass, appleEventClass,
                aeClass, aeDescClass, mrjOSTypeClass, linker;

        Field keyDirectObjectField;
        Field autoGenerateReturnIDField;
        Field anyTransactionIDField;

        Field systemFolderField;
        Constructor constructor;
        switch (jvm) {
        case JVM_MRJ_2:
            try {
                // Loading by name lets this class load on JVMs without these Mac classes; a
                // missing class is caught below as ClassNotFoundException.
                aeTargetClass =      Class.forName("com.apple.MacOS.AETarget");
                osUtilsClass =       Class.forName("com.apple.MacOS.OSUtils");
                appleEventClass =    Class.forName("com.apple.MacOS.AppleEvent");
                aeClass =            Class.forName("com.apple.MacOS.ae");
                aeDescClass =        Class.forName("com.apple.MacOS.AEDesc");
    
                aeTargetConstructor =
                    aeTargetClass.getDeclaredConstructor(
                        new Class[] { int.class }
                    );
    
                appleEventConstructor =
                    appleEventClass.getDeclaredConstructor(
                        new Class[] { int.class, int.class, aeTargetClass,
                                      int.class, int.class }
                    );
    
                aeDescConstructor =
                    aeDescClass.getDeclaredConstructor(
                           new Class[] { String.class }
                    );
    
                m_make_os_type =
                    osUtilsClass.getDeclaredMethod(
                          "makeOSType",
                          new Class[] { String.class }
                    );
    
                m_put_parameter =
                    appleEventClass.getDeclaredMethod(
                        "putParameter",
                        new Class[] { int.class, aeDescClass }
                    );
    
                m_send_no_reply =
                     appleEventClass.getDeclaredMethod("sendNoReply", new Class[] {});
    
                keyDirectObjectField =
                    aeClass.getDeclaredField("keyDirectObject");
    
                // get(null) reads a static field; if the value is not an Integer, the cast throws
                // a ClassCastException, which the Throwable catch handles.
                keyDirectObject = (Integer)keyDirectObjectField.get(null);
    
                autoGenerateReturnIDField =
                    appleEventClass.getDeclaredField("kAutoGenerateReturnID");
    
                kAutoGenerateReturnID =
                    (Integer)autoGenerateReturnIDField.get(null);
    
                anyTransactionIDField =
                    appleEventClass.getDeclaredField("kAnyTransactionID");
    
                kAnyTransactionID =
                    (Integer)anyTransactionIDField.get(null);
            }
            catch (ClassNotFoundException cnfe) {
              Log.ds_log.m_log( null, 1000, "Exception", new Integer(828004), cnfe);
                errorMessage = cnfe.getMessage();
                return false;
            }
            catch (NoSuchMethodException nsme) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828005), nsme);
                errorMessage = nsme.getMessage();
                return false;
            }
            catch (Throwable t) {
                Log.ds_log.m_log( null, 1000, "Throwable", new Integer(828006), t);
                errorMessage = t.getMessage();
                return false;
            }
            break;

        case JVM_MRJ_2_X:
            try {
                mrjFileUtilsClass = Class.forName("com.apple.mrj.MRJFileUtils");
                mrjOSTypeClass =    Class.forName("com.apple.mrj.MRJOSType");
    
                systemFolderField =
                    mrjFileUtilsClass.getDeclaredField("kSystemFolderType");
                // Kept as a plain Object because it is only passed back into the reflective
                // findFolder call.
                kSystemFolderType = systemFolderField.get(null);
    
                m_find_folder =
                    mrjFileUtilsClass.getDeclaredMethod(
                        "findFolder",
                        new Class[] { mrjOSTypeClass }
                    );
    
                m_file_creator =
                    mrjFileUtilsClass.getDeclaredMethod(
                        "getFileCreator",
                        new Class[] { File.class }
                    );
    
                m_get_file_type =
                    mrjFileUtilsClass.getDeclaredMethod(
                        "getFileType",
                        new Class[] {File.class}
                    );
            }
            catch (ClassNotFoundException cnfe) {
              Log.ds_log.m_log( null, 1000, "Exception", new Integer(828014), cnfe);
                errorMessage = cnfe.getMessage();
                return false;
            }
            catch (NoSuchMethodException nsme) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828015), nsme);
                errorMessage = nsme.getMessage();
                return false;
            }
            catch (Throwable t) {
                Log.ds_log.m_log( null, 1000, "Throwable", new Integer(828016), t);
                errorMessage = t.getMessage();
                return false;
            }
            break;

        case JVM_MRJ_3_0:
            try {
                // The Linker instance is discarded; only its construction with this class matters.
                // This class declares the native IC methods that openURL calls in the MRJ 3.0
                // case.
                linker = Class.forName("com.apple.mrj.jdirect.Linker");
                constructor =
                    linker.getConstructor(new Class[] { Class.class });
    
                constructor.newInstance(
                    new Object[] { DefaultBrowser.class }
                );
            }
            catch (ClassNotFoundException cnfe) {
              Log.ds_log.m_log( null, 1000, "Exception", new Integer(828007), cnfe);
                errorMessage = cnfe.getMessage();
                return false;
            }
            catch (NoSuchMethodException nsme) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828008), nsme);
                errorMessage = nsme.getMessage();
                return false;
            }
            catch (InvocationTargetException ite) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828009), ite);
                errorMessage = ite.getMessage();
                return false;
            }
            catch (InstantiationException ie) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828010), ie);
                errorMessage = ie.getMessage();
                return false;
            }
            catch (IllegalAccessException iae) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828011), iae);
                errorMessage = iae.getMessage();
                return false;
            }
            catch (Throwable t) {
                Log.ds_log.m_log( null, 1000, "Throwable", new Integer(828012), t);
                errorMessage = t.getMessage();
                return false;
            }
            break;
    
        case JVM_MRJ_3_X:
            try {
                mrjFileUtilsClass =
                    Class.forName("com.apple.mrj.MRJFileUtils");
                // getDeclaredMethod finds only methods declared by MRJFileUtils itself, not
                // inherited ones.
                m_open_url =
                    mrjFileUtilsClass.getDeclaredMethod(
                        "openURL",
                        new Class[] { String.class }
                    );
            }
            catch (ClassNotFoundException cnfe) {
              Log.ds_log.m_log( null, 1000, "Exception", new Integer(828004), cnfe);
                errorMessage = cnfe.getMessage();
                return false;
            }
            catch (NoSuchMethodException nsme) {
                Log.ds_log.m_log( null, 1000, "Exception", new Integer(828005), nsme);
                errorMessage = nsme.getMessage();
                return false;
            }
            catch (Throwable t) {
                Log.ds_log.m_log( null, 1000, "Throwable", new Integer(828006), t);
                errorMessage = t.getMessage();
                return false;
            }
            break;
        }
    
        // Also reached for Windows and other systems, where no case applies.
        return true;
    }

    /**
     * locates browser.
     *
     * @return browser location or command, or null if none was found.
     */
    private static Object locateBrowser() {
        // The returned object is a shell or program name for Windows and other systems, an event
        // object for MRJ 2, or a file path for MRJ 2.x. It stays null only if the MRJ 2 or MRJ 2.x
        // lookup fails, and then openURL throws.
        if (browser == null) {
            Object aeTarget;
            Integer finderCreatorCode;
            Integer gurlType;

            switch (jvm) {
                case JVM_WIN_2000:
                case JVM_WIN_UNK:
                    // assuming (!) that cmd.exe is in the path !!!
                    browser = "cmd.exe";
                    break;
                case JVM_WIN_VISTA:
                    // assuming (!) that cmd.exe is in the path !!!
                    browser = "cmd.exe";
                    break;
                case JVM_WIN_95:
                    // assuming (!) that command.com is in the path !!!
                    browser = "command.com";
                    break;
                case JVM_MRJ_2:
                    try {
                        // Builds an event aimed at the target whose code comes from "MACS", with
                        // both event parameters taken from "GURL". If any step fails, browser
                        // stays null.
                        finderCreatorCode =
                            (Integer) m_make_os_type.invoke(
                                null, new Object[] {"MACS"}
                            );
    
                        aeTarget = aeTargetConstructor.newInstance(
                            new Object[] { finderCreatorCode }
                        );
    
                        gurlType =
                            (Integer) m_make_os_type.invoke(
                                null,
                                new Object[] {"GURL"}
                            );
    
                        browser = appleEventConstructor.newInstance(
                            new Object[] {gurlType, gurlType, aeTarget,
                                    kAutoGenerateReturnID, kAnyTransactionID}
                        );
                    }
                    catch (Exception we) {
                      Log.ds_log.m_log( null, 1000, "Cannot locate browser (MRJ_2)", new Integer(828020), we);
                    }
                    break;
    
                case JVM_MRJ_2_X:
                    File systemFolder = null;
    
                    try {
                        systemFolder = (File) m_find_folder.invoke(
                            null, new Object[] {kSystemFolderType}
                        );
                    }
                    catch (Exception e) {
                      Log.ds_log.m_log( null, 1000, "Cannot locate browser (MRJ_2_X)",
                                new Integer(828017), e);
                    }
    
                    String[] systemFolderFiles = systemFolder.list();
    
                    // Keeps a file whose type is "FNDR" and whose creator is "MACS". The loop does
                    // not stop at a match, so when several files match, the last one listed wins;
                    // a failure on one file is logged and the scan goes on.
                    for (int i = 0; i < systemFolderFiles.length; i++) {
                        try {
                            File file = new File(
                                    systemFolder, systemFolderFiles[i]
                            );
    
                            if (file.isFile()) {
                                Object fileType = m_get_file_type.invoke(
                                    null, new Object[] {file}
                                );
    
                                if ("FNDR".equals(fileType.toString())) {
                                    Object fileCreator =
                                        m_file_creator.invoke(
                                            null, new Object[] {file}
                                        );
    
                                    if (
                                        "MACS".equals(fileCreator.toString())
                                    ) {
                                        browser = file.toString();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                          Log.ds_log.m_log( null, 1000,
                                "Cannot locate browser (MRJ_2_X)",
                                new Integer(828018), e);
                        }
                    }
                    break;
                case JVM_MRJ_3_0:
                    // jdirect invokation
                    browser = "JDirect Invocation";
                    break;
                case JVM_MRJ_3_X:
                    browser = "MRJFileUtils.openURL()";
                    break;
                default:
                    // assuming (!) that firefox is in the path !!!
                    browser = "firefox";
                    break;
            }
        }

        return browser;
    }

    /**
     * opens a URL in the default browser.
     *
     * @param str_url URL which will be opened in the default browser
     * @throws IOException when cannot find or launch the default browser
     */
    public static void openURL (String str_url)
        throws IOException {
        Object browserObject = null;

        // Strings of three characters or fewer are left as they are. The loop replaces the first
        // "%20" found until none remains past index 0, so "a%20b%20c" becomes "a b c", while a
        // string starting with "%20" is left unchanged.
        if (str_url.length() > 3) {
            // turn every "%20" after the first character into a space
            int iIndex;

            do {
                iIndex = str_url.indexOf("%20");

                if (iIndex > 0)
                    str_url = str_url.substring(0, iIndex) + " " + str_url.substring(iIndex + 3);
            }
            while (iIndex > 0) ;
        }

        // These checks run after the rewrite, so a bad setup is reported only when a URL is
        // actually opened.
        if (! loadedWithoutErrors) {
            throw new IOException("Exception in finding browser: " + errorMessage);
        }

        if ((browserObject = locateBrowser()) == null) {
            throw new IOException("Exception in finding browser: " + errorMessage);
        }

        Log.ds_log.m_info("URL: " + str_url);
        
        switch (jvm) {
        // Runtime.exec throws an IOException when the program cannot be started, which moves on to
        // the next browser; only the failure of the last one reaches the caller.
        case -1: // other than Windows or Mac
            try {
                m_BrowserProcess = Runtime.getRuntime().exec(
                    new String[] { (String) browserObject, str_url }
                );
            }
            catch (Exception eFirefox) {
                try {
                    m_BrowserProcess = Runtime.getRuntime().exec(
                        new String[] { "mozilla", str_url }
                    );
                }
                catch (Exception eMozilla) {
                    try {
                        m_BrowserProcess = Runtime.getRuntime().exec(
                            new String[] { "konqueror", str_url }
                        );
                    }
                    catch (Exception eKonquerer) {
                        throw new IOException(
                            "Cannot find one of the following browsers: " +
                            "Firefox, Mozilla, Konquerer"
                        );
                    }
                }
            }
            break;
        // Runs start through command.com without a title argument.
        case JVM_WIN_95:
            str_url = quoteForCmd(str_url);

            m_BrowserProcess = Runtime.getRuntime().exec(
                new String[] { (String) browserObject, "/c",
                    "start", str_url }
            );
            break;
        // start treats its first quoted argument as the window title, so "dummy" takes that place
        // and the quoted URL is read as the target.
        case JVM_WIN_VISTA:
        	str_url = quoteForCmd(str_url);

            m_BrowserProcess = Runtime.getRuntime().exec(
                    new String[] { (String) browserObject, "/c",
                        "start", "\"dummy\"", str_url}
            );
            break;
            
        // Same command as the Vista case: cmd.exe /c start with a title argument and the quoted
        // URL.
        case JVM_WIN_UNK:
        case JVM_WIN_2000:
            
            str_url = quoteForCmd(str_url);

            m_BrowserProcess = Runtime.getRuntime().exec(
                new String[] { (String) browserObject, "/c",
                    "start", "\"dummy\"", str_url}
            );
            break;
        // Adds the URL as the direct-object parameter of the cached event and sends it without
        // waiting for a reply. Failures are logged, not thrown, so the caller sees success.
        case JVM_MRJ_2:
            Object aeDesc = null;

            try {
                aeDesc = aeDescConstructor.newInstance(
                    new Object[] { str_url }
                );

                m_put_parameter.invoke(
                    browserObject, new Object[] {keyDirectObject, aeDesc}
                );

                m_send_no_reply.invoke(browserObject, new Object[] { });
            }
            catch (Exception e) {
              Log.ds_log.m_log( null, 900, "Cannot open URL \"" + str_url + "\"",
                        new Integer(828040), e);
            }
            break;
        // Adds a double quote at either end that lacks one, so x becomes "x", and then runs the
        // found file path with the URL as its argument.
        case JVM_MRJ_2_X:
            if (!str_url.startsWith("\""))
                str_url = '"' + str_url;
            if (!str_url.endsWith("\""))
                str_url = str_url + '"';

            m_BrowserProcess = Runtime.getRuntime().exec(
                new String[] { (String) browserObject, str_url }
            );
            break;
        // ICStart fills instance[0], and 0 means success. The whole URL is selected, from 0 to its
        // length in bytes in the platform default charset. ICStop runs before the launch result is
        // checked, so the instance is released even when the launch fails; a non-zero code becomes
        // an IOException.
        case JVM_MRJ_3_0:
            int[] instance = new int[1];
          Log.ds_log.m_log( null, 800, "MAC-MRJ_3_0 = " + str_url, new Integer(3), null);

            int result = ICStart(instance, 0);
            if (result == 0) {
                int[] selectionStart = new int[] { 0 };
                byte[] urlBytes = str_url.getBytes();
                int[] selectionEnd = new int[] { urlBytes.length };

                result =
                    ICLaunchURL(
                        instance[0], new byte[] {0}, urlBytes,
                        urlBytes.length, selectionStart, selectionEnd
                    );

                ICStop(instance);
                if (result != 0) {
                    throw new IOException("Unable to launch URL: " + result);
                }
            }
            else {
                throw new IOException("Unable to create an Internet " +
                        "Config instance: " + result);
            }
            break;
        case JVM_MRJ_3_X:
            try {
                str_url = "file://" + str_url;

                m_open_url.invoke(
                    null, new Object[] { str_url }
                );
            }
            catch (Exception e) {
              Log.ds_log.m_log( null, 900, "Cannot open URL \"" + str_url + "\"",
                        new Integer(828030), e);
            }
            break;
        // Reached for jvm values that match no case, such as 0 when loading has not failed.
        default: // unknown JVM constant
            // assuming (!) that firefox is in the path !!!
          Log.ds_log.m_info("Firefox (URL: "+ str_url + ")");

            m_BrowserProcess = Runtime.getRuntime().exec(
                new String[] { "firefox", str_url }
            );
            break;
        }
    }

    /**
     * wraps a URL in double quotes for the command line of cmd.exe;
     * double quotes inside the URL are percent-encoded.
     */
    private static String quoteForCmd(String str_url) {
        // Removes at most one leading and one trailing quote before encoding, so the input "a"b"
        // becomes "a%22b" with exactly one quote at each end.
        String s = str_url;
        if (s.startsWith("\""))
            s = s.substring(1);
        if (s.endsWith("\""))
            s = s.substring(0, s.length() - 1);
        StringBuffer sb = new StringBuffer(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"')
                sb.append("%22");
            else
                sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * openURL reads the created instance from element 0 and treats a return value of 0 as success.
     */
    private native static int ICStart(int[] aoInstance, int flags);

    private native static int ICStop(int[] aoInstance);

    /**
     * openURL passes a one-byte hint of 0 and single-element arrays holding the start and end of
     * the selection.
     */
    private native static int ICLaunchURL(
                                    int instance,
                                    byte[] hint,
                                    byte[] url,
                                    int urlLength,
                                    int[] selStart,
                                    int[] selEnd
                                );
}
