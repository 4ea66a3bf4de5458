package apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import org.junit.Test;

public class WaterTest
{
	@Test
	public void waterDrawsTheFoggedPlaneUntilItsMark()
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer buffer = new PixelBuffer(400, 225);
		Water part = new Water(buffer, new Surface(buffer), demo);
		demo.startTime = System.currentTimeMillis() - 66000 + 300;
		part.run();
		// plain textures: each row is one colour, and the shade grows with distance (top rows)
		assertEquals(buffer.pixels[0], buffer.pixels[399]);
		assertNotEquals(buffer.pixels[0], buffer.pixels[224 * 400]);
	}

	@Test
	public void suburbsSceneEndsOnTheSuburbsWithTheWarningAdded()
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer buffer = new PixelBuffer(400, 225);
		SuburbsScene part = new SuburbsScene(buffer, new Surface(buffer), demo);
		demo.startTime = System.currentTimeMillis() - 221600;
		part.run(); // the water stage alone takes 15 s
		// expected: the suburbs copied over the buffer, the warning added at the centre
		IntBitmap suburbs = new IntBitmap(demo.loadImage("data/suburbs.jpg"));
		IntBitmap warning = new IntBitmap(demo.loadImage("data/warning.jpg"));
		PixelBuffer expected = new PixelBuffer(400, 225);
		System.arraycopy(suburbs.pixels, 0, expected.pixels, 0, suburbs.pixels.length);
		new Surface(expected).drawAdd((400 - warning.width) / 2, (225 - warning.height) / 2, warning);
		assertArrayEquals(expected.pixels, buffer.pixels);
	}
}
