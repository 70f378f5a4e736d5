/*
 * Extends Context so that instruction lists queue up instead of replacing one another. enqueue
 * appends an item carrying a list, output streams and a caller, and wakes the thread if it is
 * idle. run takes items in order and evaluates each with that item's out, err and caller
 * installed, then puts the saved ones back. queuelock guards the queue and emptyqueue, which says
 * whether items are waiting.
 */
package yoyo;

import java.io.PrintWriter;
import java.util.Vector;

public
class EnqueueContext extends Context {
  Vector queue = new Vector();
  boolean emptyqueue = true;
  Object queuelock = new Object();

  public EnqueueContext(Context c) { super(c); }
  public EnqueueContext(Context c, PrintWriter out, PrintWriter err) { super(c, out, err); }
  public EnqueueContext(Context c, PrintWriter out, PrintWriter err, PrintWriter log) { super(c, out, err, log); }

  public void enqueue(Object[] ilist, PrintWriter out, PrintWriter err, YoYoCaller caller) {
    synchronized(queuelock) {
      queue.addElement(new QueueItem(ilist, out, err, caller));
      // Only the first item after the queue empties needs a wake-up; while a list runs, the thread
      // takes the next item itself once it finishes.
      if (emptyqueue)
	if (runningnowp) {
	  emptyqueue = false;
	} else {
	  synchronized (runningp) {
	    emptyqueue = false;
	    runningnowp = true;
	    runningp.notify();
	  }
	}
    }
  }

  /**
   * Removes the oldest item and sets emptyqueue once the last one is taken.
   */
  public QueueItem dequeue() {
    try {
      QueueItem q;
      synchronized (queuelock) {
	if (queue.isEmpty())
	  return null;
	q = (QueueItem) queue.elementAt(0);
	queue.removeElementAt(0);
	if (queue.isEmpty())
	  emptyqueue = true;
      }
      return q;
    } catch (NullPointerException e) {
      return null;
    }
  }

  public void run() {
    PrintWriter oldout = out;
    PrintWriter olderr = err;
    YoYoCaller oldcaller = caller;

    try {
      do {
	try {
	  do {
	    if (dienow) {
	      return;
	    }
	    synchronized (runningp) {
	      // Waits only when nothing is queued; enqueue clears emptyqueue before notifying.
	      if (emptyqueue) {
		runningnowp = false;
		runningp.wait();
	      }
	      QueueItem q = dequeue();
	      if (q != null) {
		ilist = q.ilist;
		ilistposptr = 0;
                oldout = out;
		out = q.out;
                err = q.err;
                oldcaller = caller;
		caller = q.caller;
		stopnow = false;
		gonow = true;
	      }
              try {
                YoYo.evalExternal(this);
              } finally {
		gonow = false;
                if (caller != null)
                  caller.done(this);
                out = oldout;
                err = olderr;
                caller = oldcaller;
              }
	    }
	  } while (true);
	} catch (NullPointerException npe) {
	  // stop running
	} catch (Exception e) {
	  err.println("uncaught exception in EnqueueContext:");
	  e.printStackTrace(err);
	  if (log != err) {
	    log.println("uncaught exception in EnqueueContext:");
	    e.printStackTrace(log);
	  }
	  System.out.println("uncaught exception in EnqueueContext:");
	  e.printStackTrace();
	}
      } while (true);
    } finally {
      ub.removeContext(this);
    }
  }

  /**
   * Waits for any running list, then queues the new one with the current out, err and caller.
   */
  public void runList(Object[] i) {
    if (runningnowp)
      waitUntilDone();
    enqueue(i, out, err, caller);
  }
}
