package apex;

import apex1.mb;
import apex1.sb;

import apex10.ec;
import apex10.nb;

import java.awt.Image;

public class LogoScene
{
    private static final int WIDTH = 400;
    private static final int HEIGHT = 225;

    private nb engine;
    private DemoApplet demo;
    private mb outlineTexture;
    private sb outlineMaterial;
    private ec logoTexture;
    private WarpLines renderer;
    private long startTime;
    private int frame;

    /**
     * init() runs here, so both textures are loaded and the renderer exists as soon as
     * construction returns.
     */
    public LogoScene(nb iCanvas, DemoApplet demo)
    {
        engine = iCanvas;
        this.demo = demo;
        init();
    }

    public void init()
    {
        frame = 0;
        // If a load fails, only a message is printed and that field stays null. The renderer is
        // still built with whatever was loaded.
        outlineMaterial = new sb(16777215, 0);

        try
        {
            outlineTexture = new mb(demo.loadImage("data/LogoOutline1.gif"), outlineMaterial);
        }
        catch(Exception e)
        {
            System.out.println("Couldn't load texture..");
        }

        try
        {
            logoTexture = new ec(demo.loadImage("data/Logo1d.jpg"));
        }
        catch(Exception e)
        {
            System.out.println("Couldn't load texture..");
        }

        renderer = new WarpLines(engine, outlineTexture, logoTexture);
    }

    public void run()
    {
        startTime = System.currentTimeMillis();

        // Loops until the clock passes demo.startTime plus 53000 ms. If that time has already passed,
        // the body never runs.
        while(System.currentTimeMillis() < demo.startTime + DemoApplet.TIME_2)
        {
            // On every pass, logoTexture.Ѓ is copied into engine.pixels before renderer.update() is called.
            // If the logo failed to load, this line throws.
            System.arraycopy(logoTexture.Ѓ, 0, engine.pixels, 0, logoTexture.Ѓ.length);
            renderer.update();
            demo.redraw();
        }

        // Dropping the references after the loop lets the textures and renderer be garbage
        // collected once nothing else holds them.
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
