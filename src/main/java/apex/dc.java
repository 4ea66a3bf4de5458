package apex;

import apex11.wd;

import apex12.fb;
import apex12.kc;

/**
 * Per-frame mesh steps: vertex offset, projection, depth bucketing of faces, then drawing from the
 * highest bucket down.
 */
public class dc extends kd {

	private int maxFacesPerVertex;
	private int maxDuplicateVertices;
	private Vector3 centroid;
    private kc[] polyBuffer;
	public final static int MODE_0=0x00;
	public final static int MODE_1=0x01;
	public final static int MODE_2=0x02;

	public static wd renderer;
	public static fb Ђ;


	public dc(wd renderer) {
		centroid=new Vector3();
		dc.renderer=renderer;
		polyBuffer = new kc[3];
		for(int i=0;i<polyBuffer.length;i++) {
			polyBuffer[i]=new kc();
		}
	}


	// caches the vertices
	public void ơ() {
		for(int i=0;i<ف;i++) {
			ك[i].x = ق[i]. x + 0f;
			ك[i].y = ق[i]. y + -114f;
			ك[i].z = ق[i]. z + -240f;
		}
	}
	
	//projects vertices to 2D coordinates
	public void ƙ(od camera, float focalLength) {
	    // transformed point, transformed normal, perspective factors
	    float wpx, wpy, wpz, cpx, cpy, cpz,dst,df;
	    for(int i=0;i<ف;i++) {
	        wpx=camera.ٶ * ك[i].x + camera.ٷ * ك[i].y + camera.ٸ * ك[i].z + camera.ٹ;
	        wpy=camera.ٺ * ك[i].x + camera.ٻ * ك[i].y + camera.ټ * ك[i].z + camera.ٽ;
	        wpz=camera.پ * ك[i].x + camera.ٿ * ك[i].y + camera.ڀ * ك[i].z + camera.ځ;

	        cpx=camera.ٶ * م[i].x + camera.ٷ * م[i].y + camera.ٸ * م[i].z + camera.ٹ;
	        cpy=camera.ٺ * م[i].x + camera.ٻ * م[i].y + camera.ټ * م[i].z + camera.ٽ;
	        cpz=camera.پ * م[i].x + camera.ٿ * م[i].y + camera.ڀ * م[i].z + camera.ځ;

	        // fixed perspective scale of 1/600
	        dst=wpx*0.0016666667f;
	        df=wpy*0.0016666667f;
	        // Depth is biased by 100 before it scales the position and before it is stored for
	        // bucketing.
	        wpz=wpz+100f;
	        ل[i]. x = dst * wpz - wpx + 200f;
	        ل[i]. y = df * wpz - wpy + 112f;
	        ل[i]. z = wpz;

	        م[i]. x = cpx;
	        م[i]. y = cpy;
	        م[i]. z = cpz + cpy * df + (cpx * dst);

	    }
	}

	// updates vertex normals in camera space 
	public void computeVertexLight(od camera) {
		for(int i=0;i<ف;i++) {
			ن[i]. x = camera.ٶ * م[i]. x + camera.ٷ * م[i]. y + camera.ٸ * م[i]. z;
			ن[i]. y = camera.ٺ * م[i]. x + camera.ٻ * م[i]. y + camera.ټ * م[i]. z;
			ن[i]. z = camera.پ * م[i]. x + camera.ٿ * م[i]. y + camera.ڀ * م[i]. z;
			// Negative z is clamped to zero, so results are never below zero.
			if(ن[i]. z<0.0f) ن[i]. z=0.0f;
		}
	}

	// stores the camera-space depth of each vertex normal
	public void computeVertexDepth(od camera) {
		for(int i=0;i<ف;i++) {
			// Only the z component is rewritten here; x and y keep their previous values.
			ن[i]. z = camera.پ * م[i]. x + camera.ٿ * م[i]. y + camera.ڀ * م[i]. z;
		}   
	}

	// used in the z-sort routine to sort opaque face buffers
	public void ƣ() {
		// -1 marks an empty bucket list; every head must be reset before faces are linked in
		// again.
		for (int i = 0; i < 5000; i++)
			و[i] = -1;

		int off1;
		for (int i = 0; i < ه; i++) {
			off1=(int)(ل[ى[i].v0]. z + ل[ى[i].v1]. z + ل[ى[i].v2]. z);
			// The average depth is shifted by 250. For example, depths 90, 120 and 150 give 120,
			// which lands in bucket 370. Faces outside the range are never linked, so they are
			// never drawn.
			off1=(off1 / 3)+250;
			if (off1>= 0 && off1<= 5000) {
				// New faces are pushed onto the head of the list, so within a bucket the last face
				// added is visited first.
				ى[i]. next = و[off1];
				و[off1] = i;
			}
		}
		// drawFaces needs both the buckets and these areas.
		computeFaceAreas();
	}

	// computes the polygon area's
	public void computeFaceAreas() {
	
		float x1,x2,y1,y2;
		
		for (int i = 0; i < ه; i++) {
			x1=ل[ى[i]. v1]. x - ل[ى[i]. v0]. x;
			y1=ل[ى[i]. v1]. y - ل[ى[i]. v0]. y;
			x2=ل[ى[i]. v2]. x - ل[ى[i]. v0]. x;
			y2=ل[ى[i]. v2]. y - ل[ى[i]. v0]. y;
			// This is twice the signed screen area, and its sign gives the winding. The int cast
			// turns areas below 1 into 0, which drawFaces skips.
			_ٌ[i] = (int)((x1*y2) - (y1 * x2));
		}
	}

	// returns the inverse square root
	public final static float invSqrt(float x) {
		// An x of 0 gives positive infinity; a negative x gives NaN.
		return 1/(float) Math.sqrt(x);
	}

	// computes the model space face normals
	public void computeFaceNormals() {
		float nsx,ux,uy,uz,vx,vy,vz,qnrm;
		nsx=64f;
		for (int i = 0; i < ه; i++) {

			// edge vectors
			ux=ق[ى[i]. v1]. x - ق[ى[i]. v0]. x;
			uy=ق[ى[i]. v1]. y - ق[ى[i]. v0]. y;
			uz=ق[ى[i]. v1]. z - ق[ى[i]. v0]. z;

			vx=ق[ى[i]. v2]. x - ق[ى[i]. v0]. x;
			vy=ق[ى[i]. v2]. y - ق[ى[i]. v0]. y;
			vz=ق[ى[i]. v2]. z - ق[ى[i]. v0]. z;

			// cross product
			ي[i]. x = uy * vz - uz * vy;
			ي[i]. y =-(ux * vz - uz * vx);
			ي[i]. z = ux * vy - uy * vx;

			// rescale
			qnrm=nsx*invSqrt((ي[i]. x * ي[i]. x + ي[i].y * ي[i].y + ي[i].z * ي[i].z));	
			ي[i]. x = ي[i].x * qnrm;
			ي[i]. y = ي[i].y * qnrm;
			ي[i]. z = ي[i].z * qnrm;
		}
	}
	
	public final static void reserveA(int nsx,int ux, int vx) {
	}

	public final static void reserveB(int uy, int vy, int uz, int vz) {
	}

	// computes a clamped shade value per face
	public void clampFaceShade() {
		int limit;
		if (ه > 255)
			limit = 255;
		else
			limit = ه;
		for (int i = 0; i < ه; i++) {
			int shade;
			if (_ً[i]. z > 0) {
				shade = (int) _ً[i]. z;
			}
			else
				shade = 0;
		}
	}

	// generates smoothed vertex normals
	public void computeVertexNormals() {
		Vector3 n=new Vector3();
		float nsx,ux,uy,uz,vx,vy,vz,qnrm;
		int vi1,vi2,vi3;
		nsx=64f;

		
		// wipe the vertex normals
		for (int i = 0; i < ف; i++) {
			م[i]. x = 0f;
			م[i]. y = 0f;
			م[i]. z = 0f;
		}

		// compute each polygon normal for summation
		for (int p = 0; p < ه; p++) {
			vi1=ى[p]. v0;
			vi2=ى[p]. v1;
			vi3=ى[p]. v2;


			// edge vectors
			ux=ل[vi2]. x - ل[vi1]. x;
			uy=ل[vi2]. y - ل[vi1]. y;
			uz=ل[vi2]. z - ل[vi1]. z;

			vx=ل[vi3]. x - ل[vi1]. x;
			vy=ل[vi3]. y - ل[vi1]. y;
			vz=ل[vi3]. z - ل[vi1]. z;

			// cross product
			n.x=uy * vz - uz * vy;
			n.y=-(ux * vz - uz * vx);
			n.z=ux * vy - uy * vx;

			// normalize
			qnrm=(nsx * invSqrt((n.x * n.x + n.y * n.y + n.z * n.z)));
			n.x*=qnrm;
			n.y*=qnrm; 
			n.z*=qnrm;

			// sum the normal
			م[vi1]. x+=n.x;
			م[vi2]. x+=n.x;
			م[vi3]. x+=n.x;

			م[vi1]. y+=n.y;
			م[vi2]. y+=n.y;
			م[vi3]. y+=n.y;

			م[vi1]. z+=n.z;
			م[vi2]. z+=n.z;
			م[vi3]. z+=n.z;
		}

		// normalize the vertex normals
		for (int i=0;i<ف;i++) {

			// Vertex normals end with length 87, so adding 128 in drawFaces keeps each component
			// within 41..215.
			qnrm=(87f*invSqrt((م[i].x * م[i].x+
				           م[i].y * م[i].y+
					       م[i].z * م[i].z)));
			م[i]. x *= qnrm;
			م[i]. y *= qnrm;
			م[i]. z *= qnrm;
		}
	}

	private final float nextRandom() {
		return (float) Math.random();
	}

	public void ƛ() {
		od mat4 = new od();
		for (int ctr1 = 0; ctr1 < 16; ctr1++) {
			// Math.random is in [0,1), so each factor lies in (1 - 1/16384, 1].
			float f2 = 1.0F - nextRandom() / 16384F;
			float f3 = 1.0F - nextRandom() / 16384F;
			float f4 = 1.0F - nextRandom() / 16384F;
			od.ʶ(mat4);
			float f5 = 3F;
			for (int ctr2 = 0; ctr2 < 64; ctr2++) {
				// Only the first two matrix rows are stored per frame.
				_ُ[1][ctr2][ctr1].a0 = mat4.ٶ;
				_ُ[1][ctr2][ctr1].a1 = mat4.ٷ;
				_ُ[1][ctr2][ctr1].a2 = mat4.ٸ;
				_ُ[1][ctr2][ctr1].b0 = mat4.ٺ;
				_ُ[1][ctr2][ctr1].b1 = mat4.ٻ;
				_ُ[1][ctr2][ctr1].b2 = mat4.ټ;
				od.ʹ(mat4, f2 * f5);
				od.ʸ(mat4, f3 * f5);
				od.ʷ(mat4, f4 * f5);
				// The angle decays 63 times, so the last frame uses 3*0.96^63.
				if (ctr2 < 63)
					f5 *= 0.96F;
			}

			od.ʶ(mat4);
			for (int ctr3 = 63; ctr3 >= 0; ctr3--) {
				_ُ[0][ctr3][ctr1].a0 = mat4.ٶ;
				_ُ[0][ctr3][ctr1].a1 = mat4.ٷ;
				_ُ[0][ctr3][ctr1].a2 = mat4.ٸ;
				_ُ[0][ctr3][ctr1].b0 = mat4.ٺ;
				_ُ[0][ctr3][ctr1].b1 = mat4.ٻ;
				_ُ[0][ctr3][ctr1].b2 = mat4.ټ;
				od.ʹ(mat4, -f2 * f5);
				od.ʸ(mat4, -f3 * f5);
				od.ʷ(mat4, -f4 * f5);
				// 1.0416666 is about 1/0.96, so this table retraces the same angles in reverse.
				f5 *= 1.0416666F;
			}

		}

		float f = 0.0F;
		float f1 = 0.07F;
		int i;
		for (i = 0; i < 64; i++) {
			_ِ[1][i] = f;
			f += f1;
			// The ramp climbs to about 1.34 after 64 steps.
			f1 *= 0.95F;
		}

		// After the loop i is 64, so this reads the last entry; table 0 is the ramp mirrored.
		f = _ِ[1][i - 1];
		for (int j = 0; j < 64; j++)
			_ِ[0][j] = f - _ِ[1][j];
	}

	private static final int toInt(float val) {
		return (int) val;
	}

	// renders the front-facing faces bucket by bucket, from the highest depth down
	public void Ɲ(int mode) {
	    Vector3 p0,p1,p2,n0,n1,n2;

	    // Bucket 0 is never drawn.
	    for (int fIndex = 4999; fIndex > 0; fIndex--) {

	        // skip empty buckets
	        while (fIndex > 0 && (و[fIndex] == -1))
	            fIndex--;
	        for (int face = و[fIndex]; face != -1 && fIndex < 5000; face = ى[face].next) {
	            // Only faces with positive area, meaning one winding, are drawn.
	            if(_ٌ[face] > 0) {
	                p0=ل[ى[face]. v0];
	                p1=ل[ى[face]. v1];
	                p2=ل[ى[face]. v2];
                    // MODE_0 takes texture coordinates from the offset vertices; any other mode
                    // uses the vertex normals.
                    if(mode!=MODE_0) {
                        n0=م[ى[face]. v0];
                        n1=م[ى[face]. v1];
                        n2=م[ى[face]. v2];
                    } else {
                        n0=ك[ى[face]. v0];
                        n1=ك[ى[face]. v1];
                        n2=ك[ى[face]. v2];
                    }

	                polyBuffer[0].x=(int)p0.x;
	                polyBuffer[0].y=(int)p0.y;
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

	                // The same three buffer entries are overwritten for every face.
	                renderer.drawPolygons(Ђ,polyBuffer);
	            }
	        }
	    }
	}

	// finds the centroid of a set of vertices
	public Vector3 computeCentroid() {
		float xTotal = 0;
		float yTotal = 0;
		float zTotal = 0;
		for (int p = 0; p < ف; p++) {
			xTotal += ل[p]. x;
			yTotal += ل[p]. y;
			zTotal += ل[p]. z;
		}
		// An empty mesh divides by zero and yields NaN.
		centroid.x = xTotal / ف;
		centroid.y = yTotal / ف;
		centroid.z = zTotal / ف;
		// This is one shared instance, overwritten by the next call.
		return centroid;

	}

	// finds the number of co-incident vertices in a mesh
	public void countDuplicateVertices() {
		int duplicateCount = 0;
		for (int i = 0; i < ف - 1; i++) {
			for (int i2 = i + 1; i2 < ف; i2++) {
				if ((ق[i2].x == ق[i].x)
					&& (ق[i2].y == ق[i].y)
					&& (ق[i2].z == ق[i].z)) {
					// Pairs are counted, so three equal vertices add 3.
					duplicateCount++;
				}
			}
		}
		// Only the largest count seen across calls is kept.
		if (maxDuplicateVertices < duplicateCount) {
			maxDuplicateVertices = duplicateCount;
		}
	}

	// finds the max number of faces that use a single vertex
	public void countMaxFaces() {
		for (int v = 0; v < ف; v++) {
			int faceCount = 0;
			for (int f = 0; f < ه; f++) {
				if (ى[f].v0 == v)
					faceCount++;
				if (ى[f].v1 == v)
					faceCount++;
				if (ى[f].v2 == v)
					faceCount++;
			}
			if (maxFacesPerVertex < faceCount)
				maxFacesPerVertex = faceCount;
		}
	}

	// compares two vertices in mesh space
	public int compareVertices(int v1, int v2) {
	    int not=1;
	    if((ق[v1].x==ق[v2].x)
	    &&(ق[v1].y==ق[v2].y)
	    &&(ق[v1].z==ق[v2].z)) not=0;
	    // Returns 0 on exact float equality and 1 otherwise.
	    return not;
	}


	// adds a new face to the buffer
	public void Ɯ(int flip, int v0, int v1, int v2,int texPtr) {
		// Faces with repeated indices are dropped without being counted.
		if ((v0 == v1) || (v1 == v2) || (v0 == v2)) return;
		// Swapping the first two indices reverses the winding, which flips the area sign used for
		// culling.
		if(flip!=0) {
            ى[ه].v0 = v1;
            ى[ه].v1 = v0;
        } else {
            ى[ه].v0 = v0;
            ى[ه].v1 = v1;
        }
		ى[ه].v2 = v2;
		// Only the low 8 bits of texPtr are kept.
		ى[ه]. texture=(byte)texPtr;
		ه++;
	}

}
