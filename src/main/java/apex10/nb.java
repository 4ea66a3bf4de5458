package apex10;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

public class nb
{
	public IntBitmap _̨;
	public int[] pixels;
	public float[] depth;
	public int[] _̮;
	private Image image;
	private ImageSource source;
	private ColorModel colorModel;
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	public nb(int width, int height)
	{
		this(new IntBitmap(width, height));
	}

	public nb(IntBitmap bitmap)
	{
		this._̨ = bitmap;
		// pixels is the bitmap's own array, so drawing into it changes the bitmap, and flush shows
		// the result in image.
		pixels = bitmap.pixels;
		colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		source = new ImageSource(bitmap.width, bitmap.height,
			colorModel, pixels, 0, bitmap.width);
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
		return _̨.width;
	}

	public int Ū()
	{
		return _̨.height;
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
		int len = _̨.width * _̨.height;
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
		depth = new float[_̨.width * _̨.height];
	}


	public void ţ()
	{
		_̮ = new int[_̨.width * _̨.height];
	}
}
