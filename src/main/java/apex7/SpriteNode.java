/*
 * A render-list entry for a screen rectangle: drawing it sends the corner x1, y1, the absolute
 * width and height, and its frames to the engine's draw queue.
 */
package apex7;

import apex10.IntBitmap;

import apex4.Vector3f;

import apex8.Face;
import apex8.Engine;

public class SpriteNode extends Face {
    public int x1, y1;
    public int x2, y2;
    public int depth;
    public IntBitmap[] sprites;

    public final int getMaxDepth() {
        return depth;
    }

    public boolean isVisibleFrom(Vector3f position) {
        return true;
    }

    public void computeNormal() {
    }

    public void draw() {
        Engine.drawQueue.addSpread(x1, y1, Math.abs(x2 - x1), Math.abs(y2 - y1), sprites);
    }
}
