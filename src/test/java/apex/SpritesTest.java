/*
 * Tests RleBitmap encoding and the Sprites draw routines. A random bitmap made of black runs,
 * single-colour runs and literal colours is drawn additively at several offsets onto black
 * buffers, and every pixel is checked against the source or 0. Smaller cases check per-channel
 * saturation, a decode round trip with no runs, and that black is skipped by plain drawing.
 */
package apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class SpritesTest
{
	@Test
	public void encodedSpriteDrawnBySpritesEqualsTheSourceWhereItIsNotBlack()
	{
		// rows of literal colours, black runs and single-colour runs (low bits clear, so adding them
		// onto black gives them back)
		IntBitmap source = new IntBitmap(24, 6);
		// The fixed seed makes the same source bitmap on every run.
		Random random = new Random(5);

		for (int i = 0; i < source.pixels.length;)
		{
			int kind = random.nextInt(3);
			int colour = random.nextInt(0x1000000) & 0xFEFEFE;

			for (int n = 2 + random.nextInt(5); n > 0 && i < source.pixels.length; n--)
			{
				source.pixels[i++] = kind == 0 ? 0 : kind == 1 ? colour : random.nextInt(0x1000000) & 0xFEFEFE;
			}
		}

		RleBitmap sprite = new RleBitmap(source);
		// Negative offsets and offsets past the right and bottom edges clip the sprite on each
		// side; at (-23, 3) only source column 23 of rows 0 to 2 is left on screen.
		int[][] positions = { { 0, 0 }, { -5, -2 }, { 7, 0 }, { 0, 4 }, { -23, 3 } };

		for (int[] p : positions)
		{
			PixelBuffer buffer = new PixelBuffer(24, 6);
			Sprites.drawSpriteAdditive(sprite, buffer, p[0], p[1]);

			for (int y = 0; y < 6; y++)
			{
				for (int x = 0; x < 24; x++)
				{
					int sx = x - p[0];
					int sy = y - p[1];
					boolean covered = sx >= 0 && sx < 24 && sy >= 0 && sy < 6;
					// Pixels outside the sprite's footprint must keep the buffer's initial 0.
					assertEquals("at " + x + "," + y, covered ? source.pixels[sy * 24 + sx] : 0,
						buffer.pixels[y * 24 + x]);
				}
			}
		}
	}

	@Test
	public void additiveSpriteSaturatesEachChannel()
	{
		IntBitmap source = new IntBitmap(3, 1);
		source.pixels[0] = 0x808080;
		source.pixels[1] = 0x808080;
		PixelBuffer buffer = new PixelBuffer(3, 1);
		buffer.pixels[0] = 0x102030;
		buffer.pixels[1] = 0x90A0B0;
		buffer.pixels[2] = 0x102030;
		Sprites.drawSpriteAdditive(new RleBitmap(source), buffer, 0, 0);
		// 0x102030 + 0x808080 = 0x90A0B0 with no overflow; in the middle pixel 0x90 + 0x80 and the
		// other sums pass 0xFF and saturate; the third source pixel is black and leaves its target
		// unchanged.
		assertEquals(0x90A0B0, buffer.pixels[0]);
		assertEquals(0xFFFFFF, buffer.pixels[1] & 0xFFFFFF);
		assertEquals(0x102030, buffer.pixels[2]);
	}

	@Test
	public void tallSpriteWithoutEqualNeighboursEncodesAndDecodes()
	{
		IntBitmap source = new IntBitmap(2, 8);

		for (int i = 0; i < source.pixels.length; i++)
		{
			// Every pixel gets a distinct value from 0 to 15, so no two neighbours match and
			// decode must return the source unchanged.
			source.pixels[i] = i;
		}

		assertArrayEquals(source.pixels, new RleBitmap(source).decode());
	}

	@Test
	public void blackFillRunIsSkippedByDrawSprite()
	{
		IntBitmap source = new IntBitmap(4, 1);
		source.pixels[0] = 0x10;
		source.pixels[3] = 0x20;
		PixelBuffer buffer = new PixelBuffer(4, 1);
		Arrays.fill(buffer.pixels, 0x555555);
		Sprites.drawSprite(new RleBitmap(source), buffer, 0, 0);
		// The black pixels at 1 and 2 leave the buffer's 0x555555 in place instead of writing 0.
		assertArrayEquals(new int[] { 0x10, 0x555555, 0x555555, 0x20 }, buffer.pixels);
	}
}
