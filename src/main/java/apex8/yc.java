package apex8;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * A class which can be inserted into a face sequence stream, which will apply
 * dynamic modifications before the model is drawn.  
 */
public class yc extends SceneNode
{
    /** Position of object. */
    protected Color ҕ = new Color(0.0f, 0.0f, 0.0f);

    /** list of render nodes */
    protected yc next;

    /** Matrix to use in RenderNode calculations. */
    protected Vector3f matrix;

    /** Transform matrix combined with the renderer's matrix in ɒ(). */
    protected Vector3f transform = new Vector3f(0.0f, 0.0f, 0.0f);

    /** Spare view matrix. */
    protected Quaternion spareView;

    /** Used to calculate the node view matrix in ɒ(). */
    private Quaternion localView;

    /**
     * The constructor pushes each node at the head, so the newest node is visited first. No node
     * is ever unlinked.
     */
    public static yc head;

    /**
     * Shared by every node. ɘ zeroes them for each face, and they add to vertex colours 0, 1 and 2
     * respectively.
     */
    protected static Color Ҝ;
    protected static Color ҝ;
    protected static Color Ҟ;
    protected static Vector3f tmpMatrix;

    /**
     * Creates a node and links it at the head of the node list.
     */
    public yc()
    {
        matrix = new Vector3f(0.0f, 0.0f, 0.0f);
        spareView = new Quaternion();
        localView = new Quaternion();
        next = head;
        head = this;
    }

    /**
     * Returns the position of the object.
     *
     * @return the position of the object
     */
    public final Color getPosition()
    {
        return ҕ;
    }

    /**
     * Sets the position of the object.
     *
     * @param x x coordinate of object location
     * @param y y coordinate of object location
     * @param z z coordinate of object location
     */
    public final void setPosition(float x, float y, float z)
    {
        ҕ.r = x;
        ҕ.g = y;
        ҕ.b = z;
    }

    /**
     * Set the render node's transform matrix.
     *
     * @param m the new matrix
     */
    public final void setTransform(Vector3f m)
    {
        // Stores the reference, not a copy, and ɒ later calls set on it.
        transform = m;
    }

    /**
     * Set the render node's matrix.
     *
     * @param m the new matrix
     */
    public final void setMatrix(Vector3f m)
    {
        matrix = m;
    }

    /**
     * Get the next renderer.
     *
     * @return the next renderer in the linked list
     */
    public final yc getNext()
    {
        return next;
    }

    /**
     * Applies matrix transforms
     */
    public static void ɒ(x r)
    {
        // For each node, transform is built from the node's worldPosition and the renderer's
        // worldPosition, and localView comes from the renderer's worldRotation.
        for (yc rn = head; rn != null; rn = rn.next) {
            r.worldRotation.getInverse(rn.localView);
            rn.transform.set(rn.worldPosition);
            rn.transform.subtract(r.worldPosition);
            rn.transform.rotate(rn.localView);
            rn.matrix.set(tmpMatrix);
            rn.localView.compose(rn.worldRotation);
            rn.matrix.rotate(rn.localView);
        }
    }

    /**
     * Called for each face; subclasses may alter it.
     *
     * @param f the face
     */
    public void onFace(Face f)
    {
    }

    /**
     * Runs the linked render nodes on a face and applies the accumulated
     * values to its vertex colours.
     */
    public static void ɘ(Face f)
    {
        // Reset the accumulators before the nodes add to them

        Ҝ.r = 0.0f;
        Ҝ.g = 0.0f;
        Ҝ.b = 0.0f;
        yc.ҝ.r = 0.0f;
        yc.ҝ.g = 0.0f;
        yc.ҝ.b = 0.0f;
        Ҟ.r = 0.0f;
        Ҟ.g = 0.0f;
        Ҟ.b = 0.0f;

        // Nodes with no parent, first child, previous or next sibling are skipped.
        for (yc rn = yc.head; rn != null; rn = rn.next) {
            if (rn.getParent() != null ||
                rn.getFirstChild() != null ||
                rn.getPreviousSibling() != null ||
                rn.getNextSibling() != null) {
                rn.onFace(f);
            }
        }

        // Accumulators are finished only after every node has run, then added to the face's vertex
        // colours in order.
        Ҝ.clamp();
        yc.ҝ.clamp();
        Ҟ.clamp();
        f.vertexData[0].shading.set(Ҝ);
        f.vertexData[1].shading.set(yc.ҝ);
        f.vertexData[2].shading.set(Ҟ);
    }
}
