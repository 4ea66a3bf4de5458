package apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MetaballTest
{
	/** A lone blob of reach 60 meshes as a closed sphere of radius about 32.5. */
	@Test
	public void oneBlobPolygonizesToAClosedSphere()
	{
		Pools.init();
		MetaballPolygonizer field = new MetaballPolygonizer(null);
		field.clearHistory();
		MetaballPolygonizer.blobCount = 1;
		MetaballPolygonizer.blobs[0].x = 0;
		MetaballPolygonizer.blobs[0].y = 120;
		MetaballPolygonizer.blobs[0].z = 240;
		MetaballPolygonizer.blobs[0].radius = 60;
		field.polygonize(0, 1, 0);

		for (int i = 0; i < Pools.vertexCount; i++)
		{
			Vector3 v = Pools.vertices[i];
			double r = Math.sqrt(v.x * v.x + (v.y - 120) * (v.y - 120) + (v.z - 240) * (v.z - 240));
			assertTrue("vertex " + i + " at " + r, r > 29 && r < 34);
		}
		// Every directed edge appears once and is met by its reverse: closed and consistently wound.
		Set<Long> edges = new HashSet<Long>();
		for (int f = 0; f < Pools.faceCount; f++)
		{
			Cell c = Pools.faces[f];
			int[] v = { c.v0, c.v1, c.v2 };
			for (int k = 0; k < 3; k++)
				assertTrue(edges.add(((long) v[k] << 32) | v[(k + 1) % 3]));
		}
		for (long e : edges)
			assertTrue(edges.contains((e << 32) | (e >>> 32)));
		assertEquals(2, Pools.vertexCount - edges.size() / 2 + Pools.faceCount);
	}

	/** Face normals come out 64 long whatever the size of the face. */
	@Test
	public void faceNormalIsScaledTo64()
	{
		Pools.init();
		Pools.faceCount = 1;
		Pools.vertices[1].x = 2;
		Pools.vertices[2].y = 2;
		Pools.faces[0].v1 = 1;
		Pools.faces[0].v2 = 2;
		new MetaballMesh(null).computeFaceNormals();
		assertEquals(0, Pools.faceNormals[0].x, 0);
		assertEquals(0, Pools.faceNormals[0].y, 0);
		assertEquals(64, Pools.faceNormals[0].z, 1e-4);
	}
}
