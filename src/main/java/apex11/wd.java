package apex11;

import apex12.fb;
import apex12.kc;

/**
 * Display engine interface
 *
 */
public interface wd
{
    
    /**
     * Mode constants; as interface fields they are implicitly public static final in every
     * implementer.
     */
    public final static int
    MODE_1			=      1,
    MODE_2			=      2,
    
    MODE_3			=      3,
    MODE_4			=      4;
    
    public void _̫();
    
    public void drawPolygons(fb b, kc[] vertices);
    
    public void drawShaded(fb b, kc[] vertices);
    
    public void drawBlended(fb b, kc[] vertices, int switcher);
    
    public void drawAveraged(fb b, kc[] vertices);
}
