package apex8;

/**
 * This class maintains a list of faces.
 */
public class FaceList
{
    private int         count = 0;
    private int         capacity;
    private int         offset;
    private int         nextIndex;
    
    private Face        faces[];
        
    /**
     * Constructor for FaceList.
     */
    public FaceList(int maxFaces)
    {
        capacity = maxFaces;

        faces = new Face[capacity];
        offset = 0;
        nextIndex = 0;
    }
    
    /**
     * Returns true if the vector has no elements.
     */
    public boolean isEmpty()
    {
        return count == 0;
    }
    
    /**
     * Returns the number of elements currently used in the FaceList.
     */
    public int size()
    {
        return count;
    }
    
    /**
     * The whole backing array is returned, including stale slots past size().
     */
    public Face[] getFaces()
    {
    	return faces;
    }
    
    /**
     * The old references stay in the array until add overwrites them.
     */
    public void clear()
    {
    	count = 0;
    	nextIndex = 0;
    	offset = 0;        
    }
    
    public void pop()
    {
        count--;
        offset--;
        nextIndex--;
    }
    
    public void add(Face f)
    {
        count++;
        // There is no bounds check: more than capacity adds throws ArrayIndexOutOfBoundsException.
        faces[nextIndex++] = f;
    }
    
    public void linkFaces(){
        int i;
        
        // For all faces except the last do:
        for(i=0;i<count-1; i++)
            faces[i].next = faces[i+1];
        
        // The last face is linked to null.
        faces[i].next = null;
    }
}
