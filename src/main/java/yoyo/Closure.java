/*
 * Holds an object paired with a last value, both set at construction.
 */
package yoyo;

public
class Closure {
  Object object;
  Object last;

  public Closure(Object obj, Object lastValue) {
    this.last = lastValue;
    this.object = obj;
  }
}
