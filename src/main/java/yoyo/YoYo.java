package yoyo;

import java.applet.Applet;
import java.awt.Frame;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The evaluator, the printer and the coercions of values, with the flags that the starts set.
 */
public class YoYo {
  /**
   * Set by the applets and by Toplevel; get-string puts its dialog over one of them.
   */
  public static Applet applet = null;
  public static Frame yoyoframe = null;
  /**
   * Read once, when the class loads.
   */
  public static boolean macosxp = System.getProperty("os.name").startsWith("Mac OS X");
  public static boolean pcp = System.getProperty("os.name").startsWith("Windows");
  public static Locale language = Locale.getDefault();

  public static Symbol symtrue = Symbol.lookup("true");
  public static Symbol symfalse = Symbol.lookup("false");

  /**
   * true and false are bound to themselves.
   */
  public static void initConstants(YoYoObject global) {
    // So evaluating true or false gives the symbol itself.
    global.defineValue(symtrue, symtrue);
    global.defineValue(symfalse, symfalse);
  }

  /**
   * Runs c.ilist for a Context thread. A LogoError ends the run: its message goes to c.err and
   * the error is kept in c.errorobj.
   */
  public static void evalExternal(Context c) {
    // Clears an output or stop left from an earlier run.
    c.ufunreturn = null;
    try {
      evalList(c.ilist, c);
    } catch (LogoError e) {
      c.errorobj = e;
      c.err.println(e.getMessage());
    }
    // Flushed after an error as well.
    c.out.flush();
  }

  /**
   * Runs every expression of the list, until output or stop sets c.ufunreturn or the context is
   * stopped. An expression whose value nothing uses is an error.
   */
  public static void evalList(Object[] list, Context c) {
    // Saved and restored so the caller goes on where it was, also after an error.
    Object[] oldilist = c.ilist;
    int oldilistposptr = c.ilistposptr;
    try {
      c.ilist = list;
      c.ilistposptr = 0;
      while (c.ilistposptr < list.length && c.ufunreturn == null && !c.stopnow) {
	Object value = evalOneFromHere(c);
	// Example: "print 1 2" prints 1, then fails on the unused 2.
	if (value != null)
	  LogoError.error(LogoError.YOU_DONT_SAY + printToString(value), c);
      }
    } finally {
      c.ilist = oldilist;
      c.ilistposptr = oldilistposptr;
    }
  }

  /**
   * The value of the first expression of the list.
   */
  public static Object evalOne(Object[] list, Context c) {
    Object[] oldilist = c.ilist;
    int oldilistposptr = c.ilistposptr;
    try {
      c.ilist = list;
      c.ilistposptr = 0;
      return evalOneFromHere(c);
    } finally {
      c.ilist = oldilist;
      c.ilistposptr = oldilistposptr;
    }
  }

  /**
   * Reads one expression at c.ilistposptr. A function named or met in the list is called with its
   * inputs read after it; a Primitive reached through an object gets that object as its first
   * input. The value a call gives is never called again.
   */
  public static Object evalOneFromHere(Context c) {
    if (c.ilistposptr >= c.ilist.length)
      LogoError.error(LogoError.NOT_ENOUGH_INPUTS, c);
    Object o = c.ilistNext();
    Object value = o;
    Object obj = null;
    if (o instanceof Symbol) {
      value = getSymbolValue(c, (Symbol) o, c);
    } else if (o instanceof LocalRef) {
      value = c.locals.lookupValue((LocalRef) o);
    } else if (o instanceof Ilist) {
      // The value of a parenthesised expression is returned as it is, never called, even when it
      // is a Function.
      return evalOne(((Ilist) o).list, c);
    } else if (o instanceof CompoundSymbol) {
      Object[] parts = ((CompoundSymbol) o).parts;
      obj = getPartsValue(parts, parts.length - 1, c);
      value = getField(obj, parts[parts.length - 1], c);
    }
    // Anything that is not a Function, a literal included, is its own value.
    if (!(value instanceof Function)) return value;
    Function f = (Function) value;
    Object[] args = f.getArgArray(c);
    int i = 0;
    // The object fills the first input, so fewer inputs are read from the list; a Ufun gets no
    // such object.
    if (obj != null && f instanceof Primitive) args[i++] = obj;
    for (; i < f.getNargs(); i++) {
      if (c.ilistposptr >= c.ilist.length)
	LogoError.error(LogoError.NOT_ENOUGH_INPUTS + " to " + printToString(o), c);
      // Inputs are read left to right, each a whole expression, so a nested call takes its own
      // inputs first.
      args[i] = evalOneFromHere(c);
    }
    return f.run(args, c);
  }

  /**
   * Calls f on inputs already computed.
   */
  public static Object evalFunction(Symbol name, Function f, YoYoObject env, Object[] args,
				    Context c) {
    Object[] argarray = f.getArgArray(c);
    // More args than the function takes throws; fewer leave the rest as getArgArray made them.
    System.arraycopy(args, 0, argarray, 0, args.length);
    return f.run(argarray, c);
  }

  /**
   * Looks in c.ufunenv first, then in the global object; null when the name is unbound.
   */
  public static Object lookupSymbol(Sym name, Context c) {
    if (name instanceof CompoundSymbol) return getCompoundValue((CompoundSymbol) name, c);
    Object value = c.ufunenv.lookupValue((Symbol) name);
    // A null from c.ufunenv counts as unbound, and the global object is tried.
    return (value != null) ? value : c.getGlobalObj().lookupValue((Symbol) name);
  }

  public static Object getSymbolValue(Context c, Symbol s, ExprList where) {
    Object value = lookupSymbol(s, c);
    if (value == null) LogoError.error(LogoError.I_DONT_KNOW_HOW + s.name, c);
    return value;
  }

  /**
   * a.b is field b of the object that a gives.
   */
  public static Object getCompoundValue(CompoundSymbol cs, Context c) {
    return getField(getPartsValue(cs.parts, cs.parts.length - 1, c),
		    cs.parts[cs.parts.length - 1], c);
  }

  /**
   * The value of the first n parts of a compound name.
   */
  static Object getPartsValue(Object[] parts, int n, Context c) {
    Object value = parts[0];
    if (value instanceof Symbol) value = getSymbolValue(c, (Symbol) value, c);
    else if (value instanceof LocalRef) value = c.locals.lookupValue((LocalRef) value);
    else if (value instanceof Ilist) value = evalOne(((Ilist) value).list, c);
    // Example: for a.b.c with n = 2 this gives field b of a; the last part is left to the caller.
    for (int i = 1; i < n; i++) value = getField(value, parts[i], c);
    return value;
  }

  static Object getField(Object obj, Object part, Context c) {
    Symbol name = fieldName(part, c);
    Object value = aObject(c, obj).lookupValue(name);
    if (value == null) LogoError.error(LogoError.I_DONT_KNOW_HOW + name.name, c);
    return value;
  }

  /**
   * An Ilist part is evaluated to the field name.
   */
  static Symbol fieldName(Object part, Context c) {
    if (part instanceof Ilist) part = evalOne(((Ilist) part).list, c);
    // A string or number names the field by its printed form.
    return (part instanceof Symbol) ? (Symbol) part : Symbol.lookup(aString(c, part));
  }

  /**
   * Strings print without quotes, lists as [a b [c]], an Ilist as (a b), a Throwable by its
   * message.
   */
  public static String printToString(Object o) {
    if (o instanceof Object[]) {
      Object[] list = (Object[]) o;
      StringBuffer sb = new StringBuffer("[");
      for (int i = 0; i < list.length; i++) {
	if (i > 0) sb.append(' ');
	sb.append(printToString(list[i]));
      }
      return sb.append(']').toString();
    } else if (o instanceof Ilist) {
      String s = printToString(((Ilist) o).list);
      // Drops the brackets: [a b] becomes (a b).
      return "(" + s.substring(1, s.length() - 1) + ")";
    } else if (o instanceof Throwable) {
      return ((Throwable) o).getMessage();
    }
    return String.valueOf(o);
  }

  /**
   * With full false a procedure is shown by its name and inputs only.
   */
  public static String vectorToString(Vector v, boolean full) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      Object o = v.elementAt(i);
      if (i > 0) sb.append(' ');
      sb.append((!full && o instanceof Ufun) ? ((Ufun) o).toShortString() : printToString(o));
    }
    return sb.toString();
  }

  public static Object truefalse(boolean b) {
    return b ? symtrue : symfalse;
  }

  /**
   * Takes a string, a name or a number.
   */
  public static String aString(Context c, Object o) {
    if (o instanceof String) return (String) o;
    if (o instanceof Sym || o instanceof Number) return printToString(o);
    LogoError.error(printToString(o) + LogoError.NOT_STRING, c);
    return null;
  }

  public static Object[] aList(Context c, Object o) {
    if (!(o instanceof Object[])) LogoError.error(printToString(o) + LogoError.NOT_LIST, c);
    return (Object[]) o;
  }

  /**
   * Takes an Ilist, or a list to make one of.
   */
  public static Ilist aIlist(Context c, Object o) {
    if (o instanceof Ilist) return (Ilist) o;
    return new Ilist(aList(c, o));
  }

  public static int aInteger(Context c, Object o) {
    if (!(o instanceof Integer)) LogoError.error(printToString(o) + LogoError.NOT_INTEGER, c);
    return ((Integer) o).intValue();
  }

  public static boolean aBoolean(Context c, Object o) {
    if (o != symtrue && o != symfalse) LogoError.error(printToString(o) + LogoError.NOT_BOOLEAN, c);
    // Compared by identity with the two symbols.
    return o == symtrue;
  }

  public static Sym aSym(Context c, Object o) {
    if (!(o instanceof Sym)) LogoError.error(printToString(o) + LogoError.NOT_SYMBOL, c);
    return (Sym) o;
  }

  public static YoYoObject aObject(Context c, Object o) {
    if (!(o instanceof YoYoObject)) LogoError.error(printToString(o) + LogoError.NOT_OBJECT, c);
    return (YoYoObject) o;
  }

  public static Locale aLocale(Context c, Object o) {
    if (!(o instanceof Locale)) LogoError.error(printToString(o) + LogoError.NOT_LOCALE, c);
    return (Locale) o;
  }

  public static ResourceBundle aResourceBundle(Context c, Object o) {
    if (!(o instanceof ResourceBundle))
      LogoError.error(printToString(o) + LogoError.NOT_RESOURCE_BUNDLE, c);
    return (ResourceBundle) o;
  }
}
