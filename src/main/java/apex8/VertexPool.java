package apex8;

import apex4.Vector3f;

import apex5.ObjectPool;

/**
 *	This class maintains a pool of initially allocated Vertex objects,
 *	for use in recycling dead objects.
 *
 *	The way we do that is simply by resetting the counter for allocated
 *  objects to its former initial value.
 */

public class VertexPool extends ObjectPool
{

	/**
	 * Constructor for VertexPool
	 */
	public VertexPool(int initialSize, int capacityRate)
	{
		super(initialSize, capacityRate);
	}
	
	/**
	 * Returns a new instance of a Vertex object
	 * @return Object
	 */
	public final Object create()
	{
		return new Vertex();
	}


    /**
     * Takes the next vertex from the pool and sets its rotated position.
     */
	 public final Vertex obtain(Vector3f rv)
	{
		if (count >= capacity)
			grow();
			
		// The vertex comes from the pool and is handed out again after the counter is reset, so
		// callers must not hold it past that.
		Vertex cr = (Vertex)items[count];
		cr.rotated.set(rv);
		count++;
		return cr;
	}

}
