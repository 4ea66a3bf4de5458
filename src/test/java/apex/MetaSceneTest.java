package apex;

import static org.junit.Assert.assertTrue;

import apex10.PixelBuffer;

import org.junit.Test;

public class MetaSceneTest
{
	/** Each metaball part runs for about 300 ms and leaves a blob over the backdrop. */
	@Test
	public void bothMetaballPartsDrawABlobOverTheBackdrop()
	{
		DemoApplet demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
		PixelBuffer screen = new PixelBuffer(400, 225);
		MetaScene part = new MetaScene(screen, new Surface(screen), demo);

		demo.startTime = System.currentTimeMillis() - 93600 + 300;
		part.runFirst();
		assertBlob(screen.pixels);

		demo.startTime = System.currentTimeMillis() - 259100 + 300;
		part.runSecond();
		assertBlob(screen.pixels);
	}

	/** The backdrop colour is read at the top left corner; the blob covers the middle. */
	private static void assertBlob(int[] pixels)
	{
		int blob = 0;
		for (int y = 60; y < 165; y++)
			for (int x = 100; x < 300; x++)
				if (pixels[y * 400 + x] != pixels[0])
					blob++;
		assertTrue("blob pixels: " + blob, blob > 2000);
	}
}
