/*
 * Drives a JCommandCenter made by CommandCenterExample: Enter runs the current paragraph, and a
 * Ufun set as format input rewrites a line before it runs. The line runs away from the event
 * thread, so each test polls the text for up to five seconds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import yoyo.JCommandCenter;
import yoyo.PrimFile;
import yoyo.Symbol;
import yoyo.Ufun;

class CommandCenterExampleTest {
  @Test
  void enterRunsParagraphWithBulletAndInsertsOutputAfterIt() throws Exception {
    JCommandCenter jcc = CommandCenterExample.create(new File(".").toURI().toURL());
    // The 300000 steps of dotimes keep the run busy, so the check made inside invokeAndWait still
    // sees the bullet placed after the line; once the run ends, the bullet is gone and hi and ho
    // follow.
    String line = "dotimes [i 300000] [ignore i] print \"hi\" print \"ho\"";
    SwingUtilities.invokeAndWait(() -> {
      jcc.replaceSelection(line);
      jcc.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
        .actionPerformed(new ActionEvent(jcc, ActionEvent.ACTION_PERFORMED, ""));
      assertEquals(line + "\u00b7\n", jcc.getText());
    });
    for (int i = 0; i < 50 && !jcc.getText().equals(line + "\nhi\nho\n"); i++) Thread.sleep(100);
    assertEquals(line + "\nhi\nho\n", jcc.getText());
  }

  @Test
  void formatInputRewritesTheLineBeforeItRuns() throws Exception {
    JCommandCenter jcc = CommandCenterExample.create(new File(".").toURI().toURL());
    // fmt outputs print "hi" for the line hi, so running the rewritten line prints hi below it.
    PrimFile.loadFromString("to fmt line\noutput to-string [\"print \\\"\" line \"\\\"\"]\nend", false, jcc.c);
    jcc.setFormatInput((Ufun) jcc.c.getGlobalObj().lookupValue(Symbol.lookup("fmt")));
    SwingUtilities.invokeAndWait(() -> {
      jcc.replaceSelection("hi");
      // handlecr is called directly on the event thread instead of through the Enter key action.
      jcc.handlecr();
    });
    for (int i = 0; i < 50 && !jcc.getText().equals("hi\nhi\n"); i++) Thread.sleep(100);
    assertEquals("hi\nhi\n", jcc.getText());
  }
}
