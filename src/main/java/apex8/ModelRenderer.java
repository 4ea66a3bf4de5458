package apex8;

import apex10.IntBitmap;

import apex2.Shared;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * Renderer that draws a model, using the model matrix 
 * to transform the model.
 */
public class ModelRenderer extends SceneNode implements Shared
{
    /** The viewer's position in the model's space. */
    protected static Vector3f eyePosition = new Vector3f();
    /** View matrix. */
    protected static Quaternion viewMatrix = new Quaternion();

    /** Model for object being rendered. */
    public TriMeshData model;

    /** Vertex data pool for clipped model. */
    protected VertexDataPool dataPool;
    /** Vertex pool for clipped model. */
    protected VertexPool vertexPool;
    /** Face pool for clipped model. */
    protected FacePool facePool;
    /** Bounding box of the model. */
    protected BoundingBox bounds;

    /**
     * Passes the value straight to the model; the renderer does not store it.
     */
    public void setTexture(IntBitmap value)
    {
        model.setTexture(value);
    }

    /**
     * Create a ModelRenderer.
     *
     * @param model 3d object model to be rendered
     */
    public ModelRenderer(TriMeshData model)
    {
        super(new Vector3f(),new Quaternion());
        initialize(model);
    }

    /**
     * Create a ModelRenderer with an initial transformation matrix.
     *
     * @param transform transform matrix to apply before proceeding, this result
     *                  will be applied first
     * @param view      view matrix to store in the view matrix
     * @param model     3d object model to be rendered
     */
    public ModelRenderer(Vector3f transform, Quaternion view, TriMeshData model)
    {
        super(transform, view);
        initialize(model);
    }

    /**
     * Pool sizes come from faceCount using integer division. With 64 faces the face pool
     * starts at 16 and grows by 8, and the data and vertex pools start at 48 and grow by 24.
     */
    private void initialize(TriMeshData model)
    {
        this.model = model;
        bounds = new BoundingBox(model.vertices.length, model.vertices);
        facePool = new FacePool(model.faceCount / 4, model.faceCount / 8);
        dataPool = new VertexDataPool(model.faceCount / 4 * 3, model.faceCount / 8 * 3);
        vertexPool = new VertexPool(model.faceCount / 4 * 3, model.faceCount / 8 * 3);
    }

    /**
     * worldPosition is rebuilt from localPosition on every call, then combined with the view,
     * localRotation and transform in that order. Children receive the finished worldPosition and
     * worldRotation, so they are drawn before this object.
     */
    public void updateHierarchy(Vector3f transform, Quaternion view)
    {
        worldPosition.set(localPosition);
        worldPosition.rotate(view);
        worldPosition.rotate(localRotation);
        worldPosition.add(transform);
        worldRotation.set(localRotation);
        worldRotation.compose(view);

        // traverse children in the same coordinate frame as this object
        for (SceneNode current = getFirstChild(); current != null; current = current.getNextSibling()) {
            current.updateHierarchy(worldPosition, worldRotation);
        }

        // draw ourself

        Projection scratchBuffer = RenderManager.currentProjection;

        // The shared scratch buffer is re-sized from RenderManager.current and loaded with this
        // object's matrices on every call, before the bounding box reads it.
        scratchBuffer.setScreenSize(RenderManager.current.getWidth(),RenderManager.current.getHeight());

        scratchBuffer.rotate(worldRotation);
        scratchBuffer.translate(worldPosition);
        scratchBuffer.getScaledMatrix();

        // The pools are reset before clipping so that the previous frame's pooled objects are
        // reused rather than added to.
        facePool.clear();
        dataPool.clear();
        vertexPool.clear();

        int result = bounds.classify(scratchBuffer);

        // A result of 2 draws nothing. A result of 1 makes pgonDraw test each face against the
        // screen edges; any other value skips that test.
        if (result == BoundingBox.OUTSIDE) { return; }

        drawTriangles(RenderManager.current.getRenderList(), scratchBuffer,result);
    }

    public void drawTriangles(FaceList faceList, Projection scratchBuffer,int result)
    {
        // Render nodes are skipped when flag 0x200 is set
        if ((model.getMode() & Engine.FLAG_512) != Engine.FLAG_512) { RenderNode.applyTransforms(this); }

        RenderManager.vertexQueue.beginModel(scratchBuffer, faceList, dataPool,
                      vertexPool, facePool, model.getData());

        // eyePosition and viewMatrix are static and shared by every renderer, so they are rebuilt
        // here before the per-face isVisibleFrom() test reads them.
        eyePosition.set(worldPosition);
        worldRotation.getInverse(viewMatrix);
        eyePosition.rotate(viewMatrix);
        eyePosition.negate();

        Face[] faces = model.faces;

        // faces must hold at least faceCount entries.
        for (int i = 0; i < model.faceCount; i++) {

            Face f = faces[i];

            // Flag 0x100 draws the face without the isVisibleFrom() test
            if ((model.getMode() & Engine.FLAG_256) == Engine.FLAG_256 ||
                    f.isVisibleFrom(eyePosition)) {
                // Relight here
                if ((model.getMode() & Engine.FLAG_512) != Engine.FLAG_512) {
                    // Relighting runs only for faces that pass the test, and always before the
                    // face is drawn.
                    RenderNode.relightFace(f);
                }

                pgonDraw(scratchBuffer, faceList, f, result == BoundingBox.PARTIAL);
            }
        }
    }

    /**
     * With clip set, faces fully outside are dropped, partly outside faces go to
     * RenderManager.vertexQueue and are not queued, and the rest are queued. Without clip, every
     * face is queued.
     */
    private void pgonDraw(Projection scratchBuffer,
                          FaceList faceList,
                          Face f,
                          boolean clip)
    {
        if (clip) {
            // Clip the model
            scratchBuffer.transformAndQueue(f.vertices[0]);
            scratchBuffer.transformAndQueue(f.vertices[1]);
            scratchBuffer.transformAndQueue(f.vertices[2]);

            // A bit shared by all three codes means every vertex lies beyond the same edge, so no
            // part of the face can be visible.
            if ((f.vertices[0].outcode
                    & f.vertices[1].outcode
                    & f.vertices[2].outcode) != 0) {
                // Entirely off screen, reject
                return;
            }

            // Any set bit means at least one vertex lies outside.
            if ((f.vertices[0].outcode
                    | f.vertices[1].outcode
                    | f.vertices[2].outcode) != 0) {
                // Partly off screen, clip

                RenderManager.vertexQueue.beginFace(f.getFaceFlags(), f.normal);
                RenderManager.vertexQueue.clipAndQueue(f.vertices[0],
                              f.vertices[1],
                              f.vertices[2],
                              f.vertexData[0],
                              f.vertexData[1],
                              f.vertexData[2],
                              32);
                // Returns so the clipped face is not also queued below.
                return;
            }

            scratchBuffer.projectToScreen(f.vertices[0]);
            scratchBuffer.projectToScreen(f.vertices[1]);
            scratchBuffer.projectToScreen(f.vertices[2]);

            faceList.add(f);
        } else {
            scratchBuffer.projectVertex(f.vertices[0]);
            scratchBuffer.projectVertex(f.vertices[1]);
            scratchBuffer.projectVertex(f.vertices[2]);

            faceList.add(f);
        }
    }

    /**
     * Each segment starts at a vertex and ends at five times the given vector away from it.
     */
    private void drawFaceHandles(Face f, Projection scratchBuffer)
    {
        for (int i = 0; i < 3; i++) {
            Vertex start = new Vertex();
            Vertex end = new Vertex();
            start.position.set(f.vertices[i].position);
            end.position.set(f.vertices[i].position);
            Vector3f matr = new Vector3f();

            matr.set(f.vertexData[i].normal);
            matr.scale(5.0f);
            end.position.add(matr);
            scratchBuffer.projectVertex(start);
            scratchBuffer.projectVertex(end);
            ScreenRect line = new ScreenRect();
            line.left = start.screenX;
            line.top = start.screenY;
            line.right = end.screenX;
            line.bottom = end.screenY;
        }

        Vertex start = new Vertex();
        Vertex end = new Vertex();
        start.position.set(f.vertices[0].position);
        end.position.set(f.vertices[0].position);
        // matr is reused and re-copied from f.normal before each scaling, so the factor of 5 does not
        // compound.
        Vector3f matr = new Vector3f();

        matr.set(f.normal);
        matr.scale(5.0f);
        end.position.add(matr);
        scratchBuffer.projectVertex(start);
        scratchBuffer.projectVertex(end);
        ScreenRect line = new ScreenRect();
        line.left = start.screenX;
        line.top = start.screenY;
        line.right = end.screenX;
        line.bottom = end.screenY;

        start.position.set(f.vertices[1].position);
        end.position.set(f.vertices[1].position);
        matr.set(f.normal);
        matr.scale(5.0f);
        end.position.add(matr);
        scratchBuffer.projectVertex(start);
        scratchBuffer.projectVertex(end);
        line = new ScreenRect();
        line.left = start.screenX;
        line.top = start.screenY;
        line.right = end.screenX;
        line.bottom = end.screenY;

        start.position.set(f.vertices[2].position);
        end.position.set(f.vertices[2].position);
        matr.set(f.normal);
        matr.scale(5.0f);
        end.position.add(matr);
        scratchBuffer.projectVertex(start);
        scratchBuffer.projectVertex(end);
        line = new ScreenRect();
        line.left = start.screenX;
        line.top = start.screenY;
        line.right = end.screenX;
        line.bottom = end.screenY;
    }
}
