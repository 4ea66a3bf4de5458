/*
 * Plain mutable record of three ints, a link int and a byte.
 */
package apex;

public class Cell {
    public int v0;
    public int v1;
    public int v2;
    public int next;
    public byte texture;
}
