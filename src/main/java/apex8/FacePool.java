package apex8;

import apex4.Vector3f;

import apex5.ObjectPool;

/**
 * This class maintains a pool of Face objects.
 */

public class FacePool extends ObjectPool
{

	/**
	 * Constructor for FacePool
	 */
	public FacePool(int initialSize, int capacityRate)
	{
		super(initialSize, capacityRate);
	}
		
	public final Object create()
	{
		return new Face();
	}

    /**
     * We want to create triangles assigned to a certain data object.
     * This method does that.
     */
	public final Face create(Primitive d, Vertex a, Vertex b, Vertex c, VertexData ua, VertexData ub, VertexData uc,
	                  Vector3f n, int faceFlags)
	{
		if (count >= capacity)
			grow();

		// Pooled faces are reused, and every field is overwritten except next, which keeps any
		// link from an earlier use.
		Face f = (Face)items[count];
		f.setData(d);
		f.vertices[0] = a;
		f.vertices[1] = b;
		f.vertices[2] = c;
		f.vertexData[0] = ua;
		f.vertexData[1] = ub;
		f.vertexData[2] = uc;
		f.normal.set(n);
		f.setFaceFlags(faceFlags);
		count++;
		return f;
	}

} // end class
