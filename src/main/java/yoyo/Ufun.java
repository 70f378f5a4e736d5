package yoyo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Internal representation of a user-defined YoYo function.
 **/

public class Ufun implements Function {
  Symbol name;
  public Symbol[] arglist;
  // We use nargs to keep track of the arity of the function.
  // We do this by keeping it separate from arglist, which also
  // contains the variables used to keep track of local variables.
  int nargs;
  public String bodyString;
  Object[] body;
  YoYoObject ufunenv;
  Vector linenos;

  static Object[] emptyarglist = new Object[0];

  boolean trace = false;
  static Vector tracedFuncs = new Vector();
  static Symbol anon = Symbol.lookup("anonymous");

  public Ufun(Symbol[] arglist, Symbol[] locals, Object[] body,
	      String bodyString, YoYoObject ufun) {
    this(null, arglist, locals, body, bodyString, ufun);
  }

  public Ufun(Symbol name, Symbol[] arglist, Symbol[] locals, Object[] body,
	      String bodyString, YoYoObject ufun) {
    this.body = body;
    this.name = name;
    this.bodyString = bodyString;
    // nargs counts the parameters only. arglist holds the parameters followed by the locals, e.g.
    // 2 parameters and 3 locals give length 5 with nargs 2.
    this.nargs = arglist.length;
    this.arglist = new Symbol[arglist.length + locals.length];
    System.arraycopy(arglist, 0, this.arglist, 0, arglist.length);
    System.arraycopy(locals, 0, this.arglist, arglist.length, locals.length);
    ufunenv = ufun;
  }

  public Symbol getName() {
    return name;
  }

  public int getNargs() {
    return nargs;
  }

  public Object[] getArgArray(Context c) {
    // Every zero-slot call shares emptyarglist, and run relies on that identity to avoid handing
    // it back to the pool.
    if (arglist.length == 0) return emptyarglist;
    else return Pool.getArray(arglist.length, c);
  }

  public Object run(Object[] inputargs, Context c) {
    // Every context field this call overwrites is saved here and restored in finally, so the
    // caller's state comes back even when the body throws.
    Object[] oldilist = c.ilist;
    int oldip = c.ilistposptr;
    Locals oldlocals = c.locals;
    YoYoObject oldufunenv = c.ufunenv;
    Symbol oldufun = c.ufun;
    Ufun oldufunobj = c.ufunobj;
    Vector oldsavedynamics = c.savedynamics;
    try {
      c.locals = new Locals(arglist, inputargs);
      c.ufunenv = ufunenv;
      c.ufun = (name == null ? anon : name);
      if (trace) {
	c.traceEnter(c.ufun.name, inputargs);
      }
      c.ufunobj = this;
      // Starts with no saved bindings, so the restore in finally only undoes dynamic bindings made
      // during this call.
      c.savedynamics = null;
      YoYo.evalList(body, c);
      Object value = c.ufunreturn;
      if (trace) {
	c.traceExit((name == null ? anon.name : name.name), value);
      }
      // Context.novalue is reported to the caller as null.
      return (value == Context.novalue ? null : value);
    } catch (LogoError u) {
      if (trace) {
	c.traceThrow(c.ufun.name, u);
      }
      throw u;
    } finally {
      // Hand the argument array back to the pool.
      if (inputargs != emptyarglist) {
	// The argument array goes back to the pool, so callers must not use inputargs after run
	// returns.
	Pool.dropArray(inputargs, c);
      }
      c.locals = oldlocals;
      c.ufunenv = oldufunenv;
      c.ufunobj = oldufunobj;
      c.ufun = oldufun;
      // Restore any dynamic bindings saved during the call.
      if (c.savedynamics != null) {
	// Restores this call's bindings before the caller's savedynamics is put back.
	restoreDynamics(c.savedynamics, c.objenv);
      }
      c.savedynamics = oldsavedynamics;
      c.ilist = oldilist;
      c.ilistposptr = oldip;
      // Cleared so a later call never sees this call's return value.
      c.ufunreturn = null;
    }
  }

  // The vector holds alternating names and values; put these variable
  // bindings into the object. If a value is null, then undefine it
  // in the object.
  void restoreDynamics(Vector bindings, YoYoObject obj) {
    // The vector must hold whole name/value pairs, because each pass reads two elements.
    Enumeration e = bindings.elements();
    while (e.hasMoreElements()) {
      Symbol name = (Symbol)e.nextElement();
      Object value = e.nextElement();
      if (value != null) {
        obj.setValue(name, value);
      } else {
        obj.undefineValue(name);
      }
    }
  }

  public String toShortString() {
    return
	"<" + (name == null ? "lambda " :
                              (name + ": lambda ")) + YoYo.printToString(arglist) +
        ">";
  }

  public String toString() {
    return
	"<" + (name == null ? "lambda " :
                              (name + ": lambda ")) + YoYo.printToString(arglist) +
        " " + YoYo.printToString(body) + ">";
  }

  public void trace() {
    trace = true;
  }

  public void untrace() {
    trace = false;
  }
}
