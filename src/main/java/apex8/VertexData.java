package apex8;

import apex4.Vector3f;

/**
 * CLASS NAME:    VertexData
 * PURPOSE:       Model vertex extra data.
 */

public class VertexData {

    // Vertex Data.

    public Vector3f normal;  // Vertex normal.
    public float u, v;       // Vertex U, V texture coords.
    public int s;  		// Vertex S, T second texture coords,
    public int t;		// in whole texels.
    public Color shading; 	// Shading values for vertex.

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    VertexData class constructor.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public VertexData() {
        normal = new Vector3f();
        u = 0.0F;
        v = 0.0F;
        // Default shading starts at 0.4, while the overloaded constructor uses 0.3.
        shading = new Color(0.4F, 0.0F, 0.0F);
    }

    /**************************************************************************
     * METHOD:     VertexData
     * PURPOSE:    Overloaded constructor.
     * ARGUMENTS:  vNormal -  Vector 3D normal.
     *             vU -       U Coordinate.
     *             vV -       V Coordinate.
     * RETURNS:    Nothing.
     **************************************************************************/

    public VertexData (Vector3f vNormal, int vU, int vV) {
        // A fresh Vector3f is filled with set rather than keeping the caller's vNormal reference.
        normal = new Vector3f();
        normal.set (vNormal);
        // The int coordinates widen to float; s and t stay 0 in both constructors.
        u = vU;
        v = vV;
        shading = new Color(0.3F, 0.0F, 0.0F);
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
        normal.print();
        System.out.println ("U, V:");
        System.out.println (u + ", " + v);
    }
}
