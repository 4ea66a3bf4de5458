package apex10;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class IndexedBitmap
{
	public byte[] indices;
	public int[] palette;
	public int width;
	public int height;
	public float floatWidth;
	public float floatHeight;


	public IndexedBitmap(Image i)
	{
		width = i.getWidth(null);
		height = i.getHeight(null);
		floatWidth = width;
		floatHeight = height;
		indices = new byte[width * height];
		// The image may use at most 256 distinct RGB values, one per palette slot.
		palette = new int[256];
		int[] pixels = new int[width * height];
		PixelGrabber p = new PixelGrabber(i, 0, 0, width, height, pixels, 0, width);

		try
		{
			p.grabPixels();
		}
		catch (InterruptedException e) {}

		buildPalette(pixels);
	}


	public final int getWidth()
	{
		return width;
	}


	public final int getHeight()
	{
		return height;
	}


	/**
	 * Indices follow first-seen order. Alpha is cleared as in IntBitmap, so values differing only in
	 * alpha share a slot. Index 200 is stored as byte -56, and readers mask it with 0xFF.
	 */
	private void buildPalette(int[] pixels)
	{
		int pixelLen = width * height;
		int paletteSize = 0;

		for (int i = 0; i < pixelLen; i++)
		{
			int p = pixels[i] & 16777215;
			byte index = 0;
			int i2 = 0;
			boolean found = false;

			while ((i2 < paletteSize) && !found)
			{
				if (palette[i2] == p) {
					found = true;
				} else {
					i2++;
				}
			}

			if (found)
			{
				index = (byte)i2;
			}
			else
			{
				palette[paletteSize] = p;
				index = (byte)paletteSize;
				paletteSize++;
			}

			indices[i] = index;
		}
	}
}
