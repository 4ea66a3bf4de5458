package apex8;

import apex5.bb;

public class ac extends bb
{
	/** 
	 * Create a VertexPool with the specified initial capacity and 
	 * expansion amount.
	 *
	 * @param initialCapacity the initial number of elements
	 * @param priExpandAmount the number of elements to increase the 
	 *                        capacity by when full
	 */
	public ac(int initialCapacity, int priExpandAmount)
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
		return new pc();
	}

	/**
	 * Copy a vertex into the next free pooled vertex.
	 *
	 * @param vtx the Vertex to copy
	 * @return  the new copy
	 */
	public final pc copy(pc vtx)
	{
		// count is the next free slot. grow() runs before items[count] is read once count reaches
		// capacity.
		if (count >= capacity) grow();

		pc copy = (pc)items[count];
		// Fields, including each Ѯ component, are copied into the pooled object. The returned
		// value is never vtx itself.
		copy.Ѫ = vtx.Ѫ;
		copy.ѫ = vtx.ѫ;
		copy.Ѭ = vtx.Ѭ;
		copy.ѭ = vtx.ѭ;
		copy.Ѯ.r = vtx.Ѯ.r;
		copy.Ѯ.g = vtx.Ѯ.g;
		copy.Ѯ.b = vtx.Ѯ.b;
		count++;
		
		return copy;
	}
}
