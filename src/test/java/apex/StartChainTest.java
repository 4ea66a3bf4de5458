/*
 * Tests the start-up chain. It covers FrontApplet_t's full-screen window and its show and hide
 * rules, FrontPanel's button hover, and DemoApplet's intro run directly on the test thread: the
 * text lines, the music request, the error screen when part data is missing, and one fade pass.
 * Host acts as the applet context with an empty temporary code base, so a data file exists only if
 * a test puts a drawn image under its name in images.
 */
package apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apex10.PixelBuffer;
import host.AppletHost;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StartChainTest
{
	/**
	 * Stand-in for the browser: a code base, the music parameter, images by URL (or drawn ones by
	 * name), and a record of the audio clips asked for.
	 */
	static class Host extends AppletHost
	{
		/**
		 * Keys are paths relative to the code base, such as "data/button.jpg".
		 */
		final Map<String, Image> images = new HashMap<String, Image>();
		final List<URL> clips = new ArrayList<URL>();

		Host(String music) throws Exception
		{
			// A new empty directory, so no data file can be found under the code base.
			super(Files.createTempDirectory("nodata").toUri().toURL());
			params.put("music", music);
		}

		/**
		 * Records each clip URL asked for and returns no clip.
		 */
		public AudioClip getAudioClip(URL url) { clips.add(url); return null; }
		public Image getImage(URL url)
		{
			// Removing the code base path leaves the relative key; any name not registered falls
			// through to AppletHost.
			Image image = images.get(url.getPath().substring(getCodeBase().getPath().length()));
			return image != null ? image : super.getImage(url);
		}
	}

	private static Applet applet(Applet applet, Host host)
	{
		applet.setStub(host);
		return applet;
	}

	private static BufferedImage image(int width, int height, int rgb)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, rgb);
		return image;
	}

	private static BufferedImage painted(Applet applet, int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Paints into an offscreen image so that pixels can be read back with getRGB.
		applet.paint(image.getGraphics());
		return image;
	}

	/** Runs DemoApplet as its own thread would, with no thread set: the intro, then no main loop. */
	private static DemoApplet runIntro(Host host)
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(applet(new Applet(), host)));
		demo.init();
		// run() is called directly, so the intro runs on the test thread and has finished when
		// this returns.
		demo.run();
		return demo;
	}

	private static int[] pixels(DemoApplet demo) throws Exception
	{
		Field buffer = DemoApplet.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		return ((PixelBuffer) buffer.get(demo)).pixels;
	}

	/** Inits the front applet with no data and returns the full-screen window that holds its panel. */
	private static Window frontWindow(FrontApplet_t host) throws Exception
	{
		host.setStub(new Host(null));
		host.init();
		Window window = null;
		for (Window w : Window.getWindows())
			if (w.isVisible() && w.getComponentCount() == 1 && w.getComponent(0) instanceof FrontPanel)
				window = w;
		return window;
	}

	@Test
	public void frontAppletCentresPanelInBlackWindowAndPressHidesIt() throws Exception
	{
		FrontApplet_t host = new FrontApplet_t();
		Window window = frontWindow(host);
		FrontPanel panel = (FrontPanel) window.getComponent(0);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(Color.black, window.getBackground());
		// The 600 by 400 panel is centred; on a 1920 by 1080 screen, for example, it sits at (660,
		// 340).
		assertEquals(new Rectangle((screen.width - 600) / 2, (screen.height - 400) / 2, 600, 400), panel.getBounds());

		host.start();
		// After a press at (551, 385) the window is still shown 1.5 s later; a press at (599, 397)
		// must hide it within 30 polls of 100 ms.
		panel.mouseDown(null, 551, 385);
		Thread.sleep(1500);
		assertTrue(window.isVisible());
		panel.mouseDown(null, 599, 397);
		for (int i = 0; i < 30 && window.isVisible(); i++)
			Thread.sleep(100);
		assertFalse(window.isVisible());
		window.dispose();
	}

	@Test
	public void stopBeforePressHidesTheWindowAndStartShowsItAgain() throws Exception
	{
		FrontApplet_t host = new FrontApplet_t();
		Window window = frontWindow(host);

		host.start();
		Thread.sleep(1500);
		host.stop();
		assertFalse(window.isVisible());
		host.start();
		assertTrue(window.isVisible());
		((FrontPanel) window.getComponent(0)).mouseDown(null, 599, 397);
		for (int i = 0; i < 30 && window.isVisible(); i++)
			Thread.sleep(100);
		assertFalse(window.isVisible());
		host.stop();
		host.start(); // after the press, a restart leaves the window hidden
		assertFalse(window.isVisible());
		host.stop();
		host.destroy();
		// destroy() leaves the window no longer displayable.
		assertFalse(window.isDisplayable());
	}

	@Test
	public void buttonShowsOnlyWhilePointerIsOverHotspot() throws Exception
	{
		Host host = new Host(null);
		host.images.put("data/mainbackdrop.jpg", image(600, 400, 0x000000));
		host.images.put("data/button.jpg", image(48, 19, 0xffffff));
		FrontPanel panel = new FrontPanel(applet(new Applet(), host));
		Frame frame = new Frame();
		frame.add(panel);
		frame.setSize(700, 500);
		frame.setVisible(true);
		panel.init();

		panel.mouseMove(null, 552, 397);
		// The backdrop is black and the button image is white, so (575, 388) shows whether the
		// button is drawn: it is drawn for a move to (552, 397) and a drag to (599, 379), and not
		// for a move to (600, 385) or an exit.
		assertEquals(0xffffff, painted(panel, 600, 400).getRGB(575, 388) & 0xffffff);
		panel.mouseMove(null, 600, 385);
		assertEquals(0, painted(panel, 600, 400).getRGB(575, 388) & 0xffffff);
		panel.mouseDrag(null, 599, 379);
		assertEquals(0xffffff, painted(panel, 600, 400).getRGB(575, 388) & 0xffffff);
		panel.mouseExit(null, 599, 379);
		assertEquals(0, painted(panel, 600, 400).getRGB(575, 388) & 0xffffff);
		frame.dispose();
	}

	@Test
	public void introTypesItsLinesOnTheTextScreen() throws Exception
	{
		int[] pixels = pixels(runIntro(new Host(null)));

		// The welcome line is text line 1, and its first letter 'W' fills cell 12 of that row;
		// the line that starts " part 01" is line 12. Set glyph bits are green, the rest keep the last fade step.
		int[][] cells = { { 1, 12, 'W' }, { 12, 1, 'p' } };
		for (int[] cell : cells)
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < 8; x++)
				{
					// Glyphs are 8 bytes each, indexed from the space character (32), with bit 7
					// as the leftmost pixel.
					boolean set = (FontBitmap.glyphBits[(cell[2] - 32) * 8 + y] & (0x80 >> x)) != 0;
					// Text cell (row, column) starts at pixel row row * 8 and pixel column column
					// * 8 of the 400-wide buffer; 7 << 8 is 0x000700.
					assertEquals(set ? 0xff00 : 7 << 8, pixels[(cell[0] * 8 + y) * 400 + cell[1] * 8 + x]);
				}
	}

	@Test
	public void musicIsAskedForOnlyWhenTheParameterIsYes() throws Exception
	{
		Host on = new Host("YES");
		runIntro(on);
		assertEquals(1, on.clips.size());
		// The clip URL is resolved against the code base.
		assertEquals(new URL(on.getCodeBase(), "data/goa.au"), on.clips.get(0));

		Host off = new Host("no");
		runIntro(off);
		assertEquals(0, off.clips.size());
	}

	@Test
	public void missingPartDataShowsTheErrorScreen() throws Exception
	{
		BufferedImage screen = painted(runIntro(new Host(null)), 400, 225);

		int white = 0;
		for (int y = 0; y < 225; y++)
			for (int x = 0; x < 400; x++)
			{
				int rgb = screen.getRGB(x, y) & 0xffffff;
				if (rgb != 0)
				{
					// Every non-black pixel must lie at x >= 60 and 90 < y < 116.
					assertTrue(x >= 60 && y > 90 && y < 116);
					white++;
				}
			}
		assertTrue(white > 100);
	}

	@Test
	public void fadeTakesAQuarterOfEachChannelSixteenTimes() throws Exception
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(applet(new Applet(), new Host(null))));
		int[] pixels = pixels(demo);
		pixels[0] = 0xffffff;
		pixels[1] = 0x030201;
		pixels[2] = 0x80ff00;

		// fadeBuffer is private, so it is called through reflection.
		Method fade = DemoApplet.class.getDeclaredMethod("fadeBuffer");
		fade.setAccessible(true);
		fade.invoke(demo);

		// The expected values match taking a quarter, rounded down, sixteen times: 255 falls
		// through 192, 144 and on to 4, and 128 falls to 3, while 3, 2 and 1 lose nothing because
		// a quarter of them rounds to 0.
		assertEquals(0x040404, pixels[0]);
		assertEquals(0x030201, pixels[1]);
		assertEquals(0x030400, pixels[2]);
	}
}
