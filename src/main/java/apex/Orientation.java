/*
 * Builds a look-at transform from a viewer point (from), a target point (to) and a roll in
 * degrees, writing the result into the caller's matrix. The coordinates are first remapped, input
 * X becoming internal z, -Y becoming x and Z becoming y. The two Matrix fields are scratch space
 * shared by every call on an instance.
 */
package apex;

public class Orientation
{
    private static double QUARTER_PI       = 0.7853981;
    private static double HALF_PI          = 1.5707963;
    private static double THREE_QUARTER_PI = 2.3561945;
    private static double PI               = 3.1415927;
    private static double FIVE_QUARTER_PI  = 3.9269908;
    private static double THREE_HALF_PI    = 4.712389;
    private static double SEVEN_QUARTER_PI = 5.4977871;
    private static double TWO_PI           = 6.2831853;
    private static double RAD_TO_DEG       = 57.29578;
        
    public double      fromX;
    public double          fromY;
    public double          fromZ;
    public double                  toX;
    public double                      toY;
    public double                          toZ;
    public double                              roll;
        
    Matrix rotation        = new Matrix();
    Matrix translation     = new Matrix();    
        
    public Orientation()
    {
        toX = toY = toZ = fromX = fromY = fromZ = roll = 0.0;
    }
    
    public void apply(Matrix matrix)
    {
        double zFrom = fromX;
        double xFrom = -fromY;
        double yFrom = fromZ;

        double zTo   = toX;
        double xTo   = -toY;
        double yTo   = toZ;
        
        double  dx = zTo - zFrom;
        double  dy = xTo - xFrom;
        double  dz = yTo - yFrom;

        // Zero deltas are nudged to 1e-9 so the angle math never gets an exactly zero component.
        if (dx == 0) dx = 1.e-9;
        if (dz == 0) dz = 1.e-9;
        if (dy == 0) dy = 1.e-9;
        
        // aA is the direction of (dx, dz). Turning that pair back by aA leaves only its length, so
        // bA is the elevation toward dy; e.g. dx=3, dz=4, dy=5 gives length 5 and bA = π/4.
        double aA = atan2Safe(dx, dz);
        double bA = atan2Safe(dx * Math.cos(TWO_PI - aA) - dz * Math.sin(TWO_PI - aA), dy);
        
        aA =  (aA*RAD_TO_DEG) - 90.0;
        bA =   bA*RAD_TO_DEG;
        
        // Net result: heading π/2 − aA, elevation negated, and roll converted from degrees to
        // radians.
        aA = -aA / RAD_TO_DEG;
        bA = -bA / RAD_TO_DEG;
        double aB =  roll / RAD_TO_DEG;

        rotation.setIdentity();

        translation.setIdentity();
        // The translation goes to the target point, not the viewer point.
        translation.translate(zTo, xTo, yTo);

        rotation.rotateY(aA);
        rotation.rotateX(bA);
        rotation.rotateZ(aB);
        
        matrix.multiply(translation, rotation);
    }

    /**
     * Returns the angle of the point (a, b) from the +a axis, in [0, 2π), with the axis cases
     * fixed; e.g. (-1, -1) gives π/4 + π = 5π/4.
     */
    private double atan2Safe(double a, double b)
    {
        double theta;

        if (a == 0.0)
        {
            if (b == 0)
                theta = 0.0;
            else if (b < 0)
                theta = THREE_HALF_PI;
            else
                theta = HALF_PI;
        }
        else if (b == 0.0)
        {
            if (a < 0.0)
                theta = PI;
            else
                theta = 0.0;
        }
        else
        {
            theta = Math.atan(b / a);

            if (a < 0.0)
                theta += PI;
                        
            for (; theta < 0.0; theta += TWO_PI);
                
            for (; theta >= TWO_PI; theta -= TWO_PI);
        }

        return theta;
    }
}
