/*
 * Mutable holder for three double coordinates, with public fields and no methods.
 */
package apex;

public final class Vector3d
{
	public double x, y, z;
}
