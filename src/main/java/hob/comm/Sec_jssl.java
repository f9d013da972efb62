/*
 * Sets up client-side SSL on the platform's JSSE. It builds one SSLContext whose key managers come
 * from a user keystore picked by the startup settings: none, a JKS file, a PKCS#11 token through
 * SunPKCS11, or the Windows-MY store. Its trust manager is a single Trust_manager built from the
 * same settings. m_init and m_get_trustmanager both do this setup and store the context and trust
 * managers in fields, and neither repeats it once ds_trust_managers is non-empty. SSLConnect and
 * m_get_factory read those fields, so a setup call must succeed first; they attach the caller's
 * window and callback to each trust manager before handing out sockets or the factory. m_logout
 * ends the token login and removes the providers the class registered.
 */
package hob.comm;

import hob.hlc.HlSet;
import hob.ssl.HSISTR;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.HOBException;
import hob.tools.HobContext;
import hob.tools.I_sec_provider;
import hob.tools.PNode;
import hob.tools.Startup;
import hob.tools.i_callback;
import hob.tools.logging.Log;
import hob.tools.logging.Log14;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.AuthProvider;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * HOB secutity provider using J2SE SSL
 */
public class Sec_jssl implements I_sec_provider
{
   /**
    * Keystore that supplies client keys; null for keystore type 0, and set back to null by
    * m_logout after a successful token logout.
    */
   private KeyStore ds_keystore;
   /**
    * Key manager factory built from ds_keystore with the keystore password; used only when a
    * keystore exists.
    */
   private KeyManagerFactory ds_kmf;
   /**
    * Context built by the setup methods; SSLConnect and m_get_factory take their socket factories
    * from it.
    */
   private SSLContext ds_sslContext;
   /**
    * Non-null and non-empty only after a setup method has finished, so it marks completed setup;
    * it holds exactly one Trust_manager.
    */
   private Trust_manager[] ds_trust_managers;
   /**
    * Provider configured from the generated PKCS#11 config file and added to Security; m_logout
    * removes it by name.
    */
   private Provider ds_provider; // SunPKCS#11
   /**
    * Set only when m_init had to load and register the JSSE provider itself, so m_logout removes
    * only a provider this class added.
    */
   private Provider dsc_sun_jsse; // SunJSSE

   /**
    * Dynamically loading Provider Class
    *
    * @param strp_name - the Provider Name
    * @return Provider object
    */
   private static Provider m_load_provider(String strp_name)
   {
      // Loads and instantiates the class by name at run time; any instantiation, access or
      // class-not-found failure prints the stack trace and yields null.
      try
      {
         return (Provider) Class.forName(strp_name).newInstance();
      }
      catch (InstantiationException e)
      {
         e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
         e.printStackTrace();
      }
      catch (ClassNotFoundException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Builds the SSLContext for the configured user keystore and uses comp as the parent for PIN
    * and library dialogs. Exceptions raised in the keystore and context steps are logged and
    * rethrown wrapped as HOBException 6053. If an earlier setup has completed, the call returns
    * right after the provider check.
    */
   public void m_init(Component comp, boolean force_compression_off) throws Throwable
   {
      // Get HOBWIN properties reference...
      Startup ds_startup = CHM.get_startup();
      boolean b_save = false;
      // Initialization JVM
      System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
      // The JSSE provider is loaded and added only if none is registered under that name.
      Provider dsl_p = Security.getProvider("SunJSSE");
      if (dsl_p == null)
      {
         dsl_p = m_load_provider("com.sun.net.ssl.internal.ssl.Provider");
         Security.addProvider(dsl_p);
         dsc_sun_jsse = dsl_p;
      }
      // Returns early once setup has completed; the provider registration above still runs first.
      if (ds_trust_managers != null && ds_trust_managers.length > 0)
      {
         // The Trusted Manager is already initialized
         return;
      }

      // get the keystore password
      // it's the same as for encryption profile by now
      String str_password = HlSet.m_decrypt_password(ds_startup.password, ds_startup.user);
      // Stays null for keystore types 0, 2 and 3, so the key manager factory gets a null key
      // password for token and Windows stores.
      char[] ach_keypassword = null;
      try
      {
         // Type 0 means no client keys, 1 a JKS file, 2 a PKCS#11 token and 3 the Windows-MY
         // store; any other value fails.
         switch (ds_startup.user_keystore)
         {
            case 0:
               ds_keystore = null;
               break;
            case 1:
               // Initial password for opening the JKS file; it is replaced by the user's PIN after
               // a wrong-password failure.
               ach_keypassword = "changeit".toCharArray();
               ds_keystore = KeyStore.getInstance("JKS");
               String str_path = Trust_manager.m_get_user_keystore("trusted.clientcerts", "clientauthcerts");
               Log.ds_log.m_log(null, 500, "Sec_jssl - Java SSL User KeyStore found at " + str_path, null, null);
               // Loops until the file opens. A wrong-password error asks for a PIN and tries
               // again; a null PIN rethrows; any other error logs out and rethrows. Example: a bad
               // password followed by a correct PIN takes two passes.
               while (true)
               {
                  try
                  {

                     File ds_file = new File(str_path);
                     // A missing file is created as an empty keystore protected by the current
                     // password, so the load below then succeeds with that same password.
                     if (! ds_file.exists())
                     {
                        Log.ds_log.m_log(null, 500, "Sec_jssl - Java SSL User KeyStore not found " + str_path, null, null);
                        FileOutputStream ds_output_stream = new FileOutputStream(str_path);
                        // init empty key store
                        ds_keystore.load(null, null);
                        ds_keystore.store(ds_output_stream, ach_keypassword);
                        ds_output_stream.close();
                     }
                     ds_keystore.load(new FileInputStream(str_path), ach_keypassword);
                  }
                  catch (Exception ds_thrown)
                  {
                     String str_msg = ds_thrown.getMessage();
                     Log.ds_log.m_log(null, 500, "Sec_jssl - Open User Keystore failed (File="+str_path+")", null, ds_thrown);

                     // The wrong-password case is recognised only by the text of the exception
                     // message; a null message or one without that phrase takes the
                     // logout-and-rethrow path.
                     if (str_msg != null && str_msg.contains("password was incorrect"))
                     {
                        Pin_dialog pin_dialog = new Pin_dialog(comp);
                        String str_pin = pin_dialog.getPin();
                        // A null PIN ends the retries and rethrows the original load error.
                        if (str_pin == null)
                           throw ds_thrown;

                        ach_keypassword = str_pin.toCharArray();
                        continue;
                     }
                     else
                     {
                        Log.ds_log.m_log(null, 900, "Sec_jssl - No KeyStore found at " + str_path, null, ds_thrown);
                        m_logout();
                        throw ds_thrown;
                     }
                  }
                  Log.ds_log.m_info("Sec_jssl - User Keystore File: " + str_path);
                  break;
               }
               break;
            case 2:
               // Path of the config file that is written below and handed to the SunPKCS11
               // provider.
               String str_config = CHM.m_OurHome + File.separator + "pkcs11.config";
               String str_dll;
               int in_1;
               
               Log.ds_log.m_log(null, 500, "Sec_jssl - Keystore PKCS#11 of type " + ds_startup.pkcs11_library_type, null,
                   null);
               // Library type 1 uses a fixed path beside the Java home; the other types take the
               // saved or user-chosen path from m_get_pkcs11_lib, and only those paths may be
               // saved back.
               switch (ds_startup.pkcs11_library_type)
               {
                  case 1:
                     str_dll = System.getProperty("java.home");
                     // Keeps the Java home up to and including its last separator and appends the
                     // library path. Example: /opt/jre gives /opt/pkcs11/kpkcs11.dll.
                     in_1 = str_dll.lastIndexOf(File.separator);
                     str_dll = str_dll.substring(0, in_1 + 1) + "pkcs11" + File.separator + "kpkcs11.dll";

                     Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 KOBIL Library: " + str_dll);
                     break;
                  case 2:
                     try
                     {
                       // b_save marks a path that came from the settings or the chooser, so it is
                       // persisted only after the keystore opens.
                       str_dll = m_get_pkcs11_lib("gclib.dll");
                       if (str_dll != null)
                         b_save = true;
                     }
                     catch (Exception ds_thrown)
                     {
                       HOBException ds_exp = new HOBException(6053, "Error at SSL initializing", ds_thrown);
                       m_logout();
                       throw ds_exp;
                     }
                     Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 Gemalto library: " + (str_dll != null ? str_dll : "none"));
                     break;
                  case 3:
                    try
                    {
                       str_dll = m_get_pkcs11_lib("eToken.dll");
                       if (str_dll != null)
                          b_save = true;
                    }
                    catch (Exception ds_thrown)
                    {
                      HOBException ds_exp = new HOBException(6053, "Error at SSL initializing", ds_thrown);
                      m_logout();
                      throw ds_exp;
                    }
                    Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 Aladdin eToken library: " + (str_dll != null ? str_dll : "none"));
                    break;
                  default:
                    try
                    {
                       // The empty name changes only the chooser's filter description; the filter
                       // still accepts any .dll file.
                       str_dll = m_get_pkcs11_lib("");
                       if (str_dll != null)
                          b_save = true;
                    }
                    catch (Exception ds_thrown)
                    {
                      HOBException ds_exp = new HOBException(6053, "Error At SSL initializing", ds_thrown);
                      m_logout();
                      throw ds_exp;
                    }
                    Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 library: " + (str_dll != null ? str_dll : "none"));
                     break;
               }

               // A missing library (chooser cancelled) is rejected before the config file is written.
               if (str_dll == null)
                  throw new HOBException(6053, "no PKCS11 library specified");
               // The config is rewritten on every call and read back by the SunPKCS11 provider
               // below.
               PrintWriter ds_writer = new PrintWriter(new FileOutputStream(str_config));
               // Only the name and library entries are written to the config.
               ds_writer.println("name=HOBPKCS11");
               ds_writer.println("library=" + str_dll);
               ds_writer.flush();
               ds_writer.close();
               {
                  try
                  {
                     // Since Java 9 SunPKCS11 has no constructor taking the config; the installed
                     // provider is configured from the file just written, giving a new provider.
                     ds_provider = Security.getProvider("SunPKCS11").configure(str_config);
                     // Registers the configured provider; m_logout later removes it by name.
                     if (ds_provider != null)
                        Security.addProvider(ds_provider);
                  }
                  catch (Exception ds_pkcs11_e)
                  {
                     Log.ds_log.m_log(null, 900, "Sec_jssl - Do not find SunPKCS#11", null, null);
                     throw ds_pkcs11_e;
                  }
               }

               // Publishes comp under the LAST_FRAME feature before the token login, which may
               // open dialogs.
               if (comp != null)
                  HobContext.setFeature("LAST_FRAME", comp);
               // Always null here; it is passed to the callback handler as its message.
               String str_message = null;

               try
               {
                  // With autologon the decrypted password is dropped, so Gui_callback_handler gets
                  // no preset password.
                  if (ds_startup.autologon)
                     str_password = null;
                  KeyStore.CallbackHandlerProtection ds_callback_protection = new KeyStore.CallbackHandlerProtection(new Gui_callback_handler(comp, str_password, str_message));

                  // The builder defers the token login to getKeyStore, which obtains the PIN
                  // through the callback handler.
                  KeyStore.Builder ds_builder = KeyStore.Builder.newInstance("PKCS11", ds_provider, ds_callback_protection);

                  ds_keystore = ds_builder.getKeyStore();
               }
               catch (KeyStoreException ds_exp)
               {
                  Throwable ds_throw;

                  // walk down to the innermost cause
                  for (ds_throw = ds_exp; ds_throw.getCause() != null; ds_throw = ds_throw.getCause())
                  {
                  }
                  Log.ds_log.m_log(null, 900, "Sec_jssl - PKCS#11 Keystore", null, ds_exp);
                  m_logout();
                  throw ds_throw;
               }
               // The library path is saved only after the keystore was obtained, because every
               // failure above throws before this point.
               if (b_save)
                  m_save_pkcs11_library(str_dll);
               break;
            case 3:

               // Adds a SHA1withRSA signature mapping to the installed SunMSCAPI provider; the
               // store is then loaded with no stream and no password.
               Provider ds_provider = Security.getProvider("SunMSCAPI");

               ds_provider.setProperty("Signature.SHA1withRSA", "sun.security.mscapi.RSASignature$SHA1");

               ds_keystore = KeyStore.getInstance("Windows-MY");
               ds_keystore.load(null, null);
               Log.ds_log.m_info("Sec_jssl - User Keystore: Windows-My");
               break;
            default:
               throw new Exception("Unknown Keystore Type " + ds_startup.user_keystore);
         }

         // Setup yields one trust manager built from the startup settings. The local array reaches
         // the field only at the end, so any failure leaves setup incomplete and a later call runs
         // it again.
         Trust_manager[] ds_trust_managers =
         {
             new Trust_manager(ds_startup)
         };
         // Requests the context from the SunJSSE provider by name; a missing provider ends in
         // HOBException 6053 through the catch below.
         ds_sslContext = SSLContext.getInstance("SSL", "SunJSSE");

         if (ds_keystore == null)
         {
             // Without a keystore no key managers are passed, so no client certificate can be
             // presented.
             ds_sslContext.init(null, ds_trust_managers, new SecureRandom());
         }
         else
         {
            // Logs each alias with its certificate names before the keys are used.
            m_enum_certificates(ds_keystore);
            ds_kmf = KeyManagerFactory.getInstance("SunX509");
            ds_kmf.init(ds_keystore, ach_keypassword);
            ds_sslContext.init(ds_kmf.getKeyManagers(), ds_trust_managers, new SecureRandom());
         }
         this.ds_trust_managers = ds_trust_managers;
      }
      catch (Exception ds_thrown)
      {
          // Logs at level 900 and wraps with code 6053, keeping the original as the cause.
          Log.ds_log.m_log(null, 900, "Sec_jssl - " + ds_thrown.toString(), null, ds_thrown);
          HOBException ds_exp = new HOBException(6053, "SSL initializing: " + ds_thrown.getMessage(), ds_thrown);

          throw ds_exp;

      }

   }

   /**
    * Chooses the dialog parent: the component the callback returns for the GET_COMPONENT request,
    * otherwise comp. A failing callback is turned into an Error.
    */
   private Component m_get_parent(Component comp, i_callback ds_cb, Object ds_cbuser)
   {
      if (ds_cb != null)
      {
         try
         {
           Component dsl_comp = (Component) ds_cb.callback("hob.tools.I_sec_provider.GET_COMPONENT", null, null);

           if (dsl_comp == null)
             return comp;

           return dsl_comp;
         }
         catch (Exception e)
         {
           throw new Error(e);
         }
      }
      return comp;
  }

  /**
   * Dump certificates from store
   *
   * @param ds_keystore KeyStore
   */
  void m_enum_certificates(KeyStore ds_keystore)
  {
    // The keystore walk is skipped entirely unless INFO logging is enabled.
    if(Log14.getDss_default_logger().isLoggable(Level.INFO))
    {
      try
      {
        for (Enumeration<String> enum_alias = ds_keystore.aliases(); enum_alias.hasMoreElements();)
        {
          String str_alias = enum_alias.nextElement();
          // Each entry's certificate is cast to X509Certificate; an exception on any alias ends
          // the walk and is logged, not thrown.
          X509Certificate certificate = (X509Certificate) ds_keystore.getCertificate(str_alias);
          Log.ds_log.m_info("Sec_jssl - Alias='" + str_alias + "' Issuer DN='" + certificate.getIssuerDN() + "' Subject='" + certificate.getSubjectDN() + "'");
        }
      }
      catch (Exception ds_thrown)
      {
        Log.ds_log.m_log(null, 900, "Sec_jssl - m_enum_certificates() ", null, ds_thrown);
      }
    }
  }

  /**
   * Opens an SSL socket. A String host gives a new connection; a Socket gets SSL layered over it,
   * using its peer's host name, and is closed together with the SSL socket. The handshake runs
   * here only if requested, otherwise on first I/O. Any failure is logged, CHM.m_logout is tried,
   * and HOBException 6052 is thrown carrying only the message.
   */
  public Socket SSLConnect(Object ds_Host, int in_port, boolean bo_with_hand_shake, Component dsp_parent, i_callback ds_cb, Object ds_cbuser)
      throws Exception
    {
      Trust_manager ds_trust_managers[] = this.ds_trust_managers;
      Component ds_parent = m_get_parent(dsp_parent, ds_cb, ds_cbuser);
      Window ds_winparent = AHM.getNearestFrameOrDialog(ds_parent);
      // Every trust manager receives the nearest frame or dialog and the callback before the
      // socket is created.
      for (int im_i = 0; im_i < ds_trust_managers.length; ++im_i)
      {
         ds_trust_managers[im_i].set_callback(ds_winparent, ds_cb, ds_cbuser);

      }
      SSLSocketFactory ds_factory = null;
      try
      {
         ds_factory = ds_sslContext.getSocketFactory();
         SSLSocket ds_socket;
         if (ds_Host instanceof String)
            ds_socket = (SSLSocket) ds_factory.createSocket((String) ds_Host, in_port);
         else
         {
            // The port comes from the caller; the host name is taken from the connected socket's
            // address.
            ds_socket = (SSLSocket) ds_factory.createSocket((Socket) ds_Host, ((Socket)ds_Host).getInetAddress().getHostName(), in_port, true);
         }

         if (bo_with_hand_shake)
            ds_socket.startHandshake();

         return ds_socket;
      }
      catch (Throwable ds_e)
      {
          Log.ds_log.m_log(null, 900, ds_e.getMessage(), null, null);
          // if possible logout...
          try
          {
            // Calls CHM.m_logout, not this class's m_logout; its failure is ignored so the 6052
            // error still reaches the caller.
            CHM.m_logout();
          }
          catch(Exception e)
          {
            // no logout possible
            // ok, that does not matter anymore
          }
          throw new HOBException(6052, ds_e.getMessage());
      }
   }

   /**
    * Returns the path saved under JTE/pkcs11_library in userset.hxml if that file exists.
    * Otherwise it shows a file chooser filtered to .dll files and returns the chosen path, or null
    * when the user does not approve. Exceptions are logged and rethrown.
    */
   private static String m_get_pkcs11_lib(String str_pkcs11_lib) throws Exception
   {
     String str_dll = null;

     try
     {
       File ds_file = null;
       PNode ds_node = CHM.getPNode(CHM.m_OurHome + File.separatorChar + "userset.hxml");

       if(ds_node != null)
         str_dll = ds_node.getNode("JTE").readString("pkcs11_library", null);
       if(str_dll != null)
         ds_file = new File(str_dll);

       // A saved path whose file no longer exists is treated like having no saved path.
       if(str_dll == null || ds_file == null || !ds_file.exists())
       {
         JFileChooser ds_fchooser = new JFileChooser();

         ds_fchooser.setDialogTitle("HOB - Open PKCS#11 Library");
         ds_fchooser.setFileFilter(new FileNameExtensionFilter("Dynamic Link Library (" + str_pkcs11_lib + ")", "dll"));
         ds_fchooser.setVisible(true);
         ds_fchooser.requestFocusInWindow();
         // A new frame with the application icon serves as the chooser's parent.
         JFrame ds_frm = new JFrame("PKCS#11 Library");
         ds_frm.setIconImage(CHM.getResourceImg(null, "hob/img/HCsslsec.png"));
         if(ds_fchooser.showOpenDialog(ds_frm) == JFileChooser.APPROVE_OPTION)
           str_dll = ds_fchooser.getSelectedFile().getAbsolutePath();
       }
     }
     catch (Exception ds_thrown)
     {
       Log.ds_log.m_log(null, 900, "Sec_jssl - Cannot open File Chooser", null, ds_thrown);
       throw ds_thrown;
     }

     return str_dll;
   }

   /**
    * Stores str_path under JTE/pkcs11_library in userset.hxml and builds a new node tree when none
    * can be read. Errors are logged at level 1000 and not thrown.
    */
   private static void m_save_pkcs11_library(String str_path)
   {
     try
     {
       PNode dsd_node = CHM.getPNode(CHM.m_OurHome + File.separatorChar + "userset.hxml");

       if(dsd_node != null)
         dsd_node.getNode("JTE").writeString("pkcs11_library", str_path, "");
       else
       {
         dsd_node = new PNode();
         dsd_node.addNode(new PNode("JTE", null));
       }
       dsd_node.bXML = false;
       dsd_node.getNode("JTE").writeString("pkcs11_library", str_path, "");
       CHM.writePNode(dsd_node, CHM.m_OurHome + File.separatorChar, "userset.hxml");
     }
     catch (Exception ds_thrown)
     {
       Log.ds_log.m_log(null, 1000, "Sec_jssl - m_save_pkcs11_library(): Cannot save settings \"" + CHM.m_OurHome + File.separatorChar + "userset.hxml" + "\"", null, ds_thrown);
     }
   }

  /**
   * Logs out a token keystore's provider (an AuthProvider; a file keystore has none) and drops
   * ds_keystore only when logout succeeds, then removes the providers this class registered.
   */
  public void m_logout()
  {
    if (ds_keystore != null && ds_keystore.getProvider() instanceof AuthProvider)
    {
      AuthProvider ds_ap = (AuthProvider) ds_keystore.getProvider();
      try
      {
        ds_ap.logout();
        ds_keystore = null;
        Log.ds_log.m_info("Sec_jssl - m_logout(): " + ds_ap.getName() + " KeyStore logged out");
      }
      catch (LoginException ds_thrown)
      {
        Log.ds_log.m_log(null, 1000, "Sec_jssl - m_logout(): Logout failed", null, ds_thrown);
      }
    }
    if (this.ds_provider != null)
      Security.removeProvider(ds_provider.getName());
    // dsc_sun_jsse is set only when m_init registered JSSE itself, so a JSSE provider that was
    // already installed stays.
    if (this.dsc_sun_jsse != null)
      Security.removeProvider(dsc_sun_jsse.getName());
  }


  /**
   * Points each trust manager at the callback with no parent window, then returns a factory from
   * the shared context; setup must have completed first.
   */
  public SSLSocketFactory m_get_factory(i_callback dsp_callback, Object dsp_cbuser)
  {
    Trust_manager ds_trust_managers[] = this.ds_trust_managers;
    for (int im_i = 0; im_i < ds_trust_managers.length; ++im_i)
       ds_trust_managers[im_i].set_callback(null, dsp_callback, dsp_cbuser);
    return ds_sslContext.getSocketFactory();
 }

  /**
   * Always returns null.
   */
  public HSISTR m_get_hsistr(String sPassword) throws IOException, HOBException
  {
     return (null);
  }


/**
 * Runs the same setup as m_init but without the PIN dialog and retry loop. achp_keypassword must
 * be non-empty for a JKS file, is passed to a PKCS#11 token through a callback handler, and
 * initialises the key managers. Returns the first trust manager, whether built now or by an
 * earlier setup. A HOBException is logged and rewrapped; the listed exceptions are wrapped as 6053
 * without logging, and other runtime exceptions propagate unchanged.
 */
@Override
public X509TrustManager m_get_trustmanager(char[] achp_keypassword) throws HOBException {
   if (ds_trust_managers == null || ds_trust_managers.length == 0) {
      HOBException dsl_to_throw = null;

      try {
         // Get HOBWIN properties reference...
         Startup dsl_startup = CHM.get_startup();
         boolean b_save = false;

         switch (dsl_startup.user_keystore) {
            case 0:
               ds_keystore = null;
               break;
            case 1:
               ds_keystore = KeyStore.getInstance("JKS");
               String str_path = Trust_manager.m_get_user_keystore("trusted.clientcerts", "clientauthcerts");
               Log.ds_log.m_log(null, 500, "Sec_jssl - Java SSL User KeyStore found at " + str_path, null, null);

               // A null or empty password fails with code -1, which the catch below rewraps as
               // 6053.
               if (achp_keypassword == null || achp_keypassword.length == 0) {
                  throw new HOBException(-1, "invalid password");
               }
               File ds_file = new File(str_path);
               // A missing file is created empty with the given password. Unlike m_init, a wrong
               // password is not retried and surfaces as a wrapped IOException.
               if (! ds_file.exists()) {
                  Log.ds_log.m_log(null, 500, "Sec_jssl - Java SSL User KeyStore not found " + str_path, null, null);
                  FileOutputStream ds_output_stream = new FileOutputStream(str_path);
                  // init empty key store
                  ds_keystore.load(null, null);
                  ds_keystore.store(ds_output_stream, achp_keypassword);
                  ds_output_stream.close();
               }
               ds_keystore.load(new FileInputStream(str_path), achp_keypassword);

               Log.ds_log.m_info("Sec_jssl - User Keystore File: " + str_path);

               break;

            case 2:
               String str_config = CHM.m_OurHome + File.separator + "pkcs11.config";
               String str_dll;
               int in_1;

               Log.ds_log.m_log(null, 500, "Sec_jssl - Keystore PKCS#11 of type " + dsl_startup.pkcs11_library_type, null,
                   null);
               switch (dsl_startup.pkcs11_library_type) {
                  case 1:
                     str_dll = System.getProperty("java.home");
                     in_1 = str_dll.lastIndexOf(File.separator);
                     str_dll = str_dll.substring(0, in_1 + 1) + "pkcs11" + File.separator + "kpkcs11.dll";
                     Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 KOBIL Library: " + str_dll);
                     break;
                  case 2:
                     try {
                        str_dll = m_get_pkcs11_lib("gclib.dll");
                        if (str_dll != null)
                           b_save = true;
                     }
                     catch (Exception ds_thrown) {
                        HOBException ds_exp = new HOBException(6053, "Error at SSL initializing", ds_thrown);
                        m_logout();
                        throw ds_exp;
                     }
                     Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 Gemalto library: " + (str_dll != null ? str_dll : "none"));
                     break;
                  case 3:
                    try {
                       str_dll = m_get_pkcs11_lib("eToken.dll");
                       if (str_dll != null)
                          b_save = true;
                    }
                    catch (Exception ds_thrown) {
                      HOBException ds_exp = new HOBException(6053, "Error at SSL initializing", ds_thrown);
                      m_logout();
                      throw ds_exp;
                    }
                    Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 Aladdin eToken library: " + (str_dll != null ? str_dll : "none"));
                    break;
                  default:
                    try {
                       str_dll = m_get_pkcs11_lib("");
                       if (str_dll != null)
                          b_save = true;
                    }
                    catch (Exception ds_thrown) {
                      HOBException ds_exp = new HOBException(6053, "Error At SSL initializing", ds_thrown);
                      m_logout();
                      throw ds_exp;
                    }
                    Log.ds_log.m_info("Sec_jssl - User Keystore PKCS#11 library: " + (str_dll != null ? str_dll : "none"));
                     break;
               }

               try {
                  // The check is inside the try so that a missing library also triggers m_logout
                  // below.
                  if (str_dll == null) {
                     throw new HOBException(6053, "no PKCS11 library specified");
                  }
                  PrintWriter ds_writer = new PrintWriter(new FileOutputStream(str_config));
                  ds_writer.println("name=HOBPKCS11");
                  ds_writer.println("library=" + str_dll);
                  ds_writer.flush();
                  ds_writer.close();
                  {
                     // Java 9 and later: the installed SunPKCS11 is configured from the file
                     ds_provider = Security.getProvider("SunPKCS11").configure(str_config);
                     if (ds_provider != null)
                        Security.addProvider(ds_provider);
                  }

                  // Copied into a final local so the anonymous handler can use it.
                  final char[] achp = achp_keypassword;
                  KeyStore.CallbackHandlerProtection dsl_cb_protection = new KeyStore.CallbackHandlerProtection(
                      new CallbackHandler() {

                        @Override
                        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                           // Answers only password requests: an empty password clears the
                           // callback's password, and any other kind of callback is rejected as
                           // unsupported.
                           for (Callback dsl_cb : callbacks) {
                              if (dsl_cb instanceof PasswordCallback) {
                                 PasswordCallback ds_pc = (PasswordCallback) dsl_cb;
                                 if (achp == null || achp.length == 0) {
                                    ds_pc.clearPassword();
                                 } else {
                                    ds_pc.setPassword(achp);
                                 }
                              } else {
                                 throw new UnsupportedCallbackException(dsl_cb);
                              }
                           }
                        }
                      });
                  KeyStore.Builder ds_builder = KeyStore.Builder.newInstance("PKCS11", ds_provider, dsl_cb_protection);
                  try {
                     ds_keystore = ds_builder.getKeyStore();
                  }
                  catch (KeyStoreException ds_e) {
                     // Turns a failed token login into a HOBException, which the enclosing catch
                     // passes on after logging out.
                     throw new HOBException(-1, "Could not create PKCS11 keystore: "+ds_e.getMessage(), ds_e);
                  }
               }
               catch (Exception ds_e) {
                  m_logout();   // only on failure: the keystore is kept for the key managers below
                  throw ds_e;
               }
               if (b_save)
                  m_save_pkcs11_library(str_dll);

               break;

            case 3:
               Provider ds_provider = Security.getProvider("SunMSCAPI");
               ds_provider.setProperty("Signature.SHA1withRSA", "sun.security.mscapi.RSASignature$SHA1");

               ds_keystore = KeyStore.getInstance("Windows-MY");
               ds_keystore.load(null, null);
               Log.ds_log.m_info("Sec_jssl - User Keystore: Windows-My");
               break;

            default:
               throw new HOBException(6053, "Unknown Keystore Type " + dsl_startup.user_keystore);
         }

         Trust_manager[] ds_trust_managers = { new Trust_manager(dsl_startup) };
         // Same context setup as in m_init: the SunJSSE provider, then key managers only when a
         // keystore exists.
         ds_sslContext = SSLContext.getInstance("SSL", "SunJSSE");

         if (ds_keystore == null) {
            ds_sslContext.init(null, ds_trust_managers, new SecureRandom());
         } else {
            m_enum_certificates(ds_keystore);
            ds_kmf = KeyManagerFactory.getInstance("SunX509");
            // Here the key managers receive achp_keypassword for every keystore type, the token
            // case included.
            ds_kmf.init(ds_keystore, achp_keypassword);
            ds_sslContext.init(ds_kmf.getKeyManagers(), ds_trust_managers, new SecureRandom());
         }
         this.ds_trust_managers = ds_trust_managers;

      }
      catch (HOBException ds_e) {
         // A HOBException from the branches is logged and wrapped again with code 6053; the
         // catches below only wrap.
         Log.ds_log.m_log(null, 900, "Sec_jssl - " + ds_e.toString(), null, ds_e);
         throw new HOBException(6053, "SSL initializing: " + ds_e.getMessage(), ds_e);
      }
      catch (KeyStoreException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (FileNotFoundException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (NoSuchAlgorithmException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (CertificateException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (IOException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (SecurityException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (IllegalArgumentException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (NoSuchProviderException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (KeyManagementException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      catch (UnrecoverableKeyException e) {
         dsl_to_throw = new HOBException(6053, "SSL initializing: " + e.getMessage(), e);
      }
      // dsl_to_throw is set only when one of the listed exception types was caught.
      if (dsl_to_throw != null)
         throw(dsl_to_throw);
   }
   // Reached only after a completed setup, since every caught failure throws above.
   return ds_trust_managers[0];
}
}
