package apex;

import static org.junit.Assert.assertTrue;

import apex10.PixelBuffer;

import org.junit.Test;

public class TunnelTest
{
	@Test
	@SuppressWarnings("deprecation")
	public void endScrollerTypesItsTextIntoTheBottomStrip() throws Exception
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer buffer = new PixelBuffer(400, 225);
		final Tunnel part = new Tunnel(buffer, new Surface(buffer), 1, demo);
		Thread thread = new Thread(new Runnable() { public void run() { part.run(); } });
		thread.start();
		Thread.sleep(2000);
		// run never returns: the demo ends it the way DemoApplet.stop does.
		thread.stop();
		thread.join();

		// The text enters from the right, three columns a frame, into the 400x8 strip at y 215.
		int lit = 0;
		for (int y = 215; y < 223; y++)
			for (int x = 0; x < 400; x++)
				if ((buffer.pixels[y * 400 + x] & 0xff) >= 0x7f)
					lit++;
		assertTrue(lit > 0);
	}
}
