package apex4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationTest
{
	private static void assertVector(float x, float y, float z, qc v)
	{
		assertEquals(x, v.ѯ, 1e-4f);
		assertEquals(y, v.Ѱ, 1e-4f);
		assertEquals(z, v.ѱ, 1e-4f);
	}

	private static qc rotated(qc v, ic q)
	{
		qc r = new qc();
		r.Ȁ(v);
		r.Ȇ(q);
		return r;
	}

	@Test
	public void composeRotatesByThisThenByTheArgumentAndInvertUndoesIt()
	{
		ic q = new ic();
		q.ƿ(new qc(0, 0, 1), (float)Math.PI / 2);
		ic x = new ic();
		x.ƿ(new qc(1, 0, 0), (float)Math.PI / 2);
		assertVector(0, 1, 0, rotated(new qc(1, 0, 0), q));

		q.ǆ(x);
		assertVector(0, 0, 1, rotated(new qc(1, 0, 0), q));

		ic inverse = new ic();
		q.ǉ(inverse);
		assertVector(1, 0, 0, rotated(new qc(0, 0, 1), inverse));
		q.ǅ();
		assertVector(1, 0, 0, rotated(new qc(0, 0, 1), q));
	}

	@Test
	public void fromToRotationTurnsTheCurrentForwardOntoTheTarget()
	{
		// as SceneNode.aimAt uses it: forward is (0, 0, 1) rotated by the current rotation
		ic q = new ic();
		q.Ǉ(new qc(0, 0, 1), new qc(3, 0, 0));
		assertVector(1, 0, 0, rotated(new qc(0, 0, 1), q));

		q.Ǉ(rotated(new qc(0, 0, 1), q), new qc(0, -2, 0));
		assertVector(0, -1, 0, rotated(new qc(0, 0, 1), q));

		// opposite vectors
		q.Ǉ(new qc(0, -1, 0), new qc(0, 1, 0));
		assertVector(0, 1, 0, rotated(new qc(0, 0, 1), q));
	}

	@Test
	public void matrixTransformsAPointByRotationThenTranslationThenColumnScale()
	{
		// the order Projection is built in: Ŕ, Ņ(rotation), Ō(position), œ(scale)
		ic q = new ic();
		q.ƿ(new qc(0, 0, 1), (float)Math.PI / 2);
		hb m = new hb();
		m.Ņ(q);
		m.Ō(new qc(10, 0, 0));
		qc p = new qc(1, 0, 5);
		p.Ȉ(m);
		assertVector(10, 1, 5, p);

		p.Ȅ(1, 0, 5);
		p.Ȉ(m.œ(2, 3, 4));
		assertVector(20, 3, 20, p);
	}
}
