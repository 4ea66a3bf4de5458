package apex;

import apex10.ec;

/**
 * All state is static and shared. Only the first instance constructed initialises it, and later
 * constructors change nothing.
 */
public class rb
{
	public static int _͡ = 400;
	public static int ʹ = 400;

	public final static int PARTICLE_COUNT = 3000;
	public final static int MAP_WIDTH = 79;
	public final static int MAP_HEIGHT = 60;
	public final static int TRIG_SIZE = 2048;

	public static bc[] ___37;

	public static int Ά;
	public static ec[] ___38;
	public static ec[] Έ;

	public static byte[][] Ή = new byte[MAP_WIDTH][MAP_HEIGHT];

	public static float Ί[];
	public static float Ό[];

	public static float Ύ;
	public static float Ώ;

	public static int ΐ;
	public static int Α;
	public static int Β;
	public static int Γ;
	public static int Δ;
	public static int Ε;

	public static byte[] Ζ;

	public static int[] Η;
	public static int[] Θ;
	public static int[] Ι;

	public static int Κ;
	public static int Λ;
	public static int Μ;
	public static int Ν;

	public static int[] Ξ;

	public static int Ο;

	public static int Π = 100;

	private static int Ρ = 0;

	public rb()
	{
		init();
	}

	/**
	 * Resizes the row and column tables for every user, but keeps the trig tables and particles.
	 */
	public void setSize(int ww, int wh)
	{
		_͡ = ww;
		ʹ = wh;
		Η = new int[ʹ];
		Θ = new int[_͡];
		Ι = new int[_͡];
		Ο = _͡ / 2;
		Κ = _͡;
		Λ = ʹ;
		Μ = _͡ / 2;
		Ν = ʹ / 2;

		for (int y = 0; y < ʹ; y++)
		{
			Η[y] = y * _͡;
		}
	}

	private void init()
	{
		Ρ++;

		if (Ρ > 1)
			return;

		___37 = new bc[PARTICLE_COUNT];

		for (int i = 0; i < ___37.length; i++)
			___37[i] = new bc();

		___38 = new ec[10];
		Έ = new ec[10];
		Ή = new byte[MAP_WIDTH][MAP_HEIGHT];
		Ί = new float[TRIG_SIZE];
		Ό = new float[TRIG_SIZE];
		Η = new int[ʹ];
		Θ = new int[_͡];
		Ι = new int[_͡];

		// atan(1) is pi/4, so 8 * pi_4 spans a full turn, and entry 512 is pi/2 with sin 1.
		// Indices must stay within 0..2047.
		double pi_4 = java.lang.Math.atan(1.0);

		Ο = _͡ / 2;
		Κ = _͡;
		Λ = ʹ;
		Μ = _͡ / 2;
		Ν = ʹ / 2;

		for (int i = 0; i < TRIG_SIZE; i++)
		{
			Ί[i] = (float) Math.sin(i * 8 * pi_4 / TRIG_SIZE);
			Ό[i] = (float) Math.cos(i * 8 * pi_4 / TRIG_SIZE);
		}

		// Each pixel is at rowOffsets[y] + x. The table uses the static size, which is 400x400
		// unless changed before the first construction.
		for (int i = 0; i < Η.length; i++)
			Η[i] = i * _͡;

	}
}
