/*
 * Runs two timed metaball scenes that draw into one shared 400×225 pixel array. init loads the
 * environment, background and overlay images and builds a TriangleRasterizer over screen.pixels
 * with a MetaballPolygonizer feeding it. It then primes both scenes once without rasterizing. Each
 * frame of runFirst or runSecond copies a background into the screen, animates and polygonizes the
 * blobs, then transforms and projects the mesh with a rotation built from the phase, tilt and roll
 * fields. It then rasterizes the faces, adds the overlay and asks the host to redraw. The angle
 * fields persist across calls and both scenes, and MetaballMesh.texture is static state that each
 * run method sets before its loop.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex11.TriangleRasterizer;
import apex11.Renderer;

import apex12.Bitmap;

import java.awt.Image;

/**
 * Two timed 3D scenes share one polygonizer and the 400×225 screen. Each draws over a full background
 * image and under a transparency overlay.
 */
public class MetaScene {
    /**
     * Its pixels array is the render target: the rasterizer writes into it, and each run frame
     * begins by overwriting all 90000 entries with a background.
     */
    private PixelBuffer screen;

    private MetaballPolygonizer polygonizer;
    /**
     * Each draw method calls reset on this immediately before drawFaces.
     */
    private Renderer output;

    private Bitmap env1;
    private Bitmap back1;
    private RleBitmap trans1;

    private Bitmap env2;
    private Bitmap back2;
    private RleBitmap trans2;

    private Surface surface;
    private DemoApplet host;

    private long startTime;
    private int frameCount;

    /**
     * WIDTH times HEIGHT is 90000, the count copied from each background per frame, so a
     * background with fewer pixels would make System.arraycopy throw.
     */
    private static final int WIDTH = 400;
    private static final int HEIGHT = 225;
    /**
     * Per-frame increments in radians: phase feeds the X rotation, tilt the Y rotation, and roll
     * the Z rotation of the second scene; PULSE_STEP is read only by drawPulse.
     */
    private static final float PHASE_STEP = 0.027F;
    private static final float TILT_STEP = 0.01F;
    private static final float ROLL_STEP = 0.017F;
    private static final float PULSE_STEP = 0.007F;
    private static final float SWAY = 0.2F;
    private static final int LIMIT = 700;
    /**
     * These angles are fields rather than values derived from step, so they keep advancing across
     * runFirst and runSecond, and init does not reset them.
     */
    private float phase;
    private float tilt;
    private float roll;
    private float pulse;
    private float zoom;
    /**
     * Passed to projectVertices by every setup and draw method.
     */
    private float camDist;
    private static final float SPIN_A = 0.08F;
    private static final float SPIN_B = 0.045F;
    /**
     * Frame index handed to the animate and polygonize calls; in the first-scene variants bit 7 of
     * it picks the mode.
     */
    private int step;
    private int counterA;
    private int counterB;
    private float tempA;
    private float tempB;
    private float tempC;
    private int bestA;
    private int bestB;

    public MetaScene(PixelBuffer screen, Surface surface, DemoApplet host) {
        this.phase = 0.0F;
        this.tilt = -0.7F;
        this.roll = 0.0F;
        // sin(-1.55) is close to -1, so drawPulse's first ratio is (int)(55 - 54.99) = 0.
        this.pulse = -1.55F;
        this.zoom = 180.0F;
        this.camDist = 250.0F;
        this.screen = screen;
        this.surface = surface;
        this.host = host;
        this.init();
    }

    public void init() {
        this.frameCount = 0;
        // The buffer is built on screen.pixels at WIDTH×HEIGHT, the same array the backgrounds are
        // copied into.
        Bitmap buffer = new Bitmap(this.screen.pixels, WIDTH, HEIGHT);
        this.output = new TriangleRasterizer(buffer);
        // Pools.init runs before the polygonizer is built, and the draw methods later read
        // Pools.faceCount and Pools.vertexCount.
        Pools.init();
        this.polygonizer = new MetaballPolygonizer(this.output);
        this.polygonizer.clearHistory();
        this.polygonizer.mesh.buildSweepFrames();
        this.env1 = new Bitmap(this.loadImage("data/meta1env.jpg"));
        this.env2 = new Bitmap(this.loadImage("data/meta2env.jpg"));
        // MetaballMesh.texture is set before the setup calls, and each run method sets it again to its own map.
        MetaballMesh.texture = this.env1;
        this.back1 = new Bitmap(this.loadImage("data/meta1back.jpg"));
        this.back2 = new Bitmap(this.loadImage("data/meta2back.jpg"));
        this.trans1 = new RleBitmap(new IntBitmap(this.loadImage("data/meta1trans.jpg")));
        this.trans2 = new RleBitmap(new IntBitmap(this.loadImage("data/meta2trans.jpg")));
        // On the first init step is still 0, so setupFirst takes its else branch (animateC,
        // polygonize(0, 3, 1)); neither setup call rasterizes, they only run the mesh pipeline up
        // to projection or face bucketing.
        this.setupFirst(this.step);
        this.setupSecond(this.step);
    }

    public void runFirst() {
        this.startTime = System.currentTimeMillis();
        MetaballMesh.texture = this.env1;
        this.step = 0;

        // Runs until the clock passes host.startTime plus 93600 ms. step resets to 0, but phase and tilt
        // carry over from earlier calls.
        while(System.currentTimeMillis() < this.host.startTime + DemoApplet.TIME_4) {
            // This full overwrite is what erases the previous frame, since drawFirst does not
            // clear the screen.
            System.arraycopy(this.back1.pixels, 0, this.screen.pixels, 0, 90000);
            this.drawFirst(this.step);
            // The overlay is added after the metaballs so it lies on top of them.
            Sprites.drawSpriteAdditive(this.trans1, this.screen, 0, 0);
            ++this.frameCount;
            ++this.step;
            this.flip();
        }

    }

    public void runSecond() {
        this.startTime = System.currentTimeMillis();
        MetaballMesh.texture = this.env2;
        this.step = 0;

        // Ends at host.startTime plus 259100 ms. Afterwards the polygonizer and images are dropped, so init
        // must run before either scene runs again.
        while(System.currentTimeMillis() < this.host.startTime + DemoApplet.TIME_10) {
            System.arraycopy(this.back2.pixels, 0, this.screen.pixels, 0, 90000);
            this.drawSecond(this.step);
            Sprites.drawSpriteAdditive(this.trans2, this.screen, 0, 0);
            ++this.frameCount;
            ++this.step;
            this.flip();
        }

        this.polygonizer = null;
        this.env1 = null;
        this.back1 = null;
        this.trans1 = null;
        this.env2 = null;
        this.back2 = null;
        this.trans2 = null;
    }

    private void advance() {
        // Renders one first-scene frame without copying a background or adding the overlay, and
        // moves step on as the run loop does.
        this.drawFirst(this.step);
        ++this.step;
    }

    /**
     * Bit 7 of frame switches mode every 128 frames: frames 128–255, 384–511 and so on use
     * animateB, polygonize(frame, 1, 3) and an X angle of -0.5 + 0.5·sin(phase), in [-1, 0]; the
     * others use animateC, polygonize(frame, 3, 1) and -0.1 - 0.3·sin(phase), in [-0.4, 0.2].
     * Angles are read but not advanced, and faces are neither bucketed nor drawn.
     */
    private void setupFirst(int frame) {
        Matrix4 xform = new Matrix4();
        float z;
        float tilt;
        if ((frame & 128) > 0) {
            z = -0.5F + (float)Math.sin((double)this.phase) * 0.5F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        } else {
            z = -0.1F - (float)Math.sin((double)this.phase) * 0.3F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        }

        if ((frame & 128) > 0) {
            this.polygonizer.animateB(frame);
            this.polygonizer.polygonize(frame, 1, 3);
        } else {
            this.polygonizer.animateC(frame);
            this.polygonizer.polygonize(frame, 3, 1);
        }

        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
    }

    /**
     * The rotation is built from the current angles before they advance, so frame n uses the
     * values left by frame n-1. Example: with phase 0 the X angle is -0.5, and tilt starts at -0.7
     * and gains 0.01 per frame, reaching about 0.3 after 100 frames.
     */
    private void drawFirst(int frame) {
        Matrix4 xform = new Matrix4();
        float z = -0.5F + (float)Math.sin((double)this.phase) * 0.5F;
        float tilt = this.tilt;
        float roll = 0.0F;
        Matrix4.setIdentity(xform);
        Matrix4.rotateX(xform, z);
        Matrix4.rotateY(xform, tilt);
        Matrix4.rotateZ(xform, roll);
        this.phase += PHASE_STEP;
        this.tilt += TILT_STEP;
        // The mesh steps run in a fixed order: animate the field, polygonize, transform, project
        // with xform, bucket the faces, then reset the rasterizer and draw.
        this.polygonizer.animateA(frame);
        this.polygonizer.polygonize(frame, 1, 1);
        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
        this.output.reset();
        this.polygonizer.mesh.drawFaces(1);
    }

    /**
     * Uses the same bit-7 mode switch as setupFirst, but also advances phase and tilt, rasterizes
     * the faces and records peak pool counts.
     */
    private void drawFirstTracked(int frame) {
        Matrix4 xform = new Matrix4();
        float z;
        float tilt;
        if ((frame & 128) > 0) {
            z = -0.5F + (float)Math.sin((double)this.phase) * 0.5F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        } else {
            z = -0.1F - (float)Math.sin((double)this.phase) * 0.3F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        }

        this.phase += PHASE_STEP;
        this.tilt += TILT_STEP;
        if ((frame & 128) > 0) {
            this.polygonizer.animateB(frame);
            this.polygonizer.polygonize(frame, 1, 3);
        } else {
            this.polygonizer.animateC(frame);
            this.polygonizer.polygonize(frame, 3, 1);
        }

        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
        this.output.reset();
        this.polygonizer.mesh.drawFaces(1);
        // bestA and bestB keep the largest Pools.faceCount and Pools.vertexCount seen after each draw.
        if (this.bestA < Pools.faceCount) {
            this.bestA = Pools.faceCount;
        }

        if (this.bestB < Pools.vertexCount) {
            this.bestB = Pools.vertexCount;
        }

    }

    /**
     * Primes the second scene using phase, tilt and roll directly as the X, Y and Z angles;
     * straight after construction these are 0, -0.7 and 0. Nothing is advanced or rasterized.
     */
    private void setupSecond(int frame) {
        Matrix4 xform = new Matrix4();
        float z = this.phase;
        float tilt = this.tilt;
        float roll = this.roll;
        Matrix4.setIdentity(xform);
        Matrix4.rotateX(xform, z);
        Matrix4.rotateY(xform, tilt);
        Matrix4.rotateZ(xform, roll);
        this.polygonizer.animateD(frame);
        this.polygonizer.polygonize(frame, 3, 4);
        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
    }

    private void drawSecond(int frame) {
        Matrix4 xform = new Matrix4();
        // Unlike the first scene, phase goes into rotateX unwrapped, so this value keeps growing by
        // PHASE_STEP per frame.
        float z = this.phase;
        float tilt = this.tilt;
        float roll = this.roll;
        Matrix4.setIdentity(xform);
        Matrix4.rotateX(xform, z);
        Matrix4.rotateY(xform, tilt);
        Matrix4.rotateZ(xform, roll);
        this.phase += PHASE_STEP;
        this.tilt += TILT_STEP;
        // roll advances here by 0.017 per frame, and drawFirst never changes it.
        this.roll += ROLL_STEP;
        this.polygonizer.animateD(frame);
        this.polygonizer.polygonize(frame, 3, 4);
        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
        this.output.reset();
        this.polygonizer.mesh.drawFaces(1);
        // Same peak tracking as drawFirstTracked.
        if (this.bestA < Pools.faceCount) {
            this.bestA = Pools.faceCount;
        }

        if (this.bestB < Pools.vertexCount) {
            this.bestB = Pools.vertexCount;
        }

    }

    /**
     * Same as drawFirstTracked without the peak counts, except that the screen is cleared before
     * rasterizing, so the blobs land on the cleared buffer instead of on a copied background.
     */
    private void drawFirstWithBack(int frame) {
        Matrix4 xform = new Matrix4();
        float z;
        float tilt;
        if ((frame & 128) > 0) {
            z = -0.5F + (float)Math.sin((double)this.phase) * 0.5F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        } else {
            z = -0.1F - (float)Math.sin((double)this.phase) * 0.3F;
            tilt = this.tilt;
            Matrix4 xform1 = xform;
            Matrix4.setIdentity(xform1);
            xform1 = xform;
            Matrix4.rotateX(xform1, z);
            xform1 = xform;
            Matrix4.rotateY(xform1, tilt);
            xform1 = xform;
            Matrix4.rotateZ(xform1, 0.0F);
        }

        this.phase += PHASE_STEP;
        this.tilt += TILT_STEP;
        if ((frame & 128) > 0) {
            this.polygonizer.animateB(frame);
            this.polygonizer.polygonize(frame, 1, 3);
        } else {
            this.polygonizer.animateC(frame);
            this.polygonizer.polygonize(frame, 3, 1);
        }

        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
        this.screen.clear();
        this.output.reset();
        this.polygonizer.mesh.drawFaces(1);
    }

    /** @noinspection SuspiciousNameCombination */
    void drawPulse(int frame) {
        Matrix4 xform = new Matrix4();
        // ratio = 55 + 55·sin(pulse) spans 0–110 and is capped at 100. For example, sin = 0.9
        // gives 104.5, which truncates to 104 and is capped to 100. The cap applies whenever
        // sin(pulse) exceeds 45/55 ≈ 0.82.
        int ratio = (int)(55.0F + (float)Math.sin((double)this.pulse) * 55.0F);
        if (ratio > 100) {
            ratio = 100;
        }

        float z = 0.0F;
        float tilt = 0.0F;
        // The locals are swapped by name. this.tilt goes to rotateY, as in the other methods, and 0 goes
        // to rotateZ.
        float roll = this.tilt;
        Matrix4.setIdentity(xform);
        Matrix4.setIdentity(xform);
        Matrix4.rotateX(xform, z);
        Matrix4.rotateY(xform, roll);
        Matrix4.rotateZ(xform, tilt);
        // phase and roll advance here but do not enter this method's rotation; only tilt turns the
        // mesh, at 0.073 per frame.
        this.phase = (float)((double)this.phase + 0.038);
        this.tilt = (float)((double)this.tilt + 0.073);
        this.roll = (float)((double)this.roll + 0.051);
        this.pulse += PULSE_STEP;
        // The capped ratio goes to morphBlobs, which takes the place of the animate call used by
        // the other methods.
        this.polygonizer.morphBlobs(frame, ratio);
        this.polygonizer.polygonize(frame, 1, 0);
        this.polygonizer.mesh.transformVertices();
        this.polygonizer.mesh.projectVertices(xform, this.camDist);
        this.polygonizer.mesh.buildFaceBuckets();
        this.output.reset();
        this.polygonizer.mesh.drawFaces(1);
    }

    private void flip() {
        this.host.redraw();
    }

    /**
     * Every image in init is loaded through this call to the host.
     */
    public Image loadImage(String path) {
        return this.host.loadImage(path);
    }
}
