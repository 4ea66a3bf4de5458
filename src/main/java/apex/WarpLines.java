/*
 * Draws additive lines from every map pixel whose value is 0 outward across a 400x225 frame. The
 * constructor records each such pixel as an (x, y) pair and builds a colour ramp. Each update
 * draws one clipped line per pair, pointing away from a centre that wanders by up to 96 pixels.
 * The ramp is blended into either the surface pixels or a private buffer, depending on mode. In
 * mode 0, update also moves the ramp's start toward its first entry by 4 per call.
 */
package apex;

import apex1.Texture8;

import apex10.IntBitmap;
import apex10.PixelBuffer;

public class WarpLines {
    /**
     * Inclusive clip rectangle of a 400x225 frame. drawLine steps rows by the surface width.
     */
    private static final int MIN_X = 0;
    private static final int MAX_X = 399;
    private static final int MIN_Y = 0;
    private static final int MAX_Y = 224;

    private PixelBuffer surface;
    private IntBitmap sprite;
    private int unusedA;
    private int unusedB;
    private float phaseX;
    private float phaseY;
    private int pointCount;
    private int pointArrayLength;
    private int[] points;
    private int[] gradient;
    private int[] unusedArray;
    private int unusedC;
    private int[] buffer;
    private float scale = 1.0f;
    private float angle = 1.5707964f;
    /**
     * Start index into gradient for each line. Entries from 128 upward stay 0, so at 128 the lines
     * add nothing, and the ramp appears as update lowers this value.
     */
    private int offset = 128;
    private int mode;

    public WarpLines(PixelBuffer surface, Texture8 map, IntBitmap sprite) {
        this.surface = surface;
        this.sprite = sprite;
        gradient = new int[512];
        fillGradient(gradient, 1053792, 132416);
        buffer = new int[this.surface.getWidth() *
            this.surface.getHeight()];
        // Two passes over the map: the first counts the pixels equal to 0 so points can be sized
        // exactly, and the second stores each one's x and y side by side.
        int count = 0;
        for (int y = 0; y < map.getHeight(); y++)
            for (int x = 0; x < map.getWidth(); x++)
                if (map.getPixel(x, y) == 0)
                    count++;
        points = new int[count * 2];
        pointCount = count;
        pointArrayLength = count * 2;
        int index = 0;
        for (int y = 0; y < map.getHeight(); y++)
            for (int x = 0; x < map.getWidth(); x++)
                if (map.getPixel(x, y) == 0) {
                    points[index++] = x;
                    points[index++] = y;
                }
    }

    public final int getMode() { return mode; }

    public final void setMode(int mode) { this.mode = mode; }

    /**
     * Fills entries 0 to 127 with a linear ramp from one packed RGB colour toward the other,
     * stepping each channel by its difference over 127 (0.007874016). The shift is arithmetic, so
     * a falling channel keeps its negative step. Each entry is masked with 0xfefefe so drawLine's
     * carry trick stays within a channel.
     */
    private void fillGradient(int[] gradient, int from, int to) {
        float dr = ((to & 0xff0000) - (from & 0xff0000) >> 16) * 0.007874016f;
        float dg = ((to & 0xff00) - (from & 0xff00) >> 8) * 0.007874016f;
        float db = ((to & 0xff) - (from & 0xff)) * 0.007874016f;
        float r = (from & 0xff0000) >> 16;
        float g = (from & 0xff00) >> 8;
        float b = from & 0xff;
        for (int i = 0; i < 128; i++) {
            gradient[i] = ((int) r << 16) + ((int) g << 8) + (int) b & 0xfefefe;
            r += dr;
            g += dg;
            b += db;
        }
    }

    public void update() {
        // The line centre wanders by up to 96 pixels on each axis, with the two phases advancing
        // at different rates.
        int sx = (int) ( Math.sin(phaseX) * 96.0);
        int sy = (int) ( Math.sin(phaseY) * 96.0);
        phaseX += 0.08f;
        phaseY += 0.14f;
        int w = surface.getWidth();
        int h = surface.getHeight();
        float half = w >> 1;
        int centerX = (w >> 1) - sx;
        int centerY = (h >> 1) - sy;
        int i = 0;
        // Each far endpoint is the point's offset from the centre, scaled by half the width and
        // pushed by (w, h), so most lines run off the frame and get clipped. For example, point
        // (210,112) with centre (200,112) targets (2400,225), which is clipped to (399,121).
        while (i < pointArrayLength) {
            float dx = points[i] - centerX;
            float dy = points[i + 1] - centerY;
            drawLine(points[i++], points[i++],
                     (int) (dx * half + w),
                     (int) (dy * half + h));
        }
        // Only mode 0 brings the ramp in, by 4 entries per call: from 128 it reaches 0 after 32
        // updates.
        if (mode == 0) {
            offset -= 4;
            if (offset < 0) offset = 0;
        }
    }

    private void clear() {}

    /**
     * Clipping solves the line equation using the deltas of the unclipped segment, with integer
     * division, so clipped ends are truncated toward zero. x is clipped before y, so a y clip can
     * move x again.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Clip both endpoints to the screen rectangle
        if (x1 < MIN_X) {
            y1 = - x2 * dy / dx + y2;
            x1 = MIN_X;
        } else if (x1 > MAX_X) {
            y1 = (MAX_X - x2) * dy / dx + y2;
            x1 = MAX_X;
        }
        if (x2 < MIN_X) {
            y2 = - x1 * dy / dx + y1;
            x2 = MIN_X;
        } else if (x2 > MAX_X) {
            y2 = (MAX_X - x1) * dy / dx + y1;
            x2 = MAX_X;
        }
        if (y1 < MIN_Y) {
            x1 = - y2 * dx / dy + x2;
            y1 = MIN_Y;
        } else if (y1 > MAX_Y) {
            x1 = (MAX_Y - y2) * dx / dy + x2;
            y1 = MAX_Y;
        }
        if (y2 < MIN_Y) {
            x2 = - y1 * dx / dy + x1;
            y2 = MIN_Y;
        } else if (y2 > MAX_Y) {
            x2 = (MAX_Y - y1) * dx / dy + x1;
            y2 = MAX_Y;
        }
        int spanX = x2 - x1;
        int spanY = y2 - y1;
        int[] gradient = this.gradient;
        int offset = this.offset;
        int[] pixels = surface.pixels;
        int[] target;
        // Mode 0 blends straight into the visible pixels; any other mode blends into the private
        // buffer.
        if (mode == 0)
            target = surface.pixels;
        else
            target = buffer;
        // Deltas are doubled so the error term can start at half a step without fractions. A
        // stride of plus or minus the width moves one row.
        int stepX, absX2, stride, absY2;
        if (spanX >= 0) {
            stepX = 1;
            absX2 = spanX << 1;
        } else {
            stepX = -1;
            absX2 = -(spanX << 1);
        }
        if (spanY >= 0) {
            stride = surface.getWidth();
            absY2 = spanY << 1;
        } else {
            stride = -surface.getWidth();
            absY2 = -(spanY << 1);
        }
        // The walk stops on reaching the end column or row, so the final endpoint is not drawn.
        // Each drawn pixel takes the next ramp entry, so the colour changes along the line.
        int px = x1;
        int index = y1 * surface.getWidth();
        int endIndex = y2 * surface.getWidth();
        // Bresenham line with additive, per-channel saturating blend
        if (absX2 > absY2) {
            // X-major case: one pixel per column, moving one row whenever the error is
            // non-negative.
            int err = absY2 - (absX2 >> 1);
            while (px != x2) {
                int color = gradient[offset++];
                int sum = (target[index + px] & 0xfefefe) + color;
                int carry = sum & 0x1010100;
                target[index + px] = carry - (carry >> 8) | sum;
                if (err >= 0) {
                    index += stride;
                    err -= absX2;
                }
                px += stepX;
                err += absY2;
            }
        } else {
            // Y-major case: one pixel per row, comparing row start indices in place of y.
            int err = absX2 - (absY2 >> 1);
            while (index != endIndex) {
                int color = gradient[offset++];
                int sum = (target[index + px] & 0xfefefe) + color;
                int carry = sum & 0x1010100;
                target[index + px] = carry - (carry >> 8) | sum;
                if (err >= 0) {
                    px += stepX;
                    err -= absY2;
                }
                index += stride;
                err += absX2;
            }
        }
    }
}
