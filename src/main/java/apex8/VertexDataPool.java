package apex8;

import apex5.ObjectPool;

public class VertexDataPool extends ObjectPool
{
	/** 
	 * Create a VertexDataPool with the specified initial capacity and 
	 * expansion amount.
	 *
	 * @param initialCapacity the initial number of elements
	 * @param priExpandAmount the number of elements to increase the 
	 *                        capacity by when full
	 */
	public VertexDataPool(int initialCapacity, int priExpandAmount)
	{
		super(initialCapacity, priExpandAmount);
	}

	/**
	 * Create a new empty instance of the class pooled by this pool.
	 *
	 * @return an empty instance
	 */
	public final Object create()
	{
		return new VertexData();
	}

	/**
	 * Copy vertex data into the next free pooled entry.
	 *
	 * @param vtx the VertexData to copy
	 * @return  the new copy
	 */
	public final VertexData copy(VertexData vtx)
	{
		// count is the next free slot. grow() runs before items[count] is read once count reaches
		// capacity.
		if (count >= capacity) grow();

		VertexData copy = (VertexData)items[count];
		// Fields, including each shading component, are copied into the pooled object. The returned
		// value is never vtx itself.
		copy.u = vtx.u;
		copy.v = vtx.v;
		copy.s = vtx.s;
		copy.t = vtx.t;
		copy.shading.r = vtx.shading.r;
		copy.shading.g = vtx.shading.g;
		copy.shading.b = vtx.shading.b;
		count++;
		
		return copy;
	}
}
