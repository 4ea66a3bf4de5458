package apex8;

import apex2.Shared;
import apex3.StringFile;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 *	Loads a .tmd mesh file into a TriMeshData. The file is text, read relative to the code base,
 *	made of tokens separated by white space:
 *	<pre>
 *	V D F                 vertex, vertex data and face counts
 *	x y z                 V times: vertex position
 *	u v                   D times: texture coordinates, 0..1 across the texture
 *	v0 v1 v2 d0 d1 d2     F times: 0-based vertex indices, then vertex data indices
 *	</pre>
 *	v0, v1, v2 run counter-clockwise seen from the front. u and v are scaled by the texture
 *	width and height. The normal of each vertex data entry is the normalised sum of the normals
 *	of the faces that use it.
 */

public class MeshLoader
{
	public MeshLoader(TriMeshData mesh, String fileName, int texW, int texH) throws IOException
	{
		StringFile file = new StringFile(Shared.SHARED.getApplet(), fileName);
		StringBuffer text = new StringBuffer();
		for (String line = file.readLine(); line != null; line = file.readLine())
			text.append(line).append(' ');
		StringTokenizer in = new StringTokenizer(text.toString());

		mesh.vertexCount = Integer.parseInt(in.nextToken());
		mesh.vertexDataCount = Integer.parseInt(in.nextToken());
		mesh.faceCount = Integer.parseInt(in.nextToken());
		mesh.vertices = new Vertex[mesh.vertexCount];
		mesh.vertexData = new VertexData[mesh.vertexDataCount];
		mesh.faces = new Face[mesh.faceCount];

		for (int i = 0; i < mesh.vertexCount; i++)
			mesh.vertices[i] = new Vertex(number(in), number(in), number(in));

		for (int i = 0; i < mesh.vertexDataCount; i++)
		{
			mesh.vertexData[i] = new VertexData();
			mesh.vertexData[i].u = number(in) * texW;
			mesh.vertexData[i].v = number(in) * texH;
		}

		for (int i = 0; i < mesh.faceCount; i++)
		{
			Vertex v0 = mesh.vertices[Integer.parseInt(in.nextToken())];
			Vertex v1 = mesh.vertices[Integer.parseInt(in.nextToken())];
			Vertex v2 = mesh.vertices[Integer.parseInt(in.nextToken())];
			VertexData d[] = new VertexData[3];
			for (int k = 0; k < 3; k++)
				d[k] = mesh.vertexData[Integer.parseInt(in.nextToken())];
			mesh.faces[i] = new Face(v0, v1, v2, d[0], d[1], d[2]);
			for (int k = 0; k < 3; k++)
				d[k].normal.add(mesh.faces[i].normal);
		}

		for (int i = 0; i < mesh.vertexDataCount; i++)
			mesh.vertexData[i].normal.normalize();
	}

	private static float number(StringTokenizer in)
	{
		return Float.valueOf(in.nextToken()).floatValue();
	}
}
