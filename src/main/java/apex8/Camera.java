package apex8;

/**
 * CLASS NAME:   Camera
 * PURPOSE:      To controlthe aspect of the viewer, or as another name could
 *               be, the point of rendering. 
 */

public class Camera extends SceneNode {

    /**************************************************************************
     *                        MEMBER DECLARATIONS                             *
     **************************************************************************/

    private float near;
    /**
     * near, far and fov are read only by the RenderManager constructor, to build its Projection.
     */
    private float far;
    private float fov;

    /**************************************************************************
     * METHOD:     Camera
     * PURPOSE:    Sets up members for the camera.
     * ARGUMENTS:  pNear - Near depth.
     *             pFar -  Far depth.
     *             pFov -  Render Field of View.
     * RETURNS:    Nothing.
     **************************************************************************/
          
    public Camera (float pNear, float pFar, float pFov) {
        // No range checks. Projection divides by far and by near, so neither may be 0, and its
        // Math.tan call needs fov in radians.
        near = pNear;
        far = pFar;
        fov = pFov;
    }

    /**************************************************************************
     * METHOD:     getNear
     * PURPOSE:    Return the near clip plane depth.
     * ARGUMENTS:  None.
     * RETURNS:    Near clip plane depth.
     **************************************************************************/

    public final float getNear() {
        return near;
    }

    /**************************************************************************
     * METHOD:     getFar
     * PURPOSE:    Return the far clip plane depth.
     * ARGUMENTS:  None.
     * RETURNS:    Far clip plane depth.
     **************************************************************************/

    public final float getFar() {
        return far;
    }

    /**************************************************************************
     * METHOD:     getFov
     * PURPOSE:    Return the field of view.
     * ARGUMENTS:  None.
     * RETURNS:    Field of view.
     **************************************************************************/

    public final float getFov() {
        return fov;
    }

    /**************************************************************************
     * METHOD:     setNear
     * PURPOSE:    Sets the near clip plane depth.
     * ARGUMENTS:  pNear - New near clip plane depth.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setNear (float pNear) {
        // The setters change only these fields; a Projection built from earlier values keeps its
        // derived numbers.
        near = pNear;
    }

    /**************************************************************************
     * METHOD:     setFar
     * PURPOSE:    Sets the far clip plane depth.
     * ARGUMENTS:  pFar - New far clip plane depth.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setFar (float pFar) {
        far = pFar;
    }

    /**************************************************************************
     * METHOD:     setFov
     * PURPOSE:    Sets the field of view.
     * ARGUMENTS:  pFov - New field of view.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setFov (float pFov) {
        fov = pFov;
    }
}
