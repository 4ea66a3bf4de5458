/*
 * Renders two textured horizontal planes, at y = 1 and y = 4, into a pixel buffer, one frame per
 * render call, and blends them additively. For each screen row, render casts rays through the left
 * and right edges. castA and castB turn each plane hit into 16.16 fixed-point texture coordinates,
 * and the row is filled by stepping linearly between the two edges. The eye follows sine curves of
 * the frame counter, and texture offsets grow each frame, so both planes scroll. The ray, the hit
 * fields and the coords arrays are state shared between calls.
 */
package apex;

public class PlaneRaycaster
{
    private int    width;
    private int   height;
    
    /**
     * Both textures are indexed as row*256+column, up to 65535, so each needs at least 65536
     * entries.
     */
    private int[]  texA;
    private int[]  texB;
    /**
     * These are 16.16 fixed-point scroll offsets added to each plane's texture coordinates; render
     * advances them after every frame.
     */
    private int offsetAX;
    private int offsetAY;
    private int offsetBX;
    private int offsetBY;

    private Ray   ray;
    private Ray   spareRay;
    
    private double hitAX;
    private double hitAY;
    private double hitAZ;
    private double hitBX;
    private double hitBY;
    private double hitBZ;
    private double hitCX;
    private double hitCY;
    private double hitCZ;
    private double hitDX;
    private double hitDY;
    private double hitDZ;
    
    private int[] coordsA = new int[2];
    private int[] coordsB = new int[2];
    
    private Orientation orientation = new Orientation();
    private Matrix          matrix  = new Matrix();

    private int             frame;

    private final int    TEXTURE_WIDTH  = 256;
    private final int    TEXTURE_HEIGHT = 256;
    /**
     * About 42.7 texels per world unit, so a 256-texel texture repeats every 6 units along x and
     * z.
     */
    private final double SCALE_X        = (double)TEXTURE_WIDTH / 6;
    private final double SCALE_Y        = (double)TEXTURE_HEIGHT / 6;
    private final double MAX_DISTANCE   = 60;
    private final double FAR_DISTANCE   = 1000;
    private final double PLANE_A        = -1.0;
    private final double PLANE_B        = -4.0;

    PlaneRaycaster(int[] texA,
              int[] texB,
              int   width,
              int   height)
    {
        this.width  = width;
        this.height = height;
        this.texA   = texA;
        this.texB   = texB;
        
        ray  = new Ray();
    }

    public final void render(int[] buffer)
    {
        // 6.282 is close to 2π, so each term completes a cycle in the number of frames it is
        // divided by, e.g. 190 frames for fromX.
        orientation.fromX = Math.cos(6.282 * frame / 190.0);
        orientation.fromY = 0.8*Math.sin(6.282 * frame / 180.0) - 1.0;
        orientation.fromZ = Math.sin(6.282 * frame / 220.0);
        orientation.toX   = 1000.0 * Math.cos(6.282 * frame / 190.0);
        orientation.toY   = 1000.0 + Math.sin(6.282 * frame / 220.0)*1000.0*0.2;
        orientation.toZ   = Math.sin(6.282 * frame / 210.0)*1000.0*1.4;
            
        // The row loop reads matrix.m to turn camera-space edge vectors into world vectors, so
        // apply must run before it.
        orientation.apply( matrix );
    
        ray.eye.x = orientation.fromX;
        ray.eye.y = orientation.fromY;
        ray.eye.z    = orientation.fromZ;
    
        double aZ;
        double bZ;
        
        for(int y = 0, i = 0; y < height; y++, i+=width)
        {
            // A plane the ray misses leaves its coords unchanged. This reset makes a left-edge
            // miss yield 0 and a right-edge miss repeat the left-edge value.
            coordsA[0] = 0;
            coordsA[1] = 0;
            coordsB[0] = 0;
            coordsB[1] = 0;
            

            // Camera-space vector for this row's left edge. z places the screen for a 60°
            // horizontal view: width 320 gives 160/tan 30° ≈ 277, before the factor 64 shared by
            // all three components.
            double y_3d = (y - height/2.0) * 64;
            double x_3d = -width/2.0 * 64;
            double z_3d = width/2.0 / Math.tan( 60/2 * Math.PI / 180) * 64;
            
            ray.target.x = matrix.m[0][0] * x_3d + matrix.m[0][1] * y_3d + matrix.m[0][2] * z_3d;
            ray.target.y = matrix.m[1][0] * x_3d + matrix.m[1][1] * y_3d + matrix.m[1][2] * z_3d;
            ray.target.z    = matrix.m[2][0] * x_3d + matrix.m[2][1] * y_3d + matrix.m[2][2] * z_3d;
            
            ray.updateDirection();
            
            aZ = 0;
            bZ = 0;
            
            aZ += castA(coordsA);
            bZ += castB(coordsB);
            
            int aX1 = coordsA[0];
            int aY1 = coordsA[1];
            int bX1 = coordsB[0];
            int bY1 = coordsB[1];
            
            x_3d =  width/2.0 * 64;
            z_3d =  width/2.0 / Math.tan( 60/2 * Math.PI / 180) * 64;
            ray.target.x = matrix.m[0][0] * x_3d + matrix.m[0][1] * y_3d + matrix.m[0][2] * z_3d;
            ray.target.y = matrix.m[1][0] * x_3d + matrix.m[1][1] * y_3d + matrix.m[1][2] * z_3d;
            ray.target.z    = matrix.m[2][0] * x_3d + matrix.m[2][1] * y_3d + matrix.m[2][2] * z_3d;
                        
            ray.updateDirection();
            
            aZ += castA(coordsA);
            bZ += castB(coordsB);

            int aX2 = coordsA[0];
            int aY2 = coordsA[1];
            int bX2 = coordsB[0];
            int bY2 = coordsB[1];
            
            int aX  = aX1;
            int aY  = aY1;
            // Per-pixel 16.16 step from the left edge to the right edge, using integer division;
            // e.g. a 256-texel span (0x1000000) over width 320 steps 52428, about 0.8 texel.
            int aU  = (aX2 - aX1) / width;
            int aV  = (aY2 - aY1) / width;

            int bX  = bX1;
            int bY  = bY1;
            int bU  = (bX2 - bX1) / width;
            int bV  = (bY2 - bY1) / width;
            
            int k   = i;
            int[] cA = texA;
            int[] cB = texB;
            
            for(int x=0, ofsA, ofsB; x < width; x++)
            {
                // Takes the integer part of each 16.16 coordinate, wrapped to 0..255; e.g. aX =
                // 0x50000 and aY = 0x30000 give row 3, column 5, offset 3*256+5 = 773.
                ofsA   = ((aY >> 8) & 0xff00) + ((aX >> 16) & 0xff);
                ofsB   = ((bY >> 8) & 0xff00) + ((bX >> 16) & 0xff);
            
                // per-channel additive blend, saturating channels that overflow
                int c  = ( (cB[ofsB] & 0xfefefe) + (cA[ofsA] & 0xfefefe) ); 
                // Each channel's low bit is masked off first, so a channel's overflow lands in the
                // cleared bit above it; e.g. blue 0xf0 + 0x20 = 0x110 sets bit 8, and 0x100 - 0x1
                // = 0xff then fills blue to 0xff.
                int carry = c & 0x01010100;
                c |= (carry - (carry >> 8));
                
                buffer[ k++ ] = c;

                aX += aU;
                aY += aV;

                bX += bU;
                bY += bV;
            }
        }
        
        // Scrolls each plane's texture one texel per frame along x and two along z.
        offsetAX += ( 1 << 16);
        offsetAY += ( 2 << 16);
        offsetBX += ( 1 << 16);
        offsetBY += ( 2 << 16);
        
        frame++;
    }
    
    /**
     * Intersects with the plane where the y component equals -offset; PLANE_A puts it at 1.
     * Returns false when the ray runs parallel to the plane or the plane lies behind the origin.
     */
    public final boolean intersectA(double offset)
    {
        double k = 0.0 * ray.direction.x +
                        1.0 * ray.direction.y +
                        0.0 * ray.direction.z; 
        
        if (k == 0.0)
            return false;
        
        // Worked case: origin.y = -1, direction.y = 0.5 and offset -1 give k = 4, so the hit is 2
        // units above the origin, at y = 1.
        k    = -(0.0 * ray.origin.x +
                 1.0 * ray.origin.y +
                 0.0 * ray.origin.z + offset)
                 / k;
        
        if (k < 0.0)
            return false;
        
        // Hit points are stored relative to the ray origin, so castA's squared lengths are squared
        // distances from it.
        hitAX = k * ray.direction.x;
        hitAY = k * ray.direction.y;
        hitAZ = k * ray.direction.z;

        hitBX = k * ray.direction.x;
        hitBY = k * ray.direction.y;
        hitBZ = k * ray.direction.z;

        return true;
    }

    /**
     * Returns the larger squared distance of the two stored hits, or 0 on a miss. On a hit it
     * writes that hit's x and z, scaled to 16.16 texels plus the scroll offset, into coordsA.
     */
    public final double castA(int[] coords)
    {
        if (intersectA(PLANE_A))
        {
            double aX;
            double aY;
            double aZ;
            double aT = (hitAX*hitAX + hitAY*hitAY + hitAZ*hitAZ);            
            double bT = (hitBX*hitBX + hitBY*hitBY + hitBZ*hitBZ);            

            if (aT > bT)
            {
                aX = hitAX;
                aY = hitAY;
                aZ = hitAZ;
            }
            else
            {
                aX = hitBX;
                aY = hitBY;
                aZ = hitBZ;
            }

            coordsA[0] = ((int)( aX * SCALE_X * 65536)) + offsetAX;
            coordsA[1] = ((int)( aZ * SCALE_Y * 65536)) + offsetAY;

            return aT < bT ? bT : aT;
        }
        
        return 0.0;
    }
    
    /**
     * Same as intersectA but fills the C and D hit fields; castB passes PLANE_B, the plane at y =
     * 4.
     */
    public final boolean intersectB(double offset)
    {
        double k = 0.0 * ray.direction.x +
                        1.0 * ray.direction.y +
                        0.0 * ray.direction.z; 
        
        if (k == 0.0)
            return false;
        
        k    = -(0.0 * ray.origin.x +
                 1.0 * ray.origin.y +
                 0.0 * ray.origin.z + offset)
                 / k;
        
        if (k < 0.0)
            return false;
        
        hitCX = k * ray.direction.x;
        hitCY = k * ray.direction.y;
        hitCZ = k * ray.direction.z;

        hitDX = k * ray.direction.x;
        hitDY = k * ray.direction.y;
        hitDZ = k * ray.direction.z;

        return true;
    }

    public final double castB(int[] coords)
    {
        if (intersectB(PLANE_B))
        {
            double aX;
            double aY;
            double aZ;
            double aT = (hitCX*hitCX + hitDY*hitCY + hitCZ*hitCZ);            
            double bT = (hitDX*hitDX + hitDY*hitDY + hitDZ*hitDZ);            

            if (aT > bT)
            {
                aX = hitCX;
                aY = hitCY;
                aZ = hitCZ;
            }
            else
            {
                aX = hitDX;
                aY = hitDY;
                aZ = hitDZ;
            }

            coordsB[0] = ((int)( aX * SCALE_X * 65536)) + offsetBX;
            coordsB[1] = ((int)( aZ * SCALE_Y * 65536)) + offsetBY;

            return aT < bT ? bT : aT;
        }
        
        return 0.0;
    }
}
