/*
 * Provides a Swing console for a Context. Pressing Enter takes the caret's line, appends a bullet
 * marker and sends the line to the context, optionally rewritten first by a YoYo function. Output
 * from the context is buffered by a writer whose flush posts an insertion to the event thread, so
 * printed text lands below the running line. When the context finishes, done removes the bullet on
 * the event thread. Typed text uses the bold style and output the plain one.
 */
package yoyo;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TextAction;

public class JCommandCenter extends JTextPane implements YoYoCaller {
  public Context c;
  public Ufun formatInput;
  String bullet = "\u00b7";
  /**
   * Tracks the character just before the bullet; while it is null, output goes to the end of the
   * document.
   */
  Position bulletPosition;
  Position outputEnd; // the last character that the running line has printed
  PrintWriter out;
  PrintWriter err;
  protected static Font LISTENER_FONT = new Font("Monospaced", Font.PLAIN, 12);
  Style boldon;
  SimpleAttributeSet boldoff;
  protected Keymap km;

  public JCommandCenter() {
    super(new DefaultStyledDocument());
    setCaretPosition(0);
    setMargin(new Insets(5, 5, 5, 5));
    // A yoyo.listener.font system property, if set, overrides the default font.
    LISTENER_FONT = Font.getFont("yoyo.listener.font", LISTENER_FONT);
    setFont(LISTENER_FONT);
    boldoff = new SimpleAttributeSet();
    StyleConstants.setBold(boldoff, false);
    boldon =
      addStyle(
	       "normal bold",
	       StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
    StyleConstants.setBold(boldon, true);
    // A child of the current keymap, so only Enter is rebound, to handlecr.
    km = addKeymap("Command Center", getKeymap());
    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    Action act =
      new TextAction("Enter") {
	public void actionPerformed(ActionEvent e) {
	  handlecr();
	}
      };
    km.addActionForKeyStroke(ks, act);
    setKeymap(km);
  }

  /**
   * Handles typing and pasting so new text goes in with bold input attributes; a non-editable pane
   * beeps instead.
   */
  public void replaceSelection(String content) {
    if (!isEditable()) {
      getToolkit().beep();
      return;
    }
    Document doc = getStyledDocument();
    if (doc != null) {
      try {
	Caret caret = getCaret();
	int p0 = Math.min(caret.getDot(), caret.getMark());
	int p1 = Math.max(caret.getDot(), caret.getMark());
	if (p0 != p1) {
	  doc.remove(p0, p1 - p0);
	}
	if (content != null && content.length() > 0) {
	  setCharacterAttributes(boldon, false);
	  doc.insertString(p0, content, getInputAttributes());
	}
      } catch (BadLocationException e) {
	getToolkit().beep();
      }
    }
  }

  /**
   * Sends the caret's line without its newline; if text is selected, Enter only replaces the
   * selection with a newline, and a blank line runs nothing.
   */
  public void handlecr() {
    Element para = getStyledDocument().getParagraphElement(getCaretPosition());
    int start = para.getStartOffset();
    int len = para.getEndOffset() - start;
    int end = (start + len) - 1; // trailing newline
    try {
      String torun = getStyledDocument().getText(start, end - start);
      Caret caret = getCaret();
      int p0 = caret.getDot();
      int p1 = caret.getMark();
      if (p0 != p1) {
	replaceSelection("\n");
	return;
      }
      if (!torun.trim().equals("")) {
	// For line "fd 10" at offset 0, end is 5, this Position tracks offset 4, and the bullet goes
	// in at 5; the Position follows later edits, so done finds the bullet one past it.
	bulletPosition = getStyledDocument().createPosition(end - 1);
	outputEnd = null;
	getStyledDocument().insertString(end, bullet, boldoff);
	// On the last line a newline is added after the bullet; otherwise end + 2 skips the bullet and
	// the existing newline.
	if ((end) == getStyledDocument().getLength() - 1)
	  replaceSelection("\n");
	else
	  setCaretPosition(end + 2);
	runLine(torun);
      }
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }

  /**
   * With a formatInput function set, the function gets the line as its one argument; it must
   * return a string to read or an array to run.
   */
  public void runLine(String torun) {
    if (formatInput == null) {
      c.runList(Reader.read(torun));
    } else {
      Object ilist[] = Reader.read("");
      Object lineToRun = null;
      Object[] formatArgs = new Object[] { torun };
      // The call borrows the context's nargs and instruction list, so both are saved here and
      // restored in the finally.
      int oldnargs = c.nargs;
      Object[] oldilist = c.ilist;
      int oldilistposptr = c.ilistposptr;
      try {
	c.ilist = ilist;
	c.ilistposptr = 0;
	c.nargs = 1;
	lineToRun = YoYo.evalFunction(formatInput.name, formatInput, c.getGlobalObj(), formatArgs, c);
      } finally {
	c.nargs = oldnargs;
	c.ilist = oldilist;
	c.ilistposptr = oldilistposptr;
      }
      if (lineToRun instanceof String) {
	c.runList(Reader.read((String) lineToRun));
      } else if (lineToRun instanceof Object[]) {
	c.runList((Object[]) lineToRun);
      } else {
	LogoError.error(
			"The output from listener-function: "
			+ YoYo.printToString(lineToRun)
			+ ","
			+ LogoError.NOT_STRING);
      }
    }
  }

  public void done(Context c) {
    // The context calls this on its own thread: run it on the event thread, after the output
    // that the writer has already posted there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
	  public void run() { done(c); }
	});
      return;
    }
    if (bulletPosition != null) {
      try {
	// The caret is kept as a Position so it shifts back when the bullet is removed; a selection is
	// shifted back by one by hand below.
	Position cursor = getStyledDocument().createPosition(getCaretPosition());
	int bulletOffset = bulletPosition.getOffset() + 1;
	try {
	  getStyledDocument().remove(bulletOffset, 1);
	} catch (BadLocationException e) {
	  getStyledDocument().remove(bulletOffset, 0);
	}
	Caret caret = getCaret();
	int p0 = caret.getDot();
	int p1 = caret.getMark();
	if (p0 == p1) {
	  setCaretPosition(cursor.getOffset());
	} else {
	  caret.setDot(p1 - 1);
	  caret.moveDot(p0 - 1);
	}
	bulletPosition = null;
      } catch (BadLocationException e) {
	e.printStackTrace();
      }
    }
  }

  public void setFormatInput(Ufun x) {
    this.formatInput = x;
  }

  /**
   * Created lazily; the out and err writers are separate, and both insert into this pane.
   */
  public PrintWriter getOut() {
    if (out == null)
      out = new PrintWriter(new CommandCenterWriter(), true);
    return out;
  }

  public PrintWriter getErr() {
    if (err == null)
      err = new PrintWriter(new CommandCenterWriter(), true);
    return err;
  }

  public void flush() {
    getOut().flush();
  }

  /**
   * write only appends to a buffer under the Writer lock; text reaches the document when flush
   * runs, which the autoflushing PrintWriters trigger on println.
   */
  private class CommandCenterWriter extends Writer {
    StringBuffer buf = new StringBuffer(1024);
    StringBuffer flushingBuf;

    public void close() throws IOException {
      flush();
    }

    public void flush() throws IOException {
      if (buf.length() == 0)
	return;
      // swap buffers
      flushingBuf = buf;
      // Swaps in a fresh buffer, so writes can continue while the old contents wait on the event
      // thread.
      buf = new StringBuffer(buf.capacity());
      final StringBuffer toInsert = flushingBuf;
      SwingUtilities.invokeLater(
				 new Runnable() {
				   public void run() {
				     try {
				       int location = getStyledDocument().getLength();
				       if (bulletPosition != null)
					 location = (outputEnd == null) ? bulletPosition.getOffset() + 3 : outputEnd.getOffset() + 1;
				       getStyledDocument().insertString(
									location,
									toInsert.toString(),
									boldoff);
				       outputEnd = getStyledDocument().createPosition(location + toInsert.length() - 1);
				       // Leaves the inserted text selected from its second character to its end.
				       setCaretPosition(location+1);
				       moveCaretPosition(location + toInsert.length());
				     } catch (BadLocationException e) {
				       e.printStackTrace();
				     }
				   }
				 });
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
      synchronized (lock) {
	buf.append(cbuf, off, len);
      }
    }
  }
}
