package apex;

/**
 * The level map that MapLoader.load parses: a header line (wall count, camera x, y, eye height,
 * yaw) and one line per wall (x1 y1 x2 y2, two inner points, wall texture, four floor textures,
 * two sides, two unused values). An outer room of 1500x2200 units encloses Level's camera path;
 * a 100x90 pillar stands inside the loop the path makes at its east end.
 */
public class LevelMap
{
	public static String[] lines =
	{
		"8 1600 3100 90 0",
		"1400 2850 2900 2850 1775 2850 2525 2850 1 1 1 1 1 0 0 0 0",
		"2900 2850 2900 5050 2900 3400 2900 4500 1 1 1 1 1 0 0 0 0",
		"2900 5050 1400 5050 2525 5050 1775 5050 1 1 1 1 1 0 0 0 0",
		"1400 5050 1400 2850 1400 4500 1400 3400 1 1 1 1 1 0 0 0 0",
		"2400 3080 2500 3080 2425 3080 2475 3080 1 1 1 1 1 0 0 0 0",
		"2500 3080 2500 3170 2500 3102 2500 3148 1 1 1 1 1 0 0 0 0",
		"2500 3170 2400 3170 2475 3170 2425 3170 1 1 1 1 1 0 0 0 0",
		"2400 3170 2400 3080 2400 3148 2400 3102 1 1 1 1 1 0 0 0 0"
	};
}
