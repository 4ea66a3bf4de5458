package apex8;

/**
 * CLASS NAME:   ScreenRect
 * PURPOSE:      Store details of a 2D screen rectangle.
 */

public class nd {
    /**
     * Plain holder; nothing here keeps left at most right or top at most bottom.
     */
    public int ٲ;
    public int ٳ;
    public int ٴ;
    public int ٵ;
}
