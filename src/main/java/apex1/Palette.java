package apex1;

import apex3.StringFile;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A palette of RGB entries, each stored as three signed bytes.
 */
public class Palette
{
    /**
     * The size of the palette in entries.
     */
    private int size;
    
    /**
     * The colors in the palette.
     */
    private byte colors[];
    
    /**
     * Create a palette of size 256 with the color range specified. Changes
     * from the start to the end color will be linear.
     * @param fromColor start color.
     * @param toColor end color.
     */
    public Palette(int fromColor, int toColor)
    {
        size = 256;
        
        colors = new byte[size*3];
        
        float red,green,blue;
        float red_delta,green_delta,blue_delta;
        
        // Dividing by 255 spreads the change over the 255 steps between entries 0 and 255, so the
        // last entry lands on the end color. For example, from 0x000000 to 0xff0000 red_delta is
        // 1.0 and entry i gets red i.
        red_delta = (float)(((toColor&0x00ff0000) - (fromColor&0x00ff0000)) >> 16) / 255;
        green_delta = (float)(((toColor&0x0000ff00) - (fromColor&0x0000ff00)) >> 8) / 255;
        blue_delta = (float)((toColor&0x000000ff) - (fromColor&0x000000ff)) / 255;
        
        red = (float)(fromColor&0x00ff0000) / 65536;
        green = (float)(fromColor&0x0000ff00) / 256;
        blue = fromColor&0x000000ff;
        
        for (int i=0; i<size; i++)
        {
            // The float is narrowed to a byte, so 200.0 is stored as -56; getColor masks it back
            // to 200.
            colors[i*3] = (byte)red;
            colors[i*3+1] = (byte)green;
            colors[i*3+2] = (byte)blue;
            
            red += red_delta;
            green += green_delta;
            blue += blue_delta;
        }
    }
    
    /**
     * Create a palette with the specified number of entries.
     * The colors are linearly interplolated between the
     * starting and the ending color.
     * @param fromColor start color.
     * @param toColor end color.
     * @param numEntries number of entries.
     */
    public Palette(int fromColor, int toColor, int numEntries)
    {
        size = numEntries;
        colors = new byte[size*3];
        
        float red,green,blue;
        float red_delta,green_delta,blue_delta;
        float divider;

        // With numEntries 1 the divider is infinite, but only the start color is stored before the
        // first step, so the single entry equals fromColor. With 0 no entry is made, and a
        // negative count fails when the array is allocated.
        divider = (float)1/(numEntries-1);
        red_delta = (((toColor&0x00ff0000) - (fromColor&0x00ff0000)) >> 16) * divider;
        green_delta = (((toColor&0x0000ff00) - (fromColor&0x0000ff00)) >> 8) * divider;
        blue_delta = ((toColor&0x000000ff) - (fromColor&0x000000ff)) * divider;

        red = (float)(fromColor&0x00ff0000) / 65536;
        green = (float)(fromColor&0x0000ff00) / 256;
        blue = fromColor&0x000000ff;
        
        for (int i=0; i<numEntries; i++)
        {
            colors[i*3] = (byte)red;
            colors[i*3+1] = (byte)green;
            colors[i*3+2] = (byte)blue;
            
            red += red_delta;
            green += green_delta;
            blue += blue_delta;
        }
    }
    
    /**
     * Create a palette based on a JASC palette file.
     * @param context the applet the palette should be loaded with.
     * @param filename the palette file name.
     * @exception IOException thrown if the palette file could not be opened or read.
     */
    public Palette(Applet context, String filename) throws IOException
        {
            try
            {
                StringFile file=new StringFile(context,filename);
                readJasc(file.getStream());
            }
            catch(IOException e)
            {
                throw e;
            }
       
        }
    
    /**
     * Gets the size of the palette.
     * @return the size.
     */
    public final int getSize()
    {
        return(size);
    }
    
    /**
     * Gets the colors part of this palette.
     * @return a byte array containing the colors in this palette.
     */
    public final byte[] getColors()
    {
        return(colors);
    }
    
    /**
     * Gets the color at a specific index.
     * @param offset index to get the color from.
     * @return the color as a RGB mask.
     */
    public final int getColor(int offset)
    {
        // Each component is masked with 0xff before shifting so negative stored bytes do not
        // spread sign bits. The entry (200, 0, 10) gives 0xC8000A.
        return(((colors[offset*3]&0xff)<<16)+((colors[offset*3+1]&0xff)<<8)+(colors[offset*3+2]&0xff));
    }
    
    /**
     * Reads a JASC palette from a DataInputStream.
     * @param f the DataInputStream to read from. Generally this stream is also
     * used for reading in other types of data.
     * @exception IOException thrown if the palette could not be read properly from the specified DataInputStream.
     */
    private void readJasc(DataInputStream f) throws IOException
    {
        try
        {
            // A file whose first line is not "JASC-PAL" is skipped without an error, leaving the
            // palette empty.
            if (f.readLine().equals("JASC-PAL"))
            {
                // Read version number
                try
                {
                    // The version line only has to parse as hexadecimal; its value is dropped.
                    Integer.parseInt(f.readLine(), 16);
                }
                catch(NumberFormatException e)
                {
                    System.out.println("readCASCPalette: Error in file");
                    throw new IOException();
                }
                
                // Read size
                try
                {
                    // The entry count is decimal and replaces both size and the colors array.
                    size = Integer.parseInt(f.readLine());
                }
                catch(NumberFormatException e)
                {
                    System.out.println("readCASCPalette: Error in file");
                    throw new IOException();
                }
                
                colors = new byte[size*3];
                
                // Read the palette colors
                try
                {
                    for (int i=0; i<size; i++)
                    {
                        String line = null;
                        
                        try
                        {
                            line = f.readLine();
                        }
                        catch(IOException e)
                        {
                            throw e;
                        }
                        
                        StringTokenizer st = new StringTokenizer(line," ");
                        
                        // Each entry line must hold exactly three space-separated values.
                        if (st.countTokens() != 3)
                        {
                            System.out.println("readCASCPalette: Error in file");
                            throw new IOException();
                        }
                        
                        // Components are narrowed to bytes, so 255 is stored as -1.
                        colors[i*3] = (byte)Integer.parseInt(st.nextToken().trim());
                        colors[i*3+1] = (byte)Integer.parseInt(st.nextToken().trim());
                        colors[i*3+2] = (byte)Integer.parseInt(st.nextToken().trim());
                    }
                }
                catch(NumberFormatException e)
                {
                    System.out.println("readCASCPalette: Error in file");
                    throw new IOException();
                }
            }
        }
        catch(IOException e)
        {
            throw e;
        }
    }
    
    /**
     * Returns the index of the palette entry that exactly matches the specified color.
     * @param red red color value.
     * @param green green color value.
     * @param blue blue color value.
     * @return index to the specified color.
     * @exception Exception If no matching palette entry was found.
     */
    public byte getPaletteIndex(int red, int green, int blue)
        throws Exception
    {
        // colors holds signed bytes, so each is masked with 0xff to compare with 0-255 values.
        for (int j=0;j<size;j++)
            if (red==(colors[j*3]&0xff) && green==(colors[j*3+1]&0xff) && blue==(colors[j*3+2]&0xff))
                return((byte)j);
        
        throw(new Exception());
    }

    /**
     * Returns the index of the palette entry that exactly matches the given color.
     * @param mask the RGB color mask.
     * @return index to the specified color.
     * @exception Exception If no matching palette entry was found.
     */
    public byte getPaletteIndex(int mask)
        throws Exception
    {
        // Narrowing each component to a byte lets it compare equal to the signed values in colors.
        byte red=(byte)((mask&0x00ff0000)>>16);
        byte green=(byte)((mask&0x0000ff00)>>8);
        byte blue=(byte)((mask&0x000000ff));
        
        // This is a linear scan, and the first matching entry wins when colors repeat. Indices
        // above 127 come back negative, for example 200 as -56.
        for (int j=0;j<size;j++)
            if (red==colors[j*3] &&
                green==colors[j*3+1] &&
                blue==colors[j*3+2])
                return((byte)j);
        
        throw(new Exception());
    }
}
