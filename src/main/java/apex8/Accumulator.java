package apex8;

/**
 *	This class accumulates light information over a face of a mesh.
 *	It is used in conjunction with the 'lighting' renderers.
 *  (This version is actually for gouraud shading.)
 */

public class Accumulator extends RenderNode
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
			float dp1=f.vertexData[0].normal.dot(direction);
    		float dp2=f.vertexData[1].normal.dot(direction);
    		float dp3=f.vertexData[2].normal.dot(direction);
            
			// very primitive backside lighting
            if (dp1<0.00952381f)
				dp1 = 0.00952381f;
			if (dp2<0.00952381f)
				dp2 = 0.00952381f;
			if (dp3<0.00952381f)
				dp3 = 0.00952381f;

			// Lambert shading
			accumA.r += color.r*dp1; //add the scaled light colour to each vertex's accumulated colour
			accumA.g += color.g*dp1;
			accumA.b += color.b*dp1;
			accumB.r += color.r*dp2;
			accumB.g += color.g*dp2;
			accumB.b += color.b*dp2;
			accumC.r += color.r*dp3;
			accumC.g += color.g*dp3;
			accumC.b += color.b*dp3;
		}
		
}
