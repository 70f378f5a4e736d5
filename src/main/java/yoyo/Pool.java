package yoyo;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Argument arrays for procedure calls, kept by length for reuse. Shared by every thread.
 */
public class Pool {
  /**
   * Fills the slots of a new array until they are set.
   */
  public static final Object undefined = new Object();
  /**
   * Free arrays by length, kept for every call; an array is only ever handed to a caller of the
   * same length.
   */
  static Hashtable free = new Hashtable();

  public static synchronized Object[] getArray(int length, Context c) {
    Vector v = (Vector) free.get(new Integer(length));
    Object[] array = (v == null || v.isEmpty()) ? new Object[length]
      : (Object[]) v.remove(v.size() - 1);
    // A reused array still holds the inputs of its last call, so both kinds are filled to look
    // alike.
    Arrays.fill(array, undefined);
    return array;
  }

  /**
   * The array must not be used after it is dropped.
   */
  public static synchronized void dropArray(Object[] array, Context c) {
    Vector v = (Vector) free.get(new Integer(array.length));
    if (v == null) free.put(new Integer(array.length), v = new Vector());
    // An array dropped twice would be handed to two callers at once.
    v.addElement(array);
  }
}
