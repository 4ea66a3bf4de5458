/*
 * Describes one horizontal span to draw into a PixelBuffer: a solid colour, or texels from a 256-
 * or 128-wide IntBitmap or IndexedBitmap. The span is combined with the existing pixels by
 * averaging or by saturating addition. The set methods fill the fields and clear the texture
 * references they don't use, and draw chooses its path from which reference is non-null, then from
 * the texture width and the mode.
 */
package apex10;

public class RenderItem
{
	protected IndexedBitmap indexed;
	protected IntBitmap bitmap;
	/**
	 * x is a flat index into target.pixels and width the number of pixels; u packs a texel
	 * position, and step is added to it after each pixel.
	 */
	protected int x;
	protected int width;
	protected int u;
	protected int step;
	protected int mode;
	protected int color;


	public void setBitmap(IntBitmap bitmap, int x, int width, int u, int step, int mode)
	{
		this.bitmap = bitmap;
		indexed = null;
		this.x = x;
		this.width = width;
		this.u = u;
		this.step = step;
		this.mode = mode;
	}


	public void setIndexed(IndexedBitmap indexed, int x, int width, int u, int step, int mode)
	{
		this.indexed = indexed;
		bitmap = null;
		this.x = x;
		this.width = width;
		this.u = u;
		this.step = step;
		this.mode = mode;
	}


	public void setColor(int x, int width, int color, int mode)
	{
		bitmap = null;
		indexed = null;
		this.x = x;
		this.width = width;
		this.color = color;
		this.mode = mode;
	}


	public void draw(PixelBuffer target)
	{
		int rgb1 = 0;
		int rgb2 = 0;
		int x = this.x;
		int xEnd = x + width;
		int u = this.u;
		int deltaU = step;
		IntBitmap bmp = bitmap;
		IndexedBitmap ix = indexed;

		// Both references are null only after setColor, which makes this a solid colour span.
		if ((bmp == null) && (ix == null))
		{
			rgb1 = color;

			switch (mode)
			{
				case RenderQueue.MODE_AVERAGE:

					while (x < xEnd)
					{
						rgb2 = target.pixels[x];
						// Each channel's low bit is cleared before halving, so no bit shifts into
						// the channel below; e.g. red 0xFF and 0x01 give 0x7F + 0x00 = 0x7F.
						target.pixels[x] =
							((rgb1 & 0xFEFEFEFE) >> 1) +
							((rgb2 & 0xFEFEFEFE) >> 1);
						x++;
					}

					break;
				case RenderQueue.MODE_ADD:
					// Clearing bit 0 of each channel lets a channel's overflow land in the freed
					// bit above it (bit 8, 16 or 24).
					rgb1 &= 0xFEFEFE;

					while (x < xEnd)
					{
						rgb2 = target.pixels[x];
						rgb2 = (rgb2 & 0xFEFEFE) + rgb1;
						int carry = rgb2 & 0x01010100;
						// carry - (carry >> 8) turns each overflow bit into 0xFF over the channel
						// below it, saturating that channel; e.g. red 0xF0 + 0x20 sets bit 24, and
						// 0x01000000 - 0x010000 = 0xFF0000.
						target.pixels[x] = (rgb2 & 0xFEFEFE) | (carry - (carry >> 8));
						x++;
					}

					break;
				default:
					// An unknown mode draws nothing.
					System.out.println("Unsupported render mode (" + mode + ") at : " + this);
					break;
			}

			return;
		}

		if (bmp != null)
		{
			// Only widths 256 and 128 are handled; any other width draws nothing and prints no
			// message.
			if (bmp.width == 256)
			{
				switch (mode)
				{
					case RenderQueue.MODE_AVERAGE:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							// Bits 8 to 15 of u give row * 256 and bits 24 to 31 give the column,
							// so lookups reach index 65535 and need 256 rows; e.g. u = 0x05000300
							// reads index 773.
							rgb1 = bmp.pixels[((u & 0x00FF00) + ((u >> 24) & 0xFF))];
							target.pixels[x] =
								((rgb1 & 0xFEFEFEFE) >> 1) +
								((rgb2 & 0xFEFEFEFE) >> 1);
							x++;
							u += deltaU;
						}

						break;
					case RenderQueue.MODE_ADD:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							rgb2 = (rgb2 & 0xFEFEFE) +
								(bmp.pixels[((u & 0x00FF00) + ((u >> 24) & 0xFF))] & 0xFEFEFE);
							int carry = rgb2 & 0x01010100;
							target.pixels[x] = (rgb2 & 0xFEFEFE) | (carry - (carry >> 8));
							x++;
							u += deltaU;
						}

						break;
					default:
						System.out.println("Unsupported render mode (" + mode + ") at : " + this);
						break;
				}
			}
			else if (bmp.width == 128)
			{
				switch (mode)
				{
					case RenderQueue.MODE_AVERAGE:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							// Mask 0x3F80 keeps bits 7 to 13 as row * 128 and the top bits give
							// the column; e.g. u = 0x05000180 reads 384 + 5 = 389, and the largest
							// index is 16383.
							rgb1 = bmp.pixels[((u & 0x003F80) + ((u >> 24) & 0x7F))];
							target.pixels[x] =
								((rgb1 & 0xFEFEFEFE) >> 1) +
								((rgb2 & 0xFEFEFEFE) >> 1);
							x++;
							u += deltaU;
						}

						break;
					case RenderQueue.MODE_ADD:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							rgb2 = (rgb2 & 0xFEFEFE) +
								(bmp.pixels[((u & 0x003F80) + ((u >> 24) & 0x7F))] & 0xFEFEFE);
							int carry = rgb2 & 0x01010100;
							target.pixels[x] = (rgb2 & 0xFEFEFE) | (carry - (carry >> 8));
							x++;
							u += deltaU;
						}

						break;
					default:
						System.out.println("Unsupported render mode (" + mode + ") at : " + this);
						break;
				}
			}
		}
		else if (ix != null)
		{
			if (ix.width == 256)
			{
				switch (mode)
				{
					case RenderQueue.MODE_AVERAGE:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							// Masking the signed byte with 0xFF gives 0..255, so palette slots
							// above 127 are reached.
							rgb1 = ix.palette[
								ix.indices[((u & 0x00FF00) + ((u >> 24) & 0xFF))] & 0xFF];
							target.pixels[x] =
								((rgb1 & 0xFEFEFEFE) >> 1) +
								((rgb2 & 0xFEFEFEFE) >> 1);
							x++;
							u += deltaU;
						}

						break;
					case RenderQueue.MODE_ADD:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							rgb2 = (rgb2 & 0xFEFEFE) + (ix.palette[
									ix.indices[((u & 0x00FF00) + ((u >> 24) & 0xFF))] & 0xFF]
									& 0xFEFEFE);
							int carry = rgb2 & 0x01010100;
							target.pixels[x] = (rgb2 & 0xFEFEFE) | (carry - (carry >> 8));
							x++;
							u += deltaU;
						}

						break;
					default:
						System.out.println("Unsupported render mode (" + mode + ") at : " + this);
						break;
				}
			}
			else if (ix.width == 128)
			{
				switch (mode)
				{
					case RenderQueue.MODE_AVERAGE:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							rgb1 = ix.palette[
									ix.indices[((u & 0x003F80) + ((u >> 24) & 0x7F))] & 0xFF];
							target.pixels[x] =
								((rgb1 & 0xFEFEFEFE) >> 1) +
								((rgb2 & 0xFEFEFEFE) >> 1);
							x++;
							u += deltaU;
						}

						break;
					case RenderQueue.MODE_ADD:

						while (x < xEnd)
						{
							rgb2 = target.pixels[x];
							rgb2 = (rgb2 & 0xFEFEFE) + (ix.palette[
									ix.indices[((u & 0x003F80) + ((u >> 24) & 0x7F))] & 0xFF]
									& 0xFEFEFE);
							int carry = rgb2 & 0x01010100;
							target.pixels[x] = (rgb2 & 0xFEFEFE) | (carry - (carry >> 8));
							x++;
							u += deltaU;
						}

						break;
					default:
						System.out.println("Unsupported render mode (" + mode + ") at : " + this);
						break;
				}
			}
		}
	}
}
