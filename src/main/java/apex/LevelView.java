package apex;

import apex10.IntBitmap;

/**
 * Draws the level seen from LevelState's camera into LevelState.viewPixels, one column at a time: each column's ray
 * meets the nearest wall, whose textured slice is drawn with the floor below and the ceiling
 * above it, both textured by the wall's first floor texture.
 */
public class LevelView
{
	// Walls stand from z = 0 to this height; one world unit is one texel.
	public static final int WALL_HEIGHT = 256;
	// Used when a column meets no wall.
	public static final int CEILING = 0x303040;
	public static final int FLOOR = 0x404030;

	public void draw()
	{
		// Yaw 0 looks along +y; the view turns towards +x as the yaw grows.
		float sin = LevelState.sinTable[LevelState.yaw & 2047];
		float cos = LevelState.cosTable[LevelState.yaw & 2047];

		for (int c = 0; c < LevelState.viewWidth; c++)
		{
			// The ray's forward part is 1, so t below is the distance along the view direction.
			float f = (float) (c - LevelState.centerX) / LevelState.halfWidth;
			float dx = sin + cos * f;
			float dy = cos - sin * f;

			Wall hit = null;
			float dist = Float.MAX_VALUE;
			int u = 0;

			for (int i = 0; i < LevelState.wallCount; i++)
			{
				Wall w = LevelState.walls[i];
				float ex = w.x2 - w.x1;
				float ey = w.y2 - w.y1;
				float den = dx * ey - dy * ex;
				if (den == 0)
					continue;
				float ax = w.x1 - LevelState.cameraX;
				float ay = w.y1 - LevelState.cameraY;
				float t = (ax * ey - ay * ex) / den;
				float s = (ax * dy - ay * dx) / den;
				if (t > 0 && t < dist && s >= 0 && s <= 1)
				{
					dist = t;
					hit = w;
					u = (int) (s * w.length) & 127;
				}
			}

			IntBitmap wall = null;
			IntBitmap floor = null;
			LevelState.columnTop[c] = LevelState.centerY;
			LevelState.columnBottom[c] = LevelState.centerY;
			if (hit != null)
			{
				wall = LevelState.wallTextures[hit.wallTexture - 1];
				floor = LevelState.floorTextures[hit.floorTexture1 - 1];
				LevelState.columnTop[c] = Math.max(0, (int) (LevelState.centerY - (WALL_HEIGHT - LevelState.eyeHeight) * LevelState.halfWidth / dist));
				LevelState.columnBottom[c] = Math.min(LevelState.viewHeight, (int) (LevelState.centerY + LevelState.eyeHeight * LevelState.halfWidth / dist));
			}

			for (int y = 0; y < LevelState.viewHeight; y++)
			{
				int p;
				if (y >= LevelState.columnTop[c] && y < LevelState.columnBottom[c])
				{
					// Wall textures are stored transposed, so column u is one run of 128 texels.
					float z = LevelState.eyeHeight + (LevelState.centerY - y) * dist / LevelState.halfWidth;
					p = wall.pixels[(u << 7) + ((int) (WALL_HEIGHT - z) & 127)];
				}
				else if (floor == null)
					p = y < LevelState.centerY ? CEILING : FLOOR;
				else
				{
					// The distance at which this row meets the floor (or the ceiling above).
					float h = y < LevelState.centerY ? WALL_HEIGHT - LevelState.eyeHeight : LevelState.eyeHeight;
					float d = h * LevelState.halfWidth / Math.abs(y - LevelState.centerY + 0.5f);
					int fx = (int) (LevelState.cameraX + dx * d) & 127;
					int fy = (int) (LevelState.cameraY + dy * d) & 127;
					p = floor.pixels[(fy << 7) + fx];
				}
				LevelState.viewPixels[LevelState.rowOffsets[y] + c] = p;
			}
		}
	}
}
