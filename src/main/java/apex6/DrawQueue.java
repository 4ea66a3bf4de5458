/*
 * Collects sprite draws as screen rectangles in parallel arrays and renders them to the surface
 * with scaled additive drawing on flush. addSpread turns one start point into a line of sprites
 * through the buffer centre, and enqueue records each one, dropping entries past capacity. Entries
 * stay queued after flush until clear() resets the count.
 */
package apex6;

import apex.Surface;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex7.SpriteNode;

public class DrawQueue {
    private int[] xs;
    private int[] ys;
    private int[] x2s;
    private int[] y2s;
    private IntBitmap[] sprites;
    private SpriteNode[] nodes;
    private int count, capacity;
    private int width, height, halfWidth, halfHeight;
    private Surface surface;

    /**
     * Shares the pixel buffer's aux array; addSpread indexes it as y * width + x, so it needs one
     * entry per pixel.
     */
    private int[] occupied;

    public DrawQueue(int size, PixelBuffer buffer, Surface surface) {
        occupied = buffer.aux;

        this.surface = surface;
        capacity = size;
        count = 0;

        width = buffer.bitmap.width;
        height = buffer.bitmap.height;
        halfWidth = buffer.bitmap.width >> 1;
        halfHeight = buffer.bitmap.height >> 1;

        xs = new int[size];
        ys = new int[size];
        x2s = new int[size];
        y2s = new int[size];
        sprites = new IntBitmap[size];
        nodes = new SpriteNode[size];
    }

    public void addSpread(int x1, int y1, int w, int h, IntBitmap[] sprites) {
        // clip x and y values
        if (x1 < 0 || x1 >= width || y1 < 0 || y1 >= height) return;

        // skip if this screen position is already marked as occupied
        if (occupied[(y1 * width) + x1] != 0) return;

        // figure out how much to move each sprite along the way
        int count = sprites.length;
        float x = x1;
        float y = y1;
        // The end mirrors the start through the centre: width 320 and x1 = 100 give x2 = 220, and
        // five sprites step incX = 30 to centres 100 through 220.
        float x2 = halfWidth + (halfWidth - x1);
        float y2 = halfHeight + (halfHeight - y1);
        float incX = (x2 - x) / (count - 1);
        float incY = (y2 - y) / (count - 1);

        // figure out half the width and height of each sprite
        float width = w >> 1;
        float height = h >> 1;

        // add the sprites
        for (int i = 0; i < count; i++) {
            // Coordinates mark each sprite's centre, so the rectangle extends half its size each
            // way; a single sprite is drawn at the start point before any increment applies.
            enqueue((int) (x - width), (int) (y - height), (int) (x + width), (int) (y + height), sprites[i]);
            x += incX;
            y += incY;
        }
    }

    public void clear() {
        count = 0;
    }

    private void enqueue(int x1, int y1, int x2, int y2, IntBitmap sprite) {
        if (count >= capacity) return;

        xs[count] = x1;
        ys[count] = y1;
        x2s[count] = x2;
        y2s[count] = y2;
        sprites[count] = sprite;
        count++;
    }

    public void flush(PixelBuffer buffer) {
        // render the queued sprites directly
        if (count == 0) return;
        for (int i = 0; i < count; i++) {
            surface.drawScaledAdd(sprites[i], xs[i], ys[i], x2s[i], y2s[i]);
        }
    }
}
