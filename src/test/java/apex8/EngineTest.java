/*
 * Tests the 3D pipeline end to end and piece by piece. A one-triangle mesh rendered through Engine
 * and RenderManager is compared pixel by pixel with an independent ray cast. Other tests cover
 * back-face culling, a billboard drawn through the shared DrawQueue, clip outcodes, near-plane
 * clipping with interpolated corner data, box classification, FaceList slot reuse, farthest-first
 * drawing and node reparenting. Several tests build an Engine only for its effect on
 * RenderManager's static projection and vertex queue, so they construct one before reading those
 * fields.
 */
package apex8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import apex.TestHost;
import apex.Surface;
import apex10.TriangleRenderer;
import apex10.Renderer;
import apex10.IntBitmap;
import apex10.PixelBuffer;
import apex2.Shared;
import apex4.Quaternion;
import apex4.Vector3f;
import apex6.DrawQueue;
import apex7.DeferredBillboard;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EngineTest
{
	/**
	 * These near and far planes and the 60-degree field of view are shared by the engine under
	 * test and the reference ray cast in seen.
	 */
	private static final float NEAR = 5, FAR = 1024, FOV = (float) Math.PI / 3;

	// data/objects/engine_triangle.tmd: the one face it holds, in model space
	private static final float[][] TRIANGLE = { { 0, -1, -9 }, { -3, 1, 9 }, { 3, 1, 9 } };

	/** Draws the test triangle at (px, py, pz), flat filled, into a 400x225 buffer; returns the pixels. */
	private int[] render(float px, float py, float pz, float turn) throws Exception
	{
		// The mesh file is looked up through the applet registered in Shared, so it is set before
		// TriMeshData loads.
		Shared.SHARED.setApplet(TestHost.applet(EngineTest.class));
		PixelBuffer buffer = new PixelBuffer(400, 225);
		buffer.allocAux();
		Engine engine = new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), new TriangleRenderer(buffer, 1000, 1000));
		ModelRenderer model = new ModelRenderer(new TriMeshData("data/objects/engine_triangle.tmd", 1 | 0x200, null, null, null, null, 0));
		Quaternion turned = new Quaternion();
		// The turn is about y through the model's own origin, under the root's offset, so a half
		// turn shows the triangle's back without moving it.
		turned.setAxisAngle(new Vector3f(0, 1, 0), turn);
		model.setLocalRotation(turned);
		SceneNode root = new SceneNode();
		root.setLocalPosition(new Vector3f(px, py, pz));
		root.addChild(model);
		engine.setCurrent(root);
		engine.manager.render(engine.current);
		return buffer.pixels;
	}

	/**
	 * Whether the camera ray through the centre of pixel (sx, sy) meets the triangle, moved by
	 * (px, py, pz), inside the view volume.
	 */
	private static boolean seen(int sx, int sy, float px, float py, float pz)
	{
		double tan = Math.tan(FOV / 2);
		// Maps pixel centres to -1..1. The outermost columns and rows fall just outside and count
		// as unseen: x 399 gives (399.5-200)/199 ≈ 1.0025, and y 224 gives 112.5/111 ≈ 1.013.
		double nx = (sx + 0.5 - 200) / 199, ny = (sy + 0.5 - 112) / 111;
		if (Math.abs(nx) > 1 || Math.abs(ny) > 1)
			return false;
		// This is the ray direction at depth 1. x spans ±tan(FOV/2), and y spans the same scaled
		// by 225/400, so the vertical field is narrower.
		double[] d = { nx * tan, ny * tan * 225 / 400, 1 };
		double[][] v = new double[3][];
		for (int i = 0; i < 3; i++)
			v[i] = new double[] { TRIANGLE[i][0] + px, TRIANGLE[i][1] + py, TRIANGLE[i][2] + pz };
		// z of the hit from the plane equation, then the side of each edge
		double[] e1 = sub(v[1], v[0]), e2 = sub(v[2], v[0]), n = cross(e1, e2);
		// Points p on the plane satisfy n·p = n·v0, and a ray point from the camera at the origin
		// is d·z, so z = n·v0 / n·d.
		double z = dot(n, v[0]) / dot(n, d);
		double[] hit = { d[0] * z, d[1] * z, z };
		// The hit is inside when, for each edge, edge × (hit − corner) points the same way as n. A
		// negative dot product puts it outside that edge. This holds for either winding, since n
		// comes from the same corners.
		for (int i = 0; i < 3; i++)
			if (dot(cross(sub(v[(i + 1) % 3], v[i]), sub(hit, v[i])), n) < 0)
				return false;
		// Depths from the near plane up to 95% of the far plane count as seen.
		return z >= NEAR && z <= 0.95 * FAR;
	}

	private static double[] sub(double[] p, double[] q)
	{
		return new double[] { p[0] - q[0], p[1] - q[1], p[2] - q[2] };
	}

	private static double[] cross(double[] p, double[] q)
	{
		return new double[] { p[1] * q[2] - p[2] * q[1], p[2] * q[0] - p[0] * q[2], p[0] * q[1] - p[1] * q[0] };
	}

	private static double dot(double[] p, double[] q)
	{
		return p[0] * q[0] + p[1] * q[1] + p[2] * q[2];
	}

	/** Every pixel at least 2 pixels from an edge of the expected picture is lit exactly when seen. */
	private static void assertPicture(int[] pixels, float px, float py, float pz)
	{
		// Expected coverage is computed for the whole screen first, so that the neighbourhood
		// check can read any pixel of it.
		boolean[][] want = new boolean[225][400];
		for (int y = 0; y < 225; y++)
			for (int x = 0; x < 400; x++)
				want[y][x] = seen(x, y, px, py, pz);
		int wrong = 0, lit = 0;
		for (int y = 0; y < 225; y++)
			for (int x = 0; x < 400; x++)
			{
				boolean clear = true;
				// A pixel is judged only if its 5x5 neighbourhood, cut at the screen border, is
				// all inside or all outside. This leaves the rounding along the triangle's edges
				// unjudged.
				for (int j = Math.max(0, y - 2); j <= Math.min(224, y + 2); j++)
					for (int i = Math.max(0, x - 2); i <= Math.min(399, x + 2); i++)
						clear &= want[j][i] == want[y][x];
				if (!clear)
					continue;
				if ((pixels[y * 400 + x] != 0) != want[y][x])
					wrong++;
				else if (want[y][x])
					lit++;
			}
		// No judged pixel may disagree, and more than 300 must be lit, so a blank picture fails
		// too.
		assertEquals(0, wrong);
		assertTrue(lit > 300);
	}

	@Test
	public void meshLightsItsProjectionOnly() throws Exception
	{
		// At z 20 the corners sit at depths 11, 29 and 29, all beyond the near plane of 5.
		assertPicture(render(0, 0, 20, 0), 0, 0, 20);
	}

	@Test
	public void triangleCrossingTheNearPlaneIsClipped() throws Exception
	{
		// At z 11 the first corner sits at depth 2, in front of the near plane of 5, so the near
		// clip must cut it.
		assertPicture(render(0, 0, 11, 0), 0, 0, 11);
	}

	@Test
	public void triangleCrossingTheScreenEdgeIsClipped() throws Exception
	{
		// The first corner moves to (-8,-1,11), where x/z ≈ -0.73 is beyond -tan 30° ≈ -0.58, so
		// it lies past the left edge. The far corners at x/z ≈ -0.38 and -0.17 stay on screen.
		assertPicture(render(-8, 0, 20, 0), -8, 0, 20);
	}

	@Test
	public void faceTurnedAwayIsCulled() throws Exception
	{
		// A half turn about y leaves every corner in front of the camera but reverses the winding
		// seen from it, so nothing may be drawn.
		int[] pixels = render(0, 0, 20, (float) Math.PI);
		for (int i = 0; i < pixels.length; i++)
			assertEquals(0, pixels[i]);
	}

	@Test
	public void lensFlareIsQueuedAroundItsProjection() throws Exception
	{
		PixelBuffer buffer = new PixelBuffer(400, 225);
		buffer.allocAux();
		Engine engine = new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), new TriangleRenderer(buffer, 1000, 1000));
		// drawQueue is static, so this assignment sets the queue for every Engine. The billboard's
		// pixels appear only after the explicit flush below.
		Engine.drawQueue = new DrawQueue(100, buffer, new Surface(buffer));
		IntBitmap sprite = new IntBitmap(8, 8);
		java.util.Arrays.fill(sprite.pixels, 0xffffff);
		SceneNode root = new SceneNode();
		root.addChild(new DeferredBillboard(new IntBitmap[] { sprite, sprite }, 0, 0, 100, 5));
		engine.manager.render(root);
		Engine.drawQueue.flush(buffer);

		int lit = 0;
		for (int y = 0; y < 225; y++)
			for (int x = 0; x < 400; x++)
				if (buffer.pixels[y * 400 + x] != 0)
				{
					lit++;
					assertTrue(Math.abs(x - 200) < 30 && Math.abs(y - 112) < 30);
				}
		assertTrue(lit > 0);
	}

	@Test
	public void outcodeMarksEachPlane() throws Exception
	{
		// The renderer is null because only the projection and vertex queue are used, and nothing
		// is drawn.
		new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), null);
		float near = RenderManager.currentProjection.getNearDepth(), far = RenderManager.currentProjection.getFarDepth();
		float[][] points = { { 0, 0, 0.5f }, { 0.6f, 0, 0.5f }, { -0.6f, 0, 0.5f }, { 0, 0.6f, 0.5f },
				{ 0, -0.6f, 0.5f }, { 0, 0, far * 1.01f }, { 0, 0, near * 0.99f }, { 0.6f, 0.6f, 0.5f } };
		// The outcodes are bit flags: 1 and 2 for +x and -x, 4 and 8 for +y and -y, 16 past the
		// far depth and 32 before the near depth. The corner point (0.6,0.6) sets 1 and 4, giving
		// 5.
		int[] codes = { 0, 1, 2, 4, 8, 16, 32, 5 };
		for (int i = 0; i < points.length; i++)
		{
			Vertex v = new Vertex();
			v.rotated.set(points[i][0], points[i][1], points[i][2]);
			RenderManager.vertexQueue.setOutcode(v);
			assertEquals(codes[i], v.outcode);
		}
	}

	@Test
	public void clippedCornersTakeInterpolatedData() throws Exception
	{
		new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), null);
		float near = RenderManager.currentProjection.getNearDepth();
		Vertex[] v = { new Vertex(), new Vertex(), new Vertex() };
		VertexData[] d = { new VertexData(), new VertexData(), new VertexData() };
		// v0 at depth 0 lies before the near plane, so clipping it turns the triangle into a quad.
		v[0].rotated.set(0, 0, 0);
		v[1].rotated.set(0.01f, 0, 0.02f);
		v[2].rotated.set(-0.01f, 0, 0.02f);
		d[1].u = d[2].u = 100;
		d[0].shading.r = 0;
		d[1].shading.r = d[2].shading.r = 1;
		for (int i = 0; i < 3; i++)
			RenderManager.vertexQueue.setOutcode(v[i]);
		FaceList list = new FaceList(10);
		// This gives the queue the list that receives clipped faces and the pools that supply new
		// vertices and data, before any face is clipped.
		RenderManager.vertexQueue.beginModel(RenderManager.currentProjection, list, new VertexDataPool(4, 4), new VertexPool(4, 4), new FacePool(4, 4), null);
		RenderManager.vertexQueue.beginFace(0, new Vector3f());
		RenderManager.vertexQueue.clipAndQueue(v[0], v[1], v[2], d[0], d[1], d[2], 32);

		// one corner cut off leaves a quad: two faces, every corner on or beyond the near plane
		assertEquals(2, list.size());
		// A cut corner lies a fraction t = near / 0.02 of the way from v0 (z 0, u 0, red 0) to v1
		// or v2 (z 0.02, u 100, red 1). So it gets u = 100t and red = t, while uncut corners keep
		// 100 and 1.
		float t = near / 0.02f;
		for (int f = 0; f < 2; f++)
			for (int i = 0; i < 3; i++)
			{
				Face face = list.getFaces()[f];
				assertTrue(face.vertices[i].rotated.z >= near * 0.9999f);
				float expect = face.vertices[i].rotated.z > near * 1.0001f ? 100 : 100 * t;
				assertEquals(expect, face.vertexData[i].u, 0.01f);
				assertEquals(expect / 100, face.vertexData[i].shading.r, 0.0001f);
			}
	}

	@Test
	public void boxHoldsOnlyTheModelsOwnVertices() throws Exception
	{
		new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), null);
		Projection p = RenderManager.currentProjection;
		p.setScreenSize(400, 225);
		p.getScaledMatrix();
		// ahead of the camera, all coordinates positive: wholly inside
		Vertex[] ahead = { new Vertex(1, 1, 100), new Vertex(2, 2, 110) };
		assertEquals(BoundingBox.INSIDE, new BoundingBox(2, ahead).classify(p));
		// far to the left, all x negative: wholly outside
		Vertex[] left = { new Vertex(-200, 1, 100), new Vertex(-150, 2, 110) };
		assertEquals(BoundingBox.OUTSIDE, new BoundingBox(2, left).classify(p));
	}

	@Test
	public void addAfterPopFillsThePoppedSlot()
	{
		FaceList list = new FaceList(2);
		Face first = new Face(), second = new Face(), third = new Face();
		list.add(first);
		list.add(second);
		// The list holds two slots. After pop, the next add reuses slot 1, so the size stays 2 and
		// linkFaces chains first to third.
		list.pop();
		list.add(third);
		list.linkFaces();
		assertEquals(2, list.size());
		assertSame(third, list.getFaces()[1]);
		assertSame(third, first.next);
	}

	@Test
	public void fixedPointModeDrawsFarthestFirst() throws Exception
	{
		final List<Face> drawn = new ArrayList<Face>();
		// The proxy records each face passed to drawFlat, answers false for boolean methods and
		// returns null for anything else.
		Renderer fixed = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(), new Class[] { Renderer.class }, (proxy, method, args) -> {
			if (method.getName().equals("drawFlat"))
				drawn.add((Face) args[0]);
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
		Engine engine = new Engine(0, 0, 400, 225, new Camera(NEAR, FAR, FOV), fixed);
		// These depths are expected back as 0x200, 0x1ff, 0x101, 0x100, deepest first, even for
		// values only one apart.
		int[] depths = { 0x100, 0x1ff, 0x200, 0x101 };
		Face[] faces = new Face[4];
		for (int i = 0; i < 4; i++)
		{
			faces[i] = new Face(new Vertex(), new Vertex(), new Vertex(), null, null, null);
			faces[i].vertices[0].depth = depths[i];
			// The OP_1 primitive is what routes each face to drawFlat in drawNodes, as the four
			// recorded calls show.
			faces[i].setData(new Primitive(Engine.OP_1, null, null, null, null));
			engine.manager.getRenderList().add(faces[i]);
		}
		engine.manager.drawNodes();

		assertEquals(4, drawn.size());
		assertSame(faces[2], drawn.get(0));
		assertSame(faces[1], drawn.get(1));
		assertSame(faces[3], drawn.get(2));
		assertSame(faces[0], drawn.get(3));
	}

	@Test
	public void nodeMovedToAnotherParentLeavesTheOldChildren()
	{
		SceneNode oldParent = new SceneNode(), newParent = new SceneNode();
		SceneNode moved = new SceneNode(), second = new SceneNode(), third = new SceneNode();
		oldParent.addChild(moved);
		// moved leaves oldParent before the other two join, and each new child goes in front, so
		// oldParent's chain reads third, second.
		moved.removeFromParent();
		oldParent.addChild(second);
		oldParent.addChild(third);
		// After reparenting, moved must carry no stale sibling link into newParent, and
		// oldParent's chain must no longer reach it.
		newParent.addChild(moved);

		assertSame(third, oldParent.getFirstChild());
		assertSame(second, third.getNextSibling());
		assertNull(second.getNextSibling());
		assertSame(moved, newParent.getFirstChild());
		assertNull(moved.getNextSibling());
	}
}
