package apex;

/**
 * A plain data record with public x, y and z and no checks.
 */
public class Vector3 {
    public float ___18;
    public float ___19;
    public float ___20;
}
