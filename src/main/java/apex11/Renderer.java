/*
 * Declares a drawing contract: implementations receive a Bitmap texture and an array of Vertex
 * corners for each call, alongside four integer constants and a reset operation.
 */
package apex11;

import apex12.Bitmap;
import apex12.Vertex;

/**
 * Display engine interface
 *
 */
public interface Renderer
{
    
    public final static int
    MODE_1			=      1,
    MODE_2			=      2,
    
    MODE_3			=      3,
    MODE_4			=      4;
    
    public void reset();
    
    public void drawPolygons(Bitmap texture, Vertex[] vertices);
    
    public void drawShaded(Bitmap texture, Vertex[] vertices);
    
    public void drawBlended(Bitmap texture, Vertex[] vertices, int mode);
    
    public void drawAveraged(Bitmap texture, Vertex[] vertices);
}
