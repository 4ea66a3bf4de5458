/*
 * Builds a closed cube mesh, edge length 40 and centred on the origin, from 8 corners, 8
 * texture-coordinate records and 12 triangles, two per side. Faces hold references to the shared
 * corner and vertex data objects, not copies. Each face gets a fixed outward unit normal rather
 * than one computed from its corners. The finished arrays and their lengths go into the inherited
 * TriMeshData fields.
 */
package apex8;

import apex10.IntBitmap;

public class CubeMesh extends TriMeshData {
    
    /**
    * Create a new CubeMesh.
    */
    public CubeMesh(IntBitmap texture) {
        // Eight cube corners, each with one vertex data record; twelve faces because each of the
        // six sides is two triangles.
        Vertex[]   vertices = new Vertex[8];
        VertexData[] vertexData = new VertexData[8];
        Face[]     faces = new Face[12];
        
        // Create members.
        for (int i = 0; i < 8; i++)
        {
        	vertices[i] = new Vertex();
        	vertexData[i] = new VertexData();
		}
                
		for (int i = 0; i < 12; i++)
		{
			// Face() makes empty three-slot vertex and vertex data arrays and a zero normal, which
			// the assignments below fill.
			faces[i] = new Face();
		}
		
		// Every coordinate is plus or minus 20, giving edge length 40. Corners 0 to 3 lie on the z
		// = -20 side and corners 4 to 7 on the z = 20 side, each group in the same x/y order.
		vertices[0].position.set(-20, 20, -20);
		vertices[1].position.set(-20, -20, -20);
		vertices[2].position.set(20, -20, -20);
		vertices[3].position.set(20, 20, -20);
		vertices[4].position.set(-20, 20, 20);
		vertices[5].position.set(-20, -20, 20);
		vertices[6].position.set(20, -20, 20);
		vertices[7].position.set(20, 20, 20);
		
		// Each corner gets 0 or texture.width for u and 0 or texture.height for v, so texture must not be
		// null. Vertex data objects are shared between faces, so neighbouring sides reuse the same
		// coordinates.
		vertexData[0].u = 0.0f;
		vertexData[0].v = 0.0f;
		vertexData[1].u = texture.width;
		vertexData[1].v = 0.0f;
		vertexData[2].u = texture.width;
		vertexData[2].v = texture.height;
		vertexData[3].u = 0.0f;
		vertexData[3].v = texture.height;
		vertexData[4].u = 0.0f;
		vertexData[4].v = 0.0f;
		vertexData[5].u = texture.width;
		vertexData[5].v = 0.0f;
		vertexData[6].u = texture.width;
		vertexData[6].v = texture.height;
		vertexData[7].u = 0.0f;
		vertexData[7].v = texture.height;
		
		// Each side is split along a diagonal into two triangles that share two corners. Faces 0
		// and 1, for example, share corners 0 and 2.
		faces[0].vertices[0] = vertices[0];
		faces[0].vertices[1] = vertices[1];
		faces[0].vertices[2] = vertices[2];
		faces[0].vertexData[0] = vertexData[0];
		faces[0].vertexData[1] = vertexData[1];
		faces[0].vertexData[2] = vertexData[2];
		// Set directly with normal.set, not setNormal(float, float, float), so no normalize call
		// is made; axis unit vectors already have length 1.
		faces[0].normal.set(0, 0, -1);
		
		faces[1].vertices[0] = vertices[0];
		faces[1].vertices[1] = vertices[2];
		faces[1].vertices[2] = vertices[3];
		faces[1].vertexData[0] = vertexData[0];
		faces[1].vertexData[1] = vertexData[2];
		faces[1].vertexData[2] = vertexData[3];
		faces[1].normal.set(0, 0, -1);
		
		faces[2].vertices[0] = vertices[0];
		faces[2].vertices[1] = vertices[3];
		faces[2].vertices[2] = vertices[7];
		faces[2].vertexData[0] = vertexData[0];
		faces[2].vertexData[1] = vertexData[3];
		faces[2].vertexData[2] = vertexData[7];
		// Faces 2 and 3 cover the y = 20 side: corners 0, 3, 7 and 4 all have y = 20.
		faces[2].normal.set(0, 1, 0);
		
		faces[3].vertices[0] = vertices[0];
		faces[3].vertices[1] = vertices[7];
		faces[3].vertices[2] = vertices[4];
		faces[3].vertexData[0] = vertexData[0];
		faces[3].vertexData[1] = vertexData[7];
		faces[3].vertexData[2] = vertexData[4];
		faces[3].normal.set(0, 1, 0);
		
		faces[4].vertices[0] = vertices[2];
		faces[4].vertices[1] = vertices[6];
		faces[4].vertices[2] = vertices[7];
		faces[4].vertexData[0] = vertexData[2];
		faces[4].vertexData[1] = vertexData[6];
		faces[4].vertexData[2] = vertexData[7];
		// Faces 4 and 5 cover the x = 20 side, using corners 2, 6, 7 and 3.
		faces[4].normal.set(1, 0, 0);
		
		faces[5].vertices[0] = vertices[2];
		faces[5].vertices[1] = vertices[7];
		faces[5].vertices[2] = vertices[3];
		faces[5].vertexData[0] = vertexData[2];
		faces[5].vertexData[1] = vertexData[7];
		faces[5].vertexData[2] = vertexData[3];
		faces[5].normal.set(1, 0, 0);
		
		faces[6].vertices[0] = vertices[1];
		faces[6].vertices[1] = vertices[5];
		faces[6].vertices[2] = vertices[6];
		faces[6].vertexData[0] = vertexData[1];
		faces[6].vertexData[1] = vertexData[5];
		faces[6].vertexData[2] = vertexData[6];
		// Faces 6 and 7 cover the y = -20 side, using corners 1, 5, 6 and 2.
		faces[6].normal.set(0, -1, 0);
		
		faces[7].vertices[0] = vertices[1];
		faces[7].vertices[1] = vertices[6];
		faces[7].vertices[2] = vertices[2];
		faces[7].vertexData[0] = vertexData[1];
		faces[7].vertexData[1] = vertexData[6];
		faces[7].vertexData[2] = vertexData[2];
		faces[7].normal.set(0, -1, 0);
				
		faces[8].vertices[0] = vertices[0];
		faces[8].vertices[1] = vertices[4];
		faces[8].vertices[2] = vertices[5];
		faces[8].vertexData[0] = vertexData[0];
		faces[8].vertexData[1] = vertexData[4];
		faces[8].vertexData[2] = vertexData[5];
		// Faces 8 and 9 cover the x = -20 side, using corners 0, 4, 5 and 1.
		faces[8].normal.set(-1, 0, 0);
		
		faces[9].vertices[0] = vertices[0];
		faces[9].vertices[1] = vertices[5];
		faces[9].vertices[2] = vertices[1];
		faces[9].vertexData[0] = vertexData[0];
		faces[9].vertexData[1] = vertexData[5];
		faces[9].vertexData[2] = vertexData[1];
		faces[9].normal.set(-1, 0, 0);
		
		faces[10].vertices[0] = vertices[4];
		faces[10].vertices[1] = vertices[7];
		faces[10].vertices[2] = vertices[6];
		faces[10].vertexData[0] = vertexData[4];
		faces[10].vertexData[1] = vertexData[7];
		faces[10].vertexData[2] = vertexData[6];
		// Faces 10 and 11 cover the z = 20 side, using corners 4, 7, 6 and 5.
		faces[10].normal.set(0, 0, 1);
		
		faces[11].vertices[0] = vertices[4];
		faces[11].vertices[1] = vertices[6];
		faces[11].vertices[2] = vertices[5];
		faces[11].vertexData[0] = vertexData[4];
		faces[11].vertexData[1] = vertexData[6];
		faces[11].vertexData[2] = vertexData[5];
		faces[11].normal.set(0, 0, 1);
		
		// The counts equal the full array lengths (8, 8 and 12), and loops such as
		// TriMeshData.print run up to them.
		vertexCount = vertices.length;
		vertexDataCount = vertexData.length;
		faceCount = faces.length;
		// The local arrays themselves become the mesh's fields, so later edits through those
		// fields change these same objects.
		this.vertices = vertices;
		this.vertexData = vertexData;
		this.faces = faces;
	}
}
