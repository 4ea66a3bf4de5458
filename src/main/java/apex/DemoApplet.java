package apex;

import apex10.TriangleRenderer;
import apex10.Renderer;
import apex10.PixelBuffer;

import apex2.Shared;

import apex6.DrawQueue;

import apex8.Engine;
import apex8.Camera;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

/**
 * This class defines the startup applet for Apex.
 *
 */
public class DemoApplet extends Applet implements Runnable, Shared
{
		
    /**
     * The main thread.
     */
    private Thread thread;
    private Thread stopped;
    
    /**
     * The applet context.
     */
    private DemoContext context;

    /**
     * The screen buffer.
     */
    private PixelBuffer buffer;
        
    /**
     * The music.
     */
    private AudioClip music;

    /**
     * The font the text screen draws with.
     */
    private FontBitmap font;

    /**
     * Text screen.
     */
    private TextScreen textScreen;
        
    // Engine related stuff

    /**
     * The triangle renderer.
     */
    private Renderer renderer;

    /**
     * The viewport.
     */
    private Engine viewport;

    /**
     * The surface over the buffer.
     */
    private Surface surface;

    /**
     * The camera.
     */
    private Camera camera;

    /**
     * The draw queue.
     */
    private DrawQueue drawQueue;

    /**
     * The credits part.
     */
    private CreditsScene credits;

    /**
     * The logo part.
     */
    private LogoScene logo;

    /**
     * The water part.
     */
    private Water water;

    /**
     * The metaball parts.
     */
    private MetaScene metaballs;

    /**
     * The level part.
     */
    private Level level;

    /**
     * The zoom-rotate part.
     */
    private ZoomRotScene zoomRot;

    /**
     * The greetings part.
     */
    private GreetingsScene greetings;

    /**
     * The suburbs part.
     */
    private SuburbsScene suburbs;

    /**
     * The hall part.
     */
    private Scene hall;

    /**
     * The tunnel part, shown last.
     */
    private Tunnel tunnel;

    /**
     * True the demo is initializing contents.
     */
    private boolean initializing;
        
    /**
     * Set if an error occured
     */
    private boolean failed;

    /**
     * Set if user wants music.
     */
    private boolean musicOn;

        
    /**
     * The timer.
     */
    public long startTime;

    // Time in milliseconds since the demo is started!
    public static final int TIME_1 =  (45 * 1000); 
    /**
     * TIME_1 and these constants are millisecond offsets from the demo start, each larger than the
     * one before. For example, TIME_4 is 93 * 1000 + 600 = 93600 ms and TIME_10 is 259100 ms.
     */
    public static final int TIME_2 =  (53 * 1000); 
    public static final int TIME_3 =  (66 * 1000); 
    public static final int TIME_4 =  (93 * 1000) + 600; 
    public static final int TIME_5 =  (125* 1000) + 900;

    public static final int TIME_6 =  (135* 1000) + 100; 
    public static final int TIME_7 =  (156* 1000) + 600; 
    public static final int TIME_8 =  (184* 1000) + 600;
    public static final int TIME_9 =  (221* 1000) + 600; 
    public static final int TIME_10 = (259* 1000) + 100;

    /**
     * Default width.
     */
    private static final int WIDTH = 400;

    /**
     * Default height.
     */
    private static final int HEIGHT = 225;


    /**
     * Constructor for the demo applet.
     * @param context the applet context.
     */
    public DemoApplet(DemoContext context)
    {
        this.context = context;
        // The buffer must exist first, because the text screen, renderer, surface and draw queue
        // below are all built on it.
        buffer			= new PixelBuffer(WIDTH, HEIGHT);

        font		= new FontBitmap();
	
        // buffer.pixels is the same int array that fadeBuffer darkens, so the text screen and the
        // fades share one surface.
        textScreen = new TextScreen(buffer.pixels,
                                    font.glyphPixels,
                                    WIDTH,
                                    HEIGHT);

	camera = new Camera(5.0f, 1024.0f, (float)Math.PI / 3);
	buffer.allocAux();

		
        renderer		= new TriangleRenderer(buffer, 1000, 1000);
        viewport=new Engine(0,0,WIDTH,HEIGHT,camera,renderer);
        
        surface		= new Surface(buffer);

	// Init. draw queue
	drawQueue = new DrawQueue(100, buffer, surface);

	// Engine.drawQueue is static, so every Engine sees the draw queue of the most recently
	// constructed applet. It can only be set once drawQueue exists.
	Engine.drawQueue = drawQueue;
    }

        
    /**
     * These overrides route parameter and URL lookups through the supplied context instead of the
     * applet stub. This is how intro reads "music" and finds the code base for the audio clip.
     */
    public String getParameter(String s1)
    {
        return context.getParameter(s1);
    }        
    
    public URL getCodeBase()
    {
        return context.getCodeBase();
    }
    
    public URL getDocumentBase()
    {
        return context.getDocumentBase();
    }
        
        
    /**
     * Prints a line on the text screen and redraws until it is shown.
     * @param s the line to print.
     */
    private void showLine(String s)
    {
        textScreen.addLine(s);
        // This blocks the calling thread and redraws until advance() returns false; nothing else ends
        // the loop.
        while (textScreen.advance() == true)
        {
            redraw();
        }
    }

    /**
     * Called once by the browser when the applet is displayed
     * for the first time.
     */
    public void init()
    {
        Shared.SHARED.setApplet(this);

        try
        {
            // Only flags are set here. The slow loading runs later in intro on the applet's own
            // thread, so init returns quickly.
            initializing	= true;
            failed		= false;
            System.gc(); // Get some mem for init stuff
        }
        catch(Exception e)
        {
            failed = true;
        }
    }

        
    /**
     * Intro screen/initializes the demo.
     */
    private void intro()
    {
        String p = null;
		
        // Music stays off unless the "music" parameter equals "yes" ignoring case. A missing
        // value, any other value or a failed lookup leaves it off.
        musicOn = false;
		
        try 
        {
            p = getParameter("music");

            if (p != null)
            {
                if (p.equalsIgnoreCase("yes"))
                {
                    musicOn		= true;
                }
            }
        }
        catch(Exception e)
        {
        }

		
        if (musicOn == true)
        {
            System.out.println("Enabling music...");
        }
        else
        {
            System.out.println("Disabling music...");

        }
				

        try
        {
            
            showLine("            Welcome to APEX, the demo");
            showLine("");
            showLine("           Copyright 1998 PixelFarm");
            showLine("");
            showLine(" Released at The Party 1998, held in Aars/Denmark");
            showLine("");
            showLine("--------------------------------------------------");
            showLine("");
            showLine(" Please hang on while initializing...");
            showLine("");
            showLine("");
					
            showLine(" part 01 of 11...");
            
            if (musicOn == true)
            {
                try
                {
                    // A failed load leaves music null, and the main loop then skips playback.
                    music = context.getAudioClip
                        (getCodeBase(), "data/goa.au");    
                }
                catch(Exception e)
                {
                    System.out.println("Music not loaded!");
                }
            }

            // *****************************************************
            // * Create credits
            // *****************************************************
            showLine(" part 02 of 11...");
					
            credits = new CreditsScene(buffer,
                                          renderer,
                                          viewport,
                                          surface,
                                          camera,
                                          this);
            // The collector runs after each part so memory freed while building one part is
            // reclaimed before the next is built.
            System.gc();
            
            // *****************************************************
            // * Create logo
            // *****************************************************
            showLine(" part 03 of 11...");
            logo = new LogoScene(buffer, this);
            System.gc();

            
            // *****************************************************
            // * Create water
            // *****************************************************
            showLine(" part 04 of 11...");
            water = new Water(buffer, surface, this);
            System.gc();


            // *****************************************************
            // * Create metaballs
            // *****************************************************
            showLine(" part 05 of 11...");
            metaballs = new MetaScene(buffer, surface, this);
            System.gc();

            // *****************************************************
            // * Create level
            // *****************************************************
            showLine(" part 06 of 11...");
            level = new Level(buffer,
                                         renderer,
                                         viewport,
                                         surface,
                                         camera,
                                         this);
            System.gc();

            // *****************************************************
            // * Create zoom-rotate
            // *****************************************************
            showLine(" part 07 of 11...");
            zoomRot = new ZoomRotScene(buffer, surface, this);
            System.gc();
	    
            // *****************************************************
            // * Create greetings
            // *****************************************************
            showLine(" part 08 of 11...");
            greetings= new GreetingsScene(buffer, surface, this);
            System.gc();

            // *****************************************************
            // * Create suburbs
            // *****************************************************
            showLine(" part 09 of 11...");
            
            suburbs = new SuburbsScene(buffer, surface, this);
            System.gc();

            // *****************************************************
            // * Create hall
            // *****************************************************
            showLine(" part 10 of 11...");
            hall = new Scene(buffer,
                                        renderer,
                                        camera,
                                        viewport,
                                        surface,
                                        this);
            System.gc();

            // *****************************************************
            // * Create tunnel
            // *****************************************************
            showLine(" part 11 of 11...");
            tunnel = new Tunnel(buffer, surface, 1, this);
            System.gc();

            showLine("");
            showLine(" Initialization done.");
	
            showLine("");
            showLine(" Ready to rape your mind!");
				
        }
        catch(Exception e)
        {
            // Any failure while building a part skips the remaining parts, and run then shows only
            // the error screen.
            failed = true;
        }

        // This is cleared even after a failure, so a later start never repeats intro.
        initializing = false;	
    }

    /**
     * Kicks off the applet.<br>
     * Called when the applet is started.
     */
    public void start()
    {
        // A new thread is made on every start. By then initializing is false, so the new run goes
        // straight past intro.
        thread = new Thread(this);
        thread.start();
    }

    
    /**
     * Stop the running of the applet.
     */
    public void stop()
    {
        // Stop music
        if (music != null)
        {
            music.stop();
        }	    
		
        // The running thread ends itself at its next redraw, never inside AWT.
        stopped = thread;
        // Clearing the field is what ends the while (thread != null) loops in run.
        thread = null;
    }

    /**
     * Pause for a specified length of time.
     * @param ms milliseconds to pause for.
     */
    public void pause(long ms)
    {
        try
        {
            // Thread.sleep is static, so this pauses whichever thread calls pause, not necessarily
            // thread.
            thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Statically bound to a thread.<br>
     * The thread bound to this calls the run methods of other implementors.
     */
    public void run()
    {	
        // Check for error
        if (failed == true)
        {
            System.out.println("Error!");
            
            // After a failure the thread idles in 100 ms steps until stop clears the field,
            // leaving the error screen up.
            while(thread != null)
            {
                try
                {
                    thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                }
            }
            
            return; // exit
        }
        
        repaint();
        pause(500);	    
        
        // ********************* INIT START ********************************      
        
        if (initializing == true)
        {
            // intro runs only once, because it clears initializing before returning.
            intro();
        }
        
        repaint();
        pause(500);
        
        // Check for error
        if (failed == true)
        {
            System.out.println("Error!");
            
            while(thread != null)
            {
                try
                {
                    thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                }
            }
            
            return; // exit
        }
        
        // *********************** INIT END ****************************

        repaint();
        pause(500);
        
        // *********************** MAIN LOOP ***************************
        while(thread != null)
        {
            // Wrapper
            try
            {					   		    
                // Each fadeBuffer call takes 16 redraws and darkens whatever the previous effect
                // left on the buffer.
                fadeBuffer();
                
                if (music != null)
                    try
                    {
                        // loop() is called on every pass of the main loop, not only once.
                        music.loop();
                    }
                    catch(Exception e)
                    {
                    }
                
                // Refresh timer
                startTime		= System.currentTimeMillis();
                
                // *********************************************************
                // * Starts the demo...
                // *********************************************************
                                
                credits.play();
									
                logo.run();
		
                fadeBuffer();
		
                water.run();
		
                fadeBuffer();

                metaballs.runFirst();

                fadeBuffer();
		
                hall.run();

                fadeBuffer();


                zoomRot.run();

                fadeBuffer();

                greetings.run();

                fadeBuffer();
		
                level.run();

                fadeBuffer();

                suburbs.run();

                fadeBuffer();

                metaballs.runSecond();
                
                tunnel.run();
            }					
            catch(Exception e)
            {
                // failed is set before the redraw so that paint draws the error message instead of
                // the buffer.
                failed = true;
                
                redraw();
                
                System.out.println("Error!");
		e.printStackTrace();

                while(thread != null)
                {
                    try
                    {
                        thread.sleep(100);
                    }
                    catch(InterruptedException e2)
                    {
                    }					
                }
							
                return; // exit
            }

            try
            {
                thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
        } // while
    } // run()

    /**
     * Called by the AWT thread. Informs the class that it needs to draw.
     * @param g graphics object.
     */    
    public void update(Graphics g)
    {
        // Calling paint directly skips the default background clear, which would otherwise flash
        // the applet area before each frame.
        paint(g);
    }
    
    /**
     * Redraws the image by the AWT thread.
     */
    public void redraw()
    {
        if (Thread.currentThread() == stopped)
        {
            // Silences a loop() that this thread started after stop silenced the music.
            if (music != null)
                music.stop();
            throw new ThreadDeath();
        }

        Graphics g = getGraphics();
	// getGraphics returns null while the applet is not displayed, and then nothing is drawn.
	if (g == null)
            return;
	    
        paint(g);
        // The context was obtained here, so it is released here.
        g.dispose();
    }
    

    /**
     * Shows the contents of the front surface onto the graphics object.
     * @param g graphics object.
     */
    public void paint(Graphics g)
    {
	if (g == null)
            return;
        
        if (failed == true)
        {
            g.setColor(Color.black);
            // The error screen covers the fixed 400 x 225 area. The text starts at x 60, y 110,
            // near mid-height.
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(Color.white);
            g.drawString("An error occured! Demo will not continue!!!", 60, 110);
            return;
        }
		
        if (buffer != null)
        {
            // flush() is called before getImage() on every paint.
            buffer.flush(); 
            // The image is drawn at (-2, -2), so the two leftmost columns and the two top rows of
            // the buffer fall outside the applet.
            g.drawImage(buffer.getImage(), -2, -2, null); 
        }
    }

    /**
     * Gets an image from the resources.
     * @param name name of the image to get.
     * @return an Image.
     */
    public Image loadImage(String name)
    {
        // Convert to lower case
        name = name.toLowerCase();
	
        // Names are lowercased first, so "Logo.GIF" and "logo.gif" reach loadImage as the same name.
        return context.loadImage(name);
    }

    /**
     * Fades down the backbuffer 16 times, each time subtracting a quarter of
     * every color component and redrawing.
     */
    private void fadeBuffer()
    {
	for(int i = 0; i < 16; i++)
	{
            int pixels[] = buffer.pixels;
            int count = pixels.length;

            for(int p = 0; p < count; p++)
            {
		// Shifting right by 2 moves the low two bits of each channel into the top of the channel
		// below it and drags in the top byte. Masking with 0x3f3f3f keeps six bits per color
		// channel and clears the top byte. Each color channel therefore loses exactly floor(value
		// / 4) and the top byte is untouched. For example, 200 becomes 150. Over the 16 passes 255
		// falls to 4, while values 1 to 3 never change because a quarter of them rounds down to 0.
		pixels[p] -= ((pixels[p]>>2) & 0x3f3f3f);
            }

	    // Redrawing inside the loop shows the fade as 16 frames, and fadeBuffer blocks until all
	    // of them are drawn.
	    redraw();
	}
    }
}
