/*
 * Exposes an IntBitmap's pixel array as an AWT Image. pixels aliases bitmap.pixels and the
 * ImageSource reads that same array, so writes show up once flush resends it. The depth and aux
 * buffers stay null until allocDepth or allocAux sizes them to the bitmap.
 */
package apex10;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

public class PixelBuffer
{
	public IntBitmap bitmap;
	public int[] pixels;
	public float[] depth;
	public int[] aux;
	private Image image;
	private ImageSource source;
	private ColorModel colorModel;
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	public PixelBuffer(int width, int height)
	{
		this(new IntBitmap(width, height));
	}

	public PixelBuffer(IntBitmap bitmap)
	{
		this.bitmap = bitmap;
		pixels = bitmap.pixels;
		// The model has no alpha mask, so the top byte of each pixel is ignored when the image is
		// shown.
		colorModel = new DirectColorModel(32, 16711680, 65280, 255);
		source = new ImageSource(bitmap.width, bitmap.height,
			colorModel, pixels, 0, bitmap.width);
		image = toolkit.createImage(source);
	}

	/**
	 * Leaves every field null, so getImage, flush, fill and the size getters need the fields set
	 * first.
	 */
	protected PixelBuffer() {}

	public Image getImage()
	{
		return image;
	}

	public int getWidth()
	{
		return bitmap.width;
	}

	public int getHeight()
	{
		return bitmap.height;
	}

	public void flush()
	{
		// Does nothing until some consumer has registered with the source.
		if (source.getConsumer() != null) {
			source.startProduction(source.getConsumer());
		}
	}

	public void clear()
	{
		fill(0);
	}

	public void fill(int color)
	{
		int len = bitmap.width * bitmap.height;
		int[] p = pixels;

		for (int i = 0; i < len; i++) {
			p[i] = color;
		}
	}


	public void allocDepth()
	{
		depth = new float[bitmap.width * bitmap.height];
	}


	public void allocAux()
	{
		aux = new int[bitmap.width * bitmap.height];
	}
}
