/*
 * Interns symbols in a static table keyed by the lower-cased name. lookup returns the stored
 * Symbol or creates one, and the constructor registers itself, so looking up Foo and then FOO
 * yields the same object, named Foo. equals also ignores case, including when comparing against
 * plain Strings.
 */
package yoyo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A class representing a symbol.  Symbols are interned case-insensitively.
 */
public class Symbol implements Sym, Serializable {
  static Hashtable hash = new Hashtable();
  public String name; // to implement Sym
  transient Primitive primitive = null;
  transient Object value = null;

  public Symbol(String nm) {
    name = nm;
    hash.put(nm.toLowerCase(), this);
  }

  public static synchronized Symbol lookup(String nm) {
    Symbol s = (Symbol) hash.get(nm.toLowerCase());
    if (s != null) return s;
    else return new Symbol(nm);
  }

  public String toString() { return name; }
  public String symbolValue() { return name; } // to implement sym

  public boolean equals(Object o) {
    if (this == o) return true;
    else if (o instanceof Symbol) return name.equalsIgnoreCase(((Symbol)o).name);
    else if (o instanceof String) return name.equalsIgnoreCase((String)o);
    else return false;
  }

}
