package apex5;

/**
 * Pool of preallocated objects; count is how many are in use and capacity is the array length.
 */
public class ObjectPool {
   protected int count, capacity, growSize;
   protected Object[] items;

   public ObjectPool(int size, int growSize) {
      // set the grow size to a minimum value
      if(growSize <= 10) growSize = 10;

      // set the initial count
      count = 0;
      this.capacity = size;
      this.growSize = growSize;

      // create and fill the array
      items = new Object[size];
      // Every slot is filled up front through create(), so an override runs before the subclass's
      // own field initialisers have run.
      for(int i = 0; i < size; i++) items[i] = create();
   }

   public final int size() {
      return count;
   }

   public final Object get(int index) {
      return items[index];
   }

   public void clear() {
      // reset the count
      count = 0;
   }

   protected void grow() {
      // increase the capacity
      capacity += growSize;

      // copy the existing array
      Object[] temp = items;
      items = new Object[capacity];
      System.arraycopy(temp, 0, items, 0, temp.length);

      // allocate new objects
      for(int i = 0; i < growSize; i++) items[count + i] = create();
   }
   
   public Object create() {
      return new Object();
   }
}
