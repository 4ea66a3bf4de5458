package apex8;

import apex2.Shared;

import apex4.Matrix4f;
import apex4.Quaternion;
import apex4.Vector3f;

/**
 * Renderer that draws an entire model, with vertex UV coordinates
 * automatically generated based on the view and model coordinates.
 */
public class UvMappedRenderer extends ModelRenderer implements Shared
{
	/** 
	 * Transformation matrix to apply to all vertices before UV mapping 
	 * is projected.
	 */
	private Matrix4f uvTransform;

	/**
	 * Create a UvMappedRenderer.
	 *
	 * @param model 3d object model to be rendered
	 */
	public UvMappedRenderer(TriMeshData model)
	{
		super(model);
		initUv();
	}

	/**
	 * Create a UvMappedRenderer.
	 *
	 * @param transform transform matrix to apply before proceeding, this result
	 *                  will be applied first
	 * @param view      view matrix to store in the view matrix
	 * @param model     3d object model to be rendered
	 */
	public UvMappedRenderer(Vector3f transform, Quaternion view, TriMeshData model)
	{
		super(transform, view, model);
		initUv();
	}

	/**
	 * The model's vertex vectors are scaled in place by the texture width / 2, so two renderers built on one model
	 * scale them twice.
	 */
	private void initUv()
	{
		if (model.getTexture().width !=
			model.getTexture().height) {
			System.out.println("Warning - your UV mapping will look "
							   + "funny if the width and height of the"
							   + " texture is not equal!");
		}

		for (int i = 0; i < model.vertexDataCount; i++) {
			model.vertexData[i].normal.scale((model.getTexture()).width / 2);
		}

		uvTransform = new Matrix4f();
	}

	/**
	 * Unlike ModelRenderer.updateHierarchy, worldPosition is not combined with localRotation here.
	 * UVs are projected only when the bounding box does not return 2.
	 */
	public void updateHierarchy(Vector3f transform, Quaternion view)
	{
		worldPosition.set(localPosition);
		worldPosition.rotate(view);
		worldPosition.add(transform);
		worldRotation.set(localRotation);
		worldRotation.compose(view);

		// traverse children in the same coordinate frame as this object
		for (SceneNode current = getFirstChild(); current != null; current = current.getNextSibling()) {
			current.updateHierarchy(worldPosition, worldRotation);
		}

		// draw ourself

		Projection scratchBuffer = RenderManager.currentProjection;

		scratchBuffer.setScreenSize(RenderManager.current.getWidth(),RenderManager.current.getHeight());
		scratchBuffer.rotate(worldRotation);
		scratchBuffer.translate(worldPosition);
		scratchBuffer.getScaledMatrix();

		facePool.clear();
		dataPool.clear();
		vertexPool.clear();

		int result = bounds.classify(scratchBuffer);
        
		if (result == BoundingBox.OUTSIDE) { return; }

		projectUvs();
		drawTriangles(RenderManager.current.getRenderList(),scratchBuffer,result);
	}

	private void projectUvs()
	{
		// Rebuilt from worldRotation on every frame.
		uvTransform.setIdentity();
		uvTransform.rotate(worldRotation);
   
		// This centres UVs in the texture: with a texture width of 256 the offset is 127, so a projected 0 maps
		// to 127. The int cast truncates toward zero.
		int width = model.getTexture().width / 2 - 1;

		// Generate model vertex UV's
		for (int i = 0; i < model.vertexDataCount; i++) {
			model.vertexData[i].s =
				(int) (model.vertexData[i].normal.x * uvTransform.matrix[0][0] +
					  model.vertexData[i].normal.y * uvTransform.matrix[1][0] +
					  model.vertexData[i].normal.z * uvTransform.matrix[2][0] +
					  uvTransform.matrix[3][0] + width);

			model.vertexData[i].t = 
				(int) (model.vertexData[i].normal.x * uvTransform.matrix[0][1] +
					  model.vertexData[i].normal.y * uvTransform.matrix[1][1] +
					  model.vertexData[i].normal.z * uvTransform.matrix[2][1] +
					  uvTransform.matrix[3][1] + width);
		}
	}
}
