/*
 * Starts applets through AppletHost with a code base in a temporary folder that holds a boot file
 * defining greet. One test captures standard output while TopApplet loads that file and runs a
 * line. The other reads the CCApplet's first component as a text area, then types a line into it
 * and sends Enter to its first key listener.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppletHostTest {
  @TempDir Path dir;

  URL codeBase() throws Exception {
    // The file is written as boot.yoyo but the parameter says file=boot, so the tests expect the
    // applet to find it by the bare name.
    Files.writeString(dir.resolve("boot.yoyo"), "to greet name\nprint to-string [\"Hello, \" :name \"!\"]\nend\n");
    return dir.toUri().toURL();
  }

  static void waitFor(TextArea t, String s) throws InterruptedException {
    // Polls at most 50 times, 100 ms apart, and returns quietly on timeout so that the following
    // assertion reports the text it saw.
    for (int i = 0; i < 50 && !t.getText().contains(s); i++) Thread.sleep(100);
  }

  @Test
  void topAppletLoadsBootFileByBareNameAndRunsLine() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stream flushes on each write, and the old stream is put back in finally, so a failing
    // start cannot leave System.out redirected.
    System.setOut(new PrintStream(bytes, true));
    try {
      AppletHost.start(codeBase(), new String[] {"yoyo.TopApplet", "file=boot", "run=greet \"World\""});
    } finally {
      System.setOut(old);
    }
    assertTrue(bytes.toString().contains("Hello, World!"), bytes.toString());
  }

  @Test
  void ccAppletRunsLineInItsListenerAndTypedLinesOnEnter() throws Exception {
    Applet applet = AppletHost.start(codeBase(), new String[] {"yoyo.CCApplet", "file=boot", "run=greet \"World\""});
    TextArea listener = (TextArea) applet.getComponent(0);
    waitFor(listener, "Welcome to YoYo!");
    assertTrue(listener.getText().contains("Hello, World!\n"), listener.getText());
    assertTrue(listener.getText().contains("Welcome to YoYo!\n"), listener.getText());

    listener.append("greet \"you\"");
    listener.setCaretPosition(listener.getText().length());
    KeyEvent enter = new KeyEvent(listener, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
    listener.getKeyListeners()[0].keyPressed(enter);
    waitFor(listener, "Hello, you!");
    // endsWith checks that the typed line gets its newline and that its output follows directly
    // after it.
    assertTrue(listener.getText().endsWith("greet \"you\"\nHello, you!\n"), listener.getText());
  }
}
