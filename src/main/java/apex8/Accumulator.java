package apex8;

/**
 *	This class accumulates light information over a face of a mesh.
 *	It is used in conjunction with the 'lighting' renderers.
 *  (This version is actually for gouraud shading.)
 */

public class Accumulator extends yc
{
	
		
		public Accumulator()
		{
			
		}
		
		/**
		 * Accumulate light information over a face of a mesh using gouraud.
		 * @param f - the face to accumulate lighting on
		 */
		public void onFace(Face f)
		{
			float dp1=f.vertexData[0].normal.dot(matrix);
    		float dp2=f.vertexData[1].normal.dot(matrix);
    		float dp3=f.vertexData[2].normal.dot(matrix);
            
			// very primitive backside lighting
            if (dp1<0.00952381f)
				dp1 = 0.00952381f;
			if (dp2<0.00952381f)
				dp2 = 0.00952381f;
			if (dp3<0.00952381f)
				dp3 = 0.00952381f;

			// Lambert shading
			Ҝ.r += ҕ.r*dp1; //add the scaled light colour to each vertex's accumulated colour
			Ҝ.g += ҕ.g*dp1;
			Ҝ.b += ҕ.b*dp1;
			ҝ.r += ҕ.r*dp2;
			ҝ.g += ҕ.g*dp2;
			ҝ.b += ҕ.b*dp2;
			Ҟ.r += ҕ.r*dp3;
			Ҟ.g += ҕ.g*dp3;
			Ҟ.b += ҕ.b*dp3;
		}
		
}
