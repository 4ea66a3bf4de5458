package apex8;

/**
 * This class describes color objects, with each of the three color components (red, green and blue)
 * expressed as floating point numbers, ranging from 0 to 1.
 */

public class ab
{
	public float Ǻ, ǻ, Ǽ; //each color component's value ranges from 0.0f  to 1.0f

	public ab(float rr, float gg, float bb)
	{
		Ǻ = rr;  // red component
		ǻ = gg;  // green component
		Ǽ = bb;  // blue component
	}

	public boolean isEqualTo(ab c)
	{
		// Exact float comparison: components that differ only by rounding make this false.
		if ((c.Ǻ==Ǻ)&&(c.ǻ==ǻ)&&(c.Ǽ==Ǽ))
			return true;
		else
			return false;
	}

	// Reset this color to black
	 public final void reset()
	{
		Ǻ = ǻ = Ǽ = 0.0f;
	}

	 // Copy the components of another color
	 public final void Ď(ab c)
	{
           Ǻ = c.Ǻ;
           ǻ = c.ǻ;
           Ǽ = c.Ǽ;
	}

	/**
	 * Only values above 1.0 are limited; negative components are left unchanged.
	 */
	public void Č()
	{
		if (Ǻ>1.0f) 
			Ǻ = 1.0f; 
		if (ǻ>1.0f) 
			ǻ = 1.0f; 
		if (Ǽ>1.0f) 
			Ǽ = 1.0f;
	}
} // end class
