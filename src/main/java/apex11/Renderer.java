package apex11;

import apex12.Bitmap;
import apex12.Vertex;

/**
 * Display engine interface
 *
 */
public interface Renderer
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
    
    public void clear();
    
    public void drawTriangles(Bitmap b, Vertex[] vertices);
    
    public void drawLines(Bitmap b, Vertex[] vertices);
    
    public void drawPrimitives(Bitmap b, Vertex[] vertices, int switcher);
    
    public void drawQuads(Bitmap b, Vertex[] vertices);
}
