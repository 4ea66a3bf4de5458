/*
 * Static helpers that draw a run-length encoded RleBitmap into a PixelBuffer's pixels, addressed
 * as row * bitmap.width + column. The three public methods share one walk: reject a sprite lying
 * wholly off the canvas, work out the clipped source and destination ranges, then for each visible
 * row jump to its runs through rowStarts, skip the runs left of the canvas, finish a run split by
 * the left edge and decode the rest up to the right limit. They differ only in how a sprite colour
 * meets the pixel already there: drawSprite overwrites it, drawSpriteAverage takes the per-channel
 * mean and drawSpriteAdditive adds with saturation. In every method a fill run whose colour is 0
 * writes nothing.
 */
package apex;

import apex10.PixelBuffer;

/**
 * Helper methods for sprite rendering.
 */
public class Sprites {

    /**
     * Draws a sprite at the given screen coordinates.
     *
     * A sprite is stored row by row. Each row is a sequence of integers (=runs)
     * containing "drawing instructions".
     *
     * The number defines the action:
     *
     * (-n) = n pixels of the colour that follows
     * (n) = n pixels whose colours follow
     *
     * Only sprites that cross the canvas border are drawn.
     *
     * @param sprite the sprite
     * @param dest    the canvas to draw into
     * @param x the x
     * @param y the y
     */
    public static void drawSprite(final RleBitmap sprite, final PixelBuffer dest,
                                  final int x, final int y) {

        // Rejects sprites that lie entirely right of, below, left of or above the canvas; anything
        // else reaches the clipping code.
        if (x >= dest.bitmap.width || y >= dest.bitmap.height
                || x + sprite.width < 0 || y + sprite.height < 0) {
            return;
        }

        final int[] destDest = dest.pixels;
        final int[] spriteRuns = sprite.runData;

        // Check wether we need to clip against the screen
        if (x > 0 && x + sprite.width < dest.bitmap.width && y > 0
                && y + sprite.height < dest.bitmap.height) {
            // Sprites fully inside the canvas are not drawn here
        } else {

            // Clip code
            int leftSourceX;
            int rightSourceX;
            int sourceXAdded;
            // leftSourceX is the destination column where drawing begins and sourceXAdded is how
            // many source columns are hidden left of the canvas; x = -10 gives 0 and 10.
            if (x < 0) {
                leftSourceX = 0;
                sourceXAdded = -x;
            } else {
                leftSourceX = x;
                sourceXAdded = 0;
            }

            // rightSourceX becomes the exclusive source column limit counted from the row's start,
            // hidden columns included. With a 400 wide canvas, x = -10 and a 500 wide sprite it is
            // 400 - 0 + 10 = 410, so source columns 10..409 land on columns 0..399; with x = 100
            // it is 300.
            if (x + sprite.width >= dest.bitmap.width) {
                rightSourceX = dest.bitmap.width;
                rightSourceX = dest.bitmap.width - leftSourceX + sourceXAdded;
            } else {
                rightSourceX = x + sprite.width;
                rightSourceX = sprite.width + sourceXAdded;
            }

            // Caps the limit at the sprite width; in the branch where the sprite ends inside the
            // canvas the limit is just sprite.width.
            int sourceMaxWidth = Math.min(rightSourceX,
                    sprite.width);

            int topSourceY;
            int sourceYAdded;
            // The vertical counterpart of the x clipping: topSourceY is the first destination row,
            // sourceYAdded the number of source rows hidden above the canvas.
            if (y < 0) {
                topSourceY = 0;
                sourceYAdded = -y;

            } else {
                topSourceY = y;
                sourceYAdded = 0;
            }

            int bottomSourceY;
            int bottomLeftSource;
            // bottomSourceY is the exclusive destination row limit. Example: y = 200, height 100
            // on a 225 high canvas draws rows 200..224 from source rows 0..24.
            if (y + sprite.height >= dest.bitmap.height) {
                bottomSourceY = dest.bitmap.height;
                bottomLeftSource = dest.bitmap.height - topSourceY;
            } else {
                bottomSourceY = y + sprite.height;
                bottomLeftSource = sprite.height;
            }

            int sourceMaxHeight = Math.min(bottomLeftSource,
                    sprite.height);

            // destY indexes source rows and starts past the hidden ones, while the loop variable
            // destX walks destination rows; both advance together.
            int destY = sourceYAdded;
            for (int destX = topSourceY; destX < bottomSourceY; destX++) {
                // Each row restarts from its own entry in rowStarts, so stopping part way through
                // a run at the right edge leaves no state that breaks the next row.
                int sourceOffset = sprite.rowStarts[destY];
                int amount = 0;
                // amount counts source columns consumed in this row, including those skipped at
                // the left, and is compared with sourceMaxWidth; destOffset is the matching pixel
                // index.
                int destOffset = destX * dest.bitmap.width + leftSourceX;
                int width = 0;
                int height;

                // Clip left border
                while (amount < sourceXAdded) {

                    // A run header: negative means a fill run followed by a single colour,
                    // positive means that many literal colours follow.
                    height = spriteRuns[sourceOffset++];
                    int runLength = Math.abs(height);

                    // The whole run is hidden, so its payload is skipped: one word for a fill run,
                    // runLength words for a literal run.
                    if (amount + runLength <= sourceXAdded) {
                        amount += runLength;
                        if (height < 0) {
                            sourceOffset++;
                        } else {
                            sourceOffset += runLength;
                        }
                        width = 0;
                    } else {
                        // border crosses run
                        int skipPixels = sourceXAdded - amount;

                        // The left edge falls inside this run. For a fill run of -8 with 3 hidden
                        // pixels width becomes -5, still negative, and the colour word is read
                        // below; for a literal run of 8 width becomes 5 and the 3 hidden colours
                        // are stepped over.
                        if (height < 0) {
                            width = height + skipPixels;
                        } else {
                            width = height - skipPixels;
                            sourceOffset += skipPixels;
                        }

                        amount = sourceXAdded;
                    }
                }

                // Draws what is left of the run split by the left edge, using the same rules as
                // the main loop below.
                if (width != 0) {
                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];
                        // A fill colour of 0 is treated as transparent: the pixels are skipped,
                        // not written.
                        if (height != 0) {
                            for (; width < 0 && amount < sourceMaxWidth; ++amount, ++width) {
                                destDest[destOffset++] = height;
                            }
                        } else {
                            // width is negative here, so subtracting it moves both counters
                            // forward by the remaining run length.
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; ++amount, --width) {
                            destDest[destOffset++] = spriteRuns[sourceOffset++];
                        }

                    }
                }

                // Clip rest of the line
                while (amount < sourceMaxWidth) {
                    // Decodes the remaining runs; each inner loop also stops at sourceMaxWidth, so
                    // a run crossing the right edge is cut there.
                    width = spriteRuns[sourceOffset++];

                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];
                        if (height != 0) {
                            for (; width < 0 && amount < sourceMaxWidth; ++amount, ++width) {
                                destDest[destOffset++] = height;
                            }
                        } else {
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; ++amount, --width) {
                            destDest[destOffset++] = spriteRuns[sourceOffset++];
                        }
                    }
                }

                // Moves to the next source row in step with the destination row.
                ++destY;
            }
        }
    }

    /**
     * Draw sprite average.
     *
     * @param sprite the sprite
     * @param dest the dest
     * @param x the x
     * @param y the y
     */
    public static void drawSpriteAverage(final RleBitmap sprite, final PixelBuffer dest,
                                         final int x, final int y) {

        // Walks and clips the sprite exactly like drawSprite, but each written pixel is the
        // average of sprite and canvas colours.
        if (x >= dest.bitmap.width || y >= dest.bitmap.height
                || x + sprite.width < 0 || y + sprite.height < 0) {
            return;
        }

        // dest picture we want to draw into
        final int[] destDest = dest.pixels;

        // the instructions to tell us how the sprite is set up
        final int[] spriteRuns = sprite.runData;

        // check wether we need to clip against the screen
        if (x > 0 && x + sprite.width < dest.bitmap.width && y > 0
                && y + sprite.height < dest.bitmap.height) {
            // Sprites fully inside the canvas are not drawn here
        } else {

            // Clip code

            // calculate coordinates to use
            int leftSourceX;
            int rightSourceX;
            int sourceXAdded;

            // recalculate x
            if (x < 0) {
                leftSourceX = 0;
                sourceXAdded = -x;
            } else {
                leftSourceX = x;
                sourceXAdded = 0;
            }

            // either sprite width or image border
            if (x + sprite.width >= dest.bitmap.width) {
                rightSourceX = dest.bitmap.width;
                rightSourceX = dest.bitmap.width - leftSourceX + sourceXAdded;
            } else {
                rightSourceX = x + sprite.width;
                rightSourceX = sprite.width + sourceXAdded;
            }

            int sourceMaxWidth = Math.min(rightSourceX,
                    sprite.width);

            int topSourceY;
            int sourceYAdded;

            // depending on position (negative or not)
            if (y < 0) {
                topSourceY = 0;
                sourceYAdded = -y;

            } else {
                topSourceY = y;
                sourceYAdded = 0;
            }

            int bottomSourceY;
            int bottomLeftSource;

            if (y + sprite.height >= dest.bitmap.height) {
                bottomSourceY = dest.bitmap.height;
                bottomLeftSource = dest.bitmap.height - topSourceY;
            } else {
                bottomSourceY = y + sprite.height;
                bottomLeftSource = sprite.height;
            }
            int sourceMaxHeight = Math.min(bottomLeftSource,
                    sprite.height);

            int destY = sourceYAdded;
            for (int destX = topSourceY; destX < bottomSourceY; destX++) {
                int sourceOffset = sprite.rowStarts[destY];
                int amount = 0;
                int destOffset = destX * dest.bitmap.width + leftSourceX;
                int width = 0;
                int height;

                // Clip out left border
                while (amount < sourceXAdded) {

                    height = spriteRuns[sourceOffset++];

                    // length of the run
                    int runLength = Math.abs(height);

                    if (amount + runLength <= sourceXAdded) {
                        amount += runLength;
                        if (height < 0) {
                            sourceOffset++;
                        } else {
                            sourceOffset += runLength;
                        }
                        width = 0;
                    } else {
                        // border crosses run
                        int skipPixels = sourceXAdded - amount;

                        if (height < 0) {
                            width = height + skipPixels;
                        } else {
                            width = height - skipPixels;
                            sourceOffset += skipPixels;
                        }

                        amount = sourceXAdded;
                    }
                }
                if (width != 0) {
                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];
                        if (height != 0) {
                            for (; width < 0 && amount < sourceMaxWidth; ++amount, ++width) {

                                // Halving each colour and masking with 0x7f7f7f drops the bit that
                                // the shift moves in from the channel above, so the two halves add
                                // without carrying between channels. Example: 0xff0000 and
                                // 0x0000ff give 0x7f0000 + 0x00007f = 0x7f007f.
                                int alsoColor = (height >> 1 & 0x7f7f7f)
                                        + (destDest[destOffset] >> 1 & 0x7f7f7f);
                                destDest[destOffset++] = alsoColor;
                            }
                        } else {
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; ++amount, --width) {
                            int color2 = spriteRuns[sourceOffset++];

                            int color3;

                            color3 = (color2 >> 1 & 0x7f7f7f)
                                    + (destDest[destOffset] >> 1 & 0x7f7f7f);

                            // When the blended value is 0 the destination pixel is left as it was
                            // and only the index moves on.
                            if (color3 != 0) {
                                destDest[destOffset++] = color3;
                            } else {
                                destOffset++;
                            }
                        }

                    }
                }

                // Clip rest of the line
                while (amount < sourceMaxWidth) {
                    width = spriteRuns[sourceOffset++];

                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];
                        if (height != 0) {
                            for (; width < 0 && amount < sourceMaxWidth; ++amount, ++width) {
                                int value = (height >> 1 & 0x7f7f7f)
                                        + (destDest[destOffset] >> 1 & 0x7f7f7f);
                                destDest[destOffset++] = value;
                            }
                        } else {
                            // A zero fill colour skips the run's pixels without blending them.
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; ++amount, --width) {
                            if (width != 0) {
                                // Same halving blend as above, taking each literal colour in turn
                                // from the run data.
                                int value = (spriteRuns[sourceOffset++] >> 1 & 0x7f7f7f)
                                        + (destDest[destOffset] >> 1 & 0x7f7f7f);
                                destDest[destOffset++] = value;
                            } else {
                                destOffset++;
                                sourceOffset++;
                            }
                        }
                    }
                }

                // Advances to the next source row.
                ++destY;
            }
        }
    }

    /**
     * Draw sprite additive.
     *
     * @param sprite the sprite
     * @param dest the dest
     * @param x the x
     * @param y the y
     */
    public static void drawSpriteAdditive(final RleBitmap sprite, final PixelBuffer dest,
                                          final int x, final int y) {

        // Walks and clips the sprite exactly like drawSprite, but each written pixel is the
        // saturating per-channel sum of sprite and canvas colours.
        if (x >= dest.bitmap.width || y >= dest.bitmap.height
                || x + sprite.width < 0 || y + sprite.height < 0) {
            return;
        }

        // dest picture we want to draw into
        final int[] destDest = dest.pixels;

        // the instructions to tell us how the sprite is set up
        final int[] spriteRuns = sprite.runData;

        // check wether we need to clip against the screen
        if (x > 0 && x + sprite.width < dest.bitmap.width && y > 0
                && y + sprite.height < dest.bitmap.height) {
            // Sprites fully inside the canvas are not drawn here
        } else {

            // Clip code

            // calculate coordinates to use
            int leftSourceX;
            int rightSourceX;
            int sourceXAdded;

            // recalculate x
            if (x < 0) {
                leftSourceX = 0;
                sourceXAdded = -x;
            } else {
                leftSourceX = x;
                sourceXAdded = 0;
            }

            // either sprite width or image border
            if (x + sprite.width >= dest.bitmap.width) {
                rightSourceX = dest.bitmap.width;
                rightSourceX = dest.bitmap.width - leftSourceX + sourceXAdded;
            } else {
                rightSourceX = x + sprite.width;
                rightSourceX = sprite.width + sourceXAdded;
            }

            int sourceMaxWidth = Math.min(rightSourceX,
                    sprite.width);

            int topSourceY;
            int sourceYAdded;

            // depending on position (negative or not)
            if (y < 0) {
                topSourceY = 0;
                sourceYAdded = -y;

            } else {
                topSourceY = y;
                sourceYAdded = 0;
            }

            int bottomSourceY;
            int bottomLeftSource;

            if (y + sprite.height >= dest.bitmap.height) {
                bottomSourceY = dest.bitmap.height;
                bottomLeftSource = dest.bitmap.height - topSourceY;
            } else {
                bottomSourceY = y + sprite.height;
                bottomLeftSource = sprite.height;
            }

            int sourceMaxHeight = Math.min(bottomLeftSource,
                    sprite.height);

            int destY = sourceYAdded;
            for (int destX = topSourceY; destX < bottomSourceY; destX++) {
                int sourceOffset = sprite.rowStarts[destY];
                int amount = 0;
                int destOffset = destX * dest.bitmap.width + leftSourceX;
                int width = 0;
                int height;

                // Clip out left border
                while (amount < sourceXAdded) {

                    height = spriteRuns[sourceOffset++];

                    // length of the run
                    int runLength = Math.abs(height);

                    if (amount + runLength <= sourceXAdded) {
                        amount += runLength;
                        if (height < 0) {
                            sourceOffset++;
                        } else {
                            sourceOffset += runLength;
                        }
                        width = 0;
                    } else {
                        // border crosses run
                        int skipPixels = sourceXAdded - amount;

                        if (height < 0) {
                            width = height + skipPixels;
                        } else {
                            width = height - skipPixels;
                            sourceOffset += skipPixels;
                        }

                        amount = sourceXAdded;
                    }
                }

                // Colours are added per channel and saturate at 0xff
                if (width != 0) {
                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];
                        if (height != 0) {
                            // Masking both operands with 0xfefefe clears the lowest bit of every
                            // channel, so after the add that bit can hold only the carry from the
                            // channel below, and 0x1010100 picks out those carries. Example:
                            // canvas 0x80ff10 and sprite 0x900220 mask to 0x80fe10 and 0x900220,
                            // sum to 0x1110030 and carry 0x1010000, giving 0xffff00 | 0x100030 =
                            // 0xffff30.
                            for (int hex = height & 0xfefefe; width < 0
                                    && amount < sourceMaxWidth; ++width, ++amount) {

                                int nextpx = (destDest[destOffset] & 0xfefefe) + hex;
                                int carry = nextpx & 0x1010100;
                                // carry - (carry >> 8) turns each carry bit into 0xff in the
                                // channel below it, and OR saturates that channel. Example: blue
                                // 0xfe + 0x10 = 0x10e gives carry 0x100, 0x100 - 0x1 = 0xff, so
                                // blue becomes 0xff. Subtracting carry clears the carry bits.
                                destDest[destOffset++] = carry - (carry >> 8) | nextpx - carry;
                            }
                        } else {
                            // A zero fill colour skips the run, leaving the canvas pixels
                            // untouched.
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; --width, ++amount) {
                            // Literal colours are masked and added one at a time, with the same
                            // carry handling as the fill case.
                            int nextpx = (spriteRuns[sourceOffset++] & 0xfefefe)
                                    + (destDest[destOffset] & 0xfefefe);
                            int carry = nextpx & 0x1010100;
                            destDest[destOffset++] = carry - (carry >> 8) | nextpx - carry;
                        }

                    }
                }

                // Clip out rest of the line
                while (amount < sourceMaxWidth) {
                    // Decodes the remaining runs of the row with the same saturating add, stopping
                    // at sourceMaxWidth.
                    width = spriteRuns[sourceOffset++];

                    if (width < 0) {
                        height = spriteRuns[sourceOffset++];

                        if (height != 0) {
                            for (int hex = height & 0xfefefe; width < 0
                                    && amount < sourceMaxWidth; width++, amount++) {
                                int nextpx = (destDest[destOffset] & 0xfefefe) + hex;
                                int carry = nextpx & 0x1010100;
                                destDest[destOffset++] = carry - (carry >> 8) | nextpx - carry;
                            }
                        } else {
                            destOffset -= width;
                            amount -= width;
                        }
                    } else {
                        for (; width > 0 && amount < sourceMaxWidth; width--, amount++) {

                            int nextpx = (spriteRuns[sourceOffset++] & 0xfefefe)
                                    + (destDest[destOffset] & 0xfefefe);
                            int carry = nextpx & 0x1010100;
                            destDest[destOffset++] = carry - (carry >> 8) | nextpx - carry;
                        }
                    }
                }

                // Advances to the next source row.
                ++destY;
            }
        }
    }
}
