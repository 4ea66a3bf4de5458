package apex;

/**
 * A plain data holder with public fields. values always has 12 slots.
 */
public class ib {
    public int ___7;
    public int ___8;
    public int[] ˆ = new int[12];
    public float ˇ;
    public float ˈ;
    public float ˉ;
    public float ˊ;
    public float ˋ;
    public float ˌ;

}
