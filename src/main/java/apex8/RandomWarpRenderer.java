/*
 * Each draw first advances eight shared colours toward random targets, then sends the model's
 * visible faces to the face list. When the bounding box reports PARTIAL, faces take the same clip
 * path as the inherited pgonDraw and are not recoloured. Otherwise every projected vertex's
 * shading is replaced by a trilinear blend of the eight colours, weighted by screen x, screen y
 * and depth. Unlike the inherited drawTriangles, this override never calls
 * RenderNode.applyTransforms or relightFace and does not check the mode flags.
 */
package apex8;

import apex4.Quaternion;
import apex4.Vector3f;

/**
 * Renderer that colours a model's vertices by interpolating between eight
 * randomly drifting colours, based on screen position and depth.
 */
public class RandomWarpRenderer extends ModelRenderer
{
    /**
     * Counts steps taken toward the current targets. Both counters start at 0, so the first
     * updateWarp call picks targets rather than stepping.
     */
    private int warpStep;               
    private int warpNumSteps;          

    /**
     * Parallel arrays of 8 entries. warpFrom holds the colours warpVertex reads, and each step
     * adds the matching warpStepIncrements entry, moving warpFrom toward warpTo.
     */
    private Color[] warpFrom;
    private Color[] warpTo;
    private Color[] warpStepIncrements;

    /**
     * Create a RandomWarpRenderer.
     *
     * @param model     3d object model to be rendered
     */
    public RandomWarpRenderer(TriMeshData model)
    {
        super(model);
        initWarp();
    }

    /**
     * Create a RandomWarpRenderer with an initial transformation matrix.
     *
     * @param transform transform matrix to apply before proceeding, this result
     *                  will be applied first
     * @param view      view matrix to store in the view matrix
     * @param model     3d object model to be rendered
     */
    public RandomWarpRenderer(Vector3f transform, Quaternion view, TriMeshData model)
    {
        super(transform, view, model);
        initWarp();
    }

    /**
     * Every entry starts black and non-null. This must run before the first drawTriangles, because
     * updateWarp writes into these objects rather than replacing them.
     */
    private void initWarp()
    {
        warpFrom = new Color[8];
        warpTo = new Color[8];
        warpStepIncrements = new Color[8];

        for (int i = 0; i < 8; i++) {
            warpFrom[i] = new Color(0.0f, 0.0f, 0.0f);
            warpTo[i] = new Color(0.0f, 0.0f, 0.0f);
            warpStepIncrements[i] = new Color(0.0f, 0.0f, 0.0f);
        }
    }

    public void drawTriangles(FaceList faceList, Projection scratchBuffer,int result)
    {
        // Runs once per draw, before any face is coloured, so every vertex in one frame uses the
        // same eight colours.
        updateWarp();

        RenderManager.vertexQueue.beginModel(scratchBuffer, faceList, dataPool,
                      vertexPool, facePool, model.getData());


        // eyePosition and viewMatrix are static and shared with every renderer, so they are
        // rebuilt here before the isVisibleFrom tests read them.
        eyePosition.set(worldPosition);
        worldRotation.getInverse(viewMatrix);
        eyePosition.rotate(viewMatrix);
        eyePosition.negate();

        Face[] faces = model.faces;

        for (int i = 0; i < model.faceCount; i++) {

            Face f = faces[i];

            // Every face goes through the isVisibleFrom test; there is no mode flag that bypasses
            // it here.
            if (f.isVisibleFrom(eyePosition)) { 
                // On the PARTIAL path warpVertex is never called, so clipped and projected faces
                // keep whatever shading their vertex data already holds.
                if (result == BoundingBox.PARTIAL) {
                    // Clip the model
                    scratchBuffer.transformAndQueue(f.vertices[0]);
                    scratchBuffer.transformAndQueue(f.vertices[1]);
                    scratchBuffer.transformAndQueue(f.vertices[2]);

                    if ((f.vertices[0].outcode
                         & f.vertices[1].outcode
                         & f.vertices[2].outcode) != 0) {
                        // Entirely off screen, reject
                        continue;
                    }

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
                        // continue plays the role of the return in pgonDraw: a clipped face is
                        // handed to the vertex queue and is not added to faceList.
                        continue;
                    }

                    scratchBuffer.projectToScreen(f.vertices[0]);
                    scratchBuffer.projectToScreen(f.vertices[1]);
                    scratchBuffer.projectToScreen(f.vertices[2]);

                    faceList.add(f);
                } else {
                    // Colours are warped only when projectVertex returns true. Dividing by 256 turns
                    // 128 into a weight of 0.5; values past 256 give weights above 1, which
                    // extrapolate.
                    if (scratchBuffer.projectVertex(f.vertices[0])) {
                        warpVertex(f.vertices[0].screenX / 256.0f,
                                   f.vertices[0].screenY / 256.0f,
                                   f.vertices[0].rotated.z,
                                   f.vertexData[0] );
                    }
                    if (scratchBuffer.projectVertex(f.vertices[1])) {
                        warpVertex(f.vertices[1].screenX / 256.0f,
                                   f.vertices[1].screenY / 256.0f,
                                   f.vertices[1].rotated.z,
                                   f.vertexData[1] );
                    }
                    if (scratchBuffer.projectVertex(f.vertices[2])) {
                        warpVertex(f.vertices[2].screenX / 256.0f,
                                   f.vertices[2].screenY / 256.0f,
                                   f.vertices[2].rotated.z,
                                   f.vertexData[2] );
                    }

                    faceList.add(f);
                }
            }
        }
    }

    /**
     * Trilinear blend. x weights even over odd indices, y weights pairs {0,1} and {4,5} over {2,3}
     * and {6,7}, and z weights 0–3 over 4–7. The result overwrites colour.shading.
     */
    private void warpVertex(float x, float y, float z, VertexData colour)
    {
        // The depth weight is rotated.z times 6.5. For example, z = 0.1 gives 0.65 on indices 0–3
        // and 0.35 on indices 4–7. Depths above about 0.154 push the weight past 1.
        z *= 6.5f;

        float invX = 1 - x;
        float invY = 1 - y;
        float invZ = 1 - z;

        float elem0A,elem0B;
        float elem1A,elem1B;
        float elem2A,elem2B;
        
        // With x = 0.25 this takes 0.25 of warpFrom[0] and 0.75 of warpFrom[1] for each channel.
        elem0A = warpFrom[0].r * x + warpFrom[1].r * invX;
        elem1A = warpFrom[0].g * x + warpFrom[1].g * invX;
        elem2A = warpFrom[0].b * x + warpFrom[1].b * invX;

        elem0B = warpFrom[2].r * x + warpFrom[3].r * invX;
        elem1B = warpFrom[2].g * x + warpFrom[3].g * invX;
        elem2B = warpFrom[2].b * x + warpFrom[3].b * invX;

        float fc0A = elem0A * y + elem0B * invY;
        float fc1A = elem1A * y + elem1B * invY;
        float fc2A = elem2A * y + elem2B * invY;

        elem0A = warpFrom[4].r * x + warpFrom[5].r * invX;
        elem1A = warpFrom[4].g * x + warpFrom[5].g * invX;
        elem2A = warpFrom[4].b * x + warpFrom[5].b * invX;

        elem0B = warpFrom[6].r * x + warpFrom[7].r * invX;
        elem1B = warpFrom[6].g * x + warpFrom[7].g * invX;
        elem2B = warpFrom[6].b * x + warpFrom[7].b * invX;
        
        float fc0B = elem0A * y + elem0B * invY;
        float fc1B = elem1A * y + elem1B * invY;
        float fc2B = elem2A * y + elem2B * invY;

        // Nothing clamps the result, so weights outside 0–1 on any axis can give channels outside
        // 0–1.
        colour.shading.r = fc0A * z + fc0B * invZ;
        colour.shading.g = fc1A * z + fc1B * invZ;
        colour.shading.b = fc2A * z + fc2B * invZ;
    }

    private void updateWarp()
    {
        int minimumSteps = 5; 
        int randomSteps = 32;

        if (warpStep == warpNumSteps) {

            // Math.random() is in [0,1), so the cast gives 0 to 31 and warpNumSteps is 5 to 36. It
            // is never zero, which keeps the divisions below defined.
            warpNumSteps = (int) (Math.random() * randomSteps) + minimumSteps;
            warpStep = 0;

            for (int i = 0; i < 8; i++) {
                warpTo[i].r = (float) Math.random();
                warpTo[i].g = (float) Math.random();
                warpTo[i].b = (float) Math.random();

                // Each increment is the remaining distance divided by the step count. For example,
                // going from 0.2 to 0.8 over 6 steps adds 0.1 per step, reaching the target up to
                // float rounding. The call that picks new targets does not move warpFrom.
                warpStepIncrements[i].r = (warpTo[i].r - warpFrom[i].r) / warpNumSteps;
                warpStepIncrements[i].g = (warpTo[i].g - warpFrom[i].g) / warpNumSteps;
                warpStepIncrements[i].b = (warpTo[i].b - warpFrom[i].b) / warpNumSteps;
            }
        } else {

            for (int i = 0; i < 8; i++) {
                warpFrom[i].r += warpStepIncrements[i].r;
                warpFrom[i].g += warpStepIncrements[i].g;
                warpFrom[i].b += warpStepIncrements[i].b;
            }

            // After warpNumSteps advances the counters match again, so the next call picks fresh
            // targets starting from the colours reached.
            warpStep++;
        }
    }
}
