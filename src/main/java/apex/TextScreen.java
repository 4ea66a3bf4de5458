/*
 * Prints lines of 8x8 text into a pixel array, one text row per addLine call, and animates them
 * over repeated advance calls. Each character appears one call after the character before it and
 * then fades out. Glyph pixels and the fading background are written to the green channel only.
 */
package apex;

public class TextScreen
{
	/**
	 * The target pixel array
	 */
	private int[] pixels;

	/**
	 * The font glyph array, 8x8 entries per character
	 */
	private int[] font;

	private int width;
	private int height;

	private int[] charPos;
	private int[] charTimer;

	private int line;
	private int chStart;
	private int chEnd;

	public TextScreen(int[] pixels, int[] font, int width, int height)
	{
		this.pixels = pixels;
		this.font = font;
		this.width = width;
		this.height = height;
		this.charPos = new int[this.width / 8];
		this.charTimer = new int[this.width / 8];
		this.chEnd = 0;
		this.chStart = 0;
		this.line = 0;
	}

	public void scrollUp(int lines)
	{
		// Moves the image up by the given number of 8-pixel text rows and zeroes the rows freed at
		// the bottom.
		System.arraycopy(pixels, lines * 8 * this.width, pixels, 0,
				(this.width * this.height) - (lines * 8 * this.width));

		int ppos = (this.width * this.height) - (lines * 8 * this.width);

		for (int y = 0; y < (lines * this.width * 8); y++)
		{
			this.pixels[ppos++] = 0;
		}
	}

	public void addLine(String txt)
	{
		int len = txt.length();
		char[] txtArr = txt.toCharArray();
		int timer = 255;

		if (len >= (this.width / 8))
			len = (this.width / 8);
		for (int i = 0; i < len; i++)
		{
			// Offset of the glyph in font: 64 entries per character, counted from code 32.
			this.charPos[i] = ((int) txtArr[i] - 32) * 64;
			// Timers run 255, 256, 257 and so on, which delays character i by i advance calls,
			// because values above 255 only count down.
			this.charTimer[i] = timer++;
		}

		this.chStart = 0;
		this.chEnd = len;
		this.line++;

		if (this.line >= (this.height / 8))
		{
			this.line = (this.height / 8) - 1;
			this.scrollUp(1);
		}
	}

	public boolean advance()
	{
		if (this.chEnd <= 0)
		{
			return false;
		} else
		{
			if (this.chStart >= this.chEnd)
				return false;
			else
			{
				int cp = (this.line * 8 * this.width) + (this.chStart * 8);
				for (int i = this.chStart; i < this.chEnd; i++)
				{
					// Example: a timer of 255 is drawn at brightness 255, 247, … 7, which is 32
					// draws, then reaches -1 and the character drops out.
					if (this.charTimer[i] > 255)
					{
						this.charTimer[i]--;
					} else if (this.charTimer[i] < 0)
					{
						this.chStart = i + 1;
					} else
					{
						drawGlyph(cp, this.charPos[i], this.charTimer[i]);
						this.charTimer[i] -= 8;
					}

					cp += 8;
				}
			}
		}
		return true;
	}

	private void drawGlyph(int cp, int fp, int bright)
	{

		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				int rpLum = this.font[fp + (y * 8) + x];
				if (rpLum != 0)
				{
					this.pixels[cp + (y * this.width) + x] = rpLum & 0xff00;
				} else
				{
					this.pixels[cp + (y * this.width) + x] = bright << 8;
				}

			}
		}
	}
}
