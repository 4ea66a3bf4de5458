package apex8;

import apex10.IntBitmap;

import apex4.Vector3f;

/**
 *	This class stores information about a 3D triangular face.
 */

public class Face
{
	public Vertex		vertices[];		// the three vertices, stored in an array
	public VertexData	vertexData[];	// the three vertex data objects, stored in an array
	public Vector3f			normal;			//the normal to this face
	public Face			next;			//the next face linked list style

	private Primitive	data;		// the drawing data associated with this triangle

	public void setTexture(IntBitmap tex)
	{
		// setData must have been called first; a face with no data throws NullPointerException
		// here and in draw.
		data.setPrimary(tex); 		// the primary image of the shared data
	}

	//Flags for face drawing
	public static final int FLAG_NONE = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;

	private int faceFlags;



	public Face()
	{
		vertices = new Vertex[3];
		vertexData = new VertexData[3];
		normal = new Vector3f();

	}

	public Face(Vertex a, Vertex b, Vertex c, VertexData ua, VertexData ub, VertexData uc)
	{
		normal = new Vector3f();

		vertices = new Vertex[3];
		vertices[0] = a;
		vertices[1] = b;
		vertices[2] = c;

		vertexData = new VertexData[3];
		vertexData[0] = ua;
		vertexData[1] = ub;
		vertexData[2] = uc;

		// The normal is computed from the vertex positions, so these must already be set when the
		// face is built.
		computeNormal();
	}


    public final void setData(Primitive d)
    {
        data = d;
    }

    public final void setFaceFlags(int l)
    {
    	faceFlags = l;
    }

    public final int getFaceFlags()
    {
    	return faceFlags;
    }


    //Find the max depth for this face
    public int getMaxDepth()
    {
    	int l;
    	l = 0;
    	// The result never goes below 0, even if every vertex has a negative depth.
    	if (vertices[0].depth > l) l = vertices[0].depth;
    	if (vertices[1].depth > l) l = vertices[1].depth;
    	if (vertices[2].depth > l) l = vertices[2].depth;
    	return l;
    }


	//Set face normal
	public final void setNormal(Vector3f v)
	{
		normal.set(v);
	}

	//Set face normal
	public final void setNormal(float a, float b, float c)
	{
		normal.set(a, b, c);
        normal.normalize();
	}


	/**
	 * Return true if this face is visible from the passed point.
	 */
	public boolean isVisibleFrom(Vector3f ray)
	{
		float rx=vertices[0].position.x;	 
		float ry=vertices[0].position.y;	 
		float rz=vertices[0].position.z;	 
		float ox=rx-ray.x;
		float oy=ry-ray.y;
		float oz=rz-ray.z;

	    // The point sees the face only when the vector from it to the first vertex has a negative
	    // dot product with the normal. Edge-on (exactly zero) counts as hidden, and a NaN normal
	    // counts as visible, because of the negated >=.
	    return !( ( (ox*normal.x) + (oy*normal.y) + (oz*normal.z) ) >= 0.0f );
	}



	public void computeNormal()
	{
		Vector3f p,q;
		p = new Vector3f();
		q = new Vector3f();

		p.set(vertices[1].position);
		p.subtract(vertices[2].position);
		q.set(vertices[1].position);
		q.subtract(vertices[0].position);
		p.cross(q);
		// Built from position rather than rotated, so the normal stays in object coordinates. It
		// must be recomputed whenever positions change.
		normal.set(p);
		normal.normalize();
	}



    //Pass rendering back to renderer
	public void draw()
	{
	 	// Only the low 8 bits select the drawing call. Higher bits, such as Engine's 256 and 512
	 	// transparency flags, are ignored here.
	 	switch (data.getId()&0xFF)
		{
			case Engine.OP_1:
				Engine.renderer.drawFlat(this);
                break;

			case Engine.OP_3:
				Engine.renderer.drawGouraud(this);
                break;

	    	case Engine.OP_4:
				if ((faceFlags & FLAG_NONE) == 0)
				   	Engine.renderer.drawBitmap(this,data.getPrimary());
				break;

	    	case Engine.OP_5:
		    	// FLAG_1 wins over FLAG_4 when both bits are set.
		    	if ((faceFlags & FLAG_1) == FLAG_1)
					Engine.renderer.drawPerspective(this,data.getPrimary());
				else if ((faceFlags & FLAG_4) == FLAG_4)
					Engine.renderer.drawGlow(this,data.getPrimary());
				else
		 	       	Engine.renderer.drawBitmap(this,data.getPrimary());
				break;

	    	case Engine.OP_7:
			    Engine.renderer.drawTinted(this,data.getPrimary());
				break;

			case Engine.OP_8:
                Engine.renderer.drawBlend(this,data.getPrimary(),data.getSecondary());
	        	break;

			case Engine.OP_9:
				// The values in s/t are copied into u/v on every draw, so a per-frame recompute,
				// such as UvMesh.computeUvs, reaches the renderer.
				vertexData[0].u = vertexData[0].s;
				vertexData[0].v = vertexData[0].t;
				vertexData[1].u = vertexData[1].s;
				vertexData[1].v = vertexData[1].t;
				vertexData[2].u = vertexData[2].s;
				vertexData[2].v = vertexData[2].t;

				if ((faceFlags & FLAG_1) == FLAG_1)
					Engine.renderer.drawPerspective(this,data.getPrimary());
				else
			        Engine.renderer.drawBitmap(this,data.getPrimary());
				break;

			case Engine.OP_10:
	        	Engine.renderer.drawLit(this,data.getPrimary(),data.getMaterial());
		        break;

			case Engine.OP_12:
	        	Engine.renderer.drawBlendLit(this,data.getPrimary(),data.getSecondary(),data.getMaterial());
				break;

			case Engine.OP_13:
				Engine.renderer.drawBlendLit(this,data.getPrimary(),data.getSecondary(),data.getMaterial());
				break;

			// These modes, and any unlisted ones, draw nothing.
			case Engine.OP_2:
			case Engine.OP_6:
			default:
				break;
		}

	}

	public void print()
	{
		System.out.println("**FACE DATA**");

		System.out.println("Vertices:");
		vertices[0].print();
		vertices[1].print();
		vertices[2].print();

		System.out.println("Vertex data:");
		vertexData[0].dump();
		vertexData[1].dump();
		vertexData[2].dump();

		System.out.println("Face normal:");
		normal.print();

	}

}
