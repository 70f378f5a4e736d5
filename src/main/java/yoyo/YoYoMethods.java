package yoyo;

/**
 * A class of primitives. PrimStartup.dload binds each name of methodList() to the public static
 * method named after it.
 */
public interface YoYoMethods {
  /**
   * Pairs of (command name, Java method name).
   */
  public String[] methodList();
  /**
   * May return null, as PrimVar does.
   */
  public String[] infixList();
  /**
   * Called before each primitive of the class runs, with its inputs; postPrimCall follows, also
   * when it throws.
   */
  public void prePrimCall(Primitive prim, Object[] args, Context c);
  public void postPrimCall(Primitive prim, Context c);
}
