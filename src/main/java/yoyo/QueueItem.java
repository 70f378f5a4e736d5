package yoyo;

import java.io.PrintWriter;

/**
 * A primitive object representing one queue item - an ilist to run, along with where
 * output and error messages should be directed, and the caller to report to.
 */
public class QueueItem {
  Object[] ilist;
  PrintWriter out;
  PrintWriter err;
  YoYoCaller caller;

  /**
   * The given references are stored as is; the ilist array is shared, not copied.
   */
  public QueueItem(Object[] ilist, PrintWriter out, PrintWriter err, YoYoCaller caller) {
    this.ilist = ilist; this.out = out; this.err = err; this.caller = caller;
  }

}
