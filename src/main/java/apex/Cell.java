package apex;

/**
 * A plain data record. The fields are public and carry no checks.
 */
public class Cell {
    public int Ъ;
    public int Ы;
    public int Ь;
    public int Э;
    public byte Ю;
}
