/*
 * Runs a damped ripple simulation on a 256x256 height grid and uses it to distort a texture every
 * frame. step drops a random impulse into the grid, propagate advances the wave, and render
 * offsets texel lookups by the heights into the out bitmap whose pixels init handed to the
 * raycaster. run then draws the raycast result and an additive overlay into the buffer until the
 * parent's deadline.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.Image;

public class Water
{

	private PixelBuffer buffer;
	private IntBitmap t1;
	private IntBitmap t2;
	private IntBitmap out;
	private FoggedPlaneRaycaster wFX;
	private Surface screen;
	private RleBitmap sc1;

	private float heights_a[];
	private float heights_b[];
	private float velocity[];

	private float heights[];
	private float oldheights[];

	private long sTime;
	private int frames;

	private static final int WIDTH = 400;
	private static final int HEIGHT = 225;

	private DemoApplet parent;

	public Water(PixelBuffer backBuffer, Surface surface, DemoApplet par)
	{

		parent = par;
		buffer = backBuffer;
		screen = surface;

		init();
	}

	public void init()
	{
		frames = 0;
		t1 = new IntBitmap(parent.loadImage("data/waterplane1a.jpg"));

		t2 = new IntBitmap(parent.loadImage("data/waterplane1b.jpg"));
		out = new IntBitmap(256, 256);

		sc1 = new RleBitmap(new IntBitmap(parent.loadImage("data/waterplane1c.jpg")));

		wFX = new FoggedPlaneRaycaster(out.pixels, t1.pixels, 400, 225);

		heights_a = new float[256 * 256];
		heights_b = new float[256 * 256];
		velocity = new float[256 * 256];

		heights = heights_a;
		oldheights = heights_b;

	}

	public void run()
	{
		sTime = System.currentTimeMillis();

		// Loops until 66000 ms after parent.startTime, then releases its textures and effect. init must
		// run again before step or run is reused.
		while (System.currentTimeMillis() < parent.startTime + DemoApplet.TIME_3)
		{
			step();
			// Compute effect
			wFX.render(buffer.pixels);

			Sprites.drawSpriteAdditive(sc1, buffer, 0, 0);

			frames++;
			refresh();
		}

		t1 = null;
		t2 = null;
		out = null;
		wFX = null;
		sc1 = null;
	}

	private void step()
	{
		if (heights == heights_a)
		{
			heights = heights_b;
			oldheights = heights_a;
		} else
		{
			heights = heights_a;
			oldheights = heights_b;
		}

		int dropsize = 1;
		// With dropsize 1, x and y stay within 1..253, off the border rows and columns; the
		// impulse lies between -2560 and 2560.
		int x = (int) (Math.random() * 24543) % (256 - (dropsize + 2)) + 1;
		int y = (int) (Math.random() * 23543) % (256 - (dropsize + 2)) + 1;

		int yp;

		for (int j = 0; j < (dropsize); j++)
		{
			yp = (y + j) << 8;
			for (int i = 0; i < (dropsize); i++)
			{
				heights_a[yp + (x + i)] = 256 * ((float) Math.random() - 0.5f)
						* 20;
			}
		}

		// propagate the water
		propagate();

		render();

	}

	/**
	 * Reads only heights_a and writes heights_b, so every neighbour read sees the previous step;
	 * border cells of heights_b are never written, stay 0 and are copied back. Example: a lone
	 * height 100 with zero velocity steps by -168 to become -68, while each neighbour steps by
	 * +42.
	 */
	private void propagate()
	{
		float a1;
		float a2;

		int n = 1;

		for (int q = n; q < (256 - 1); q++)
		{
			int yp = q * 256 + n;
			for (int p = n; p < (256 - 1); p++)
			{

				a1 = heights_a[yp];
				a2 = velocity[yp] + (0.42f)
						* (heights_a[yp - 1] + heights_a[yp + 1]
								+ heights_a[yp - 256] + heights_a[(yp) + 256] - a1 * 4.0f);
				velocity[yp] = a2 * .92f;
				a1 = a1 + a2;
				heights_b[yp++] = a1;
			}
		}
		System.arraycopy(heights_b, 0, heights_a, 0, heights_a.length);
	}

	private void render()
	{
		int[] d = out.pixels;
		int[] e = t2.pixels;
		int i = 65536;

		while (i-- > 0)
		{
			// The quarter height wrapped to 0..255 shifts the lookup forward along the texture; a
			// height of 40 at pixel 1000 reads texel 1010, and negative heights wrap to large
			// shifts.
			d[i] = e[((int) oldheights[i] >> 2 & 255) + i & 65535];

		}
	}

	private void refresh()
	{
		parent.redraw();
	}

	private Image loadImage(String name)
	{
		return parent.loadImage(name);
	}

}
