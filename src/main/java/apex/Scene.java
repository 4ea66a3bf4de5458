/*
 * Sets up and plays one timed 3D scene. init loads textures and meshes under a single SceneNode
 * root, together with two lens-flare billboards. run then draws frames until a fixed time after
 * the demo's start. Each frame moves the camera around an orbit with a diagonal wobble, turns it
 * to follow the orbit angle, spins the tracked mesh about Z, renders the graph into the
 * PixelBuffer through the Engine's draw queue, adds a transition image and asks the applet to
 * redraw. The constructor calls init, so run can follow construction directly.
 */
package apex;

import apex10.Renderer;
import apex10.IntBitmap;
import apex10.PixelBuffer;

import apex4.Quaternion;
import apex4.Vector3f;

import apex6.DrawQueue;

import apex7.DeferredBillboard;

import apex8.TriMeshData;
import apex8.Engine;
import apex8.Camera;
import apex8.SceneNode;
import apex8.ModelRenderer;
import apex8.UvMappedRenderer;

import java.awt.Image;

public class Scene {
  private PixelBuffer gfx;
  private Renderer renderer;
  /**
   * Textures are kept in fields so that run can drop them all when the scene ends; several are
   * shared by more than one mesh.
   */
  private IntBitmap floorLightTex;
  private IntBitmap floorShadowTex;
  private IntBitmap loftTex;
  private IntBitmap pillar1Tex;
  private IntBitmap pillar3FrontTex;
  private IntBitmap pillarsBackTex;
  private IntBitmap poolTex;
  private IntBitmap sideDark2Tex;
  private IntBitmap sideLight1Tex;
  private IntBitmap sideLight2Tex;
  private IntBitmap sideLight12Tex;
  private IntBitmap skyTex;
  private IntBitmap envTex;

  private Engine display;
  private Surface surface;

  /**
   * Drawn additively over every frame after the scene has been flushed into gfx.
   */
  private RleBitmap transTex;
  private DrawQueue overlay;
  private DeferredBillboard lensFlareLeft;
  private DeferredBillboard lensFlareRight;
  private DeferredBillboard lensFlareExtraA;
  private DeferredBillboard lensFlareExtraB;
  private IntBitmap unusedTex;

  private Quaternion matA;
  private Quaternion matB;
  private Quaternion matC;

  private Vector3f origin;
  private Vector3f axisX;
  private Vector3f axisY;
  private Vector3f axisZ;
  private float spinA;
  private float spinB;
  private float spinC;
  private Camera camera;
  private ModelRenderer unusedObject;
  /**
   * Set by loadTrackedObject; run replaces its local rotation every frame, so it must be non-null
   * before run starts.
   */
  private ModelRenderer rotatingObject;
  private Vector3f lightPos;
  private Quaternion viewMatrix;
  private int unusedCount;

  /**
   * This is the starting orbit angle; run copies it into a local variable, so the loop never
   * advances this field.
   */
  private float angle;

  /**
   * Root of everything drawn: init adds all meshes and both flares here, and run makes it the
   * Engine's current graph.
   */
  private SceneNode sceneGraph = new SceneNode(new Vector3f(), new Quaternion());
  private long startTime;
  private int frameCount;

  private final static float TWO = 2.0f;

  private final static float SMALL_STEP = 0.024543693f;
  private final static int WIDTH = 400;
  private final static int HEIGHT = 225;
  private DemoApplet demo;

  public Scene(PixelBuffer _gfx, Renderer _renderer, Camera _camera, Engine _display,
               Surface _surface, DemoApplet _demo) {
    gfx = _gfx;
    renderer = _renderer;
    camera = _camera;
    display = _display;
    surface = _surface;
    // demo must be assigned before init runs, because init loads every image through it.
    demo = _demo;
    // Do the initialization.
    init();
  }

  /**
   * Calling init again reloads every image and mesh and adds them once more to the same
   * sceneGraph, which is created only once per Scene.
   */
  public void init() {
    frameCount = 0;

    axisX = new Vector3f(1.0f, 0.0f, 0.0f);
    axisY = new Vector3f(0.0f, 1.0f, 0.0f);
    axisZ = new Vector3f(0.0f, 0.0f, 1.0f);
    origin = new Vector3f();
    matA = new Quaternion();
    matB = new Quaternion();
    matC = new Quaternion();
    lightPos = new Vector3f(0.0f, 0.0f, 0.0f);
    viewMatrix = new Quaternion();

    // The camera receives the lightPos and viewMatrix objects here, and run later reuses these
    // same objects for every placement.
    camera.setLocalPosition(lightPos);
    camera.setLocalRotation(viewMatrix);

    // Load textures.
    floorLightTex = new IntBitmap(demo.loadImage("data/textures/floor_light.jpg"));
    floorShadowTex = new IntBitmap(demo.loadImage("data/textures/floor_shadow3.jpg"));
    loftTex = new IntBitmap(demo.loadImage("data/textures/loft.jpg"));
    pillar1Tex = new IntBitmap(demo.loadImage("data/textures/pillar1.jpg"));
    pillar3FrontTex = new IntBitmap(demo.loadImage("data/textures/pillar3_front.jpg"));
    pillarsBackTex = new IntBitmap(demo.loadImage("data/textures/pillars-back.jpg"));
    poolTex = new IntBitmap(demo.loadImage("data/textures/pool.jpg"));
    sideDark2Tex = new IntBitmap(demo.loadImage("data/textures/side_dark2.jpg"));
    sideLight1Tex = new IntBitmap(demo.loadImage("data/textures/side_light1.jpg"));
    sideLight2Tex = new IntBitmap(demo.loadImage("data/textures/side_light2.jpg"));
    sideLight12Tex = new IntBitmap(demo.loadImage("data/textures/side_light1_2.jpg"));
    skyTex = new IntBitmap(demo.loadImage("data/textures/sky.jpg"));
    envTex = new IntBitmap(demo.loadImage("data/textures/env.jpg"));

    // Load the transition texture.
    transTex = new RleBitmap(new IntBitmap(demo.loadImage(
        "data/mega_trans.jpg")));

    // Create the lensflare texture data.
    IntBitmap[] flare1Data = new IntBitmap[] {
        new IntBitmap(demo.loadImage(
            "data/textures/lensflare.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/lensflareA.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/lensflareB.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/lensflareC.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/lensflareD.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/lensflareE.jpg")),
    };

    // Create the lensflare.
    lensFlareLeft = new DeferredBillboard(flare1Data,
                                                        -20.0f, -172.0f, 5.0f,
                                                        40.0f);

    // Create the Y lensflare texture data.
    IntBitmap[] flare2Data = new IntBitmap[] {
        new IntBitmap(demo.loadImage(
            "data/textures/Ylensflare.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/YlensflareA.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/YlensflareB.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/YlensflareC.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/YlensflareD.jpg")),
        new IntBitmap(demo.loadImage(
            "data/textures/YlensflareE.jpg")),
    };

    // Create the Y lensflare.
    lensFlareRight = new DeferredBillboard(flare2Data,
                                                         20.0f, 172.0f, 5.0f,
                                                         40.0f);

    // Load the objects.
    loadObject("floor2", floorShadowTex, true);
    // The third argument is true only for floor2, floor3 and loft. Textures are shared, e.g.
    // sideLight1Tex serves light01, light02, side_light1 and side_light3.
    loadObject("floor3", floorLightTex, true);
    loadObject("light01", sideLight1Tex, false);
    loadObject("light02", sideLight1Tex, false);
    loadObject("loft", loftTex, true);
    loadObject("pilar2", pillarsBackTex, false);
    loadObject("pillar1", pillarsBackTex, false);
    loadObject("pillar1_side_front1", pillar1Tex, false);
    loadObject("pillar2_side_front1", pillar1Tex, false);
    loadObject("pillar3_back01", pillarsBackTex, false);
    loadObject("pillar3_front", pillar3FrontTex, false);
    loadObject("pool01", poolTex, false);
    loadObject("side_dark1", sideLight12Tex, false);
    loadObject("side_dark2", sideDark2Tex, false);
    loadObject("side_dark3", sideLight12Tex, false);
    loadObject("side_light1", sideLight1Tex, false);
    loadObject("side_light2", sideLight2Tex, false);
    loadObject("side_light3", sideLight1Tex, false);
    loadObject("sky", skyTex, false);
    // loadTrackedObject keeps only its most recent mesh in rotatingObject, so this single call
    // decides which mesh run spins.
    loadTrackedObject("hmm", envTex);

    // Add the lensflares.
    sceneGraph.addChild(lensFlareRight);
    // Both billboards join as further children of the same root, after every mesh.
    sceneGraph.addChild(lensFlareLeft);

    // Reset the angle.
    angle = 0.0f;
  }

  /**
   * The file name maps to data/objects/<name>.tmd. The flag changes only the last TriMeshData
   * argument: 1 when true, 0 when false.
   */
  private void loadObject(String fileName, IntBitmap texture, boolean feedback) {
    ModelRenderer currentObject;
    TriMeshData geometryData;
    // Both branches pass 5 as the second TriMeshData argument and attach the new ModelRenderer
    // directly under sceneGraph.
    if (feedback == true) {
      geometryData = new TriMeshData("data/objects/" + fileName + ".tmd",
                                                      5,
                                                      texture, null, null,
                                                      null, 1);
      currentObject = new ModelRenderer(geometryData);
      sceneGraph.addChild(currentObject);
    } else {
      geometryData = new TriMeshData("data/objects/" + fileName + ".tmd",
                                                      5,
                                                      texture, null, null,
                                                      null, 0);
      currentObject = new ModelRenderer(geometryData);
      sceneGraph.addChild(currentObject);
    }
  }

  /**
   * Unlike loadObject, this passes 9 as the second TriMeshData argument, wraps the data in a
   * UvMappedRenderer and records it in rotatingObject for run.
   */
  private void loadTrackedObject(String fileName, IntBitmap texture) {
    UvMappedRenderer trackedObject;
    TriMeshData geometryData = new TriMeshData("data/objects/" + fileName + ".tmd",
                                                    9,
                                                    texture, null, null,
                                                    null, 0);
    trackedObject = new UvMappedRenderer(geometryData);
    sceneGraph.addChild(trackedObject);
    rotatingObject = trackedObject;
  }

  public void run() {
    startTime = System.currentTimeMillis();

    // Begin the scene graph.
    display.setCurrent(sceneGraph);

    // Rotate.
    matA.setAxisAngle(axisX, (float) (Math.PI / 2.0));
    // The starting view is a quarter turn about X, composed with viewMatrix as init left it and
    // then with a half turn about Y; the result is copied back into viewMatrix.
    matA.compose(viewMatrix);
    matB.setAxisAngle(axisY, (float) (Math.PI / 1.0));
    matA.compose(matB);
    viewMatrix.set(matA);
    camera.setLocalRotation(viewMatrix);

    // Move the light.
    lightPos.set(0.0f, 26.0f, 25.0f);
    // This places the camera for the time before the first frame; each loop pass overwrites it.
    camera.setLocalPosition(lightPos);

    float lightMove = 0.0f;
    float angle = this.angle;
    Vector3f startLightPos = new Vector3f(0.0f, 0.0f, 25.0f);
    float spin = 0.0f;
    // The loop below keeps the camera at radius * sqrt(2), about 120.2 units, from the orbit
    // centre.
    float radius = 85.0f;
    // Runs until 125900 ms after demo.startTime by the wall clock, so the running time does not depend
    // on frame rate. The per-frame increments below do, so animation speed varies with frame rate.
    // If that moment has already passed, no frame is drawn and the textures are released at once.
    while (System.currentTimeMillis() < (demo.startTime +
                                         DemoApplet.TIME_5)) {
      // Move the light.
      float x = (float) Math.sin(angle);
      float y = (float) Math.cos(angle);
      // With s = sin(angle) and c = cos(angle), (s + c, c - s) has length sqrt(2), because the
      // cross terms cancel. At angle 0 this gives lightX = lightY = 85.
      float lightX = (x + y) * radius;
      float lightY = (-x + y) * radius;
      // The compound assignment narrows the double back to float. One full orbit takes about 271
      // frames (2π / 0.0232 ≈ 270.8).
      angle += 0.0232;
      // Rotate the spinning thing.
      spin += 0.05f;
      // The mesh's rotation is rebuilt from spin each frame rather than accumulated, so it turns
      // 0.05 radians per frame about Z.
      matA.setAxisAngle(axisZ, spin);
      matB.set(rotatingObject.getLocalRotation());
      rotatingObject.setLocalRotation(matA);

      // Move the light.
      float moveLight = (float) Math.sin(lightMove) * 12.0f + 12.0f;
      lightMove += 0.03f;
      // moveLight swings between 0 and 24 and is added to both X and Y, which slides the orbit
      // centre along the diagonal. On the first frame it is 12, placing the camera at (97, 97,
      // 25).
      lightPos.set(lightX + 0.0f + moveLight,
                       lightY + 0.0f +
                       moveLight, 25.0f);
      camera.setLocalPosition(lightPos);

      // Rotate.
      matA.setAxisAngle(axisY, angle + (float) (Math.PI / 4.0));
      // Heading is the orbit angle plus π/4; matB becomes the same X quarter turn and Y half turn
      // used at setup. The last factor tilts about X by sin(angle)/3, so the tilt stays within a
      // third of a radian.
      matB.setAxisAngle(axisX, (float) (Math.PI / 2.0));
      matC.setAxisAngle(axisY, (float) (Math.PI / 1.0));
      matB.compose(matC);
      matA.compose(matB);
      matB.setAxisAngle(axisX, x / 3.0f);
      matA.compose(matB);
      viewMatrix.set(matA);
      camera.setLocalRotation(viewMatrix);

      // Advance the animation counters.
      spinA += 0.0085f;
      spinB += 0.0035f;
      spinC += 0.0023f;

      // Render the scene graph.
      renderer.reset();

      // The static queue is emptied, then filled by rendering display.current (the sceneGraph set
      // at the start of run), then flushed into gfx, in that order.
      Engine.drawQueue.clear();

      display.manager.render(
          display.current);

      // Flushing before the sprite is drawn puts the transition image on top of the rendered
      // scene.
      Engine.drawQueue.flush(gfx);

      // Draw the transition texture.
      Sprites.drawSpriteAdditive(transTex, gfx, 0, 0);

      // Add to the frame count.
      frameCount++;
      // Every frame ends by asking the applet to redraw.
      pump();
    }

    // Release the textures.
    floorLightTex = null;
    // Dropping these references lets the images be reclaimed once no other object holds them. Each
    // frame draws transTex, so running again needs init first.
    floorShadowTex = null;
    loftTex = null;
    pillar1Tex = null;
    pillar3FrontTex = null;
    pillarsBackTex = null;
    poolTex = null;
    sideDark2Tex = null;
    sideLight1Tex = null;
    sideLight2Tex = null;
    sideLight12Tex = null;
    skyTex = null;
    envTex = null;
    transTex = null;
  }

  /**
   * Called once per frame, after the frame has been drawn into gfx.
   */
  private void pump() {
    demo.redraw();
  }

  /**
   * Delegates to the same applet loader that init calls directly.
   */
  private Image loadImage(String name)  {
    return demo.loadImage(name);
  }
}
