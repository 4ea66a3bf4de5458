package apex;

/**
 * Mutable float triple with public fields, preallocated in bulk by Pools.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;
}
