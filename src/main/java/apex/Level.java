/*
 * Sets up a six-model textured scene and the shared tables a map renderer reads, then runs a frame
 * loop that stops at a fixed time. The constructor stores the shared display, renderer, engine,
 * camera and applet and calls init. init loads textures, meshes and the map and fills LevelState's
 * sine, cosine and row tables. run must come after init. Each frame it swings the camera around
 * the model group and has LevelView draw the map view. It then advances the waypoint walk, renders
 * the model tree from model1, adds the overlay and asks the applet to redraw.
 */
package apex;

import apex10.Renderer;
import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex4.Quaternion;
import apex4.Vector3f;

import apex8.TriMeshData;
import apex8.Engine;
import apex8.Camera;
import apex8.ModelRenderer;

import java.awt.Image;

/**
 * Drives one timed scene: it builds textures, models and lookup tables, then runs a frame loop
 * that orbits the camera and steps along a fixed waypoint path, publishing each point to LevelState.
 */
public class Level
{
    private PixelBuffer            display;
    private Renderer            world;

    private IntBitmap             doom1Tex;
    private IntBitmap             doom2Tex;
    private IntBitmap             doom3Tex;
    private Engine      viewport;
    private Surface                   host;
    /**
     * A 256×256 bitmap whose pixel array becomes LevelState.viewPixels at the end of init, and
     * which also textures model2.
     */
    private IntBitmap         mapTexture;
    /**
     * Run-length encoded copy of the overlay image, blended additively over the display at (0,0)
     * after the models each frame.
     */
    private RleBitmap          transparentTex;

    /**
     * Scratch quaternions reused every frame to build the camera rotation in place instead of
     * allocating new ones.
     */
    private Quaternion               rotation;
    private Quaternion               rotationB;
    private Quaternion               rotationC;
    private Vector3f                tmpVector;
    private Vector3f                    axisX;
    private Vector3f                    axisY;
    private Vector3f                    axisZ;  
    
    private float               angleX;
    private float               angleY;
    private float               angleZ;
    
    private Camera                                                                  camera;
    private ModelRenderer                                                                    model1;
    private ModelRenderer                                                                    model2;
    private ModelRenderer                                                                    model3;
    private ModelRenderer                                                                    model4;
    private ModelRenderer                                                                    model5;
    private ModelRenderer                                                                    model6;
    
    /**
     * These same objects are handed to the camera, and run mutates them and passes them again each
     * frame.
     */
    private Vector3f                cameraPos;
    private Quaternion            cameraRot;
    
    private int                                                          spareCounter;
    
    private float                                                             startAngle;

    private MapLoader                                                                map;
    private LevelView                                                            view;
 
    /**
     * Waypoints of the walk through the map, one per index across the arrays; pathYaw is in
     * trig-table steps, where TRIG_SIZE steps make one full turn, as the tables built in init
     * show.
     */
    private static float[] pathX = { 1600, 1600, 1635, 1697, 1820, 1814, 1656, 1593, 1621, 1790,
                                     1856, 1842, 1711, 1585, 1602, 1760, 1850, 1889, 1959, 2004, 2049, 2111,
                                     2397, 2641, 2706, 2671, 2501, 2081, 1874, 1740 };
    private static float[] pathY = { 3100, 3130, 3195, 3260, 3315, 3457, 3617, 3784, 3945, 4008,
                                     4100, 4785, 4871, 4824, 4557, 4356, 4184, 4038, 3962, 3922, 3374, 3195,
                                     3031, 3009, 3042, 3187, 3240, 3134, 3046, 3038 };
    private static float[] pathZ = {   90,   90,   90,   90,   90,   90,   90,   90,   90,   90,
                                       90,   90,   90,   90,   90,   90,   90,   90,   90,   90,   90,   90,
                                       90,   110,  120,  130,  140,  140,  180,  195,  195};
    private static float[] pathYaw = { 0, 80, 208, 304, 256, 1904, 1856, 2032, 256, 320, 64, 1904,
                                       1616, 1232, 864, 912, 1024, 832, 704, 848, 1040, 768, 624, 480, 256,
                                       1936, 1584, 1424, 1456, 1504 };
                                       
    /**
     * Start waypoint of the next segment; advancePath resets it to 0 once it reaches the last
     * waypoint, so pathIndex + 1 always indexes every array.
     */
    private int pathIndex;
    private float curX, curY, curZ;
    private float curYaw;
    private float stepX, stepY, stepZ;
    private float stepYaw;
    /**
     * Frames left on the current segment; at zero or below, advancePath sets up the next segment
     * before publishing.
     */
    private int stepsLeft;
    /**
     * XY distance, in map units, covered per frame along a segment.
     */
    private final int subDivs = 5;

    private long startTime;
    private int frames;

    private static final float TWO        = 2.0f;
    private static final float ANGLE_STEP = 0.024543693f;
    private static final int    WIDTH     = 400;
    private static final int    HEIGHT    = 225;
    
    private DemoApplet  demo;
    
    /**
     * Stores the shared engine objects and runs init, so a new Level is ready for run.
     */
    public Level(PixelBuffer       display,
                       Renderer    world,
                    Engine viewport,
                     Surface             host,
                    Camera     camera,
                       DemoApplet   demo)
    {
        this.display   = display;
        this.world     = world;
        this.viewport  = viewport;
        this.host      = host;
        this.camera    = camera;
        this.demo    = demo;
    
        init();
    }

    public void init()
    {
        frames = 0;
        
        axisX      = new Vector3f(1, 0, 0);
        axisY      = new Vector3f(0, 1, 0);
        axisZ      = new Vector3f(0, 0, 1);
        tmpVector  = new Vector3f();
    
        rotation  = new Quaternion();
        rotationB = new Quaternion();
        rotationC = new Quaternion();
        
        // The camera starts 150 units back along -Z until run moves it.
        cameraPos = new Vector3f(0, 0, -150);
        cameraRot = new Quaternion();
        camera.setLocalPosition(cameraPos);
        camera.setLocalRotation(cameraRot);
    
        doom1Tex  = new IntBitmap(loadImage("data/textures/doom1.jpg"));
        doom2Tex  = new IntBitmap(loadImage("data/textures/doom2.jpg"));
        doom3Tex  = new IntBitmap(loadImage("data/textures/doom3.jpg"));

        transparentTex = new RleBitmap(new IntBitmap(loadImage("data/doom_trans.jpg")));
            
        mapTexture = new IntBitmap(256, 256);
            
        TriMeshData data1 = new TriMeshData("data/objects/doom1.tmd", 5, doom1Tex, null, null, null, 1);
        model1 = new ModelRenderer( data1 );
  
        // model2 gets the still-blank mapTexture; its pixels are later exposed to the map renderer
        // through LevelState.viewPixels.
        TriMeshData data2 = new TriMeshData("data/objects/doom2.tmd", 5, mapTexture, null, null, null, 1);
        model2 = new ModelRenderer( data2 );
  
        TriMeshData data3 = new TriMeshData("data/objects/doom3.tmd", 5, doom1Tex, null, null, null, 1);
        model3 = new ModelRenderer( data3 );

        TriMeshData data4 = new TriMeshData("data/objects/doom4.tmd", 5, doom3Tex, null, null, null, 1);
        model4 = new ModelRenderer( data4 );

        TriMeshData data5 = new TriMeshData("data/objects/doom5.tmd", 5, doom3Tex, null, null, null, 1);
        model5 = new ModelRenderer( data5 );

        TriMeshData data6 = new TriMeshData("data/objects/doom6.tmd", 5, doom2Tex, null, null, null, 1);
        model6 = new ModelRenderer( data6 );
    
        startAngle = 0.0f;
    
        // The map view size matches mapTexture, 256×256, and is set before the LevelState instance
        // is created.
        LevelState.height  = 256;
        LevelState.width  = 256;
        
        new LevelState();
    
        // atan(1) is π/4, so i*8*angle/TRIG_SIZE equals 2π*i/TRIG_SIZE and the tables span exactly
        // one turn; entry TRIG_SIZE/4 holds sin = 1.
        double angle = Math.atan(1.0);
        
        LevelState.halfWidth = LevelState.width / 2;
        LevelState.viewWidth = LevelState.width;
        LevelState.viewHeight  = LevelState.height;
        LevelState.centerX = LevelState.width/2;
        LevelState.centerY  = LevelState.height/2;
    
        for(int i=0; i < LevelState.TRIG_SIZE; i++)
        {
            LevelState.sinTable[i] = (float)Math.sin(i*8*angle/LevelState.TRIG_SIZE);
            LevelState.cosTable[i] = (float)Math.cos(i*8*angle/LevelState.TRIG_SIZE);
        }
    
        // Start of each row in the flat 256-wide pixel array, e.g. row 3 starts at 768.
        for(int i=0; i < LevelState.height; i++)
            LevelState.rowOffsets[i] = i * LevelState.width;

        map     = new MapLoader(this);
    
        // A failed load is only logged; init still finishes and run can still be called.
        if (!map.load("data/level1.bsp"))
            System.out.println("Map.readMap() Error!");
    
        view = new LevelView();
        
        LevelState.viewPixels = mapTexture.pixels;
    }

    /**
     * Blocks the caller until the time limit passes, producing one frame per loop pass.
     */
    public void run()
    {
        startTime = System.currentTimeMillis();

        // model1 is the scene root and the other five become its children, so the one render call
        // in the loop draws all six.
        viewport.setCurrent( model1 );
   
        //////////////////////////////////////////////////////////
        // Add the remaining objects to the scene.
        //////////////////////////////////////////////////////////
        model1.addChild( model2 );
        model1.addChild( model3 );
        model1.addChild( model4 );
        model1.addChild( model5 );
        model1.addChild( model6 );
        
        // Base view: a quarter turn about X, then a half turn about Y, composed onto the identity
        // cameraRot; the loop rebuilds this same base each frame.
        rotation.setAxisAngle(axisX, (float)Math.PI / 2);
        rotation.compose(cameraRot);

        rotationB.setAxisAngle(axisY, (float)Math.PI);
        rotation.compose(rotationB);
            
        cameraRot.set(rotation);

        camera.setLocalRotation(cameraRot);
            
        cameraPos.set(0, 26, 25);
            
        camera.setLocalPosition(cameraPos);
            
        // frame drives the bob, and angle is the orbit phase, which starts at startAngle.
        float frame = 0, angle = startAngle, x,z,y,w,bob;
            
        // Runs until 184600 ms, about 184.6 s, past demo.startTime, whatever the frame rate.
        while( System.currentTimeMillis() < demo.startTime + DemoApplet.TIME_8 )
        {
            // (x+z, z-x)*50 is the unit-circle point turned 45° and scaled by 50√2 ≈ 70.7; at
            // angle 0 it gives (50, 50).
            x =               (float)Math.sin(angle);
            z =               (float)Math.cos(angle);

            y = ( x + z) * 50;
            w = (-x + z) * 50;

            // A fixed 0.0232 rad per frame, about 271 frames per orbit, so orbit speed follows the
            // frame rate and not the clock.
            angle += 0.0232;
    
            // bob runs from 0 to 24 and is added to both X and Y, which slides the orbit along the
            // diagonal while the height stays at 25.
            bob = ( (float)Math.sin(frame) * 12) + 12;
            frame += 0.03f;

            cameraPos.set(y + 0 + bob, w + 0 + bob, 25);

            camera.setLocalPosition(cameraPos);
    
            // Heading follows the orbit angle plus π/4, then the base tilt, then a pitch about X
            // of x/3, which lies between -1/3 and 1/3 rad.
            rotation.setAxisAngle(axisY, angle + (float)Math.PI / 4);

            rotationB.setAxisAngle(axisX, (float)Math.PI / 2);
            rotationC.setAxisAngle(axisY, (float)Math.PI);
            rotationB.compose(rotationC);
      
            rotation.compose(rotationB);

            rotationB.setAxisAngle(axisX, x / 3);
            rotation.compose(rotationB);

            cameraRot.set(rotation);
     
            camera.setLocalRotation(cameraRot);
      
            angleX += 0.0085f;
            angleY += 0.0035f;
            angleZ += 0.0023f;
      
            // The map is drawn before advancePath, so it shows the pose published on the previous
            // frame; the first frame uses whatever LevelState already held.
            view.draw();
    
            advancePath();
    
            world.reset();
    
            viewport.manager.render(viewport.current);
    
            // The overlay is added after the models so it brightens the finished frame.
            Sprites.drawSpriteAdditive(transparentTex, display, 0, 0);

            frames++;
            
            demo.redraw();            
        }
        
        // Once time runs out, this Level drops its references to the textures.
        doom1Tex = null;
        doom2Tex = null;
        doom3Tex = null;
        mapTexture = null;
        transparentTex = null;
    }
    
    /**
     * Moves the walk one frame along the current segment, first setting up the next segment if the
     * old one is used up.
     */
    private void advancePath()
    {
        // Checking before pathIndex + 1 is read keeps every read in range; the walk then restarts
        // at waypoint 0 rather than joining the last point to the first.
        if(pathIndex >= (pathX.length - 1))
            pathIndex = 0;

        if(stepsLeft <= 0)
        {
            curX     = pathX[ pathIndex ];
            curY     = pathY[ pathIndex ];
            curZ     = pathZ[ pathIndex ];
            curYaw = pathYaw[ pathIndex ];
    
            // Only the XY distance sets the segment length, and dividing by subDivs turns it into
            // frames. For example, (1600,3100)→(1600,3130) is 30 long, so len = 6, stepY = 5 and
            // stepsLeft = 6.
            float len = (float)Math.sqrt( (curX-pathX[pathIndex + 1])*(curX-pathX[pathIndex + 1]) +
                                          (curY-pathY[pathIndex + 1])*(curY-pathY[pathIndex + 1]));

            len /= subDivs;
    
            stepX = (pathX[pathIndex + 1] - curX)/len;
            stepY = (pathY[pathIndex + 1] - curY)/len;
            stepZ = (pathZ[pathIndex + 1] - curZ)/len;

            // For example, segment 4→5 rises from 256 to 1904, i.e. 1648. If that exceeds half of
            // TRIG_SIZE, the step becomes (1904 − (256 + TRIG_SIZE))/len and the view turns the
            // short way, downward. The else branch mirrors this for falls.
            stepYaw = ( pathYaw[pathIndex + 1] - curYaw)/len;

            if( pathYaw[pathIndex + 1] > curYaw )
            {    
                if( (pathYaw[pathIndex + 1] - curYaw) > (LevelState.TRIG_SIZE >> 1) )
                    stepYaw = (pathYaw[pathIndex + 1] - (curYaw + LevelState.TRIG_SIZE))/len;
      
            } else
                if( Math.abs(pathYaw[pathIndex + 1] - curYaw) > (LevelState.TRIG_SIZE >> 1) )
                   stepYaw = (pathYaw[pathIndex + 1] - (curYaw - LevelState.TRIG_SIZE))/len;

            // Truncation drops the last partial step. For (1820,3315)→(1814,3457), len ≈ 28.4 and
            // 28 steps are taken, so the next segment snaps to its exact waypoint.
            stepsLeft = (int)len;

            pathIndex++;
        }

        // Publishing before stepping means the first frame of each segment shows the exact
        // waypoint.
        LevelState.cameraX     = curX;
        LevelState.cameraY     = curY;
        LevelState.eyeHeight     = (int)curZ;
        // & 2047 keeps the low 11 bits, so a yaw that has stepped below zero wraps upward, e.g.
        // -16 becomes 2032.
        LevelState.yaw = (int)curYaw & 2047;

        curX += stepX;
        curY += stepY;
        curZ += stepZ;

        curYaw += stepYaw;
 
        stepsLeft--;
    }

    private void tick()
    {
        demo.redraw();
    }
    
    /**
     * Every texture in init is loaded through this call to the applet.
     */
    public Image loadImage(String image)
    {
        return demo.loadImage(image);
    }
}
