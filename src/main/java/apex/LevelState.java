/*
 * Static state shared by the whole level renderer: screen and view sizes, the wall pool, textures,
 * the map grid, 2048-step trig tables, the camera and per-row and per-column tables. The first
 * construction allocates everything, while setSize reallocates only the screen-sized tables.
 * LevelView reads all of these, including rowOffsets, to place pixels in viewPixels.
 */
package apex;

import apex10.IntBitmap;

public class LevelState
{
	public static int width = 400;
	public static int height = 400;

	public final static int WALL_CAPACITY = 3000;
	public final static int MAP_WIDTH = 79;
	public final static int MAP_HEIGHT = 60;
	/**
	 * Entries per full turn, so an angle index runs 0..2047 and callers mask it with 2047.
	 */
	public final static int TRIG_SIZE = 2048;

	public static Wall[] walls;

	public static int wallCount;
	public static IntBitmap[] wallTextures;
	public static IntBitmap[] floorTextures;

	public static byte[][] map = new byte[MAP_WIDTH][MAP_HEIGHT];

	public static float sinTable[];
	public static float cosTable[];

	public static float cameraX;
	public static float cameraY;

	public static int eyeHeight;
	public static int Α;
	public static int Β;
	public static int Γ;
	public static int Δ;
	public static int yaw;

	public static byte[] Ζ;

	public static int[] rowOffsets;
	public static int[] columnTop;
	public static int[] columnBottom;

	public static int viewWidth;
	public static int viewHeight;
	public static int centerX;
	public static int centerY;

	public static int[] viewPixels;

	public static int halfWidth;

	public static int Π = 100;

	/**
	 * Counts constructions; only the first one runs the allocation in init.
	 */
	private static int instanceCount = 0;

	public LevelState()
	{
		init();
	}

	/**
	 * Resizes the row and column tables for every user, but keeps the trig tables and walls.
	 */
	public void setSize(int ww, int wh)
	{
		width = ww;
		height = wh;
		// Replaces the shared row and column arrays for every user, while the trig tables and
		// walls keep their contents.
		rowOffsets = new int[height];
		columnTop = new int[width];
		columnBottom = new int[width];
		halfWidth = width / 2;
		viewWidth = width;
		viewHeight = height;
		centerX = width / 2;
		centerY = height / 2;

		for (int y = 0; y < height; y++)
		{
			// Pixel (x, y) sits at rowOffsets[y] + x. Example: width 400 gives row 3 the offset
			// 1200.
			rowOffsets[y] = y * width;
		}
	}

	private void init()
	{
		instanceCount++;

		if (instanceCount > 1)
			return;

		walls = new Wall[WALL_CAPACITY];

		for (int i = 0; i < walls.length; i++)
			walls[i] = new Wall();

		wallTextures = new IntBitmap[10];
		floorTextures = new IntBitmap[10];
		map = new byte[MAP_WIDTH][MAP_HEIGHT];
		sinTable = new float[TRIG_SIZE];
		cosTable = new float[TRIG_SIZE];
		rowOffsets = new int[height];
		columnTop = new int[width];
		columnBottom = new int[width];

		// atan(1) is π/4, so 8·pi_4 is a full turn and entry i holds the angle i·2π/2048. Example:
		// i = 512 is π/2.
		double pi_4 = java.lang.Math.atan(1.0);

		halfWidth = width / 2;
		viewWidth = width;
		viewHeight = height;
		centerX = width / 2;
		centerY = height / 2;

		for (int i = 0; i < TRIG_SIZE; i++)
		{
			sinTable[i] = (float) Math.sin(i * 8 * pi_4 / TRIG_SIZE);
			cosTable[i] = (float) Math.cos(i * 8 * pi_4 / TRIG_SIZE);
		}

		for (int i = 0; i < rowOffsets.length; i++)
			rowOffsets[i] = i * width;

	}
}
