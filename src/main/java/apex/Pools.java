package apex;

/**
 * Preallocated shared objects. init must run before use, because the object arrays start out
 * filled with nulls.
 */
public class Pools {
    /**
     * The arrays below are sized with literals, so changing these constants does not resize them.
     */
    public static final int CELL_CAPACITY = 8000;
    public static final int VECTOR_CAPACITY = 10000;
    public static final int LIMIT_A = 120;
    /**
     * Equal to 1/600.
     */
    public static final float TIME_STEP = 0.0016666667F;
    public static final float SCALE_A = 200.0F;
    public static final float SCALE_B = 112.0F;
    public static final int INDEX_CAPACITY = 5000;
    public static final int LIMIT_B = 250;
    public static int unusedCounter;
    public static Vector3[] vectorPoolA
        = new Vector3[10000];
    public static Vector3[] vectorPoolB
        = new Vector3[10000];
    public static Vector3[] vectorPoolC
        = new Vector3[10000];
    public static Vector3[] vectorPoolD
        = new Vector3[10000];
    public static Vector3[] vectorPoolE
        = new Vector3[10000];
    public static int poolIndex;
    public static int[] indexPool = new int[5000];
    public static Cell[] cellPool = new Cell[8000];
    public static Vector3[] smallVectorsA
        = new Vector3[8000];
    public static Vector3[] smallVectorsB
        = new Vector3[8000];
    public static int[] smallIndexPool
        = new int[8000];
    public static final int FLAG_SET = 1;
    public static final int FLAG_CLEAR = 0;
    public static f[][][] fGrid = new f[2][64][16];
    public static float[][] floatGrid = new float[2][64];

    /**
     * Calling init again replaces every pooled object.
     */
    public static void init() {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 64; j++)
                for (int k = 0; k < 16; k++)
                    fGrid[i][j][k] = new f();
        for (int i = 0; i < 10000; i++) {
            vectorPoolA[i] = new Vector3();
            vectorPoolB[i] = new Vector3();
            vectorPoolC[i] = new Vector3();
            vectorPoolD[i] = new Vector3();
            vectorPoolE[i] = new Vector3();
        }
        for (int i = 0; i < 8000; i++) {
            cellPool[i] = new Cell();
            smallVectorsA[i] = new Vector3();
            smallVectorsB[i] = new Vector3();
        }
    }
}
