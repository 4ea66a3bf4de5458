package apex;

import apex10.Renderer;
import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex2.Shared;

import apex4.Quaternion;
import apex4.Vector3f;

import apex8.TriMeshData;
import apex8.Engine;
import apex8.Camera;
import apex8.ModelRenderer;

import java.awt.Image;

/**
 * Credits part. Shows the credit images one after another over a
 * scrolling background, a scroller and a rotating textured torus.
 */
public class CreditsScene implements Shared {

    /** The target. */
    private PixelBuffer target;

    /** The device. */
    private Renderer device;

    /** The 3D scene. */
    private Engine scene;

    /** The screen. */
    private Surface screen;

    /** The camera. */
    private Camera camera;

    /** The context we're running in. */
    private DemoApplet context;

    /** The torus texture. */
    private IntBitmap torusTexture;

    /** The spare image. */
    private IntBitmap spareImage;

    /** The background. */
    private RleBitmap backdrop;

    /** The programming. */
    private IntBitmap programming;

    /** The graphics. */
    private IntBitmap graphics;

    /** The soundtrack. */
    private IntBitmap soundtrack;

    /** The additional. */
    private IntBitmap additional;

    /** The production. */
    private IntBitmap production;

    /** The logo. */
    private IntBitmap apexLogo;

    /** The flicker image. */
    private IntBitmap starImage;

    /** The scrolling text. */
    private IntBitmap scroller;

    /** The transition image. */
    private RleBitmap transition;

    /** The rotation x axis. */
    private Quaternion rotationX;

    /** The rotation y axis. */
    private Quaternion rotationY;

    /** The rotation z axis. */
    private Quaternion rotationZ;

    /** The origin. */
    private Vector3f origin;

    /** The x axis. */
    private Vector3f axisX;

    /** The y axis. */
    private Vector3f axisY;

    /** The z axis. */
    private Vector3f axisZ;

    /** The spin for x-axis. */
    private float angleX;

    /** The spin for y-axis. */
    private float angleY;

    /** The spin for z-axis. */
    private float angleZ;

    /** The 3d torus. */
    private ModelRenderer torus;

    /** The position of view. */
    private Vector3f eye;

    /** The rotation. */
    private Quaternion viewMatrix;

    /** The position for x-scrolling. */
    private int scrollX;

    /** The angle for moving x/y/z position. */
    private float angle;

    /** The time the part started. */
    private long startTime;

    /** The number of frames rendered. */
    private int frameCount;

    /** The scale factor. */
    private static final float SCALE_FACTOR = 2.0F;

    /** Angle step of pi/128. */
    private static final float STEP_ANGLE = 0.024543693F;

    /** The width of target. */
    private static final int WIDTH = 400;

    /** The height of target. */
    private static final int HEIGHT = 225;

    /** The scroll offset for text. */
    private int scrollOffset;

    /**
     * Instantiates a new credits part.
     *
     * @param target the target
     * @param device the device
     * @param scene the scene
     * @param screen the screen
     * @param camera the camera
     * @param context the context
     */
    public CreditsScene(final PixelBuffer target, final Renderer device,
                    final Engine scene, final Surface screen,
                    final Camera camera, final DemoApplet context) {
        // The constructor calls init, so building the part loads every image and the torus model.
        this.target = target;
        this.device = device;
        this.scene = scene;
        this.screen = screen;
        this.camera = camera;
        this.context = context;
        init();
    }

    /**
     * Loads the images and the torus.
     */
    public void init() {
        frameCount = 0;

        // rotation axes
        axisX = new Vector3f(1.0F, 0.0F, 0.0F);
        axisY = new Vector3f(0.0F, 1.0F, 0.0F);
        axisZ = new Vector3f(0.0F, 0.0F, 1.0F);

        origin = new Vector3f();
        rotationX = new Quaternion();
        rotationY = new Quaternion();
        rotationZ = new Quaternion();

        // The camera starts 150 units along -z. drawFrame moves it every frame.
        eye = new Vector3f(0.0F, 0.0F, -150f);
        viewMatrix = new Quaternion();

        // load images
        programming = new IntBitmap(loadImage("data/programming.gif"));
        graphics = new IntBitmap(loadImage("data/graphics.gif"));
        soundtrack = new IntBitmap(loadImage("data/soundtrack.gif"));
        additional = new IntBitmap(loadImage("data/additional.gif"));
        production = new IntBitmap(loadImage("data/production.gif"));
        apexLogo = new IntBitmap(loadImage("data/apex.gif"));
        starImage = new IntBitmap(loadImage("data/flimmer.gif"));

        // The backdrop and transition are wrapped in RleBitmap so Sprites can draw them as run-encoded
        // sprites. The others stay IntBitmap for screen.draw.
        transition = new RleBitmap(new IntBitmap(loadImage("data/trans.jpg")));
        scroller = new IntBitmap(loadImage("data/scroll.jpg"));

        backdrop = new RleBitmap(new IntBitmap(loadImage("data/apex1.gif")));

        torusTexture = new IntBitmap(loadImage("data/textures/apextorus.jpg"));

        TriMeshData model = new TriMeshData("data/objects/apextorus.tmd", 5,
                        torusTexture, null, null, null, 1);

        torus = new ModelRenderer(model);

        // The backdrop starts at the right edge and scrolls left from there.
        scrollX = WIDTH;
        angle = 0f;

    }

    /**
     * Draws entire animation sequence. Sequence is defined as:
     * <ul>
     *   <li>Fading in (2000ms)</li>
     *   <li>Programming credits (3000ms pause, 3000ms image)</li>
     *   <li>Graphics credits (3000ms pause, 3000ms image)</li>
     *   <li>Soundtrack credits (3000ms pause, 3000ms image)</li>
     *   <li>Additional credits (3000ms pause, 3000ms image)</li>
     *   <li>Production credits (3000ms pause, 3000ms image)</li>
     *   <li>Apex logo (3000ms pause, 3000ms image)</li>
     *   <li>Fading out until 45 seconds after the context start time</li>
     * </ul>
     */
    public void play() {

        startTime = System.currentTimeMillis();

        camera.setLocalPosition(eye);
        camera.setLocalRotation(viewMatrix);

        // The torus is added once. It stays in the scene after play returns.
        scene.setCurrent(torus);

        // fade in
        fadeIn(2000);

        // and display the credit images
        waitFrames(3000);
        showImage(3000, programming);
        waitFrames(3000);
        showImage(3000, graphics);
        waitFrames(3000);
        showImage(3000, soundtrack);
        waitFrames(3000);
        showImage(3000, additional);
        waitFrames(3000);
        showImage(3000, production);
        waitFrames(3000);
        showImage(3000, apexLogo);

        waitFrames(3000);
        // Fade out for whatever time remains until 45 s after context.startTime. If that is zero
        // or negative, the loop condition is false at once and nothing is drawn. The float
        // division by zero gives Infinity, not an exception.
        fadeOut((int) ((context.startTime + DemoApplet.TIME_1) - System
                .currentTimeMillis()));

        // Free remaining work
        torusTexture = null;
        spareImage = null;
        backdrop = null;
        programming = null;
        graphics = null;
        soundtrack = null;
        additional = null;
        production = null;
        apexLogo = null;
        starImage = null;
        scroller = null;
        transition = null;
    }

    /**
     * Fades image in.
     *
     * @param duration the length in milliseconds
     */
    private void fadeIn(final int duration) {
        final long startTime = System.currentTimeMillis();
        // c maps elapsed milliseconds to 0..255. Example: with 2000 ms, c = 0.1275, so after 1000
        // ms the value is 127 and fadeIn uses 255 - 127 = 128. The clamps absorb frames that
        // overshoot the duration.
        final float c = 255f / duration;
        long now = startTime;
        while (startTime + duration > now) {
            drawFrame();
            drawStars();
            final int intensity = 255 - Math.max(0,
                    Math.min(255, (int) ((now - startTime) * c)));
            // The same intensity is packed into the red, green and blue bytes, giving a grey.
            screen.darken((intensity << 16) + (intensity << 8)
                    + (intensity << 0));
            ++frameCount;
            context.redraw();
            now = System.currentTimeMillis();
        }
    }

    /**
     * Fades image out.
     *
     * @param duration the length in milliseconds
     */
    private void fadeOut(final int duration) {
        final long startTime = System.currentTimeMillis();
        final float c = 255f / duration;
        long now = startTime;
        while (startTime + duration > now) {
            drawFrame();
            drawStars();
            final int intensity = Math.max(0,
                    Math.min(255, (int) ((now - startTime) * c)));
            screen.darken((intensity << 16) + (intensity << 8)
                    + (intensity << 0));
            ++frameCount;
            context.redraw();
            now = System.currentTimeMillis();
        }
    }

    /**
     * Draws the flicker image at random positions.
     */
    private void drawStars() {
        // Draw 0 to 54 copies per frame.
        final int count = (int) (Math.random() * 55);
        // range is how far starImage extends past the screen width. The negative x shows a random
        // window of it. If the image is narrower than WIDTH, range is negative and x is positive.
        final double range = starImage.width - WIDTH;

        for (int n = 0; n < count; n++) {
            final int x = -(int) (Math.random() * range);
            final int y = (int) (Math.random() * HEIGHT);
            screen.drawAdd(x, y, starImage);
        }
    }

    /**
     * Shows an image.
     *
     * @param duration the length
     * @param image the image
     */
    private void showImage(final int duration, final IntBitmap image) {
        final long startTime = System.currentTimeMillis();
        long now = startTime;
        while (startTime + duration > now) {
            drawFrame();
            // Integer division centres the image, rounding toward zero.
            screen.drawAdd((WIDTH - image.width) / 2,
                    (HEIGHT - image.height) / 2, image);
            drawStars();
            ++frameCount;
            context.redraw();
            now = System.currentTimeMillis();
        }
    }

    /**
     * Waits for frames.
     *
     * @param duration the length
     */
    private void waitFrames(final int duration) {
        final long startTime = System.currentTimeMillis();
        long now = startTime;
        while (startTime + duration > now) {
            drawFrame();
            drawStars();
            ++frameCount;
            context.redraw();
            now = System.currentTimeMillis();
        }
    }

    /**
     * Draw the scroller image.
     *
     * @param scroller the scroller
     * @param offset the offset
     * @param lineHeight the line height
     */
    private void drawScroller(final IntBitmap scroller, final int offset,
                    final int lineHeight) {
        // use the mod operator to restart scroller
        int scrollX = offset % scroller.width;

        // Three copies at scrollX - width, scrollX and scrollX + width keep the strip covering the
        // screen while it wraps.
        screen.drawAdd(scrollX, lineHeight, scroller);

        screen.drawAdd(scrollX - scroller.width, lineHeight, scroller);

        screen.drawAdd(scrollX + scroller.width, lineHeight, scroller);
    }

    /**
     * Draw frame.
     */
    private void drawFrame() {
        // camera position on a circle
        final float c = angle;

        final float s = (float) Math.sin(c);
        final float co = (float) Math.cos(c);

        // This places the camera on a circle of radius 290·√2 ≈ 410, turned 45°. Example: angle 0
        // gives (290, 20, 290).
        final float x = ((co + s)) * 290f;
        final float z = ((-s + co)) * 290f;

        // spin around
        angle += 0.0032;

        eye.set(x, 20f, z);
        camera.setLocalPosition(eye);

        // Run 3d
        device.reset();
        // Draw the torus first; the 2D layers below are added over it.
        scene.manager.render(scene.current);

        // render background
        Sprites.drawSpriteAdditive(backdrop, target, scrollX, 0);
        // Move the backdrop one pixel left per frame. Once it has fully left the screen, restart
        // it at the right edge.
        --scrollX;
        if (scrollX < -backdrop.width) {
            scrollX = WIDTH;
        }

        Sprites.drawSpriteAdditive(transition, target, 0, 0);

        // scroller moves six pixels per frame
        scrollOffset += 6;
        // scrollOffset only grows. Taking the modulus here and again in drawScroller keeps the
        // draw position inside one image width.
        drawScroller(scroller, scrollOffset % scroller.width, 40);

        // rotate the view
        rotationX.setAxisAngle(axisX, angleX);
        rotationY.setAxisAngle(axisY, angleY);
        rotationZ.setAxisAngle(axisZ, angleZ);

        // Rotations are combined as X·Y·Z. Matrix products do not commute, so reordering these
        // lines changes the orientation.
        rotationX.compose(rotationY);
        rotationX.compose(rotationZ);
        viewMatrix.set(rotationX);
        camera.setLocalRotation(viewMatrix);
        // The angles step once per frame, so spin speed follows the frame rate.
        angleX += 0.0085f;
        angleY += 0.0035f;
        angleZ += 0.0023f;
    }

    /**
     * Flip the frames.
     */
    private void present() {
        context.redraw();
    }

    /**
     * Loads the image.
     *
     * @param path the path
     * @return the image
     */
    private Image loadImage(final String path) {
        return context.loadImage(path);
    }

}
