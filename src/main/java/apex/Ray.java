package apex;

/**
 * Holds a ray as an eye and a target, with an origin and a unit direction derived from them.
 */
public final class Ray
{
    public q eye        = new q();
    public q target     = new q();

    public q origin     = new q();
    public q direction  = new q();
    
    Ray()
    {
        eye.ŧ       = eye.Ŧ       = eye.ť        = 0.0;
        target.ŧ    = target.Ŧ    = target.ť     = 0.0;
        origin.ŧ    = origin.Ŧ    = origin.ť     = 0.0;
        direction.ŧ = direction.Ŧ = direction.ť  = 0.0;
    }
    
    /**
     * Eye and target must differ; a zero length divides by zero and leaves NaN components.
     */
    public final void normalizeDirection()
    {
        double length = Math.sqrt(direction.ť * direction.ť + 
                                  direction.Ŧ * direction.Ŧ + 
                                  direction.ŧ * direction.ŧ);
        
        direction.ť /= length; 
        direction.Ŧ /= length; 
        direction.ŧ /= length; 
    }

    /**
     * Call this after changing eye or target, since origin and direction are otherwise stale.
     */
    public final void updateDirection()
    {
        origin.ť = eye.ť;   
        origin.Ŧ = eye.Ŧ; 
        origin.ŧ = eye.ŧ; 

        direction.ť = target.ť - eye.ť; 
        direction.Ŧ = target.Ŧ - eye.Ŧ; 
        direction.ŧ = target.ŧ - eye.ŧ; 
        
        normalizeDirection();
    }    
}
