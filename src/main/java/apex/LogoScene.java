/*
 * Plays the logo scene: init loads an outline image and a logo image, and run repeatedly copies
 * the logo into the shared screen buffer, lets WarpLines draw over it and asks the applet to
 * redraw until the demo clock reaches its end time. The constructor calls init, so the images are
 * ready before run, and run drops them when it ends.
 */
package apex;

import apex1.Texture8;
import apex1.Palette;

import apex10.IntBitmap;
import apex10.PixelBuffer;

import java.awt.Image;

public class LogoScene
{
    private static final int WIDTH = 400;
    private static final int HEIGHT = 225;

    private PixelBuffer screen;
    private DemoApplet demo;
    private Texture8 outlineTexture;
    private Palette outlineMaterial;
    private IntBitmap logoTexture;
    private WarpLines renderer;
    private long startTime;
    private int frame;

    public LogoScene(PixelBuffer screen, DemoApplet demo)
    {
        this.screen = screen;
        this.demo = demo;
        init();
    }

    public void init()
    {
        frame = 0;
        outlineMaterial = new Palette(16777215, 0);

        // A failed load only prints a message and leaves the field null, and WarpLines is still
        // built with whatever did load.
        try
        {
            outlineTexture = new Texture8(demo.loadImage("data/LogoOutline1.gif"), outlineMaterial);
        }
        catch(Exception e)
        {
            System.out.println("Couldn't load texture..");
        }

        try
        {
            logoTexture = new IntBitmap(demo.loadImage("data/Logo1d.jpg"));
        }
        catch(Exception e)
        {
            System.out.println("Couldn't load texture..");
        }

        renderer = new WarpLines(screen, outlineTexture, logoTexture);
    }

    public void run()
    {
        startTime = System.currentTimeMillis();

        // Loops until the clock passes demo.startTime plus 53000 ms. If that time has already passed,
        // the body never runs.
        while(System.currentTimeMillis() < demo.startTime + DemoApplet.TIME_2)
        {
            // On every pass, logoTexture.pixels is copied into screen.pixels before renderer.update() is called.
            // If the logo failed to load, this line throws.
            System.arraycopy(logoTexture.pixels, 0, screen.pixels, 0, logoTexture.pixels.length);
            renderer.update();
            demo.redraw();
        }

        // Clearing these references lets the images and renderer be garbage-collected once the
        // scene ends, so calling run again without init would throw.
        outlineTexture = null;
        outlineMaterial = null;
        logoTexture = null;
        renderer = null;
    }

    private void tick()
    {
        demo.redraw();
    }

    private Image loadImage(String s)
    {
        return demo.loadImage(s);
    }
}
