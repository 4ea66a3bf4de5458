package apex8;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * CLASS NAME:   RenderManager
 * PURPOSE:      To manage and control the render process.
 */

public class RenderManager {

    /**************************************************************************
     *                        CONSTANT DECLARATIONS                           *
     **************************************************************************/

    /**
     * Maximum number of render nodes.
     */

    public static final int MAX_NODES = 10000;

    /**************************************************************************
     *                        MEMBER DECLARATIONS                             *
     **************************************************************************/

    // Bounds of viewport.

    private int viewX;
    private int viewY;
    private int width;
    private int height;

    private float aspect;

    private Camera camera;  // Camera in use.

    private FaceList renderList;  // List of visible nodes.

    private Projection projection;  // Worker projection.

    // Radix sort storage.

    private Face[] heads;
    private Face[] altHeads;
    private Face[] tails;

    // Container objects for the transform amalgamation process.

    private Vector3f rootPosition;
    private Quaternion rootRotation;

    // Shared vertex queue.

    public static VertexQueue vertexQueue;

    // Current renderer.

    public static RenderManager current;

    // Current projection.

    public static Projection currentProjection;

    /**************************************************************************
     * METHOD:     RenderManager
     * PURPOSE:    Constructs the RenderManager with correct settings and defaults.
     * ARGUMENTS:  viewX -     Start of viewport X.
     *             viewY -     Start of viewport Y.
     *             width -     Width of viewport.
     *             height -    Height of viewport.
     *             cameraObj - Render point.
     * RETURNS:    Nothing.
     **************************************************************************/

    RenderManager (int viewX, int viewY, int width, int height, Camera cameraObj) {
        this.viewX = viewX;
        this.viewY = viewY;
        this.width = width;
        this.height = height;
        camera = cameraObj;

        // Float division, so 640 by 480 gives 1.333; a height of 0 gives Infinity (NaN if width is
        // also 0) rather than an exception.
        aspect = (float)width / (float)height;

        renderList = new FaceList(MAX_NODES);

        // The projection is built once from the camera's current settings; later Camera setter
        // calls do not reach it, since nothing here rebuilds it.
        projection = new Projection (camera.getFov(), camera.getNear(),
				     camera.getFar(), aspect);

        // Set as soon as a RenderManager exists; render() sets it again before each hierarchy walk.
        currentProjection = projection;

        // vertexQueue is static, so each new RenderManager replaces the queue that
        // Projection.transformAndQueue feeds for every RenderManager.
        vertexQueue = new VertexQueue();

        // Allocate RadixSort storage.

        heads = new Face[256];
        altHeads = new Face[256];
        tails = new Face[256];

        // Allocate some storage for temporary calculations.

        rootPosition = new Vector3f();
        rootRotation = new Quaternion();
    }

    /**************************************************************************
     * METHOD:     getWidth
     * PURPOSE:    Return the width of the renderer.
     * ARGUMENTS:  None.
     * RETURNS:    Width of the viewport.
     **************************************************************************/

    public int getWidth() {
        return width;
    }

    /**************************************************************************
     * METHOD:     getHeight
     * PURPOSE:    Return the height of the renderer.
     * ARGUMENTS:  None.
     * RETURNS:    Height of the viewport.
     **************************************************************************/

    public int getHeight() {
        return height;
    }

    /**************************************************************************
     * METHOD:     getRenderList
     * PURPOSE:    Return a reference to this renderer's render list.
     * ARGUMENTS:  None.
     * RETURNS:    The render list.
     **************************************************************************/

    public final FaceList getRenderList() {
        return renderList;
    }

    /**************************************************************************
     * METHOD:     render
     * PURPOSE:    Render the specified hierarchy to the screen.
     * ARGUMENTS:  rootNode - The root node to start rendering from.
     * RETURNS:    Nothing.
     **************************************************************************/

    public void render (SceneNode rootNode) {

        // clear() is called before updateHierarchy queues this frame's nodes through queueRender.
        renderList.clear();

        // The camera's world transform comes from walking its parents' local fields, so it does
        // not depend on the hierarchy having been updated this frame.
        camera.computeWorldPosition(rootPosition);
        rootPosition.negate();

        camera.computeWorldRotation(rootRotation);
        rootRotation.invert();
        rootPosition.rotate(rootRotation);

        Engine.renderer.begin();

        // Both statics must be set before updateHierarchy, because SceneNode reads
        // RenderManager.current and RenderManager.currentProjection to find the list and
        // projection to queue into.
        current = this;
        currentProjection = projection;
        rootNode.updateHierarchy(rootPosition, rootRotation);
        drawNodes();
    }

    /**************************************************************************
     * METHOD:     drawNodes
     * PURPOSE:    Render all the nodes in the render list.
     * ARGUMENTS:  None.
     * RETURNS:    Nothing.
     **************************************************************************/

    void drawNodes() {
        // An empty list returns here; radixSort needs at least one node because it writes prev.next
        // after restitching.
        if (renderList.size() == 0) {
	    return;
	}
        renderList.linkFaces();

        Face node;
        // 16 bits means two 8-bit passes: bits 0 to 7, then bits 8 to 15.
        node = radixSort (renderList.getFaces()[0], 16);

        // Render all the queued nodes in sorted order.

        for (int i = 0; i < renderList.size(); i++) {
            // The count from size() bounds this walk, not a null check on next, so size() must not
            // exceed the number of linked nodes.
            node.draw();
            
            // Advance to the next node in the list.

            node = node.next;
        }
        Engine.renderer.end();
    }

    /**************************************************************************
     * METHOD:     radixSort
     * PURPOSE:    Sort specified list using Radix sort.
     * ARGUMENT:   head -         Head node of the list.
     *             numSortBits -  Number of bits to sort by.
     * RETURNS:    Sorted list head.
     **************************************************************************/

    private Face radixSort (Face head, int numSortBits) {
        // Stable least-significant-byte radix sort on the value from getMaxDepth(). Each pass
        // appends at bucket tails, so equal bytes keep the previous pass's order, which later passes
        // rely on.
        // Bits at or above numSortBits are ignored. head must not be null.
        Face node;
        int index, offset;
        Face prev;

        // Check for floating point sort mode.

        if (Engine.renderer.drawsFrontToBack()) {

            // FLOATING POINT

            // Clear offset table.

            for (int i = 0; i < 256; i++) {
                // Both tables start empty so buckets from an earlier call are not reused.
                heads[i] = null;
                tails[i] = null;
            }

            // Initialise list copy pointers.

            Face[] headsPtr = heads;
            Face[] altHeadsPtr = altHeads;

            // Perform first pass of sort on node primary key.

            node = head;
            while (node != null) {
	        // Example: getMaxDepth() = 0x1234 lands in bucket 0x34 on this pass and in bucket 0x12
	        // on the b = 8 pass.
	        index = (node.getMaxDepth() & 255);
                if (tails[index] != null) {
                    tails[index].next = node;
                } else {
                    heads[index] = node;
                }
                tails[index] = node;
                // The next link is read before the following line cuts it to null, so every bucket
                // tail ends its chain.
                node = node.next;
                tails[index].next = null;
            }
            
            // Perform all other sorts.
            
            for (int b = 8; b < numSortBits; b+=8) {
            
                // Clear offset tables.

                for (int i = 0; i < 256; i++) {
                    altHeads[i] = null;
                    tails[i] = null;
                }

                // Source buckets are walked in index order 0 to 255, carrying the previous pass's
                // order forward.
                for (index = 0; index < 256; index++) {
                    node = headsPtr[index];
                    while (node != null) {
                        offset = ((node.getMaxDepth() >> b) & 255);
                        if (tails[offset] != null) {
                            tails[offset].next = node;
                        } else {
		            altHeadsPtr[offset] = node;
		        }
                        tails[offset] = node;
                        node = node.next;
                        tails[offset].next = null;
                    }
                }

                // Swap the list pointers around for the next iteration.

                Face[] temp = headsPtr;
                // After the swap headsPtr holds this pass's result.
                headsPtr = altHeadsPtr;
                altHeadsPtr = temp;
            }

            // Restitch the nodes back in to a list in their correct order.

            prev = null;
            // Buckets are concatenated 0 to 255, giving ascending order by the sorted bytes.
            for (index = 0; index < 256; index++) {
                for (node = headsPtr[index]; node != null;
                     node = node.next) {
                    if (prev != null) {
                        prev.next = node;
                    } else {
                        head = node;
                    }
                    prev = node;
                }
            }

            // Tag on an end and kick back the new list head.

            prev.next = null;
        } else {

            // FIXED POINT

            // Clear offset table.

            for (int i = 0; i < 256; i++) {
                heads[i] = null;
                tails[i] = null;
            }

            // Initialise list copy pointers.

            Face[] headsPtr = heads;
            Face[] altHeadsPtr = altHeads;

            // Perform first pass of sort on node primary key.

            node = head;
            while (node != null) {
                // The negated value is bucketed: getMaxDepth() = 1 goes to bucket 255 and
                // getMaxDepth() = 0 to bucket 0, so this byte's order is reversed except for zero.
                index = (-node.getMaxDepth() & 255);
                if (tails[index] != null) {
                    tails[index].next = node;
                } else {
                    heads[index] = node;
                }
                tails[index] = node;
                node = node.next;
                tails[index].next = null;
            }

            // Perform all other sorts.
            
            for (int b = 8; b < numSortBits; b+=8) {
            
                // Clear offset tables.

                for (int i = 0; i < 256; i++) {
                    altHeads[i] = null;
                    tails[i] = null;
                }

                for (index = 0; index < 256; index++) {
                    node = headsPtr[index];
                    while (node != null) {
                        // This byte is taken from the bits of -getMaxDepth(), as in the first pass.
                        offset = ((-node.getMaxDepth() >> b) & 255);
                        if (tails[offset] != null) {
                            tails[offset].next = node;
                        } else {
		            altHeadsPtr[offset] = node;
		        }
                        tails[offset] = node;
                        node = node.next;
                        tails[offset].next = null;
                    }
                }

                // Swap the list pointers around for the next iteration.

                Face[] temp = headsPtr;
                headsPtr = altHeadsPtr;
                altHeadsPtr = temp;
            }

            // Restitch the nodes back in to a list in their correct order.

            prev = null;
            for (index = 0; index < 256; index++) {
                for (node = headsPtr[index]; node != null;
                     node = node.next) {
                    if (prev != null) {
                        prev.next = node;
                    } else {
                        head = node;
                    }
                    prev = node;
                }
            }

            // Tag on an end and kick back a pointer to the start of the
            // sorted list

            prev.next = null;
        }
        // Callers must use the returned head; the node passed in need no longer be first.
        return head;
    }
}
