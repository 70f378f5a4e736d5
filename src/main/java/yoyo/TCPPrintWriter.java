package yoyo;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A PrintWriter for a socket: lines end with CR LF.
 */
public class TCPPrintWriter extends PrintWriter {
  /**
   * Kept here because PrintWriter does not expose its own flag.
   */
  boolean autoFlush;

  public TCPPrintWriter(OutputStream out, boolean autoFlush) {
    super(out, autoFlush);
    this.autoFlush = autoFlush;
  }

  public void println() {
    // Replaces the platform line separator, so every system sends the same ending.
    print("\r\n");
    if (autoFlush) flush();
  }
}
