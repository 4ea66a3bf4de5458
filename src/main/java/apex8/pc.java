package apex8;

import apex4.Vector3f;

/**
 * CLASS NAME:    VertexData
 * PURPOSE:       Model vertex extra data.
 */

public class pc {

    // Vertex Data.

    public Vector3f ѩ;  // Vertex normal.
    public float Ѫ, ѫ;       // Vertex U, V texture coords.
    public int Ѭ;  		// Index number.
    public int ѭ;		// Entry count.
    public Color Ѯ; 	// Shading values for vertex.

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    VertexData class constructor.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public pc() {
        ѩ = new Vector3f();
        Ѫ = 0.0F;
        ѫ = 0.0F;
        // Default shading starts at 0.4, while the overloaded constructor uses 0.3.
        Ѯ = new Color(0.4F, 0.0F, 0.0F);
    }

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    Overloaded constructor.
     * ARGUMENTS:  vNormal -  Vector 3D normal.
     *             vU -       U Coordinate.
     *             vV -       V Coordinate.
     * RETURNS:    Nothing.
     **************************************************************************/

    public pc (Vector3f vNormal, int vU, int vV) {
        // A fresh Vector3f is filled with set rather than keeping the caller's vNormal reference.
        ѩ = new Vector3f();
        ѩ.set (vNormal);
        // The int coordinates widen to float; index and count stay 0 in both constructors.
        Ѫ = vU;
        ѫ = vV;
        Ѯ = new Color(0.3F, 0.0F, 0.0F);
    }

    /**************************************************************************
     * METHOD:     dump
     * PURPOSE:    Dump the VertexData data to stdio.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void ǳ() {
        System.out.println ("*VERTEXDATA DATA*");
        System.out.println ("Normal:");
        ѩ.print();
        System.out.println ("U, V:");
        System.out.println (Ѫ + ", " + ѫ);
    }
}
