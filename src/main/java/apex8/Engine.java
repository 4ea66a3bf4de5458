package apex8;

import apex10.Renderer;

import apex4.Vector3f;

import apex6.DrawQueue;

/**
 *	This class acts as the gateway for all operations dealing with the engine.
 *	This class must first be instantiated before any functionality of the engine can be accessed.
 */

public class Engine
{

    public RenderManager manager;
    public SceneNode current;
    public Camera camera;

    public static Renderer renderer;
    public static DrawQueue drawQueue;

    // Constants
    public static final int
            OP_1 = 1,
            OP_2 = 2,
            OP_3 = 3,
            OP_4 = 4,
            OP_5 = 5,
            OP_6 = 6,
            OP_7 = 7,
            OP_8 = 8,
            OP_9 = 9,
            OP_10 = 10,
            OP_12 = 12,
            OP_13 = 13;

    //Flags for transparency
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;


	public Engine(int x, int y, int width, int height, Camera camera, Renderer renderer)
	{
        // The renderer is static: the latest Engine replaces it for every Face.draw.
        this.renderer = renderer;
        this.camera = camera;

        // Construct public static objects
        RenderNode.head = new RenderNode();
        RenderNode.accumA = new Color(0, 0, 0);
        RenderNode.accumB = new Color(0, 0, 0);
        RenderNode.accumC = new Color(0, 0, 0);
        RenderNode.forward = new Vector3f(0, 0, 1);

        manager = new RenderManager(x, y, width, height, camera);

	}


    public void setCurrent(SceneNode current)
    {
        this.current = current;
    }

}
