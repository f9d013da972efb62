import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Plays the browser's part for an applet (ChangePwd, CreateUser): a frame that is the applet's stub and
 * context, with the page parameters (name=value) from the command line. It shows the frame, then calls
 * init() and start(); closing the frame stops and destroys the applet. The applets read their startup
 * options from &lt;user.home&gt;/startup.hxml. From the project root:
 * <pre>
 * mkdir -p target/home &amp;&amp; cp examples/startup.hxml target/home/
 * java -Duser.home=target/home -cp target/classes examples/AppletHost.java hob.hlc.createuser.ChangePwd password=alice
 * </pre>
 */
@SuppressWarnings("removal")
public class AppletHost extends Frame implements AppletStub, AppletContext {

   private final Applet dsc_applet;
   private final HashMap<String, String> dsc_params = new HashMap<String, String>();
   private final HashMap<String, InputStream> dsc_streams = new HashMap<String, InputStream>();

   public AppletHost(String[] strrp_args) throws Exception {
      super(strrp_args[0]);
      for (int iml_i = 1; iml_i < strrp_args.length; iml_i++) {
         int iml_eq = strrp_args[iml_i].indexOf('=');
         dsc_params.put(strrp_args[iml_i].substring(0, iml_eq).toLowerCase(), strrp_args[iml_i].substring(iml_eq + 1));
      }
      dsc_applet = (Applet) Class.forName(strrp_args[0]).getDeclaredConstructor().newInstance();
      dsc_applet.setStub(this);
      add(dsc_applet, BorderLayout.CENTER);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent dsp_e) {
            dsc_applet.stop();
            dsc_applet.destroy();
            dispose();
         }
      });
      setSize(430, 340);
      setVisible(true);
      dsc_applet.init();
      dsc_applet.start();
      validate();
   }

   public static void main(String[] strrp_args) throws Exception {
      new AppletHost(strrp_args);
   }

   // AppletStub
   public boolean isActive() { return isShowing(); }
   public URL getDocumentBase() { return null; }
   public URL getCodeBase() { return null; }
   public String getParameter(String strp_name) { return dsc_params.get(strp_name.toLowerCase()); }
   public AppletContext getAppletContext() { return this; }
   public void appletResize(int imp_width, int imp_height) { }

   // AppletContext
   public AudioClip getAudioClip(URL dsp_url) { return null; }
   public Image getImage(URL dsp_url) { return Toolkit.getDefaultToolkit().getImage(dsp_url); }
   public Applet getApplet(String strp_name) { return null; }
   public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(dsc_applet)); }
   public void showDocument(URL dsp_url) { showDocument(dsp_url, "_self"); }
   public void showDocument(URL dsp_url, String strp_target) { System.out.println("Document for " + strp_target + ": " + dsp_url); }
   public void showStatus(String strp_status) { System.out.println(strp_status); }
   public void setStream(String strp_key, InputStream dsp_stream) { dsc_streams.put(strp_key, dsp_stream); }
   public InputStream getStream(String strp_key) { return dsc_streams.get(strp_key); }
   public Iterator<String> getStreamKeys() { return dsc_streams.keySet().iterator(); }
}
