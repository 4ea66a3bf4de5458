/*
 * Holds an image as packed RGB ints, either grabbed with PixelGrabber and stripped of alpha, or as
 * a blank array of a given size; floatWidth and floatHeight copy the dimensions as floats.
 */
package apex10;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class IntBitmap
{
	public int[] pixels;
	public int width;
	public int height;
	public float floatWidth;
	public float floatHeight;


	public IntBitmap(Image i)
	{
		width = i.getWidth(null);
		height = i.getHeight(null);
		floatWidth = width;
		floatHeight = height;
		pixels = new int[width * height];
		PixelGrabber p = new PixelGrabber(i, 0, 0, width, height, pixels, 0, width);

		try
		{
			p.grabPixels();
		}
		catch (InterruptedException e) {}

		clearAlpha();
	}


	public IntBitmap(int width, int height)
	{
		this.width = width;
		this.height = height;
		floatWidth = width;
		floatHeight = height;
		this.pixels = new int[width * height];
	}


	/**
	 * Leaves pixels null and both dimensions zero.
	 */
	public IntBitmap() {}


	private void clearAlpha()
	{
		int len = pixels.length;

		for (int i = 0; i < len; i++)
		{
			// Keeps the low 24 bits; e.g. 0xFF336699 becomes 0x336699.
			pixels[i] &= 16777215;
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
}
