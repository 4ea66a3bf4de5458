/*
 * Holds static, preallocated pools for a renderer. There are five parallel arrays of 10000 Vector3
 * for vertex data, 8000 Cell faces with matching normal and shade vectors, int tables for bucket
 * heads and face areas, and a 2x64x16 grid of MatrixRows with a float ramp per first two indices.
 * init must run once before use, because the object arrays start out full of null. The int and
 * float arrays need no filling.
 */
package apex;

public class Pools {
    public static final int CELL_CAPACITY = 8000;
    public static final int VECTOR_CAPACITY = 10000;
    public static final int LIMIT_A = 120;
    /**
     * 1/600 as a float.
     */
    public static final float PERSPECTIVE_SCALE = 0.0016666667F;
    public static final float CENTER_X = 200.0F;
    public static final float CENTER_Y = 112.0F;
    public static final int INDEX_CAPACITY = 5000;
    public static final int DEPTH_BIAS = 250;
    public static int vertexCount;
    public static Vector3[] vertices
        = new Vector3[VECTOR_CAPACITY];
    public static Vector3[] translatedVertices
        = new Vector3[VECTOR_CAPACITY];
    public static Vector3[] screenVertices
        = new Vector3[VECTOR_CAPACITY];
    public static Vector3[] normals
        = new Vector3[VECTOR_CAPACITY];
    public static Vector3[] viewNormals
        = new Vector3[VECTOR_CAPACITY];
    public static int faceCount;
    public static int[] bucketHeads = new int[INDEX_CAPACITY];
    public static Cell[] faces = new Cell[CELL_CAPACITY];
    public static Vector3[] faceNormals
        = new Vector3[CELL_CAPACITY];
    public static Vector3[] faceShades
        = new Vector3[CELL_CAPACITY];
    public static int[] faceAreas
        = new int[CELL_CAPACITY];
    public static final int FLAG_SET = 1;
    public static final int FLAG_CLEAR = 0;
    /**
     * The first index runs 0..1, the second 0..63 and the third 0..15. sweepRamps shares the first
     * two dimensions.
     */
    public static MatrixRows[][][] sweepFrames = new MatrixRows[2][64][16];
    public static float[][] sweepRamps = new float[2][64];

    public static void init() {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 64; j++)
                for (int k = 0; k < 16; k++)
                    sweepFrames[i][j][k] = new MatrixRows();
        for (int i = 0; i < VECTOR_CAPACITY; i++) {
            vertices[i] = new Vector3();
            translatedVertices[i] = new Vector3();
            screenVertices[i] = new Vector3();
            normals[i] = new Vector3();
            viewNormals[i] = new Vector3();
        }
        for (int i = 0; i < CELL_CAPACITY; i++) {
            faces[i] = new Cell();
            faceNormals[i] = new Vector3();
            faceShades[i] = new Vector3();
        }
    }
}
