/*
 * Holds an image as a flat, row-major int array of width*height pixels. The array is filled from
 * an AWT Image by grabbing it in strips, wrapped around a caller's array, or freshly allocated as
 * zeros. toImage turns the array back into an AWT Image.
 */
package apex12;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Easy loading of java images into an int array
 * 
 */
public class Bitmap
{
    
    public int[] pixels;
    /**
     * -1 marks an unset size: the no-argument constructor leaves both at -1 and pixels null.
     */
    public int width = -1, height = -1;
    String label;
    
    public Bitmap()
    {
    }
    
    public Bitmap( Image image )
    {
        pixels = grabPixels( image );
        if( pixels != null )
        {
            width = image.getWidth( null );
            height = image.getHeight( null );
        }
    }
    
    public Bitmap( int pixels[], int width, int height )
    {
        // The caller's array is kept as is, so later writes to it show in this bitmap.
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }
    
    public Bitmap( int width, int height )
    {
        this.pixels = new int[width * height];
        this.width = width;
        this.height = height;
    }
    
    public Image toImage()
    {
        final Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        // The scan width equals width, so row y starts at index y*width; MemoryImageSource reads
        // each int in the default RGB color model.
        Image img = defaultToolkit.createImage( new MemoryImageSource( width, height, pixels, 0, width ) );
        defaultToolkit.prepareImage( img, -1, -1, null );
        return img;
    }
    
    private int[] grabPixels( Image image )
    {
        final int W = image.getWidth( null );
        final int H = image.getHeight( null );
        final int[] pixels = new int[W * H];
        // Grab the image in strips of 128 rows
        for( int i = 0; i < H; i += 128 )
        {
            try
            {
                // Each grabber copies the 128 rows from i into the shared array at offset W*i; for
                // H=300, strips start at rows 0, 128 and 256.
                PixelGrabber grabber = new PixelGrabber( image, 0, i, W, 128, pixels, W * i, W );
                // Waits up to 10000 ms per strip; an interruption only prints a message and the
                // loop goes on to the next strip.
                grabber.grabPixels( 10000 );
            }
            catch( InterruptedException ie )
            {
                System.out.println( "Failed to grab pixels." );
            }
        }
        return pixels;
    }
}
