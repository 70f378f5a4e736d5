package yoyo;

import java.io.Writer;

/**
 * Appends what is written to the listener's text from the writing thread itself, without waiting
 * for the event thread, which may be held until the run ends.
 */
public class NTEStream extends Writer {
  Listener listener;

  public NTEStream(Listener listener) {
    this.listener = listener;
  }

  public void write(char[] cbuf, int off, int len) {
    listener.append(new String(cbuf, off, len));
    // Moving the caret to the end keeps the newest output in view.
    listener.setCaretPosition(listener.getText().length());
  }

  /**
   * Each write is appended at once, so there is nothing to flush.
   */
  public void flush() { }

  public void close() { }
}
