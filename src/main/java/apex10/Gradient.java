/*
 * Builds a 256-entry palette that ramps each RGB channel linearly from one colour to another,
 * truncating the float channel values when packing them.
 */
package apex10;

public class Gradient
{
	public int[] palette;


	public Gradient(int from, int to)
	{
		palette = new int[256];
		float deltaR = (((to & 16711680) - (from & 16711680)) >> 16) / 255.0F;
		float deltaG = (((to & 65280) - (from & 65280)) >> 8) / 255.0F;
		float deltaB = ((to & 255) - (from & 255)) / 255.0F;
		float r = (from & 16711680) >> 16;
		float g = (from & 65280) >> 8;
		float b = from & 255;

		// Entry 0 is exactly from, and entry 255 reaches to up to float rounding; e.g. red 0 to
		// 255 gives red i at index i.
		for (int i = 0; i < 256; i++)
		{
			palette[i] = ((int)r << 16) + ((int)g << 8) + (int)b;
			r += deltaR;
			g += deltaG;
			b += deltaB;
		}
	}
}
