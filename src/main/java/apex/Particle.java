/*
 * Holds one particle's position, velocity, remaining life and colour. `spawn` seeds these from a
 * `ParticleSystem`, and `draw` adds the particle into a 400-wide int frame buffer. `spawn` fills a
 * shared palette on first use, starts the particle at the translation row of the system's camera
 * matrix, and builds a random matrix in `scratchB`. That matrix is multiplied into the camera
 * copy, and the third row of the product, scaled by a random speed, gives the velocity. Nothing
 * here moves the position by the velocity.
 */
package apex;

public class Particle
{
	public float x;
	public float y;
	public float z;
	public float vx;
	public float vy;
	public float vz;
	public int life;
	public int color;

	/**
	 * Static, so every particle shares the one palette filled by the first `spawn`.
	 */
	public static int[] palette;

	private int frameCount;

	public void spawn(ParticleSystem parameters)
	{
		if (palette == null)
		{
			palette = new int[40];
			for (int i = 0; i < palette.length; i++)
			{
				// Shifting right by 3 and masking keeps each channel in 0..63; adding 10 gives
				// 10..73. Clearing bit 0 of each channel afterwards leaves room for the carry
				// trick in `draw`.
				palette[i] = (((int) (Math.random() * 0x00FFFFFF) >> 3) & 0x003F3F3F) + 0x000A0A0A;
			}

			for (int i = 0; i < palette.length; i++)
			{
				palette[i] = palette[i] & 0x00FEFEFE;
			}
		}

		parameters.scratchA.set(parameters.camera);
		x = parameters.scratchA.matrix[3][0];
		y = parameters.scratchA.matrix[3][1];
		z = parameters.scratchA.matrix[3][2];

		float st0, ct0, st1, ct1, st2, ct2;

		// Only the first `spawn` of each particle multiplies all six values by 0.05, so the
		// entries written to `scratchB` are smaller that time. Angles are `min + max*random`, so
		// `max` is a width: 0.5 and 1 give 0.5..1.5. Each sine and cosine uses its own random
		// draw.
		if (frameCount == 0)
		{
			st0 = (float) Math.sin(parameters.xMin + parameters.xMax * Math.random()) * 0.05f;
			ct0 = (float) Math.cos(parameters.xMin + parameters.xMax * Math.random()) * 0.05f;

			st1 = (float) Math.sin(parameters.yMin + parameters.yMax * Math.random()) * 0.05f;
			ct1 = (float) Math.cos(parameters.yMin + parameters.yMax * Math.random()) * 0.05f;

			st2 = (float) Math.sin(parameters.zMin + parameters.zMax * Math.random()) * 0.05f;
			ct2 = (float) Math.cos(parameters.zMin + parameters.zMax * Math.random()) * 0.05f;
		}
		else
		{
			st0 = (float) Math.sin(parameters.xMin + parameters.xMax * Math.random());
			ct0 = (float) Math.cos(parameters.xMin + parameters.xMax * Math.random());

			st1 = (float) Math.sin(parameters.yMin + parameters.yMax * Math.random());
			ct1 = (float) Math.cos(parameters.yMin + parameters.yMax * Math.random());

			st2 = (float) Math.sin(parameters.zMin + parameters.zMax * Math.random());
			ct2 = (float) Math.cos(parameters.zMin + parameters.zMax * Math.random());
		}

		frameCount++;

		// Only these nine entries are written; any others keep their previous values.
		ParticleSystem.scratchB.matrix[1][1] = ct0 * ct2;
		ParticleSystem.scratchB.matrix[1][2] = st0;
		ParticleSystem.scratchB.matrix[2][1] = -st0;
		ParticleSystem.scratchB.matrix[2][2] = ct0 * ct1;

		ParticleSystem.scratchB.matrix[0][0] = ct1 * ct2;
		ParticleSystem.scratchB.matrix[0][2] = -st1;
		ParticleSystem.scratchB.matrix[2][0] = st1;
		ParticleSystem.scratchB.matrix[0][1] = st2;
		ParticleSystem.scratchB.matrix[1][0] = -st2;

		ParticleSystem.scratchA.multiply(ParticleSystem.scratchB);

		// Speed is `nearPlane + farPlane*random`, and the z part is negated. `life` is `thresholdA
		// + thresholdB*random` truncated.
		float v = (float) (parameters.nearPlane + parameters.farPlane * Math.random());
		vx = ParticleSystem.scratchA.matrix[2][0] * v;
		vy = ParticleSystem.scratchA.matrix[2][1] * v;
		vz = -ParticleSystem.scratchA.matrix[2][2] * v;
		life = (int) (parameters.thresholdA + parameters.thresholdB * Math.random());

		// `Math.random()` is below 1, so the index is 0 to 39.
		color = palette[(int) (Math.random() * palette.length)];
	}

	public int draw(int[] frameBuffer)
	{
		// `life` drops even when the particle is off screen.
		life--;

		// draw the particle as a 2x2 block, adding its color with per-channel saturation
		float f = 1.0f / z * 127;
		// Perspective projection with f = 127/z about centre (200, 112): x=1, z=2 gives f=63.5 and
		// sx=263. The bounds keep (sx+1, sy+1) inside, so the buffer needs 400*225 entries.
		int sx = (int) (x * f + 200.0f);
		if (sx < 1 || sx >= 399)
		{
			return 0;
		}

		int sy = (int) (y * f + 112.0f);
		if (sy < 1 || sy >= 224)
		{
			return 0;
		}

		int idx = sy * 400 + sx;
		// Saturating add. Bit 0 of each channel is clear in both operands, so a channel's overflow
		// lands in bit 8, 16 or 24. `j - (j>>8)` turns each carry into 0xFF, which is then ORed
		// in. For blue, 0xF0 + 0x30 = 0x120 becomes 0xFF.
		int i = (frameBuffer[idx] & 0x00FEFEFE) + color;
		int j = i & 0x01010100;
		frameBuffer[idx] = i | (j - (j >> 8));

		idx++;
		i = (frameBuffer[idx] & 0x00FEFEFE) + color;
		j = i & 0x01010100;
		frameBuffer[idx] = i | (j - (j >> 8));

		// This moves from (sx+1, sy) to (sx, sy+1).
		idx += 399;
		i = (frameBuffer[idx] & 0x00FEFEFE) + color;
		j = i & 0x01010100;
		frameBuffer[idx] = i | (j - (j >> 8));

		idx++;
		i = (frameBuffer[idx] & 0x00FEFEFE) + color;
		j = i & 0x01010100;
		frameBuffer[idx] = i | (j - (j >> 8));

		// An off-screen return of 0 looks the same to the caller as an expired life.
		return life;
	}
}
