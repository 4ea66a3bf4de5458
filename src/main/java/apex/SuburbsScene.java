package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.Image;

/**
 * Water intro. Shows a water effect, wipes in the suburbs image along a
 * cosine curve and then shows a warning.
 */
public class SuburbsScene {

    /** The buffer. */
    private PixelBuffer buffer;

    /** The water plane image. */
    private IntBitmap waterPlaneA;

    /** The water plane image. */
    private IntBitmap waterPlaneB;

    /** The spare image. */
    private IntBitmap spareImage;

    /** The water renderer. */
    private PlaneRaycaster waterRenderer;

    /** The suburbs image. */
    private IntBitmap suburbs;

    /** The warning image. */
    private IntBitmap warning;

    /** The screen. */
    private Surface screen;

    /** The water sprite. */
    private RleBitmap waterSprite;

    /** The wave. */
    private float[] wave;

    /** The start time. */
    private long startTime;

    /** The frames. */
    private int frames;

    /** The Constant width. */
    private static final int WIDTH = 400;

    /** The Constant height. */
    private static final int HEIGHT = 225;

    /** The context we're running in. */
    private DemoApplet context;

    /**
     * Instantiates a new intro.
     *
     * @param buffer the buffer
     * @param screen the screen
     * @param context the context we're running in
     */
    public SuburbsScene(final PixelBuffer buffer, final Surface screen,
            final DemoApplet context) {
        this.context = context;
        this.buffer = buffer;
        this.screen = screen;
        init();
    }

    /**
     * Loads the images and calculates the wave.
     */
    public void init() {
        frames = 0;

        // load images
        waterPlaneA = new IntBitmap(loadImage("data/waterplane2a.jpg"));
        waterPlaneB = new IntBitmap(loadImage("data/waterplane2b.jpg"));
        suburbs = new IntBitmap(loadImage("data/suburbs.jpg"));
        waterSprite = new RleBitmap(new IntBitmap(loadImage("data/waterplane2c.jpg")));
        warning = new IntBitmap(loadImage("data/warning.jpg"));
        // Both water planes and the buffer are treated as WIDTH×HEIGHT pixel arrays.
        waterRenderer = new PlaneRaycaster(waterPlaneB.pixels,
                waterPlaneA.pixels, WIDTH, HEIGHT);

        // calculate our wave
        wave = new float[WIDTH];
        // This covers half a cosine period over 400 entries. wave[0] = 400, wave[200] ≈ 0, and
        // wave[399] ≈ -400. The values serve as horizontal shifts for the wipe.
        final float step = (float) Math.PI / wave.length;
        float n = 0f;
        for (int e = 0; e < wave.length; e++) {
            wave[e] = (float) Math.cos(n) * WIDTH;
            n += step;
        }
    }

    /**
     * Shows the intro sequence.
     *
     * Sequence consist of:
     * <ol>
     *   <li>Shows the water effect for 15 seconds</li>
     *   <li>The suburbs image is wiped in over the water</li>
     *   <li>Screen changes to display warning</li>
     * </ol>
     */
    public void run() {
        startTime = System.currentTimeMillis();
        long now = startTime;

        // effect
        while (now - startTime < 15000) {
            // render and display
            waterRenderer.render(buffer.pixels);
            // The water sprite is added over each freshly rendered water frame.
            Sprites.drawSpriteAdditive(waterSprite, buffer, 0, 0);

            ++frames;
            context.redraw();
            now = System.currentTimeMillis();
        }

        // 2nd stage, wipe in the suburbs
        animateWaves();

        // 3rd stage, show the suburbs
        System.arraycopy(suburbs.pixels, 0, buffer.pixels, 0,
                suburbs.pixels.length);

        // wait until two seconds before the warning
        while (System.currentTimeMillis() < context.startTime + DemoApplet.TIME_9
                - 2000) {
            // The buffer is not redrawn here, so the suburbs image stays until 2 s before the
            // 221600 ms mark after context.startTime.
            ++frames;
            context.redraw();
        }

        // 4th stage warning
        screen.drawAdd((WIDTH - warning.width) / 2,
                (HEIGHT - warning.height) / 2, warning);
        // The warning is drawn once, then frames are synced until the mark is reached.
        while (System.currentTimeMillis() < context.startTime + DemoApplet.TIME_9) {
            ++frames;
            context.redraw();
        }

        // Free remaining work
        waterPlaneA = null;
        waterPlaneB = null;
        spareImage = null;
        waterRenderer = null;
        suburbs = null;
        warning = null;
        waterSprite = null;

    }

    /**
     * Wipes the suburbs image in over the water effect.
     */
    private void animateWaves() {

        // Raise to suburbs
        int offset = 0;

        // Increase shown suburbs area
        for (int step = 0; step < 425; step += 3) {

            // Abort after 30 seconds
            if (System.currentTimeMillis() - startTime > 30000) {
                // The 30 s limit counts from the start of run, including the 15 s water stage.
                // That leaves about 15 s for both wipe loops.
                return;
            }

            // render and display

            waterRenderer.render(buffer.pixels);
            Sprites.drawSpriteAdditive(waterSprite, buffer, 0, 0);

            // wipe
            for (int h = 0; h < HEIGHT; h++) {

                // offset - h delays lower rows, so the wipe edge runs diagonally. Once a row is
                // more than 200 steps in, it is blended unshifted.
                if (offset - h > WIDTH - 200) {
                    blendRowShiftRight(h, 0);
                } else {
                    if ((h & 1) == 0) {
                        // Even rows slide in from the left and odd rows from the right. Example:
                        // at offset - h = 0 the shift is 400, so the blend methods return without
                        // drawing. Near 200 the shift is about 0 and the whole row shows. The
                        // index clamp maps negative offset - h to wave[0].
                        blendRowShiftRight(h, (int) wave[Math.max(0,
                                Math.min(wave.length - 1, offset - h))]);
                    } else {
                        blendRowShiftLeft(h, WIDTH
                                - (int) wave[Math.max(0, Math
                                        .min(wave.length - 1, offset - h))]);
                    }
                }
            }

            // offset advances with step, so this loop runs about 142 frames.
            offset += 3;
            ++frames;

            context.redraw();
        }

        // Replace rows with the suburbs image
        for (int y = 0; y < HEIGHT; y += 2) {

            // Abort after 30 seconds
            if (System.currentTimeMillis() - startTime > 30000) {
                return;
            }

            // render and display

            waterRenderer.render(buffer.pixels);
            Sprites.drawSpriteAdditive(waterSprite, buffer, 0, 0);

            // Copy the rows above y from suburbs to target
            for (int line = 0; line < y; ++line) {
                // Rows above y show the suburbs directly. y grows by 2 per frame, so this loop
                // runs about 113 frames.
                copySuburbsRow(line);
            }

            // Blend remaining lines
            for (int line = y; line < HEIGHT; ++line) {
                // Rows not yet replaced keep the half-and-half blend over the water.
                blendRowShiftRight(line, 0);
            }

            ++frames;

            context.redraw();

        }
    }

    /**
     * Copies a row of the suburbs image into the buffer.
     *
     * @param row the row to copy
     */
    private void copySuburbsRow(final int row) {
        final int[] src = suburbs.pixels;
        final int[] dest = buffer.pixels;

        int offset = row * WIDTH;
        for (int x = 0; x < WIDTH; ++x) {
            // The source and destination share an offset, so suburbs must have at least
            // WIDTH×HEIGHT pixels.
            dest[offset] = src[offset++];
        }
    }

    /**
     * Blends a row of the suburbs image, shifted right, into the buffer.
     *
     * @param row the row to blend
     * @param x the shift in x axis
     */
    private void blendRowShiftRight(final int row, final int x) {

        // Ignore pixels outside the canvas
        if (x >= WIDTH || x < 0) {
            // Shifts outside 0..WIDTH-1 draw nothing. This includes the negative values from the
            // second half of wave.
            return;
        }

        final int[] src = suburbs.pixels;
        final int[] dest = buffer.pixels;

        int o_s = row * WIDTH;
        int o_d = row * WIDTH + x;
        // Source column 0 lands at column x, so the row appears shifted right. Its last x source
        // pixels are not used. Each pixel is a 50/50 blend, masked as in Sprites.
        int n = WIDTH - x;
        for (int i = 0; i < n; ++i) {

            // average with the suburbs pixel
            dest[o_d] = ((dest[o_d] >> 1) & 0x7f7f7f)
                    + ((src[o_s++] >> 1) & 0x7f7f7f);
            ++o_d;
        }
    }

    /**
     * Blends the right end of a suburbs row into the left of the buffer row.
     *
     * @param row the row to blend
     * @param shift the number of pixels to blend
     */
    private void blendRowShiftLeft(final int row, final int shift) {

        // Ignore pixels outside the canvas
        if (shift > WIDTH || shift < 0) {
            return;
        }

        final int[] src = suburbs.pixels;
        final int[] dest = buffer.pixels;

        // The last shift pixels of the source row are blended into the first shift pixels of the
        // buffer row. Example: shift 100 takes source columns 300 to 399.
        int offsetSource = row * WIDTH + (WIDTH - shift);
        int offsetTarget = row * WIDTH;

        int n = shift;
        for (int i = 0; i < n; ++i) {
            dest[offsetTarget] = ((dest[offsetTarget] >> 1) & 0x7f7f7f)
                    + ((src[offsetSource++] >> 1) & 0x7f7f7f);
            ++offsetTarget;
        }
    }

    /**
     * Flip the frames.
     */
    @SuppressWarnings("unused")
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
