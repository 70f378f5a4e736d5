package yoyo;

/**
 * A name inside a procedure body that readlocals found to be an input or a local: it reads and
 * writes slot index of the running call's Locals.
 */
public class LocalRef {
  /**
   * A slot in Locals.values, in arglist order.
   */
  int index;
  Symbol sym;

  public LocalRef(int index, Symbol sym) {
    this.index = index;
    this.sym = sym;
  }

  public String toString() { return sym.name; }
}
