/*
 * Collects RenderItem spans in an ObjectPool and draws them all onto one PixelBuffer. The add
 * methods reuse the item at items[count], calling grow first when count reaches capacity.
 */
package apex10;

import apex5.ObjectPool;

public class RenderQueue extends ObjectPool
{
	/**
	 * These mode values are the ones RenderItem.draw tests; any other value draws nothing.
	 */
	public static final int MODE_AVERAGE = 1;
	public static final int MODE_ADD = 2;


	public RenderQueue(int initCap, int incrCap) {
		super(initCap, incrCap);
	}


	public final void reset()
	{
		clear();
	}


	public final Object create()
	{
		return new RenderItem();
	}


	public void addBitmap(IntBitmap bitmap, int x, int width, int u, int deltaU, int mode)
	{
		if (count >= capacity) {
			grow();
		}

		RenderItem item = (RenderItem)(items[count]);
		count++;
		item.setBitmap(bitmap, x, width, u, deltaU, mode);
	}


	public void addIndexed(IndexedBitmap indexed, int x, int width, int u, int deltaU, int mode)
	{
		if (count >= capacity) {
			grow();
		}

		RenderItem item = (RenderItem)(items[count]);
		count++;
		item.setIndexed(indexed, x, width, u, deltaU, mode);
	}


	public void addColor(int x, int width, int color, int mode)
	{
		if (count >= capacity) {
			grow();
		}

		RenderItem item = (RenderItem)(items[count]);
		count++;
		item.setColor(x, width, color, mode);
	}


	public void render(PixelBuffer target)
	{
		if (count == 0) {
			return;
		}

		// Draws from the last added to the first, so the first-added span is applied last and gets
		// the largest share when averaging.
		for (int i = count - 1; i >= 0; i--) {
			((RenderItem)(items[i])).draw(target);
		}
	}
}
