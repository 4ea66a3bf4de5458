/*
 * A frame buffer of packed RGB ints with a parallel per-pixel byte mask. It is shown through an
 * Image that the applet creates from an ImageSource over the same array, and flush resends that
 * array to the registered consumer. Each method that clears, fades or replaces pixels also zeroes
 * the whole mask.
 */
package apex10;

import java.applet.Applet;
import java.awt.Image;
import java.awt.image.DirectColorModel;

public class Screen
{
	public int[] pixels;
	public byte[] mask;
	public int width;
	public int height;
	private ImageSource source;
	private Image image;


	public Screen(int width, int height, Applet applet)
	{
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		mask = new byte[width * height];
		source = new ImageSource(width, height,
			new DirectColorModel(32, 16711680, 65280, 255),
			pixels, 0, width);
		image = applet.createImage(source);
	}


	public void clear()
	{
		int len = pixels.length;

		for (int i = 0; i < len; i++)
		{
			pixels[i] = 0;
			mask[i] = 0;
		}
	}


	public void clearMask()
	{
		int len = mask.length;

		for (int i = 0; i < len; i++) {
			mask[i] = 0;
		}
	}


	public void fadeQuarter()
	{
		int len = pixels.length;

		for (int i = 0; i < len; i++)
		{
			// Subtracts a quarter of each channel; the 0x3F masks stop bits shifting in from the
			// channel above, e.g. 0x804020 becomes 0x603018.
			pixels[i] -= ((pixels[i] >> 2) & 0x3f3f3f);
			mask[i] = 0;
		}
	}


	public void fadeEighth()
	{
		int len = pixels.length;

		for (int i = 0; i < len; i++)
		{
			// Same with an eighth; e.g. 0x804020 becomes 0x70381C.
			pixels[i] -= ((pixels[i] >> 3) & 0x1F1F1F);
			mask[i] = 0;
		}
	}


	public void copyFrom(int[] data)
	{
		// data must hold at least width * height values.
		System.arraycopy(data, 0, pixels, 0, pixels.length);
		clearMask();
	}


	public final Image getImage()
	{
		return image;
	}


	public final void flush()
	{
		if (source.getConsumer() != null) {
			source.startProduction(source.getConsumer());
		}
	}


	public int getWidth()
	{
		return width;
	}


	public int getHeight()
	{
		return height;
	}
}
