package apex;

/**
 * Mutable holder for three double coordinates, with no behaviour of its own.
 */
public final class q
{
	public double ť, Ŧ, ŧ;
}
