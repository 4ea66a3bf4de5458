package apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apex10.Renderer;
import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex8.Engine;
import apex8.Camera;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

/** The credits (CreditsScene), the hall (Scene) and the greetings (GreetingsScene), built as DemoApplet.intro builds them. */
public class PartsTest
{
	/** Thrown by the frame hook to leave a part early. */
	private static class Stop extends RuntimeException
	{
	}

	private DemoApplet demo;
	private int[] pixels;
	/** Asked at every frame the part shows (DemoApplet.redraw); true ends the part. */
	private BooleanSupplier stopAt = () -> false;

	@Before
	public void setUp() throws Exception
	{
		demo = new DemoApplet(new FrontPanel(TestHost.applet(DemoApplet.class)))
		{
			public void redraw()
			{
				if (stopAt.getAsBoolean())
					throw new Stop();
			}
		};
		demo.init();
		pixels = ((PixelBuffer) field("buffer")).pixels;
	}

	/** After the 2 s fade-in: the torus fills the screen, the backdrop logo is added over it. */
	@Test
	public void creditsShowTheTorusAndTheBackdrop() throws Exception
	{
		CreditsScene part = new CreditsScene((PixelBuffer) field("buffer"), (Renderer) field("renderer"), (Engine) field("viewport"), (Surface) field("surface"),
				(Camera) field("camera"), demo);
		long end = System.currentTimeMillis() + 2100;
		// Stops after a frame that began past the fade-in, however long the frames take.
		long[] frameStart = { 0 };
		stopAt = () ->
		{
			boolean past = frameStart[0] > end;
			frameStart[0] = System.currentTimeMillis();
			return past;
		};
		try
		{
			part.play();
		}
		catch (Stop expected)
		{
		}
		int torus = texel("data/textures/apextorus.jpg");
		assertTrue(count(torus) > 20000);
		assertTrue(count(add(torus, texel("data/apex1.gif"))) > 1000);
	}

	/** The hall's meshes cover the frame; a lens flare (additive, opaque alpha) shows within one orbit. */
	@Test
	public void hallShowsItsMeshesAndALensFlare() throws Exception
	{
		Scene part = new Scene((PixelBuffer) field("buffer"), (Renderer) field("renderer"), (Camera) field("camera"),
				(Engine) field("viewport"), (Surface) field("surface"), demo);
		stopAt = () -> count(0xff000000, 0xff000000) > 0;
		demo.startTime = System.currentTimeMillis() - 125900 + 20000;
		boolean flare = false;
		try
		{
			part.run();
		}
		catch (Stop expected)
		{
			flare = true;
		}
		assertTrue(flare);
		int hall = 0;
		String[] names = { "floor_light", "floor_shadow3", "loft", "pillar1", "pillar3_front", "pillars-back", "pool",
				"side_dark2", "side_light1", "side_light2", "side_light1_2", "sky", "env" };
		for (String name : names)
			hall += count(texel("data/textures/" + name + ".jpg"));
		assertTrue(hall > 45000);
	}

	/** The tunnel (both textures added) fills the frame, particles brighten it, the greeting is tinted in at (30, 160). */
	@Test
	public void greetingsDrawTunnelParticlesAndGreeting() throws Exception
	{
		GreetingsScene part = new GreetingsScene((PixelBuffer) field("buffer"), (Surface) field("surface"), demo);
		demo.startTime = System.currentTimeMillis() - 156600 + 2300;
		part.run();
		int tunnel = add(texel("data/twang1.jpg"), texel("data/twang2.jpg"));
		int particles = 0;
		for (int i = 0; i < 160 * 400; i++)
			if (pixels[i] != tunnel)
				particles++;
		assertTrue(count(tunnel) > 20000);
		assertTrue(particles > 100);
		assertEquals(0xff, pixels[160 * 400 + 30] >>> 24);
		assertEquals(0xff, pixels[209 * 400 + 329] >>> 24);
		assertEquals(0, pixels[160 * 400 + 29] >>> 24);
	}

	/** A particle adds its colour to a 2x2 block, each channel saturating; off screen it draws nothing and returns 0. */
	@Test
	public void particleAddsSaturatingOrIsCulled()
	{
		int[] frame = new int[90000];
		frame[112 * 400 + 200] = 0xf00010;
		Particle p = new Particle();
		p.z = 1;
		p.life = 5;
		p.color = 0x200020;
		assertEquals(4, p.draw(frame));
		assertEquals(0x1ff0030, frame[112 * 400 + 200]);
		assertEquals(0x200020, frame[113 * 400 + 201]);

		int[] before = frame.clone();
		p.x = 2;
		assertEquals(0, p.draw(frame));
		assertArrayEquals(before, frame);
	}

	private Object field(String name) throws Exception
	{
		Field f = DemoApplet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(demo);
	}

	private int texel(String name)
	{
		return new IntBitmap(demo.loadImage(name)).pixels[0];
	}

	private int count(int colour)
	{
		return count(colour, 0xffffffff);
	}

	private int count(int colour, int mask)
	{
		int n = 0;
		for (int pixel : pixels)
			if ((pixel & mask) == colour)
				n++;
		return n;
	}

	/** The per-channel saturating add that the additive layers use. */
	private static int add(int a, int b)
	{
		int sum = (a & 0xfefefe) + (b & 0xfefefe);
		int carry = sum & 0x1010100;
		return carry - (carry >> 8) | sum;
	}
}
