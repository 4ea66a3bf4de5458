package apex7;

import apex10.IntBitmap;

import apex4.Quaternion;
import apex4.Vector3f;

import apex8.Face;
import apex8.Engine;
import apex8.Vertex;
import apex8.RenderManager;
import apex8.Projection;
import apex8.Primitive;
import apex8.VertexData;
import apex8.SceneNode;

/**
 * Projects its position to a screen rectangle and hands over a SpriteNode instead of drawing
 * triangles itself.
 */
public class DeferredBillboard extends SceneNode {
    private float size, halfWidth;
    private Vector3f position;
    private Face[] triangles;
    private Vertex[] vertices;
    private VertexData[] vertexData;
    private Primitive material;
    private float depth;
    private int tick, phase, frameCount, spriteIndex;
    private boolean dirty;
    /**
     * One node is reused on every update, so each call overwrites the fields of a node already
     * handed over.
     */
    private SpriteNode renderNode = new SpriteNode();

    /**
     * Static scratch objects are shared by every instance, so updates must not run at the same
     * time.
     */
    protected static Quaternion tmpMatrix = new Quaternion();
    protected static Vector3f tmpVector = new Vector3f();

    private IntBitmap[] sprites;

    public DeferredBillboard(IntBitmap[] sprites, float x, float y, float z, float size) {
        this.size = size;

        halfWidth = sprites[0].width / 2;

        position = new Vector3f(x, y, z);

        // allocate triangles
        triangles = new Face[2];

        // allocate vertices
        vertices = new Vertex[4];
        vertexData = new VertexData[4];
        for (int i = 0; i < 4; i++) {
            vertices[i] = new Vertex();
            vertexData[i] = new VertexData();
        }

        // create the material
        material = new Primitive(Engine.OP_5, sprites[0], null, null, null);

        // initialize triangles
        triangles[0] = new Face(vertices[0], vertices[1], vertices[2], vertexData[0], vertexData[1], vertexData[2]);
        triangles[1] = new Face(vertices[0], vertices[2], vertices[3], vertexData[0], vertexData[2], vertexData[3]);

        // set the material
        triangles[0].setData(material);
        triangles[1].setData(material);

        // set the apply type on the triangles
        triangles[0].setFaceFlags(Face.FLAG_4);
        triangles[1].setFaceFlags(Face.FLAG_4);

        // store the sprites
        this.sprites = sprites;
        tick = 0;
        phase = 0;
        frameCount = 0;
        spriteIndex = 0;
        dirty = true;
    }

    /**
     * Own world state is computed before the children, which receive it, and the projection is
     * updated before the position is transformed.
     */
    public void updateHierarchy(Vector3f cameraWs, Quaternion cameraAxis) {
        dirty = true;

        // update world state
        worldPosition.set(localPosition);
        worldPosition.rotate(cameraAxis);             // rotate to world-space
        worldPosition.rotate(localRotation);               // add LS rotational speed
        worldPosition.add(cameraWs);                  // convert to camera coordinates
        worldRotation.set(localRotation);                 // world space rotational speed
        worldRotation.compose(cameraAxis);              // rotate to camera space

        // update children world states
        for (SceneNode child = getFirstChild(); child != null; child = child.getNextSibling()) child.updateHierarchy(worldPosition, worldRotation);

        // get the projection matrix
        Projection projection = RenderManager.currentProjection;

        // update the projection before we start drawing
        projection.setScreenSize(RenderManager.current.getWidth(), RenderManager.current.getHeight());
        projection.rotate(worldRotation);
        projection.translate(worldPosition);
        projection.getScaledMatrix();

        // apply the inverse camera axis
        tmpVector.set(worldPosition);
        worldRotation.getInverse(tmpMatrix);
        tmpVector.rotate(tmpMatrix);
        tmpVector.negate();

        // transform into view space
        float x = position.x;
        float y = position.y;
        float z = position.z;

        // transform the position
        float x1 = x * projection.matrix[0][0] + y * projection.matrix[1][0] + z * projection.matrix[2][0] + projection.matrix[3][0];
        float y1 = x * projection.matrix[0][1] + y * projection.matrix[1][1] + z * projection.matrix[2][1] + projection.matrix[3][1];
        float z1 = x * projection.matrix[0][2] + y * projection.matrix[1][2] + z * projection.matrix[2][2] + projection.matrix[3][2];

        // convert to a sprite and reject it if outside the depth range
        float rx1 = x1 - ((size / 2f) * projection.getScaleX());
        float ry1 = y1 - ((size / 2f) * projection.getScaleY());
        // Depth is stored before the range test, so a rejected billboard still updates it.
        depth = z1;
        // Anything at or past either depth limit is dropped.
        if (z1 >= projection.getFarDepth()) return;
        if (z1 <= projection.getNearDepth()) return;

        // project the verts onto the screen
        float rx2 = x1 + ((size / 2f) * projection.getScaleX());
        float ry2 = y1 + ((size / 2f) * projection.getScaleY());


        // The same reciprocal serves both corners.
        float rwiz1 = 1f / z1;

        // convert rx1/ry1 and rx2/ry2 into view coordinates
        int xp1 = (int) ((rx1 * rwiz1 * ((RenderManager.current.getWidth() / 2) - 1)) + (RenderManager.current.getWidth() / 2));
        int yp1 = (int) ((ry1 * rwiz1 * ((RenderManager.current.getHeight() / 2) - 1)) + (RenderManager.current.getHeight() / 2));

        // clip x and y
        if (xp1 >= RenderManager.current.getWidth()) return;
        if (yp1 >= RenderManager.current.getHeight()) return;

        // convert rx1/ry1 and rx2/ry2 into view coordinates
        int xp2 = (int) ((rx2 * rwiz1 * ((RenderManager.current.getWidth() / 2) - 1)) + (RenderManager.current.getWidth() / 2));
        int yp2 = (int) ((ry2 * rwiz1 * ((RenderManager.current.getHeight() / 2) - 1)) + (RenderManager.current.getHeight() / 2));

        // clip x and y
        if (xp2 < 0) return;
        if (yp2 < 0) return;

        // queue the sprite node for deferred rendering
        renderNode.x1 = xp1;
        renderNode.y1 = yp1;
        renderNode.x2 = xp2;
        renderNode.y2 = yp2;
        renderNode.depth = projection.toFixedDepth(z1);
        renderNode.sprites = sprites;
        // Handing the node over lets its draw() later forward the rectangle to the draw queue.
        RenderManager.current.getRenderList().add(renderNode);
    }
}
