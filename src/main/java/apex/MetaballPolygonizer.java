/*
 * Turns a set of blobs with spherical falloff into a triangle mesh of one or two iso-surfaces. The
 * animate, morph and init methods place up to 30 shared static blobs. polygonize then samples
 * their summed field one 15 by 15 layer at a time, on a lattice whose odd layers sit over the
 * centres of the squares of the even ones, and keeps three layers in a rotating ring of slices.
 * For each layer it computes gradients and stores every crossing vertex in an edgeVertices slot of
 * a lower point. It then fills tetrahedra between two layers and octahedra across three by mask
 * lookup into mesh.addFace, and rescales all normals at the end. clearHistory has to run before
 * the first polygonize because it fills slices, and all blob, slice and history state is static,
 * so every instance shares it.
 */
package apex;

import apex11.Renderer;

//---- Metaball Polygonizer ----
public class MetaballPolygonizer extends Pools {
    /**
     * Distance between neighbouring sample coordinates before the lattice is turned, and also the
     * height step between layers. sampleField multiplies it by the layer number, so layer 3 sits
     * at height 60.
     */
    public static final int GRID_SPACING = 20; // grid cell size
    /**
     * The 14 entries match layers -1 to 12, the range polygonize samples. smoothHistory maps layer
     * L to index L + 1 and clamps anything outside that range onto the end slots.
     */
    public static final int GRID_SIZE = 14; // layers kept in the smoothing history
    public static final int SIZE_A = 11;
    public static final int SIZE_B = 13;
    /**
     * A sample counts as inside the positive surface when its value is at least this. For a lone
     * positive blob the falloff 100(1 - d)^2 reaches 50 at d = 1 - √0.5 ≈ 0.293. The surface
     * therefore sits about 0.54 of the radius from the centre, e.g. 46 units for radius 85.
     */
    public static final int HALF_RANGE = 50; // iso-surface threshold
    /**
     * A sample is inside the negative surface when its value is at or below this. For a lone
     * subtracting blob, -100(1 - d)^2 reaches -20 at d ≈ 0.553, about 0.74 of its radius from the
     * centre.
     */
    public static final int NEG_THRESHOLD = -20; // negative iso-surface threshold

    /**
     * polygonize tests bit 1 of its flags to build the positive surface and bit 2 to build the
     * negative one. sampleField reuses the same two bits of its mix argument to switch on the wave
     * and the pulse.
     */
    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int FLAG_C = 1;
    public static final int FLAG_D = 2;
    /**
     * Bit 4 of sampleField's mix argument switches on smoothHistory for the sampled layer.
     */
    public static final int FLAG_E = 4;

    /**
     * animateD sets this to a value between 1 and 15 on each call. It starts at 1, which is also
     * the value smoothHistory uses when animateD never ran.
     */
    public static float decayStep = 1.0F; // history decay per sampled layer
    public static final int KIND_A = 0;
    public static final int KIND_B = 1;
    public static final int COUNT_SIX = 6;

    public static final int KIND_C = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * animateA and animateB use these as the indices of their first six blobs.
     */
    public static final int ROLE_0 = 0;
    public static final int ROLE_1 = 1;
    public static final int ROLE_2 = 2;
    public static final int ROLE_3 = 3;
    public static final int ROLE_4 = 4;
    public static final int ROLE_5 = 5;

    /**
     * Each constructor call fills all 30 entries with fresh Metaball objects. The placement
     * methods only overwrite their fields, and blobCount says how many leading entries sampleField
     * reads.
     */
    public static Metaball[] blobs = new Metaball[30];
    /**
     * Set by whichever placement method ran last: 30, 23, 7 or 2. It must not exceed 30, the
     * length of blobs, because sampleField indexes blobs up to blobCount - 1.
     */
    public static int blobCount;
    public static FieldSlice bufferA = new FieldSlice();
    public static FieldSlice bufferB = new FieldSlice();
    public static FieldSlice bufferC = new FieldSlice();
    /**
     * Holds nulls until clearHistory binds it to bufferA, bufferB and bufferC in that order.
     * polygonize never reassigns the entries; it rotates which entry holds which layer through
     * wrapIndex.
     */
    public static FieldSlice[] slices = new FieldSlice[3]; // rolling field slices
    /**
     * Indexed [layer + 1][j][i] like the sample grids, and all zero after clearHistory.
     */
    public static float[][][] history = new float[GRID_SIZE][15][15]; // smoothed history
    /**
     * emitEdges writes these four: the half-open vertex index range of its latest call and of the
     * call before it. polygonize zeroes them before sampling.
     */
    public static int prevEdgeStart;
    public static int prevEdgeEnd;
    public static int edgeStart;
    public static int edgeEnd;
    /**
     * The same pair of ranges, kept by emitEdgesNeg for the negative surface.
     */
    public static int prevNegEdgeStart;
    public static int prevNegEdgeEnd;
    public static int negEdgeStart;
    public static int negEdgeEnd;

    /**
     * Receives every face through addFace. Each instance builds its own from the host given to the
     * constructor.
     */
    public MetaballMesh mesh;

    /**
     * host is only handed to MetaballMesh. Because blobs is static, a second instance replaces the
     * Metaball objects the first one was animating. slices stays unfilled here, so clearHistory
     * has to run before polygonize.
     */
    public MetaballPolygonizer(Renderer host) {
        mesh = new MetaballMesh(host);

        for (int i = 0; i < blobs.length; i++) {
            blobs[i] = new Metaball();
        }
    }

    /**
     * Example: v = 25 gives 0.2. A zero argument gives Infinity, which is where normalize's NaN
     * case comes from.
     */
    public static final float invSqrt(final float v) { return 1.0f / (float)Math.sqrt(v); }

    /**
     * Places all 30 blobs at the rest positions and radii of the base tables; frame is not read.
     * All 30 base radii are positive, so every blob adds. The x entries the static block leaves
     * unset stay 0, which puts blobs 0 to 5, 23 and 25 at x = 0.
     */
    public void initBlobs(final int frame) {
        blobCount = 30;

        for (int i = 0; i < blobCount; i++) {
            blobs[i].radius = baseRadii[i]; // radius
            blobs[i].x = baseXs[i]; // x
            blobs[i].y = baseYs[i]; // y
            blobs[i].z = baseZs[i]; // z
        }
    }

    /**
     * Moves one blob along a looping path. x and z take the sum and the difference of the same two
     * terms, a 45° turn that matches the lattice in sampleField. The path is centred on 0 and 240,
     * the middle of the sample grid: x = y = 120 gives x - y = 0 and x + y = 240. x and z stay
     * within ±110 of that centre, and y runs from -20 to 140. A negative radius makes the blob
     * subtract.
     */
    public void setBlobSin(final int index, final int radius, final float freqA, final float freqB, final float freqY, final float time) {
        // Example at time 0: sinA = 0, cosB = 55 and sinY = 0, so the blob starts at x = 55, y =
        // 60 and z = 240 - 55 = 185.
        final float phaseA = time * freqA;
        final float sinA = 55 * (float)Math.sin(phaseA);

        final float phaseB = time * freqB;
        final float cosB = 55 * (float)Math.cos(phaseB);

        final float phaseY = time * freqY;
        final float sinY = 80 * (float)Math.sin(phaseY);

        // The int radius is stored with its sign, so a negative argument gives a subtracting blob
        // in sampleField.
        blobs[index].radius = radius; // radius
        blobs[index].x = sinA + cosB; // x
        blobs[index].y = 60 + sinY; // y
        blobs[index].z = 240 + sinA - cosB; // z
    }

    /**
     * Same kind of path as setBlobSin with amplitude 60 and y fixed at 90.
     */
    public void setBlobCos(final int index, final int radius, final float angleA, final float angleB, final float time) {
        // Example at time 0: x = 60 and z = 180. With amplitude 60, x and z stay within ±120 of
        // (0, 240).
        final float sinA = 60 * (float)Math.sin(time * angleA);
        final float cosB = 60 * (float)Math.cos(time * angleB);

        blobs[index].radius = radius; // radius
        blobs[index].x = sinA + cosB; // x
        blobs[index].y = 90; // y
        blobs[index].z = 240 + sinA - cosB; // z
    }

    /**
     * Like setBlobSin, but with one amplitude scale for all terms, the y swing cut to 0.8 × scale
     * around 90, and z centred on 230.
     */
    public void setBlobOrbit(final int index, final int radius, final float scale, final float freqA, final float freqB, final float freqY, final float time) {
        // Example at time 0 with scale 40: x = 40, y = 90 and z = 230 - 40 = 190.
        final float sinA = scale * (float)Math.sin(time * freqA);
        final float cosB = scale * (float)Math.cos(time * freqB);
        final float sinY = scale * (float)Math.sin(time * freqY) * 0.8f;

        blobs[index].radius = radius; // radius
        blobs[index].x = sinA + cosB; // x
        blobs[index].y = 90 + sinY; // y
        blobs[index].z = 230 + sinA - cosB; // z
    }

    public void animateA(final int time) {
        // Seven blobs: six on setBlobSin paths with radii 85, 40, 70, 50, 85 and 70, and a seventh
        // on the setBlobCos path with radius -70 that carves into the others.
        blobCount = 7;

        // Dividing by 5 slows the motion down. animateA at time 50 places the blobs exactly where
        // animateB places them at time 10.
        final float t = time / 5.0f;

        setBlobSin(ROLE_0, 85, 0.124f, 0.171f, 0.210f, t);
        setBlobSin(ROLE_1, 40, 0.096f, 0.137f, 0.152f, t);
        setBlobSin(ROLE_2, 70, 0.251f, 0.202f, 0.081f, t);
        setBlobSin(ROLE_3, 50, 0.153f, 0.196f, 0.282f, t);
        setBlobSin(ROLE_4, 85, 0.241f, 0.423f, 0.145f, t);
        setBlobSin(ROLE_5, 70, 0.114f, 0.191f, 0.323f, t);
        setBlobCos(6, -70, 0.342f, 0.210f, t);
    }

    /**
     * Same seven blobs and constants as animateA, but time is used unscaled, so the motion runs
     * five times as fast.
     */
    public void animateB(final int time) {
        blobCount = 7;

        setBlobSin(ROLE_0, 85, 0.124f, 0.171f, 0.210f, time);
        setBlobSin(ROLE_1, 40, 0.096f, 0.137f, 0.152f, time);
        setBlobSin(ROLE_2, 70, 0.251f, 0.202f, 0.081f, time);
        setBlobSin(ROLE_3, 50, 0.153f, 0.196f, 0.282f, time);
        setBlobSin(ROLE_4, 85, 0.241f, 0.423f, 0.145f, time);
        setBlobSin(ROLE_5, 70, 0.114f, 0.191f, 0.323f, time);
        setBlobCos(6, -70, 0.342f, 0.210f, time);
    }

    /**
     * Two adding blobs (radii 100 and 120) and five subtracting ones, each with its own orbit
     * scale. A negative freqA mirrors the sine term, a negative freqB leaves the cosine term
     * unchanged, and blob 2's freqY of 0 keeps its y at 90.
     */
    void animateC(final int time) {
        blobCount = 7;

        setBlobOrbit(0, 100, 20, 0.096f, 0.037f, 0.015f, time);
        setBlobOrbit(1, 120, 10, 0.062f, 0.102f, 0.081f, time);
        setBlobOrbit(2, -80, 40, -0.126f, -0.031f, 0.0f, time);
        setBlobOrbit(3, -45, 60, 0.052f, 0.016f, 0.024f, time);
        setBlobOrbit(4, -70, 50, -0.011f, 0.023f, 0.075f, time);
        setBlobOrbit(5, -80, 40, 0.094f, 0.051f, 0.023f, time);
        setBlobOrbit(6, -60, 20, 0.023f, 0.014f, 0.032f, time);
    }

    /**
     * Two blobs mirrored about z = 230. This also drives decayStep for smoothHistory.
     */
    public void animateD(final int time) {
        // Only blobs 0 and 1 are read after this, and both get radius 60.
        blobCount = 2;

        final float a2 = 70 * (float)Math.sin(time * 0.2f);
        final float b2 = 70 * (float)Math.cos(time * 0.2f);

        // This swings from -5 to 15 over a slow cycle. The clamp below turns the negative half
        // into a floor of 1, so the history always decays by at least 1 per call. Example: time 0
        // gives 5.
        decayStep = 5 + 10 * (float)Math.sin(time * 0.005f);

        if (decayStep < 1.0f) decayStep = 1.0f;

        // ab stays within ±70√2 ≈ ±99, because a2 and b2 are a sine and a cosine of the same
        // angle. The same bound holds for a2 - b2, so both blobs stay within 230 ± 99 in z.
        final float ab = a2 + b2;

        final float cosY = (float)Math.cos(time * 0.09f);
        final float sinY = (float)Math.sin(time * 0.09f);
        final float cosX = (float)Math.cos(time * 0.07f);
        final float sinX = (float)Math.sin(time * 0.07f);

        // Both blobs share ab and the z offset a2 - b2. They swing around height 108 at different
        // rates, 0.09 for blob 0 and 0.07 for blob 1, with the y swing scaled by 0.62.
        blobs[0].radius = 60; // radius 1
        blobs[0].x = ab * sinY; // x 1
        blobs[0].y = 108 + (ab * cosY) * 0.62f; // y 1
        blobs[0].z = 230 + a2 - b2; // z 1

        blobs[1].radius = 60; // radius 2
        blobs[1].x = ab * sinX; // x 2
        blobs[1].y = 108 + (ab * cosX) * 0.62f; // y 2
        blobs[1].z = 230 - a2 + b2; // z 2
    }

    /**
     * Parallel per-blob tables indexed like blobs. The target and freq tables drive morphBlobs and
     * the base tables drive initBlobs. Any entry the static block does not assign keeps Java's
     * default 0.
     */
    public static float[]
        targetXs = new float[30],
        targetYs = new float[30],
        targetZs = new float[30],
        targetRadii = new float[30],
        baseXs = new float[30],
        baseYs = new float[30],
        baseZs = new float[30],
        baseRadii = new float[30],
        freqA = new float[30],
        freqB = new float[30],
        freqC = new float[30];

    static {
        // <editor-fold desc="init blob tables">
        targetXs[6] = 30;
        targetXs[7] = -30;
        targetXs[8] = 17;
        targetXs[9] = -17;
        targetXs[16] = 20;
        targetXs[17] = -20;
        targetXs[21] = -30;
        targetXs[22] = 30;
        // Only the first 23 entries of the target tables get values, matching the 23 blobs
        // morphBlobs uses. Mirrored pairs such as 6 and 7, 8 and 9, 16 and 17, and 21 and 22 share
        // y, z and radius and differ only in the sign of x.
        targetYs[0] = 128;
        targetYs[1] = 128;
        targetYs[2] = 68;
        targetYs[3] = 28;
        targetYs[4] = 68;
        targetYs[5] = -2;
        targetYs[6] = 83;
        targetYs[7] = 83;
        targetYs[8] = 113;
        targetYs[9] = 113;
        targetYs[10] = 114;
        targetYs[11] = 100;
        targetYs[12] = 118;
        targetYs[13] = 91;
        targetYs[14] = 138;
        targetYs[15] = 93;
        targetYs[16] = 88;
        targetYs[17] = 88;
        targetYs[18] = 36;
        targetYs[19] = 48;
        targetYs[20] = 48;
        targetYs[21] = 58;
        targetYs[22] = 58;
        targetZs[0] = 268;
        targetZs[1] = 203;
        targetZs[2] = 193;
        targetZs[3] = 158;
        targetZs[4] = 218;
        targetZs[5] = 173;
        targetZs[6] = 168;
        targetZs[7] = 168;
        targetZs[8] = 176;
        targetZs[9] = 176;
        targetZs[10] = 175;
        targetZs[11] = 163;
        targetZs[12] = 158;
        targetZs[13] = 143;
        targetZs[14] = 130;
        targetZs[15] = 153;
        targetZs[16] = 141;
        targetZs[17] = 141;
        targetZs[18] = 153;
        targetZs[19] = 157;
        targetZs[20] = 157;
        targetZs[21] = 218;
        targetZs[22] = 218;
        // Entries 5, 8, 9, 14, 16, 17, 19 and 20 are negative, so those morph targets subtract.
        // morphBlobs starts them from -60 instead of 60, so for blend between 0 and 100 their
        // radius keeps its sign throughout the blend.
        targetRadii[0] = 110;
        targetRadii[1] = 100;
        targetRadii[2] = 80;
        targetRadii[3] = 65;
        targetRadii[4] = 50;
        targetRadii[5] = -60;
        targetRadii[6] = 10;
        targetRadii[7] = 10;
        targetRadii[8] = -37;
        targetRadii[9] = -37;
        targetRadii[10] = 22;
        targetRadii[11] = 17;
        targetRadii[12] = 18;
        targetRadii[13] = 20;
        targetRadii[14] = -30;
        targetRadii[15] = 20;
        targetRadii[16] = -17;
        targetRadii[17] = -17;
        targetRadii[18] = 17;
        targetRadii[19] = -34;
        targetRadii[20] = -18;
        targetRadii[21] = 30;
        targetRadii[22] = 30;
        baseXs[6] = 8;
        baseXs[7] = 16;
        baseXs[8] = 22;
        baseXs[9] = 26;
        baseXs[10] = 26;
        baseXs[11] = 25;
        baseXs[12] = 24;
        baseXs[13] = 24;
        baseXs[14] = 54;
        baseXs[15] = -6;
        baseXs[16] = 60;
        baseXs[17] = -12;
        baseXs[18] = 60;
        baseXs[19] = -12;
        baseXs[20] = 60;
        baseXs[21] = -12;
        baseXs[22] = 24;
        baseXs[24] = 48;
        baseXs[26] = 48;
        baseXs[27] = 24;
        baseXs[28] = 24;
        baseXs[29] = 24;
        baseYs[0] = 48;
        baseYs[1] = 48;
        baseYs[2] = 48;
        baseYs[3] = 48;
        baseYs[4] = 48;
        baseYs[5] = 48;
        baseYs[6] = 48;
        baseYs[7] = 48;
        baseYs[8] = 48;
        baseYs[9] = 52;
        baseYs[10] = 62;
        baseYs[11] = 73;
        baseYs[12] = 84;
        baseYs[13] = 105;
        baseYs[14] = 85;
        baseYs[15] = 85;
        baseYs[16] = 57;
        baseYs[17] = 57;
        baseYs[18] = 38;
        baseYs[19] = 38;
        baseYs[20] = 32;
        baseYs[21] = 32;
        baseYs[22] = 135;
        baseYs[23] = 125;
        baseYs[24] = 125;
        baseYs[25] = 100;
        baseYs[26] = 100;
        baseYs[27] = 153;
        baseYs[28] = 173;
        baseYs[29] = 157;
        baseZs[0] = 35;
        baseZs[1] = 45;
        baseZs[2] = 55;
        baseZs[3] = 65;
        baseZs[4] = 75;
        baseZs[5] = 85;
        baseZs[6] = 103;
        baseZs[7] = 113;
        baseZs[8] = 125;
        baseZs[9] = 135;
        baseZs[10] = 145;
        baseZs[11] = 148;
        baseZs[12] = 152;
        baseZs[13] = 175;
        baseZs[14] = 195;
        baseZs[15] = 195;
        baseZs[16] = 210;
        baseZs[17] = 210;
        baseZs[18] = 212;
        baseZs[19] = 212;
        baseZs[20] = 224;
        baseZs[21] = 224;
        baseZs[22] = 205;
        baseZs[23] = 225;
        baseZs[24] = 225;
        baseZs[25] = 240;
        baseZs[26] = 240;
        baseZs[27] = 235;
        baseZs[28] = 260;
        baseZs[29] = 290;
        // All base radii are positive, ranging from 17 to 90.
        baseRadii[0] = 17;
        baseRadii[1] = 18;
        baseRadii[2] = 19;
        baseRadii[3] = 19;
        baseRadii[4] = 19;
        baseRadii[5] = 20;
        baseRadii[6] = 22;
        baseRadii[7] = 22;
        baseRadii[8] = 22;
        baseRadii[9] = 22;
        baseRadii[10] = 22;
        baseRadii[11] = 23;
        baseRadii[12] = 25;
        baseRadii[13] = 90;
        baseRadii[14] = 20;
        baseRadii[15] = 20;
        baseRadii[16] = 23;
        baseRadii[17] = 23;
        baseRadii[18] = 22;
        baseRadii[19] = 22;
        baseRadii[20] = 22;
        baseRadii[21] = 22;
        baseRadii[22] = 50;
        baseRadii[23] = 20;
        baseRadii[24] = 20;
        baseRadii[25] = 20;
        baseRadii[26] = 20;
        baseRadii[27] = 20;
        baseRadii[28] = 45;
        baseRadii[29] = 19;
        // Angular rates per blob: morphBlobs uses freqA and freqB for its x and z terms and freqC
        // for its y term. It reads entries 0 to 22.
        freqA[0] = 0.143f;
        freqA[1] = 0.126f;
        freqA[2] = 0.142f;
        freqA[3] = 0.064f;
        freqA[4] = 0.087f;
        freqA[5] = 0.027f;
        freqA[6] = 0.131f;
        freqA[7] = 0.068f;
        freqA[8] = 0.153f;
        freqA[9] = 0.118f;
        freqA[10] = 0.069f;
        freqA[11] = 0.051f;
        freqA[12] = 0.094f;
        freqA[13] = 0.132f;
        freqA[14] = 0.100f;
        freqA[15] = 0.039f;
        freqA[16] = 0.072f;
        freqA[17] = 0.164f;
        freqA[18] = 0.110f;
        freqA[19] = 0.092f;
        freqA[20] = 0.159f;
        freqA[21] = 0.082f;
        freqA[22] = 0.152f;
        freqA[23] = 0.111f;
        freqA[24] = 0.082f;
        freqA[25] = 0.092f;
        freqA[26] = 0.027f;
        freqA[27] = 0.079f;
        freqA[28] = 0.057f;
        freqA[29] = 0.127f;
        freqB[0] = 0.102f;
        freqB[1] = 0.076f;
        freqB[2] = 0.063f;
        freqB[3] = 0.114f;
        freqB[4] = 0.111f;
        freqB[5] = 0.082f;
        freqB[6] = 0.092f;
        freqB[7] = 0.027f;
        freqB[8] = 0.079f;
        freqB[9] = 0.057f;
        freqB[10] = 0.117f;
        freqB[11] = 0.100f;
        freqB[12] = 0.058f;
        freqB[13] = 0.093f;
        freqB[14] = 0.049f;
        freqB[15] = 0.068f;
        freqB[16] = 0.128f;
        freqB[17] = 0.084f;
        freqB[18] = 0.041f;
        freqB[19] = 0.132f;
        freqB[20] = 0.093f;
        freqB[21] = 0.143f;
        freqB[22] = 0.068f;
        freqB[23] = 0.153f;
        freqB[24] = 0.118f;
        freqB[25] = 0.069f;
        freqB[26] = 0.051f;
        freqB[27] = 0.104f;
        freqB[28] = 0.132f;
        freqB[29] = 0.105f;
        freqC[0] = 0.054f;
        freqC[1] = 0.047f;
        freqC[2] = 0.109f;
        freqC[3] = 0.078f;
        freqC[4] = 0.047f;
        freqC[5] = 0.132f;
        freqC[6] = 0.067f;
        freqC[7] = 0.109f;
        freqC[8] = 0.117f;
        freqC[9] = 0.083f;
        freqC[10] = 0.142f;
        freqC[11] = 0.122f;
        freqC[12] = 0.132f;
        freqC[13] = 0.034f;
        freqC[14] = 0.083f;
        freqC[15] = 0.123f;
        freqC[16] = 0.063f;
        freqC[17] = 0.050f;
        freqC[18] = 0.035f;
        freqC[19] = 0.074f;
        freqC[20] = 0.040f;
        freqC[21] = 0.106f;
        freqC[22] = 0.094f;
        freqC[23] = 0.052f;
        freqC[24] = 0.040f;
        freqC[25] = 0.037f;
        freqC[26] = 0.132f;
        freqC[27] = 0.057f;
        freqC[28] = 0.109f;
        freqC[29] = 0.053f;
        // </editor-fold>
    }

    /**
     * Blends each of 23 blobs linearly between a drifting position and its fixed target. Blend 0
     * gives pure drift and blend 100 gives the target tables exactly.
     */
    public void morphBlobs(final int time, final int blend) {
        blobCount = 23;

        // Nothing clamps blend, so values outside 0 to 100 extrapolate past either end. Example:
        // blend 25 gives mix 0.25 and keep 0.75.
        final float mix = blend * 0.01f;
        final float keep = 1.0f - mix;

        for (int i = 0; i < blobCount; i++) {
            // The drift has the same 45° form as setBlobSin, with amplitude 60 in x and z and 45
            // in y around height 107.
            final float sinA = 60 * (float)Math.sin(time * freqA[i]);
            final float cosB = 60 * (float)Math.cos(time * freqB[i]);
            final float cosY = 45 * (float)Math.cos(time * freqC[i]);
            final float ab = sinA + cosB;
            final float y = 107 + cosY;
            final float z = 240 + sinA - cosB;
            // The starting radius takes the sign of the target radius. Example with blend 25 and
            // target radius 110: 60 × 0.75 + 110 × 0.25 = 72.5.
            final float r = targetRadii[i] < 0 ? -60 : 60;

            blobs[i].x = ab * keep + targetXs[i] * mix;
            blobs[i].y = y * keep + targetYs[i] * mix;
            blobs[i].z = z * keep + targetZs[i] * mix;
            blobs[i].radius = r * keep + targetRadii[i] * mix;
        }
    }

    /**
     * Resets polygonize's state. It rebinds the three slices in their starting order and zeroes
     * the history, so with a positive decayStep the first smoothHistory call on each point just
     * records the sample and leaves it unchanged.
     */
    public void clearHistory() {
        slices[0] = bufferA;
        slices[1] = bufferB;
        slices[2] = bufferC;

        for (int i = 0; i < GRID_SIZE; i++)
            for (int j = 0; j < 15; j++)
                for (int k = 0; k < 15; k++)
                    history[i][j][k] = 0.0f;
    }

    /**
     * Builds the whole mesh for one frame: it samples layers -1 to 12, emits surfaces for layers 0
     * to 11, then normalizes. flags picks the surfaces, param is handed to sampleField as its
     * modifier mask, and time drives those modifiers.
     */
    void polygonize(final int time, final int flags, final int param) {
        // Both counters restart at 0, so this frame's vertices and faces overwrite the previous
        // frame's from index 0 up.
        faceCount = 0;
        vertexCount = 0;
        prevEdgeStart = 0;
        prevEdgeEnd = 0;
        edgeStart = 0;
        edgeEnd = 0;
        prevNegEdgeStart = 0;
        prevNegEdgeEnd = 0;
        negEdgeStart = 0;
        negEdgeEnd = 0;

        // Layer -1 exists only to give layer 0 a layer below for its height gradient, and it is
        // never polygonized.
        sampleField(slices[2].samples, -1, param, time);
        sampleField(slices[0].samples, 0, param, time);
        sampleField(slices[1].samples, 1, param, time);
        // Layer 0's gradients need layers -1 and 1. After this, slot 2 is free to take layer 2,
        // which layer 1's gradients need.
        computeGradients(slices[2].samples, slices[0].samples, slices[1].samples, 0);
        sampleField(slices[2].samples, 2, param, time);
        computeGradients(slices[0].samples, slices[1].samples, slices[2].samples, 1);

        // Layer 0's in-layer edges and its edges up to layer 1 are built before the loop. The
        // first pass then finds those slots filled when it builds the cells between layers 0 and
        // 1.
        if ((flags & FLAG_A) != 0) {
            emitEdges(slices[0].samples, slices[1].samples, 0);
        }

        if ((flags & FLAG_B) != 0) {
            emitEdgesNeg(slices[0].samples, slices[1].samples, 0);
        }

        // Saves layer 0's values into savedValue before the first loop pass resamples slot 0 as layer 3.
        // The cells between layers 0 and 1 are emitted after that and read layer 0 back from savedValue.
        copyField(slices[0].samples);

        // Declared outside the loop because the tail after the loop reuses the final value, 10, to
        // find the last two slices.
        int i = 0;

        // At pass i, slot wrapIndex(i) receives layer i + 3 in value, while its savedValue and its edgeVertices
        // slots still hold layer i. Slots wrapIndex(1 + i) and wrapIndex(2 + i) hold layers i + 1
        // and i + 2. Example at i = 4: slot 1 gets layer 7 and keeps layer 4 in savedValue, slot 2 holds
        // layer 5 and slot 0 holds layer 6.
        for (i = 0; i < 10; i++) {
            // sampleField writes only coordinates and value here. Layer i's savedValue and
            // edgeVertices in this slot survive for the cell emitters later in the pass.
            sampleField(slices[wrapIndex(i)].samples, 3 + i, param, time);
            // This computes the gradients of layer i + 2 from layers i + 1 and i + 3, and i & 1
            // equals the parity of layer i + 2. The emitEdges call below blends these gradients
            // into the normals of edges from layer i + 1 up to layer i + 2, so they must be
            // computed first.
            computeGradients(slices[wrapIndex(1 + i)].samples, slices[wrapIndex(2 + i)].samples, slices[wrapIndex(i)].samples, i & 1);

            if ((flags & FLAG_A) != 0) {
                // This has to run before the cell emitters below. They read the edgeVertices slots this call
                // writes on layer i + 1, both its in-layer edges and its edges up to layer i + 2.
                emitEdges(slices[wrapIndex(1 + i)].samples, slices[wrapIndex(2 + i)].samples, 1 + i);
                // These are the cells between layers i and i + 1. Layer i values come from savedValue,
                // because its slot now holds layer i + 3 in value.
                emitCells(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, i, 0);
                emitCellsHex(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, slices[wrapIndex(2 + i)].samples, i, 0);
            }

            if ((flags & FLAG_B) != 0) {
                // The negative surface writes edgeVertices slots 6 to 11, so it runs on the same slices as
                // the positive pass without overwriting its vertex indices.
                emitEdgesNeg(slices[wrapIndex(1 + i)].samples, slices[wrapIndex(2 + i)].samples, 1 + i);
                emitCellsNeg(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, i, 0);
                emitCellsNegHex(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, slices[wrapIndex(2 + i)].samples, i, 0);
            }

            // Saves layer i + 1 into savedValue before the next pass resamples this slot as layer
            // i + 4. In that pass this slot is the older layer of the cells, read through
            // savedValue.
            copyField(slices[wrapIndex(1 + i)].samples);
        }

        // After the loop i is 10: slot 1 holds layer 10, slot 2 layer 11 and slot 0 layer 12.
        // Layer 12 only fed the gradients of layer 11, so 11 is the top layer that gets surface.
        if ((flags & FLAG_A) != 0) {
            // Layer 11 has no polygonized layer above it, so only its in-layer edges are built,
            // and the tail emits no octahedra.
            emitEdgesAlt(slices[wrapIndex(1 + i)].samples, 1 + i);
            // This is the last cell pass, between layers 10 and 11. Slot 1 was not resampled, so
            // its savedValue and value both hold layer 10.
            emitCells(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, i, 0);
        }

        if ((flags & FLAG_B) != 0) {
            emitEdgesNegAlt(slices[wrapIndex(1 + i)].samples, 1 + i);
            emitCellsNeg(slices[wrapIndex(i)].samples, slices[wrapIndex(1 + i)].samples, i, 0);
        }

        // Runs once over the vertices written during this call, after every face that refers to
        // them has been built.
        normalize();
    }

    /**
     * Reduces n modulo 3 by repeated subtraction, e.g. 7 → 4 → 1. polygonize passes only 0 to 11.
     * A negative n would come back unchanged.
     */
    public int wrapIndex(int n) {
        while (n > 2) n -= 3;

        return n;
    }

    /**
     * Rescales each normals entry to length 87 and flips its sign. Example: (3, 0, -4) has length 5 and
     * becomes (-52.2, 0, 69.6). A zero vector gives an infinite scale and NaN components.
     */
    public void normalize() {
        // Covers indices 0 to vertexCount - 1, the vertices written by the current polygonize
        // call.
        for (int i = 0; i < vertexCount; i++) {
            final Vector3 normal = normals[i];
            final float x = normal.x;
            final float y = normal.y;
            final float z = normal.z;
            final float len = -87 * invSqrt(x * x + y * y + z * z);

            normal.x = x * len;
            normal.y = y * len;
            normal.z = z * len;
        }
    }

    /**
     * Copies value into savedValue for indices 1 to 13 only. The cell emitters never read savedValue on the
     * outer ring.
     */
    public void copyField(final FieldSample[][] grid) {
        for (int i = 1; i < 14; i++)
            for (int j = 1; j < 14; j++)
                grid[j][i].savedValue = grid[j][i].value;
    }

    /**
     * Fills one 15 by 15 layer. For each point it stores the turned lattice coordinates and the
     * truncated sum of all blob falloffs, then applies the modifiers selected in mix.
     */
    public void sampleField(final FieldSample[][] grid, final int layer, final int mix, final int time) {
        // y steps with the outer index i and x with the inner index j. Both start one spacing
        // before 0, so index 1 lands on 0 and index 13 on 240.
        float y = -GRID_SPACING;
        final float z = layer * GRID_SPACING;

        for (int i = 0; i < 15; i++) {
            float x = -GRID_SPACING;

            for (int j = 0; j < 15; j++) {
                float total = 0.0f;
                // The stored x is x - y and the stored z is x + y, a 45° turn scaled by √2. Point
                // (7, 7) has x = y = 120 and lands at (0, 240), the centre of the blob paths.
                final float ab = x - y;
                final float sumYX = x + y;
                // Odd layers move 20 along z. Each of their points then sits above the centre of a
                // square of four even-layer points, which splits the space between layers into
                // tetrahedra and octahedra.
                final float yx = (layer & 1) == 1 ? GRID_SPACING + sumYX : sumYX;

                grid[j][i].x = ab;
                // The layer height goes into y, so a stored point is (x - y, height, x + y), in
                // the same order the blobs use for x, y and z.
                grid[j][i].y = z;
                grid[j][i].z = yx;

                for (int k = 0; k < blobCount; k++) {
                    final float sab = ab - blobs[k].x;
                    final float sz = z - blobs[k].y;
                    final float syx = yx - blobs[k].z;
                    // The magnitude sets how far the blob reaches. The sign of radius only decides
                    // whether the blob adds or subtracts below.
                    final float radius = Math.abs(blobs[k].radius);

                    // The box test skips any blob whose cube of half-width |radius| does not
                    // contain the point. It also skips a blob of radius 0, before the division
                    // below could run.
                    if (sab < radius && sab > -radius && sz < radius && sz > -radius && syx < radius && syx > -radius) {
                        // dist is the squared distance over the squared radius, so no square root
                        // is needed. A point halfway to the edge has dist 0.25 and gets 100 ×
                        // 0.75² = 56.25.
                        final float dist = (sab * sab + sz * sz + syx * syx) / (radius * radius);
                        float value = 0.0f;

                        // falloff (1 - d)^2 scaled to 100
                        if (blobs[k].radius > 0.0f) {
                            // The slope of (1 - d)² in d is 0 at dist 1, so a blob's influence
                            // fades to nothing at its edge without a step.
                            if (dist < 1.0f) value = 100.0f * ((dist * dist) - 2 * dist + 1.0f);
                        } else if (dist < 1.0f) { // negative radius
                            value = -100.0f * ((dist * dist) - 2 * dist + 1.0f);
                        }

                        total += value;
                    }
                }

                // The int cast truncates toward zero. A sum of 49.9 stores 49 and stays outside
                // the positive surface.
                grid[j][i].value = (int)total;
                x += GRID_SPACING;
            }

            y += GRID_SPACING;
        }

        // Modifiers run in the order wave, pulse, smoothing, so the history sees values that were
        // already lifted.
        if ((mix & FLAG_A) == 1) applyWave(grid, layer, time);
        if ((mix & FLAG_B) == 2) applyPulse(grid, layer, time);
        if ((mix & FLAG_E) == 4) smoothHistory(grid, layer);
    }

    /**
     * Adds a rippled floor that fades with height: lift = 90 - height plus a ripple of at most
     * ±12, added only where it is positive. With no blobs, the floor surface sits where lift = 50,
     * at a height between 28 and 52.
     */
    public void applyWave(final FieldSample[][] grid, final int layer, final int time) {
        // The lift peaks at 102 - height, so layers at height 160 and above could not gain
        // anything anyway.
        if (layer >= 8) return;

        final float phase = time * 0.1f;
        // grid[0][0].y is the layer height sampleField stored, which is the same for every point
        // of the layer.
        final float z = grid[0][0].y;

        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                final float px = grid[j][i].x;
                final float pz = grid[j][i].z;

                // px and pz are the turned coordinates fed straight to cos and sin as radians.
                // phase shifts both by 0.1 per time unit.
                final float lift = 90 + 6 * (-(float)Math.cos(px + phase) + (float)Math.sin(pz + phase)) - z;

                if (lift > 0.0f) {
                    grid[j][i].value += lift;
                }
            }
        }
    }

    /**
     * Adds a flat-topped bump that follows the setBlobSin path with fixed rates 0.132, 0.084 and
     * 0.054. Each axis gets a tent 3 × (50 - distance). Where all three tents exceed 10, i.e.
     * within about 46.7 of the centre on every axis, the smallest of them, capped at 80, is added.
     */
    public void applyPulse(final FieldSample[][] grid, final int layer, final int time) {
        final float sinA = 55 * (float)Math.sin(time * 0.132);
        final float cosB = 55 * (float)Math.cos(time * 0.084);
        final float sinY = 80 * (float)Math.sin(time * 0.054);
        final float centerX = sinA + cosB;
        final float centerY = 60 + sinY;
        final float centerZ = 240 + sinA - cosB;
        // The layer height is tested against the y-like centre, the same way sampleField tests
        // layer heights against y. At 10 or below, no sample in the slice can gain anything.
        final float layerWeight = 3 * (50 - Math.abs(GRID_SPACING * layer - centerY));

        if (layerWeight <= 10) return;

        // Only points 1 to 13 are raised; the outer ring keeps its sampled value.
        for (int i = 1; i < 14; i++) {
            for (int j = 1; j < 14; j++) {
                final float zWeight = 3 * (50 - Math.abs(grid[j][i].z - centerZ));

                // Example: a point 30 from the centre in z and 10 in x, on a layer at the centre's
                // height, gets min(60, 120, 150) = 60, which is under the cap of 80.
                if (zWeight > 10) {
                    float weight = 3 * (50 - Math.abs(grid[j][i].x - centerX));

                    if (weight > 10) {
                        // take min with zWeight
                        if (weight > zWeight) weight = zWeight;
                        // take min with layerWeight
                        if (weight > layerWeight) weight = layerWeight;
                        // take min with 80
                        if (weight > 80) weight = 80;

                        grid[j][i].value += weight;
                    }
                }
            }
        }
    }

    /**
     * Gives each point of a layer a memory that moves toward zero by decayStep per call. A new
     * value beyond the decayed memory on the same side of zero is accepted and remembered. Any
     * other value is pulled out to the decayed memory, so peaks and troughs fade by decayStep per
     * frame instead of vanishing at once.
     */
    public void smoothHistory(final FieldSample[][] grid, final int layer) {
        // Layer L uses history slot L + 1, so polygonize's layers -1 to 12 use slots 0 to 13.
        int k = layer + 1;

        if (k < 0) k = 0;
        if (k >= GRID_SIZE) k = GRID_SIZE - 1;

        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                final float prev = history[k][j][i];

                // A negative memory holds a trough and decays upward. A memory of 0 or more holds
                // a peak and decays downward.
                if (prev < 0.0f) {
                    final float decayed = prev + decayStep;

                    // Once decay would cross zero, the memory is dropped and simply records the
                    // new sample, which stays unchanged.
                    if (decayed > 0.0f) {
                        history[k][j][i] = grid[j][i].value;
                    } else {
                        final float current = grid[j][i].value;
                        if (decayed < current) {
                            // Example: memory -60, decayStep 5 and a new sample of -10 give
                            // decayed -55. The sample is pulled down to -55 and that value is
                            // remembered.
                            grid[j][i].value = (int)decayed;
                            history[k][j][i] = (int)decayed;
                        } else {
                            history[k][j][i] = current;
                        }
                    }
                } else {
                    // Example: memory 80, decayStep 5 and a new sample of 20 give decayed 75, so
                    // the sample is raised to 75. A new sample of 90 would instead be kept as is
                    // and remembered.
                    final float decayed = prev - decayStep;

                    if (decayed < 0.0f) {
                        history[k][j][i] = grid[j][i].value;
                    } else {
                        final float current = grid[j][i].value;
                        if (decayed > current) {
                            grid[j][i].value = (int)decayed;
                            history[k][j][i] = decayed;
                        } else {
                            history[k][j][i] = current;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes into fieldA's interior points the negated central differences along the three stored
     * axes: gradientX along x, gradientY along y and gradientZ along z. Each is about -80 times the partial derivative.
     * grid and fieldB are the layers below and above. The outer ring (0 and 14) is only read.
     * Example: a field rising 1 per unit along x and flat otherwise gives gradientX = -80 and 0 for the
     * other two.
     */
    public void computeGradients(final FieldSample[][] grid, final FieldSample[][] fieldA, final FieldSample[][] fieldB, final int parity) {
        // In an even layer, the points above and below lie 20 back along z at (j-1, i-1) and 20
        // forward at (j, i). Odd layers are shifted +20, so their neighbours are (j, i) and (j+1,
        // i+1).
        if ((parity & 1) == 0) {
            // Only points 1 to 13 get gradients, because each reads neighbours one step out. The
            // ring's gradient fields keep whatever they held before.
            for (int i = 1; i < 14; i++) {
                for (int j = 1; j < 14; j++) {
                    final float left = fieldA[j - 1][i].value;
                    final float right = fieldA[j + 1][i].value;
                    final float down = fieldA[j][i - 1].value;
                    final float up = fieldA[j][i + 1].value;

                    // left - right and down - up each run along one lattice diagonal. Their
                    // difference cancels the z part and their sum cancels the x part.
                    fieldA[j][i].gradientX = (left - right) - (down - up);
                    fieldA[j][i].gradientZ = (left - right) + (down - up);
                    // Below-back minus above-forward, less above-back minus below-forward. The z
                    // terms cancel, leaving about -80 times the change per unit of height.
                    fieldA[j][i].gradientY = grid[j - 1][i - 1].value - fieldB[j][i].value - (fieldB[j - 1][i - 1].value - grid[j][i].value);
                }
            }
        } else {
            for (int i = 1; i < 14; i++) {
                for (int j = 1; j < 14; j++) {
                    final float left = fieldA[j - 1][i].value;
                    final float right = fieldA[j + 1][i].value;
                    final float down = fieldA[j][i - 1].value;
                    final float up = fieldA[j][i + 1].value;

                    fieldA[j][i].gradientX = (left - right) - (down - up);
                    fieldA[j][i].gradientZ = (left - right) + (down - up);
                    // Same pattern as the even branch: below-back grid[j][i] minus above-forward
                    // fieldB[j+1][i+1], less above-back fieldB[j][i] minus below-forward
                    // grid[j+1][i+1].
                    fieldA[j][i].gradientY = grid[j][i].value - fieldB[j + 1][i + 1].value - (fieldB[j][i].value - grid[j + 1][i + 1].value);
                }
            }
        }
    }

    /**
     * Linear interpolation along an edge: t = (50 - v0) / (v1 - v0). Example: v0 = 30 and v1 = 80
     * give t = 0.4, so each changing coordinate moves 8 of its 20 units. Every caller checks first
     * that exactly one end is inside, so v1 ≠ v0 and t lies in [0, 1].
     */
    public float edgeRatio(final FieldSample grid0, final FieldSample grid1) {
        final float inv = 1.0f / (grid1.value - grid0.value);

        return inv * (HALF_RANGE - grid0.value);
    }

    /**
     * Writes one vertex at index vertexCount, returns that index and then advances vertexCount. vertices[vertexCount] takes the
     * coordinates as passed. normals[vertexCount] takes the end points' gradients blended by t, so t = 0 gives
     * grid0's gradient. The components go gradientX, gradientY, gradientZ to match the x, height, z order of the
     * coordinates.
     */
    public int addEdgeVertex(final float x, final float y, final float z, final FieldSample grid0, final FieldSample grid1, final float t) {
        final float s = 1 - t;

        // vertices and normals must already hold an object at every index the frame reaches, since
        // their fields are written through the array entries.
        vertices[vertexCount].x = x;
        vertices[vertexCount].y = y;
        vertices[vertexCount].z = z;

        normals[vertexCount].x = grid0.gradientX * s + grid1.gradientX * t;
        normals[vertexCount].y = grid0.gradientY * s + grid1.gradientY * t;
        normals[vertexCount].z = grid0.gradientZ * s + grid1.gradientZ * t;

        return vertexCount++;
    }

    /**
     * Finds where the HALF_RANGE surface crosses the in-layer edges of grid and the four edges
     * from each grid point up to fieldB, the next layer. A point counts as inside at HALF_RANGE or
     * more. Each vertex index is stored in edgeVertices on a point of grid only, never on fieldB: slot 5 for
     * the edge toward i + 1, slot 4 toward j + 1, slots 0 to 3 toward the layer above. It covers
     * indices 1 to 13: the inner loops stop at 12, and the trailing blocks finish column 13 and
     * row 13.
     */
    public void emitEdges(final FieldSample[][] grid, final FieldSample[][] fieldB, final int parity) {
        // Shared by all branches below; each use recomputes it first.
        float ratio = 0.0f;
        // All points of a layer share one height, read here from an interior point.
        final float y = grid[1][1].y;
        final int startIndex = vertexCount;

        // Even layers walk forward, odd layers backward. The point above a square sits at the
        // square's low corner in index terms for even layers and at its high corner for odd ones,
        // so the window pairs each point with right and upper, or with left and lower.
        if ((parity & 1) == 0) {
            for (int i = 1; i < 13; i++) {
                // upper and current are carried from one j step to the next as diagonal and right,
                // so each sample is fetched and tested once per row.
                FieldSample upper = grid[1][i + 1];
                int upperIn = upper.value >= HALF_RANGE ? 1 : 0;
                FieldSample current = grid[1][i];
                int currentIn = current.value >= HALF_RANGE ? 1 : 0;

                for (int j = 1; j < 13; j++) {
                    final FieldSample right = grid[j + 1][i];
                    final int rightIn = right.value >= HALF_RANGE ? 1 : 0;
                    final FieldSample diagonal = grid[j + 1][i + 1];
                    final int diagonalIn = diagonal.value >= HALF_RANGE ? 1 : 0;
                    final FieldSample above = fieldB[j][i];
                    // above, fieldB[j][i], sits over the centre of the square current, right,
                    // upper and diagonal. All four of its lower edges are handled in this step.
                    final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

                    // Offsets follow the edge directions. Toward (j, i+1), x drops 20 and z rises
                    // 20. Toward (j+1, i), both rise 20.
                    if (currentIn != upperIn) {
                        ratio = edgeRatio(current, upper);
                        final float offset = GRID_SPACING * ratio;
                        // The vertex goes from current toward upper by 20t in each changing
                        // coordinate, and t = 0 places it on current.
                        current.edgeVertices[5] = addEdgeVertex(current.x - offset, y, current.z + offset, current, upper, ratio);
                    }

                    if (currentIn != rightIn) {
                        ratio = edgeRatio(current, right);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[4] = addEdgeVertex(current.x + offset, y, current.z + offset, current, right, ratio);
                    }

                    // The point above is 20 higher and half a cell over. Measured from upper it is
                    // +20 in x, from right -20 in x, from current +20 in z and from diagonal -20
                    // in z.
                    if (aboveIn != upperIn) {
                        ratio = edgeRatio(upper, above);
                        final float offset = GRID_SPACING * ratio;
                        upper.edgeVertices[3] = addEdgeVertex(upper.x + offset, y + offset, upper.z, upper, above, ratio);
                    }

                    if (aboveIn != currentIn) {
                        ratio = edgeRatio(current, above);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[0] = addEdgeVertex(current.x, y + offset, current.z + offset, current, above, ratio);
                    }

                    if (aboveIn != rightIn) {
                        ratio = edgeRatio(right, above);
                        final float offset = GRID_SPACING * ratio;
                        right.edgeVertices[2] = addEdgeVertex(right.x - offset, y + offset, right.z, right, above, ratio);
                    }

                    if (aboveIn != diagonalIn) {
                        ratio = edgeRatio(diagonal, above);
                        final float offset = GRID_SPACING * ratio;
                        diagonal.edgeVertices[1] = addEdgeVertex(diagonal.x, y + offset, diagonal.z - offset, diagonal, above, ratio);
                    }

                    current = right;
                    currentIn = rightIn;
                    upper = diagonal;
                    upperIn = diagonalIn;
                }

                // After the row the window sits at j = 13. Its right and diagonal neighbours would
                // be on the ring at j = 14, so only the edge to upper and the up-edges of current
                // and upper remain.
                final FieldSample above = fieldB[13][i];
                final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

                if (currentIn != upperIn) {
                    ratio = edgeRatio(current, upper);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[5] = addEdgeVertex(current.x - offset, y, current.z + offset, current, upper, ratio);
                }

                if (aboveIn != upperIn) {
                    ratio = edgeRatio(upper, above);
                    final float offset = GRID_SPACING * ratio;
                    upper.edgeVertices[3] = addEdgeVertex(upper.x + offset, y + offset, upper.z, upper, above, ratio);
                }

                if (aboveIn != currentIn) {
                    ratio = edgeRatio(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[0] = addEdgeVertex(current.x, y + offset, current.z + offset, current, above, ratio);
                }
            }

            // Row 13 has no row i + 1 in range, so it gets only its j-direction edges and the
            // up-edges to the points above it.
            FieldSample current = grid[1][13];
            int currentIn = current.value >= HALF_RANGE ? 1 : 0;

            for (int i = 1; i < 13; i++) {
                final FieldSample above = fieldB[i][13];
                final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;
                final FieldSample right = grid[i + 1][13];
                final int rightIn = right.value >= HALF_RANGE ? 1 : 0;

                if (currentIn != rightIn) {
                    ratio = edgeRatio(current, right);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[4] = addEdgeVertex(current.x + offset, y, current.z + offset, current, right, ratio);
                }

                if (aboveIn != rightIn) {
                    ratio = edgeRatio(right, above);
                    final float offset = GRID_SPACING * ratio;
                    right.edgeVertices[2] = addEdgeVertex(right.x - offset, y + offset, right.z, right, above, ratio);
                }

                if (aboveIn != currentIn) {
                    ratio = edgeRatio(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[0] = addEdgeVertex(current.x, y + offset, current.z + offset, current, above, ratio);
                }

                current = right;
                currentIn = rightIn;
            }

            // Corner (13, 13) gets its last up-edge, the one toward fieldB[13][13].
            final FieldSample above = fieldB[13][13];
            final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

            if (aboveIn != currentIn) {
                ratio = edgeRatio(current, above);
                final float offset = GRID_SPACING * ratio;
                current.edgeVertices[0] = addEdgeVertex(current.x, y + offset, current.z + offset, current, above, ratio);
            }
        } else {
            // Mirror of the even walk: rows from 13 down to 2 and j from 13 down to 2, with left
            // and lower in the roles of right and upper.
            for (int i = 13; i > 1; i--) {
                FieldSample lower = grid[13][i - 1];
                int lowerIn = lower.value >= HALF_RANGE ? 1 : 0;
                FieldSample current = grid[13][i];
                int currentIn = current.value >= HALF_RANGE ? 1 : 0;

                for (int j = 13; j > 1; j--) {
                    final FieldSample left = grid[j - 1][i];
                    final int leftIn = left.value >= HALF_RANGE ? 1 : 0;
                    final FieldSample diagonal = grid[j - 1][i - 1];
                    final int diagonalIn = diagonal.value >= HALF_RANGE ? 1 : 0;
                    // Here above, fieldB[j][i], sits over the square whose high corner is current:
                    // current, left, lower and diagonal.
                    final FieldSample above = fieldB[j][i];
                    final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

                    if (currentIn != lowerIn) {
                        ratio = edgeRatio(current, lower);
                        final float offset = GRID_SPACING * ratio;
                        // Measured from current, this edge runs toward i - 1, so x rises and z
                        // drops. The index is stored on lower, the low-index end, as the even
                        // branch stores it.
                        lower.edgeVertices[5] = addEdgeVertex(current.x + offset, y, current.z - offset, current, lower, ratio);
                    }

                    if (currentIn != leftIn) {
                        ratio = edgeRatio(current, left);
                        final float offset = GRID_SPACING * ratio;
                        // The j-direction edge is likewise stored on left, its low-index end, with
                        // its position measured from current.
                        left.edgeVertices[4] = addEdgeVertex(current.x - offset, y, current.z - offset, current, left, ratio);
                    }

                    if (aboveIn != lowerIn) {
                        ratio = edgeRatio(lower, above);
                        final float offset = GRID_SPACING * ratio;
                        lower.edgeVertices[2] = addEdgeVertex(lower.x - offset, y + offset, lower.z, lower, above, ratio);
                    }

                    if (aboveIn != currentIn) {
                        ratio = edgeRatio(current, above);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[1] = addEdgeVertex(current.x, y + offset, current.z - offset, current, above, ratio);
                    }

                    if (aboveIn != leftIn) {
                        ratio = edgeRatio(left, above);
                        final float offset = GRID_SPACING * ratio;
                        left.edgeVertices[3] = addEdgeVertex(left.x + offset, y + offset, left.z, left, above, ratio);
                    }

                    if (aboveIn != diagonalIn) {
                        ratio = edgeRatio(diagonal, above);
                        final float offset = GRID_SPACING * ratio;
                        // diagonal (j-1, i-1) reaches above toward +z, so its index goes in slot
                        // 0, the slot the even branch uses on current for the same direction.
                        diagonal.edgeVertices[0] = addEdgeVertex(diagonal.x, y + offset, diagonal.z + offset, diagonal, above, ratio);
                    }

                    current = left;
                    currentIn = leftIn;
                    lower = diagonal;
                    lowerIn = diagonalIn;
                }

                // Row end at j = 1: only current's edge to lower and the up-edges of current and
                // lower toward fieldB[1][i] remain.
                final FieldSample above = fieldB[1][i];
                final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

                if (currentIn != lowerIn) {
                    ratio = edgeRatio(current, lower);
                    final float offset = GRID_SPACING * ratio;
                    lower.edgeVertices[5] = addEdgeVertex(current.x + offset, y, current.z - offset, current, lower, ratio);
                }

                if (aboveIn != lowerIn) {
                    ratio = edgeRatio(lower, above);
                    final float offset = GRID_SPACING * ratio;
                    lower.edgeVertices[2] = addEdgeVertex(lower.x - offset, y + offset, lower.z, lower, above, ratio);
                }

                if (aboveIn != currentIn) {
                    ratio = edgeRatio(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[1] = addEdgeVertex(current.x, y + offset, current.z - offset, current, above, ratio);
                }
            }

            // Row 1 is finished last, walking j down from 13 with left neighbours only, because
            // row 0 is on the ring.
            FieldSample current = grid[13][1];
            int currentIn = current.value >= HALF_RANGE ? 1 : 0;

            for (int i = 13; i > 1; i--) {
                final FieldSample above = fieldB[i][1];
                final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;
                final FieldSample left = grid[i - 1][1];
                final int leftIn = left.value >= HALF_RANGE ? 1 : 0;

                if (currentIn != leftIn) {
                    ratio = edgeRatio(current, left);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[4] = addEdgeVertex(current.x - offset, y, current.z - offset, current, left, ratio);
                }

                if (aboveIn != leftIn) {
                    ratio = edgeRatio(left, above);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[3] = addEdgeVertex(left.x + offset, y + offset, left.z, left, above, ratio);
                }

                if (aboveIn != currentIn) {
                    ratio = edgeRatio(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[1] = addEdgeVertex(current.x, y + offset, current.z - offset, current, above, ratio);
                }

                current = left;
                currentIn = leftIn;
            }

            // Corner (1, 1): its only up-edge in range goes to fieldB[1][1].
            final FieldSample above = fieldB[1][1];
            final int aboveIn = above.value >= HALF_RANGE ? 1 : 0;

            if (aboveIn != currentIn) {
                ratio = edgeRatio(current, above);
                final float offset = GRID_SPACING * ratio;
                current.edgeVertices[1] = addEdgeVertex(current.x, y + offset, current.z - offset, current, above, ratio);
            }
        }

        // Records this call's vertex index range [startIndex, vertexCount) and shifts the previous range
        // into prevEdgeStart and prevEdgeEnd.
        prevEdgeStart = edgeStart;
        edgeStart = startIndex;
        prevEdgeEnd = edgeEnd;
        edgeEnd = vertexCount;
    }

// ---- Edge emitters for the last slice (no slice above) ----

    public void emitEdgesAlt(final FieldSample[][] grid, final int parity) {
        // Holds the point one step along i, toward i + 1 for even layers and toward i - 1 for odd
        // ones. It is reused across iterations.
        FieldSample neighbor = null;
        int neighborIn = 0;
        final float y = grid[1][1].y;

        if ((parity & 1) == 0) {
            for (int i = 1; i < 13; i++) {
                FieldSample current = grid[1][i];
                // value < 50 maps to 0, the same inside test as in emitEdges written the other way
                // round.
                int currentIn = current.value < HALF_RANGE ? 0 : 1;

                for (int j = 1; j < 13; j++) {
                    neighbor = grid[j][i + 1];
                    neighborIn = neighbor.value < HALF_RANGE ? 0 : 1;
                    final FieldSample right = grid[j + 1][i];
                    final int rightIn = right.value < HALF_RANGE ? 0 : 1;

                    if (currentIn != neighborIn) {
                        final float ratio = edgeRatio(current, neighbor);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[5] = addEdgeVertex(current.x - offset, y, current.z + offset, current, neighbor, ratio);
                    }

                    if (currentIn != rightIn) {
                        final float ratio = edgeRatio(current, right);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[4] = addEdgeVertex(current.x + offset, y, current.z + offset, current, right, ratio);
                    }

                    current = right;
                    currentIn = rightIn;
                }

                // Last point of the row: only its edge along i is left, because j + 1 would be 14.
                neighbor = grid[13][i + 1];
                neighborIn = neighbor.value < HALF_RANGE ? 0 : 1;
                if (currentIn != neighborIn) {
                    final float ratio = edgeRatio(current, neighbor);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[5] = addEdgeVertex(current.x - offset, y, current.z + offset, current, neighbor, ratio);
                }
            }

            FieldSample current = grid[1][13];
            int currentIn = current.value < HALF_RANGE ? 0 : 1;

            for (int i = 1; i < 13; i++) {
                final FieldSample right = grid[i + 1][13];
                final int rightIn = right.value < HALF_RANGE ? 0 : 1;

                if (currentIn != rightIn) {
                    final float ratio = edgeRatio(current, right);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[4] = addEdgeVertex(current.x + offset, y, current.z + offset, current, right, ratio);
                }

                current = right;
                currentIn = rightIn;
            }

            // Even layers end here; everything below is the odd walk.
            return;
        }

        for (int i = 13; i > 1; i--) {
            FieldSample current = grid[13][i];
            int currentIn = current.value < HALF_RANGE ? 0 : 1;

            for (int j = 13; j > 1; j--) {
                neighbor = grid[j][i - 1];
                neighborIn = neighbor.value < HALF_RANGE ? 0 : 1;
                final FieldSample left = grid[j - 1][i];
                final int leftIn = left.value < HALF_RANGE ? 0 : 1;

                if (currentIn != neighborIn) {
                    final float ratio = edgeRatio(current, neighbor);
                    final float offset = GRID_SPACING * ratio;
                    // Stored on neighbor, the i - 1 end, as emitEdges does for odd layers.
                    neighbor.edgeVertices[5] = addEdgeVertex(current.x + offset, y, current.z - offset, current, neighbor, ratio);
                }

                if (currentIn != leftIn) {
                    final float ratio = edgeRatio(current, left);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[4] = addEdgeVertex(current.x - offset, y, current.z - offset, current, left, ratio);
                }

                current = left;
                currentIn = leftIn;
            }

            neighbor = grid[1][i - 1];
            neighborIn = neighbor.value < HALF_RANGE ? 0 : 1;
            if (currentIn != neighborIn) {
                final float ratio = edgeRatio(current, neighbor);
                final float offset = GRID_SPACING * ratio;
                neighbor.edgeVertices[5] = addEdgeVertex(current.x + offset, y, current.z - offset, current, neighbor, ratio);
            }
        }

        FieldSample current = grid[13][1];
        int currentIn = current.value < HALF_RANGE ? 0 : 1;

        for (int i = 13; i > 1; i--) {
            final FieldSample left = grid[i - 1][1];
            final int leftIn = left.value < HALF_RANGE ? 0 : 1;

            if (currentIn != leftIn) {
                final float ratio = edgeRatio(current, left);
                final float offset = GRID_SPACING * ratio;
                left.edgeVertices[4] = addEdgeVertex(current.x - offset, y, current.z - offset, current, left, ratio);
            }

            current = left;
            currentIn = leftIn;
        }
    }

    /**
     * Same interpolation as edgeRatio, against -20. Example: a = 0 and b = -40 give t = (-20 - 0)
     * / (-40) = 0.5.
     */
    public float edgeRatioNeg(final FieldSample a, final FieldSample b) {
        final float inv = 1.0f / (b.value - a.value);

        return inv * (NEG_THRESHOLD - a.value);
    }

    /**
     * The stored gradient is about -80 times the field's derivative. After normalize's flip,
     * positive-surface normals point up the field, toward samples at or above 50. The extra
     * negation here makes these point down the field, toward samples at or below -20, so both
     * surfaces' normals face their own inside.
     */
    public int addEdgeVertexNeg(final float x, final float y, final float z, final FieldSample a, final FieldSample b, final float t) {
        final float s = 1 - t;

        vertices[vertexCount].x = x;
        vertices[vertexCount].y = y;
        vertices[vertexCount].z = z;

        normals[vertexCount].x = -(a.gradientX * s + b.gradientX * t);
        normals[vertexCount].y = -(a.gradientY * s + b.gradientY * t);
        normals[vertexCount].z = -(a.gradientZ * s + b.gradientZ * t);

        return vertexCount++;
    }

    /**
     * Mirror of emitEdges for the -20 surface. A point is inside at -20 or below, and vertices go
     * through edgeRatioNeg and addEdgeVertexNeg. Each slot is the positive one plus 6: 5 → 11, 4 →
     * 10, 3 → 9, 0 → 6, 2 → 8 and 1 → 7, so both surfaces can share the same samples.
     */
    public void emitEdgesNeg(final FieldSample[][] grid, final FieldSample[][] fieldB, final int parity) {
        final float y = grid[1][1].y;
        final int startIndex = vertexCount;

        if ((parity & 1) == 0) {
            for (int i = 1; i < 13; i++) {
                FieldSample upper = grid[1][i + 1];
                // value > -20 maps to 0, so the inside flag is 1 for values at or below -20.
                int upperIn = upper.value > NEG_THRESHOLD ? 0 : 1;
                FieldSample current = grid[1][i];
                int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

                for (int j = 1; j < 13; j++) {
                    final FieldSample right = grid[j + 1][i];
                    final int rightIn = right.value > NEG_THRESHOLD ? 0 : 1;
                    final FieldSample diagonal = grid[j + 1][i + 1];
                    final int diagonalIn = diagonal.value > NEG_THRESHOLD ? 0 : 1;
                    final FieldSample above = fieldB[j][i];
                    final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;

                    if (currentIn != upperIn) {
                        final float ratio = edgeRatioNeg(current, upper);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[11] = addEdgeVertexNeg(current.x - offset, y, current.z + offset, current, upper, ratio);
                    }

                    if (currentIn != rightIn) {
                        final float ratio = edgeRatioNeg(current, right);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[10] = addEdgeVertexNeg(current.x + offset, y, current.z + offset, current, right, ratio);
                    }

                    if (aboveIn != upperIn) {
                        final float ratio = edgeRatioNeg(upper, above);
                        final float offset = GRID_SPACING * ratio;
                        upper.edgeVertices[9] = addEdgeVertexNeg(upper.x + offset, y + offset, upper.z, upper, above, ratio);
                    }

                    if (aboveIn != currentIn) {
                        final float ratio = edgeRatioNeg(current, above);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[6] = addEdgeVertexNeg(current.x, y + offset, current.z + offset, current, above, ratio);
                    }

                    if (aboveIn != rightIn) {
                        final float ratio = edgeRatioNeg(right, above);
                        final float offset = GRID_SPACING * ratio;
                        right.edgeVertices[8] = addEdgeVertexNeg(right.x - offset, y + offset, right.z, right, above, ratio);
                    }

                    if (aboveIn != diagonalIn) {
                        final float ratio = edgeRatioNeg(diagonal, above);
                        final float offset = GRID_SPACING * ratio;
                        diagonal.edgeVertices[7] = addEdgeVertexNeg(diagonal.x, y + offset, diagonal.z - offset, diagonal, above, ratio);
                    }

                    current = right;
                    currentIn = rightIn;
                    upper = diagonal;
                    upperIn = diagonalIn;
                }

                // Row end at j = 13, handled as in emitEdges with the shifted slots.
                final FieldSample above = fieldB[13][i];
                final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != upperIn) {
                    final float ratio = edgeRatioNeg(current, upper);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[11] = addEdgeVertexNeg(current.x - offset, y, current.z + offset, current, upper, ratio);
                }

                if (aboveIn != upperIn) {
                    final float ratio = edgeRatioNeg(upper, above);
                    final float offset = GRID_SPACING * ratio;
                    upper.edgeVertices[9] = addEdgeVertexNeg(upper.x + offset, y + offset, upper.z, upper, above, ratio);
                }

                if (aboveIn != currentIn) {
                    final float ratio = edgeRatioNeg(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[6] = addEdgeVertexNeg(current.x, y + offset, current.z + offset, current, above, ratio);
                }
            }

            FieldSample current = grid[1][13];
            int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

            for (int i = 1; i < 13; i++) {
                final FieldSample above = fieldB[i][13];
                final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;
                final FieldSample right = grid[i + 1][13];
                final int rightIn = right.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != rightIn) {
                    final float ratio = edgeRatioNeg(current, right);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[10] = addEdgeVertexNeg(current.x + offset, y, current.z + offset, current, right, ratio);
                }

                if (aboveIn != rightIn) {
                    final float ratio = edgeRatioNeg(right, above);
                    final float offset = GRID_SPACING * ratio;
                    right.edgeVertices[8] = addEdgeVertexNeg(right.x - offset, y + offset, right.z, right, above, ratio);
                }

                if (aboveIn != currentIn) {
                    final float ratio = edgeRatioNeg(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[6] = addEdgeVertexNeg(current.x, y + offset, current.z + offset, current, above, ratio);
                }

                current = right;
                currentIn = rightIn;
            }

            final FieldSample above = fieldB[13][13];

            if ((above.value > NEG_THRESHOLD ? 0 : 1) != currentIn) {
                final float ratio = edgeRatioNeg(current, above);
                final float offset = GRID_SPACING * ratio;
                current.edgeVertices[6] = addEdgeVertexNeg(current.x, y + offset, current.z + offset, current, above, ratio);
            }
        } else {
            // Odd layers walk backward exactly as in emitEdges, storing into slots 6 to 11.
            for (int i = 13; i > 1; i--) {
                FieldSample lower = grid[13][i - 1];
                int lowerIn = lower.value > NEG_THRESHOLD ? 0 : 1;
                FieldSample current = grid[13][i];
                int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

                for (int j = 13; j > 1; j--) {
                    final FieldSample left = grid[j - 1][i];
                    final int leftIn = left.value > NEG_THRESHOLD ? 0 : 1;
                    final FieldSample diagonal = grid[j - 1][i - 1];
                    final int diagonalIn = diagonal.value > NEG_THRESHOLD ? 0 : 1;
                    final FieldSample above = fieldB[j][i];
                    final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;

                    if (currentIn != lowerIn) {
                        final float ratio = edgeRatioNeg(current, lower);
                        final float offset = GRID_SPACING * ratio;
                        lower.edgeVertices[11] = addEdgeVertexNeg(current.x + offset, y, current.z - offset, current, lower, ratio);
                    }

                    if (currentIn != leftIn) {
                        final float ratio = edgeRatioNeg(current, left);
                        final float offset = GRID_SPACING * ratio;
                        left.edgeVertices[10] = addEdgeVertexNeg(current.x - offset, y, current.z - offset, current, left, ratio);
                    }

                    if (aboveIn != lowerIn) {
                        final float ratio = edgeRatioNeg(lower, above);
                        final float offset = GRID_SPACING * ratio;
                        lower.edgeVertices[8] = addEdgeVertexNeg(lower.x - offset, y + offset, lower.z, lower, above, ratio);
                    }

                    if (aboveIn != currentIn) {
                        final float ratio = edgeRatioNeg(current, above);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[7] = addEdgeVertexNeg(current.x, y + offset, current.z - offset, current, above, ratio);
                    }

                    if (aboveIn != leftIn) {
                        final float ratio = edgeRatioNeg(left, above);
                        final float offset = GRID_SPACING * ratio;
                        left.edgeVertices[9] = addEdgeVertexNeg(left.x + offset, y + offset, left.z, left, above, ratio);
                    }

                    if (aboveIn != diagonalIn) {
                        final float ratio = edgeRatioNeg(diagonal, above);
                        final float offset = GRID_SPACING * ratio;
                        diagonal.edgeVertices[6] = addEdgeVertexNeg(diagonal.x, y + offset, diagonal.z + offset, diagonal, above, ratio);
                    }

                    current = left;
                    currentIn = leftIn;
                    lower = diagonal;
                    lowerIn = diagonalIn;
                }

                final FieldSample above = fieldB[1][i];
                final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != lowerIn) {
                    final float ratio = edgeRatioNeg(current, lower);
                    final float offset = GRID_SPACING * ratio;
                    lower.edgeVertices[11] = addEdgeVertexNeg(current.x + offset, y, current.z - offset, current, lower, ratio);
                }

                if (aboveIn != lowerIn) {
                    final float ratio = edgeRatioNeg(lower, above);
                    final float offset = GRID_SPACING * ratio;
                    lower.edgeVertices[8] = addEdgeVertexNeg(lower.x - offset, y + offset, lower.z, lower, above, ratio);
                }

                if (aboveIn != currentIn) {
                    final float ratio = edgeRatioNeg(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[7] = addEdgeVertexNeg(current.x, y + offset, current.z - offset, current, above, ratio);
                }
            }

            FieldSample current = grid[13][1];
            int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

            for (int i = 13; i > 1; i--) {
                final FieldSample above = fieldB[i][1];
                final int aboveIn = above.value > NEG_THRESHOLD ? 0 : 1;
                final FieldSample left = grid[i - 1][1];
                final int leftIn = left.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != leftIn) {
                    final float ratio = edgeRatioNeg(current, left);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[10] = addEdgeVertexNeg(current.x - offset, y, current.z - offset, current, left, ratio);
                }

                if (aboveIn != leftIn) {
                    final float ratio = edgeRatioNeg(left, above);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[9] = addEdgeVertexNeg(left.x + offset, y + offset, left.z, left, above, ratio);
                }

                if (aboveIn != currentIn) {
                    final float ratio = edgeRatioNeg(current, above);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[7] = addEdgeVertexNeg(current.x, y + offset, current.z - offset, current, above, ratio);
                }

                current = left;
                currentIn = leftIn;
            }

            final FieldSample above = fieldB[1][1];

            if ((above.value > NEG_THRESHOLD ? 0 : 1) != currentIn) {
                final float ratio = edgeRatioNeg(current, above);
                final float offset = GRID_SPACING * ratio;
                current.edgeVertices[7] = addEdgeVertexNeg(current.x, y + offset, current.z - offset, current, above, ratio);
            }
        }

        // Records this call's negative vertex range [startIndex, vertexCount) and shifts the previous one
        // into the prevNeg pair.
        prevNegEdgeStart = negEdgeStart;
        negEdgeStart = startIndex;
        prevNegEdgeEnd = negEdgeEnd;
        negEdgeEnd = vertexCount;
    }

    /**
     * Top-layer in-layer edges of the negative surface, in slots 10 and 11, following
     * emitEdgesAlt.
     */
    public void emitEdgesNegAlt(final FieldSample[][] grid, final int parity) {
        FieldSample neighbor = null;
        int neighborIn = 0;
        final float y = grid[1][1].y;

        if ((parity & 1) == 0) {
            for (int i = 1; i < 13; i++) {
                FieldSample current = grid[1][i];
                int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

                for (int j = 1; j < 13; j++) {
                    neighbor = grid[j][i + 1];
                    neighborIn = neighbor.value > NEG_THRESHOLD ? 0 : 1;
                    final FieldSample right = grid[j + 1][i];
                    final int rightIn = right.value > NEG_THRESHOLD ? 0 : 1;

                    if (currentIn != neighborIn) {
                        final float ratio = edgeRatioNeg(current, neighbor);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[11] = addEdgeVertexNeg(current.x - offset, y, current.z + offset, current, neighbor, ratio);
                    }

                    if (currentIn != rightIn) {
                        final float ratio = edgeRatioNeg(current, right);
                        final float offset = GRID_SPACING * ratio;
                        current.edgeVertices[10] = addEdgeVertexNeg(current.x + offset, y, current.z + offset, current, right, ratio);
                    }

                    current = right;
                    currentIn = rightIn;
                }

                neighbor = grid[13][i + 1];
                neighborIn = neighbor.value > NEG_THRESHOLD ? 0 : 1;
                if (currentIn != neighborIn) {
                    final float ratio = edgeRatioNeg(current, neighbor);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[11] = addEdgeVertexNeg(current.x - offset, y, current.z + offset, current, neighbor, ratio);
                }
            }

            FieldSample current = grid[1][13];
            int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

            for (int i = 1; i < 13; i++) {
                final FieldSample right = grid[i + 1][13];
                final int rightIn = right.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != rightIn) {
                    final float ratio = edgeRatioNeg(current, right);
                    final float offset = GRID_SPACING * ratio;
                    current.edgeVertices[10] = addEdgeVertexNeg(current.x + offset, y, current.z + offset, current, right, ratio);
                }

                current = right;
                currentIn = rightIn;
            }

            return;
        }

        for (int i = 13; i > 1; i--) {
            FieldSample current = grid[13][i];
            int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

            for (int j = 13; j > 1; j--) {
                neighbor = grid[j][i - 1];
                neighborIn = neighbor.value > NEG_THRESHOLD ? 0 : 1;
                final FieldSample left = grid[j - 1][i];
                final int leftIn = left.value > NEG_THRESHOLD ? 0 : 1;

                if (currentIn != neighborIn) {
                    final float ratio = edgeRatioNeg(current, neighbor);
                    final float offset = GRID_SPACING * ratio;
                    neighbor.edgeVertices[11] = addEdgeVertexNeg(current.x + offset, y, current.z - offset, current, neighbor, ratio);
                }

                if (currentIn != leftIn) {
                    final float ratio = edgeRatioNeg(current, left);
                    final float offset = GRID_SPACING * ratio;
                    left.edgeVertices[10] = addEdgeVertexNeg(current.x - offset, y, current.z - offset, current, left, ratio);
                }

                current = left;
                currentIn = leftIn;
            }

            neighbor = grid[1][i - 1];
            neighborIn = neighbor.value > NEG_THRESHOLD ? 0 : 1;
            if (currentIn != neighborIn) {
                final float ratio = edgeRatioNeg(current, neighbor);
                final float offset = GRID_SPACING * ratio;
                neighbor.edgeVertices[11] = addEdgeVertexNeg(current.x + offset, y, current.z - offset, current, neighbor, ratio);
            }
        }

        FieldSample current = grid[13][1];
        int currentIn = current.value > NEG_THRESHOLD ? 0 : 1;

        for (int i = 13; i > 1; i--) {
            final FieldSample left = grid[i - 1][1];
            final int leftIn = left.value > NEG_THRESHOLD ? 0 : 1;

            if (currentIn != leftIn) {
                final float ratio = edgeRatioNeg(current, left);
                final float offset = GRID_SPACING * ratio;
                left.edgeVertices[10] = addEdgeVertexNeg(current.x - offset, y, current.z - offset, current, left, ratio);
            }

            current = left;
            currentIn = leftIn;
        }
    }

// ---- Cell emission helpers ----

    public void emitCellsHex(final FieldSample[][] grid, final FieldSample[][] fieldB, final FieldSample[][] fieldC, final int layer, final int parity) {
        // Emits octahedra across three layers. The bottom is grid (j, i), read from savedValue because
        // its slot already holds a newer layer. The top is fieldC (j, i), and the other four
        // points are the fieldB points around them. Even layers use fieldB (j-1 to j, i-1 to i)
        // and odd layers (j to j+1, i to i+1), matching the half-cell shift.
        if ((layer & 1) == 0) {
            // Even layers need j - 1 and i - 1 in range, so both loops run from 2 to 13. p0 and p1
            // carry fieldB (j-1, i-1) and (j-1, i) over from the previous step's p4 and p5.
            for (int i = 2; i < 14; i++) {
                FieldSample p0 = fieldB[1][i - 1];
                FieldSample p1 = fieldB[1][i];

                for (int j = 2; j < 14; j++) {
                    final FieldSample p2 = fieldC[j][i];
                    final FieldSample p3 = grid[j][i];
                    final FieldSample p4 = fieldB[j][i - 1];
                    final FieldSample p5 = fieldB[j][i];

                    // The argument order sets the mask bits: top 32, bottom 16, (j-1, i) 8, (j,
                    // i-1) 4, (j-1, i-1) 2 and (j, i) 1. Bits 8 and 4 are opposite corners of the
                    // middle square, and so are bits 2 and 1.
                    emitHex(p2, p3, p1, p4, p0, p5, parity);
                    p0 = p4;
                    p1 = p5;
                }
            }
        } else {
            // Odd layers take the ring from j to j + 1 and i to i + 1, so both loops stop at 12.
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = fieldB[1][i];
                FieldSample p1 = fieldB[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = fieldC[j][i];
                    final FieldSample p3 = grid[j][i];
                    final FieldSample p4 = fieldB[j + 1][i];
                    final FieldSample p5 = fieldB[j + 1][i + 1];

                    // Here bit 8 is (j, i+1), 4 is (j+1, i), 2 is (j, i) and 1 is (j+1, i+1).
                    // Opposite corners again pair 8 with 4 and 2 with 1.
                    emitHex(p2, p3, p1, p4, p0, p5, parity);
                    p0 = p4;
                    p1 = p5;
                }
            }
        }
    }

    /**
     * Emits tetrahedra between grid (old layer, read from savedValue) and neighbor (next layer, read
     * from value). Each step emits two. Each is made of an adjacent pair of points from one layer
     * running along i and an adjacent pair from the other layer running along j. layer's parity
     * picks which layer gives which pair.
     */
    public void emitCells(final FieldSample[][] grid, final FieldSample[][] neighbor, final int layer, final int parity) {
        if ((layer & 1) == 0) {
            // Even layers: the first tetrahedron takes old (j+1, i+1), (j+1, i) and new (j, i),
            // (j+1, i). The second takes new (j, i+1), (j, i) and old (j, i+1), (j+1, i+1).
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = neighbor[1][i];
                FieldSample p1 = grid[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = grid[j + 1][i + 1];
                    final FieldSample p3 = grid[j + 1][i];
                    final FieldSample p4 = neighbor[j + 1][i];
                    // emitSquare reads its first two points from savedValue and its last two from value,
                    // so the old-layer pair has to come first. emitSquareAlt takes the reverse
                    // order.
                    emitSquare(p2, p3, p0, p4, parity);

                    final FieldSample p5 = neighbor[j][i + 1];
                    final FieldSample p6 = neighbor[j][i];
                    final FieldSample p7 = grid[j + 1][i + 1];
                    emitSquareAlt(p5, p6, p1, p7, parity);

                    // p0 and p1 slide one step along j and become neighbor (j, i) and grid (j,
                    // i+1) of the next step.
                    p0 = p4;
                    p1 = p7;
                }
            }
        } else {
            // Odd layers swap roles: the new layer gives the i pairs and the old layer the j
            // pairs, so emitSquareAlt comes first.
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = grid[1][i];
                FieldSample p1 = neighbor[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = neighbor[j + 1][i + 1];
                    final FieldSample p3 = neighbor[j + 1][i];
                    final FieldSample p4 = grid[j + 1][i];
                    emitSquareAlt(p2, p3, p0, p4, parity);

                    final FieldSample p5 = grid[j][i + 1];
                    final FieldSample p6 = grid[j][i];
                    final FieldSample p7 = neighbor[j + 1][i + 1];
                    emitSquare(p5, p6, p1, p7, parity);

                    p0 = p4;
                    p1 = p7;
                }
            }
        }
    }

    /**
     * Builds a 4-bit mask: bits 1 and 2 from savedValue of the first two points, bits 4 and 8 from value
     * of the last two. It emits nothing when all four agree. emitTriangles lists one mask of each
     * complementary pair, so when faceCount is unchanged after the first lookup, the complement is tried
     * with the parity flipped. Example: 14 has no case, so 14 ^ 15 = 1 is used.
     */
    public void emitSquare(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final int parity) {
        byte mask = 0;

        if (grid3.value >= HALF_RANGE) mask |= 8;
        if (grid2.value >= HALF_RANGE) mask |= 4;
        if (grid1.savedValue >= HALF_RANGE) mask |= 2;
        if (grid0.savedValue >= HALF_RANGE) mask |= 1;

        if (mask == 0 || mask == 15) return;

        final int before = faceCount;
        // offset 0 selects slots 0 to 5, and color 0 marks positive-surface faces.
        emitTriangles(mask, parity, 0, 0, grid0, grid1, grid2, grid3);

        if (before == faceCount) { // nothing emitted, try inverted mask
            // A mask and its complement cross exactly the same edges, so the complement's case
            // reads the right vertices; only the parity passed on differs.
            emitTriangles((byte)(mask ^ 15), 1 - parity, 0, 0, grid0, grid1, grid2, grid3);
        }
    }

    /**
     * Works like emitSquare with the value and savedValue roles swapped. Adding 16 selects cases 17 to
     * 28, and mask ^ 15 keeps that 16 bit, so 30 becomes 17.
     */
    public void emitSquareAlt(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final int parity) {
        byte mask = 0;

        // Bits 8 and 4 come from savedValue here, so callers pass the old-layer pair last.
        if (grid3.savedValue >= HALF_RANGE) mask |= 8;
        if (grid2.savedValue >= HALF_RANGE) mask |= 4;
        if (grid1.value >= HALF_RANGE) mask |= 2;
        if (grid0.value >= HALF_RANGE) mask |= 1;

        if (mask == 0 || mask == 15) return;

        mask += 16;

        final int before = faceCount;
        emitTriangles(mask, parity, 0, 0, grid0, grid1, grid2, grid3);

        if (before == faceCount) { // nothing emitted, try inverted mask
            emitTriangles((byte)(mask ^ 15), 1 - parity, 0, 0, grid0, grid1, grid2, grid3);
        }
    }

    /**
     * Six-bit mask: 32 for the top point, 16 for the bottom (read from savedValue), and 8 to 1 for the
     * middle ring. 0 and 63 emit nothing. When the first lookup leaves faceCount unchanged, the complement
     * with the flipped parity is tried, e.g. 62 becomes 1.
     */
    public void emitHex(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final FieldSample grid4, final FieldSample grid5, final int parity) {
        byte mask = 0;

        if (grid0.value >= HALF_RANGE) mask |= 32;
        if (grid1.savedValue >= HALF_RANGE) mask |= 16;
        if (grid2.value >= HALF_RANGE) mask |= 8;
        if (grid3.value >= HALF_RANGE) mask |= 4;
        if (grid4.value >= HALF_RANGE) mask |= 2;
        if (grid5.value >= HALF_RANGE) mask |= 1;

        if (mask == 0 || mask == 63) return;

        final int before = faceCount;
        // Each of the 62 masks from 1 to 62 is either a case in emitHexTriangles or the complement
        // of one, so one of the two lookups names a case.
        emitHexTriangles(mask, parity, 0, 0, grid0, grid1, grid2, grid3, grid4, grid5);

        if (before == faceCount) { // nothing emitted, try inverted mask
            emitHexTriangles((byte)(mask ^ 63), 1 - parity, 0, 0, grid0, grid1, grid2, grid3, grid4, grid5);
        }
    }

// ---- Negative iso-surface cell emission ----

    public void emitCellsNegHex(final FieldSample[][] grid, final FieldSample[][] neighbor, final FieldSample[][] neighbor2, final int layer, final int parity) {
        // Same octahedron walk as emitCellsHex, with emitHexNeg deciding inside at -20 or below.
        if ((layer & 1) == 0) {
            for (int i = 2; i < 14; i++) {
                FieldSample p0 = neighbor[1][i - 1];
                FieldSample p1 = neighbor[1][i];

                for (int j = 2; j < 14; j++) {
                    final FieldSample p2 = neighbor2[j][i];
                    final FieldSample p3 = grid[j][i];
                    final FieldSample p4 = neighbor[j][i - 1];
                    final FieldSample p5 = neighbor[j][i];

                    emitHexNeg(p2, p3, p1, p4, p0, p5, parity);
                    p0 = p4;
                    p1 = p5;
                }
            }
        } else {
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = neighbor[1][i];
                FieldSample p1 = neighbor[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = neighbor2[j][i];
                    final FieldSample p3 = grid[j][i];
                    final FieldSample p4 = neighbor[j + 1][i];
                    final FieldSample p5 = neighbor[j + 1][i + 1];

                    emitHexNeg(p2, p3, p1, p4, p0, p5, parity);
                    p0 = p4;
                    p1 = p5;
                }
            }
        }
    }

    /**
     * Same tetrahedron walk as emitCells, using the -20 helpers.
     */
    public void emitCellsNeg(final FieldSample[][] grid, final FieldSample[][] neighbor, final int layer, final int parity) {
        if ((layer & 1) == 0) {
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = neighbor[1][i];
                FieldSample p1 = grid[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = grid[j + 1][i + 1];
                    final FieldSample p3 = grid[j + 1][i];
                    final FieldSample p4 = neighbor[j + 1][i];
                    emitSquareNegHelper(p2, p3, p0, p4, parity);

                    final FieldSample p5 = neighbor[j][i + 1];
                    final FieldSample p6 = neighbor[j][i];
                    final FieldSample p7 = grid[j + 1][i + 1];
                    emitSquareNegAlt(p5, p6, p1, p7, parity);

                    p0 = p4;
                    p1 = p7;
                }
            }
        } else {
            for (int i = 1; i < 13; i++) {
                FieldSample p0 = grid[1][i];
                FieldSample p1 = neighbor[1][i + 1];

                for (int j = 1; j < 13; j++) {
                    final FieldSample p2 = neighbor[j + 1][i + 1];
                    final FieldSample p3 = neighbor[j + 1][i];
                    final FieldSample p4 = grid[j + 1][i];
                    emitSquareNegAlt(p2, p3, p0, p4, parity);

                    final FieldSample p5 = grid[j][i + 1];
                    final FieldSample p6 = grid[j][i];
                    final FieldSample p7 = neighbor[j + 1][i + 1];
                    emitSquareNegHelper(p5, p6, p1, p7, parity);

                    p0 = p4;
                    p1 = p7;
                }
            }
        }
    }

    /**
     * Counterpart of emitSquare for the negative surface: inside means -20 or below, offset 6
     * reads slots 6 to 11, and color 128 marks these faces.
     */
    public void emitSquareNegHelper(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final int parity) {
        byte mask = 0;

        if (grid3.value <= NEG_THRESHOLD) mask |= 8;
        if (grid2.value <= NEG_THRESHOLD) mask |= 4;
        if (grid1.savedValue <= NEG_THRESHOLD) mask |= 2;
        if (grid0.savedValue <= NEG_THRESHOLD) mask |= 1;

        if (mask == 0 || mask == 15) return;

        final int before = faceCount;
        emitTriangles(mask, parity, 6, 128, grid0, grid1, grid2, grid3);

        if (before == faceCount) { // nothing emitted, try inverted mask
            emitTriangles((byte)(mask ^ 15), 1 - parity, 6, 128, grid0, grid1, grid2, grid3);
        }
    }

    /**
     * Counterpart of emitSquareAlt with the -20 test, slots 6 to 11 and color 128.
     */
    public void emitSquareNegAlt(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final int parity) {
        byte mask = 0;

        if (grid3.savedValue <= NEG_THRESHOLD) mask |= 8;
        if (grid2.savedValue <= NEG_THRESHOLD) mask |= 4;
        if (grid1.value <= NEG_THRESHOLD) mask |= 2;
        if (grid0.value <= NEG_THRESHOLD) mask |= 1;

        if (mask == 0 || mask == 15) return;

        mask += 16;

        final int before = faceCount;
        emitTriangles(mask, parity, 6, 128, grid0, grid1, grid2, grid3);

        if (before == faceCount) { // nothing emitted, try inverted mask
            emitTriangles((byte)(mask ^ 15), 1 - parity, 6, 128, grid0, grid1, grid2, grid3);
        }
    }

    /**
     * Counterpart of emitHex with the -20 test, slots 6 to 11 and color 128.
     */
    public void emitHexNeg(final FieldSample grid0, final FieldSample grid1, final FieldSample grid2, final FieldSample grid3, final FieldSample grid4, final FieldSample grid5, final int parity) {
        byte mask = 0;

        if (grid0.value <= NEG_THRESHOLD) mask |= 32;
        if (grid1.savedValue <= NEG_THRESHOLD) mask |= 16;
        if (grid2.value <= NEG_THRESHOLD) mask |= 8;
        if (grid3.value <= NEG_THRESHOLD) mask |= 4;
        if (grid4.value <= NEG_THRESHOLD) mask |= 2;
        if (grid5.value <= NEG_THRESHOLD) mask |= 1;

        if (mask == 0 || mask == 63) return;

        final int before = faceCount;
        emitHexTriangles(mask, parity, 6, 128, grid0, grid1, grid2, grid3, grid4, grid5);

        if (before == faceCount) { // nothing emitted, try inverted mask
            emitHexTriangles((byte)(mask ^ 63), 1 - parity, 6, 128, grid0, grid1, grid2, grid3, grid4, grid5);
        }
    }

    /**
     * Maps mask to edgeVertices slots (shifted by offset) and passes them with parity and color to mesh.addFace. p0
     * and p1 are the points behind mask bits 1 and 2, and p2 and p3 the ones behind bits 4 and 8.
     * Masks not listed emit nothing, and the callers then retry with the complement.
     */
    public void emitTriangles(final byte mask, final int parity, final int offset, final int color, final FieldSample p0, final FieldSample p1, final FieldSample p2, final FieldSample p3) {
        // The listed low masks are the four single points (1, 2, 4 and 8, one triangle each) and
        // the three pairs that include bit 8 (9, 10 and 12, one quad each). Every other mixed mask
        // is the complement of one of these. Some single-point cases pass v0, v2, v1, which
        // reverses their order relative to the rest.
        switch (mask) {
            //@formatter:off
            case 1 -> { int v0 = p0.edgeVertices[3 + offset], v1 = p0.edgeVertices[1 + offset], v2 = p1.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v1, v2, color); }
            case 2 -> { int v0 = p1.edgeVertices[5 + offset], v1 = p1.edgeVertices[2 + offset], v2 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); }
            case 4 -> { int v0 = p0.edgeVertices[1 + offset], v1 = p1.edgeVertices[2 + offset], v2 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v2, v1, color); }
            case 8 -> { int v0 = p1.edgeVertices[0 + offset], v1 = p2.edgeVertices[4 + offset], v2 = p0.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); }
            // Two inside points leave four of the six tetrahedron edges crossing, giving a quad
            // split into two triangles along v0 to v2.
            case
                9 -> { int v0 = p0.edgeVertices[1 + offset], v1 = p1.edgeVertices[5 + offset], v2 = p1.edgeVertices[0 + offset], v3 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v0, color); }
            case
                10 -> { int v0 = p1.edgeVertices[5 + offset], v1 = p1.edgeVertices[2 + offset], v2 = p2.edgeVertices[4 + offset], v3 = p0.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case
                12 -> { int v0 = p1.edgeVertices[2 + offset], v1 = p0.edgeVertices[1 + offset], v2 = p0.edgeVertices[3 + offset], v3 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            // Cases 17 to 28 come from emitSquareAlt, where p0 and p1 are read from value and p2
            // and p3 from savedValue. The same low bits therefore name other points than in cases
            // 1 to 12.
            case 17 -> { int v0 = p3.edgeVertices[2 + offset], v1 = p2.edgeVertices[0 + offset], v2 = p1.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v2, v1, color); }
            case 18 -> { int v0 = p1.edgeVertices[5 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p3.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v2, v1, color); }
            case 20 -> { int v0 = p2.edgeVertices[0 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); }
            case 24 -> { int v0 = p3.edgeVertices[1 + offset], v1 = p2.edgeVertices[4 + offset], v2 = p3.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v2, v1, color); }
            case
                25 -> { int v0 = p1.edgeVertices[5 + offset], v1 = p2.edgeVertices[0 + offset], v2 = p2.edgeVertices[4 + offset], v3 = p3.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v0, color); }
            case
                26 -> { int v0 = p2.edgeVertices[3 + offset], v1 = p1.edgeVertices[5 + offset], v2 = p3.edgeVertices[2 + offset], v3 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v0, color); }
            case
                28 -> { int v0 = p2.edgeVertices[0 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p3.edgeVertices[1 + offset], v3 = p3.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v0, color); }
            default -> { }
            //@formatter:on
        }
    }

    /**
     * Each octahedron vertex touches four edges and is opposite one vertex, so a mask cuts 4 ×
     * (inside points) - 2 × (inside-to-inside edges) edges. One point gives a quad, two neighbours
     * or a face of three give a hexagon, and a neighbour pair plus an opposite point gives an
     * octagon. p0, the top point, never supplies a slot, because edges into it are stored on the
     * ring points.
     */
    public void emitHexTriangles(final byte mask, final int parity, final int offset, final int color, final FieldSample p0, final FieldSample p1, final FieldSample p2, final FieldSample p3, final FieldSample p4, final FieldSample p5) {
        switch (mask) {
            //@formatter:off
            case 1 -> { int v0 = p3.edgeVertices[5 + offset], v1 = p5.edgeVertices[1 + offset], v2 = p2.edgeVertices[4 + offset], v3 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case 2 -> { int v0 = p4.edgeVertices[5 + offset], v1 = p4.edgeVertices[0 + offset], v2 = p4.edgeVertices[4 + offset], v3 = p1.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            // Masks 3, 12 and 48 are opposite corners that share no edge, so each emits two
            // separate quads, the same ones as its two single-point cases.
            case
                3 -> { int v0 = p3.edgeVertices[5 + offset], v1 = p5.edgeVertices[1 + offset], v2 = p2.edgeVertices[4 + offset], v3 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); v0 = p4.edgeVertices[5 + offset]; v1 = p4.edgeVertices[0 + offset]; v2 = p4.edgeVertices[4 + offset]; v3 = p1.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case 4 -> { int v0 = p4.edgeVertices[4 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p3.edgeVertices[5 + offset], v3 = p1.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            // Hexagon cases emit four triangles: two outer ones and two that fill the middle along
            // v0 to v3.
            case
                5 -> { int v0 = p1.edgeVertices[3 + offset], v1 = p4.edgeVertices[4 + offset], v2 = p3.edgeVertices[2 + offset], v3 = p5.edgeVertices[1 + offset], v4 = p2.edgeVertices[4 + offset], v5 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                6 -> { int v0 = p3.edgeVertices[2 + offset], v1 = p3.edgeVertices[5 + offset], v2 = p1.edgeVertices[3 + offset], v3 = p1.edgeVertices[1 + offset], v4 = p4.edgeVertices[5 + offset], v5 = p4.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                8 -> { int v0 = p2.edgeVertices[4 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p4.edgeVertices[5 + offset], v3 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case
                9 -> { int v0 = p2.edgeVertices[3 + offset], v1 = p4.edgeVertices[5 + offset], v2 = p1.edgeVertices[2 + offset], v3 = p1.edgeVertices[0 + offset], v4 = p3.edgeVertices[5 + offset], v5 = p5.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                10 -> { int v0 = p1.edgeVertices[2 + offset], v1 = p2.edgeVertices[4 + offset], v2 = p2.edgeVertices[3 + offset], v3 = p4.edgeVertices[0 + offset], v4 = p4.edgeVertices[4 + offset], v5 = p1.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                12 -> { int v0 = p4.edgeVertices[4 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p3.edgeVertices[5 + offset], v3 = p1.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); v0 = p2.edgeVertices[4 + offset]; v1 = p2.edgeVertices[3 + offset]; v2 = p4.edgeVertices[5 + offset]; v3 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            // Bottom point alone: its four up-edges are all stored on p1 itself, in slots 0 to 3.
            case 16 -> { int v0 = p1.edgeVertices[1 + offset], v1 = p1.edgeVertices[3 + offset], v2 = p1.edgeVertices[0 + offset], v3 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case
                17 -> { int v0 = p1.edgeVertices[2 + offset], v1 = p1.edgeVertices[1 + offset], v2 = p1.edgeVertices[3 + offset], v3 = p3.edgeVertices[5 + offset], v4 = p5.edgeVertices[1 + offset], v5 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                18 -> { int v0 = p4.edgeVertices[5 + offset], v1 = p4.edgeVertices[0 + offset], v2 = p4.edgeVertices[4 + offset], v3 = p1.edgeVertices[3 + offset], v4 = p1.edgeVertices[0 + offset], v5 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            // Octagon cases emit six triangles: caps v0 v1 v2 and v5 v6 v7, and four across the
            // middle.
            case
                19 -> { int v0 = p3.edgeVertices[5 + offset], v1 = p5.edgeVertices[1 + offset], v2 = p2.edgeVertices[4 + offset], v3 = p1.edgeVertices[2 + offset], v4 = p1.edgeVertices[3 + offset], v5 = p4.edgeVertices[5 + offset], v6 = p4.edgeVertices[0 + offset], v7 = p4.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            case 20 -> { int v0 = p1.edgeVertices[0 + offset], v1 = p1.edgeVertices[2 + offset], v2 = p1.edgeVertices[1 + offset], v3 = p4.edgeVertices[4 + offset], v4 = p3.edgeVertices[2 + offset], v5 = p3.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                24 -> { int v0 = p2.edgeVertices[4 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p4.edgeVertices[5 + offset], v3 = p1.edgeVertices[1 + offset], v4 = p1.edgeVertices[3 + offset], v5 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            // Top point alone: the four edges from the ring up to it, stored on the ring points in
            // their up-edge slots.
            case 32 -> { int v0 = p5.edgeVertices[1 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p4.edgeVertices[0 + offset], v3 = p2.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case
                33 -> { int v0 = p3.edgeVertices[2 + offset], v1 = p4.edgeVertices[0 + offset], v2 = p2.edgeVertices[3 + offset], v3 = p2.edgeVertices[4 + offset], v4 = p1.edgeVertices[0 + offset], v5 = p3.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                34 -> { int v0 = p2.edgeVertices[3 + offset], v1 = p5.edgeVertices[1 + offset], v2 = p3.edgeVertices[2 + offset], v3 = p4.edgeVertices[4 + offset], v4 = p1.edgeVertices[1 + offset], v5 = p4.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                35 -> { int v0 = p2.edgeVertices[4 + offset], v1 = p1.edgeVertices[0 + offset], v2 = p3.edgeVertices[5 + offset], v3 = p3.edgeVertices[2 + offset], v4 = p2.edgeVertices[3 + offset], v5 = p4.edgeVertices[4 + offset], v6 = p1.edgeVertices[1 + offset], v7 = p4.edgeVertices[5 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            case
                36 -> { int v0 = p3.edgeVertices[5 + offset], v1 = p1.edgeVertices[3 + offset], v2 = p4.edgeVertices[4 + offset], v3 = p4.edgeVertices[0 + offset], v4 = p2.edgeVertices[3 + offset], v5 = p5.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            // Face cases 37, 38, 41 and 42 split their hexagon differently: three corner triangles
            // around a central one, v0 v2 v4.
            case
                37 -> { int v0 = p1.edgeVertices[0 + offset], v1 = p1.edgeVertices[3 + offset], v2 = p4.edgeVertices[4 + offset], v3 = p4.edgeVertices[0 + offset], v4 = p2.edgeVertices[3 + offset], v5 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v4, v5, v0, color); mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v4, color); mesh.addFace(parity, v0, v2, v4, color); }
            case
                38 -> { int v0 = p1.edgeVertices[3 + offset], v1 = p1.edgeVertices[1 + offset], v2 = p4.edgeVertices[5 + offset], v3 = p2.edgeVertices[3 + offset], v4 = p5.edgeVertices[1 + offset], v5 = p3.edgeVertices[5 + offset]; mesh.addFace(parity, v4, v5, v0, color); mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v4, color); mesh.addFace(parity, v0, v2, v4, color); }
            case
                40 -> { int v0 = p5.edgeVertices[1 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p4.edgeVertices[0 + offset], v3 = p4.edgeVertices[5 + offset], v4 = p1.edgeVertices[2 + offset], v5 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v3, v4, v5, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v3, v5, v0, color); }
            case
                41 -> { int v0 = p3.edgeVertices[2 + offset], v1 = p4.edgeVertices[0 + offset], v2 = p4.edgeVertices[5 + offset], v3 = p1.edgeVertices[2 + offset], v4 = p1.edgeVertices[0 + offset], v5 = p3.edgeVertices[5 + offset]; mesh.addFace(parity, v4, v5, v0, color); mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v4, color); mesh.addFace(parity, v0, v2, v4, color); }
            case
                42 -> { int v0 = p5.edgeVertices[1 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p4.edgeVertices[4 + offset], v3 = p1.edgeVertices[1 + offset], v4 = p1.edgeVertices[2 + offset], v5 = p2.edgeVertices[4 + offset]; mesh.addFace(parity, v4, v5, v0, color); mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v2, v3, v4, color); mesh.addFace(parity, v0, v2, v4, color); }
            case
                48 -> { int v0 = p5.edgeVertices[1 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p4.edgeVertices[0 + offset], v3 = p2.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); v0 = p1.edgeVertices[1 + offset]; v1 = p1.edgeVertices[3 + offset]; v2 = p1.edgeVertices[0 + offset]; v3 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v0, v2, v3, color); }
            case
                49 -> { int v0 = p3.edgeVertices[2 + offset], v1 = p4.edgeVertices[0 + offset], v2 = p2.edgeVertices[3 + offset], v3 = p2.edgeVertices[4 + offset], v4 = p3.edgeVertices[5 + offset], v5 = p1.edgeVertices[2 + offset], v6 = p1.edgeVertices[1 + offset], v7 = p1.edgeVertices[3 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            case
                50 -> { int v0 = p2.edgeVertices[3 + offset], v1 = p5.edgeVertices[1 + offset], v2 = p3.edgeVertices[2 + offset], v3 = p4.edgeVertices[4 + offset], v4 = p4.edgeVertices[5 + offset], v5 = p1.edgeVertices[3 + offset], v6 = p1.edgeVertices[0 + offset], v7 = p1.edgeVertices[2 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            case
                52 -> { int v0 = p4.edgeVertices[0 + offset], v1 = p2.edgeVertices[3 + offset], v2 = p5.edgeVertices[1 + offset], v3 = p3.edgeVertices[5 + offset], v4 = p4.edgeVertices[4 + offset], v5 = p1.edgeVertices[0 + offset], v6 = p1.edgeVertices[2 + offset], v7 = p1.edgeVertices[1 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            case 56 -> { int v0 = p5.edgeVertices[1 + offset], v1 = p3.edgeVertices[2 + offset], v2 = p4.edgeVertices[0 + offset], v3 = p4.edgeVertices[5 + offset], v4 = p2.edgeVertices[4 + offset], v5 = p1.edgeVertices[1 + offset], v6 = p1.edgeVertices[3 + offset], v7 = p1.edgeVertices[0 + offset]; mesh.addFace(parity, v0, v1, v2, color); mesh.addFace(parity, v5, v6, v7, color); mesh.addFace(parity, v0, v3, v4, color); mesh.addFace(parity, v0, v2, v3, color); mesh.addFace(parity, v5, v4, v3, color); mesh.addFace(parity, v5, v7, v4, color); }
            default -> { }
            //@formatter:on
        }
    }

}
