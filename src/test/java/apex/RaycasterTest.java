package apex;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class RaycasterTest
{
	@Test
	public void orientationTurnsTheViewAxisFromFromToTo()
	{
		Orientation o = new Orientation();
		Matrix m = new Matrix();
		o.fromX = 1; o.fromY = 2; o.fromZ = 3;
		o.toX = 301; o.toY = -498; o.toZ = 203;
		o.apply(m);
		// column 2 is the direction of the screen centre's ray: (300, -500, 200) / 616.4
		assertEquals(0.487, m.m[0][2], 0.001);
		assertEquals(-0.811, m.m[1][2], 0.001);
		assertEquals(0.324, m.m[2][2], 0.001);
	}

	@Test
	public void gOverwritesTheBufferWithTheSaturatedSumOfBothPlanes()
	{
		int[] a = new int[65536], b = new int[65536], dst = new int[400 * 225];
		Arrays.fill(a, 0xC08040);
		Arrays.fill(b, 0x80C020);
		Arrays.fill(dst, 0x123456);
		new PlaneRaycaster(a, b, 400, 225).render(dst);
		for (int p : dst)
			assertEquals(0xFFFF60, p & 0xFFFFFF);
	}

	@Test
	public void nFogsByDistanceAndAveragesWithThePreviousFrame()
	{
		int[] a = new int[65536], b = new int[65536], dark = new int[400 * 225], lit = new int[400 * 225];
		Arrays.fill(a, 0x202020);
		Arrays.fill(b, 0x404040);
		Arrays.fill(lit, 0x7E7E7E);
		new FoggedPlaneRaycaster(a, b, 400, 225).render(dark);
		new FoggedPlaneRaycaster(a, b, 400, 225).render(lit);
		for (int i = 0; i < dark.length; i++)
			assertEquals(dark[i] + 0x3F3F3F, lit[i]);
		// (0x40 + 0x20 + grey shade) / 2: the top rows look farther and get more shade
		assertEquals(0x636363, dark[0]);
		assertEquals(0x3A3A3A, dark[224 * 400]);
	}
}
