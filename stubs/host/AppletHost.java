/*
 * Stand-in for the browser's applet host (no applet viewer runs here): loads
 * an applet class by name, gives it a stub and a context, shows it in a Frame,
 * calls init() and start(), and stop() and destroy() when the frame closes.
 *
 * Usage: java host.AppletHost CLASS [name=value ...]
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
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
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {
    protected final Map<String, String> params = new HashMap<>();
    private final URL codeBase;
    private Applet applet;

    public AppletHost(URL codeBase) {
        this.codeBase = codeBase;
    }

    public static void main(String[] args) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(args[0]);
        } catch (ClassNotFoundException | LinkageError e) {
            System.err.println("AppletHost: cannot load " + args[0] + ": " + e);
            System.exit(1);
            return;
        }
        String path = "/" + type.getName().replace('.', '/') + ".class";
        String url = type.getResource(path).toString();
        AppletHost host = new AppletHost(new URL(url.substring(0, url.length() - path.length() + 1)));
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) host.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        host.start((Applet) type.getDeclaredConstructor().newInstance());
    }

    void start(Applet a) {
        applet = a;
        Frame frame = new Frame(a.getClass().getName());
        a.setStub(this);
        frame.add(a);
        frame.setSize(600, 400);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        a.init();
        a.start();
    }

    public boolean isActive() { return true; }
    /**
     * The document base is the same as the code base here, whereas a browser gives the URL of the
     * page that holds the applet.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    /**
     * Resize requests are ignored here, whereas a browser host resizes the applet's area.
     */
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    /**
     * Streams are dropped, so getStream always gives null, unlike a browser's context, which keeps
     * each stream under its key.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
