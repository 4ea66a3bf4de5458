/*
 * Holds a ray from an eye point toward a target point; updateDirection copies eye into origin and
 * sets direction to the unit vector from eye to target.
 */
package apex;

public final class Ray
{
    public Vector3d eye        = new Vector3d();
    public Vector3d target     = new Vector3d();

    public Vector3d origin     = new Vector3d();
    public Vector3d direction  = new Vector3d();
    
    Ray()
    {
        eye.z       = eye.y       = eye.x        = 0.0;
        target.z    = target.y    = target.x     = 0.0;
        origin.z    = origin.y    = origin.x     = 0.0;
        direction.z = direction.y = direction.x  = 0.0;
    }
    
    /**
     * Divides each component by the vector's length; a zero direction, as when eye equals target,
     * yields NaN components.
     */
    public final void normalizeDirection()
    {
        double length = Math.sqrt(direction.x * direction.x + 
                                  direction.y * direction.y + 
                                  direction.z * direction.z);
        
        direction.x /= length; 
        direction.y /= length; 
        direction.z /= length; 
    }

    public final void updateDirection()
    {
        origin.x = eye.x;   
        origin.y = eye.y; 
        origin.z = eye.z; 

        direction.x = target.x - eye.x; 
        direction.y = target.y - eye.y; 
        direction.z = target.z - eye.z; 
        
        normalizeDirection();
    }    
}
