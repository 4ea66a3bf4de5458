/*
 * Draws a textured tunnel by table lookup. A per-pixel table packs a depth value in its high byte
 * and an angle about the centre in its low byte. Each frame both texture offsets advance, alpha
 * halves the previous frame and adds one texture, and alpha2 adds a second on top; the scroller
 * and tBack are then drawn to the surface and a redraw is requested. For the first 1.5 seconds a
 * shrinking value is also passed to darken, after which the loop runs forever.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.Image;

public class Tunnel
{
	private PixelBuffer buffer;
	private Surface screen;

	private IntBitmap tSide;
	private IntBitmap tNAT;
	private IntBitmap tBack;
	private TextScroller text;

	private int x1;
	private int y1;
	private int[] colourBank;
	private float f;
	private int maxy;
	/**
	 * One packed 16-bit texture index per pixel in row order; the same index is used for
	 * buffer.pixels, so the buffer needs at least WIDTH*HEIGHT entries.
	 */
	private int distances[];
	
	/**
	 * Scroll offsets per texture; the x part shifts the angle byte and the y part, scaled by 256,
	 * shifts the depth byte.
	 */
	private int tside_x;
	private int tside_y;
	private int tnat_x;
	private int tnat_y;
	
	private DemoApplet parent;
	private int alpha;

	private static final float aa = 230;
	private static final int WIDTH = 400;
	private static final int HEIGHT = 225;
	
	private String scrollText = "Hello and welcome... You have been watching our finest production so far. Apex is a 100% pure java (platform independent) demo. It was released at The Party 1998 held in Aars, Denmark. Here are some more detailed credits: All the main coding was done by Kelvor (as usual), the two metaballs parts were coded by Fluxmonk, the particles and the Apex titel with the 'laser beams' effect were coded by Pixelhawk, the graphics were created by me and both tunes were composed by Fluxmonk. And now the greetings part of this scroll... I greet the following people in no order: QvR/GFX Zone, hey! the site would be only half as good without you! :) Brisko/Pulse - dzieki za wywiad, po TP wysle Ci caly kompakt z GFXZ :)Umbrix/Imphobia - thanks for your help when we looked for a new site :), pwz/inf&flimo/inf - BIG thanks to you guys for letting the GFXZ in on your server :), KVB - haaber vi ses til TP. Er du ved at lave en Wild demo? Milo - hello! Otto - will you get back? Quibbler - ses vi til TP? Frostbit/Hornet - will we see eachother again? Nightrun/Scoopex - how is the CD project going? .. no time for more writing as we are very close to the deadline now. I should greet everybody who is reading this from Kelvor as he won't be able to write his scroller...                         ....ok  this part of the scroller was written about 1 day before the deadline, here it goes : A bit about the production of this demo. Well, most parts(code) were done a good while before TP. Kelvor sent me half of the parts about one week before TP so I could make some cool graphics. The last two days before the deadline, Kelvor and me sat at my place putting the demo together. Fluxmonk was composing at the same time and sending us frequent updates of his work. We both did heck of a lot twisting to make the demo look as good as possible and we are very happy with the final results :) The last two weeks had been quite hard for me. While putting finishing touches on my pic for the trace compo(Suburbs 2100). I was also making graphics and scenes for the INF PC demo and started working on this one as well. Lots of work.. Fluxmonk wants to start coding javademos, which is great! His metaballs ruleS! Let's hope we'll see lot's of cool stuff from him soon :) I'm also working on my first slideshow now, and hope to finish it before The Gathering'99. For all of you raytracers out there here is some info you may find interesting about my trace compo pic, Suburbs 2100. It was done over  a 3 weeks period, working 8-14 hours almost every day. The pic is not exactly finished, as I wanted to add a great city in the background behind the 'train bridge', also many textures should be better, but I ran out of time... Anyway, the scene consists of over 1 500 000 faces (all cabels are splines), over 8000  objects. There are more than 20 light sources in there both raytraced and shadow mapped, some 80+ textures/mapps in total, maybe 6 materials. Everything was ofcourse modelled by myself in MAX2, the same goes for 95% of the  textures which were drawn in Photoshop. Look out for a new kick ass trace at TG'99 :)  Don't forget to check our homepage at: http://www.demogroup.example/home/      And always remember : AMIGA FREAKS DO IT BETTER!              ";
	
	public Tunnel(PixelBuffer backBuffer, Surface surface, int alp, DemoApplet par)
	{
		buffer = backBuffer;
		screen = surface;
		parent = par;
		alpha = alp;

		init();
	}

	public void init()
	{
		tSide = new IntBitmap(parent.loadImage("data/f_side.jpg"));
		tNAT = new IntBitmap(parent.loadImage("data/f_nat.jpg"));
		tBack = new IntBitmap(parent.loadImage("data/f.jpg"));

		buildDist();

		text = new TextScroller(scrollText);
	}

	private void buildDist()
	{
		distances = new int[WIDTH * HEIGHT];

		int count = 0;

		for (int y = 0; y < HEIGHT; y++)
		{
			for (int x = 0; x < WIDTH; x++)
			{
				fillDist(x, y, count);
				count += 1;
			}
		}
	}

	/**
	 * Worked case for (200,12): distance 100, f = 1, angle 63, dist 111, so the entry is
	 * 111*256+63 = 28479. At the exact centre the division is 0/0, giving NaN, which the int cast
	 * turns into 0.
	 */
	private void fillDist(int x, int y, int pos)
	{
		// f is the vertical offset over the radius, between -1 and 1, so the scaled angle stays
		// within -63..63.
		float f = ((112 - y) / distance(x, y));
		int dist = (int) (1.1130434F * distance(x, y));

		// 200 / PI
		int angle = (int) (f * 63.661976F);

		// Right of centre the angle is negated and 128 subtracted, so the left half uses angle
		// bytes near 0 and the right half bytes near 128, instead of the two halves mirroring each
		// other.
		if (x < 200)
			distances[pos] = (dist * 256 + angle) & 65535;
		else
			distances[pos] = (dist * 256 - angle - 128) & 65535;
	}

	private float distance(int x, int y)
	{
		return (float) Math.sqrt((x - 200) * (x - 200) + (y - 112)
				* (y - 112));
	}

	// Saturating add of the halved buffer and the texel
	private void alpha ( int offset, IntBitmap ass )
	{
		int i = distances.length;
		int pang;
		int aDist;
		
		// The offset is added to the packed value before masking, so a carry out of the angle byte
		// spills into the depth byte and both wrap within 65536 texels.
		while ( i-- > 0 )
		{
			pang = ( distances[i] + offset ) & 65535;
			// Shifting right then masking with 8355711 halves each channel without bits leaking in
			// from its neighbour; clearing each channel's low bit leaves room for its carry.
			aDist = (buffer.pixels[i] >> 1 & 8355711 & 16711422) + (ass.pixels[pang] & 16711422);
			// The carry bits above each channel, minus themselves shifted down a byte, become 255
			// in every overflowed channel; ORing that in clamps the channel to full.
			buffer.pixels[i] = (aDist & 16843008) - ((aDist & 16843008) >> 8) | aDist;			
		}
		
	}
	
	// Saturating add of the buffer and the texel
	private void alpha2 ( int offset, IntBitmap ass )
	{
		int i = distances.length;
		int pang;
		int aDist;
		
		while ( i-- > 0 )
		{
			pang = ( distances[i] + offset ) & 65535;
			aDist = (buffer.pixels[i] & 16711422) + (ass.pixels[pang] & 16711422);
			buffer.pixels[i] = (aDist & 16843008) - ((aDist & 16843008) >> 8) | aDist;			
		}
		
	}
	
		
	public void run()
	{
		tnat_y = 0;
		tnat_x = 0;
		
		tside_x = 0;
		tside_y = 0;
		
		// Fading overlay during the first 1.5 seconds
		long time = System.currentTimeMillis();
		
		while ( ( System.currentTimeMillis() - time ) < 1500 )
		{
			// The local aa hides the class constant; it starts at 255 and falls about 17 per 100
			// ms, nearing 0 as the loop ends, and the same value is used for all three channels
			// passed to darken.
			int aa = (255 - (int)((System.currentTimeMillis() - time)*.17f));
			
			tside_x += 5;
			tside_y -= 3;
			
			tnat_x -= 2;
			tnat_y += 7;
			
			alpha( tside_y*256 + tside_x, tSide);
			alpha2( tnat_y*256 + tnat_x, tNAT);
			
			// Three steps per frame set the scroll speed; the scroller is drawn at y 215 before
			// tBack is added.
			text.step();
			text.step();
			text.step();
			
			screen.drawCopy( 0, 215, text );
			screen.drawAdd( 0, 0, tBack );
			int faded = Math.min(255, aa);
			screen.darken( ( faded << 16 ) + ( faded << 8 ) + faded );
			refresh();			
		}
		
		// No exit condition, so run never returns once the fade ends.
		while ( true )
		{
			tside_x += 5;
			tside_y -= 3;
			
			tnat_x -= 2;
			tnat_y += 7;
			
			alpha( tside_y*256 + tside_x, tSide);
			alpha2( tnat_y*256 + tnat_x, tNAT);

			text.step();
			text.step();
			text.step();
			
			screen.drawCopy( 0, 215, text );
			screen.drawAdd( 0, 0, tBack );
			refresh();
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
