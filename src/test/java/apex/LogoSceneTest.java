/*
 * Tests the logo part and its line effect. LogoScene.run() must not return before startTime +
 * 53000, and it must leave every channel of the buffer at or above the logo's. WarpLines, built
 * from an outline with one white pixel, must light that pixel on its second update and not on its
 * first.
 */
package apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import apex1.Texture8;
import apex1.Palette;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class LogoSceneTest
{
	@Test
	public void runCopiesTheLogoEveryFrameUntilItsDeadline() throws Exception
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer buffer = new PixelBuffer(400, 225);
		LogoScene part = new LogoScene(buffer, demo);
		Arrays.fill(buffer.pixels, 0xffffff);
		// Back-dates the start time so that the deadline at startTime + 53000 lies about 300 ms
		// ahead.
		demo.startTime = System.currentTimeMillis() - 53000 + 300;

		part.run();

		assertTrue(System.currentTimeMillis() >= demo.startTime + 53000);
		// The lines only add to the logo, so no channel falls below the logo's.
		int[] logo = new IntBitmap(demo.loadImage("data/Logo1d.jpg")).pixels;
		for (int i = 0; i < logo.length; i++)
			for (int shift = 0; shift < 24; shift += 8)
				assertTrue((buffer.pixels[i] >> shift & 255) >= (logo[i] >> shift & 255));
	}

	@Test
	public void linesStartAtTheOutlinesWhitePixelsOnceTheRampIsReached() throws Exception
	{
		BufferedImage outline = new BufferedImage(400, 225, BufferedImage.TYPE_INT_RGB);
		outline.setRGB(100, 100, 0xffffff);
		PixelBuffer buffer = new PixelBuffer(400, 225);
		WarpLines lines = new WarpLines(buffer, new Texture8(outline, new Palette(16777215, 0)), null);

		lines.update();
		// The pixel is still black after one update and lit after the second.
		assertEquals(0, buffer.pixels[100 * 400 + 100]);
		lines.update();
		assertNotEquals(0, buffer.pixels[100 * 400 + 100]);
		// The line runs away from the centre, so the far side of the screen stays dark.
		assertEquals(0, buffer.pixels[200 * 400 + 300]);
	}
}
