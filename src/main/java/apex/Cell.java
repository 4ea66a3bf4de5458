package apex;

/**
 * A plain data record. The fields are public and carry no checks.
 */
public class Cell {
    public int x;
    public int y;
    public int width;
    public int height;
    public byte flags;
}
