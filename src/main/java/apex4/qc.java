package apex4;

/**
 *	A vector of three floats: ѯ, Ѱ, ѱ are x, y, z.
 */

public class qc
{
	public float ѯ, Ѱ, ѱ;

	public qc()
	{
	}

	public qc(float x, float y, float z)
	{
		ѯ = x;
		Ѱ = y;
		ѱ = z;
	}

	// copy
	public void Ȁ(qc v)
	{
		ѯ = v.ѯ;
		Ѱ = v.Ѱ;
		ѱ = v.ѱ;
	}

	// set
	public void Ȅ(float x, float y, float z)
	{
		ѯ = x;
		Ѱ = y;
		ѱ = z;
	}

	// add
	public void Ǽ(qc v)
	{
		ѯ += v.ѯ;
		Ѱ += v.Ѱ;
		ѱ += v.ѱ;
	}

	// subtract
	public void ǵ(qc v)
	{
		ѯ -= v.ѯ;
		Ѱ -= v.Ѱ;
		ѱ -= v.ѱ;
	}

	// dot product
	public float ǿ(qc v)
	{
		return ѯ * v.ѯ + Ѱ * v.Ѱ + ѱ * v.ѱ;
	}

	// cross product: this = this x v
	public void ȇ(qc v)
	{
		Ȅ(Ѱ * v.ѱ - ѱ * v.Ѱ, ѱ * v.ѯ - ѯ * v.ѱ, ѯ * v.Ѱ - Ѱ * v.ѯ);
	}

	// normalise to unit length
	public void ȉ()
	{
		Ȋ(1.0f / (float)Math.sqrt(ǿ(this)));
	}

	// scale
	public void Ȋ(float s)
	{
		ѯ *= s;
		Ѱ *= s;
		ѱ *= s;
	}

	// negate
	public void Ǿ()
	{
		ѯ = -ѯ;
		Ѱ = -Ѱ;
		ѱ = -ѱ;
	}

	// rotate by q
	public void Ȇ(ic q)
	{
		float r[][] = new float[3][3];
		q.matrix(r);
		Ȅ(ѯ * r[0][0] + Ѱ * r[1][0] + ѱ * r[2][0],
		  ѯ * r[0][1] + Ѱ * r[1][1] + ѱ * r[2][1],
		  ѯ * r[0][2] + Ѱ * r[1][2] + ѱ * r[2][2]);
	}

	// transform as a point (row vector times m, no divide)
	public void Ȉ(hb m)
	{
		float r[][] = m.ˁ;
		Ȅ(ѯ * r[0][0] + Ѱ * r[1][0] + ѱ * r[2][0] + r[3][0],
		  ѯ * r[0][1] + Ѱ * r[1][1] + ѱ * r[2][1] + r[3][1],
		  ѯ * r[0][2] + Ѱ * r[1][2] + ѱ * r[2][2] + r[3][2]);
	}

	// print
	public void Ȃ()
	{
		System.out.println(ѯ + ", " + Ѱ + ", " + ѱ);
	}
}
