package apex8;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * CLASS NAME:   SceneNode
 * PURPOSE:      Template and management scene node.
 */

public class SceneNode {

    /**************************************************************************
     *                        MEMBER DECLARATIONS                             *
     **************************************************************************/

    protected Vector3f localPosition;  // The relative position of the node.
    protected Quaternion localRotation;  // The relative rotation of the node.

    protected Vector3f worldPosition;  // The world position of the node.
    protected Quaternion worldRotation;  // The world rotation of the node.

    /**
     * Children form a doubly linked sibling list headed by firstChild; addChild gives the head a
     * null previousSibling.
     */
    private SceneNode parent;           // Immediate parent node.
    private SceneNode firstChild;       // First child node.
    private SceneNode nextSibling;      // Next node in the hierarchy.
    private SceneNode previousSibling;  // Previous node in the hierarchy.

    /**************************************************************************
     * METHOD:     SceneNode
     * PURPOSE:    Minimal SceneNode constructor.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public SceneNode() {
        localPosition = new Vector3f();
        localRotation = new Quaternion();
        worldPosition = new Vector3f();
        worldRotation = new Quaternion();
        parent = null;
        firstChild = null;
        nextSibling = null;
        previousSibling = null;
    }

    /**************************************************************************
     * METHOD:     SceneNode
     * PURPOSE:    Overloaded SceneNode constructor.
     * ARGUMENTS:  pPos - Position vector.
     *             pRot - Rotation quaternion.
     * RETURNS:    Nothing.
     **************************************************************************/

    public SceneNode (Vector3f pPos, Quaternion pRot) {
        // Fresh objects are created and filled with set rather than keeping pPos and pRot.
        localPosition = new Vector3f();
        localRotation = new Quaternion();
        worldPosition = new Vector3f();
        worldRotation = new Quaternion();
        localPosition.set (pPos);
        localRotation.set (pRot);
        parent = null;
        firstChild = null;
        nextSibling = null;
        previousSibling = null;
    }

    /**************************************************************************
     * METHOD:     update
     * PURPOSE:    Hook for subclasses; does nothing here.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void update() {
    }

    /**************************************************************************
     * METHOD:     getLocalPosition
     * PURPOSE:    Return the relative position vector.
     * ARGUMENTS:  None.
     * RETURNS:    Relative position vector.
     **************************************************************************/

    public final Vector3f getLocalPosition() {
        // Returns the live field; setLocalPosition fills this same object, so a held reference
        // sees later updates.
        return localPosition;
    }

    /**************************************************************************
     * METHOD:     getLocalRotation
     * PURPOSE:    Return the relative rotation quaternion.
     * ARGUMENTS:  None.
     * RETURNS:    Relative rotation quaternion.
     **************************************************************************/

    public final Quaternion getLocalRotation() {
        return localRotation;
    }

    /**************************************************************************
     * METHOD:     getWorldPosition
     * PURPOSE:    Return the world position vector.
     * ARGUMENTS:  None.
     * RETURNS:    World position vector.
     **************************************************************************/

    protected final Vector3f getWorldPosition() {
        return worldPosition;
    }

    /**************************************************************************
     * METHOD:     getWorldRotation
     * PURPOSE:    Return the world rotation quaternion.
     * ARGUMENTS:  None.
     * RETURNS:    World rotation quaternion.
     **************************************************************************/

    protected final Quaternion getWorldRotation() {
        return worldRotation;
    }

    /**************************************************************************
     * METHOD:     setLocalPosition
     * PURPOSE:    Sets the relative position vector.
     * ARGUMENTS:  nPos - New position for this node.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setLocalPosition (Vector3f nPos) {
        // Fills the existing object, never replacing it, so references from getLocalPosition stay
        // attached.
        localPosition.set (nPos);
    }

    /**************************************************************************
     * METHOD:     setLocalPosition
     * PURPOSE:    Sets the relative position vector.
     * ARGUMENTS:  nX - New X coordinate.
     *             nY - New Y coordinate.
     *             nZ - New Z coordinate.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setLocalPosition (float nX, float nY, float nZ) {
        localPosition.set (nX, nY, nZ);
    }

    /**************************************************************************
     * METHOD:     setLocalRotation
     * PURPOSE:    Sets the relative rotation quaternion.
     * ARGUMENTS:  nRotation,  - New rotation for this node.
     * RETURNS:    Nothing.
     **************************************************************************/

    public final void setLocalRotation (Quaternion nRotation) {
        localRotation.set (nRotation);
    }

    /**************************************************************************
     * METHOD:     getParent
     * PURPOSE:    Return the parent node.
     * ARGUMENTS:  None.
     * RETURNS:    Parent node.
     **************************************************************************/

    public final SceneNode getParent() {
        return parent;
    }

    /**************************************************************************
     * METHOD:     getFirstChild
     * PURPOSE:    Return the first child node.
     * ARGUMENTS:  None.
     * RETURNS:    First child node.
     **************************************************************************/

    public final SceneNode getFirstChild() {
        return firstChild;
    }

    /**************************************************************************
     * METHOD:     getNextSibling
     * PURPOSE:    Return the next sibling node.
     * ARGUMENTS:  None.
     * RETURNS:    Next sibling node.
     **************************************************************************/

    public final SceneNode getNextSibling() {
        return nextSibling;
    }

    /**************************************************************************
     * METHOD:     getPreviousSibling
     * PURPOSE:    Return the previous sibling node.
     * ARGUMENTS:  None.
     * RETURNS:    Previous sibling node.
     **************************************************************************/

    public final SceneNode getPreviousSibling() {
        return previousSibling;
    }

    /**************************************************************************
     * METHOD:     addChild
     * PURPOSE:    Adds a child node to this node.
     * ARGUMENTS:  child - Scene node to add as a child.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void addChild (SceneNode child) {
        // Detaches first so the node is never linked into two sibling lists; a node with no parent
        // and no previousSibling is left as it is.
        child.removeFromParent();
        if (firstChild != null) {
            // The old head is back-linked before firstChild is overwritten below.
            firstChild.previousSibling = child;
        }
        // New children go at the head, so the child loop visits them newest first. All of child's
        // links are set here, after the removal.
        child.nextSibling = firstChild;
        child.previousSibling = null;
        child.parent = this;
        firstChild = child;
    }

    /**************************************************************************
     * METHOD:     removeFromParent
     * PURPOSE:    Removes the node from it's parent node.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void removeFromParent() {

        // The node is first.

        if (previousSibling == null) {
        
            // Remove from parent?

            if (parent != null) {
                // A head node moves its parent's firstChild on to its next sibling.
                parent.firstChild = nextSibling;
                if (nextSibling != null) {
                    nextSibling.previousSibling = null;
                }
            }
        } else {
        
            // The node is in the middle or last.

            if (nextSibling != null) {
                // Middle or last: the neighbours are joined around this node; parent.firstChild is
                // left alone because this node is not the head.
                nextSibling.previousSibling = previousSibling;
            }
            previousSibling.nextSibling = nextSibling;
        }
        parent = null;
        nextSibling = null;
        previousSibling = null;
    }

    /**************************************************************************
     * METHOD:     updateHierarchy
     * PURPOSE:    Updates the world transformation matrix for this node and
     *             then it's children, queuing them up for rendering.
     * ARGUMENTS:  parentWorldPos - Summarized world position vector.
     *             parentWorldRot - Summarized world rotation quaternion.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void updateHierarchy (Vector3f parentWorldPos, Quaternion parentWorldRot) {

        // Calculate the world position of the node.

        worldPosition.set (localPosition);
        worldPosition.rotate (parentWorldRot);
        worldPosition.rotate (localRotation);
        worldPosition.add (parentWorldPos);

        // Calculate the world rotation of the node.

        worldRotation.set (localRotation);
        worldRotation.compose (parentWorldRot);

        // Update child nodes that are linked to this node.

        for (SceneNode child = firstChild; child != null;
             child = child.nextSibling) {
            // Children run after this node's world fields are set, since they receive them as
            // their parent values. This node is queued only after all its children. Recursion
            // depth equals tree depth, so a very deep tree can overflow the Java stack.
            child.updateHierarchy (worldPosition, worldRotation);
        }

        // Queue this node for rendering.

        queueRender (RenderManager.current.getRenderList(), RenderManager.currentProjection, 
                0);
    }

    /**************************************************************************
     * METHOD:     queueRender
     * PURPOSE:    Queue this node for rendering.
     * ARGUMENTS:  list - Render list to add to.
     *             p -    Projection.
     *             numWorldPositions Number of world positions to process.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void queueRender (FaceList list, Projection p, int numWorldPositions) {
    }

    /**************************************************************************
     * METHOD:     aimAt
     * PURPOSE:    Rotate the node to aim along the specified vector.
     * ARGUMENTS:  lookAt - Aim direction vector.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void aimAt (Vector3f lookAt) {
        Quaternion rotation = new Quaternion();
        // rotation is filled from localRotation before turnFromTo changes localRotation at the end.
        rotation.set (localRotation);

        // Calculate the current forward vector.

        Vector3f forward = new Vector3f (0, 0, 1);
        forward.rotate (rotation);
        forward.normalize();

        Vector3f up = new Vector3f (0, 1, 0);
        up.rotate (rotation);

        // Calculate the look at vector.

        Vector3f worldPos = new Vector3f();
        // Uses the parents' local fields rather than worldPosition, so it reflects changes made
        // since the last updateHierarchy.
        computeWorldPosition (worldPos);
        // subtract and normalize are called on the caller's own lookAt object.
        lookAt.subtract (worldPos);
        lookAt.normalize();

        // Rotate from the forward vector to the look at vector.

        worldPos.set (lookAt);
        // worldPos is reused here as scratch for the target direction.
        localRotation.turnFromTo (forward, worldPos);
    }

    /**************************************************************************
     * METHOD:     computeWorldPosition
     * PURPOSE:    Compute the world position of the node.
     * ARGUMENTS:  position - Vector to set as world position.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void computeWorldPosition (Vector3f position) {
        // Reads only local fields up the parent chain, so it works without a prior
        // updateHierarchy; the cost grows with depth.
        position.set (localPosition);
        for (SceneNode cur_node = parent; cur_node != null;
             cur_node = cur_node.parent) {
            // Ancestors are applied nearest first, each with rotate before add; this node's own
            // localRotation is never applied to its position.
            position.rotate (cur_node.localRotation);
            position.add (cur_node.localPosition);
        }
    }

    /**************************************************************************
     * METHOD:     computeWorldRotation
     * PURPOSE:    Compute the world rotation of the node.
     * ARGUMENTS:  rotation - Quaternion to set as world rotation.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void computeWorldRotation (Quaternion rotation) {
        // Starts from this node's own rotation and applies compose with each ancestor's localRotation,
        // nearest first.
        rotation.set (localRotation);
        for (SceneNode cur_node = parent; cur_node != null;
             cur_node = cur_node.parent) {
            rotation.compose (cur_node.localRotation);
        }
    }
}
