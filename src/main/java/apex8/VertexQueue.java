package apex8;

import apex4.Vector3f;

/**
 * The vertex queue: gives every transformed vertex its frustum outcode, and clips the faces that
 * cross the view volume, queueing the pieces on the render list.
 */

public class VertexQueue
{
	private Projection projection;
	private FaceList list;
	private VertexDataPool dataPool;
	private VertexPool vertexPool;
	private FacePool facePool;
	private Primitive data;

	private int faceFlags;
	private Vector3f normal;

	// The polygon being clipped and the output of the current plane (a triangle cut by six planes
	// has at most nine corners).
	private Vertex[] verts = new Vertex[9], nextVerts = new Vertex[9];
	private VertexData[] vertData = new VertexData[9], nextData = new VertexData[9];
	private Vector3f point = new Vector3f();

	public VertexQueue()
	{
	}

	/**
	 * Sets the outcode of a view space vertex: 1 x > z, 2 x < -z, 4 y > z, 8 y < -z, 16 beyond
	 * the far depth, 32 nearer than the near depth.
	 */
	public void setOutcode(Vertex v)
	{
		int code = 0;
		if (v.rotated.x > v.rotated.z) code |= 1;
		if (v.rotated.x < -v.rotated.z) code |= 2;
		if (v.rotated.y > v.rotated.z) code |= 4;
		if (v.rotated.y < -v.rotated.z) code |= 8;
		if (v.rotated.z > RenderManager.currentProjection.getFarDepth()) code |= 16;
		if (v.rotated.z < RenderManager.currentProjection.getNearDepth()) code |= 32;
		v.outcode = code;
	}

	/**
	 * Per model: the projection, the list to fill, the pools for new data, vertices and faces,
	 * and the drawing data of the new faces.
	 */
	public void beginModel(Projection proj, FaceList faceList, VertexDataPool dataPool, VertexPool vertexPool, FacePool facePool, Primitive data)
	{
		projection = proj;
		list = faceList;
		this.dataPool = dataPool;
		this.vertexPool = vertexPool;
		this.facePool = facePool;
		this.data = data;
	}

	/**
	 * Per face: the flags and normal the pieces of the next clipped face take.
	 */
	public void beginFace(int flags, Vector3f faceNormal)
	{
		faceFlags = flags;
		normal = faceNormal;
	}

	/**
	 * Clips a triangle in view space against the planes whose outcode bits run from k down to 1,
	 * projects the corners left and queues the resulting fan of faces.
	 */
	public void clipAndQueue(Vertex v0, Vertex v1, Vertex v2, VertexData d0, VertexData d1, VertexData d2, int k)
	{
		verts[0] = v0;
		verts[1] = v1;
		verts[2] = v2;
		vertData[0] = d0;
		vertData[1] = d1;
		vertData[2] = d2;
		int n = 3;
		int outside = v0.outcode | v1.outcode | v2.outcode;

		for (int plane = k; plane != 0 && n >= 3; plane >>= 1)
		{
			if ((outside & plane) == 0)
				continue;

			int count = 0;
			for (int i = 0; i < n; i++)
			{
				Vertex from = verts[i];
				Vertex to = verts[(i + 1) % n];
				float df = distance(from, plane);
				float dt = distance(to, plane);

				if (df >= 0.0f)
				{
					nextVerts[count] = from;
					nextData[count++] = vertData[i];
				}
				if ((df >= 0.0f) != (dt >= 0.0f))
				{
					// The edge crosses the plane: a new corner where the distance is zero.
					float cutAt = df / (df - dt);
					point.set(from.rotated.x + cutAt * (to.rotated.x - from.rotated.x),
							from.rotated.y + cutAt * (to.rotated.y - from.rotated.y),
							from.rotated.z + cutAt * (to.rotated.z - from.rotated.z));
					Vertex cut = vertexPool.obtain(point);
					setOutcode(cut);
					outside |= cut.outcode;

					VertexData fromData = vertData[i];
					VertexData toData = vertData[(i + 1) % n];
					VertexData cutData = dataPool.copy(fromData);
					cutData.u = fromData.u + cutAt * (toData.u - fromData.u);
					cutData.v = fromData.v + cutAt * (toData.v - fromData.v);
					cutData.s = (int)(fromData.s + cutAt * (toData.s - fromData.s));
					cutData.t = (int)(fromData.t + cutAt * (toData.t - fromData.t));
					cutData.shading.r = fromData.shading.r + cutAt * (toData.shading.r - fromData.shading.r);
					cutData.shading.g = fromData.shading.g + cutAt * (toData.shading.g - fromData.shading.g);
					cutData.shading.b = fromData.shading.b + cutAt * (toData.shading.b - fromData.shading.b);

					nextVerts[count] = cut;
					nextData[count++] = cutData;
				}
			}

			Vertex[] swapVerts = verts;
			verts = nextVerts;
			nextVerts = swapVerts;
			VertexData[] swapData = vertData;
			vertData = nextData;
			nextData = swapData;
			n = count;
		}

		if (n < 3)
			return;

		for (int i = 0; i < n; i++)
			projection.projectToScreen(verts[i]);

		for (int i = 1; i < n - 1; i++)
			list.add(facePool.create(data, verts[0], verts[i], verts[i + 1],
					vertData[0], vertData[i], vertData[i + 1], normal, faceFlags));
	}

	/**
	 * Signed distance of a vertex inside the plane of the given outcode bit; negative outside.
	 */
	private float distance(Vertex v, int plane)
	{
		switch (plane)
		{
			case 1:
				return v.rotated.z - v.rotated.x;
			case 2:
				return v.rotated.z + v.rotated.x;
			case 4:
				return v.rotated.z - v.rotated.y;
			case 8:
				return v.rotated.z + v.rotated.y;
			case 16:
				return projection.getFarDepth() - v.rotated.z;
			default:
				return v.rotated.z - projection.getNearDepth();
		}
	}
}
