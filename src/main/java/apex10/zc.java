package apex10;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class zc
{
	public int[] Ҡ;
	public int Ң;
	public int height;
	public float Ҥ;
	public float floatHeight;


	public zc(Image image)
	{
		Ң = image.getWidth(null);
		height = image.getHeight(null);
		Ҥ = (float)Ң;
		floatHeight = (float)height;
		Ҡ = new int[Ң * height];
		int[] rgbBits = new int[Ң * height];
		PixelGrabber p = new PixelGrabber(image, 0, 0, Ң, height, rgbBits, 0, Ң);

		try
		{
			p.grabPixels();
		}
		catch (InterruptedException e) {}

		for (int y = 0; y < height; y++)
		{
			int yw = y * Ң;

			for (int x = 0; x < Ң; x++)
			{
				int nx = sample(x - 1, y, rgbBits) - sample(x + 1, y, rgbBits);
				int ny = sample(x, y - 1, rgbBits) - sample(x, y + 1, rgbBits);
				// Neighbour brightness differences become one index offset, -(nx + ny * width): at
				// width 256, nx 3 and ny -2 give 509.
				Ҡ[x + yw] = -(nx + (ny * Ң));
			}
		}
	}


	public final int getWidth()
	{
		return Ң;
	}


	public final int getHeight()
	{
		return height;
	}


	private int sample(int x, int y, int[] rgbBits)
	{
		// Coordinates wrap with & (size - 1), so width and height must be powers of two.
		int rgb = rgbBits[(x & Ң - 1) + ((y & height - 1) * Ң)];
		int r = rgb >> 16 & 255;
		int g = rgb >> 8 & 255;
		int b = rgb & 255;
		return (r + g + b) / 3;
	}
}
