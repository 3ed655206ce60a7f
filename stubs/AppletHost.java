/*
 * Hosts Melde in a window. name=value arguments become its parameters, the constructor runs init
 * and then start, and close runs stop and destroy and disposes of the frame.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
*<p>Stand-in host: no browser or applet viewer that runs applets is to be had here.</p>
*<p>A window that gives Melde its parameters (name=value arguments), code base and images,
*calls init/start/stop/destroy, and prints the documents that it asks to show.</p>
*/
public class AppletHost implements AppletStub, AppletContext {

    Map<String,String> params = new HashMap<>();
    Frame frame = new Frame("Melde");
    Melde applet = new Melde();

    AppletHost(String[] args) {
	for (String a : args) {
	    int i = a.indexOf('=');
	    params.put(a.substring(0,i),a.substring(i+1));
	}
	applet.setStub(this);
	// Caché jusqu'à la fin de init(), car paint() a besoin des images.
	applet.setVisible(false);
	frame.add(applet);
	frame.pack();
	Dimension d = new Dimension(750,450);
	applet.setPreferredSize(d); applet.setSize(d);
	applet.init();
	applet.setVisible(true);
	frame.pack();
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) { close(); }
	});
	frame.setVisible(true);
	applet.start();
    }
    /** arrêt de l'applet et fermeture de la fenêtre */
    void close() {
	applet.stop();
	applet.destroy();
	frame.dispose();
    }
    public static void main(String[] args) {
	new AppletHost(args);
    }
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    /** le dossier ou le jar qui contient Melde.class */
    public URL getCodeBase() {
	try {
	    return new URL(Melde.class.getResource("Melde.class"),".");
	} catch (MalformedURLException e) { return null; }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    /**
     * Always null in this stub, whereas a real applet context returns a playable clip for the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { showDocument(url,"_self"); }
    /** pas de navigateur ici : le document demandé est imprimé */
    public void showDocument(URL url, String target) { System.out.println(url+" "+target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
