/*
 * Runs YoYo instruction lists on a dedicated thread. The constructor registers with the
 * UberContext, builds the thread object that YoYo code sees, and starts the thread. The thread
 * waits on runningp until runList installs a list and notifies it. It then evaluates the list
 * through YoYo.evalExternal and reports completion to the caller. While the list runs, the
 * evaluator reads it through the ilistNext, ilistPeek and ilistSkip cursor, and the trace methods
 * print indented call entries and exits to err.
 */
package yoyo;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public
class Context implements Runnable, YoYoMethods, ExprList {
  UberContext ub;
  public PrintWriter out;
  public PrintWriter err;
  public PrintWriter log;
  public URL base;
  public Object ilist[];
  /**
   * Index of the next instruction in ilist; ilistNext advances it, and setPrev writes the slot
   * just before it.
   */
  public int ilistposptr = 0;

  Sym currentfun;
  Symbol ufun;
  Ufun ufunobj;
  Locals locals;
  YoYoObject ufunenv;
  YoYoObject self;
  public YoYoObject objenv;
  Vector/* of Object */ savedynamics;
  /**
   * Functions marked for tracing, newest first, because trace inserts at index 0.
   */
  Vector/* of Function */ traced = new Vector();
  int nargs = 0;
  int precedence = 0;
  int indent = 0;
  int indentlevel = 0;
  long time = 0;
  /**
   * Set by runList to say a list is waiting and cleared after each run; dienow makes the thread
   * exit, and stopnow is set by stop and cleared by runList.
   */
  protected volatile boolean gonow = false;
  protected volatile boolean dienow = false;
  public    volatile boolean stopnow = false;

  public YoYoCaller caller;
  int contextnum;
  public LogoError errorobj = null;
  public Object ufunreturn = null;
  /**
   * Shared marker object; traceExit prints no result when handed it.
   */
  public static Object novalue = new Object();
  /**
   * Monitor the thread waits on and that runList and die notify; the thread also holds it for the
   * whole evaluation.
   */
  public Object runningp = new Object();
  /**
   * True from runList until the thread finishes the list; waitUntilDone polls it.
   */
  public volatile boolean runningnowp = false;

  public Context() {}
  /**
   * Each constructor that copies from another context shares its base, streams, caller and
   * UberContext, but gets its own locals, environment and thread.
   */
  public Context(Context c, String s) { this(Reader.read(s), c.base, c.out, c.err, c.log, c.caller, c.ub); }
  public Context(Context c, Object[] i) { this(i, c.base, c.out, c.err, c.log, c.caller, c.ub); }
  public Context(Context c) { this(null, c.base, c.out, c.err, c.log, c.caller, c.ub); }
  public Context(Context c, PrintWriter out, PrintWriter err) { this(null, c.base, out, err, err, c.caller, c.ub); }
  public Context(Context c, PrintWriter out, PrintWriter err, PrintWriter log) { this(null, c.base, out, err, log, c.caller, c.ub); }
  public Context(Context c, PrintWriter out, YoYoCaller who) { this(null, c.base, out, out, out, who, c.ub); }
  public Context(Object[] ilist, URL base, PrintWriter out, YoYoCaller who, UberContext ub) {
    this(ilist, base, out, out, out, who, ub);
  }

  public Context(Object[] ilist, URL base, PrintWriter out, PrintWriter err, PrintWriter log, YoYoCaller who, UberContext ub) {
    this.ilist = ilist;
    this.base = base;
    this.ub = ub;
    this.locals = new Locals();
    this.objenv = new YoYoObject();
    this.ufunenv = objenv;
    this.out = out;
    this.err = err;
    this.log = log;
    this.caller = who;
    ub.addContext(this);
    // The thread starts last and first waits, since gonow is still false.
    this.self = toObject();
    (new Thread(this)).start();
  }

  public YoYoObject getGlobalObj() {
    return ub.globalobj;
  }

  /**
   * The outer loop restarts the inner one after an exception is reported or an interrupt is
   * swallowed, so a failing list does not end the thread; only dienow returns, and the finally
   * unregisters from ub.
   */
  public void run() {
    try {
      do {
        try {
          do {
            if (dienow) {
              return;
            }
            synchronized (runningp) {
              // Waits only if no list was handed over, so a runList that set gonow before the
              // thread arrived is run at once rather than missed.
              if (!gonow && !dienow) {
                runningnowp = false;
                runningp.wait();
              }
              if (dienow) return;
              try {
                YoYo.evalExternal(this);
              } finally {
                gonow = false;
                runningnowp = false;
                if (caller != null)
                  caller.done(this);
              }
            }
          } while (true);
        } catch (InterruptedException ie) {
          // stop running
        } catch (Exception e) {
          err.println("uncaught exception in YoYo.Context:");
          e.printStackTrace(err);
          if (err != log) {
            log.println("uncaught exception in YoYo.Context:");
            e.printStackTrace(log);
          }
          System.out.println("uncaught exception in YoYo.Context:");
          e.printStackTrace(System.out);
        }
      } while (true);
    } finally {
      ub.removeContext(this);
    }
  }

  /**
   * Waits for any running list, then under the lock installs the new list at position 0, clears
   * stopnow and wakes the thread.
   */
  public void runList(Object[] i) {
    if (runningnowp)
      waitUntilDone();

    synchronized(runningp) {
      ilist = i;
      ilistposptr = 0;
      indent = 0;
      stopnow = false;
      gonow = true;
      runningnowp = true;
      runningp.notify();
    }
  }

  /**
   * Setting stopnow only requests the stop; the call then blocks until the running list ends.
   */
  public void stop() {
    stopnow = true;
    waitUntilDone();
  }

  /**
   * Polls every 250 ms instead of waiting on runningp, because the thread holds that monitor while
   * it evaluates; interrupts are ignored.
   */
  public void waitUntilDone() {
    while (runningnowp) {
      try {
        Thread.sleep(250);
      } catch (InterruptedException e) {}
    }
  }

  /**
   * The thread checks dienow at the top of its loop and around its wait for a list, which this
   * wakes.
   */
  public void die() {
    stop();
    // Set only after stop returns, so the current list ends before the thread is told to exit.
    dienow = true;
    synchronized (runningp) {
      runningp.notify();
    }
  }

  public String toString() {
    return "<YoYo Context #" + contextnum + ">";
  }

  /**
   * The self entry lets prim_runlist and prim_stop recover this context from the thread object.
   */
  public YoYoObject toObject() {
    YoYoObject obj = new YoYoObject();
    PrimStartup.dload("yoyo.Context", obj);
    obj.defineValue(YoYoObject.kindsym, "thread");
    obj.defineValue(Symbol.lookup("self"), this);
    return obj;
  }

  /**
   * Pairs of YoYo name and Java primitive: stop-thread maps to prim_stop, ask-thread to
   * prim_runlist.
   */
  public String[] methodList() {
    String[] output =  { "stop-thread", "prim_stop",
			   "ask-thread", "prim_runlist" };
    return output;
  }

  public String[] infixList() {
    return null;
  }

  public void prePrimCall(Primitive p, Object[]/* of Object */ arglist, Context c) {}
  public void postPrimCall(Primitive p, Context c) {}

  public static void prim_runlist(Object obj, /* thread */
				  Object list,
				  Context c) {
    ((Context) ((YoYoObject) obj).lookupValue(Symbol.lookup("self"))).runList(YoYo.aList(c, list));
  }

  public static void prim_stop(Object obj, /* thread */
			       Context c) {
    ((Context) ((YoYoObject) obj).lookupValue(Symbol.lookup("self"))).stop();
  }

  public boolean isRunning() {
    return runningnowp;
  }

  /**
   * Returns null past the end, so callers treat null as the end of the list; ilistPeek does the
   * same without advancing.
   */
  public final Object ilistNext() {
    if (ilistposptr < ilist.length) {
      return ilist[ilistposptr++];
    } else {
      return null;
    }
  }

  public final Object ilistPeek() {
    if (ilistposptr < ilist.length) {
      return ilist[ilistposptr];
    } else {
      return null;
    }
  }

  /**
   * Has no bounds check, but ilistNext and ilistPeek still return null after skipping past the
   * end.
   */
  public final void ilistSkip() {
    ilistposptr++;
  }

  public final void ilistSkipToEnd() {
    ilistposptr = ilist.length;
  }

  /**
   * Overwrites the instruction just consumed at ilistposptr - 1, so at least one instruction must
   * have been read first.
   */
  public final void setPrev(Object o) {
    // the instruction list itself serves as the lock
    synchronized(ilist) {
      // after an Ilist the value goes into the last slot
      if (ilist[ilistposptr - 1] instanceof Ilist) {
	ilist[ilist.length - 1] = o;
      } else {
	ilist[ilistposptr - 1] = o;
      }
    }
  }

  public void traceEnter(String name, Object/* of Object */[] arglist) {
    StringBuffer toprint = new StringBuffer();
    for (int i=0; i<indent; i++)
      toprint.append(' ');
    toprint.append("Calling ");
    toprint.append(name);
    StringBuffer args = new StringBuffer();
    int anyargs = 0;
    // Null and undefined arguments are skipped, so args a, undefined, b print " with args: a b ".
    for (int i=0; i<arglist.length; i++) {
      if (arglist[i] != null && arglist[i] != Pool.undefined) {
        anyargs++;
        args.append(YoYo.printToString(arglist[i]));
        args.append(' ');
      }
    }
    if (anyargs > 0) {
      if (anyargs > 1) {
        toprint.append(" with args: ");
      } else {
        toprint.append(" with arg: ");
      }
      toprint.append(args.toString());
    }
    err.println(toprint.toString());
    // Indent grows by 2 per call: the seventh nested call prints at column 12, then indent wraps
    // to 2 and indentlevel becomes 1.
    indent += 2;
    if (indent > 12) {
      indentlevel++;
      indent = 2;
    }
  }

  public void traceExit(String name, Object value) {
    // Reverses traceEnter's wrap: when a wrapped level falls to 0, indent returns to 12, so each
    // exit line lines up with its entry.
    indent -= 2;
    if (indentlevel > 0 && indent <= 0) {
      indentlevel--;
      indent = 12;
    }
    StringBuffer toprint = new StringBuffer();
    for (int i=0; i<indent; i++)
      toprint.append(' ');
    toprint.append("Returning from ");
    toprint.append(name);
    if (value != null && value != Pool.undefined && value != novalue) {
      toprint.append(" with result: ");
      toprint.append(YoYo.printToString(value));
    }
    err.println(toprint.toString());
  }

  public void traceThrow(String name, Throwable e) {
    indent -= 2;
    if (indentlevel > 0 && indent <= 0) {
      indentlevel--;
      indent = 12;
    }
    StringBuffer toprint = new StringBuffer();
    for (int i=0; i<indent; i++)
      toprint.append(' ');
    toprint.append("Abnormal exit from ");
    toprint.append(name);
    toprint.append(" because: ");
    if (e != null) {
      // A ThrowReturn is reported as its error type and value, and any other throwable by its
      // printed form.
      if (e instanceof ThrowReturn) {
        ThrowReturn tr = (ThrowReturn) e;
        toprint.append("Error: ");
        toprint.append(YoYo.printToString(tr.errortype));
        toprint.append(' ');
        toprint.append(YoYo.printToString(tr.value));
      } else {
        toprint.append(YoYo.printToString(e));
      }
    }
    err.println(toprint.toString());
  }

  public Vector/* of Function */ trace(Function f) {
    // Returns the shared vector itself.
    traced.insertElementAt(f, 0);
    return traced;
  }

  public Vector/* of Function */ untrace(Function f) {
    traced.removeElement(f);
    return traced;
  }

  /**
   * Calls untrace on each Function before clearing the vector.
   */
  public void untraceAll() {
    Enumeration e = traced.elements();
    while (e.hasMoreElements()) {
      Function f = (Function) e.nextElement();
      f.untrace();
    }
    traced.removeAllElements();
  }
}
