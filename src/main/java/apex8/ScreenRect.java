package apex8;

/**
 * CLASS NAME:   ScreenRect
 * PURPOSE:      Store details of a 2D screen rectangle.
 */

public class ScreenRect {
    /**
     * Plain holder; nothing here keeps left at most right or top at most bottom.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}
