package apex10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import apex8.Face;
import apex8.Color;
import apex8.Vertex;
import apex8.VertexData;

import org.junit.Test;

public class TriangleRendererTest
{
	/** Face with screen corners (10,10), (30,10), (10,30); the first corner carries the colour. */
	private static Face face(float r, float g, float b)
	{
		Face f = new Face();
		int[][] corners = { { 10, 10 }, { 30, 10 }, { 10, 30 } };

		for (int i = 0; i < 3; i++)
		{
			f.vertices[i] = new Vertex();
			f.vertices[i].screenX = corners[i][0];
			f.vertices[i].screenY = corners[i][1];
			f.vertexData[i] = new VertexData();
			f.vertexData[i].shading = new Color(r, g, b);
		}

		return f;
	}

	/** Built as the demo builds it: the coverage array first, then the renderer. */
	private static PixelBuffer buffer()
	{
		PixelBuffer buffer = new PixelBuffer(64, 48);
		buffer.allocAux();
		return buffer;
	}

	private static boolean inside(int x, int y)
	{
		return y >= 10 && y < 30 && x >= 10 && x < 40 - y;
	}

	@Test
	public void flatFillCoversTheTriangleAndBlocksLaterFillsUntilReset()
	{
		PixelBuffer buffer = buffer();
		Renderer renderer = new TriangleRenderer(buffer, 1000, 1000);
		renderer.drawFlat(face(1, 0, 0));

		for (int y = 0; y < 48; y++)
		{
			for (int x = 0; x < 64; x++)
			{
				int i = y * 64 + x;
				assertEquals(inside(x, y) ? 0xFF0000 : 0, buffer.pixels[i]);
				assertEquals(inside(x, y), buffer.aux[i] != 0);
			}
		}

		// covered pixels keep the first colour until reset clears the coverage
		renderer.drawFlat(face(0, 0, 1));
		assertEquals(0xFF0000, buffer.pixels[20 * 64 + 15]);
		renderer.reset();
		renderer.drawFlat(face(0, 0, 1));
		assertEquals(0x0000FF, buffer.pixels[20 * 64 + 15]);
	}

	@Test
	public void glowSpansAreQueuedAndAddedOnlyWhereNothingIsCoveredAtEnd()
	{
		PixelBuffer buffer = buffer();
		Renderer renderer = new TriangleRenderer(buffer, 4, 4); // the span queue must grow
		IntBitmap glow = new IntBitmap(256, 256);
		java.util.Arrays.fill(glow.pixels, 0x204060);
		java.util.Arrays.fill(buffer.pixels, 0x101010);
		buffer.aux[20 * 64 + 10] = 1; // the first pixel of a row already covered

		renderer.begin();
		renderer.drawGlow(face(0, 0, 0), glow);
		assertEquals(0x101010, buffer.pixels[20 * 64 + 15]); // nothing drawn before end
		renderer.end();

		for (int y = 0; y < 48; y++)
		{
			for (int x = 0; x < 64; x++)
			{
				boolean added = inside(x, y) && !(x == 10 && y == 20);
				assertEquals(added ? 0x305070 : 0x101010, buffer.pixels[y * 64 + x]);
			}
		}

		// glow spans leave the coverage as they found it
		assertNotEquals(0, buffer.aux[20 * 64 + 10]);
		assertEquals(0, buffer.aux[20 * 64 + 15]);
	}

	/**
	 * Adds the face as glow from a bitmap or an indexed texture, through DirectTriangleRenderer or
	 * TriangleRenderer, over a pixel inside row 20 covered with the given length left.
	 */
	private static PixelBuffer glowPastCoveredPixel(boolean direct, boolean indexed, int covered)
	{
		PixelBuffer buffer = buffer();
		java.util.Arrays.fill(buffer.pixels, 0x101010);
		buffer.aux[20 * 64 + 15] = covered;
		IntBitmap glow = new IntBitmap(256, 256);
		java.util.Arrays.fill(glow.pixels, 0x204060);
		java.awt.image.BufferedImage image =
			new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 256, 256, glow.pixels, 0, 256);

		if (direct)
		{
			DirectTriangleRenderer renderer = new DirectTriangleRenderer(buffer, 4, 4);
			if (indexed) renderer.drawIndexedGlow(face(0, 0, 0), new IndexedBitmap(image)); else renderer.drawGlow(face(0, 0, 0), glow);
			renderer.spanDrawer.render(buffer);
		}
		else
		{
			Renderer renderer = new TriangleRenderer(buffer, 4, 4);
			renderer.begin();
			if (indexed) renderer.drawIndexedGlow(face(0, 0, 0), new IndexedBitmap(image)); else renderer.drawGlow(face(0, 0, 0), glow);
			renderer.end();
		}

		return buffer;
	}

	@Test
	public void glowSpansGoOnPastACoveredPixelInsideTheRow()
	{
		for (int run = 0; run < 4; run++)
		{
			PixelBuffer buffer = glowPastCoveredPixel(run < 2, run % 2 == 1, 1);

			for (int x = 0; x < 64; x++)
			{
				boolean added = inside(x, 20) && x != 15;
				assertEquals("run " + run + ", x " + x, added ? 0x305070 : 0x101010, buffer.pixels[20 * 64 + x]);
			}
		}
	}

	/** A pixel left 256 pixels of an earlier span covers the rest of the row, not none of it. */
	@Test(timeout = 10000)
	public void glowSpansJumpACoveredRunOf256()
	{
		for (int run = 0; run < 4; run++)
		{
			PixelBuffer buffer = glowPastCoveredPixel(run < 2, run % 2 == 1, 256);

			for (int x = 0; x < 64; x++)
			{
				boolean added = inside(x, 20) && x < 15;
				assertEquals("run " + run + ", x " + x, added ? 0x305070 : 0x101010, buffer.pixels[20 * 64 + x]);
			}
		}
	}
}
