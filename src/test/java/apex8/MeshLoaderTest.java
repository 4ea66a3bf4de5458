/*
 * Loads a two-face mesh file and checks its counts, positions, texture coordinates, and the
 * sharing of vertex objects between faces. It also checks per-vertex normals averaged over the
 * faces that use them. A missing mesh file must raise IOException.
 */
package apex8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import apex.TestHost;
import apex10.IntBitmap;
import apex2.Shared;
import apex4.Vector3f;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class MeshLoaderTest
{
	@Before
	public void registerApplet()
	{
		// Mesh files are resolved through the applet in Shared, so one is registered before each
		// test.
		Shared.SHARED.setApplet(TestHost.applet(MeshLoaderTest.class));
	}

	private static void assertVector(float x, float y, float z, Vector3f v)
	{
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
		assertEquals(z, v.z, 1e-5f);
	}

	@Test
	public void meshFillsCountsPositionsTexelsAndUnitNormals()
	{
		TriMeshData mesh = new TriMeshData("data/objects/loader_test.tmd", 5, new IntBitmap(256, 128), null, null, null, 0);

		assertEquals(4, mesh.vertexCount);
		assertEquals(4, mesh.vertexDataCount);
		assertEquals(2, mesh.faceCount);
		assertVector(1, 0, 0, mesh.vertices[1].position);
		assertVector(0, 0, 1, mesh.vertices[3].position);
		assertEquals(256.0f, mesh.vertexData[1].u, 0.0f);
		assertEquals(64.0f, mesh.vertexData[1].v, 0.0f);
		assertEquals(64.0f, mesh.vertexData[2].u, 0.0f);
		// The faces must hold the mesh's own vertex and data objects, not copies, for assertSame
		// to pass.
		assertSame(mesh.vertices[2], mesh.faces[1].vertices[1]);
		assertSame(mesh.vertexData[3], mesh.faces[1].vertexData[2]);

		// face 0 lies in z = 0 and faces +z, face 1 lies in x = 0 and faces +x; entries 0 and 2
		// are shared by both
		assertVector(0, 0, 1, mesh.vertexData[1].normal);
		assertVector(1, 0, 0, mesh.vertexData[3].normal);
		// The shared entries average (0,0,1) and (1,0,0) to (0.5,0,0.5), which renormalises to
		// (√0.5, 0, √0.5).
		float h = (float)Math.sqrt(0.5);
		assertVector(h, 0, h, mesh.vertexData[0].normal);
		assertVector(h, 0, h, mesh.vertexData[2].normal);
	}

	@Test(expected = IOException.class)
	public void missingFileThrows() throws IOException
	{
		// Building the loader directly lets the missing file surface as an IOException.
		new MeshLoader(new TriMeshData(), "data/objects/missing.tmd", 256, 256);
	}
}
