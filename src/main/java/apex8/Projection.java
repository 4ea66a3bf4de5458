package apex8;

import apex4.Matrix4f;

/**
 * CLASS NAME:   Projection
 * PURPOSE:      Projection and clipping / culling functionality.
 */

public class Projection extends Matrix4f {
    
    /**************************************************************************
     *                        MEMBER DECLARATIONS                             *
     **************************************************************************/

    private float nearDepth;  // Depth of near clip plane.
    private float farDepth;   // Depth of far clip plane.

    private float scaleX;     // X scale of projection relative to eye.
    private float scaleY;     // Y scale of projection relative to eye.
    private float nearFactor; // Far range dependent scaling factor.
    private float depthRange; // For use when calculating Z buffer values.

    public float centerX;  // Horizontal center of frustum plane.
    public float centerY;  // Vertical center of frustum plane.

    /**
     * Static, so shared by every Projection; vertices compare their stamps with it, and each bump
     * makes every vertex redo its work.
     */
    public static int version;  // Projection state version ID number.

    /**************************************************************************
     * METHOD:     Projection
     * PURPOSE:    Construct projection object for supplied range and scale.
     * ARGUMENTS:  foV -       Field of view. (For centre of screen)
     *             pNearDepth - Near clip plane depth.
     *             pFarDepth -  Far clip plane depth.
     *             aspectRatio - Aspect ratio of final renderer output.
     * RETURNS:    Nothing.
     **************************************************************************/
        
    Projection (float foV, float pNearDepth, float pFarDepth,
                       float aspectRatio) {
        // Depths are normalised by the far plane: near 1 and far 100 give nearDepth 0.01 and
        // farDepth 1.
        nearDepth = pNearDepth / pFarDepth;
        farDepth = 1.0F;

        // Math.tan takes radians, so foV must be in radians. Since nearDepth / pNearDepth is 1 /
        // pFarDepth, this equals 1 / (pFarDepth * tan(foV / 2)); far 100 and foV of pi / 2 give
        // 0.01.
        scaleX = nearDepth / (pNearDepth * (float)Math.tan(foV / 2.0));
        // With an aspect of 1.333, scaleY is 1.333 times scaleX.
        scaleY = scaleX * aspectRatio;
        nearFactor = nearDepth / pNearDepth;
        // Computed while farDepth is still 1.0, so a depth of 1.0 maps to 65536 in fixed depth;
        // nearDepth 0.01 gives 1 / 0.99, about 1.0101.
        depthRange = 1.0F / (farDepth - nearDepth);
	// Set after depthRange, so it changes only what getFarDepth reports, which
	// BoundingBox.classify tests; moving this line up would change depthRange.
	farDepth = 0.95F;
    }

    /**************************************************************************
     * METHOD:     getNearDepth
     * PURPOSE:    Return the depth of the near clip plane.
     * ARGUMENTS:  None.
     * RETURNS:    Near clip plane depth.
     **************************************************************************/

    public final float getNearDepth() {
        return nearDepth;
    }

    /**************************************************************************
     * METHOD:     getFarDepth
     * PURPOSE:    Return the depth of the far clip plane.
     * ARGUMENTS:  None.
     * RETURNS:    Far clip plane depth.
     **************************************************************************/

    public final float getFarDepth() {
        return farDepth;
    }

    /**************************************************************************
     * METHOD:     getScaleX
     * PURPOSE:    Return the horizontal scaling factor for this projection.
     * ARGUMENTS:  None.
     * RETURNS:    Horizontal scaling factor.
     **************************************************************************/

    public final float getScaleX() {
        return scaleX;
    }

    /**************************************************************************
     * METHOD:     getScaleY
     * PURPOSE:    Return the vertical scaling factor for this projection.
     * ARGUMENTS:  None.
     * RETURNS:    Vertical scaling factor.
     **************************************************************************/

    public final float getScaleY() {
        return scaleY;
    }

    /**************************************************************************
     * METHOD:     getNearFactor
     * PURPOSE:    Return the near factor for this projection.
     * ARGUMENTS:  None.
     * RETURNS:    Near factor.
     **************************************************************************/

    public final float getNearFactor() {
        return nearFactor;
    }

    /**************************************************************************
     * METHOD:     getDepthRange
     * PURPOSE:    Return the depth range ( 1 / (farDepth - nearDepth) )
     * ARGUMENTS:  None.
     * RETURNS:    Depth range.
     **************************************************************************/

    public final float getDepthRange() {
        return depthRange;
    }

    /**************************************************************************
     * METHOD:     setScreenSize
     * PURPOSE:    Set up the screen centre and view matrix according to the
     *             called upon size of the rendering screen.
     * ARGUMENTS:  screenWidth -  Width of the rendering screen.
     *             screenHeight - Height of the rendering screen.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void setScreenSize (int screenWidth, int screenHeight) {
        // Integer division happens before widening to float: a width of 641 gives 320.
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        setIdentity();
        // Bumped after setIdentity() so every cached vertex is recomputed against the new state.
        version++;
    }

    /**************************************************************************
     * METHOD:     getScaledMatrix
     * PURPOSE:    Build a matrix from the projection scale factors.
     * ARGUMENTS:  None.
     * RETURNS:    The resulting matrix.
     **************************************************************************/

    public Matrix4f getScaledMatrix() {
        return scale(scaleX, scaleY, nearFactor);
    }

    /**************************************************************************
     * METHOD:     projectVertex
     * PURPOSE:    Projects the specified Vertex instance.
     * ARGUMENTS:  vertex - Target Vertex instance.
     * RETURNS:    false if already projected for this version, else true.
     **************************************************************************/

    public boolean projectVertex (Vertex vertex) {
        // Shares transformStamp with transformVertex and transformAndQueue: a vertex already
        // handled by either in this version is not projected here and false is returned.
        if (version == vertex.transformStamp) {
            return false;
        }
        // The stamp is set first; x, y and z then multiply rows 0 to 2 of matrix and row 3 is added
        // unscaled.
        vertex.transformStamp = version;

        // Transform.

        vertex.rotated.x = vertex.position.x * matrix[0][0] + vertex.position.y * 
                          matrix[1][0] + vertex.position.z * matrix[2][0] + 
                          matrix[3][0];
        vertex.rotated.y = vertex.position.x * matrix[0][1] + vertex.position.y * 
                          matrix[1][1] + vertex.position.z * matrix[2][1] + 
                          matrix[3][1];
        vertex.rotated.z = vertex.position.x * matrix[0][2] + vertex.position.y * 
                          matrix[1][2] + vertex.position.z * matrix[2][2] + 
                          matrix[3][2];

        // Project.

        float recipZ = 1.0F / vertex.rotated.z;
        // A z of 0 gives an infinite reciprocal; the int casts below then saturate to
        // Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
        vertex.oneOverZ = recipZ;
        // Maps x / z from -1..1 to 1..2 * centerX - 1; with centerX 320, -1 gives 1 and 1 gives
        // 639.
        vertex.screenX = (int)(vertex.rotated.x * recipZ * (centerX - 1.0F) + centerX);
        vertex.screenY = (int)(vertex.rotated.y * recipZ * (centerY - 1.0F) + centerY);
        // z equal to nearDepth gives 0 and z of 1.0 gives 65536; with nearDepth 0.01, z of 0.5
        // gives 0.98 * 1.0101 * 65536, about 64874.
        vertex.depth = (int)((1.0F - nearDepth * recipZ) * depthRange * 
                      65536.0F);
        return true;
    }

    /**************************************************************************
     * METHOD:     transformVertex
     * PURPOSE:    Tranforms the specified Vertex instance.
     * ARGUMENTS:  vertex - Target Vertex instance.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void transformVertex (Vertex vertex) {
        // Shares transformStamp with projectVertex, so a vertex transformed here is skipped by
        // projectVertex in the same version; projectToScreen, with its own stamp, still projects
        // it.
        if (version == vertex.transformStamp) {
            return;
        }
        vertex.transformStamp = version;

        // Transform.

        vertex.rotated.x = vertex.position.x * matrix[0][0] + vertex.position.y * 
                   matrix[1][0] + vertex.position.z * matrix[2][0] + 
                   matrix[3][0];
        vertex.rotated.y = vertex.position.x * matrix[0][1] + vertex.position.y * 
                   matrix[1][1] + vertex.position.z * matrix[2][1] + 
                   matrix[3][1];
        vertex.rotated.z = vertex.position.x * matrix[0][2] + vertex.position.y * 
                   matrix[1][2] + vertex.position.z * matrix[2][2] + 
                   matrix[3][2];
    }

    /**************************************************************************
     * METHOD:     transformAndQueue
     * PURPOSE:    Tranforms and queues the specified Vertex instance.
     * ARGUMENTS:  vertex - Target Vertex instance.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void transformAndQueue (Vertex vertex) {
        // The early return also skips the queue call, so a vertex is queued at most once per
        // version.
        if (version == vertex.transformStamp) {
            return;
        }
        vertex.transformStamp = version;

        // Transform.

        vertex.rotated.x = vertex.position.x * matrix[0][0] + vertex.position.y * 
                   matrix[1][0] + vertex.position.z * matrix[2][0] + 
                   matrix[3][0];
        vertex.rotated.y = vertex.position.x * matrix[0][1] + vertex.position.y * 
                   matrix[1][1] + vertex.position.z * matrix[2][1] + 
                   matrix[3][1];
        vertex.rotated.z = vertex.position.x * matrix[0][2] + vertex.position.y * 
                   matrix[1][2] + vertex.position.z * matrix[2][2] + 
                   matrix[3][2];

        // Hand the transformed vertex to the shared vertex queue.

        RenderManager.vertexQueue.setOutcode(vertex);
    }

    /**************************************************************************
     * METHOD:     projectToScreen
     * PURPOSE:    Sets up a Vertex instance for screen rasterization.
     * ARGUMENTS:  vertex - Target Vertex instance.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void projectToScreen (Vertex vertex) {
        // Uses projectionStamp, separate from the transform stamp; it reads rotated as left by an
        // earlier transform, so that transform has to run first in the same version.
        if (version == vertex.projectionStamp) {
            return;
        }
        vertex.projectionStamp = version;

        float recipZ = 1.0F / vertex.rotated.z;
        vertex.oneOverZ = recipZ;
        vertex.screenX = (int)(vertex.rotated.x * recipZ * (centerX - 1.0F) + centerX);
        vertex.screenY = (int)(vertex.rotated.y * recipZ * (centerY - 1.0F) + centerY);
        vertex.depth = (int)((1.0F - nearDepth * recipZ) * depthRange * 
                65536.0F);
    }

    /**************************************************************************
     * METHOD:     toFixedDepth
     * PURPOSE:    Converts the specified floating point depth value to a
     *             fixed point representation.
     * ARGUMENTS:  depth -    Floating point depth value.
     * RETURNS:    Integer fixed point depth value.
     **************************************************************************/

    public int toFixedDepth (float depth) {
        // Same mapping as the fixed depth in projectVertex: depth nearDepth gives 0, 1.0 gives
        // 65536, and 0 divides by zero.
        return (int)((1.0F - nearDepth * (1.0F / depth)) * depthRange *
                     65536.0F);
    }
}
