import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import yoyo.Context;
import yoyo.JCommandCenter;
import yoyo.UberContext;

/**
 * Puts a JCommandCenter in a window: Enter runs the paragraph under the caret, and files load
 * relative to the working directory. java -cp target/classes CommandCenterExample
 */
public class CommandCenterExample {
  /** A pane joined to a new user and a Context that writes to the pane and reports to it. */
  public static JCommandCenter create(URL base) {
    UberContext ub = new UberContext(base);
    JCommandCenter jcc = new JCommandCenter();
    // The pane's error stream is passed twice, so errors and reports both show in the pane.
    jcc.c = new Context(null, base, jcc.getOut(), jcc.getErr(), jcc.getErr(), jcc, ub);
    return jcc;
  }

  public static void main(String[] args) throws Exception {
    URL base = new File(System.getProperty("user.dir")).toURI().toURL();
    // base is worked out on the main thread; the Swing components are made on the event thread.
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("YoYo Command Center");
      // The scroll pane lets output grow past the window.
      frame.add(new JScrollPane(create(base)));
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setSize(600, 400);
      frame.setVisible(true);
    });
  }
}
