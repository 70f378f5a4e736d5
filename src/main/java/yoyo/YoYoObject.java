package yoyo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Internal representation of a YoYo object.
 **/

public class YoYoObject extends Hashtable {
  static int numobjs = 1;
  int num;

  static Symbol kindsym = Symbol.lookup("kind");
  static Symbol runsym = Symbol.lookup("run");
  static Symbol parentsym = Symbol.lookup("parent");

  public YoYoObject(YoYoObject l) {
    Enumeration e = l.keys();
    while (e.hasMoreElements()) {
      Symbol s = (Symbol)e.nextElement();
      put(s, l.get(s));
    }
    // The parent is held through a weak reference, set after the copy so l's own parent entry
    // does not replace it.
    put(parentsym, PrimVar.newWeakReference(l));
    // Numbers come from a per-process counter starting at 1, and toString shows them.
    num = numobjs++;
  }

  public YoYoObject() {
    num = numobjs++;
  }
    
  public YoYoObject(Context c) {
    num = numobjs++;
    // New objects start with the global "run" value.
    put(runsym, c.getGlobalObj().lookupValue(runsym));
  }
  
  public void defineValue(Symbol s, Object o) {
    put(s, o);
  }

  public void setValue(Symbol s, Object o) {
    put(s, o);
  }

  public Object lookupValue(Symbol s) {
    return get(s);
  }

  public void undefineValue(Symbol s) {
    remove(s);
  }

  public boolean boundp(Symbol s) {
    // Hashtable stores no null values, so this is true exactly when the symbol has an entry.
    return get(s) != null;
  }

  public synchronized String getKind() {
    Object val = get(kindsym);
    if (val == null) return null;
    return val.toString();
  }

  // Looks up the parent of the object, held as a weak reference.
  public synchronized Object getParent(Context c) {
    return PrimVar.aWeakReference(get(parentsym), c);
  }

  /**
   * The snapshot follows Hashtable iteration order, which is unspecified.
   */
  public synchronized Object[] fields() {
    Object[] output = new Object[size()];
    Enumeration e = keys();
    int i = 0;
    while (e.hasMoreElements()) {
      output[i] = e.nextElement();
      i++;
    }
    return output;
  }

  // fill in array of arrays
  public synchronized Object[] fieldsAndValues() {
    Object[] output = new Object[size()];
    Enumeration e = keys();
    int i = 0;
    while (e.hasMoreElements()) {
      Object[] part = new Object[2];
      part[0] = e.nextElement();
      part[1] = get(part[0]);
      output[i] = part;
      i++;
    }
    return output;
  }

  public String toString() {
    String kind = getKind();
    if (kind == null) {
      return "<Object #" + num + ">";
    } else {
      return "<Object #" + num + ": " + kind + ">";
    }
  }

  public int getNum() {
    return num;
  }
}
