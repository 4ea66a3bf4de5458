/*
 * Draws into a packed-int pixel array laid out row by row, so pixel (x, y) sits at y * width + x.
 * darken and brighten change every pixel in place. The draw methods place an IntBitmap at an
 * integer offset after clipping it to the surface, and the drawScaled methods stretch a bitmap
 * over a rectangle by nearest-neighbour sampling. Colour mixes handle every channel of a pixel at
 * once with masks: adds saturate each low channel at 255, averages take half of each byte from
 * both pixels, and the tint subtracts a colour. The scaled methods fill the columnOffsets scratch
 * table before their row loops.
 */
package apex;

import apex10.IntBitmap;
import apex10.PixelBuffer;

public class Surface
{
    private int[] pixels;
    private int width;
    private int height;
    /**
     * Sized for this surface's width; the scaled draws refill it on every call.
     */
    private int[] columnOffsets;

    public Surface(PixelBuffer bitmap)
    {
        // The buffer's own array is stored, not a copy, so every draw here changes that buffer's
        // pixels.
        this.pixels = bitmap.pixels;
        this.width = bitmap.bitmap.width;
        this.height = bitmap.bitmap.height;
        columnOffsets = new int[width + 1];
    }

    /**
     * pixels must hold at least width * height ints, since the loops index it up to that length.
     */
    public Surface(int[] pixels, int width, int height)
    {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        columnOffsets = new int[width + 1];
    }

    public void darken(int color)
    {
        int length = width * height;
        // Because ~color equals -color - 1, n + dest + 1 below is dest - color; with color 0, n is
        // -1 and the difference is dest itself.
        int n = ~color;

        for (int i = 0; i < length; i++)
        {
            int dest = pixels[i];
            int sum = (n ^ dest) >> 1 ^ (n >> 1) + (dest >> 1);
            int maskRed = sum & 0x80808080;
            int maskGreen = (maskRed >> 7) * 255; // spread each byte's high bit across that byte
            // The top bit of each byte of sum decides whether that byte of dest - color is kept or
            // cleared to zero.
            pixels[i] = maskGreen & n + dest + 1;
        }
    }

    public void brighten(int value)
    {
        int length = width * height;
        // Clearing each channel's low bit leaves room for the sum: two channels of at most 254 add
        // to at most 508, so an overflow lands only in the next channel's low bit, which the mask
        // cleared. Odd values lose that bit, so 101 adds like 100.
        int v = value & 0xfefefe;

        for (int i = 0; i < length; i++)
        {
            int dest = pixels[i];
            int n = dest & 0xfefefe;
            n += v;
            int carry = n & 0x1010100;
            // Example: blue 200 plus 100 leaves 0x12C in that position, carry is 0x100, and 0x100
            // - 0x1 = 0xFF ORed in saturates blue at 255.
            n = carry - (carry >> 8) | n;
            pixels[i] = n;
        }
    }

    /**
     * Copies the bitmap unchanged with its top-left corner at (x, y), keeping only the part that
     * lies on the surface.
     */
    public void drawCopy(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            // Example: surface width 100, bitmap width 30 at x = -10 gives srcX 10 and srcWidth
            // 20.
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        // right comes from the unclipped x, so this trims correctly after a left clip too; at x =
        // 90 with width 30, right is 120 and srcWidth drops by 20 to 10.
        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        // A bitmap whose right edge is exactly 0 passes the bounds check, but its srcWidth ends at
        // 0 and no pixel is written.
        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            // Source rows step by srcRowRun, the bitmap's full width, because srcWidth may have
            // been narrowed by clipping.
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                dest_bits[dstIndex++] = src_bits[srcIndex++];
            }
        }
    }

    /**
     * Same placement and clipping as drawCopy, but source pixels equal to 0xff000000 are skipped,
     * leaving the destination pixel as it was.
     */
    public void drawKeyed(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                int k = src_bits[srcIndex++];

                if (k != 0xff000000)
                {
                    dest_bits[dstIndex] = k;
                }

                // dstIndex advances for skipped pixels too, so destination columns stay lined up
                // with source columns.
                dstIndex++;
            }
        }
    }

    /**
     * Adds each nonzero source pixel to the destination with the per-channel saturation used by
     * brighten; zero source pixels are skipped.
     */
    public void drawAdd(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                int k = src_bits[srcIndex++];

                if (k != 0x00000000)
                {
                    int dest = dest_bits[dstIndex];
                    // Both operands lose each channel's low bit and their top byte before the add,
                    // so overflow can only reach the cleared low bit of the channel above.
                    k = (dest & 0xfefefe) + (k & 0xfefefe);
                    int carry = k & 0x1010100;
                    k = carry - (carry >> 8) | k;
                    dest_bits[dstIndex] = k;
                }

                dstIndex++;
            }
        }
    }

    public void drawAverage(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                int src = src_bits[srcIndex++];

                if (src != 0x00000000)
                {
                    int dest = dest_bits[dstIndex];
                    // Halving after masking keeps each byte's shifted-out bit from spilling into
                    // the byte below. The last term adds 1 where both low bits are 1, so 3 and 5
                    // give 1 + 2 + 1 = 4 and 3 and 4 give 3, the rounded-down average.
                    dest_bits[dstIndex] = ((src & 0xfefefefe) >> 1) + ((dest & 0xfefefefe) >> 1) + (src & dest & 0x01010101);
                }

                dstIndex++;
            }
        }
    }

    /**
     * Like drawAdd, but every source pixel is added, zero included; adding zero still clears the
     * destination's channel low bits and top byte through the masks.
     */
    public void drawAddAll(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                int k = src_bits[srcIndex++];
                int dest = dest_bits[dstIndex];
                k = (dest & 0xfefefe) + (k & 0xfefefe);
                int carry = k & 0x1010100;
                k = carry - (carry >> 8) | k;
                dest_bits[dstIndex++] = k;
            }
        }
    }

    public void drawAverageAll(int x, int y, IntBitmap bitmap)
    {
        int srcWidth = bitmap.width;
        int srcRowRun = srcWidth;
        int srcHeight = bitmap.height;
        int right = x + srcWidth;
        int bottom = y + srcHeight;

        // Completely out of bounds
        if (x >= width || right < 0 || y >= height || bottom < 0)
        {
            return;
        }

        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int srcX = 0; // columns clipped on the left
        int srcY = 0; // rows clipped at the top

        if (x < 0)
        {
            srcX = -x;
            x = 0;
            srcWidth -= srcX;
        }

        if (y < 0)
        {
            srcY = -y;
            y = 0;
            srcHeight -= srcY;
        }

        if (right >= width)
        {
            srcWidth -= right - width;
        }

        if (bottom >= height)
        {
            srcHeight -= bottom - height;
        }

        for (int row = y; row < y + srcHeight; row++)
        {
            int dstIndex = row * width + x;
            int srcIndex = (row - y + srcY) * srcRowRun + srcX;

            for (int col = 0; col < srcWidth; col++)
            {
                int k = src_bits[srcIndex++];
                int dest = dest_bits[dstIndex];
                // Lacking drawAverage's rounding term, 3 and 5 give 1 + 2 = 3, one below
                // drawAverage's 4; zero source pixels take part as well.
                dest_bits[dstIndex++] = ((k & 0xfefefefe) >> 1) + ((dest & 0xfefefefe) >> 1);
            }
        }
    }

    /**
     * Stretches bitmap over the rectangle from (x1, y1) up to but not including (x2, y2), adding
     * each sampled pixel to the destination with channel saturation and a top byte forced to 0xff.
     */
    public void drawScaled(IntBitmap bitmap, int x1, int y1, int x2, int y2)
    {
        // Returning on a zero-width or zero-height rectangle keeps the scale factors below finite.
        if (x2 < 0 || x1 >= width || y2 < 0 || y1 >= height || x1 == x2 || y1 == y2)
        {
            return;
        }

        // count is the number of visible destination columns; it never exceeds width, so it fits
        // columnOffsets.
        int count = Math.min(width, x2) - Math.max(0, x1);
        int dstIndex = 0;
        // Source pixels per destination pixel: a 10-wide bitmap over x1 = 0, x2 = 20 gives 0.5, so
        // columnOffsets becomes 0, 0, 1, 1 and so on.
        float invXScale = (float)bitmap.width / (x2 - x1);

        if (x1 < 0)
        {
            // Here dstIndex holds the first source column, not a destination index: x1 = -4 at
            // scale 0.5 starts sampling at column 2, skipping the part that falls left of the
            // surface.
            dstIndex = (int)(invXScale * -x1);
            x1 = 0;
        }

        float srcOffset = dstIndex;

        for (int i = 0; i < count; i++)
        {
            columnOffsets[i] = (int)srcOffset;
            srcOffset += invXScale;
        }

        int rows = Math.min(height, y2) - Math.max(0, y1);
        // The same variable now holds the vertical scale, source rows per destination row, and y1
        // below 0 skips rows the same way.
        invXScale = (float)bitmap.height / (y2 - y1);
        float y = 0;

        if (y1 < 0)
        {
            y = invXScale * -y1;
            y1 = 0;
        }

        dstIndex = y1 * width + x1;
        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;

        for (int row = 0; row < rows; row++)
        {
            int srcIndex = dstIndex;
            // y is cut to a whole source row, and multiplying by bitmap.width gives that row's
            // start in src_bits.
            int yPos = (int)y * bitmap.width;

            for (int col = 0; col < count; col++)
            {
                int sum = (dest_bits[srcIndex] & 0xfefefe) + (src_bits[columnOffsets[col] + yPos] & 0xfefefe);
                int carry = sum & 0x1010100;
                // Unlike drawAdd, the result is ORed with 0xff000000, so every written pixel gets
                // a full top byte.
                sum = carry - (carry >> 8) | sum | 0xff000000;
                dest_bits[srcIndex++] = sum;
            }

            y += invXScale; // next line in the bitmap
            dstIndex += width; // next line in dest
        }
    }

    /**
     * Same rectangle, sampling and saturating add as drawScaled, but each sampled pixel first has
     * color subtracted with darken's formula, the source taking the destination's place.
     */
    public void drawScaledTinted(IntBitmap bitmap, int x1, int y1, int x2, int y2, int color)
    {
        if (x2 < 0 || x1 >= width || y2 < 0 || y1 >= height || x1 == x2 || y1 == y2)
        {
            return;
        }

        int count = Math.min(width, x2) - Math.max(0, x1);
        int dstIndex = 0;
        float invXScale = (float)bitmap.width / (x2 - x1);

        if (x1 < 0)
        {
            dstIndex = (int)(invXScale * -x1);
            x1 = 0;
        }

        float srcOffset = dstIndex;

        for (int i = 0; i < count; i++)
        {
            columnOffsets[i] = (int)srcOffset;
            srcOffset += invXScale;
        }

        int rows = Math.min(height, y2) - Math.max(0, y1);
        invXScale = (float)bitmap.height / (y2 - y1);
        float y = 0;

        if (y1 < 0)
        {
            y = invXScale * -y1;
            y1 = 0;
        }

        dstIndex = y1 * width + x1;
        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;
        int n = ~color;

        for (int row = 0; row < rows; row++)
        {
            int srcIndex = dstIndex;
            int yPos = (int)y * bitmap.width;

            for (int col = 0; col < count; col++)
            {
                int src = src_bits[columnOffsets[col] + yPos];
                // The same ~color tint as darken, applied to the sampled source pixel instead
                // of the destination.
                int sum = (src ^ n) >> 1 ^ (src >> 1) + (n >> 1);
                int maskRed = sum & 0x80808080;
                int maskGreen = (maskRed >> 7) * 255; // spread each byte's high bit across that byte
                // src + n + 1 equals src - color, since n is -color - 1; the mask then clears the
                // bytes whose flag bit in sum is not set.
                int tint = maskGreen & src + n + 1;
                int sum2 = (dest_bits[srcIndex] & 0xfefefe) + (tint & 0xfefefe);
                int carry = sum2 & 0x1010100;
                sum2 = carry - (carry >> 8) | sum2 | 0xff000000;
                dest_bits[srcIndex++] = sum2;
            }

            y += invXScale; // next line in the bitmap
            dstIndex += width; // next line in dest
        }
    }

    /**
     * Performs the same sampling and saturating add as drawScaled, with the top byte of each
     * written pixel forced to 0xff.
     */
    public void drawScaledAdd(IntBitmap bitmap, int x1, int y1, int x2, int y2)
    {
        if (x2 < 0 || x1 >= width || y2 < 0 || y1 >= height || x1 == x2 || y1 == y2)
        {
            return;
        }

        int count = Math.min(width, x2) - Math.max(0, x1);
        int dstIndex = 0;
        float invXScale = (float)bitmap.width / (x2 - x1);

        if (x1 < 0)
        {
            dstIndex = (int)(invXScale * -x1);
            x1 = 0;
        }

        float srcOffset = dstIndex;

        // Each call rebuilds columnOffsets for its own rectangle, so a table left by an earlier
        // scaled draw is never read.
        for (int i = 0; i < count; i++)
        {
            columnOffsets[i] = (int)srcOffset;
            srcOffset += invXScale;
        }

        int rows = Math.min(height, y2) - Math.max(0, y1);
        invXScale = (float)bitmap.height / (y2 - y1);
        float y = 0;

        if (y1 < 0)
        {
            y = invXScale * -y1;
            y1 = 0;
        }

        dstIndex = y1 * width + x1;
        int[] src_bits = bitmap.pixels;
        int[] dest_bits = pixels;

        for (int row = 0; row < rows; row++)
        {
            // srcIndex indexes dest_bits here, starting at this row's first visible column.
            int srcIndex = dstIndex;
            int yPos = (int)y * bitmap.width;

            for (int col = 0; col < count; col++)
            {
                int sum = (dest_bits[srcIndex] & 0xfefefe) + (src_bits[columnOffsets[col] + yPos] & 0xfefefe);
                int carry = sum & 0x1010100;
                sum = carry - (carry >> 8) | sum | 0xff000000;
                dest_bits[srcIndex++] = sum;
            }

            y += invXScale; // next line in the bitmap
            dstIndex += width; // next line in dest
        }
    }
}
