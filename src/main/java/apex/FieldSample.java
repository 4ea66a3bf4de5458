package apex;

/**
 * A plain data holder with public fields. edgeVertices always has 12 slots.
 */
public class FieldSample {
    public int value;
    public int savedValue;
    public int[] edgeVertices = new int[12];
    public float x;
    public float y;
    public float z;
    public float gradientX;
    public float gradientY;
    public float gradientZ;

}
