/*
 * Stores a dotted symbol as an array of parts and prints them joined by periods; setPrev
 * overwrites the first part.
 */
package yoyo;

import java.util.ArrayList;

public
class CompoundSymbol implements Sym, ExprList {
  Object[] parts;
  CompoundSymbol() { parts = new Object[0]; }
  public CompoundSymbol(Object[] x) { parts = x; }
  CompoundSymbol(ArrayList x) { parts = x.toArray(); }
  public boolean empty() { return parts.length == 0; }
  public void setPrev(Object o) { parts[0] = o; }
  /**
   * For parts a, b, c the loop emits "a." and "b.", and the last part follows, giving "a.b.c".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<parts.length-1; i++) {
      sb.append(YoYo.printToString(parts[i]));
      sb.append(".");
    }
    sb.append(YoYo.printToString(parts[parts.length-1]));
    return sb.toString();
  }
}
