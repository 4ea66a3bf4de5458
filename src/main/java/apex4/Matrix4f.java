package apex4;

/**
 *	A 4x4 float matrix for row vectors: p' = p * M, translation in row 3.
 */

public class Matrix4f
{
	public float[][] matrix = new float[4][4];

	public Matrix4f()
	{
		setIdentity();
	}

	// identity
	public void setIdentity()
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				matrix[i][j] = (i == j) ? 1.0f : 0.0f;
	}

	// M = M * R
	public void rotate(Quaternion q)
	{
		float r[][] = new float[4][4];
		q.matrix(r);
		r[3][3] = 1.0f;
		multiply(r);
	}

	// M = M * T
	public void translate(Vector3f t)
	{
		Matrix4f m = new Matrix4f();
		m.matrix[3][0] = t.x;
		m.matrix[3][1] = t.y;
		m.matrix[3][2] = t.z;
		multiply(m);
	}

	// scale columns 0 to 2
	public Matrix4f scale(float sx, float sy, float sz)
	{
		for (int i = 0; i < 4; i++)
		{
			matrix[i][0] *= sx;
			matrix[i][1] *= sy;
			matrix[i][2] *= sz;
		}
		return this;
	}

	// copy
	public void set(Matrix4f m)
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				matrix[i][j] = m.matrix[i][j];
	}

	// M = M * m
	public void multiply(Matrix4f m)
	{
		multiply(m.matrix);
	}

	private void multiply(float b[][])
	{
		float r[] = new float[4];
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
				r[j] = matrix[i][0] * b[0][j] + matrix[i][1] * b[1][j] + matrix[i][2] * b[2][j] + matrix[i][3] * b[3][j];
			for (int j = 0; j < 4; j++)
				matrix[i][j] = r[j];
		}
	}
}
