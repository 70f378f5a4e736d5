package yoyo;

/**
 * The inputs and locals of one procedure call, one slot each, in the order of the Ufun's arglist.
 */
public class Locals {
  Object[] values;

  public Locals() {
    this(new Symbol[0], new Object[0]);
  }

  public Locals(Symbol[] names, Object[] values) {
    // values is kept as given, not copied; it needs a slot for every LocalRef index.
    this.values = values;
  }

  /**
   * A local that was never set holds Pool.undefined, which is an error to read.
   */
  public Object lookupValue(LocalRef r) {
    Object value = values[r.index];
    // The test is by identity, against the one Pool.undefined object.
    if (value == Pool.undefined)
      LogoError.error(r.sym.name + LogoError.HAS_NO_VALUE);
    return value;
  }

  public void setValue(LocalRef r, Object value) {
    values[r.index] = value;
  }
}
