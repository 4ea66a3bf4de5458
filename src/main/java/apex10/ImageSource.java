/*
 * A MemoryImageSource that remembers the most recently added consumer. Owners such as PixelBuffer
 * and Screen can then call startProduction with it to resend the pixel array after it changes.
 */
package apex10;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.MemoryImageSource;

public class ImageSource extends MemoryImageSource
{
	private ImageConsumer consumer;


	public ImageSource(int width, int height, int[] pixels, int off, int scansize)
	{
		super(width, height, pixels, off, scansize);
	}


	public ImageSource(int width, int height, ColorModel colorModel, int[] pixels, int off, int scansize)
	{
		super(width, height, colorModel, pixels, off, scansize);
	}


	public ImageSource(int width, int height, ColorModel colorModel, byte[] pixels, int off, int scansize)
	{
		super(width, height, colorModel, pixels, off, scansize);
	}


	public ImageConsumer getConsumer()
	{
		return consumer;
	}


	/**
	 * Only one consumer is kept: a later one overwrites the field, though the superclass still
	 * registers both.
	 */
	public synchronized void addConsumer(ImageConsumer consumer)
	{
		this.consumer = consumer;
		super.addConsumer(consumer);
	}
}
