package yoyo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A command written in Java: a public static method whose last parameter is the Context and whose
 * others are its inputs.
 */
public class Primitive implements Function {
  Symbol name;
  Method method;
  YoYoMethods methods;
  int nargs;
  boolean trace = false;

  public Primitive(Symbol name, Method method, YoYoMethods methods) {
    this.name = name;
    this.method = method;
    this.methods = methods;
    // The Context is not an input, so a method whose only parameter is the Context takes none.
    this.nargs = method.getParameterTypes().length - 1;
  }

  public int getNargs() {
    return nargs;
  }

  public Object[] getArgArray(Context c) {
    return new Object[nargs];
  }

  /**
   * Errors thrown by the method come out as they are; a checked exception becomes a LogoError.
   */
  public Object run(Object[] args, Context c) {
    Object[] callargs = new Object[nargs + 1];
    // Only the first nargs entries are copied.
    System.arraycopy(args, 0, callargs, 0, nargs);
    callargs[nargs] = c;
    if (trace) c.traceEnter(name.name, args);
    methods.prePrimCall(this, args, c);
    try {
      Object value = method.invoke(null, callargs);
      if (trace) c.traceExit(name.name, value);
      return value;
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (trace) c.traceThrow(name.name, t);
      // Runtime exceptions and errors go on unwrapped, so a LogoError keeps its type.
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new LogoError(t.toString());
    } catch (IllegalAccessException e) {
      throw new LogoError(e.toString());
    } finally {
      // Runs even when the method throws, but not when prePrimCall itself threw.
      methods.postPrimCall(this, c);
    }
  }

  public void trace() {
    trace = true;
  }

  public void untrace() {
    trace = false;
  }

  public String toString() {
    return name.name;
  }
}
