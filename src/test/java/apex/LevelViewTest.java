package apex;

import apex10.IntBitmap;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LevelViewTest
{
	private static final int WALL = 0x00ff00;
	private static final int FLOOR = 0x0000ff;

	@Before
	public void setUp()
	{
		// As Level sets up LevelState; the camera stands at (0, 0), eye height 90, looking along +y.
		LevelState.height = 256;
		LevelState.width = 256;
		new LevelState();
		LevelState.viewPixels = new int[256 * 256];
		LevelState.cameraX = 0;
		LevelState.cameraY = 0;
		LevelState.eyeHeight = 90;
		LevelState.yaw = 0;
		LevelState.wallTextures[1] = texture(WALL);
		LevelState.floorTextures[1] = texture(FLOOR);
	}

	private static IntBitmap texture(int colour)
	{
		IntBitmap t = new IntBitmap(128, 128);
		java.util.Arrays.fill(t.pixels, colour);
		return t;
	}

	/** One wall straight ahead at distance y; returns the height of its slice in the middle column. */
	private static int sliceHeight(int y)
	{
		Wall w = LevelState.walls[0];
		w.x1 = -5000;
		w.y1 = y;
		w.x2 = 5000;
		w.y2 = y;
		w.length = 10000;
		w.wallTexture = 2;
		w.floorTexture1 = 2;
		LevelState.wallCount = 1;
		new LevelView().draw();
		int h = 0;
		for (int row = 0; row < 256; row++)
			if (LevelState.viewPixels[row * 256 + 128] == WALL)
				h++;
		// Floor and ceiling take the wall's floor texture.
		assertEquals(FLOOR, LevelState.viewPixels[128]);
		assertEquals(FLOOR, LevelState.viewPixels[255 * 256 + 128]);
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
		LevelState.wallCount = 0;
		new LevelView().draw();
		for (int row = 0; row < 256; row++)
			assertEquals(row < 128 ? LevelView.CEILING : LevelView.FLOOR, LevelState.viewPixels[row * 256 + 77]);
	}
}
