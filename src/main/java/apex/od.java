package apex;

/**
 * Row-major 4x4 matrix. Field mRC is row R, column C, and the translation sits in the last column
 * (ٹ, ٽ, ځ).
 */
public class od
{

	public float ٶ, ٷ, ٸ, ٹ;
	public float ٺ, ٻ, ټ, ٽ;
	public float پ, ٿ, ڀ, ځ;
	public float m30, m31, m32, m33;

	public void copyFrom(od other)
	{
		ٶ = other.ٶ;
		ٷ = other.ٷ;
		ٸ = other.ٸ;
		ٹ = other.ٹ;

		ٺ = other.ٺ;
		ٻ = other.ٻ;
		ټ = other.ټ;
		ٽ = other.ٽ;

		پ = other.پ;
		ٿ = other.ٿ;
		ڀ = other.ڀ;
		ځ = other.ځ;

		m30 = other.m30;
		m31 = other.m31;
		m32 = other.m32;
		m33 = other.m33;
	}

	public static void ʶ(od id)
	{
		id.ٶ = id.ٻ = id.ڀ = id.m33 = 1;
		id.ٷ = id.ٸ = id.ٹ = id.ٺ = id.ټ = id.ٽ = id.پ = id.ٿ = id.ځ = id.m30 = id.m31 = id.m32 = 0;
	}

	/**
	 * Returns a new matrix a * b and leaves both arguments untouched, so a and b may be the same
	 * object.
	 */
	public static od multiply(od a, od b)
	{
		od result = new od();

		result.ٶ = a.ٶ * b.ٶ + a.ٷ * b.ٺ + a.ٸ * b.پ + a.ٹ
				* b.m30;
		result.ٷ = a.ٶ * b.ٷ + a.ٷ * b.ٻ + a.ٸ * b.ٿ + a.ٹ
				* b.m31;
		result.ٸ = a.ٶ * b.ٸ + a.ٷ * b.ټ + a.ٸ * b.ڀ + a.ٹ
				* b.m32;
		result.ٹ = a.ٶ * b.ٹ + a.ٷ * b.ٽ + a.ٸ * b.ځ + a.ٹ
				* b.m33;

		result.ٺ = a.ٺ * b.ٶ + a.ٻ * b.ٺ + a.ټ * b.پ + a.ٽ
				* b.m30;
		result.ٻ = a.ٺ * b.ٷ + a.ٻ * b.ٻ + a.ټ * b.ٿ + a.ٽ
				* b.m31;
		result.ټ = a.ٺ * b.ٸ + a.ٻ * b.ټ + a.ټ * b.ڀ + a.ٽ
				* b.m32;
		result.ٽ = a.ٺ * b.ٹ + a.ٻ * b.ٽ + a.ټ * b.ځ + a.ٽ
				* b.m33;

		result.پ = a.پ * b.ٶ + a.ٿ * b.ٺ + a.ڀ * b.پ + a.ځ
				* b.m30;
		result.ٿ = a.پ * b.ٷ + a.ٿ * b.ٻ + a.ڀ * b.ٿ + a.ځ
				* b.m31;
		result.ڀ = a.پ * b.ٸ + a.ٿ * b.ټ + a.ڀ * b.ڀ + a.ځ
				* b.m32;
		result.ځ = a.پ * b.ٹ + a.ٿ * b.ٽ + a.ڀ * b.ځ + a.ځ
				* b.m33;

		result.m30 = a.m30 * b.ٶ + a.m31 * b.ٺ + a.m32 * b.پ + a.m33
				* b.m30;
		result.m31 = a.m30 * b.ٷ + a.m31 * b.ٻ + a.m32 * b.ٿ + a.m33
				* b.m31;
		result.m32 = a.m30 * b.ٸ + a.m31 * b.ټ + a.m32 * b.ڀ + a.m33
				* b.m32;
		result.m33 = a.m30 * b.ٹ + a.m31 * b.ٽ + a.m32 * b.ځ + a.m33
				* b.m33;

		return result;

	}

	/**
	 * Post-multiplies, so matrix becomes matrix * R. The angle is in radians, and ʹ and
	 * ʸ behave the same way.
	 */
	public static void ʷ(od matrix, float angle)
	{
		od z_mat = new od();
		ʶ(z_mat);
		z_mat.ٶ = (float) Math.cos(angle);
		z_mat.ٷ = (float) -Math.sin(angle);
		z_mat.ٺ = (float) Math.sin(angle);
		z_mat.ٻ = (float) Math.cos(angle);

		matrix.copyFrom(multiply(matrix, z_mat));
	}

	public static void ʹ(od matrix, float angle)
	{
		od x_mat = new od();
		ʶ(x_mat);
		x_mat.ٻ = (float) Math.cos(angle);
		x_mat.ټ = (float) -Math.sin(angle);
		x_mat.ٿ = (float) Math.sin(angle);
		x_mat.ڀ = (float) Math.cos(angle);
		matrix.copyFrom(multiply(matrix, x_mat));

	}

	/**
	 * ٸ is positive and پ negative, the reverse of the pattern in X and Z, which keeps the Y
	 * rotation right-handed.
	 */
	public static void ʸ(od matrix, float angle)
	{
		od y_mat = new od();
		ʶ(y_mat);
		y_mat.ڀ = (float) Math.cos(angle);
		y_mat.پ = (float) -Math.sin(angle);
		y_mat.ٸ = (float) Math.sin(angle);
		y_mat.ٶ = (float) Math.cos(angle);

		matrix.copyFrom(multiply(matrix, y_mat));
	}

	/**
	 * Adds straight into the last column. This equals applying the translation after the existing
	 * transform only while the bottom row is 0 0 0 1.
	 */
	public static void translate(od matrix, int x, int y, int z)
	{
		matrix.ٹ += x;
		matrix.ٽ += y;
		matrix.ځ += z;
	}

	/**
	 * Resets matrix first, which drops any translation, then builds Rx * Ry * Rz. Applied to
	 * column vectors, the Z rotation acts first.
	 */
	public static void rotate(od matrix, float rotx, float roty, float rotz)
	{
		ʶ(matrix);
		ʹ(matrix, rotx);
		ʸ(matrix, roty);
		ʷ(matrix, rotz);
	}

}
