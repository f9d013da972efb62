/*
 * Runs an applet inside a plain top-level Frame, with the frame serving as both the applet's stub
 * and its context. The constructor sizes the frame, adds the applet in the centre, sets an icon if
 * it loads, installs the stub and passes the frame to the applet, then calls init and start in
 * that order. The stub and context methods give fixed answers: no code base or document base, an
 * empty string for every parameter, always active, and null or no action for the rest.
 */
package hob.hlc.createuser;

import hob.tools.CHM;
import hob.tools.logging.Log;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class ChngPwdFrm extends Frame implements AppletContext, AppletStub {

    private Image image;

    public ChngPwdFrm(Applet apl, int xW, int yH) {
        setTitle( apl.getClass().getName() );

        setSize( xW, yH );

        add("Center", apl);

        String szImgFile = "/hob/img/chpwd32.png";
        // A missing icon only gets logged, and the frame keeps its default icon.
        image = CHM.getResourceImg( getClass(), szImgFile );
        if( image != null )
            setIconImage(image);
        else {
            Log.ds_log.m_log( null, 800, "Cannot load '" + szImgFile + "'.",
                        new Integer( 0 ), null );
        }

        // The stub is set before init so the applet's own stub calls work during init; the cast
        // needs apl to be a ChangePwd, else a ClassCastException is thrown.
        apl.setStub(this);
        ((ChangePwd) apl).setSpFrame( this );
        apl.init();
        apl.start();
    }

    // Applet Stub implementation
    // resize appl-section.     (parent-frame)
    public void appletResize(int xW, int yH) {

    }

    // get Applet context (browser reference)
    public AppletContext getAppletContext() {
        return this;
    }

    // get code base path  (parent-frame)
    public URL getCodeBase() {
        return null;
    }

    // get 'index.html' path (parent-frame)
    public URL getDocumentBase() {
        return null;
    }

    // get parameter from <applet> tag
    public String getParameter(String name) {
        // Every name yields an empty string, never null.
        return "";
    }

    // return applet behaviour (active = started).
    public boolean isActive() {
        return true;
    }

    public Applet getApplet (String name) {
        return null;
    }

    public Enumeration getApplets() {
        return null;
    }

    public AudioClip getAudioClip (URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public void showDocument(URL url, String target){
    }

    public void showDocument(URL url){
    }

    public void showStatus(String status) {
    }

    public InputStream getStream(String str) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }

    public void setStream(String str, InputStream inputStream) throws IOException   {
    }
}
