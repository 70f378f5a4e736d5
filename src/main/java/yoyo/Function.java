package yoyo;

/**
 * Something that can be called: a Ufun or a Primitive.
 */
public interface Function {
  /**
   * How many inputs are read from the line for a call.
   */
  public int getNargs();
  /**
   * An array for the inputs, which the caller fills before run.
   */
  public Object[] getArgArray(Context c);
  /**
   * args is the array from getArgArray, with its inputs filled in.
   */
  public Object run(Object[] args, Context c);
  public void trace();
  public void untrace();
}
