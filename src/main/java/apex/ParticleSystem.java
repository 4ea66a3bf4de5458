/*
 * Drives a pool of 4000 particles that draw straight into a shared int pixel array. The
 * constructor sets bounds, wave settings and projection values, then spawns every particle against
 * this system. Each render call builds a spinning orientation and a wave-driven position, writes
 * them into the caller's quaternion and vector, and sets the public camera matrix from them. It
 * then steps every particle and respawns any whose draw returns 0. Each particle is handed this
 * system on spawn, so the public fields here are visible to it.
 */
package apex;

import apex4.Matrix4f;
import apex4.Quaternion;
import apex4.Vector3f;

import java.util.Vector;

public class ParticleSystem {
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;
    /**
     * render compares the wave modes against the literals 1, 2 and 3, which equal these three
     * constants.
     */
    private static final int WAVE_COS = 1;
    private static final int WAVE_SIN = 2;
    private static final int WAVE_TAN = 3;

    private int particleCount;
    private int unusedCount;
    private Vector3f baseOffset;
    private Quaternion baseMatrix;
    private Vector3f position;
    private Quaternion viewMatrix;
    public Matrix4f camera;
    private int waveModeX;
    private float waveAngleX;
    private float waveAmpX;
    private float waveSpeedX;
    private int waveModeY;
    private float waveAngleY;
    private float waveAmpY;
    private float waveSpeedY;
    private int waveModeZ;
    private float waveAngleZ;
    private float waveAmpZ;
    private float waveSpeedZ;
    public float xMin;
    public float xMax;
    public float xExtra;
    public float yMin;
    public float yMax;
    public float yExtra;
    public float zMin;
    public float zMax;
    public float zExtra;
    public float nearPlane;
    public float farPlane;
    public float planeExtra;
    public int thresholdA;
    public int thresholdB;
    private int spareA;
    private float spareB;
    private float spareC;
    private float spareD;
    private float spareE;
    private int spareInt;
    private float spareF;
    private float spareG;
    private float spareH;
    private float spareI;
    private int spareInt2;
    private float spareJ;
    private float spareK;
    private float spareL;
    private float spareM;
    /**
     * Static, so all ParticleSystem instances share it and each constructor call resets it. render
     * adds it to every particle's vy once per frame.
     */
    private static float stepSize;
    private static float spareN;
    private static float spareO;
    private static float spareP;
    private static float spareQ;
    private static float spareR;
    private static float spareS;
    private static float spareT;
    private static float spareU;
    private static float spareV;
    private static float spareW;
    private static Vector spareList;
    private Particle[] particles;
    private Quaternion rotationX;
    private Quaternion rotationY;
    private Quaternion rotationZ;
    private Vector3f scratch;
    private Vector3f axisX;
    private Vector3f axisY;
    private Vector3f axisZ;
    private float angleX;
    private float angleY;
    private float angleZ;
    private float near;
    private float far;
    private float top;
    private float right;
    private float bottom;
    private float depthScale;
    public float originX;
    public float originY;
    private float spareX;
    private int[] screenBuffer;
    /**
     * Static and replaced by every constructor call, so instances share whichever pair was created
     * last.
     */
    public static Matrix4f scratchA;
    public static Matrix4f scratchB;

    public ParticleSystem(int[] array) {
        screenBuffer = array;
        xMin = -0.5f;
        xMax = 1.0f;
        yMin = -0.5f;
        yMax = 1.0f;
        zMin = -0.5f;
        zMax = 1.0f;
        nearPlane = 1.0f;
        farPlane = 2.0f;
        stepSize = 0.04f;
        particleCount = 4000;
        thresholdA = 75;
        thresholdB = 75;
        waveSpeedX = 0.05f;
        waveAmpX = 20.0f;
        waveModeX = 1;
        waveSpeedY = 0.06f;
        waveAmpY = 20.0f;
        waveModeY = 2;
        waveSpeedZ = 0.07f;
        waveAmpZ = 15.0f;
        waveModeZ = 1;
        baseOffset = new Vector3f();
        baseMatrix = new Quaternion();
        position = new Vector3f();
        viewMatrix = new Quaternion();
        camera = new Matrix4f();
        scratchA = new Matrix4f();
        scratchB = new Matrix4f();
        axisX = new Vector3f(1.0f, 0.0f, 0.0f);
        axisY = new Vector3f(0.0f, 1.0f, 0.0f);
        axisZ = new Vector3f(0.0f, 0.0f, 1.0f);
        scratch = new Vector3f();
        rotationX = new Quaternion();
        rotationY = new Quaternion();
        rotationZ = new Quaternion();
        // near is 1/256. top is near divided by tan(π/6), about 0.00677, and right is set equal to
        // it.
        near = 0.00390625f;
        far = 1.0f;
        top = near / (float) Math.tan(0.5235987901687622);
        right = top;
        bottom = near;
        // depthScale is taken while far is still 1, giving 256/255 ≈ 1.0039. far is only lowered
        // to 0.95 afterwards, so reordering these lines changes the scale.
        depthScale = 1.0f / (far - near);
        far = 0.95f;
        particles = new Particle[particleCount];
        // Every slot is filled here, and render walks exactly particleCount slots, so it never
        // meets an empty one.
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Particle();
            particles[i].spawn(this);
        }
    }

    /**
     * Both arguments are changed: rot is overwritten with this system's own rotation, whatever the
     * caller passed, and loc gains the wave offset. Callers must therefore rebuild them before
     * each call.
     */
    public void render(Vector3f loc, Quaternion rot) {
        // The three axis rotations are composed X, then Y, then Z into rotationX. The angles
        // advance only afterwards, so each frame uses the angles left by the previous call.
        rotationX.setAxisAngle(axisX, angleX);
        rotationY.setAxisAngle(axisY, angleY);
        rotationZ.setAxisAngle(axisZ, angleZ);
        rotationX.compose(rotationY);
        rotationX.compose(rotationZ);
        rot.set(rotationX);
        angleX += 0.0145f;
        angleY += 0.0135f;
        angleZ += 0.02f;
        // Each axis offset is its amplitude times the cos, sin or tan of its phase, chosen by
        // mode. For example, mode 1 with waveAmpX 20 at phase 0 gives x=20, and any other mode
        // leaves the default of 10.
        float x = 10.0f;
        float y = 10.0f;
        float z = 10.0f;
        if (waveModeX == 1)
            x = (float) Math.cos(waveAngleX) * waveAmpX;
        else if (waveModeX == 2)
            x = (float) Math.sin(waveAngleX) * waveAmpX;
        else if (waveModeX == 3)
            x = (float) Math.tan(waveAngleX) * waveAmpX;
        if (waveModeY == 1)
            y = (float) Math.cos(waveAngleY) * waveAmpY;
        else if (waveModeY == 2)
            y = (float) Math.sin(waveAngleY) * waveAmpY;
        else if (waveModeY == 3)
            y = (float) Math.tan(waveAngleY) * waveAmpY;
        if (waveModeZ == 1)
            z = (float) Math.cos(waveAngleZ) * waveAmpZ;
        else if (waveModeZ == 2)
            z = (float) Math.sin(waveAngleZ) * waveAmpZ;
        else if (waveModeZ == 3)
            z = (float) Math.tan(waveAngleZ) * waveAmpZ;
        waveAngleX += waveSpeedX;
        waveAngleY += waveSpeedY;
        waveAngleZ += waveSpeedZ;
        loc.x += x;
        loc.y += y;
        loc.z += z;
        // The base offset is rotated by rot and then by baseMatrix before loc is added. viewMatrix
        // is baseMatrix composed with rot, so the position and camera rotation use the same
        // orientation.
        position.set(baseOffset);
        position.rotate(rot);
        position.rotate(baseMatrix);
        position.add(loc);
        viewMatrix.set(baseMatrix);
        viewMatrix.compose(rot);
        // camera is rebuilt from identity every frame: rotation first, then translation by
        // position.
        camera.setIdentity();
        camera.rotate(viewMatrix);
        camera.translate(position);
        // Runs from the last particle down to index 0.
        for (int i = particleCount - 1; i >= 0; i--) {
            Particle p = particles[i];
            // Velocity is read before the vy step, so a position advances by the previous frame's
            // velocity, and the 0.04 added to vy shows up one frame later.
            float oldA = p.vx;
            float oldB = p.vy;
            float oldC = p.vz;
            p.vy += stepSize;
            p.x += oldA;
            p.y += oldB;
            p.z += oldC;
            // Respawn particles that are no longer drawn
            if (particles[i].draw(screenBuffer) == 0)
                particles[i].spawn(this);
        }
    }
}
