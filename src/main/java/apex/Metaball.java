package apex;

/**
 * One metaball: position x, y, z and radius. A negative radius subtracts from the field.
 */
public class Metaball {
    public float x;
    public float y;
    public float z;
    public float radius;
}
