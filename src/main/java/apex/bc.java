package apex;

/**
 * Plain data holder; no field is checked or derived from another.
 */
public class bc
{
	public int ϊ;
	public int ϋ;
	public int ό;
	public int ύ;
	public int ώ;
	public int ϐ;
	public int ϑ;
	public int ϒ;
	public int ϓ;
	public int ϔ;
	public byte ϕ;
	public byte ϖ;
	public byte Ϛ;
	public byte Ϝ;
	public byte Ϟ;
	public byte Ϡ;
	public byte Ϣ;
	public int ϣ;
}
