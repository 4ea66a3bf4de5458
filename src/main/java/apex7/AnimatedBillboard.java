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
 * Draws a screen-aligned quad as two textured triangles. With a sprite array, the texture advances
 * one frame per update.
 */
public class AnimatedBillboard extends SceneNode {
    private float size, halfWidth;
    private Vector3f position;
    private Face[] triangles;
    private Vertex[] vertices;
    private VertexData[] vertexData;
    private Primitive material;
    private int frame;
    private IntBitmap[] sprites;

    public AnimatedBillboard(IntBitmap sprite, float x, float y, float z, float size) {
        this.size = size;

        // Integer division happens before the float store, so a sprite 15 wide gives 7.
        halfWidth = sprite.width / 2;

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
        material = new Primitive(Engine.OP_5, sprite, null, null, null);

        // initialize triangles
        triangles[0] = new Face(vertices[0], vertices[1], vertices[2], vertexData[0], vertexData[1], vertexData[2]);
        triangles[1] = new Face(vertices[0], vertices[2], vertices[3], vertexData[0], vertexData[2], vertexData[3]);

        // set the material
        triangles[0].setData(material);
        triangles[1].setData(material);

        // set the apply type on the triangles
        triangles[0].setFaceFlags(Face.FLAG_4);
        triangles[1].setFaceFlags(Face.FLAG_4);

        // A null array keeps the frame fixed on this one sprite.
        sprites = null;
    }

    public AnimatedBillboard(IntBitmap[] sprites, float x, float y, float z, float size) {
        this(sprites, x, y, z, size, 0);
    }

    public AnimatedBillboard(IntBitmap[] sprites, float x, float y, float z, float size, int offset) {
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

        this.sprites = sprites;
        // Offset staggers billboards sharing an animation; offset 7 with 5 frames starts on frame
        // 2.
        frame = offset % sprites.length;
    }

    public void updateHierarchy(Vector3f cameraWs, Quaternion cameraAxis) {
        // get the next frame
        if (sprites != null) {
            // The current frame is applied before advancing, and the index wraps to 0 after the
            // last one.
            material.setPrimary(sprites[frame]);
            frame++;
            if (frame >= sprites.length) frame = 0;
        }

        // update world state
        worldPosition.set(localPosition);
        worldPosition.rotate(cameraAxis);             // rotate to world-space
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
        if (z1 >= projection.getFarDepth()) return;
        if (z1 <= projection.getNearDepth()) return;

        // project the verts onto the screen
        float rx2 = x1 + ((size / 2f) * projection.getScaleX());
        float ry2 = y1 + ((size / 2f) * projection.getScaleY());


        // Scale comes from the sprite's half width over depth. With halfWidth 16 and depth 4, one
        // unit spans 4 pixels.
        float rwiz1 = halfWidth / z1;

        // convert rx1/ry1 and rx2/ry2 into view coordinates
        int xp1 = (int) (((rx1 * rwiz1) + (RenderManager.current.getWidth() / 2)));
        int yp1 = (int) (((ry1 * rwiz1) + (RenderManager.current.getHeight() / 2)));

        // clip x and y
        if (xp1 >= RenderManager.current.getWidth()) return;
        if (yp1 >= RenderManager.current.getHeight()) return;

        // convert rx1/ry1 and rx2/ry2 into view coordinates
        int xp2 = (int) (((rx2 * rwiz1) + (RenderManager.current.getWidth() / 2f)));
        int yp2 = (int) (((ry2 * rwiz1) + (RenderManager.current.getHeight() / 2f)));

        // clip x and y
        if (xp2 < 0) return;
        if (yp2 < 0) return;

        // full texture extent used for unclipped edges
        int scanSize = (int) halfWidth * 2;

        // clip and set up caches
        int odd = 0;
        int left = xp1, top = yp1;
        // The left edge is clipped by moving u along the texture in proportion. With xp1 = -20,
        // xp2 = 80 and a span of 32, 0.2 gives u = 6. This affects vertices 0 and 3.
        if (xp1 < 0) {
            float percentLeft = (float) -xp1 / (float) (xp2 - xp1);
            odd = (int) (percentLeft * halfWidth * 2f);
            vertexData[0].u = odd;
            vertexData[3].u = odd;
            xp1 = 0;
        } else {
            vertexData[0].u = 0;
            vertexData[3].u = 0;
        }
        // This uses xp1 from before any left clip. With width 320, xp1 = 300 and xp2 = 340,
        // (320 - 300) / 40 = 0.5 gives u = 16 on vertices 1 and 2.
        if (xp2 > RenderManager.current.getWidth() - 1) {
            float percentLeft = (float) (RenderManager.current.getWidth() - left) / (float) (xp2 - left);
            odd = (int) (percentLeft * halfWidth * 2f);
            vertexData[1].u = odd;
            vertexData[2].u = odd;
            xp2 = RenderManager.current.getWidth() - 1;
        } else {
            vertexData[1].u = scanSize;
            vertexData[2].u = scanSize;
        }

        // The top clip works the same way, setting v on vertices 0 and 1.
        if (yp1 < 0) {
            float percentLeft = (float) -yp1 / (float) (yp2 - yp1);
            odd = (int) (percentLeft * halfWidth * 2f);
            vertexData[0].v = odd;
            vertexData[1].v = odd;
            yp1 = 0;
        } else {
            vertexData[0].v = 0;
            vertexData[1].v = 0;
        }
        // The bottom clip sets v on vertices 2 and 3, using yp1 from before any top clip.
        if (yp2 > RenderManager.current.getHeight() - 1) {
            float percentLeft = (float) (RenderManager.current.getHeight() - top) / (float) (yp2 - top);
            odd = (int) (percentLeft * halfWidth * 2f);
            vertexData[2].v = odd;
            vertexData[3].v = odd;
            yp2 = RenderManager.current.getHeight() - 1;
        } else {
            vertexData[2].v = scanSize;
            vertexData[3].v = scanSize;
        }

        // set up the vertices
        vertices[0].screenX = xp1;
        vertices[0].screenY = yp1;
        vertices[1].screenX = xp2;
        vertices[1].screenY = yp1;
        vertices[2].screenX = xp2;
        vertices[2].screenY = yp2;
        vertices[3].screenX = xp1;
        vertices[3].screenY = yp2;

        // set up the depths
        int depth = projection.toFixedDepth(z1);
        vertices[3].depth = depth;
        vertices[2].depth = depth;
        vertices[1].depth = depth;
        vertices[0].depth = depth;

        // render this mesh
        RenderManager.current.getRenderList().add(triangles[0]);
        RenderManager.current.getRenderList().add(triangles[1]);
    }
}
