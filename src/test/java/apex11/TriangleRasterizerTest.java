/*
 * Checks TriangleRasterizer's textured, shaded and blended fills on one right triangle, pixel by
 * pixel. A pixel inside gets the mapped texel, or the halved texel plus the halved edge colour, or
 * the texel added to or averaged with the screen. Every pixel outside keeps its earlier value.
 */
package apex11;

import static org.junit.Assert.assertEquals;

import apex12.Bitmap;
import apex12.Vertex;

import org.junit.Test;

public class TriangleRasterizerTest
{
	/** Corners (8,8), (40,8), (8,40), with v = y, so each row reads one texture row. */
	private static Vertex[] triangle()
	{
		// Because u equals x and v equals y, screen row y samples texture row y.
		Vertex[] corners = { new Vertex(8, 8, 0), new Vertex(40, 8, 0), new Vertex(8, 40, 0) };

		for (int i = 0; i < 3; i++)
		{
			corners[i].u = corners[i].x;
			corners[i].v = corners[i].y;
			// red rises down the left edge: 0 on the top row, 64 on the bottom one
			corners[i].r = 2 * (corners[i].y - 8);
			corners[i].g = 0;
			corners[i].b = 0;
		}

		return corners;
	}

	private static boolean inside(int x, int y)
	{
		// The bottom row 40 and the hypotenuse x + y = 48 count as inside, so every fill is
		// expected to cover its edges inclusively.
		return y >= 8 && y <= 40 && x >= 8 && x <= 48 - y;
	}

	@Test
	public void texturedFillCopiesTheMappedTexelsIntoTheTriangle()
	{
		Bitmap screen = new Bitmap(64, 64);
		Bitmap texture = new Bitmap(256, 256);

		for (int i = 0; i < texture.pixels.length; i++)
		{
			// In a 256-wide texture, i >> 8 is the row, so screen row y should read 0x1000 + y.
			texture.pixels[i] = 0x1000 + (i >> 8); // the texture row
		}

		Renderer renderer = new TriangleRasterizer(screen);
		renderer.drawPolygons(texture, triangle());

		for (int y = 0; y < 64; y++)
		{
			for (int x = 0; x < 64; x++)
			{
				assertEquals(inside(x, y) ? 0x1000 + y : 0, screen.pixels[y * 64 + x]);
			}
		}
	}

	@Test
	public void shadedFillHalvesTheTexelAndTheEdgeColour()
	{
		Bitmap screen = new Bitmap(64, 64);
		Bitmap texture = new Bitmap(256, 256);
		java.util.Arrays.fill(texture.pixels, 0x000064);

		// On the bottom row red is 64, which halves to 32, so a pixel there reads 0x200032.
		new TriangleRasterizer(screen).drawShaded(texture, triangle());

		for (int y = 0; y < 64; y++)
		{
			for (int x = 0; x < 64; x++)
			{
				// red 2 * (y - 8) halved, blue 0x64 halved
				assertEquals(inside(x, y) ? ((y - 8) << 16) + 0x32 : 0, screen.pixels[y * 64 + x]);
			}
		}
	}

	@Test
	public void blendedFillsReachTheBottomRowAndTheRightEdgeInEveryMode()
	{
		for (int mode = 1; mode <= 2; mode++) // 1 adds, 2 averages
		{
			Bitmap screen = new Bitmap(64, 64);
			java.util.Arrays.fill(screen.pixels, 0x202020);
			Bitmap texture = new Bitmap(256, 256);
			java.util.Arrays.fill(texture.pixels, 0x404040);

			new TriangleRasterizer(screen).drawBlended(texture, triangle(), mode);
			// 0x202020 + 0x404040 gives 0x606060; averaging them gives 0x303030.
			int blended = mode == 1 ? 0x606060 : 0x303030;

			for (int y = 0; y < 64; y++)
			{
				for (int x = 0; x < 64; x++)
				{
					assertEquals(inside(x, y) ? blended : 0x202020, screen.pixels[y * 64 + x]);
				}
			}
		}
	}
}
