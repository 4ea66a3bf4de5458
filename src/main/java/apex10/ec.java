package apex10;

import java.awt.Image;
import java.awt.image.PixelGrabber;

public class ec
{
	public int[] Ѓ;
	public int Ѕ;
	public int Є;
	public float Ї;
	public float І;


	public ec(Image i)
	{
		Ѕ = i.getWidth(null);
		Є = i.getHeight(null);
		Ї = (float)Ѕ;
		І = (float)Є;
		Ѓ = new int[Ѕ * Є];
		PixelGrabber p = new PixelGrabber(i, 0, 0, Ѕ, Є, Ѓ, 0, Ѕ);

		// Interruption is swallowed, so any pixels not yet grabbed stay zero (black).
		try
		{
			p.grabPixels();
		}
		catch (InterruptedException e) {}

		// Keeps only 0xRRGGBB in each pixel, e.g. 0xFF336699 becomes 0x336699.
		clearAlpha();
	}


	public ec(int width, int height)
	{
		this.Ѕ = width;
		this.Є = height;
		Ї = (float)width;
		І = (float)height;
		this.Ѓ = new int[width * height];
	}


	/**
	 * Leaves pixels null and both sizes zero.
	 */
	public ec() {}


	private void clearAlpha()
	{
		int len = Ѓ.length;

		for (int i = 0; i < len; i++)
		{
			Ѓ[i] &= 16777215;
		}
	}


	public final int getWidth()
	{
		return Ѕ;
	}


	public final int getHeight()
	{
		return Є;
	}
}
