/*
 * Checks Surface drawing against expectations built in the test. A clipped copy is tried at many
 * offsets. Additive drawing is checked to ignore black sprite pixels, and darkening to subtract
 * per channel and stop at zero. A scaled draw goes onto a wide surface made before a narrower one.
 */
package apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import org.junit.Test;

public class SurfaceTest
{
	@Test
	public void copyIsClippedAtEachEdge()
	{
		IntBitmap sprite = new IntBitmap(4, 3);

		for (int i = 0; i < 12; i++)
		{
			// Each sprite pixel gets a distinct value, 0x100 to 0x10B, so a pixel copied to the
			// wrong place shows up.
			sprite.pixels[i] = 0x100 + i;
		}

		// The offsets push the 4x3 sprite past each edge and past two corners at once; (4,5) fits
		// exactly into columns 4..7 and rows 5..7. At (7,7) only the sprite's first pixel lands;
		// at (-1,-2) only its last row lands, in columns 0..2.
		int[][] positions = { { -2, 2 }, { 6, 2 }, { 3, -1 }, { 3, 6 }, { -1, -2 }, { 7, 7 }, { 0, 0 }, { 4, 5 } };

		for (int[] p : positions)
		{
			PixelBuffer buffer = new PixelBuffer(8, 8);
			new Surface(buffer).drawCopy(p[0], p[1], sprite);
			// A fresh buffer starts at zero, so only in-bounds sprite pixels are set in the
			// expectation.
			int[] expected = new int[64];

			for (int y = 0; y < 3; y++)
			{
				for (int x = 0; x < 4; x++)
				{
					int dx = p[0] + x;
					int dy = p[1] + y;

					if (dx >= 0 && dx < 8 && dy >= 0 && dy < 8)
					{
						expected[dy * 8 + dx] = sprite.pixels[y * 4 + x];
					}
				}
			}

			assertArrayEquals("at " + p[0] + "," + p[1], expected, buffer.pixels);
		}
	}

	@Test
	public void addSkipsBlackAndFadeSubtractsDownToBlack()
	{
		PixelBuffer buffer = new PixelBuffer(4, 1);
		buffer.pixels[0] = 0x102030;
		buffer.pixels[1] = 0x102030;
		IntBitmap sprite = new IntBitmap(2, 1);
		sprite.pixels[1] = 0x204060;
		Surface screen = new Surface(buffer);
		screen.drawAdd(0, 0, sprite);
		assertEquals(0x102030, buffer.pixels[0]);
		assertEquals(0x306090, buffer.pixels[1]);

		// Pixel 1 goes from 0x306090 to 0x001030 (0x30-0x40 stops at 0, 0x60-0x50, 0x90-0x60);
		// every channel of pixel 0 falls below zero, so it becomes black.
		screen.darken(0x405060);
		assertEquals(0x000000, buffer.pixels[0]);
		assertEquals(0x001030, buffer.pixels[1]);
	}

	@Test
	public void scaledDrawSpansTheWideSurfaceAfterANarrowOneIsMade()
	{
		PixelBuffer wide = new PixelBuffer(8, 1);
		Surface screen = new Surface(wide);
		// The later, narrower surface must not change the wide one: each of the two texels still
		// fills four of its 8 columns, with the alpha byte set.
		new Surface(new PixelBuffer(2, 1));
		IntBitmap sprite = new IntBitmap(2, 1);
		sprite.pixels[0] = 0x10;
		sprite.pixels[1] = 0x20;
		screen.drawScaled(sprite, 0, 0, 8, 1);
		assertArrayEquals(new int[] { 0xff000010, 0xff000010, 0xff000010, 0xff000010, 0xff000020, 0xff000020,
			0xff000020, 0xff000020 }, wide.pixels);
	}
}
