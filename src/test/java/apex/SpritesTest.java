package apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import apex10.ec;
import apex10.nb;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class SpritesTest
{
	@Test
	public void encodedSpriteDrawnByUcEqualsTheSourceWhereItIsNotBlack()
	{
		// rows of literal colours, black runs and single-colour runs (low bits clear, so adding them
		// onto black gives them back)
		ec source = new ec(24, 6);
		Random random = new Random(5);

		for (int i = 0; i < source.Ѓ.length;)
		{
			int kind = random.nextInt(3);
			int colour = random.nextInt(0x1000000) & 0xFEFEFE;

			for (int n = 2 + random.nextInt(5); n > 0 && i < source.Ѓ.length; n--)
			{
				source.Ѓ[i++] = kind == 0 ? 0 : kind == 1 ? colour : random.nextInt(0x1000000) & 0xFEFEFE;
			}
		}

		RleBitmap sprite = new RleBitmap(source);
		int[][] positions = { { 0, 0 }, { -5, -2 }, { 7, 0 }, { 0, 4 }, { -23, 3 } };

		for (int[] p : positions)
		{
			nb buffer = new nb(24, 6);
			Sprites.drawSpriteAdditive(sprite, buffer, p[0], p[1]);

			for (int y = 0; y < 6; y++)
			{
				for (int x = 0; x < 24; x++)
				{
					int sx = x - p[0];
					int sy = y - p[1];
					boolean covered = sx >= 0 && sx < 24 && sy >= 0 && sy < 6;
					assertEquals("at " + x + "," + y, covered ? source.Ѓ[sy * 24 + sx] : 0,
						buffer.pixels[y * 24 + x]);
				}
			}
		}
	}

	@Test
	public void additiveSpriteSaturatesEachChannel()
	{
		ec source = new ec(3, 1);
		source.Ѓ[0] = 0x808080;
		source.Ѓ[1] = 0x808080;
		nb buffer = new nb(3, 1);
		buffer.pixels[0] = 0x102030;
		buffer.pixels[1] = 0x90A0B0;
		buffer.pixels[2] = 0x102030;
		Sprites.drawSpriteAdditive(new RleBitmap(source), buffer, 0, 0);
		assertEquals(0x90A0B0, buffer.pixels[0]);
		assertEquals(0xFFFFFF, buffer.pixels[1] & 0xFFFFFF);
		assertEquals(0x102030, buffer.pixels[2]);
	}

	@Test
	public void tallSpriteWithoutEqualNeighboursEncodesAndDecodes()
	{
		ec source = new ec(2, 8);

		for (int i = 0; i < source.Ѓ.length; i++)
		{
			source.Ѓ[i] = i;
		}

		assertArrayEquals(source.Ѓ, new RleBitmap(source).decode());
	}

	@Test
	public void blackFillRunIsSkippedByDrawSprite()
	{
		ec source = new ec(4, 1);
		source.Ѓ[0] = 0x10;
		source.Ѓ[3] = 0x20;
		nb buffer = new nb(4, 1);
		Arrays.fill(buffer.pixels, 0x555555);
		Sprites.drawSprite(new RleBitmap(source), buffer, 0, 0);
		assertArrayEquals(new int[] { 0x10, 0x555555, 0x555555, 0x20 }, buffer.pixels);
	}
}
