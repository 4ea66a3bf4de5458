package apex8;

import apex4.Vector3f;

/**
 * CLASS NAME:  Falloff
 * PURPOSE:     Class used to represent cubic falloff.
 **/

public class Falloff extends RenderNode {

    /**************************************************************************
     *                         MEMBER DECLARATIONS                            *
     **************************************************************************/

    private float near;
    private float far;
    private float farSq;   

    private float scale;      
    private float invRange;

    private Vector3f tmp;

    /**************************************************************************
     * METHOD:     Falloff
     * PURPOSE:    Constructor for the Falloff class.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public Falloff() {
        setRange (5.0F, 250.0F);
        tmp = new Vector3f();
    }

    /**************************************************************************
     * METHOD:     setRange
     * PURPOSE:    Set the near and far range of the emitter.
     * ARGUMENTS:  pNear - Near range.
     *             pFar -  Far range.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void setRange (float pNear, float pFar) {
        near   = pNear;
        far    = pFar;
        farSq  = far * far;

        // If near equals far, this divides by zero and gives Infinity.
        scale = 2.0F / (far - near);
        // With the defaults 5 and 250, farSq is 62500 and invRange is 1 / 62475, so t is 1 at
        // distSq 25 and 0 at 62500.
        invRange = 1.0F / (farSq - near * near);
    }

    /**************************************************************************
     * METHOD:     onFace
     * PURPOSE:    Perform lighting calculation.
     * ARGUMENTS:  triangle - Triangle to perform calculations on.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void onFace (Face triangle) {
        float distSq;

        // Vertex 1.

        tmp.set (relativePosition);
        tmp.subtract (triangle.vertices[0].position);
        float dot = tmp.dot (triangle.vertexData[0].normal);
        // Only a positive dot adds light; otherwise this source adds nothing to this vertex.
        if (dot > 0.0F) {
            distSq = tmp.dot (tmp);
            // Strictly inside the far range; at distSq equal to farSq, t would already be 0.
            if (distSq < farSq) {
                float t  = (farSq - distSq) * invRange;
                // Smoothstep t * t * (3 - 2t): t of 0, 0.5 and 1 give 0, 0.5 and 1, then scaled by
                // dot and scale.
                float ft = dot * (t * t * (3.0F - 2.0F * t)) * scale;
                // Vertex 0 adds into accumA, vertex 1 into accumB and vertex 2 into accumC; the three
                // blocks differ only in index and target and must be changed together.
                RenderNode.accumA.r += ft * color.r;
                RenderNode.accumA.g += ft * color.g;
                RenderNode.accumA.b += ft * color.b;
            }
        }

        // Vertex 2.

        tmp.set (relativePosition);
        tmp.subtract (triangle.vertices[1].position);
        dot = tmp.dot (triangle.vertexData[1].normal);
        if (dot > 0.0F) {
            distSq = tmp.dot (tmp);
            if (distSq < farSq) {
                float t  = (farSq - distSq) * invRange;
                float ft = dot * (t * t * (3.0F - 2.0F * t)) * scale;
                RenderNode.accumB.r += ft * color.r;
                RenderNode.accumB.g += ft * color.g;
                RenderNode.accumB.b += ft * color.b;
            }
        }

        // Vertex 3.

        tmp.set (relativePosition);
        tmp.subtract (triangle.vertices[2].position);
        dot = tmp.dot (triangle.vertexData[2].normal);
        if (dot > 0.0F) {
            distSq = tmp.dot (tmp);
            if (distSq < farSq) {
                float t  = (farSq - distSq) * invRange;
                float ft = dot * (t * t * (3.0F - 2.0F * t)) * scale;
                RenderNode.accumC.r += ft * color.r;
                RenderNode.accumC.g += ft * color.g;
                RenderNode.accumC.b += ft * color.b;
            }
        }
    }
}
