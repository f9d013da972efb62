package hob.comm;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

/**
 * A Kerby KDC in this JVM on 127.0.0.1 (a free TCP port) for Kerberos tests: user anna (password annapw)
 * and a service principal whose key is logged in (dsc_service, the acceptor's side). Closing stops it.
 */
public class TestKdc implements AutoCloseable {

   private final SimpleKdcServer dsc_kdc = new SimpleKdcServer();
   public final Subject dsc_service = new Subject();

   /** strp_service is the service principal with its realm, e.g. ldap/127.0.0.1@KERBY.TEST. */
   public TestKdc(Path dsp_dir, String strp_realm, String strp_service) throws Exception {
      int inl_port;
      try (ServerSocket dsl_s = new ServerSocket(0)) {
         inl_port = dsl_s.getLocalPort();
      }
      dsc_kdc.setWorkDir(dsp_dir.toFile());
      dsc_kdc.setKdcHost("127.0.0.1");
      dsc_kdc.setKdcRealm(strp_realm);
      dsc_kdc.setAllowUdp(false);
      dsc_kdc.setKdcTcpPort(inl_port);
      dsc_kdc.init();
      dsc_kdc.start();
      try {
         dsc_kdc.createPrincipal("anna@" + strp_realm, "annapw");
         File dsl_keytab = dsp_dir.resolve("service.keytab").toFile();
         dsc_kdc.createAndExportPrincipals(dsl_keytab, strp_service);
         // The JDK reads its Kerberos configuration once; the service's own login below loads this
         // file (refreshKrb5Config), which names the KDC's port. The kdc property that Hprovider sets
         // later takes host names only (port 88), and it is not read again.
         Path dsl_conf = Files.writeString(dsp_dir.resolve("krb5.conf"), "[libdefaults]\n default_realm = " + strp_realm
               + "\n udp_preference_limit = 1\n dns_canonicalize_hostname = false\n[realms]\n " + strp_realm
               + " = {\n  kdc = 127.0.0.1:" + inl_port + "\n }\n");
         System.setProperty("java.security.krb5.conf", dsl_conf.toString());
         System.clearProperty("java.security.krb5.realm");
         System.clearProperty("java.security.krb5.kdc");
         new LoginContext("", dsc_service, null, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String strp_name) {
               return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                     AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "keyTab", dsl_keytab.getPath(),
                     "principal", strp_service, "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true", "refreshKrb5Config", "true"))};
            }
         }).login();
      } catch (Exception ds_e) {
         close();
         throw ds_e;
      }
   }

   /** Stops the KDC and clears the realm and KDC properties that Hprovider may have set. */
   public void close() throws Exception {
      System.clearProperty("java.security.krb5.realm");
      System.clearProperty("java.security.krb5.kdc");
      dsc_kdc.stop();
   }
}
