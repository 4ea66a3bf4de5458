package apex4;

/**
 *	A rotation, kept as a unit quaternion (w; x, y, z). Rotations turn counter-clockwise about
 *	their axis seen from its tip (right-handed). matrix() gives the row-vector form that Vector3f
 *	and Matrix4f use: p' = p * R.
 */

public class Quaternion
{
	private float w = 1.0f, x, y, z;

	// identity
	public Quaternion()
	{
	}

	// copy
	public void set(Quaternion o)
	{
		w = o.w;
		x = o.x;
		y = o.y;
		z = o.z;
	}

	// rotation by rad about a unit axis
	public void setAxisAngle(Vector3f axis, float rad)
	{
		float s = (float)Math.sin(rad / 2.0);
		w = (float)Math.cos(rad / 2.0);
		x = axis.x * s;
		y = axis.y * s;
		z = axis.z * s;
	}

	// compose: afterwards rotating by this is rotating by the old this, then by o (this = o * this)
	public void compose(Quaternion o)
	{
		float nw = o.w * w - o.x * x - o.y * y - o.z * z;
		float nx = o.w * x + o.x * w + o.y * z - o.z * y;
		float ny = o.w * y - o.x * z + o.y * w + o.z * x;
		float nz = o.w * z + o.x * y - o.y * x + o.z * w;
		w = nw;
		x = nx;
		y = ny;
		z = nz;
	}

	// invert
	public void invert()
	{
		x = -x;
		y = -y;
		z = -z;
	}

	// write the inverse into out
	public void getInverse(Quaternion out)
	{
		out.set(this);
		out.invert();
	}

	// turn further by the rotation that takes from onto to, so that a vector this rotation
	// mapped onto from is now mapped onto to
	public void turnFromTo(Vector3f from, Vector3f to)
	{
		Vector3f f = new Vector3f();
		Vector3f t = new Vector3f();
		f.set(from);
		f.normalize();
		t.set(to);
		t.normalize();
		Quaternion r = new Quaternion();
		r.w = 1.0f + f.dot(t);
		if (r.w < 1e-6f)
		{
			// opposite vectors: half a turn about any axis at right angles to from
			r.w = 0.0f;
			t.set(f.x * f.x > 0.8f ? 0.0f : 1.0f, f.x * f.x > 0.8f ? 1.0f : 0.0f, 0.0f);
		}
		f.cross(t);
		float n = (float)Math.sqrt(r.w * r.w + f.dot(f));
		r.w /= n;
		r.x = f.x / n;
		r.y = f.y / n;
		r.z = f.z / n;
		compose(r);
	}

	// fills r[0..2][0..2] with the row-vector rotation matrix
	void matrix(float r[][])
	{
		r[0][0] = 1.0f - 2.0f * (y * y + z * z);
		r[1][0] = 2.0f * (x * y - w * z);
		r[2][0] = 2.0f * (x * z + w * y);
		r[0][1] = 2.0f * (x * y + w * z);
		r[1][1] = 1.0f - 2.0f * (x * x + z * z);
		r[2][1] = 2.0f * (y * z - w * x);
		r[0][2] = 2.0f * (x * z - w * y);
		r[1][2] = 2.0f * (y * z + w * x);
		r[2][2] = 1.0f - 2.0f * (x * x + y * y);
	}
}
