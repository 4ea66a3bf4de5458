package apex;

/**
 * Preallocated shared objects. ʧ must run before use, because the object arrays start out
 * filled with nulls.
 */
public class kd {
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
    public static int ف;
    public static Vector3[] ق
        = new Vector3[10000];
    public static Vector3[] ك
        = new Vector3[10000];
    public static Vector3[] ل
        = new Vector3[10000];
    public static Vector3[] م
        = new Vector3[10000];
    public static Vector3[] ن
        = new Vector3[10000];
    public static int ه;
    public static int[] و = new int[5000];
    public static Cell[] ى = new Cell[8000];
    public static Vector3[] ي
        = new Vector3[8000];
    public static Vector3[] _ً
        = new Vector3[8000];
    public static int[] _ٌ
        = new int[8000];
    public static final int FLAG_SET = 1;
    public static final int FLAG_CLEAR = 0;
    public static MatrixRows[][][] _ُ = new MatrixRows[2][64][16];
    public static float[][] _ِ = new float[2][64];

    /**
     * Calling ʧ again replaces every pooled object.
     */
    public static void ʧ() {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 64; j++)
                for (int k = 0; k < 16; k++)
                    _ُ[i][j][k] = new MatrixRows();
        for (int i = 0; i < 10000; i++) {
            ق[i] = new Vector3();
            ك[i] = new Vector3();
            ل[i] = new Vector3();
            م[i] = new Vector3();
            ن[i] = new Vector3();
        }
        for (int i = 0; i < 8000; i++) {
            ى[i] = new Cell();
            ي[i] = new Vector3();
            _ً[i] = new Vector3();
        }
    }
}
