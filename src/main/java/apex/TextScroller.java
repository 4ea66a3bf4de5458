package apex;

import apex10.IntBitmap;

import java.io.DataInputStream;

/**
 * Scrolls the text left one pixel column per step through the 400x8 array allocated in the
 * constructor.
 */
public class TextScroller extends IntBitmap
{
	private DataInputStream stream;
	private boolean ready;
	private int counter;
	private char[] text;
	private int charIndex;
	private int bitIndex;
	private static byte[] font;

	public TextScroller(String scroller)
	{
		font = FontBitmap.glyphBits;
		pixels = new int[400 * 8];
		width = 400;
		height = 8;

		// copy the scroller text across
		text = new char[scroller.length()];
		scroller.getChars(0, scroller.length(), text, 0);
		charIndex = 0;
		bitIndex = 0;
	}

	public void step()
	{
		// wrap the character index around if we need to
		if (charIndex >= text.length)
		{
			charIndex = 0;
		}

		// shift the texture
		shift();

		// pick the font bit for the current column
		int bitMask;

		// The left column of a glyph is its top bit, so bitIndex n selects 0x80 >> n; for example,
		// bitIndex 3 gives 0x10.
		if (bitIndex == 0)
		{
			bitMask = 0x80;
		}
		else if (bitIndex == 1)
		{
			bitMask = 0x40;
		}
		else if (bitIndex == 2)
		{
			bitMask = 0x20;
		}
		else if (bitIndex == 3)
		{
			bitMask = 0x10;
		}
		else if (bitIndex == 4)
		{
			bitMask = 0x8;
		}
		else if (bitIndex == 5)
		{
			bitMask = 0x4;
		}
		else if (bitIndex == 6)
		{
			bitMask = 0x2;
		}
		else
		{
			bitMask = 0x1;
		}

		// draw a column of pixels from the correct character
		drawColumn(bitMask);

		// and move onto the next column
		bitIndex++;

		// if we've drawn 8 columns of this character then move to the next character
		if (bitIndex == 8)
		{
			charIndex++;
			bitIndex = 0;
		}
	}

	private void shift()
	{
		// shift every pixel in every row by 1 pixel to the left; the left-most column
		// is overwritten
		for (int i = 1; i < 400; i++)
		{
			pixels[i - 1] = pixels[i];
			pixels[i - 1 + 400] = pixels[i + 400];
			pixels[i - 1 + 800] = pixels[i + 800];
			pixels[i - 1 + 1200] = pixels[i + 1200];
			pixels[i - 1 + 1600] = pixels[i + 1600];
			pixels[i - 1 + 2000] = pixels[i + 2000];
			pixels[i - 1 + 2400] = pixels[i + 2400];
			pixels[i - 1 + 2800] = pixels[i + 2800];
		}
	}

	private void drawColumn(int bitMask)
	{
		// Glyphs are 8 bytes each, starting at the space character; 'A' (65) starts at 264. The
		// clamp maps codes below 32 to the space glyph and codes above 127 to glyph 95, so the
		// font needs at least 768 bytes.
		int c = Math.max(0, Math.min(760, (text[charIndex] - 32) * 8));

		for (int y = 0; y < 8; y++)
		{
			if ((font[c + y] & bitMask) != 0)
			{
				pixels[y * 400 + (400 - 1)] = 0x00FFFFFF;
			}
			else
			{
				pixels[y * 400 + (400 - 1)] = 0x00000000;
			}
		}
	}
}
