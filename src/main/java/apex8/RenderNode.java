package apex8;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * A class which can be inserted into a face sequence stream, which will apply
 * dynamic modifications before the model is drawn.  
 */
public class RenderNode extends SceneNode
{
    /** Colour of the light this node adds. */
    protected Color color = new Color(0.0f, 0.0f, 0.0f);

    /** list of render nodes */
    protected RenderNode next;

    /** The node's direction in the model's space, built in applyTransforms(). */
    protected Vector3f direction;

    /** The node's position relative to the model, in its space, built in applyTransforms(). */
    protected Vector3f relativePosition = new Vector3f(0.0f, 0.0f, 0.0f);

    /** Spare view matrix. */
    protected Quaternion spareView;

    /** Used to calculate the node view matrix in applyTransforms(). */
    private Quaternion localView;

    /**
     * The constructor pushes each node at the head, so the newest node is visited first. No node
     * is ever unlinked.
     */
    public static RenderNode head;

    /**
     * Shared by every node. relightFace zeroes them for each face, and they add to vertex colours
     * 0, 1 and 2 respectively.
     */
    protected static Color accumA;
    protected static Color accumB;
    protected static Color accumC;
    protected static Vector3f forward;

    /**
     * Creates a node and links it at the head of the node list.
     */
    public RenderNode()
    {
        direction = new Vector3f(0.0f, 0.0f, 0.0f);
        spareView = new Quaternion();
        localView = new Quaternion();
        next = head;
        head = this;
    }

    /**
     * Returns the colour of the light.
     *
     * @return the colour of the light
     */
    public final Color getColor()
    {
        return color;
    }

    /**
     * Sets the colour of the light.
     *
     * @param red red component
     * @param green green component
     * @param blue blue component
     */
    public final void setColor(float red, float green, float blue)
    {
        color.r = red;
        color.g = green;
        color.b = blue;
    }

    /**
     * Set the render node's position relative to the model.
     *
     * @param position the new position
     */
    public final void setRelativePosition(Vector3f position)
    {
        // Stores the reference, not a copy, and applyTransforms later calls set on it.
        relativePosition = position;
    }

    /**
     * Set the render node's direction.
     *
     * @param direction the new direction
     */
    public final void setDirection(Vector3f direction)
    {
        this.direction = direction;
    }

    /**
     * Get the next renderer.
     *
     * @return the next renderer in the linked list
     */
    public final RenderNode getNext()
    {
        return next;
    }

    /**
     * Applies matrix transforms
     */
    public static void applyTransforms(ModelRenderer r)
    {
        // For each node, relativePosition is built from the node's worldPosition and the renderer's
        // worldPosition, and localView comes from the renderer's worldRotation.
        for (RenderNode rn = head; rn != null; rn = rn.next) {
            r.worldRotation.getInverse(rn.localView);
            rn.relativePosition.set(rn.worldPosition);
            rn.relativePosition.subtract(r.worldPosition);
            rn.relativePosition.rotate(rn.localView);
            rn.direction.set(forward);
            rn.localView.compose(rn.worldRotation);
            rn.direction.rotate(rn.localView);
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
    public static void relightFace(Face f)
    {
        // Reset the accumulators before the nodes add to them

        accumA.r = 0.0f;
        accumA.g = 0.0f;
        accumA.b = 0.0f;
        RenderNode.accumB.r = 0.0f;
        RenderNode.accumB.g = 0.0f;
        RenderNode.accumB.b = 0.0f;
        accumC.r = 0.0f;
        accumC.g = 0.0f;
        accumC.b = 0.0f;

        // Nodes with no parent, first child, previous or next sibling are skipped.
        for (RenderNode rn = RenderNode.head; rn != null; rn = rn.next) {
            if (rn.getParent() != null ||
                rn.getFirstChild() != null ||
                rn.getPreviousSibling() != null ||
                rn.getNextSibling() != null) {
                rn.onFace(f);
            }
        }

        // Accumulators are finished only after every node has run, then added to the face's vertex
        // colours in order.
        accumA.clamp();
        RenderNode.accumB.clamp();
        accumC.clamp();
        f.vertexData[0].shading.set(accumA);
        f.vertexData[1].shading.set(RenderNode.accumB);
        f.vertexData[2].shading.set(accumC);
    }
}
