/*
 * Holds one wall's data in public fields: endpoints, inner endpoints, side and texture bytes, and
 * a length. It has no logic.
 */
package apex;

public class Wall
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int extra1;
	public int extra2;
	public int innerX1;
	public int innerY1;
	public int innerX2;
	public int innerY2;
	public byte side;
	public byte otherSide;
	public byte wallTexture;
	public byte floorTexture1;
	public byte floorTexture2;
	public byte floorTexture3;
	public byte floorTexture4;
	public int length;
}
