package apex;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Test helper: an applet whose code base is the class-path folder that holds the given class, with
 * parameters given as name, value pairs.
 */
public class TestHost implements AppletStub, AppletContext
{
	private final URL codeBase;
	protected final Map<String, String> params = new HashMap<>();

	protected TestHost(URL codeBase)
	{
		this.codeBase = codeBase;
	}

	public static Applet applet(Class<?> anchor, String... nameValues)
	{
		TestHost host = new TestHost(anchor.getProtectionDomain().getCodeSource().getLocation());
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			host.params.put(nameValues[i], nameValues[i + 1]);
		Applet applet = new Applet();
		applet.setStub(host);
		return applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
