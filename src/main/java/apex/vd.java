package apex;

import apex10.ec;

/**
 * Draws the level seen from rb's camera into rb.Ξ, one column at a time: each column's ray
 * meets the nearest wall, whose textured slice is drawn with the floor below and the ceiling
 * above it, both textured by the wall's first floor texture.
 */
public class vd
{
	// Walls stand from z = 0 to this height; one world unit is one texel.
	public static final int WALL_HEIGHT = 256;
	// Used when a column meets no wall.
	public static final int CEILING = 0x303040;
	public static final int FLOOR = 0x404030;

	public void _̠()
	{
		// Yaw 0 looks along +y; the view turns towards +x as the yaw grows.
		float sin = rb.Ί[rb.Ε & 2047];
		float cos = rb.Ό[rb.Ε & 2047];

		for (int c = 0; c < rb.Κ; c++)
		{
			// The ray's forward part is 1, so t below is the distance along the view direction.
			float f = (float) (c - rb.Μ) / rb.Ο;
			float dx = sin + cos * f;
			float dy = cos - sin * f;

			bc hit = null;
			float dist = Float.MAX_VALUE;
			int u = 0;

			for (int i = 0; i < rb.Ά; i++)
			{
				bc w = rb.___37[i];
				float ex = w.ό - w.ϊ;
				float ey = w.ύ - w.ϋ;
				float den = dx * ey - dy * ex;
				if (den == 0)
					continue;
				float ax = w.ϊ - rb.Ύ;
				float ay = w.ϋ - rb.Ώ;
				float t = (ax * ey - ay * ex) / den;
				float s = (ax * dy - ay * dx) / den;
				if (t > 0 && t < dist && s >= 0 && s <= 1)
				{
					dist = t;
					hit = w;
					u = (int) (s * w.ϣ) & 127;
				}
			}

			ec wall = null;
			ec floor = null;
			rb.Θ[c] = rb.Ν;
			rb.Ι[c] = rb.Ν;
			if (hit != null)
			{
				wall = rb.___38[hit.Ϛ - 1];
				floor = rb.Έ[hit.Ϝ - 1];
				rb.Θ[c] = Math.max(0, (int) (rb.Ν - (WALL_HEIGHT - rb.ΐ) * rb.Ο / dist));
				rb.Ι[c] = Math.min(rb.Λ, (int) (rb.Ν + rb.ΐ * rb.Ο / dist));
			}

			for (int y = 0; y < rb.Λ; y++)
			{
				int p;
				if (y >= rb.Θ[c] && y < rb.Ι[c])
				{
					// Wall textures are stored transposed, so column u is one run of 128 texels.
					float z = rb.ΐ + (rb.Ν - y) * dist / rb.Ο;
					p = wall.Ѓ[(u << 7) + ((int) (WALL_HEIGHT - z) & 127)];
				}
				else if (floor == null)
					p = y < rb.Ν ? CEILING : FLOOR;
				else
				{
					// The distance at which this row meets the floor (or the ceiling above).
					float h = y < rb.Ν ? WALL_HEIGHT - rb.ΐ : rb.ΐ;
					float d = h * rb.Ο / Math.abs(y - rb.Ν + 0.5f);
					int fx = (int) (rb.Ύ + dx * d) & 127;
					int fy = (int) (rb.Ώ + dy * d) & 127;
					p = floor.Ѓ[(fy << 7) + fx];
				}
				rb.Ξ[rb.Η[y] + c] = p;
			}
		}
	}
}
