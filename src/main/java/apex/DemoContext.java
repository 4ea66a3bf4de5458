package apex;

import java.applet.AudioClip;
import java.awt.Image;
import java.net.URL;

/**
 * The context the demo applet (DemoApplet) asks for its parameters, base URLs, audio and images.
 */
public interface DemoContext
{
	public String getParameter(String name);

	public URL getCodeBase();

	public URL getDocumentBase();

	public AudioClip getAudioClip(URL url, String name);

	public Image loadImage(String name);
}
