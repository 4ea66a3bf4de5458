/*
 * Tests the level part: a Level is built from DemoApplet's private fields, read by reflection, and
 * then either run or checked for what its map loader leaves in the static fields of LevelState.
 * The anonymous subclass overrides loadImage so that every wall or floor texture name the loader
 * asks for is appended to LOADED before the real image is returned. LOADED is static and is shared
 * by both tests.
 */
package apex;

import apex10.Renderer;
import apex10.PixelBuffer;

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
	/**
	 * Only the loader test clears this list, and it does so before building its Level, so names
	 * recorded by an earlier test do not break its exact-list assertion.
	 */
	private static final List<String> LOADED = new ArrayList<String>();

	private DemoApplet demo;

	@Before
	public void setUp()
	{
		demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)));
		demo.init();
	}

	/**
	 * Throws NoSuchFieldException if DemoApplet has no field of that name.
	 */
	private Object field(String name) throws Exception
	{
		Field f = DemoApplet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(demo);
	}

	/** Built as DemoApplet.intro() builds part 06; map textures requested through loadImage are recorded. */
	private Level level() throws Exception
	{
		return new Level((PixelBuffer) field("buffer"), (Renderer) field("renderer"), (Engine) field("viewport"), (Surface) field("surface"),
				(Camera) field("camera"), demo)
		{
			public Image loadImage(String image)
			{
				// Only map textures are recorded, so any other image the Level loads does not
				// change the expected list.
				if (image.startsWith("data/WALL") || image.startsWith("data/FLOOR"))
					LOADED.add(image);
				return super.loadImage(image);
			}
		};
	}

	@Test
	public void runDrawsTheLevelViewOnItsModel() throws Exception
	{
		Level level = level();
		// Back-dates startTime so that startTime + 184600 falls 300 ms from now.
		demo.startTime = System.currentTimeMillis() - 184600 + 300;
		level.run();
		// doom2 carries the level view (LevelState.viewPixels): its texels, and no black, reach the back buffer.
		Set<Integer> view = new HashSet<Integer>();
		for (int p : LevelState.viewPixels)
			view.add(p & 0xffffff);
		// Black is dropped from the set of view colours, so black pixels left in the back buffer
		// cannot count as shown.
		view.remove(0);
		int shown = 0;
		for (int p : ((PixelBuffer) field("buffer")).pixels)
			if (view.contains(p & 0xffffff))
				shown++;
		assertTrue(shown > 0);
	}

	@Test
	public void mapLoaderReadsObIntoWallsAndLoadsEachTextureOnce() throws Exception
	{
		LevelState.height = 256;
		LevelState.width = 256;
		new LevelState();
		// Empties both texture tables first, so the loader runs from empty slots whatever an
		// earlier test left in them.
		Arrays.fill(LevelState.wallTextures, null);
		Arrays.fill(LevelState.floorTextures, null);
		LOADED.clear();
		level();
		assertEquals(Arrays.asList("data/WALL01.gif", "data/FLOOR01.gif"), LOADED);
		assertEquals(LevelMap.lines.length - 1, LevelState.wallCount);
		assertEquals(1600, LevelState.cameraX, 0);
		assertEquals(90, LevelState.eyeHeight);
		Wall w = LevelState.walls[0];
		// The fields are x1, y1, x2, y2, length, wallTexture and floorTexture1; for this
		// horizontal wall the length of 1500 equals x2 - x1 = 2900 - 1400.
		assertArrayEquals(new int[] { 1400, 2850, 2900, 2850, 1500, 1, 1 },
				new int[] { w.x1, w.y1, w.x2, w.y2, w.length, w.wallTexture, w.floorTexture1 });
	}
}
