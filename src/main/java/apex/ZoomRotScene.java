/*
 * Draws a rotating, zooming, bilinear-filtered texture across the whole 400×225 screen each frame
 * until the host's clock passes TIME_6. drawFrame turns angle and phase into four rotated corners
 * in 16.16 texel coordinates. drawQuad walks the left and right edges down the rows, and drawStrip
 * samples the texture along each row, averaging every sample with the pixel already there. run
 * then adds the overlay, redraws, and drops both images when time runs out.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.Image;

public class ZoomRotScene {
    private PixelBuffer screen;
    private int width;
    private int height;

    private IntBitmap envMap;

    private RleBitmap transMap;

    private Surface surface;

    /**
     * angle grows by 0.046 per frame in drawFrame; phase shrinks by 0.05 per frame in run, and the
     * zoom is 2·sin(phase).
     */
    private float angle;
    private float phase;
    private long startTime;
    private int frameCount;

    private DemoApplet host;

    public ZoomRotScene(PixelBuffer screen, Surface surface, DemoApplet host) {
        this.screen = screen;
        this.surface = surface;
        this.host = host;
        this.init();
    }

    public void init() {
        this.width = 400;
        this.height = 225;
        this.envMap = new IntBitmap(this.host.loadImage("data/zoomrot1.jpg"));
        this.transMap = new RleBitmap(new IntBitmap(this.host.loadImage("data/zoomrot2.jpg")));
        this.angle = 0.0F;
        this.phase = 1.0F;
    }

    private Image loadImage(String path) {
        return this.host.loadImage(path);
    }

    public void run() {
        this.startTime = System.currentTimeMillis();
        this.frameCount = 0;

        // The screen is never cleared here; each drawn pixel is a 50/50 mix with the previous
        // frame.
        while (System.currentTimeMillis() < host.startTime + DemoApplet.TIME_6) {
            this.drawFrame();
            Sprites.drawSpriteAdditive(this.transMap, this.screen, 0, 0);
            // phase changes after drawing, so the first frame uses phase 1 and a zoom of 2·sin(1)
            // ≈ 1.68. After about 20 frames phase drops below 0, and the zoom turns negative,
            // mirroring the square through its centre.
            this.phase = (float)((double)this.phase - 0.05);
            this.frameCount++;
            this.flip();
        }

        // After the last frame both images are null, so init has to run again before run is called
        // a second time, or drawQuad would throw on envMap.pixels.
        this.envMap = null;
        this.transMap = null;
    }

    public void flip() {
        this.host.redraw();
    }

    /** @noinspection SuspiciousNameCombination */
    void drawFrame() {
        this.angle += 0.046F;
        float zoom = (float)Math.sin((double)this.phase) * 2.0F;
        // Corners of a square with half-size 128·zoom, in texel units, ordered top-left,
        // top-right, bottom-right, bottom-left.
        float ax = -128.0F * zoom;
        float ay = -128.0F * zoom;
        float bx = 128.0F * zoom;
        float by = -128.0F * zoom;
        float cx = 128.0F * zoom;
        float cy = 128.0F * zoom;
        float dx = -128.0F * zoom;
        float dy = 128.0F * zoom;
        float sinA = (float)Math.sin((double)this.angle);
        float cosA = (float)Math.cos((double)this.angle);
        // Each corner is rotated by angle, scaled to 16.16 fixed point and offset by 8388608 (128
        // << 16), so the middle of the quad maps to texel (128, 128). With zoom 1 and angle 0, the
        // top-left corner becomes (0, 0) and the bottom-left becomes (0, 256 << 16).
        this.drawQuad(
                (int)((cosA * ax + sinA * ay) * 65536.0F) + 8388608,
                (int)((-sinA * ax + cosA * ay) * 65536.0F) + 8388608,
                (int)((cosA * bx + sinA * by) * 65536.0F) + 8388608,
                (int)((-sinA * bx + cosA * by) * 65536.0F) + 8388608,
                (int)((cosA * cx + sinA * cy) * 65536.0F) + 8388608,
                (int)((-sinA * cx + cosA * cy) * 65536.0F) + 8388608,
                (int)((cosA * dx + sinA * dy) * 65536.0F) + 8388608,
                (int)((-sinA * dx + cosA * dy) * 65536.0F) + 8388608
        );
    }

    private void drawQuad(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        int[] src = this.envMap.pixels;
        int[] dst = this.screen.pixels;
        int rows = this.height;
        // The left edge runs from corner 0 to corner 3 and the right edge from corner 1 to corner
        // 2, each stepped once per row, and integer division drops the remainder. Example: zoom 1
        // and angle 0 give dyLeft = 16777216 / 225 = 74565, about 1.14 texels per row.
        int dxLeft = (x3 - x0) / rows;
        int dyLeft = (y3 - y0) / rows;
        int dxRight = (x2 - x1) / rows;
        int dyRight = (y2 - y1) / rows;

        for(int row = 0; row < rows; ++row) {
            this.drawStrip(row * this.width, this.width, src, dst, x0, y0, x1, y1);
            x0 += dxLeft;
            y0 += dyLeft;
            x1 += dxRight;
            y1 += dyRight;
        }

    }

    private void drawStrip(int offset, int count, int[] src, int[] dst, int sx, int sy, int ex, int ey) {
        // Per-pixel step along the row; a 256-texel span over 400 pixels gives 16777216 / 400 =
        // 41943, about 0.64 texel per pixel.
        int stepX = (ex - sx) / count;
        int stepY = (ey - sy) / count;
        // One texel to the left in 16.16, wrapped by & 255, and one row up in sy >> 8, wrapped by
        // & 0xff00.
        int negX = -65536;
        int negY = -256;

        for(int k = 0; k < count; ++k) {
            // fx and fy are the top 8 bits of the fractional parts. The index u + 256·v wraps both
            // coordinates to 0–255, so every read stays within 0–65535.
            int fx = sx >> 8 & 255;
            int ifx = 255 - fx;
            int fy = sy >> 8 & 255;
            int ify = 255 - fy;
            int c00 = src[(sx >> 16 & 255) + (sy >> 8 & '\uff00')];
            int c10 = src[(sx + negX >> 16 & 255) + (sy >> 8 & '\uff00')];
            int c01 = src[(sx >> 16 & 255) + ((sy >> 8) + negY & '\uff00')];
            int c11 = src[(sx + negX >> 16 & 255) + ((sy >> 8) + negY & '\uff00')];

            // bilinear filter of the four neighbouring texels
            int c = ((((((c00 & 0xff00ff) * fx & ~0xff00ff) >> 8)
                    + (((c10 & 0xff00ff) * ifx & ~0xff00ff) >> 8) & 0xff00ff) * fy & ~0xff00ff) >> 8)
                    + ((((((c00 & 0xff00) * fx & 0xff0000) >> 8)
                    + (((c10 & 0xff00) * ifx & 0xff0000) >> 8)) * fy & 0xff0000) >> 8)
                    + ((((((c01 & 0xff00ff) * fx & ~0xff00ff) >> 8)
                    + (((c11 & 0xff00ff) * ifx & ~0xff00ff) >> 8) & 0xff00ff) * ify & ~0xff00ff) >> 8)
                    + ((((((c01 & 0xff00) * fx & 0xff0000) >> 8)
                    + (((c11 & 0xff00) * ifx & 0xff0000) >> 8)) * ify & 0xff0000) >> 8);

            // 8355711 is 0x7F7F7F: both colours are halved per channel, with the bit that shifts
            // in from the next channel masked off. The sum is therefore a 50/50 mix of the new
            // sample and the previous frame, and its top byte is 0.
            dst[offset + k] = (c >> 1 & 8355711) + (dst[offset + k] >> 1 & 8355711);
            sx += stepX;
            sy += stepY;
        }

    }
}
