package apex8;

import apex10.IntBitmap;
import apex10.TextureMap;
import apex10.BumpMap;

import java.io.IOException;

/**
 *	This is the class describing triangle mesh data.
 */

public class TriMeshData
{
	public int vertexCount;		// the actual number of vertices making up this mesh
	public int vertexDataCount;	// the actual number of vertex data making up this mesh
	public int faceCount;		// the actual number of polygons making up this mesh
	public Vertex vertices[];		// vertices, stored in an array
	public VertexData vertexData[];	// vertex data, stored in an array
	public Face faces[];			// faces, stored in an array

	private Primitive data;

	public void setTexture(IntBitmap tex)
	{
		// Walks faces.length, not faceCount, so every array slot must hold a face.
		for (int i=0, l=faces.length; i<l; i++)
			faces[i].setTexture(tex);
	}


	public TriMeshData()
    {

	}

	/**
	 * Loads the mesh from a .TMD file and assigns the drawing data to every face.
	 */
	public TriMeshData(String fileName, int drawingMode, IntBitmap image, IntBitmap lightmap, BumpMap imageMapping, TextureMap textureMap, int faceFlags)
	{
		// The image size reaches the loader only when an image is given; without one it gets 0 and
		// 0.
		if (image != null)
		{
			try
			{
				new MeshLoader(this, fileName, image.width, image.height);
			}
			catch (IOException e)
			{
				// A failed load is only printed. Construction goes on with whatever faceCount the
				// loader left, which is 0 if it set none.
				System.out.println("TriMeshData: not able to get 3d-data from .TMD file");
			}
		}
		else
		{
			try
			{
				new MeshLoader(this, fileName, 0, 0);
			}
			catch (IOException e)
			{
				System.out.println("TriMeshData: not able to get 3d-data from .TMD file");
			}
		}

		// This one data object is shared by every face, so changing it changes the whole mesh.
		data = new Primitive(drawingMode, image, lightmap, imageMapping, textureMap);

		for (int i=0; i<faceCount; i++)
		{
			faces[i].setData(data);
			faces[i].setFaceFlags(faceFlags);
		}

	}

    /**
     * Builds the mesh from existing arrays.
     */
	public TriMeshData(Vertex vv[], VertexData uv[], Face ff[])
	{
		// The arrays are kept as given, not copied, and data stays null. The mode, texture,
		// overlay and mapping accessors then throw NullPointerException.
		vertexCount = vv.length;
		vertexDataCount = uv.length;
		faceCount = ff.length;
		vertices = vv;
		vertexData = uv;
		faces = ff;
	}

	//Accessors
	public final int getMode()
	{
		return data.getId(); 
	}

	public final IntBitmap getTexture()
	{
		return data.getPrimary();
	}

	public final IntBitmap getOverlay()
	{
		return data.getSecondary();
	}

	public final BumpMap getMapping()
	{
		return data.getMaterial();
	}

	public final Vertex[] getVertices() { return vertices; }
	public final VertexData[] getVertexData() { return vertexData; }
	public final Face[] getFaces() { return faces; }
	public final Primitive getData() { return data; }

	/**
	 * The setters leave the counts unchanged, so the counts can disagree with the new arrays.
	 */
	public final void setVertices(Vertex vv[]) { vertices = vv; }
	public final void setVertexData(VertexData uu[]) { vertexData = uu; }
	public final void setFaces(Face ff[]) { faces = ff; }

	public void print()
	{
		System.out.println("TriMeshData object:");
		System.out.println(" "+ vertexCount + " vertices");
		System.out.println(" "+ vertexDataCount + " vertex data");
		System.out.println(" "+ faceCount + " faces");

		for (int i=0; i<vertexCount; i++)
		{
	    	vertices[i].print();
		}

		for (int i=0; i<vertexDataCount; i++)
		{
	    	vertexData[i].dump();
		}

		for (int i=0; i<faceCount; i++)
		{
	    	faces[i].print();
		}
	}
}
