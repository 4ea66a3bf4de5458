package apex8;

/**
 * This class describes color objects, with each of the three color components (red, green and blue)
 * expressed as floating point numbers, ranging from 0 to 1.
 */

public class Color
{
	public float r, g, b; //each color component's value ranges from 0.0f  to 1.0f

	public Color(float rr, float gg, float bb)
	{
		r = rr;  // red component
		g = gg;  // green component
		b = bb;  // blue component
	}

	public boolean isEqualTo(Color c)
	{
		// Exact float comparison: components that differ only by rounding make this false.
		if ((c.r==r)&&(c.g==g)&&(c.b==b))
			return true;
		else
			return false;
	}

	// Reset this color to black
	 public final void reset()
	{
		r = g = b = 0.0f;
	}

	 // Copy the components of another color
	 public final void set(Color c)
	{
           r = c.r;
           g = c.g;
           b = c.b;
	}

	/**
	 * Only values above 1.0 are limited; negative components are left unchanged.
	 */
	public void clamp()
	{
		if (r>1.0f) 
			r = 1.0f; 
		if (g>1.0f) 
			g = 1.0f; 
		if (b>1.0f) 
			b = 1.0f;
	}
} // end class
