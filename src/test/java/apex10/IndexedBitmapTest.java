/*
 * Checks that IndexedBitmap keys its palette on RGB alone, so pixels that differ only in alpha
 * share one index. Here the expected palette entries come out with no alpha.
 */
package apex10;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class IndexedBitmapTest
{
	@Test
	public void valuesDifferingOnlyInAlphaShareAPaletteSlot()
	{
		// 300 distinct ARGB values, but only three colours: 0x000000, 0x000001 and 0x000002
		BufferedImage image = new BufferedImage(20, 15, BufferedImage.TYPE_INT_ARGB);

		for (int i = 0; i < 300; i++)
		{
			// Alpha runs from 0x40 to 0xA3 while the low byte cycles 0, 1, 2.
			image.setRGB(i % 20, i / 20, (0x40 + i % 100) << 24 | i % 3);
		}

		IndexedBitmap bitmap = new IndexedBitmap(image);

		for (int i = 0; i < 300; i++)
		{
			assertEquals(i % 3, bitmap.indices[i]);
			assertEquals(i % 3, bitmap.palette[bitmap.indices[i]]);
		}
	}
}
