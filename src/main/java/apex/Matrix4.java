/*
 * Holds a 4x4 float matrix as sixteen public fields named by row then column, and builds
 * transforms on it in place. multiply returns a fresh product; each rotation builds an axis
 * matrix, multiplies the target on the right by it and copies the product back, so callers keep
 * one object. rotate resets to identity first, so its result is Rx·Ry·Rz whatever the matrix held
 * before.
 */
package apex;

public class Matrix4
{

	public float m00, m01, m02, m03;
	public float m10, m11, m12, m13;
	public float m20, m21, m22, m23;
	public float m30, m31, m32, m33;

	/**
	 * Needed because multiply always allocates a new matrix; copying back lets the rotations
	 * update the caller's object instead.
	 */
	public void copyFrom(Matrix4 other)
	{
		m00 = other.m00;
		m01 = other.m01;
		m02 = other.m02;
		m03 = other.m03;

		m10 = other.m10;
		m11 = other.m11;
		m12 = other.m12;
		m13 = other.m13;

		m20 = other.m20;
		m21 = other.m21;
		m22 = other.m22;
		m23 = other.m23;

		m30 = other.m30;
		m31 = other.m31;
		m32 = other.m32;
		m33 = other.m33;
	}

	public static void setIdentity(Matrix4 id)
	{
		id.m00 = id.m11 = id.m22 = id.m33 = 1;
		id.m01 = id.m02 = id.m03 = id.m10 = id.m12 = id.m13 = id.m20 = id.m21 = id.m23 = id.m30 = id.m31 = id.m32 = 0;
	}

	/**
	 * Row-by-column product a·b written into a new matrix, so a and b may be the same object
	 * without any half-written values being read.
	 */
	public static Matrix4 multiply(Matrix4 a, Matrix4 b)
	{
		Matrix4 result = new Matrix4();

		result.m00 = a.m00 * b.m00 + a.m01 * b.m10 + a.m02 * b.m20 + a.m03
				* b.m30;
		result.m01 = a.m00 * b.m01 + a.m01 * b.m11 + a.m02 * b.m21 + a.m03
				* b.m31;
		result.m02 = a.m00 * b.m02 + a.m01 * b.m12 + a.m02 * b.m22 + a.m03
				* b.m32;
		result.m03 = a.m00 * b.m03 + a.m01 * b.m13 + a.m02 * b.m23 + a.m03
				* b.m33;

		result.m10 = a.m10 * b.m00 + a.m11 * b.m10 + a.m12 * b.m20 + a.m13
				* b.m30;
		result.m11 = a.m10 * b.m01 + a.m11 * b.m11 + a.m12 * b.m21 + a.m13
				* b.m31;
		result.m12 = a.m10 * b.m02 + a.m11 * b.m12 + a.m12 * b.m22 + a.m13
				* b.m32;
		result.m13 = a.m10 * b.m03 + a.m11 * b.m13 + a.m12 * b.m23 + a.m13
				* b.m33;

		result.m20 = a.m20 * b.m00 + a.m21 * b.m10 + a.m22 * b.m20 + a.m23
				* b.m30;
		result.m21 = a.m20 * b.m01 + a.m21 * b.m11 + a.m22 * b.m21 + a.m23
				* b.m31;
		result.m22 = a.m20 * b.m02 + a.m21 * b.m12 + a.m22 * b.m22 + a.m23
				* b.m32;
		result.m23 = a.m20 * b.m03 + a.m21 * b.m13 + a.m22 * b.m23 + a.m23
				* b.m33;

		result.m30 = a.m30 * b.m00 + a.m31 * b.m10 + a.m32 * b.m20 + a.m33
				* b.m30;
		result.m31 = a.m30 * b.m01 + a.m31 * b.m11 + a.m32 * b.m21 + a.m33
				* b.m31;
		result.m32 = a.m30 * b.m02 + a.m31 * b.m12 + a.m32 * b.m22 + a.m33
				* b.m32;
		result.m33 = a.m30 * b.m03 + a.m31 * b.m13 + a.m32 * b.m23 + a.m33
				* b.m33;

		return result;

	}

	/**
	 * Example with angle π/2: m00 and m11 become about 0, m01 becomes -1 and m10 becomes 1, so the
	 * column vector (1,0,0) maps to (0,1,0). The axis matrix sits on the right, so it acts before
	 * whatever the matrix already held.
	 */
	public static void rotateZ(Matrix4 matrix, float angle)
	{
		Matrix4 z_mat = new Matrix4();
		setIdentity(z_mat);
		z_mat.m00 = (float) Math.cos(angle);
		z_mat.m01 = (float) -Math.sin(angle);
		z_mat.m10 = (float) Math.sin(angle);
		z_mat.m11 = (float) Math.cos(angle);

		matrix.copyFrom(multiply(matrix, z_mat));
	}

	public static void rotateX(Matrix4 matrix, float angle)
	{
		Matrix4 x_mat = new Matrix4();
		setIdentity(x_mat);
		x_mat.m11 = (float) Math.cos(angle);
		x_mat.m12 = (float) -Math.sin(angle);
		x_mat.m21 = (float) Math.sin(angle);
		x_mat.m22 = (float) Math.cos(angle);
		matrix.copyFrom(multiply(matrix, x_mat));

	}

	public static void rotateY(Matrix4 matrix, float angle)
	{
		Matrix4 y_mat = new Matrix4();
		setIdentity(y_mat);
		y_mat.m22 = (float) Math.cos(angle);
		y_mat.m20 = (float) -Math.sin(angle);
		y_mat.m02 = (float) Math.sin(angle);
		y_mat.m00 = (float) Math.cos(angle);

		matrix.copyFrom(multiply(matrix, y_mat));
	}

	/**
	 * Adds straight into the last column instead of multiplying; when the bottom row is 0,0,0,1
	 * this equals applying the shift after the existing transform.
	 */
	public static void translate(Matrix4 matrix, int x, int y, int z)
	{
		matrix.m03 += x;
		matrix.m13 += y;
		matrix.m23 += z;
	}

	public static void rotate(Matrix4 matrix, float rotx, float roty, float rotz)
	{
		setIdentity(matrix);
		rotateX(matrix, rotx);
		rotateY(matrix, roty);
		rotateZ(matrix, rotz);
	}

}
