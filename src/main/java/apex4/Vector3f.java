package apex4;

/**
 *	A vector of three floats.
 */

public class Vector3f
{
	public float x, y, z;

	public Vector3f()
	{
	}

	public Vector3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// copy
	public void set(Vector3f v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	// set
	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// add
	public void add(Vector3f v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
	}

	// subtract
	public void subtract(Vector3f v)
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	// dot product
	public float dot(Vector3f v)
	{
		return x * v.x + y * v.y + z * v.z;
	}

	// cross product: this = this x v
	public void cross(Vector3f v)
	{
		set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	// normalise to unit length
	public void normalize()
	{
		scale(1.0f / (float)Math.sqrt(dot(this)));
	}

	// scale
	public void scale(float s)
	{
		x *= s;
		y *= s;
		z *= s;
	}

	// negate
	public void negate()
	{
		x = -x;
		y = -y;
		z = -z;
	}

	// rotate by q
	public void rotate(Quaternion q)
	{
		float r[][] = new float[3][3];
		q.matrix(r);
		set(x * r[0][0] + y * r[1][0] + z * r[2][0],
		  x * r[0][1] + y * r[1][1] + z * r[2][1],
		  x * r[0][2] + y * r[1][2] + z * r[2][2]);
	}

	// transform as a point (row vector times m, no divide)
	public void transform(Matrix4f m)
	{
		float r[][] = m.matrix;
		set(x * r[0][0] + y * r[1][0] + z * r[2][0] + r[3][0],
		  x * r[0][1] + y * r[1][1] + z * r[2][1] + r[3][1],
		  x * r[0][2] + y * r[1][2] + z * r[2][2] + r[3][2]);
	}

	// print
	public void print()
	{
		System.out.println(x + ", " + y + ", " + z);
	}
}
