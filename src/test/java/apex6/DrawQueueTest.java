/*
 * Checks DrawQueue flare spreads. One added point queues three sprites: at the point, at the
 * screen centre and at the point's mirror. They are added onto the buffer and made opaque on
 * flush. A point whose pixel is marked in aux draws nothing, as does one off the screen, and after
 * clear the queue draws nothing.
 */
package apex6;

import static org.junit.Assert.assertEquals;

import apex.Surface;
import apex10.IntBitmap;
import apex10.PixelBuffer;

import org.junit.Test;

public class DrawQueueTest
{
	private static IntBitmap sprite(int colour)
	{
		IntBitmap sprite = new IntBitmap(2, 2);
		java.util.Arrays.fill(sprite.pixels, colour);
		return sprite;
	}

	@Test
	public void spreadRunsFromThePointThroughTheCentreToItsMirror()
	{
		PixelBuffer buffer = new PixelBuffer(40, 20);
		buffer.allocAux();
		DrawQueue queue = new DrawQueue(10, buffer, new Surface(buffer));
		IntBitmap[] sprites = { sprite(0x100000), sprite(0x001000), sprite(0x000010) };

		// On a 40x20 buffer the point (10,5) gives the centre (20,10) and the mirror (30,15).
		queue.addSpread(10, 5, 4, 4, sprites);
		buffer.aux[3 * 40 + 4] = 1; // covered: this flare is dropped
		queue.addSpread(4, 3, 4, 4, sprites);
		queue.addSpread(40, 5, 4, 4, sprites); // off the screen
		queue.flush(buffer);

		// 4 x 4 squares centred on (10,5), (20,10) and (30,15), added and made opaque
		int[] centres = { 10, 5, 20, 10, 30, 15 };
		int drawn = 0;

		for (int i = 0; i < 3; i++)
		{
			assertEquals(0xFF000000 | sprites[i].pixels[0], buffer.pixels[centres[2 * i + 1] * 40 + centres[2 * i]]);
		}

		for (int p : buffer.pixels)
		{
			drawn += p != 0 ? 1 : 0;
		}

		// The three 4x4 squares do not overlap, so that is 48 pixels. Any pixel from the dropped
		// or off-screen spreads would raise the count.
		assertEquals(3 * 16, drawn);

		// cleared, the queue draws nothing more
		queue.clear();
		java.util.Arrays.fill(buffer.pixels, 0);
		queue.flush(buffer);
		assertEquals(0, buffer.pixels[5 * 40 + 10]);
	}
}
