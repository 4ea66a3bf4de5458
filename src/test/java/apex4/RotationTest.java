/*
 * Checks Quaternion, Vector3f and Matrix4f through their effect on vectors. It covers composing
 * and inverting rotations, turning one direction onto another (including opposite ones), and a
 * matrix built by rotating, translating and then scaling.
 */
package apex4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RotationTest
{
	private static void assertVector(float x, float y, float z, Vector3f v)
	{
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
		assertEquals(z, v.z, 1e-4f);
	}

	/**
	 * Rotates a fresh vector so that v itself stays unchanged for later calls.
	 */
	private static Vector3f rotated(Vector3f v, Quaternion q)
	{
		Vector3f r = new Vector3f();
		r.set(v);
		r.rotate(q);
		return r;
	}

	@Test
	public void composeRotatesByThisThenByTheArgumentAndInvertUndoesIt()
	{
		Quaternion q = new Quaternion();
		q.setAxisAngle(new Vector3f(0, 0, 1), (float)Math.PI / 2);
		Quaternion x = new Quaternion();
		x.setAxisAngle(new Vector3f(1, 0, 0), (float)Math.PI / 2);
		// A quarter turn about z takes +x to +y.
		assertVector(0, 1, 0, rotated(new Vector3f(1, 0, 0), q));

		// After compose, +x ends at +z: the z turn first takes it to +y, then the x turn takes +y
		// to +z. So the receiver's rotation applies first.
		q.compose(x);
		assertVector(0, 0, 1, rotated(new Vector3f(1, 0, 0), q));

		Quaternion inverse = new Quaternion();
		// getInverse fills a separate quaternion, while invert changes q in place; both must send
		// +z back to +x.
		q.getInverse(inverse);
		assertVector(1, 0, 0, rotated(new Vector3f(0, 0, 1), inverse));
		q.invert();
		assertVector(1, 0, 0, rotated(new Vector3f(0, 0, 1), q));
	}

	@Test
	public void fromToRotationTurnsTheCurrentForwardOntoTheTarget()
	{
		// as SceneNode.aimAt uses it: forward is (0, 0, 1) rotated by the current rotation
		Quaternion q = new Quaternion();
		// The target lengths 3 and 2 are not 1, so only their directions count.
		q.turnFromTo(new Vector3f(0, 0, 1), new Vector3f(3, 0, 0));
		assertVector(1, 0, 0, rotated(new Vector3f(0, 0, 1), q));

		q.turnFromTo(rotated(new Vector3f(0, 0, 1), q), new Vector3f(0, -2, 0));
		assertVector(0, -1, 0, rotated(new Vector3f(0, 0, 1), q));

		// opposite vectors
		q.turnFromTo(new Vector3f(0, -1, 0), new Vector3f(0, 1, 0));
		// Each call composes onto the rotation already in q. Forward was -y, and the half turn
		// from -y to +y carries it on to +y.
		assertVector(0, 1, 0, rotated(new Vector3f(0, 0, 1), q));
	}

	@Test
	public void matrixTransformsAPointByRotationThenTranslationThenColumnScale()
	{
		// the order Projection is built in: setIdentity, rotate, translate, scale
		Quaternion q = new Quaternion();
		q.setAxisAngle(new Vector3f(0, 0, 1), (float)Math.PI / 2);
		Matrix4f m = new Matrix4f();
		// The rotation maps (1,0,5) to (0,1,5), and the translation then adds 10 to x, giving
		// (10,1,5).
		m.rotate(q);
		m.translate(new Vector3f(10, 0, 0));
		Vector3f p = new Vector3f(1, 0, 5);
		p.transform(m);
		assertVector(10, 1, 5, p);

		p.set(1, 0, 5);
		// Scaling multiplies the columns by 2, 3 and 4, so (10,1,5) becomes (20,3,20).
		p.transform(m.scale(2, 3, 4));
		assertVector(20, 3, 20, p);
	}
}
