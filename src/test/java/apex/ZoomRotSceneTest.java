/*
 * Runs ZoomRotScene on an all-white buffer from 300 ms before its deadline. It expects run to
 * return no earlier than that deadline and to leave no pixel white.
 */
package apex;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import apex10.PixelBuffer;

import java.util.Arrays;

import org.junit.Test;

public class ZoomRotSceneTest
{
	@Test
	public void runAveragesEveryPixelUntilItsDeadline() throws Exception
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer buffer = new PixelBuffer(400, 225);
		ZoomRotScene part = new ZoomRotScene(buffer, new Surface(buffer), demo);
		Arrays.fill(buffer.pixels, 0xffffff);
		// This places the deadline, startTime + 135100, 300 ms from now.
		demo.startTime = System.currentTimeMillis() - 135100 + 300;

		part.run();

		assertTrue(System.currentTimeMillis() >= demo.startTime + 135100);
		// Halving the white before adding half a texel leaves no pixel white.
		for (int i = 0; i < 400 * 225; i++)
			assertNotEquals(0xffffff, buffer.pixels[i] & 0xffffff);
	}
}
