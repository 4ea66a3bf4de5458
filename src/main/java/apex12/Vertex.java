/*
 * Holds one polygon corner as public float fields: position x, y, z, w, color channels r, g, b, a,
 * reciprocal terms, two texture coordinate sets and u, v. Index-based getters and setters let
 * callers loop over axes, channels or the two texture sets instead of naming fields. Any index not
 * matched by an earlier test falls through to the last field.
 */
package apex12;

/**
 * Polygon vertex representation.
 * 
 */
public class Vertex
{
    
    public float x, y, z, w;
    /**
     * r, g and b start at 255, while a starts at 0.
     */
    public float r = 255, g = 255, b = 255, a;
    public float oneOverZ, oneOverW;
    public float texU0, texV0, texW0;
    public float texU1, texV1, texW1;
    public float u, v;
    
    public Vertex()
    {
    }
    
    public Vertex( float x, float y, float z )
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public float getPos( int dimension )
    {
        // Every index other than 0 and 1 maps to z, so getPos(2) and getPos(5) both return z.
        return ( dimension == 0 ? x : ( dimension == 1 ? y : z ) );
    }
    
    public void setPos( int dimension, float v )
    {
        if( dimension == 0 )
            x = v;
        else if( dimension == 1 )
            y = v;
        else
            z = v;
    }
    
    public float getColor( int channel )
    {
        // Channel 3, or any value outside 0 to 2, selects a.
        return ( channel == 0 ? r : ( channel == 1 ? g
                : ( channel == 2 ? b : a ) ) );
    }
    
    public void setColor( int channel, float v )
    {
        if( channel == 0 )
            r = v;
        else if( channel == 1 )
            g = v;
        else if( channel == 2 )
            b = v;
        else
            a = v;
    }
    
    public float getTexU( int texture )
    {
        // Any texture index other than 0, such as 1 or -1, selects the second set.
        return ( texture == 0 ? texU0 : texU1 );
    }
    
    public float getTexV( int texture )
    {
        return ( texture == 0 ? texV0 : texV1 );
    }
    
    public float getTexW( int texture )
    {
        return ( texture == 0 ? texW0 : texW1 );
    }
    
    public void setTexU( int texture, float v )
    {
        if( texture == 0 )
            texU0 = v;
        else
            texU1 = v;
    }
    
    public void setTexV( int texture, float v )
    {
        if( texture == 0 )
            texV0 = v;
        else
            texV1 = v;
    }
    
    public void setTexW( int texture, float v )
    {
        if( texture == 0 )
            texW0 = v;
        else
            texW1 = v;
    }
    
    public String toString()
    {
        // Omits w, u and v.
        return "pos(" + x + "," + y + "," + z + ")" + " color(" + r + "," + g
                + "," + b + "," + a + ")" + " ooz(" + oneOverZ + ")"
                + " oow(" + oneOverW + ")" + " tex0(" + texU0 + "," + texV0
                + "," + texW0 + ")" + " tex1(" + texU1 + "," + texV1 + ","
                + texW1 + ")";
    }
}
