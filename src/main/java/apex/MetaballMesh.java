/*
 * Builds and draws a triangle mesh whose arrays come from Pools. addFace fills faces, and
 * transformVertices moves vertices into translatedVertices by a fixed offset. projectVertices
 * turns those into screenVertices and rewrites normals in place. computeVertexNormals rebuilds
 * normals from screenVertices. buildFaceBuckets sorts faces into depth buckets linked through
 * faces[].next and computes signed screen areas, both of which drawFaces reads to send
 * front-facing triangles, with texture coordinates taken from normals or translated positions, to
 * the shared static renderer. buildSweepFrames fills the sweepFrames and sweepRamps tables.
 */
package apex;

import apex11.Renderer;

import apex12.Bitmap;
import apex12.Vertex;

public class MetaballMesh extends Pools {

	/**
	 * Running maxima kept by countMaxFaces and countDuplicateVertices; they only grow across
	 * calls.
	 */
	private int maxFacesPerVertex;
	private int maxDuplicateVertices;
	private Vector3 centroid;
    private Vertex[] polyBuffer;
	public final static int MODE_0=0x00;
	public final static int MODE_1=0x01;
	public final static int MODE_2=0x02;

	/**
	 * Static, so every instance draws through the renderer passed to the latest constructor.
	 */
	public static Renderer renderer;
	public static Bitmap texture;


	public MetaballMesh(Renderer renderer) {
		centroid=new Vector3();
		MetaballMesh.renderer=renderer;
		// Three reusable vertices handed to the renderer for each triangle, overwritten for the
		// next one.
		polyBuffer = new Vertex[3];
		for(int i=0;i<polyBuffer.length;i++) {
			polyBuffer[i]=new Vertex();
		}
	}


	// caches the vertices
	public void transformVertices() {
		// Adds the fixed offset (0, −114, −240); vertices are left unchanged, so repeated calls
		// give the same result.
		for(int i=0;i<vertexCount;i++) {
			translatedVertices[i].x = vertices[i]. x + 0f;
			translatedVertices[i].y = vertices[i]. y + -114f;
			translatedVertices[i].z = vertices[i]. z + -240f;
		}
	}
	
	//projects vertices to 2D coordinates
	public void projectVertices(Matrix4 camera, float focalLength) {
	    // transformed point, transformed normal, perspective factors
	    float wpx, wpy, wpz, cpx, cpy, cpz,dst,df;
	    for(int i=0;i<vertexCount;i++) {
	        wpx=camera.m00 * translatedVertices[i].x + camera.m01 * translatedVertices[i].y + camera.m02 * translatedVertices[i].z + camera.m03;
	        wpy=camera.m10 * translatedVertices[i].x + camera.m11 * translatedVertices[i].y + camera.m12 * translatedVertices[i].z + camera.m13;
	        wpz=camera.m20 * translatedVertices[i].x + camera.m21 * translatedVertices[i].y + camera.m22 * translatedVertices[i].z + camera.m23;

	        cpx=camera.m00 * normals[i].x + camera.m01 * normals[i].y + camera.m02 * normals[i].z + camera.m03;
	        cpy=camera.m10 * normals[i].x + camera.m11 * normals[i].y + camera.m12 * normals[i].z + camera.m13;
	        cpz=camera.m20 * normals[i].x + camera.m21 * normals[i].y + camera.m22 * normals[i].z + camera.m23;

	        // fixed perspective scale of 1/600
	        dst=wpx*PERSPECTIVE_SCALE;
	        df=wpy*PERSPECTIVE_SCALE;
	        wpz=wpz+100f;
	        // Screen x is wpx·(PERSPECTIVE_SCALE·(wpz + 100) − 1) + CENTER_X, and likewise for y;
	        // z keeps wpz + 100, which buildFaceBuckets uses as depth.
	        screenVertices[i]. x = dst * wpz - wpx + CENTER_X;
	        screenVertices[i]. y = df * wpz - wpy + CENTER_Y;
	        screenVertices[i]. z = wpz;

	        // normals are overwritten in place, so calling this again without rebuilding them
	        // transforms already-transformed normals.
	        normals[i]. x = cpx;
	        normals[i]. y = cpy;
	        normals[i]. z = cpz + cpy * df + (cpx * dst);

	    }
	}

	// updates vertex normals in camera space 
	public void computeVertexLight(Matrix4 camera) {
		for(int i=0;i<vertexCount;i++) {
			// Uses only the 3×3 part of camera, so the normal is rotated without translation.
			viewNormals[i]. x = camera.m00 * normals[i]. x + camera.m01 * normals[i]. y + camera.m02 * normals[i]. z;
			viewNormals[i]. y = camera.m10 * normals[i]. x + camera.m11 * normals[i]. y + camera.m12 * normals[i]. z;
			viewNormals[i]. z = camera.m20 * normals[i]. x + camera.m21 * normals[i]. y + camera.m22 * normals[i]. z;
			// Clamping z to 0 leaves normals that face away with no forward component.
			if(viewNormals[i]. z<0.0f) viewNormals[i]. z=0.0f;
		}
	}

	// stores the camera-space depth of each vertex normal
	public void computeVertexDepth(Matrix4 camera) {
		for(int i=0;i<vertexCount;i++) {
			// Writes only z and does not clamp it, unlike computeVertexLight.
			viewNormals[i]. z = camera.m20 * normals[i]. x + camera.m21 * normals[i]. y + camera.m22 * normals[i]. z;
		}   
	}

	// used in the z-sort routine to sort opaque face buffers
	public void buildFaceBuckets() {
		// −1 marks an empty bucket and also ends each linked list.
		for (int i = 0; i < INDEX_CAPACITY; i++)
			bucketHeads[i] = -1;

		int off1;
		for (int i = 0; i < faceCount; i++) {
			// Average of the three screen depths, truncated, then shifted by DEPTH_BIAS into
			// bucket range. Example: depths 300, 310 and 320 sum to 930, giving bucket 310 +
			// DEPTH_BIAS. Faces outside the range are left out of every bucket and never drawn.
			off1=(int)(screenVertices[faces[i].v0]. z + screenVertices[faces[i].v1]. z + screenVertices[faces[i].v2]. z);
			off1=(off1 / 3)+DEPTH_BIAS;
			if (off1>= 0 && off1<= INDEX_CAPACITY) {
				// Prepends, so within a bucket the face added last is visited first.
				faces[i]. next = bucketHeads[off1];
				bucketHeads[off1] = i;
			}
		}
		computeFaceAreas();
	}

	// computes the polygon area's
	public void computeFaceAreas() {
	
		float x1,x2,y1,y2;
		
		for (int i = 0; i < faceCount; i++) {
			x1=screenVertices[faces[i]. v1]. x - screenVertices[faces[i]. v0]. x;
			y1=screenVertices[faces[i]. v1]. y - screenVertices[faces[i]. v0]. y;
			x2=screenVertices[faces[i]. v2]. x - screenVertices[faces[i]. v0]. x;
			y2=screenVertices[faces[i]. v2]. y - screenVertices[faces[i]. v0]. y;
			// Twice the signed triangle area on screen, truncated; its sign gives the winding.
			// Example: (0,0), (10,0), (0,10) gives 10·10 − 0·0 = 100.
			faceAreas[i] = (int)((x1*y2) - (y1 * x2));
		}
	}

	// returns the inverse square root
	public final static float invSqrt(float x) {
		// Uses Math.sqrt, so the result is exact to float precision; an input of 0 gives infinity.
		return 1/(float) Math.sqrt(x);
	}

	// computes the model space face normals
	public void computeFaceNormals() {
		float nsx,ux,uy,uz,vx,vy,vz,qnrm;
		nsx=64f;
		for (int i = 0; i < faceCount; i++) {

			// edge vectors
			ux=vertices[faces[i]. v1]. x - vertices[faces[i]. v0]. x;
			uy=vertices[faces[i]. v1]. y - vertices[faces[i]. v0]. y;
			uz=vertices[faces[i]. v1]. z - vertices[faces[i]. v0]. z;

			vx=vertices[faces[i]. v2]. x - vertices[faces[i]. v0]. x;
			vy=vertices[faces[i]. v2]. y - vertices[faces[i]. v0]. y;
			vz=vertices[faces[i]. v2]. z - vertices[faces[i]. v0]. z;

			// cross product
			faceNormals[i]. x = uy * vz - uz * vy;
			faceNormals[i]. y =-(ux * vz - uz * vx);
			faceNormals[i]. z = ux * vy - uy * vx;

			// rescale
			qnrm=nsx*invSqrt((faceNormals[i]. x * faceNormals[i]. x + faceNormals[i].y * faceNormals[i].y + faceNormals[i].z * faceNormals[i].z));	
			faceNormals[i]. x = faceNormals[i].x * qnrm;
			faceNormals[i]. y = faceNormals[i].y * qnrm;
			faceNormals[i]. z = faceNormals[i].z * qnrm;
		}
	}
	
	public final static void reserveA(int nsx,int ux, int vx) {
	}

	public final static void reserveB(int uy, int vy, int uz, int vz) {
	}

	// computes a clamped shade value per face
	public void clampFaceShade() {
		int limit;
		if (faceCount > 255)
			limit = 255;
		else
			limit = faceCount;
		for (int i = 0; i < faceCount; i++) {
			int shade;
			if (faceShades[i]. z > 0) {
				shade = (int) faceShades[i]. z;
			}
			else
				shade = 0;
		}
	}

	// generates smoothed vertex normals
	public void computeVertexNormals() {
		// Works on screenVertices, so it must run after projectVertices has filled them.
		Vector3 n=new Vector3();
		float nsx,ux,uy,uz,vx,vy,vz,qnrm;
		int vi1,vi2,vi3;
		nsx=64f;

		
		// wipe the vertex normals
		for (int i = 0; i < vertexCount; i++) {
			normals[i]. x = 0f;
			normals[i]. y = 0f;
			normals[i]. z = 0f;
		}

		// compute each polygon normal for summation
		for (int p = 0; p < faceCount; p++) {
			vi1=faces[p]. v0;
			vi2=faces[p]. v1;
			vi3=faces[p]. v2;


			// edge vectors
			ux=screenVertices[vi2]. x - screenVertices[vi1]. x;
			uy=screenVertices[vi2]. y - screenVertices[vi1]. y;
			uz=screenVertices[vi2]. z - screenVertices[vi1]. z;

			vx=screenVertices[vi3]. x - screenVertices[vi1]. x;
			vy=screenVertices[vi3]. y - screenVertices[vi1]. y;
			vz=screenVertices[vi3]. z - screenVertices[vi1]. z;

			// cross product
			n.x=uy * vz - uz * vy;
			n.y=-(ux * vz - uz * vx);
			n.z=ux * vy - uy * vx;

			// normalize
			qnrm=(nsx * invSqrt((n.x * n.x + n.y * n.y + n.z * n.z)));
			// Each face adds a normal of length 64 to its three vertices, so larger faces weigh no
			// more than small ones.
			n.x*=qnrm;
			n.y*=qnrm; 
			n.z*=qnrm;

			// sum the normal
			normals[vi1]. x+=n.x;
			normals[vi2]. x+=n.x;
			normals[vi3]. x+=n.x;

			normals[vi1]. y+=n.y;
			normals[vi2]. y+=n.y;
			normals[vi3]. y+=n.y;

			normals[vi1]. z+=n.z;
			normals[vi2]. z+=n.z;
			normals[vi3]. z+=n.z;
		}

		// normalize the vertex normals
		for (int i=0;i<vertexCount;i++) {

			// Rescales each summed normal to length 87, which keeps n.x + 128 and n.y + 128 within
			// 41..215. Example: face normals (64,0,0) and (0,64,0) sum to length 90.5 and scale to
			// about (61.5, 61.5, 0).
			qnrm=(87f*invSqrt((normals[i].x * normals[i].x+
				           normals[i].y * normals[i].y+
					       normals[i].z * normals[i].z)));
			normals[i]. x *= qnrm;
			normals[i]. y *= qnrm;
			normals[i]. z *= qnrm;
		}
	}

	private final float nextRandom() {
		return (float) Math.random();
	}

	public void buildSweepFrames() {
		Matrix4 mat4 = new Matrix4();
		for (int ctr1 = 0; ctr1 < 16; ctr1++) {
			// Math.random is in [0, 1), so each factor lies in (1 − 1/16384, 1] and all sixteen
			// sets get nearly equal axis weights.
			float f2 = 1.0F - nextRandom() / 16384F;
			float f3 = 1.0F - nextRandom() / 16384F;
			float f4 = 1.0F - nextRandom() / 16384F;
			Matrix4.setIdentity(mat4);
			float f5 = 3F;
			for (int ctr2 = 0; ctr2 < 64; ctr2++) {
				// Frame k of set ctr1 stores the first two rows of the matrix after k rotation
				// steps whose angles start at 3 and shrink by 0.96 each step.
				sweepFrames[1][ctr2][ctr1].a0 = mat4.m00;
				sweepFrames[1][ctr2][ctr1].a1 = mat4.m01;
				sweepFrames[1][ctr2][ctr1].a2 = mat4.m02;
				sweepFrames[1][ctr2][ctr1].b0 = mat4.m10;
				sweepFrames[1][ctr2][ctr1].b1 = mat4.m11;
				sweepFrames[1][ctr2][ctr1].b2 = mat4.m12;
				Matrix4.rotateX(mat4, f2 * f5);
				Matrix4.rotateY(mat4, f3 * f5);
				Matrix4.rotateZ(mat4, f4 * f5);
				// f5 is not shrunk after the last step, so the reverse pass below starts from the
				// angle of the final forward step.
				if (ctr2 < 63)
					f5 *= 0.96F;
			}

			Matrix4.setIdentity(mat4);
			// Built backwards from the identity at index 63, with negated angles that grow by
			// 1.0416666, close to 1/0.96, each step.
			for (int ctr3 = 63; ctr3 >= 0; ctr3--) {
				sweepFrames[0][ctr3][ctr1].a0 = mat4.m00;
				sweepFrames[0][ctr3][ctr1].a1 = mat4.m01;
				sweepFrames[0][ctr3][ctr1].a2 = mat4.m02;
				sweepFrames[0][ctr3][ctr1].b0 = mat4.m10;
				sweepFrames[0][ctr3][ctr1].b1 = mat4.m11;
				sweepFrames[0][ctr3][ctr1].b2 = mat4.m12;
				Matrix4.rotateX(mat4, -f2 * f5);
				Matrix4.rotateY(mat4, -f3 * f5);
				Matrix4.rotateZ(mat4, -f4 * f5);
				f5 *= 1.0416666F;
			}

		}

		float f = 0.0F;
		float f1 = 0.07F;
		int i;
		// sweepRamps[1][i] is the sum of 0.07·0.95^k for k < i: 0, 0.07, 0.1365 and so on,
		// reaching about 1.345 at i = 63.
		for (i = 0; i < 64; i++) {
			sweepRamps[1][i] = f;
			f += f1;
			f1 *= 0.95F;
		}

		// After the loop i is 64, so this takes the last ramp value; sweepRamps[0] runs from that
		// value down to 0.
		f = sweepRamps[1][i - 1];
		for (int j = 0; j < 64; j++)
			sweepRamps[0][j] = f - sweepRamps[1][j];
	}

	private static final int toInt(float val) {
		return (int) val;
	}

	// renders the front-facing faces bucket by bucket, from the highest depth down
	public void drawFaces(int mode) {
	    Vector3 p0,p1,p2,n0,n1,n2;

	    // Visits buckets from the highest depth down, so farther faces are drawn first and nearer
	    // ones paint over them.
	    for (int fIndex = 4999; fIndex > 0; fIndex--) {

	        // skip empty buckets
	        while (fIndex > 0 && (bucketHeads[fIndex] == -1))
	            fIndex--;
	        for (int face = bucketHeads[fIndex]; face != -1 && fIndex < INDEX_CAPACITY; face = faces[face].next) {
	            // Only faces with a positive screen area are drawn, so the winding chosen in
	            // addFace decides which side shows.
	            if(faceAreas[face] > 0) {
	                p0=screenVertices[faces[face]. v0];
	                p1=screenVertices[faces[face]. v1];
	                p2=screenVertices[faces[face]. v2];
                    // Any mode other than MODE_0 takes texture coordinates from the vertex
                    // normals; MODE_0 takes them from translated positions.
                    if(mode!=MODE_0) {
                        n0=normals[faces[face]. v0];
                        n1=normals[faces[face]. v1];
                        n2=normals[faces[face]. v2];
                    } else {
                        n0=translatedVertices[faces[face]. v0];
                        n1=translatedVertices[faces[face]. v1];
                        n2=translatedVertices[faces[face]. v2];
                    }

	                polyBuffer[0].x=(int)p0.x;
	                polyBuffer[0].y=(int)p0.y;
                    // Adding 128 centres the texture coordinate, so a zero component maps to texel
                    // 128.
                    polyBuffer[0].u=(int)n0.x+128;
                    polyBuffer[0].v=(int)n0.y+128;

	                polyBuffer[1].x=(int)p1.x;
	                polyBuffer[1].y=(int)p1.y;
                    polyBuffer[1].u=(int)n1.x+128;
                    polyBuffer[1].v=(int)n1.y+128;

	                polyBuffer[2].x=(int)p2.x;
	                polyBuffer[2].y=(int)p2.y;
                    polyBuffer[2].u=(int)n2.x+128;
                    polyBuffer[2].v=(int)n2.y+128;

	                // polyBuffer is reused for the next face, so the renderer must finish with it
	                // before returning.
	                renderer.drawPolygons(texture,polyBuffer);
	            }
	        }
	    }
	}

	// finds the centroid of a set of vertices
	public Vector3 computeCentroid() {
		float xTotal = 0;
		float yTotal = 0;
		float zTotal = 0;
		for (int p = 0; p < vertexCount; p++) {
			xTotal += screenVertices[p]. x;
			yTotal += screenVertices[p]. y;
			zTotal += screenVertices[p]. z;
		}
		// Averages the screen positions into the shared centroid object, which the next call
		// overwrites; with no vertices, float 0/0 gives NaN.
		centroid.x = xTotal / vertexCount;
		centroid.y = yTotal / vertexCount;
		centroid.z = zTotal / vertexCount;
		return centroid;

	}

	// finds the number of co-incident vertices in a mesh
	public void countDuplicateVertices() {
		int duplicateCount = 0;
		// Counts pairs, so three vertices at one position count as 3.
		for (int i = 0; i < vertexCount - 1; i++) {
			for (int i2 = i + 1; i2 < vertexCount; i2++) {
				if ((vertices[i2].x == vertices[i].x)
					&& (vertices[i2].y == vertices[i].y)
					&& (vertices[i2].z == vertices[i].z)) {
					duplicateCount++;
				}
			}
		}
		if (maxDuplicateVertices < duplicateCount) {
			maxDuplicateVertices = duplicateCount;
		}
	}

	// finds the max number of faces that use a single vertex
	public void countMaxFaces() {
		for (int v = 0; v < vertexCount; v++) {
			int useCount = 0;
			for (int f = 0; f < faceCount; f++) {
				// Counts every corner that uses v, summed over all faces.
				if (faces[f].v0 == v)
					useCount++;
				if (faces[f].v1 == v)
					useCount++;
				if (faces[f].v2 == v)
					useCount++;
			}
			if (maxFacesPerVertex < useCount)
				maxFacesPerVertex = useCount;
		}
	}

	// compares two vertices in mesh space
	public int compareVertices(int v1, int v2) {
	    // Returns 0 when both vertices share a position and 1 otherwise.
	    int not=1;
	    if((vertices[v1].x==vertices[v2].x)
	    &&(vertices[v1].y==vertices[v2].y)
	    &&(vertices[v1].z==vertices[v2].z)) not=0;
	    return not;
	}


	// adds a new face to the buffer
	public void addFace(int flip, int v0, int v1, int v2,int texPtr) {
		// Faces that repeat an index are dropped without being stored.
		if ((v0 == v1) || (v1 == v2) || (v0 == v2)) return;
		// flip swaps the first two corners, which reverses the winding and so the sign of the
		// face's area.
		if(flip!=0) {
            faces[faceCount].v0 = v1;
            faces[faceCount].v1 = v0;
        } else {
            faces[faceCount].v0 = v0;
            faces[faceCount].v1 = v1;
        }
		faces[faceCount].v2 = v2;
		// The cast to byte wraps values above 127. Example: 200 is stored as −56.
		faces[faceCount]. texture=(byte)texPtr;
		faceCount++;
	}

}
