package apex;

import apex10.d;
import apex10.nb;

import apex8.Engine;
import apex8.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class LevelTest
{
	private static final List<String> LOADED = new ArrayList<String>();

	private z demo;

	@Before
	public void setUp()
	{
		demo = new z(new FrontPanel(TestHost.applet(z.class)));
		demo.init();
	}

	private Object field(String name) throws Exception
	{
		Field f = z.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(demo);
	}

	/** Built as z.intro() builds part 06; map textures requested through loadImage are recorded. */
	private lb level() throws Exception
	{
		return new lb((nb) field("buffer"), (d) field("scene"), (Engine) field("viewport"), (s) field("store"),
				(Camera) field("projection"), demo)
		{
			public Image loadImage(String image)
			{
				if (image.startsWith("data/WALL") || image.startsWith("data/FLOOR"))
					LOADED.add(image);
				return super.loadImage(image);
			}
		};
	}

	@Test
	public void runDrawsTheLevelViewOnItsModel() throws Exception
	{
		lb level = level();
		demo.ǩ = System.currentTimeMillis() - 184600 + 300;
		level.run();
		// doom2 carries the level view (rb.Ξ): its texels, and no black, reach the back buffer.
		Set<Integer> view = new HashSet<Integer>();
		for (int p : rb.Ξ)
			view.add(p & 0xffffff);
		view.remove(0);
		int shown = 0;
		for (int p : ((nb) field("buffer")).pixels)
			if (view.contains(p & 0xffffff))
				shown++;
		assertTrue(shown > 0);
	}

	@Test
	public void mapLoaderReadsObIntoWallsAndLoadsEachTextureOnce() throws Exception
	{
		rb.ʹ = 256;
		rb._͡ = 256;
		new rb();
		Arrays.fill(rb.___38, null);
		Arrays.fill(rb.Έ, null);
		LOADED.clear();
		level();
		assertEquals(Arrays.asList("data/WALL01.gif", "data/FLOOR01.gif"), LOADED);
		assertEquals(ob._̰.length - 1, rb.Ά);
		assertEquals(1600, rb.Ύ, 0);
		assertEquals(90, rb.ΐ);
		bc w = rb.___37[0];
		assertArrayEquals(new int[] { 1400, 2850, 2900, 2850, 1500, 1, 1 },
				new int[] { w.ϊ, w.ϋ, w.ό, w.ύ, w.ϣ, w.Ϛ, w.Ϝ });
	}
}
