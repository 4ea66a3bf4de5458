/*
 * Fills triangles into the target bitmap's int pixel array, mapping a texture onto each one with
 * an affine 8.8 fixed-point walk. Each public draw method first calls prepare, which sorts the
 * three vertices by y, finds the per-row edge slopes and a single per-pixel texture step, and
 * stores them in static fields. The draw method then sets srcPixels and runs a row walker that
 * splits the triangle at the middle vertex into an upper and a lower half and hands each row to a
 * span writer. A clipped walker and span writer are used unless every vertex lies inside the
 * bitmap. Because the setup lives in static fields shared by all instances, each triangle's values
 * last only until the next prepare call.
 */
package apex11;

import apex12.Bitmap;
import apex12.Vertex;

public class TriangleRasterizer implements Renderer
{
    /**
     * The bitmap drawn into; destPixels, width and height are read from it once here and reused
     * for every triangle.
     */
    private Bitmap target;
    /**
     * Row-major destination array; a pixel at column x of row y is at index y * width + x, which
     * is how rowBase plus a span start is formed.
     */
    private int[] destPixels;
    private int width;
    private int height;
    /**
     * Per-pixel colour offsets along a span, rebuilt by prepare in shaded mode; sized to the width
     * of the most recently constructed instance because the field is static.
     */
    private static int[] gradient;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    /**
     * The caller's three vertices reordered top to bottom, ties broken left to right; the arrays
     * are not copied, only the references.
     */
    private Vertex[] sorted;
    
    //information about the sorted triangle
    private static float h01,h02,h12;
    /**
     * The number pairs name the sorted vertices, so 01 is top to middle, 02 is top to bottom (the
     * long edge) and 12 is middle to bottom; each value is the change of x, u or v per row of y.
     */
    private static float dxdy01,du01,dv01, dxdy02,du02,dv02, dxdy12,du12,dv12;
    /**
     * Colour change per row along the same three edges; prepare fills these only when the MODE_TWO
     * flag is set.
     */
    private static float dr01,dg01,db01, dr02,dg02,db02, dr12,dg12,db12;
    /**
     * Texture change per pixel across a row; it is the same for every row of a triangle because
     * the mapping is affine.
     */
    private static float duSpan,dvSpan;
    /**
     * duSpan and dvSpan in 8.8 fixed point, packed into one int with u in the high half and v in
     * the low half, so a single add advances both.
     */
    private static int uvStep;
    /**
     * Colour change per pixel across a row, used for the gradient table and to skip clipped pixels
     * in shaded spans.
     */
    private static float drSpan,dgSpan,dbSpan;
    /**
     * Whole-pixel width of the widest row, from the middle vertex to the long edge.
     */
    private static int spanLen;
    /**
     * True when the long edge lies to the left of the middle vertex; the row walkers then take the
     * long edge as the left side, where u and v are tracked.
     */
    private static boolean midLeft;
    
    //Pre computed span info
    private static int rowBase;
    /**
     * Texture pixels for the triangle being drawn, set by the public draw method after prepare
     * succeeds.
     */
    private static int[] srcPixels;	
    /**
     * Position, texture coordinate and colour on the long edge at the middle vertex's height,
     * where the lower half starts.
     */
    private static float xMid,uMid,vMid,rMid,gMid,bMid;
    
    /**
     * Caches the bitmap's pixel array and size; a later change to the bitmap's array or size is
     * not seen by this instance.
     */
    public TriangleRasterizer(Bitmap p_rPixbuf)
    { 
        target = p_rPixbuf;
        destPixels = target.pixels;
        width = target.width;
        height = target.height;
        sorted = new Vertex[3];	
        gradient = new int[width];
    } 
    public void reset()
    {
    }	
    
    /**
     * Sets up all static triangle data and returns false when nothing should be drawn. The flags
     * decide how much is computed: MODE_TWO adds the colour slopes, the per-pixel colour steps and
     * the gradient table. The vertex array must hold at least three non-null entries.
     */
    private final boolean prepare(Vertex[] p_rV,int p_iFlags)
    {
        // Rejects the triangle when all three vertices lie past the same side of the bitmap; the
        // tests use < 0 and > width or > height, so vertices exactly on the far border pass.
        if( (p_rV[0].x < 0 && p_rV[1].x < 0 && p_rV[2].x < 0) || 
             (p_rV[0].x > width && p_rV[1].x > width && p_rV[2].x > width) ||
             (p_rV[0].y < 0 && p_rV[1].y < 0 && p_rV[2].y < 0) || 
             (p_rV[0].y > height && p_rV[1].y > height && p_rV[2].y > height) )
            return false;
        // Copies the references so the caller's array is never reordered.
        for(int i=0; i<3; i++)
            sorted[i] = p_rV[i];
        Vertex temp;
        // Three compare-and-swap steps sort by y and then by x: the first two put the topmost
        // vertex in slot 0, and this one and the third order slots 1 and 2. An empty then-branch
        // means the pair is already in order.
        if ((sorted[1].y > sorted[0].y) || ((sorted[1].y == sorted[0].y) && (sorted[1].x >= sorted[0].x)))
        {
        } 
        else 
        {
            temp = sorted[0];
            sorted[0] = sorted[1];
            sorted[1] = temp;
        } 
        if ((sorted[2].y > sorted[0].y) || ((sorted[2].y == sorted[0].y) && (sorted[2].x >= sorted[0].x))) 
        {
        } 
        else 
        {
            temp = sorted[0];
            sorted[0] = sorted[2];
            sorted[2] = temp;
        } 
        // Orders the two remaining vertices, so for y values 5, 1 and 3 the slots end as 1, 3, 5.
        if ((sorted[2].y > sorted[1].y) || ((sorted[2].y == sorted[1].y) && (sorted[2].x >= sorted[1].x))) 
        {
        } 
        else 
        {
            temp = sorted[2];
            sorted[2] = sorted[1];
            sorted[1] = temp;
        } 
        // Heights are non-negative after sorting; a zero height means that edge is horizontal.
        h01 = sorted[1].y - sorted[0].y;
        h02 = sorted[2].y - sorted[0].y;
        h12 = sorted[2].y - sorted[1].y;
        float inv;
        // Division is skipped for a zero height, so those slopes keep the previous triangle's
        // values; a horizontal top edge gives the upper loop no rows, and a horizontal bottom edge
        // gives the lower loop a single row that is drawn before any slope is added.
        if( h01 != 0 )
        {
            inv = 1f / h01;
            dxdy01 = (sorted[1].x - sorted[0].x) * inv;
            du01 = (sorted[1].u - sorted[0].u) * inv;
            dv01 = (sorted[1].v - sorted[0].v) * inv;
            if( (p_iFlags & MODE_TWO) == MODE_TWO )
            {
                dr01 = (sorted[1].r - sorted[0].r) * inv;
                dg01 = (sorted[1].g - sorted[0].g) * inv;
                db01 = (sorted[1].b - sorted[0].b) * inv;
            }
        }
        if( h02 != 0 )
        {
            inv = 1f / h02;
            dxdy02 = (sorted[2].x - sorted[0].x) * inv;
            du02 = (sorted[2].u - sorted[0].u) * inv;
            dv02 = (sorted[2].v - sorted[0].v) * inv;
            if( (p_iFlags & MODE_TWO) == MODE_TWO )
            {
                dr02 = (sorted[2].r - sorted[0].r) * inv;
                dg02 = (sorted[2].g - sorted[0].g) * inv;
                db02 = (sorted[2].b - sorted[0].b) * inv;
            }
        }
        if( h12 != 0 )
        {
            inv = 1f / h12;
            dxdy12 = (sorted[2].x - sorted[1].x) * inv;	
            du12 = (sorted[2].u - sorted[1].u) * inv;
            dv12 = (sorted[2].v - sorted[1].v) * inv;
            if( (p_iFlags & MODE_TWO) == MODE_TWO )
            {
                dr12 = (sorted[2].r - sorted[1].r) * inv;
                dg12 = (sorted[2].g - sorted[1].g) * inv;
                db12 = (sorted[2].b - sorted[1].b) * inv;
            }
        }
        // Walks the long edge down to the middle vertex's height; for vertices (10,0), (0,10) and
        // (20,20), dxdy02 is 10/20 = 0.5 and xMid is 10 + 10 * 0.5 = 15.
        xMid = sorted[0].x + (h01 * dxdy02); 
        uMid = sorted[0].u + (h01 * du02);
        vMid = sorted[0].v + (h01 * dv02);
        if( (p_iFlags & MODE_TWO) == MODE_TWO )
        {
            rMid = sorted[0].r + (h01 * dr02);
            gMid = sorted[0].g + (h01 * dg02);
            bMid = sorted[0].b + (h01 * db02);
        }
        // The signed horizontal distance from the middle vertex to the long edge at its row; in
        // the example a = 15 - 0 = 15, so midLeft is false and the long edge is on the right.
        float a = xMid - sorted[1].x;
        if (a < 0) 
            midLeft = true;
        else 
            midLeft = false;	
        spanLen = Math.abs((int) a);
        // A widest row narrower than one whole pixel, such as a = 0.7 which truncates to 0, is
        // treated as empty and nothing is drawn.
        if( spanLen <= 0 )
            return false; 
        // Divides by the width plus one pixel, keeping the sign, so in the example the texture
        // difference is spread over 16 steps instead of 15; either way the result is the change
        // per pixel moving right.
        if( a < 0) 
            inv = a - 1;
        else 
            inv = a + 1;		
        if ( (1/inv) != 0 ) 
        {
            duSpan = (uMid - sorted[1].u) * (1/inv);
            dvSpan = (vMid - sorted[1].v) * (1/inv);
            // Scales by 256 to 8.8 fixed point and masks to 16 bits, so a negative step becomes
            // its two's-complement 16-bit value; for duSpan 1.25 the high half gets 0x0140.
            uvStep = ((int)(duSpan * 0x100) & 0xFFFF) << 16;
            uvStep += (int)(dvSpan * 0x100) & 0xFFFF;	
            if( (p_iFlags & MODE_TWO) == MODE_TWO )
            {
                drSpan = (rMid - sorted[1].r) * (1/inv);
                dgSpan = (gMid - sorted[1].g) * (1/inv);
                dbSpan = (bMid - sorted[1].b) * (1/inv);
            }
        }
        // The table holds the colour offset for each pixel index along a span, starting at 0 for
        // the span's first pixel, so the span writers need one add per pixel instead of three
        // float steps.
        if( (p_iFlags & MODE_TWO) == MODE_TWO )
        {
            // Fills two entries beyond the widest span, limited to one less than the bitmap width.
            int iter = Math.min(width-1, (int) Math.abs(spanLen)+2);
            int index = 1;
            float r=drSpan,g=dgSpan,b=dbSpan;
            gradient[0] = 0;
            while(index < iter)
            {
                // Packs the truncated channels as red << 16, green << 8, blue; the packed offsets
                // are later added to a packed base colour, so a channel that leaves 0..255 spills
                // into its neighbour.
                gradient[index++] = ((int)r << 16) + ((int)g << 8) + (int)b;
                r += drSpan;
                g += dgSpan;
                b += dbSpan;
            }
        }
        return true;
    }
    
    /**
     * Draws a plainly textured triangle; MODE_ONE as the flag tells prepare to skip all colour
     * work.
     */
    public final void drawPolygons(Bitmap p_rTexture,Vertex[] p_rV)
    {
        if( prepare(p_rV,MODE_ONE) == true )
        {
            // Set only after prepare succeeds, so a rejected triangle leaves the previous texture
            // in place.
            srcPixels = p_rTexture.pixels;
            // The unclipped walker writes without any bounds checks, so it is chosen only when
            // every vertex is inside [0, width) by [0, height); anything else takes the clipped
            // path.
            if (p_rV[0].x >= 0 && p_rV[1].x >= 0 && p_rV[2].x >= 0 &&
                p_rV[0].x < width && p_rV[1].x < width && p_rV[2].x < width &&
                p_rV[0].y >= 0 && p_rV[1].y >= 0 && p_rV[2].y >= 0 &&
                p_rV[0].y < height && p_rV[1].y < height && p_rV[2].y < height)
                drawTextureRows();
            else
                drawTextureRowsClipped();
        }
    }
    
    /**
     * Walks the rows of both halves with x1 as the left edge and x2 as the right edge, both
     * starting at the top vertex. The upper half covers rows from the top vertex up to but not
     * including the middle vertex's row, and the lower half covers the rest through the bottom
     * vertex's row. Texture coordinates follow the left edge only; the span writer steps across
     * using uvStep.
     */
    private final void drawTextureRows()
    {
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        // When midLeft is true the long edge 0→2 is on the left, so x1, u and v follow it;
        // otherwise they follow the short edge 0→1.
        if( midLeft == true )
        {
            xslope2 = dxdy01;
            xslope1 = dxdy02;
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            xslope1 = dxdy01;
            xslope2 = dxdy02;
            uslope = du01;
            vslope = dv01;
        }
        rowBase = y * width;
        while( y < endy )
        {
            // Converts the left edge's u and v to the same packed 8.8 form as uvStep; the span
            // covers whole columns from (int) x1 through (int) x2.
            drawTextureSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2);			
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;
            rowBase += width;
        }   
        // The lower half restarts from exact values at the middle vertex's row (the vertex itself
        // and the xMid point) instead of carrying on the accumulated ones, so float drift from the
        // upper half does not reach the lower half. Only the short side changes: the long edge
        // keeps its slope.
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }
        rowBase = y * width;
        // Inclusive, so the bottom vertex's own row is drawn.
        while( y <= fully )
        {
            drawTextureSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2);			
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Copies one texel per pixel from p_iStart through p_iEnd inclusive; a start equal to the end
     * still writes one pixel.
     */
    private void drawTextureSpan(int p_iuv,int p_iStart,int p_iEnd)
    {
        int lenSpan = p_iEnd - p_iStart; 
        int offset = rowBase + p_iStart;		
        int[] texture = srcPixels;	
        int[] video = destPixels;
        
        // u and v are 8.8 fixed point packed in the high and low halves; texel index is v * 256 + u
        while( lenSpan-- >= 0 )
        {
            // The index is at most 0xFF00 + 0xFF = 65535, so the texture array needs at least
            // 65536 entries; u is read from the top byte, so it wraps every 256 texels.
            video[offset++] = texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))];
            // Both halves advance in one add; a carry out of the v half adds 1/256 texel to u.
            p_iuv += uvStep;			
        }	
    }
    
    /**
     * Same two-half walk as the unclipped version, but rows above the bitmap are skipped by
     * jumping the interpolants forward, rows below it are cut off, and each span is clipped
     * horizontally.
     */
    private final void drawTextureRowsClipped()
    {  
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        float gap;
        // The upper half has visible rows only if it ends below row 0; otherwise it is skipped and
        // the lower half starts at endy.
        if( endy > 0 )
        {
            if( midLeft == true )
            {
                xslope2 = dxdy01;
                xslope1 = dxdy02;
                uslope = du02;
                vslope = dv02;
            }
            else
            {
                xslope1 = dxdy01;
                xslope2 = dxdy02;
                uslope = du01;
                vslope = dv01;
            }
            // Moves every interpolant forward by the number of rows above the top of the bitmap;
            // for y = -5 and an x slope of 2, x1 moves 10 pixels.
            if( y < 0 )
            {
                gap = 0 - y; 		
                x1 += gap * xslope1;
                x2 += gap * xslope2;
                u += gap * uslope;
                v += gap * vslope;
                y = 0;
            }
            // The upper loop stops before endy, so capping it at height keeps the last row drawn
            // at height - 1.
            if( endy > height )
                endy = height;
            rowBase = y * width;
            while( y < endy )
            {
                drawTextureSpanClipped(u,v,(int) x1,(int) x2);
                x1 += xslope1;
                x2 += xslope2;
                u += uslope;	
                v += vslope;
                y++;
                rowBase += width;
            }
        }	
        // Returns when the middle vertex is at or below the bottom of the bitmap, because every
        // lower-half row is then off screen; this also covers an endy capped above.
        if( endy >= height )
            return;
        
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }
        
        // The lower half always begins at the middle vertex's row, whether or not the upper half
        // was drawn.
        y = endy;
        if( y < 0 )
        {
            gap = 0 - y; 		
            x1 += gap * xslope1;
            x2 += gap * xslope2;
            u += gap * uslope;
            v += gap * vslope;
            y = 0;
        }
        // The lower loop is inclusive, so its last row is capped at height - 1.
        if( fully >= height )
            fully = height - 1;
        
        rowBase = y * width;
        while( y <= fully )
        {	
            drawTextureSpanClipped(u,v,(int) x1,(int) x2);			
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Clips one row to [0, width - 1] and then writes it like drawTextureSpan, taking float
     * texture coordinates because skipped pixels must be added before fixed-point conversion.
     */
    private void drawTextureSpanClipped(float p_iu,float p_iv,int p_iStart,int p_iEnd)
    {
        // Drops a span lying entirely to the right of or to the left of the bitmap; a span ending
        // exactly at column 0 is dropped too.
        if( p_iStart >= width || p_iEnd <= 0 )
            return;
        float gap;
        // Skips the pixels left of column 0 using the per-pixel texture step, not the per-row
        // slopes.
        if( p_iStart < 0 )
        {
            gap = 0 - p_iStart;
            p_iu += gap * duSpan;		
            p_iv += gap * dvSpan;
            p_iStart = 0;
        }
        if( p_iEnd >= width )
            p_iEnd = width - 1;
        int lenSpan = p_iEnd - p_iStart; 
        // Unlike the unclipped writer, a span whose start and end are the same column after
        // clipping draws nothing.
        if( lenSpan <= 0 )
            return;
        int offset = rowBase + p_iStart;
        // Same 8.8 packing as the unclipped walkers, done after clipping so the skipped pixels are
        // already included.
        int uvl = ((int)(p_iu * 0x100) & 0xFFFF) << 16;
        uvl += (int)(p_iv * 0x100) & 0xFFFF;
        int[] texture = srcPixels;	
        int[] video = destPixels;		
        while( lenSpan-- >= 0 )
        {
            video[offset++] = texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))];
            uvl += uvStep;
        }		
    }
    
    /**
     * Draws a textured triangle mixed 50/50 with colour interpolated from the vertices' r, g and b
     * values.
     */
    public final void drawShaded(Bitmap p_rTexture,Vertex[] p_rV)
    {
        // Both flags are set, so prepare also builds the colour slopes, the per-pixel colour steps
        // and the gradient table.
        if( prepare(p_rV,MODE_ONE | MODE_TWO) == true )
        {		
            srcPixels = p_rTexture.pixels;
            if (p_rV[0].x >= 0 && p_rV[1].x >= 0 && p_rV[2].x >= 0 &&
                p_rV[0].x < width && p_rV[1].x < width && p_rV[2].x < width &&
                p_rV[0].y >= 0 && p_rV[1].y >= 0 && p_rV[2].y >= 0 &&
                p_rV[0].y < height && p_rV[1].y < height && p_rV[2].y < height)
                drawShadedRows();
            else
                drawShadedRowsClipped();
        }
    }
    
    /**
     * The same two-half walk as drawTextureRows, with r, g and b tracked down the left edge next
     * to u and v.
     */
    private final void drawShadedRows()
    {
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        float r = sorted[0].r;
        float g = sorted[0].g;
        float b = sorted[0].b;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;		
        float rslope;
        float gslope;
        float bslope;
        if( midLeft == true )
        {
            xslope2 = dxdy01;
            xslope1 = dxdy02;
            uslope = du02;
            vslope = dv02;
            rslope = dr02;
            gslope = dg02;
            bslope = db02;
        }
        else
        {
            xslope1 = dxdy01;
            xslope2 = dxdy02;
            uslope = du01;
            vslope = dv01;
            rslope = dr01;
            gslope = dg01;
            bslope = db01;
        }
        rowBase = y * width;
        while( y < endy )
        {
            // The left edge's colour is packed once per row as a base; changes across the row come
            // from the gradient table.
            drawShadedSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,((int)r << 16) + ((int)g << 8) + (int)b);	
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            r += rslope;
            g += gslope;
            b += bslope;			
            y++;
            rowBase += width;
        }   
        
        // Colour also restarts from exact values at the middle vertex's row, from rMid and its
        // siblings when the long edge is on the left.
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            r = rMid;
            g = gMid;
            b = bMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
            rslope = dr02;
            gslope = dg02;
            bslope = db02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;
            r = sorted[1].r;
            g = sorted[1].g;
            b = sorted[1].b;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
            rslope = dr12;
            gslope = dg12;
            bslope = db12;
        }
        rowBase = y * width;
        while( y <= fully )
        {
            drawShadedSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,((int)r << 16) + ((int)g << 8) + (int)b);	
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            r += rslope;
            g += gslope;
            b += bslope;			
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Each pixel is half the interpolated colour plus half the texel. The colour is the row's
     * packed base plus the gradient entry for the pixel's position in the span.
     */
    private void drawShadedSpan(int p_iuv,int p_iStart,int p_iEnd,int p_iRGB)
    {
        int lenSpan = p_iEnd - p_iStart; 
        int offset = rowBase + p_iStart;		
        int[] texture = srcPixels;
        int[] video = destPixels;		
        int iter = 0, c;		
        int[] smooth = gradient;		
        while( lenSpan-- >= 0 )
        {
            // iter counts from 0 at the span's first pixel, matching gradient[0] = 0.
            c = p_iRGB + smooth[iter++];	
            // Shifting right by one and masking with 0x7F7F7F halves each channel and drops the
            // bit that would fall into the channel below; two halves sum to at most 0xFE per
            // channel, so no carry crosses channels.
            video[offset++] = ((c >> 1) & 0x7F7F7F) + ((texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))] >> 1) & 0x7F7F7F);
            p_iuv += uvStep;
        }	
    }
    
    /**
     * Clipped version of drawShadedRows; the vertical clipping also moves the colour interpolants.
     */
    private final void drawShadedRowsClipped()
    {        
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        float r = sorted[0].r;
        float g = sorted[0].g;
        float b = sorted[0].b;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        float rslope;
        float gslope;
        float bslope;
        float gap;  
        
        if( endy > 0 )
        {
            if( midLeft == true )
            {
                xslope2 = dxdy01;
                xslope1 = dxdy02;
                uslope = du02;
                vslope = dv02;
                rslope = dr02;
                gslope = dg02;
                bslope = db02;
            }
            else
            {
                xslope1 = dxdy01;
                xslope2 = dxdy02;
                uslope = du01;
                vslope = dv01;
                rslope = dr01;
                gslope = dg01;
                bslope = db01;
            }
            // Colours advance with the same row gap as positions, so the first visible row gets
            // the colour it would have had.
            if( y < 0 )
            {
                gap = 0 - y;
                x1 += gap * xslope1;
                x2 += gap * xslope2;
                u += gap * uslope;
                v += gap * vslope;
                r += gap * rslope;
                g += gap * gslope;
                b += gap * bslope;
                y = 0;			
            }
            if( endy > height )
                endy = height;
            rowBase = y * width;
            while( y < endy )
            {                
                drawShadedSpanClipped(u,v,(int) x1,(int) x2,r,g,b);
                x1 += xslope1;
                x2 += xslope2;
                u += uslope;
                v += vslope;
                r += rslope;
                g += gslope;
                b += bslope;			
                y++;
                rowBase += width;
            }
        }
        if( endy >= height )
            return;	
        
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            r = rMid;
            g = gMid;
            b = bMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
            rslope = dr02;
            gslope = dg02;
            bslope = db02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;
            r = sorted[1].r;
            g = sorted[1].g;
            b = sorted[1].b;
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
            rslope = dr12;
            gslope = dg12;
            bslope = db12;
        }
        
        y = endy;
        if( y < 0 )
        {
            gap = 0 - y; 		
            x1 += gap * xslope1;
            x2 += gap * xslope2;
            u += gap * uslope;
            v += gap * vslope;
            r += gap * rslope;
            g += gap * gslope;
            b += gap * bslope;			
            y = 0;
        }
        if( fully >= height )
            fully = height - 1;
        
        rowBase = y * width;
        while( y <= fully )
        {	
            drawShadedSpanClipped(u,v,(int) x1,(int) x2,r,g,b);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            r += rslope;
            g += gslope;
            b += bslope;			
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Clips like drawTextureSpanClipped and then shades like drawShadedSpan.
     */
    private void drawShadedSpanClipped(float p_iu,float p_iv,int p_iStart,int p_iEnd,float r,float g,float b)
    {
        if( p_iStart >= width || p_iEnd <= 0 )
            return;
        float gap;
        if( p_iStart < 0 )
        {
            gap = 0 - p_iStart;
            p_iu += gap * duSpan;		
            p_iv += gap * dvSpan;
            // Skipping pixels left of column 0 also moves the base colour by the per-pixel colour
            // step, because the gradient table is indexed from the clipped start.
            r += gap * drSpan;
            g += gap * dgSpan;
            b += gap * dbSpan;	
            p_iStart = 0;
        }
        if( p_iEnd >= width )
            p_iEnd = width - 1;
        int lenSpan = p_iEnd - p_iStart; 
        if( lenSpan <= 0 )
            return;
        int offset = rowBase + p_iStart;
        int uvl = ((int)(p_iu * 0x100) & 0xFFFF) << 16;
        uvl += (int)(p_iv * 0x100) & 0xFFFF;
        int[] texture = srcPixels;	
        int[] video = destPixels;
        int iter = 0, c;
        // Packed after clipping, so the base is the colour at the first visible pixel.
        int rgb = ((int)r << 16) + ((int)g << 8) + (int)b;
        int[] smooth = gradient;
        while( lenSpan-- >= 0 )
        {
            // Entry 0 again matches the first pixel written; entries beyond that add the colour
            // change relative to the clipped start.
            c = rgb + smooth[iter++];			
            video[offset++] = ((c >> 1) & 0x7F7F7F) + ((texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))] >> 1) & 0x7F7F7F);
            uvl += uvStep;
        }		
    }
    
    /**
     * Draws a textured triangle combined with the existing bitmap pixels by the rule picked with
     * p_iMode; the MODE_ONE constant serves as both the prepare flag and a blend rule.
     */
    public final void drawBlended(Bitmap p_rTexture,Vertex[] p_rV,int p_iMode)
    {
        // Colour setup is skipped, so the blend rules use only texture and destination pixels.
        if( prepare(p_rV,MODE_ONE) == true )
        {		
            srcPixels = p_rTexture.pixels;
            if (p_rV[0].x >= 0 && p_rV[1].x >= 0 && p_rV[2].x >= 0 &&
                p_rV[0].x < width && p_rV[1].x < width && p_rV[2].x < width &&
                p_rV[0].y >= 0 && p_rV[1].y >= 0 && p_rV[2].y >= 0 &&
                p_rV[0].y < height && p_rV[1].y < height && p_rV[2].y < height)	
                drawBlendRows(p_iMode);
            else
                drawBlendRowsClipped(p_iMode);
        }
    }
    
    /**
     * The same two-half walk as drawTextureRows, passing p_iMode through to every span.
     */
    private final void drawBlendRows(int p_iMode)
    {        
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        if( midLeft == true )
        {
            xslope2 = dxdy01;
            xslope1 = dxdy02;
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            xslope1 = dxdy01;
            xslope2 = dxdy02;
            uslope = du01;
            vslope = dv01;
        }
        rowBase = y * width;
        while( y < endy )
        {     
            drawBlendSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,p_iMode);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;			
            y++;
            rowBase += width;
        }   
        
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }
        rowBase = y * width;
        while( y <= fully )
        {     
            drawBlendSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,p_iMode);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;			
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Reads the destination pixel, combines it with the texel and writes it back, working on all
     * three packed channels at once.
     */
    private void drawBlendSpan(int p_iuv,int p_iStart,int p_iEnd,int p_iMode)
    {
        int lenSpan = p_iEnd - p_iStart; 
        int offset = rowBase + p_iStart;		
        int[] texture = srcPixels;	
        int[] video = destPixels;
        int d,s;
        
        // p_iMode selects the rule: MODE_ONE is a saturating add, MODE_TWO a 50/50 average, MODE_3 a
        // per-byte masked sum, and MODE_4 every second pixel unblended. Any other value writes nothing.
        if( p_iMode == MODE_ONE )
        {
            // Like the other modes, this loop writes lenSpan + 1 pixels, start through end.
            while( lenSpan-- >= 0 )
            {
                // Clearing each channel's lowest bit leaves room for the sum: two even values per
                // channel fit in 9 bits, and the ninth bit lands in the next channel's lowest bit
                // or in bit 24.
                d = video[offset] & 0xFEFEFE;
                s = (texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))]) & 0xFEFEFE;
                d += s;
                // Keeps only the carry bits at positions 8, 16 and 24, one per channel that
                // exceeded 255.
                s = d & 0x01010100;
                // s - (s >> 8) turns each carry bit into 0xFF filling the channel below it. For
                // red 0xF0 + 0x20 = 0x110, the carry 0x100 becomes 0xFF and the channel saturates,
                // while channels without a carry keep their even sum.
                video[offset++] = (d & 0xFEFEFE) | (s - (s >> 8));
                p_iuv += uvStep;			
            }	
            return;
        }
        if( p_iMode == MODE_TWO )
        {
            while( lenSpan-- >= 0 )
            {
                // Each channel is halved after clearing its low bit, so the sum cannot carry;
                // white 0xFF with black 0x00 gives 0x7F.
                s = (video[offset] & 0xFEFEFE) >> 1;
                d = (texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))] & 0xFEFEFE) >> 1;
                video[offset++] = s + d;
                p_iuv += uvStep;
            }	
            return;
        }
        
        if( p_iMode == MODE_3 )
        {
            while( lenSpan-- >= 0 )
            {
                s = video[offset];
                d = texture[(p_iuv & 0xFF00)+ ((p_iuv >> 0x18) & 0xFF)];
                // Shifting right by 7 and multiplying by 0xFF turns each selected bit 7 into a
                // whole 0xFF byte mask that is ANDed with the plain sum s + d + 1.
                video[offset++] = ((((((s ^ d) >> 1) ^ (((s >> 1) + (d >> 1))))
                    & 0x80808080) >> 7) * 0xFF) & (s + d + 1);
                p_iuv += uvStep;
            }
            return;
        }
        if( p_iMode == MODE_4 )
        {
            // every second pixel only
            int lPixel;
            // Twice the per-pixel step, because the texture must advance by two columns for each
            // pixel written.
            int lSubpu = uvStep + uvStep;
            while( lenSpan >= 0 )
            {
                lPixel = texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))];
                // Only offsets 0, 2, 4 and so on are written, and the skipped pixels keep their
                // old contents; lenSpan 4 writes three pixels.
                video[offset] = lPixel;
                p_iuv += lSubpu;
                lenSpan-=2;	
                offset+=2;
            }
        }
        
    }
    
    /**
     * Clipped version of drawBlendRows with the same vertical clipping as drawTextureRowsClipped.
     */
    private final void drawBlendRowsClipped(int p_iMode)
    {  
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope; 
        float gap;
        // The upper half is visible only if it ends below row 0.
        if( endy > 0 )
        {
            if( midLeft == true )
            {
                xslope2 = dxdy01;
                xslope1 = dxdy02;
                uslope = du02;
                vslope = dv02;
            }
            else
            {
                xslope1 = dxdy01;
                xslope2 = dxdy02;
                uslope = du01;
                vslope = dv01;
            }
            if( y < 0 )
            {
                gap = 0 - y;
                x1 += gap * xslope1;
                x2 += gap * xslope2;
                u += gap * uslope;
                v += gap * vslope;
                y = 0;
            }
            if( endy > height )
                endy = height;
            rowBase = y * width;
            while( y < endy )
            {  
                drawBlendSpanClipped(u,v,(int) x1,(int) x2,p_iMode);
                x1 += xslope1;
                x2 += xslope2;
                u += uslope;
                v += vslope;
                y++;
                rowBase += width;
            }
        }
        if( endy >= height )
            return;
        
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }  
        
        y = endy;
        if( y < 0 )
        {
            gap = 0 - y; 		
            x1 += gap * xslope1;
            x2 += gap * xslope2;
            u += gap * uslope;
            v += gap * vslope;
            y = 0;
        }
        if( fully >= height )
            fully = height - 1;
        
        rowBase = y * width;
        while( y <= fully )
        {	
            drawBlendSpanClipped(u,v,(int) x1,(int) x2,p_iMode);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;	
            rowBase += width;
        }
    }
    
    /**
     * Clips the span horizontally and then applies the same per-mode rules as drawBlendSpan with
     * the clipped start coordinates.
     */
    private void drawBlendSpanClipped(float p_iu,float p_iv,int p_iStart,int p_iEnd,int p_iMode) 
    {        
        if( p_iStart >= width || p_iEnd <= 0 )
            return;
        float gap;
        if( p_iStart < 0 )
        {
            gap = 0 - p_iStart;
            p_iu += gap * duSpan;		
            p_iv += gap * dvSpan;
            p_iStart = 0;
        }
        if( p_iEnd >= width )
            p_iEnd = width - 1;
        int lenSpan = p_iEnd - p_iStart; 
        if( lenSpan <= 0 )
            return;
        // The destination offset and packed coordinates both start at the first visible column.
        int offset = rowBase + p_iStart;
        int uvl = ((int)(p_iu * 0x100) & 0xFFFF) << 16;
        uvl += (int)(p_iv * 0x100) & 0xFFFF;
        int[] texture = srcPixels;	
        int[] video = destPixels;
        int d,s;
        if( p_iMode == MODE_ONE )
        {
            while( lenSpan-- >= 0 )
            {
                d = video[offset] & 0xFEFEFE;
                s = (texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))]) & 0xFEFEFE;
                d += s;
                s = d & 0x01010100;
                video[offset++] = (d & 0xFEFEFE) | (s - (s >> 8));
                uvl += uvStep;						
            }	
            return;
        }
        if( p_iMode == MODE_TWO )
        {
            while( lenSpan-- >= 0 )
            {
                s = (video[offset] & 0xFEFEFE) >> 1;
                d = (texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))] & 0xFEFEFE) >> 1;
                video[offset++] = s + d;
                uvl += uvStep;
            }	
            return;
        }
        if( p_iMode == MODE_3 )
        {
            while( lenSpan-- >= 0 )
            {
                s = video[offset];
                d = texture[(uvl & 0xFF00)+ ((uvl >> 0x18) & 0xFF)];
                video[offset++] = ((((((s ^ d) >> 1) ^ (((s >> 1) + (d >> 1))))
                    & 0x80808080) >> 7) * 0xFF) & (s + d + 1);			
                uvl += uvStep;
            }
            return;
        }
        // As in the unclipped writer, pixels at odd offsets from the clipped start are not
        // touched.
        if( p_iMode == MODE_4 )
        {
            // every second pixel only
            int lPixel;
            int lSubpu = uvStep + uvStep;
            while( lenSpan >= 0 )
            {
                lPixel = texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))];
                video[offset] = lPixel;
                uvl += lSubpu;
                lenSpan-=2;	
                offset+=2;
            }
        }
        
    }
    
    /**
     * Draws a textured triangle mixed 50/50 with one flat colour, the mean of the three vertex
     * colours.
     */
    public final void drawAveraged(Bitmap p_rTexture,Vertex[] p_rV)
    {                    
        if( prepare(p_rV,MODE_ONE) == true )
        {
            srcPixels = p_rTexture.pixels;
            if (p_rV[0].x >= 0 && p_rV[1].x >= 0 && p_rV[2].x >= 0 &&
                p_rV[0].x < width && p_rV[1].x < width && p_rV[2].x < width &&
                p_rV[0].y >= 0 && p_rV[1].y >= 0 && p_rV[2].y >= 0 &&
                p_rV[0].y < height && p_rV[1].y < height && p_rV[2].y < height)
                drawAveragedRows();
            else
                drawAveragedRowsClipped();
        }            
    }
    
    /**
     * The same two-half walk as drawTextureRows, with the flat colour computed once per triangle
     * instead of interpolated.
     */
    private final void drawAveragedRows()
    {
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        // Averages each channel over the three vertices and packs them, then halves the packed
        // value per channel; a red mean of 200 (0xC8) gives 0x64.
        int averagedRGB = (((((int)((sorted[0].r + sorted[1].r + sorted[2].r) / 3)) << 16) + ((int)((sorted[0].g + sorted[1].g + sorted[2].g) / 3) << 8) + ((int)((sorted[0].b + sorted[1].b + sorted[2].b) / 3))) >> 1) & 0x7F7F7F;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        if( midLeft == true )
        {
            xslope2 = dxdy01;
            xslope1 = dxdy02;
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            xslope1 = dxdy01;
            xslope2 = dxdy02;
            uslope = du01;
            vslope = dv01;
        }
        rowBase = y * width;
        while( y < endy )
        { 
            drawAveragedSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,averagedRGB);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;		
            rowBase += width;
        }  
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }
        rowBase = y * width;
        while( y <= fully )
        {        
            drawAveragedSpan((((int)(u * 0x100) & 0xFFFF) << 16) + ((int)(v * 0x100) & 0xFFFF),(int) x1,(int) x2,averagedRGB);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;		
            rowBase += width;
        }
    }
    
    /**
     * Writes half the texel plus the already-halved flat colour, so each channel ends as a 50/50
     * mix with no carry between channels.
     */
    private void drawAveragedSpan(int p_iuv,int p_iStart,int p_iEnd,int p_iRGB)
    {
        int lenSpan = p_iEnd - p_iStart; 
        int offset = rowBase + p_iStart;		
        int[] texture = srcPixels;	
        int[] video = destPixels;		
        while( lenSpan-- >= 0 )
        {
            // Each pixel reads the destination never, only the texture, so earlier bitmap contents
            // are fully replaced.
            video[offset++] = ((texture[((p_iuv & 0xFF00) + ((p_iuv >> 0x18) & 0xFF))] >> 1) & 0x7F7F7F) + p_iRGB; 
            p_iuv += uvStep;			
        }	
    }
    
    /**
     * Clipped version of drawAveragedRows; the flat colour needs no adjustment when rows or
     * columns are skipped.
     */
    private final void drawAveragedRowsClipped()
    {     
        float x1 = sorted[0].x;
        float x2 = x1;
        float u = sorted[0].u;
        float v = sorted[0].v;
        int y = (int) sorted[0].y;
        int endy = (int) sorted[1].y;
        int fully = (int) sorted[2].y;
        // Computed from the sorted vertices, so it is the same as in the unclipped walker.
        int averagedRGB = (((((int)((sorted[0].r + sorted[1].r + sorted[2].r) / 3)) << 16) + ((int)((sorted[0].g + sorted[1].g + sorted[2].g) / 3) << 8) + ((int)((sorted[0].b + sorted[1].b + sorted[2].b) / 3))) >> 1) & 0x7F7F7F;
        float xslope1;
        float xslope2;
        float uslope;
        float vslope;
        float gap;
        if( endy > 0 )
        {
            if( midLeft == true )
            {
                xslope2 = dxdy01;
                xslope1 = dxdy02;
                uslope = du02;
                vslope = dv02;
            }
            else
            {
                xslope1 = dxdy01;
                xslope2 = dxdy02;
                uslope = du01;
                vslope = dv01;
            }
            if( y < 0 )
            {
                gap = 0 - y;
                x1 += gap * xslope1;
                x2 += gap * xslope2;
                u += gap * uslope;
                v += gap * vslope;
                y = 0;
            }
            if( endy > height )
                endy = height;
            rowBase = y * width;
            while( y < endy )
            {    
                drawAveragedSpanClipped(u,v,(int) x1,(int) x2,averagedRGB);
                x1 += xslope1;
                x2 += xslope2;
                u += uslope;
                v += vslope;
                y++;
                rowBase += width;
            }
        }
        if( endy >= height )
            return;
        if( midLeft == true )
        {
            x1 = xMid;
            x2 = sorted[1].x;
            u = uMid;
            v = vMid;
            xslope1 = dxdy02;
            xslope2 = dxdy12; 	
            uslope = du02;
            vslope = dv02;
        }
        else
        {
            x1 = sorted[1].x;
            u = sorted[1].u;
            v = sorted[1].v;			
            x2 = xMid;
            xslope1 = dxdy12;
            xslope2 = dxdy02; 	
            uslope = du12;
            vslope = dv12;
        }
        
        y = endy;
        if( y < 0 )
        {
            gap = 0 - y; 		
            x1 += gap * xslope1;
            x2 += gap * xslope2;
            u += gap * uslope;
            v += gap * vslope;
            y = 0;
        }
        if( fully >= height )
            fully = height - 1;
        
        rowBase = y * width;
        while( y <= fully )
        {	
            drawAveragedSpanClipped(u,v,(int) x1,(int) x2,averagedRGB);
            x1 += xslope1;
            x2 += xslope2;
            u += uslope;
            v += vslope;
            y++;
            rowBase += width;
        }
    }
    
    /**
     * Clips the span and writes it like drawAveragedSpan; only u and v are moved when pixels left
     * of column 0 are skipped.
     */
    private void drawAveragedSpanClipped(float p_iu,float p_iv,int p_iStart,int p_iEnd,int p_iRGB)    
    {
        if( p_iStart >= width || p_iEnd <= 0 )
            return;
        float gap;
        if( p_iStart < 0 )
        {
            gap = 0 - p_iStart;
            p_iu += gap * duSpan;		
            p_iv += gap * dvSpan;
            p_iStart = 0;
        }
        if( p_iEnd >= width )
            p_iEnd = width - 1;
        int lenSpan = p_iEnd - p_iStart; 
        if( lenSpan <= 0 )
            return;
        int offset = rowBase + p_iStart;
        int uvl = ((int)(p_iu * 0x100) & 0xFFFF) << 16;
        uvl += (int)(p_iv * 0x100) & 0xFFFF;
        int[] texture = srcPixels;	
        int[] video = destPixels;
        while( lenSpan-- >= 0 )
        {
            // Same mix as the unclipped writer, with the texture read from the clipped start's
            // packed coordinates.
            video[offset++] = ((texture[((uvl & 0xFF00) + ((uvl >> 0x18) & 0xFF))] >> 1) & 0x7F7F7F) + p_iRGB; 
            uvl += uvStep;			
        }	
    }
    
}
