package apex8;

import apex4.qc;

/**
 * CLASS NAME:    VertexData
 * PURPOSE:       Model vertex extra data.
 */

public class VertexData {

    // Vertex Data.

    public qc normal;  // Vertex normal.
    public float u, v;       // Vertex U, V texture coords.
    public int index;  		// Index number.
    public int count;		// Entry count.
    public ab shading; 	// Shading values for vertex.

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    VertexData class constructor.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public VertexData() {
        normal = new qc();
        u = 0.0F;
        v = 0.0F;
        // Default shading starts at 0.4, while the overloaded constructor uses 0.3.
        shading = new ab(0.4F, 0.0F, 0.0F);
    }

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    Overloaded constructor.
     * ARGUMENTS:  vNormal -  Vector 3D normal.
     *             vU -       U Coordinate.
     *             vV -       V Coordinate.
     * RETURNS:    Nothing.
     **************************************************************************/

    public VertexData (qc vNormal, int vU, int vV) {
        // A fresh qc is filled with Ȁ rather than keeping the caller's vNormal reference.
        normal = new qc();
        normal.Ȁ (vNormal);
        // The int coordinates widen to float; index and count stay 0 in both constructors.
        u = vU;
        v = vV;
        shading = new ab(0.3F, 0.0F, 0.0F);
    }

    /**************************************************************************
     * METHOD:     dump
     * PURPOSE:    Dump the VertexData data to stdio.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void dump() {
        System.out.println ("*VERTEXDATA DATA*");
        System.out.println ("Normal:");
        normal.Ȃ();
        System.out.println ("U, V:");
        System.out.println (u + ", " + v);
    }
}
