package apex1;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
* This class defined the methods needed for implementing a 8 bit
* texture.
*/
public class Texture8
{
/**
* The width of the texture.
*/
private int width;

/**
* The height of the texture.
*/
private int height;

/**
* The actual pixel data in the texture c.q. an array of bytes where
* each byte references an index in the palette the texture uses.
* NOTE: Not secured at the moment!!!
*/
public byte[] data;

/**
* Constructor used for creating an 8 bit paletted texture.
* @param width width of the texture.
* @param height height of the texture.
*/
public Texture8(int width, int height)
{
this.width = width;
this.height = height;
// Pixels are stored row by row, so (x, y) is at y * width + x. Only the array's own bounds are
// checked, so an x past the row end reads into the next row.
data = new byte[width*height];
}

public final int getWidth()
{
return(width);
}

public final int getHeight()
{
return(height);
}

/**
* Gets a pixel at the specified coordinates.
* @param x x value.
* @param y y value.
* @return pixel value.
*/
public final byte getPixel(int x, int y)
{
return(data[y*width+x]);
}

/**
* Gets a pixel at the specified coordinates.
* @param x x value.
* @param y y value.
* @return pixel value.
*/
public final byte getPixel(short x, short y)
{
return(data[y*width+x]);
}

/**
* Gets a pixel at a specific offset in the texel-array surface.
* @param offset the offset at which to get the texel from.
* @return the texel at the given offset.
*/
public final byte getPixel(int offset)
{
return(data[offset]);
}

/**
* Gets a pixel at a specific offset in the texel-array surface.
* @param offset the offset at which to get the texel from.
* @return the texel at the given offset.
*/
public final byte getPixel(short offset)
{
return(data[offset]);
}

/**
 * Bytes are signed, so getPixel returns palette index 200 as -56. Masking with 0xff gives back 0
 * to 255.
 */
public final int getUnsignedPixel(int offset)
{
return(data[offset]&0xff);
}

/**
* A constructor for the Texture8. Used to construct a Texture8 from an Image.
* @param i Image to load contents from
* @param p Palette that the Texture will use, which is needed for calculation
* the texel values.
* @exception Exception thrown if image contains colors not in the palette.
*/

public Texture8(Image i,Palette p) throws Exception
{
// Construct an PixelGrabber and use it to grab the pixels from the image
width=i.getWidth(null);
// getWidth(null) and getHeight(null) return -1 until the image size is known, so the image must
// already be loaded.
height=i.getHeight(null);
System.out.println("Texture8 size: "+width+"*"+height);
data=new byte[width*height];

int pixels[]=new int[width*height];
PixelGrabber pg;

pg=new PixelGrabber(i,0,0,width,height,pixels,0,width);

try
{
pg.grabPixels();
}
catch (InterruptedException e)
{
throw e;
}

// Convert the pixels to an array of bytes
for (int x=0;x<width*height;x++)
try
{
// The alpha byte is masked off, so only the RGB value has to be in the palette.
data[x]=p.getPaletteIndex(pixels[x]&0x00ffffff);
}
catch(Exception e)
{
System.out.println("Palette.getPaletteIndex() failed.");
System.out.println(((pixels[x]&0x00ff0000)>>16)+" "+((pixels[x]&0x0000ff00)>>8)+" "+(pixels[x]&0x000000ff));
// The failing color is printed as three decimal components before rethrowing. At that point data
// holds only the pixels converted so far.
throw e;
}
}

public byte[] getData(){
    return data;
}

}
