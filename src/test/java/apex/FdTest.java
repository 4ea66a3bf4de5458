package apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FdTest
{
	/** A lone blob of reach 60 meshes as a closed sphere of radius about 32.5. */
	@Test
	public void oneBlobPolygonizesToAClosedSphere()
	{
		kd.ʧ();
		fd field = new fd(null);
		field.ɼ();
		fd.blobCount = 1;
		fd.blobs[0].ο = 0;
		fd.blobs[0].π = 120;
		fd.blobs[0].ρ = 240;
		fd.blobs[0].ς = 60;
		field.ʋ(0, 1, 0);

		for (int i = 0; i < kd.ف; i++)
		{
			Vector3 v = kd.ق[i];
			double r = Math.sqrt(v.___18 * v.___18 + (v.___19 - 120) * (v.___19 - 120) + (v.___20 - 240) * (v.___20 - 240));
			assertTrue("vertex " + i + " at " + r, r > 29 && r < 34);
		}
		// Every directed edge appears once and is met by its reverse: closed and consistently wound.
		Set<Long> edges = new HashSet<Long>();
		for (int f = 0; f < kd.ه; f++)
		{
			Cell c = kd.ى[f];
			int[] v = { c.Ъ, c.Ы, c.Ь };
			for (int k = 0; k < 3; k++)
				assertTrue(edges.add(((long) v[k] << 32) | v[(k + 1) % 3]));
		}
		for (long e : edges)
			assertTrue(edges.contains((e << 32) | (e >>> 32)));
		assertEquals(2, kd.ف - edges.size() / 2 + kd.ه);
	}

	/** Face normals come out 64 long whatever the size of the face. */
	@Test
	public void faceNormalIsScaledTo64()
	{
		kd.ʧ();
		kd.ه = 1;
		kd.ق[1].___18 = 2;
		kd.ق[2].___19 = 2;
		kd.ى[0].Ы = 1;
		kd.ى[0].Ь = 2;
		new dc(null).computeFaceNormals();
		assertEquals(0, kd.ي[0].___18, 0);
		assertEquals(0, kd.ي[0].___19, 0);
		assertEquals(64, kd.ي[0].___20, 1e-4);
	}
}
