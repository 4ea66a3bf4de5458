package apex8;

import apex4.qc;

public class jb
{
    /**
     * position holds object coordinates, which computeNormal and isVisibleFrom read. rotated is
     * set per use by VertexPool.obtain.
     */
    public qc ˍ, ˎ;
    public int ˏ;
    public int ː;
    public int ˑ;   //MIP mapping
    public float ___48;
    public int ___49;
    public int ___50;
    public int ___51;

    public jb()
    {
        ˍ = new qc();
        ˎ = new qc();

    }

    public jb(qc v)
    {
        // A new qc is built here instead of keeping the caller's vector.
        ˍ = new qc();
		ˍ.Ȁ(v);
        ˎ = new qc();
	}

    public jb(float x, float y, float z)
    {
        ˍ = new qc(x, y, z);
        ˎ = new qc();
	}

    public void print()
    {
    	System.out.println("*VERTEX DATA*");

    	System.out.println("Object vertex:");
    	ˍ.Ȃ();

    	System.out.println("Rotated vertex:");
    	ˎ.Ȃ();
    }
}
