/*
 * Turns an image into a table of per-pixel offsets. PixelGrabber fills a temporary RGB array,
 * sample reads each pixel's brightness from it, and bumps stores the negated left/right and
 * up/down brightness differences packed into one int.
 */
package apex10;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class BumpMap
{
	public int[] bumps;
	public int width;
	public int height;
	public float floatWidth;
	public float floatHeight;


	public BumpMap(Image image)
	{
		width = image.getWidth(null);
		height = image.getHeight(null);
		floatWidth = width;
		floatHeight = height;
		bumps = new int[width * height];
		int[] rgbBits = new int[width * height];
		PixelGrabber p = new PixelGrabber(image, 0, 0, width, height, rgbBits, 0, width);

		try
		{
			p.grabPixels();
		}
		catch (InterruptedException e) {}

		for (int y = 0; y < height; y++)
		{
			int yw = y * width;

			for (int x = 0; x < width; x++)
			{
				int nx = sample(x - 1, y, rgbBits) - sample(x + 1, y, rgbBits);
				int ny = sample(x, y - 1, rgbBits) - sample(x, y + 1, rgbBits);
				// The two differences are packed as nx + ny * width and negated; e.g. nx 10, ny -2
				// with width 256 stores -(10 - 512) = 502.
				bumps[x + yw] = -(nx + (ny * width));
			}
		}
	}


	public final int getWidth()
	{
		return width;
	}


	public final int getHeight()
	{
		return height;
	}


	private int sample(int x, int y, int[] rgbBits)
	{
		// Masking with width - 1 and height - 1 wraps neighbours past the edges, and gives true
		// wrapping only for power-of-two sizes; brightness is the integer mean of the three
		// channels.
		int rgb = rgbBits[(x & width - 1) + ((y & height - 1) * width)];
		int r = rgb >> 16 & 255;
		int g = rgb >> 8 & 255;
		int b = rgb & 255;
		return (r + g + b) / 3;
	}
}
