package apex8;

import apex4.Vector3f;

public class Vertex
{
    /**
     * position holds object coordinates, which computeNormal and isVisibleFrom read. rotated is
     * set per use by VertexPool.obtain.
     */
    public Vector3f position, rotated;
    public int screenX;
    public int screenY;
    public int depth;   // fixed-point depth: 0 at the near plane, 65536 at the far one
    public float oneOverZ;
    public int outcode;
    public int transformStamp;
    public int projectionStamp;

    public Vertex()
    {
        position = new Vector3f();
        rotated = new Vector3f();

    }

    public Vertex(Vector3f v)
    {
        // A new Vector3f is built here instead of keeping the caller's vector.
        position = new Vector3f();
		position.set(v);
        rotated = new Vector3f();
	}

    public Vertex(float x, float y, float z)
    {
        position = new Vector3f(x, y, z);
        rotated = new Vector3f();
	}

    public void print()
    {
    	System.out.println("*VERTEX DATA*");

    	System.out.println("Object vertex:");
    	position.print();

    	System.out.println("Rotated vertex:");
    	rotated.print();
    }
}
