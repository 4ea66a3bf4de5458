/*
 * Run-length encodes an IntBitmap into runData and expands it back with decode. Each run is either
 * a positive count followed by that many pixel values, or a negated count followed by one value to
 * repeat. Encoding goes row by row, so no run crosses a row end, and rowStarts holds each row's
 * first index in runData; decode reads the runs front to back and does not use it.
 */
package apex;

import apex10.IntBitmap;

public class RleBitmap
{
    public int[] runData;
    public int[] rowStarts;
    public int width;
    public int height;

    public RleBitmap(IntBitmap bitmap)
    {
        width = bitmap.width;
        height = bitmap.height;
        this.encode(bitmap);
    }

    private void encode(IntBitmap bmp)
    {
        int i = 0;
        // Scratch space of two words per pixel, the most a row can need (a lone pixel takes a count
        // and a colour); it is trimmed to the used length once encoding ends.
        int runBuffer[] = new int[2 * width * height];
        rowStarts = new int[height];

        for (int y = 0; y < height; y++)
        {
            rowStarts[y] = i;
            i = encodeRow(y, i, bmp.pixels, runBuffer);
        }

        runData = new int[i];
        System.arraycopy(runBuffer, 0, runData, 0, i);
    }

    private int encodeRow(int y, int runIndex, int data[], int destRuns[])
    {
        int i = runIndex;
        int startX = y * width;
        int endX = startX + width;

        while (startX < endX)
        {
            int x = startX;
            int c;

            // find the first pixel that repeats its predecessor
            for (c = data[x++]; x < endX && data[x] != c; c = data[x++]) {}

            x--;
            int literalCount = x - startX;

            if (literalCount > 0)
            {
                destRuns[i++] = literalCount;

                for (int k = 0; k < literalCount; k++)
                {
                    destRuns[i++] = data[startX++];
                }
            }
            else
            {
                for (; x < endX && data[x] == c; x++) {}

                destRuns[i++] = -(x - startX);
                destRuns[i++] = c;
                startX = x;
            }
        }

        return i;
    }

    public int[] decode()
    {
        int data[] = new int[width * height];

        // The loop stops once width * height pixels are written, which is exactly what encode's
        // runs add up to; a zero-sized bitmap gives an empty array.
        for (int i = 0, line = 0; i < data.length;)
        {
            int c = 0;

            if (runData[line] < 0)
            {
                c = -runData[line];
                line++;
                int col = runData[line++];

                for (int x = 0; x < c; i++, x++)
                {
                    data[i] = col;
                }
            }
            else
            {
                c = runData[line++];

                for (int x = 0; x < c; x++, line++, i++)
                {
                    data[i] = runData[line];
                }
            }
        }

        return data;
    }
}
