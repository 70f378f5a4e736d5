package yoyo;

/**
 * A parenthesised expression, (a b c): evaluating it gives the value of the expression inside.
 */
public class Ilist {
  /**
   * The parts between the parentheses, in order.
   */
  public Object[] list;

  public Ilist(Object[] list) {
    this.list = list;
  }

  public String toString() {
    return YoYo.printToString(this);
  }
}
