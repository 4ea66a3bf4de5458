package apex4;

/**
 *	A 4x4 float matrix for row vectors: p' = p * M, translation in row 3.
 */

public class hb
{
	public float[][] ˁ = new float[4][4];

	public hb()
	{
		Ŕ();
	}

	// identity
	public void Ŕ()
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				ˁ[i][j] = (i == j) ? 1.0f : 0.0f;
	}

	// M = M * R
	public void Ņ(Quaternion q)
	{
		float r[][] = new float[4][4];
		q.matrix(r);
		r[3][3] = 1.0f;
		ŉ(r);
	}

	// M = M * T
	public void Ō(Vector3f t)
	{
		hb m = new hb();
		m.ˁ[3][0] = t.x;
		m.ˁ[3][1] = t.y;
		m.ˁ[3][2] = t.z;
		ŉ(m);
	}

	// scale columns 0 to 2
	public hb œ(float sx, float sy, float sz)
	{
		for (int i = 0; i < 4; i++)
		{
			ˁ[i][0] *= sx;
			ˁ[i][1] *= sy;
			ˁ[i][2] *= sz;
		}
		return this;
	}

	// copy
	public void Ň(hb m)
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				ˁ[i][j] = m.ˁ[i][j];
	}

	// M = M * m
	public void ŉ(hb m)
	{
		ŉ(m.ˁ);
	}

	private void ŉ(float b[][])
	{
		float r[] = new float[4];
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
				r[j] = ˁ[i][0] * b[0][j] + ˁ[i][1] * b[1][j] + ˁ[i][2] * b[2][j] + ˁ[i][3] * b[3][j];
			for (int j = 0; j < 4; j++)
				ˁ[i][j] = r[j];
		}
	}
}
