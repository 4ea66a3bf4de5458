/*
 * Runs a timed visual scene on a 400x225 pixel screen. Each frame, advanceTwang adds two scrolling
 * textures through an angle lookup into a half-resolution buffer. updateCamera then stretches a
 * wobbling quadrilateral of that buffer over the whole screen. The particle system draws into the
 * same pixels from a view rebuilt out of the camera, and the RLE overlay is added on top before
 * the host redraws. After a two-second intro, a second loop also zooms greeting images in turn
 * until a host time is reached. The constructor's call to init must come before run, and run drops
 * its resources when it returns.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex4.Quaternion;
import apex4.Vector3f;

import java.awt.Image;

public class GreetingsScene {
    private PixelBuffer screen;
    private IntBitmap twang1;
    private IntBitmap twang2;
    private RleBitmap overlay;
    private Surface surface;
    /**
     * Scroll offsets into the two 256-wide textures. advanceTwang moves A down two rows and right
     * one column per frame, and moves B the opposite way.
     */
    private int rowA;
    private int colA;
    private int rowB;
    private int colB;
    /**
     * Per-cell texture offsets for the 200-wide half-resolution grid, filled once by buildLookup.
     * buffer holds the blended colours in the same layout and is what drawRow samples.
     */
    private int[] indexMap;
    private int[] buffer;
    /**
     * Phases of the four orbiting corners used by updateCamera. Each advances by a different step
     * per frame, so the corners drift out of step with each other.
     */
    private float angleA = 1.0f;
    private float angleB = 1.4f;
    private float angleC = 1.8f;
    private float angleD = 2.0f;
    private ParticleSystem particles;
    private Vector3f cameraPos;
    private Quaternion cameraRot;
    private Vector3f viewPos;
    private Quaternion viewRot;
    private IntBitmap[] greetings;
    private long startTime;
    private int frameCount;
    private int width = 400;
    private int height = 225;
    private DemoApplet host;

    public GreetingsScene(PixelBuffer screen, Surface surface, DemoApplet host) {
        this.screen = screen;
        this.surface = surface;
        this.host = host;
        init();
    }

    public void init() {
        twang1 = new IntBitmap(host.loadImage("data/twang1.jpg"));
        twang2 = new IntBitmap(host.loadImage("data/twang2.jpg"));
        // Evaluated left to right, this is 400/2*225/2 = 22500 entries. drawRow reads the array as
        // rows of 200.
        buffer = new int[width / 2 * height / 2];
        overlay = new RleBitmap(new IntBitmap(
            host.loadImage("data/twang3.jpg")));
        indexMap = new int[width / 2 * height / 2];
        // The lookup depends only on width and height, so it is computed once here and not per
        // frame.
        buildLookup(indexMap);
        cameraPos = new Vector3f();
        cameraRot = new Quaternion();
        viewPos = new Vector3f();
        viewRot = new Quaternion();
        cameraPos.x = 0.0f;
        cameraPos.y = 0.0f;
        cameraPos.z = -100.0f;
        // The particles draw straight into the screen pixels.
        particles = new ParticleSystem(screen.pixels);
        // Twelve greeting images, which run shows in index order.
        greetings = new IntBitmap[12];
        greetings[0] = new IntBitmap(host.loadImage(
                                               "data/greetings01.jpg"));
        greetings[1] = new IntBitmap(host.loadImage(
                                               "data/greetings02.jpg"));
        greetings[2] = new IntBitmap(host.loadImage(
                                               "data/greetings03.jpg"));
        greetings[3] = new IntBitmap(host.loadImage(
                                               "data/greetings04.jpg"));
        greetings[4] = new IntBitmap(host.loadImage(
                                               "data/greetings05.jpg"));
        greetings[5] = new IntBitmap(host.loadImage(
                                               "data/greetings06.jpg"));
        greetings[6] = new IntBitmap(host.loadImage(
                                               "data/greetings07.jpg"));
        greetings[7] = new IntBitmap(host.loadImage(
                                               "data/greetings08.jpg"));
        greetings[8] = new IntBitmap(host.loadImage(
                                               "data/greetings09.jpg"));
        greetings[9] = new IntBitmap(host.loadImage(
                                               "data/greetings10.jpg"));
        greetings[10] = new IntBitmap(host.loadImage(
                                                "data/greetings11.jpg"));
        greetings[11] = new IntBitmap(host.loadImage(
                                                "data/greetings12.jpg"));
    }

    public void run() {
        startTime = System.currentTimeMillis();
        float scale = 10.0f;
        IntBitmap image = greetings[0];
        int i = 0;
        int slide = 0;
        // Intro of 2000 ms, measured from the start of run: background, particles and overlay,
        // with no greeting.
        while (System.currentTimeMillis() - startTime < 2000L) {
            advanceTwang();
            updateCamera();
            // viewPos and viewRot are rebuilt from the camera every frame because particles.render
            // overwrites the rotation it is given and adds its wave offset into the position.
            // Negating the position and rotating it by the inverted rotation gives the camera's
            // inverse transform.
            viewPos.set(cameraPos);
            viewPos.negate();
            viewRot.set(cameraRot);
            viewRot.invert();
            viewPos.rotate(viewRot);
            particles.render(viewPos, viewRot);
            Sprites.drawSpriteAdditive(overlay, screen, 0, 0);
            frameCount++;
            host.redraw();
        }
        // This phase then runs until 156600 ms after host.startTime.
        while (System.currentTimeMillis() < host.startTime
               + DemoApplet.TIME_7) {
            advanceTwang();
            updateCamera();
            viewPos.set(cameraPos);
            viewPos.negate();
            viewRot.set(cameraRot);
            viewRot.invert();
            viewPos.rotate(viewRot);
            particles.render(viewPos, viewRot);
            // Brightness follows the zoom. Scale 10 gives (int)250.55 = 250 and scale 1 gives 25,
            // clamped to 0..255. The same value goes into all three channels as a grey tint.
            int alpha
                = Math.max(0, Math.min(255, (int) (scale
                                                        * 25.055F)));
            // The image stays anchored at (30,160), and its far corner moves in as scale drops.
            surface.drawScaledTinted(image, 30, 160, 30
                                       + (int) (image.width
                                                * scale),
                        160
                            + (int) (image.height * scale),
                        (alpha << 16) + (alpha << 8)
                            + alpha);
            scale -= 0.2f;
            // Hold each greeting at full size for a while, then zoom in the next one
            if (scale < 1.0f) {
                scale = 1.0f;
                // Scale falls by 0.2 per frame, so from 10 it takes 46 frames to drop below 1.
                // Each later frame clamps it back to 1 and counts, and on the 26th count the next
                // image starts at scale 10, wrapping after index 11.
                if (++slide > 25) {
                    i++;
                    if (i >= greetings.length)
                        i = 0;
                    image = greetings[i];
                    scale = 10.0f;
                    slide = 0;
                }
            }
            Sprites.drawSpriteAdditive(overlay, screen, 0, 0);
            frameCount++;
            host.redraw();
        }
        // Drops the images, lookup and particles once the phase ends. The per-frame code
        // dereferences these fields, so running the scene again needs init first.
        twang1 = null;
        twang2 = null;
        overlay = null;
        indexMap = null;
        particles = null;
        greetings = null;
    }

    /**
     * Each corner orbits a point 30 units in from its corner of the 200x112.5 buffer space.
     * (cos+sin)*15 stays within about ±21.2, so ax and ay range over roughly 8.8 to 51.2 and bx
     * over 148.8 to 191.2, keeping every sample inside the buffer. A is passed as top-left, B as
     * top-right, C as bottom-left and D as bottom-right.
     */
    private void updateCamera() {
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        float sinA = (float) Math.sin(angleA);
        float cosA = (float) Math.cos(angleA);
        float ax = (cosA + sinA) * 15.0F + 30.0F;
        float ay = (-sinA + cosA) * 15.0F + 30.0F;
        float sinB = (float) Math.sin(angleB);
        float cosB = (float) Math.cos(angleB);
        float bx = cx - ((cosB + sinB) * 15.0F + 30.0F);
        float by = (-sinB + cosB) * 15.0F + 30.0F;
        float sinC = (float) Math.sin(angleC);
        float cosC = (float) Math.cos(angleC);
        float cx1 = (cosC + sinC) * 15.0F + 30.0F;
        float cy1 = cy - ((-sinC + cosC) * 15.0F + 30.0F);
        float sinD = (float) Math.sin(angleD);
        float cosD = (float) Math.cos(angleD);
        float dx = cx - ((cosD + sinD) * 15.0F + 30.0F);
        float dy = cy - ((-sinD + cosD) * 15.0F + 30.0F);
        angleA += 0.0423F;
        angleB += 0.0523F;
        angleC += 0.0556F;
        angleD += 0.06113F;
        drawTunnel(ax, ay, bx, by, cx1, cy1, dx, dy);
    }

    /**
     * Walks the left edge from corner 1 to corner 3 and the right edge from corner 2 to corner 4
     * in height equal steps, giving each screen row its pair of edge points. The last row stops
     * one step short of corners 3 and 4.
     */
    private void drawTunnel(float x1, float y1, float x2,
                                     float y2, float x3, float y3,
                                     float x4, float y4) {
        float steps = height;
        float dx1 = (x3 - x1) / steps;
        float dy1 = (y3 - y1) / steps;
        float dx2 = (x4 - x2) / steps;
        float dy2 = (y4 - y2) / steps;
        float curX1 = x1;
        float curY1 = y1;
        float curX2 = x2;
        float curY2 = y2;
        for (int y = 0; y < height; y++) {
            drawRow(y, curX1, curY1, curX2, curY2);
            curX1 += dx1;
            curY1 += dy1;
            curX2 += dx2;
            curY2 += dy2;
        }
    }

    /**
     * Samples the buffer along the segment between the two edge points in 16.16 fixed point,
     * truncating to the nearest lower cell, and fills one screen row of width pixels. For example,
     * a segment 150 buffer units wide over 400 columns steps 0.375 per column, stored as 24576.
     */
    private void drawRow(int y, float x1, float y1,
                                 float x2, float y2) {
        int[] buffer = this.buffer;
        int[] pixels = screen.pixels;
        int coordX = (int) (x1 * 65536.0F);
        int coordY = (int) (y1 * 65536.0F);
        float dx = (x2 - x1) / width;
        float dy = (y2 - y1) / width;
        int stepX = (int) (dx * 65536.0F);
        int stepY = (int) (dy * 65536.0F);
        int count = width;
        int dst = y * width;
        int half = width >> 1;
        for (int i = 0; i < count; i++) {
            pixels[dst++]
                = buffer[(coordY >> 16) * half
                         + (coordX >> 16)];
            coordY += stepY;
            coordX += stepX;
        }
    }

    /**
     * Builds the half-resolution buffer. Each entry adds the texel at map[k] plus an offset from
     * each texture. Indexes wrap at 65536, so each texture is read as a 256x256 tile that scrolls
     * as its offsets change.
     */
    private void advanceTwang() {
        int[] map = indexMap;
        int[] buffer = this.buffer;
        int[] texA = twang1.pixels;
        int[] texB = twang2.pixels;
        int length = indexMap.length;
        int offA = rowA * 256 + colA;
        int offB = rowB * 256 + colB;
        // Add both scrolling textures with per-channel saturation
        for (int k = 0; k < length; k++) {
            int idx = map[k];
            // Masking with 0xfefefe clears each channel's low bit, so a channel's overflow lands
            // in bit 8, 16 or 24. Subtracting carry>>8 from carry turns each such bit into 0xff
            // across the channel below, and the OR then saturates that channel. For example, blue
            // 0x80+0x90 = 0x110, and 0x100-0x1 = 0xff.
            int sum = (texA[idx + offA & 0xffff] & 0xfefefe)
                    + (texB[idx + offB & 0xffff] & 0xfefefe);
            int carry = sum & 0x1010100;
            buffer[k] = carry - (carry >> 8) | sum;
        }
        rowA += 2;
        colA++;
        rowB -= 2;
        colB--;
    }

    /**
     * For each cell of the 200x112 grid, scales the distance from (100,56) by 2.15, turns it into
     * an angle with atan2 and multiplies by 64. This gives coordinates of about 27 to 172: x=100
     * gives atan2(100,0) = π/2 and u=100, while x=0 gives atan2(100,215) ≈ 0.435 and u=27. The
     * addition binds before the mask, so v*256+u is packed and then cut to 16 bits.
     */
    private void buildLookup(int[] table) {
        int halfW = width / 4;
        int halfH = height / 4;
        int index = 0;
        for (int y = 0; y < height / 2; y++)
            for (int x = 0; x < width / 2; x++) {
                double fx = (halfW - x) * 2.15;
                int angX = (int) (Math.atan2(halfW, fx) * 64.0D);
                double fy = (halfH - y) * 2.15;
                int angY
                    = (int) (Math.atan2(halfH, fy) * 64.0D);
                table[index++] = angY * 256 + angX & 0xffff;
            }
    }

    private void refresh() { host.redraw(); }

    private Image loadImage(String name) {
        return host.loadImage(name);
    }
}
