package yoyo;

import java.awt.TextArea;

/**
 * The listener: a text area whose lines are run in its Context.
 */
public class Listener extends TextArea implements YoYoCaller {
  public Context c;

  public Listener() {
    super("", 24, 80, SCROLLBARS_VERTICAL_ONLY);
  }

  /**
   * Runs the line under the caret. On the last line the caret first moves to a new last line, so
   * the output follows the line.
   */
  public void handlecr() {
    String text = getText();
    int pos = getCaretPosition();
    // At the start of the text lastIndexOf gives -1, so start is 0.
    int start = text.lastIndexOf('\n', pos - 1) + 1;
    int end = text.indexOf('\n', pos);
    if (end == -1) {
      end = text.length();
      // The newline is added before the run, so output comes after the line.
      append("\n");
      setCaretPosition(end + 1);
    }
    runLine(text.substring(start, end));
  }

  public void runLine(String s) {
    c.runList(Reader.read(s));
  }

  /**
   * Nothing is done when a run ends.
   */
  public void done(Context c) { }
}
