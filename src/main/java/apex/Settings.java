package apex;

/**
 * Plain data holder; no field is checked or derived from another.
 */
public class Settings
{
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;
	public int rows;
	public int columns;
	public int speed;
	public int delay;
	public byte mode;
	public byte flags;
	public byte red;
	public byte green;
	public byte blue;
	public byte alpha;
	public byte style;
	public int index;
}
