package apex;

/**
 * A plain data holder with public fields. values always has 12 slots.
 */
public class Particle {
    public int first;
    public int second;
    public int[] values = new int[12];
    public float posX;
    public float posY;
    public float posZ;
    public float speedX;
    public float speedY;
    public float speedZ;

}
