package apex10;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

public class nb
{
	public ec _̨;
	public int[] pixels;
	public float[] depth;
	public int[] _̮;
	private Image image;
	private ImageSource source;
	private ColorModel colorModel;
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	public nb(int width, int height)
	{
		this(new ec(width, height));
	}

	public nb(ec bitmap)
	{
		this._̨ = bitmap;
		// pixels is the bitmap's own array, so drawing into it changes the bitmap, and flush shows
		// the result in image.
		pixels = bitmap.Ѓ;
		colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		source = new ImageSource(bitmap.Ѕ, bitmap.Є,
			colorModel, pixels, 0, bitmap.Ѕ);
		image = toolkit.createImage(source);
	}

	/**
	 * Leaves every field null.
	 */
	protected nb() {}

	public Image ť()
	{
		return image;
	}

	public int ũ()
	{
		return _̨.Ѕ;
	}

	public int Ū()
	{
		return _̨.Є;
	}

	public void ŧ()
	{
		if (source.getConsumer() != null) {
			source.startProduction(source.getConsumer());
		}
	}

	public void Ŧ()
	{
		fill(0);
	}

	public void fill(int color)
	{
		int len = _̨.Ѕ * _̨.Є;
		int[] p = pixels;

		for (int i = 0; i < len; i++) {
			p[i] = color;
		}
	}


	/**
	 * depth and aux stay null until these are called, and are sized width * height.
	 */
	public void allocDepth()
	{
		depth = new float[_̨.Ѕ * _̨.Є];
	}


	public void ţ()
	{
		_̮ = new int[_̨.Ѕ * _̨.Є];
	}
}
