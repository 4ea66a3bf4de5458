/*
 * Holds six public floats, named as two rows of three values.
 */
package apex;

public class MatrixRows {

    public float a0;
    public float a1;
    public float a2;
    public float b0;
    public float b1;
    public float b2;
}
