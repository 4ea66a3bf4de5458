package apex8;

import apex2.Shared;

import apex4.Matrix4f;
import apex4.Quaternion;
import apex4.Vector3f;

/**
 * A <code>UvMesh</code> object is a mesh whose texture coordinates are
 * recomputed from its rotated vertex data vectors on every render.
 */
public class UvMesh extends ModelRenderer implements Shared {
    
    private Matrix4f uvTransform;

	public UvMesh(TriMeshData tmd) 
	{
        super(tmd);
        
        init();
	}
	
	public UvMesh(Vector3f pos, Quaternion rot,TriMeshData tmd) 
	{
        super(pos, rot, tmd);
        
        init();
	}
    
    private void init()
    {
        if (model.getMapping().width != model.getMapping().height)
        {
        	System.out.println("Warning - " +
                    "your UV mapping will look funny if the width and height" +
                    " of the texture is not equal!");
        }        
                
        // Scale each vertex data vector to half the mapping size.
        for(int i = 0; i<model.vertexDataCount; ++i)
        {
        	// This runs once, at construction. Calling it again would apply the change a second
        	// time.
        	model.vertexData[i].normal.scale(model.getMapping().width/2);
		}
                
        // Create the UV transform
        uvTransform = new Matrix4f();        
    }
    
	public void updateHierarchy(Vector3f vv, Quaternion rr)
    {
        int s;

        worldPosition.set( localPosition );
        // Set rotation for UV mesh.
        worldPosition.rotate(rr);
        worldPosition.add( vv );


        worldRotation.set( localRotation );
        // Set rotation.
        worldRotation.compose(rr);

        // Pass the transforms on to each attached object.
        for (SceneNode obj = getFirstChild() ; obj != null; obj = obj.getNextSibling())
        {
        	obj.updateHierarchy(worldPosition, worldRotation);
		}

        Projection window = RenderManager.currentProjection;

		window.setScreenSize( RenderManager.current.getWidth(), RenderManager.current.getHeight());
  		window.rotate( worldRotation );
    	window.translate( worldPosition );
 		window.getScaledMatrix( );

    	s = bounds.classify( window );

        // With a result of 2, both the UV computation and the drawing are skipped for this frame.
        if( s==BoundingBox.OUTSIDE ) return;

        // Compute the UV mapping.
        computeUvs();
		
		// Draw the mesh.
		drawTriangles( RenderManager.current.getRenderList(), window, s);
    }
    
    private void computeUvs()
    {
    	// Rebuilt from worldRotation on every call, so the UVs follow the mesh's current rotation.
    	uvTransform.setIdentity();
    	uvTransform.rotate(worldRotation);
    	
		// Offset to the texture centre.
		int offset = model.getTexture().width/2-1;
    	
		// Handle UV mapping for the mesh.
		for( int i=0, l=model.vertexDataCount; i<l ; i++)
		{
			// The int cast truncates toward zero. The results go to s/t, which Face.draw copies
			// into u/v for OP_9.
			model.vertexData[i].s =
                (int) (model.vertexData[i].normal.x*uvTransform.matrix[0][0] +
				model.vertexData[i].normal.y*uvTransform.matrix[1][0] +
				model.vertexData[i].normal.z*uvTransform.matrix[2][0] +
				uvTransform.matrix[3][0] +
				offset);
                
			model.vertexData[i].t =
                (int) (model.vertexData[i].normal.x*uvTransform.matrix[0][1] +
			    model.vertexData[i].normal.y*uvTransform.matrix[1][1] +
				model.vertexData[i].normal.z*uvTransform.matrix[2][1] +
				uvTransform.matrix[3][1] +
				offset);


		}
    }
	
}
