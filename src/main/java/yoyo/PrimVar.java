package yoyo;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * The PRIMVAR PRIMFILE.<P>
 *
 * Setting variables: set, let, dolist and dotimes. Their names are fixed, since readlocals looks
 * for these very symbols to find the locals of a procedure. Inside a procedure readlocals has
 * turned the names into LocalRefs; at top level they stay Symbols and name globals.
 */
public class PrimVar implements YoYoMethods {

  public PrimVar() { }

  public String[] methodList() {
    String[] out = {
      "set",                                        "prim_set",
      "let",                                        "prim_let",
      "dolist",                                     "prim_dolist",
      "dotimes",                                    "prim_dotimes",
    };
    return out;
  }

  public String[] infixList() {
    return null;
  }

  public void prePrimCall(Primitive prim, Object[] args, Context c) { }

  public void postPrimCall(Primitive prim, Context c) { }

  /**
   * Takes the name unevaluated from the instruction list, like prim_delay, then the value.
   */
  public static void prim_set(Context c) {
    // The name is taken as it stands, before the value is evaluated, so a LocalRef or
    // CompoundSymbol reaches setVariable unchanged.
    Object name = c.ilistNext();
    setVariable(name, YoYo.evalOneFromHere(c), c);
  }

  /**
   * Each item is [name expression].
   */
  public static void prim_let(final Object value, Context c) {
    Object[] list = YoYo.aList(c, value);
    for (int i = 0; i < list.length; i++) {
      Object[] item = YoYo.aList(c, list[i]);
      // Items are set in order, so a later expression sees what earlier items set.
      setVariable(item[0], evalRest(item, c), c);
    }
  }

  public static void prim_dolist(final Object spec, final Object body, Context c) {
    Object[] header = YoYo.aList(c, spec);
    // The list is evaluated once, before the first pass.
    Object[] items = YoYo.aList(c, evalRest(header, c));
    Object[] list = YoYo.aList(c, body);
    // Stops as soon as output or stop sets c.ufunreturn or the context is stopped; the variable
    // keeps the last item it was given.
    for (int i = 0; i < items.length && c.ufunreturn == null && !c.stopnow; i++) {
      setVariable(header[0], items[i], c);
      YoYo.evalList(list, c);
    }
  }

  /**
   * Counts from 0 to one less than the count.
   */
  public static void prim_dotimes(final Object spec, final Object body, Context c) {
    Object[] header = YoYo.aList(c, spec);
    // A count of zero or less runs the body no times.
    int count = YoYo.aInteger(c, evalRest(header, c));
    Object[] list = YoYo.aList(c, body);
    for (int i = 0; i < count && c.ufunreturn == null && !c.stopnow; i++) {
      // Example: [i 3] sets i to 0, 1 and 2.
      setVariable(header[0], new Integer(i), c);
      YoYo.evalList(list, c);
    }
  }

  /**
   * The value of the expression after the name in [name expression].
   */
  static Object evalRest(Object[] item, Context c) {
    // Only the first expression after the name counts: [x 1 2] gives 1.
    return YoYo.evalOne(Arrays.copyOfRange(item, 1, item.length), c);
  }

  /**
   * A LocalRef sets the local; a Symbol sets the binding of c.ufunenv when it has one, else the
   * global; a.b sets field b of the object a gives.
   */
  static void setVariable(Object name, Object value, Context c) {
    if (name instanceof LocalRef) {
      c.locals.setValue((LocalRef) name, value);
    } else if (name instanceof Symbol) {
      // A binding in c.ufunenv hides the global of the same name.
      if (c.ufunenv.boundp((Symbol) name)) c.ufunenv.setValue((Symbol) name, value);
      else c.getGlobalObj().setValue((Symbol) name, value);
    } else if (name instanceof CompoundSymbol) {
      Object[] parts = ((CompoundSymbol) name).parts;
      // Example: for a.b.c the first two parts give the object a.b, and c is the field set.
      YoYoObject obj = YoYo.aObject(c, YoYo.getPartsValue(parts, parts.length - 1, c));
      obj.setValue(YoYo.fieldName(parts[parts.length - 1], c), value);
    } else {
      LogoError.error(YoYo.printToString(name) + LogoError.NOT_SYMBOL, c);
    }
  }

  public static Object newWeakReference(Object o) {
    return new WeakReference(o);
  }

  public static Object aWeakReference(Object o, Context c) {
    if (!(o instanceof WeakReference))
      LogoError.error(YoYo.printToString(o) + " is not a weak reference", c);
    return ((WeakReference) o).get();
  }
}
