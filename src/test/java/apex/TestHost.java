package apex;

import host.AppletHost;

import java.applet.Applet;

/**
 * Test helper: an applet on the host stand-in, whose code base is the class-path folder that holds
 * the given class.
 */
public class TestHost
{
	public static Applet applet(Class<?> anchor)
	{
		Applet applet = new Applet();
		applet.setStub(new AppletHost(anchor.getProtectionDomain().getCodeSource().getLocation()));
		return applet;
	}
}
