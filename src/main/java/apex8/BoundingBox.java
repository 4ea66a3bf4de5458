package apex8;

import apex4.Vector3f;

/**
 * CLASS NAME:  BoundingBox
 * PURPOSE:     Class that represents a model's bounding box.
 **/

public class BoundingBox {

    /**************************************************************************
     *                        CONSTANT DECLARATIONS                           *
     **************************************************************************/

    /**
     * The "inside" flag.
     */

    public static final int INSIDE = 0;

    /**
     * The "partially inside" flag.
     */

    public static final int PARTIAL = 1;

    /**
     * The "outside" flag.
     */

    public static final int OUTSIDE = 2;

    /**************************************************************************
     *                         MEMBER DECLARATIONS                            *
     **************************************************************************/

    private Vector3f  [] corners;  // The corners of the bounding box.

    /**
     * Scratch vector reused by every classify call, so one box must not be classified from two
     * threads at once.
     */
    private Vector3f corner;  // Corner vector working variable.

    /**************************************************************************
     * METHOD:     BoundingBox
     * PURPOSE:    Constructs a BoundingBox object.
     * ARGUMENTS:  int     numVertices - Number of vertices to process.
     *             Vertex[] vertices - Vertices of the model.
     * RETURNS:    Nothing.
     **************************************************************************/

    public BoundingBox (int numVertices, Vertex [] vertices) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        // Compute the extremes of the bounding box.

        for (int v = 0; v < numVertices; ++v) {
            if (vertices[v].position.x < minX) {
              minX = vertices[v].position.x;
            }
            if (vertices[v].position.x > maxX) {
              maxX = vertices[v].position.x;
            }
            if (vertices[v].position.y < minY) {
              minY = vertices[v].position.y;
            }
            if (vertices[v].position.y > maxY) {
              maxY = vertices[v].position.y;
            }
            if (vertices[v].position.z < minZ) {
              minZ = vertices[v].position.z;
            }
            if (vertices[v].position.z > maxZ) {
              maxZ = vertices[v].position.z;
            }
        }

        // Compute the eight corners of the bounding box.

        corners = new Vector3f[8];
        // Corner c takes max X when bit 0 of c is set, max Y for bit 1 and max Z for bit 2; corner
        // 5 is (maxX, minY, maxZ).
        corners[0] = new Vector3f (minX, minY, minZ);
        corners[1] = new Vector3f (maxX, minY, minZ);
        corners[2] = new Vector3f (minX, maxY, minZ);
        corners[3] = new Vector3f (maxX, maxY, minZ);
        corners[4] = new Vector3f (minX, minY, maxZ);
        corners[5] = new Vector3f (maxX, minY, maxZ);
        corners[6] = new Vector3f (minX, maxY, maxZ);
        corners[7] = new Vector3f (maxX, maxY, maxZ);

        // Allocate some working storage

        corner = new Vector3f();
    }

    /**************************************************************************
     * METHOD:      classify
     * PURPOSE:     Classify the bounding box in screen space.
     * ARGUMENTS:   p - Projection.
     * RETURNS:     INSIDE, PARTIAL, or OUTSIDE.
     **************************************************************************/

    public int classify (Projection p) {
        // Outcode bits: 1 x > z, 2 x < -z, 4 y > z, 8 y < -z, 16 beyond far depth, 32 nearer than
        // near depth. 63 sets all six, so the AND starts neutral.
        int allIn = 63;
        int anyIn = 0;
        int inCheck;

        for (int c = 0; c < 8; c++) {
            corner.set (corners[c]);
            corner.transform (p);
            inCheck = 0;
            if (corner.x > corner.z) {
                inCheck++;
            }

            if (corner.x < -corner.z) {
                inCheck += 2;
            }

            if (corner.y > corner.z) {
                inCheck += 4;
            }

            if (corner.y < -corner.z) {
                inCheck += 8;
            }

            // Tests against getFarDepth, which is 0.95 after construction, not the 1.0 used for
            // the depth range.
            if (corner.z > p.getFarDepth()) {
                inCheck += 16;
            }

            if (corner.z < p.getNearDepth()) {
                inCheck += 32;
            }
            allIn &= inCheck;
            anyIn |= inCheck;
        }
        // A nonzero AND means all eight corners lie outside one shared plane. Codes 1 and 17 give
        // 1, so OUTSIDE; codes 1 and 2 give 0 here and 3 below, so PARTIAL.
        if (allIn != 0) {
            return OUTSIDE;
        }
        if (anyIn != 0) {
            return PARTIAL;
        }
        return INSIDE;
    }

    /**************************************************************************
     * METHOD:       dump
     * PURPOSE:      Dump the corners of the bounding box.
     * ARGUMENTS:    None.
     * RETURNS:      Nothing.
     **************************************************************************/

    public void dump() {
        for (int c = 0; c < 8; c++) {
            corners[c].print();
        }
    }
}
