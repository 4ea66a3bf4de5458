package apex8;

import apex4.qc;

public class Vertex
{
    /**
     * position holds object coordinates, which computeNormal and isVisibleFrom read. rotated is
     * set per use by VertexPool.obtain.
     */
    public qc position, rotated;
    public int state;
    public int mark;
    public int level;   //MIP mapping
    public float weight;
    public int extra1;
    public int extra2;
    public int extra3;

    public Vertex()
    {
        position = new qc();
        rotated = new qc();

    }

    public Vertex(qc v)
    {
        // A new qc is built here instead of keeping the caller's vector.
        position = new qc();
		position.Ȁ(v);
        rotated = new qc();
	}

    public Vertex(float x, float y, float z)
    {
        position = new qc(x, y, z);
        rotated = new qc();
	}

    public void print()
    {
    	System.out.println("*VERTEX DATA*");

    	System.out.println("Object vertex:");
    	position.Ȃ();

    	System.out.println("Rotated vertex:");
    	rotated.Ȃ();
    }
}
