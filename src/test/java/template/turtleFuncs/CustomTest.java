/*
 * Checks Custom, the editor of a user procedure: save/load round trips of its title, buttons,
 * sliders and body text with quotes and backslashes, and how getBody indents and trims the text.
 * It also checks that finished() refuses an empty name through a modal error dialog.
 */
package template.turtleFuncs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class CustomTest {
  @Test
  void saveAndLoadRoundTrip() {
    // A fresh editor reports no change, and any of the edits below marks it changed.
    Custom c = new Custom(List.of("frogs"));
    assertFalse(c.isChanged());
    c.title.setText("my jump");
    c.addButton("u-my-jump");
    c.addSlider("height");
    c.body.setText("print \"up \\ down\"\nfd 1");
    assertTrue(c.isChanged());
    Custom d = new Custom(List.of("frogs"));
    assertTrue(d.load(c.save()));
    assertEquals(c.save(), d.save());
    assertEquals("my jump", d.title.getText());
    assertEquals(c.body.getText(), d.body.getText());
    assertEquals("u-my-jump", d.getButtonInfo()[0].lineToRun);
    assertEquals("height", d.getSliderInfo()[0].variable);
    assertEquals("u-my-jump", d.getCommand());
    // getBody indents each body line by two spaces and appends "end".
    assertEquals("  print \"up \\ down\"\n  fd 1\nend", d.getBody());
  }

  @Test
  void bodyDropsItsToLineAfterBlankLines() {
    Custom c = new Custom(List.of());
    // Trace: the two blank lines and the "to walk" line are dropped, "fd 1" is indented, and the
    // text stops at "end", so "ignored" never appears.
    c.body.setText("\n\n  to walk\nfd 1\nend\nignored");
    assertEquals("  fd 1\nend", c.getBody());
  }

  @Test
  void finishedRefusesAnEmptyNameWithAnErrorDialog() {
    Custom c = new Custom(List.of());
    String[] seen = new String[1];
    // finished() blocks on a modal dialog. This Swing timer runs on the event thread every 100 ms,
    // records the title of any showing dialog and disposes it, which lets finished() return.
    Timer closer = new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          seen[0] = ((JDialog) w).getTitle();
          w.dispose();
        }
    });
    closer.start();
    try {
      assertFalse(c.finished());
    } finally {
      closer.stop();
    }
    assertEquals("Naming error", seen[0]);
    c.title.setText("walk");
    assertTrue(c.finished());
  }
}
