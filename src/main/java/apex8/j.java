package apex8;

/**
 * This class maintains a list of faces.
 */
public class j
{
    private int         count = 0;
    private int         capacity;
    private int         offset;
    private int         nextIndex;
    
    private Face        faces[];
        
    /**
     * Constructor for FaceList.
     */
    public j(int k)
    {
        capacity = k;

        faces = new Face[capacity];
        offset = 0;
        nextIndex = 0;
    }
    
    /**
     * Returns true if the vector has no elements.
     */
    public boolean À()
    {
        return count == 0;
    }
    
    /**
     * Returns the number of elements currently used in the FaceList.
     */
    public int Á()
    {
        return count;
    }
    
    /**
     * The whole backing array is returned, including stale slots past size().
     */
    public Face[] Æ()
    {
    	return faces;
    }
    
    /**
     * The old references stay in the array until add overwrites them.
     */
    public void Â()
    {
    	count = 0;
    	nextIndex = 0;
    	offset = 0;        
    }
    
    public void Ã()
    {
        count--;
        offset--;
        nextIndex--;
    }
    
    public void Å(Face f)
    {
        count++;
        // There is no bounds check: more than capacity adds throws ArrayIndexOutOfBoundsException.
        faces[nextIndex++] = f;
    }
    
    public void Ä(){
        int i;
        
        // For all faces except the last do:
        for(i=0;i<count-1; i++)
            faces[i].next = faces[i+1];
        
        // The last face is linked to null.
        faces[i].next = null;
    }
}
