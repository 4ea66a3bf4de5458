package apex;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/** Test helper: an applet whose code base is the class-path folder that holds the given class. */
public class TestHost implements AppletStub
{
	private final URL codeBase;

	private TestHost(URL codeBase)
	{
		this.codeBase = codeBase;
	}

	public static Applet applet(Class<?> anchor)
	{
		Applet applet = new Applet();
		applet.setStub(new TestHost(anchor.getProtectionDomain().getCodeSource().getLocation()));
		return applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}
