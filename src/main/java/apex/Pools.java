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
    public static int vertexCount;
    public static Vector3[] vertices
        = new Vector3[10000];
    public static Vector3[] translatedVertices
        = new Vector3[10000];
    public static Vector3[] screenVertices
        = new Vector3[10000];
    public static Vector3[] normals
        = new Vector3[10000];
    public static Vector3[] viewNormals
        = new Vector3[10000];
    public static int faceCount;
    public static int[] bucketHeads = new int[5000];
    public static Cell[] faces = new Cell[8000];
    public static Vector3[] faceNormals
        = new Vector3[8000];
    public static Vector3[] faceShades
        = new Vector3[8000];
    public static int[] faceAreas
        = new int[8000];
    public static final int FLAG_SET = 1;
    public static final int FLAG_CLEAR = 0;
    public static MatrixRows[][][] sweepFrames = new MatrixRows[2][64][16];
    public static float[][] sweepRamps = new float[2][64];

    /**
     * Calling init again replaces every pooled object.
     */
    public static void init() {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 64; j++)
                for (int k = 0; k < 16; k++)
                    sweepFrames[i][j][k] = new MatrixRows();
        for (int i = 0; i < 10000; i++) {
            vertices[i] = new Vector3();
            translatedVertices[i] = new Vector3();
            screenVertices[i] = new Vector3();
            normals[i] = new Vector3();
            viewNormals[i] = new Vector3();
        }
        for (int i = 0; i < 8000; i++) {
            faces[i] = new Cell();
            faceNormals[i] = new Vector3();
            faceShades[i] = new Vector3();
        }
    }
}
