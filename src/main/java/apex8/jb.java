package apex8;

import apex4.Vector3f;

public class jb
{
    /**
     * position holds object coordinates, which computeNormal and isVisibleFrom read. rotated is
     * set per use by VertexPool.obtain.
     */
    public Vector3f ˍ, ˎ;
    public int ˏ;
    public int ː;
    public int ˑ;   //MIP mapping
    public float ___48;
    public int ___49;
    public int ___50;
    public int ___51;

    public jb()
    {
        ˍ = new Vector3f();
        ˎ = new Vector3f();

    }

    public jb(Vector3f v)
    {
        // A new Vector3f is built here instead of keeping the caller's vector.
        ˍ = new Vector3f();
		ˍ.set(v);
        ˎ = new Vector3f();
	}

    public jb(float x, float y, float z)
    {
        ˍ = new Vector3f(x, y, z);
        ˎ = new Vector3f();
	}

    public void print()
    {
    	System.out.println("*VERTEX DATA*");

    	System.out.println("Object vertex:");
    	ˍ.print();

    	System.out.println("Rotated vertex:");
    	ˎ.print();
    }
}
