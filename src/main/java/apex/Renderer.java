package apex;

import apex10.ec;

/**
 * All state is static and shared. Only the first instance constructed initialises it, and later
 * constructors change nothing.
 */
public class Renderer
{
	public static int width = 400;
	public static int height = 400;

	public final static int PARTICLE_COUNT = 3000;
	public final static int MAP_WIDTH = 79;
	public final static int MAP_HEIGHT = 60;
	public final static int TRIG_SIZE = 2048;

	public static bc[] particles;

	public static int textureCount;
	public static ec[] textures;
	public static ec[] sprites;

	public static byte[][] map = new byte[MAP_WIDTH][MAP_HEIGHT];

	public static float sinTable[];
	public static float cosTable[];

	public static float sinTable1;
	public static float cosTable1;

	public static int cx;
	public static int cz;
	public static int cos;
	public static int sin;
	public static int nx;
	public static int nz;

	public static byte[] cylFunc;

	public static int[] rowOffsets;
	public static int[] columnsA;
	public static int[] columnsB;

	public static int clipWidth;
	public static int clipHeight;
	public static int centerX;
	public static int centerY;

	public static int[] clipLeft;

	public static int halfWidth;

	public static int dead = 100;

	private static int initCount = 0;

	public Renderer()
	{
		init();
	}

	/**
	 * Resizes the row and column tables for every user, but keeps the trig tables and particles.
	 */
	public void setSize(int ww, int wh)
	{
		width = ww;
		height = wh;
		rowOffsets = new int[height];
		columnsA = new int[width];
		columnsB = new int[width];
		halfWidth = width / 2;
		clipWidth = width;
		clipHeight = height;
		centerX = width / 2;
		centerY = height / 2;

		for (int y = 0; y < height; y++)
		{
			rowOffsets[y] = y * width;
		}
	}

	private void init()
	{
		initCount++;

		if (initCount > 1)
			return;

		particles = new bc[PARTICLE_COUNT];

		for (int i = 0; i < particles.length; i++)
			particles[i] = new bc();

		textures = new ec[10];
		sprites = new ec[10];
		map = new byte[MAP_WIDTH][MAP_HEIGHT];
		sinTable = new float[TRIG_SIZE];
		cosTable = new float[TRIG_SIZE];
		rowOffsets = new int[height];
		columnsA = new int[width];
		columnsB = new int[width];

		// atan(1) is pi/4, so 8 * pi_4 spans a full turn, and entry 512 is pi/2 with sin 1.
		// Indices must stay within 0..2047.
		double pi_4 = java.lang.Math.atan(1.0);

		halfWidth = width / 2;
		clipWidth = width;
		clipHeight = height;
		centerX = width / 2;
		centerY = height / 2;

		for (int i = 0; i < TRIG_SIZE; i++)
		{
			sinTable[i] = (float) Math.sin(i * 8 * pi_4 / TRIG_SIZE);
			cosTable[i] = (float) Math.cos(i * 8 * pi_4 / TRIG_SIZE);
		}

		// Each pixel is at rowOffsets[y] + x. The table uses the static size, which is 400x400
		// unless changed before the first construction.
		for (int i = 0; i < rowOffsets.length; i++)
			rowOffsets[i] = i * width;

	}
}
