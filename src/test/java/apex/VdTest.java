package apex;

import apex10.ec;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class VdTest
{
	private static final int WALL = 0x00ff00;
	private static final int FLOOR = 0x0000ff;

	@Before
	public void setUp()
	{
		// As Level sets up rb; the camera stands at (0, 0), eye height 90, looking along +y.
		rb.ʹ = 256;
		rb._͡ = 256;
		new rb();
		rb.Ξ = new int[256 * 256];
		rb.Ύ = 0;
		rb.Ώ = 0;
		rb.ΐ = 90;
		rb.Ε = 0;
		rb.___38[1] = texture(WALL);
		rb.Έ[1] = texture(FLOOR);
	}

	private static ec texture(int colour)
	{
		ec t = new ec(128, 128);
		java.util.Arrays.fill(t.Ѓ, colour);
		return t;
	}

	/** One wall straight ahead at distance y; returns the height of its slice in the middle column. */
	private static int sliceHeight(int y)
	{
		bc w = rb.___37[0];
		w.ϊ = -5000;
		w.ϋ = y;
		w.ό = 5000;
		w.ύ = y;
		w.ϣ = 10000;
		w.Ϛ = 2;
		w.Ϝ = 2;
		rb.Ά = 1;
		new vd()._̠();
		int h = 0;
		for (int row = 0; row < 256; row++)
			if (rb.Ξ[row * 256 + 128] == WALL)
				h++;
		// Floor and ceiling take the wall's floor texture.
		assertEquals(FLOOR, rb.Ξ[128]);
		assertEquals(FLOOR, rb.Ξ[255 * 256 + 128]);
		return h;
	}

	@Test
	public void wallSliceFallsWithDistance()
	{
		int near = sliceHeight(200);
		int far = sliceHeight(400);
		// 256 units of wall at focal length 128 span 256 * 128 / distance rows.
		assertEquals(164, near);
		assertEquals(82, far);
	}

	@Test
	public void viewWithoutWallsIsCeilingOverFloor()
	{
		rb.Ά = 0;
		new vd()._̠();
		for (int row = 0; row < 256; row++)
			assertEquals(row < 128 ? vd.CEILING : vd.FLOOR, rb.Ξ[row * 256 + 77]);
	}
}
