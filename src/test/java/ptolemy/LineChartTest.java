/*
 * Builds LineChart objects wired to a LineWidget and checks them through the Plot's own point
 * vectors, through counts of red pixels in rendered images, and through modal dialogs answered
 * from a background thread. The tests cover chart types 0 to 4: sequential values, keyed points,
 * histogram bins, pen up and down, copies, export and print. Every window is disposed after each
 * test.
 */
package ptolemy;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import starlogo.Application;
import starlogo.LineWidget;
import starlogo.StarLogo;

class LineChartTest {

  Application app = new Application();
  LineWidget lw;

  @AfterEach
  void closeWindows() {
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  /** Makes a line widget and its chart the way the host joins them. */
  LineChart chart(int type) {
    lw = new LineWidget(app, 1, type, new Rectangle(0, 0, 200, 120));
    lw.sets.add("sheep");
    // lw.sets goes to the chart as its list of set names, so renaming a set through the chart
    // shows in lw.sets, as the first test checks.
    LineChart lc = new LineChart(app, 1, 1, lw.sets, type, lw);
    lw.tbc = lc;
    lc.initWidgetPlot();
    return lc;
  }

  static String points(PlotBox plot, int dataset) {
    StringBuilder s = new StringBuilder();
    // _points holds one Vector of PlotPoint for each dataset.
    Vector pts = (Vector)((Plot)plot)._points.elementAt(dataset);
    for (int i = 0; i < pts.size(); i++) {
      // "-" marks a point drawn joined to the one before
      PlotPoint p = (PlotPoint)pts.elementAt(i);
      // The first point never gets a dash, so "1.0,3.0-" is only possible from the second point
      // on.
      s.append(p.x).append(',').append(p.y).append(i > 0 && p.connected ? "-" : "").append(' ');
    }
    return s.toString().trim();
  }

  static int redPixels(BufferedImage image) {
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        // Counts only exact matches with Color.red, so the tests only ask for more than 50 such
        // pixels.
        n += image.getRGB(x, y) == Color.red.getRGB() ? 1 : 0;
      }
    }
    return n;
  }

  /** Fills the fields of the next modal dialog with texts and presses OK, once they are there. */
  static void answer(String... texts) {
    // The thread must start before the blocking invokeAndWait that opens the dialog; it spins
    // until a showing JDialog has an OK button and enough fields, then fills it on the event
    // thread.
    Thread t = new Thread(() -> {
      // A one-element array lets the lambda run by invokeAndWait set the flag the loop reads.
      boolean[] done = {false};
      while (!done[0]) {
        Thread.onSpinWait();
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            try {
              SwingUtilities.invokeAndWait(() -> done[0] = fill((JDialog)w, texts));
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    });
    // A daemon thread cannot keep the JVM alive if no dialog ever appears.
    t.setDaemon(true);
    t.start();
  }

  static boolean fill(JDialog dialog, String[] texts) {
    List<JTextField> fields = new ArrayList<>();
    List<AbstractButton> buttons = new ArrayList<>();
    collect(dialog, fields, buttons);
    AbstractButton ok = buttons.stream().filter(b -> b.getText().equals("OK")).findFirst().orElse(null);
    // Returning false keeps the thread polling while the dialog has not yet laid out its fields or
    // button.
    if (ok == null || fields.size() < texts.length) {
      return false;
    }
    for (int i = 0; i < texts.length; i++) {
      fields.get(i).setText(texts[i]);
    }
    ok.doClick();
    return true;
  }

  /**
   * JTextField and AbstractButton are Containers themselves, so they are tested before recursing;
   * fields are collected in depth-first component order.
   */
  static void collect(Container c, List<JTextField> fields, List<AbstractButton> buttons) {
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof JTextField) {
        fields.add((JTextField)k);
      } else if (k instanceof AbstractButton) {
        buttons.add((AbstractButton)k);
      } else if (k instanceof Container) {
        collect((Container)k, fields, buttons);
      }
    }
  }

  @Test
  void chartPlotsAndIsSetExportedAndPrinted(@TempDir Path dir) throws Exception {
    // Export writes picture.png and print writes a file named after the title, both into this
    // folder.
    StarLogo.folder = dir.toFile();
    LineChart lc = chart(1);
    lc.setVisible(true);
    lc.addDataPoint(0, 1);
    lc.addDataPoint(0, 3);
    lc.addDataPoint(0, 2);
    // Plain values get x = 0, 1, 2 in turn, and the same points appear in the frame plot and the
    // widget plot.
    assertEquals("0.0,1.0 1.0,3.0- 2.0,2.0-", points(lc.framePlot, 0));
    assertEquals(points(lc.framePlot, 0), points(lc.widgetPlot, 0));
    assertArrayEquals(new double[] {0, 2, 1, 3}, new double[] {lc.getXMin(), lc.getXMax(),
        lc.getYMin(), lc.getYMax()});
    assertTrue(redPixels((BufferedImage)lc.getWidgetImage()) > 50);

    // The three fields are the title, the x label and the y label, in that order.
    answer("Sheep", "time", "count");
    SwingUtilities.invokeAndWait(lc::_properties); // as the host's menu calls it
    assertEquals("Sheep", lc.getPlotTitle());
    assertEquals("time", lc.getFrameXLabel());
    assertEquals("count", lc.widgetPlot.getYLabel());
    assertTrue(app.project.changed);
    assertFalse(lw.sl.running);

    answer("wolves");
    SwingUtilities.invokeAndWait(lc::_data);
    assertEquals("wolves", lw.sets.get(0));
    assertEquals("wolves", lc.framePlot._legends.get(0));

    lc._exportImage();
    assertTrue(redPixels(ImageIO.read(new File(dir.toFile(), "picture.png"))) > 50);
    lc.print();
    assertTrue(redPixels(ImageIO.read(new File(dir.toFile(), "Sheep.png"))) > 50);
  }

  @Test
  void hashPointsAreReplacedAndRemovedByKey() {
    LineChart lc = chart(4);
    // Key 7 is used twice: its point (1,1) is dropped and (3,3) is added after key 8's point.
    lc.addDataPointToHash(0, 7, 1, 1);
    lc.addDataPointToHash(0, 8, 2, 2);
    lc.addDataPointToHash(0, 7, 3, 3);
    assertEquals("2.0,2.0 3.0,3.0-", points(lc.widgetPlot, 0));
    lc.removeLiveHashPoint(8);
    assertEquals("3.0,3.0", points(lc.framePlot, 0));
    // The pen's y is the y of dataset 0's last point, 3.
    assertEquals(3.0, lc.getPPYCor(0));
    // a key from before the reset erases nothing after it
    lc.reset();
    lc.addDataPointToHash(0, 9, 3, 3);
    lc.addDataPointToHash(0, 7, 5, 5);
    assertEquals("3.0,3.0 5.0,5.0-", points(lc.framePlot, 0));
  }

  @Test
  void penUpAndDownDisconnectAndConnect() {
    LineChart lc = chart(4);
    lc.addDataPoint(0, 1, 1);
    lc.addDataPoint(0, 2, 2);
    lc.ppu();
    lc.addDataPoint(0, 3, 3);
    // After ppu no point shows as connected, the earlier (2,2) included, and marks are on; after
    // ppd every point after the first is connected, (3,3) included, and marks are off.
    assertEquals("1.0,1.0 2.0,2.0 3.0,3.0", points(lc.framePlot, 0));
    assertTrue(((Plot)lc.framePlot)._marks);
    lc.ppd();
    lc.addDataPoint(0, 4, 4);
    assertEquals("1.0,1.0 2.0,2.0- 3.0,3.0- 4.0,4.0-", points(lc.widgetPlot, 0));
    assertFalse(((Plot)lc.widgetPlot)._marks);
    // points of type 3 stay apart
    LineChart points = chart(3);
    points.addDataPoint(0, 1, 1);
    points.addDataPoint(0, 2, 2);
    assertEquals("1.0,1.0 2.0,2.0", points(points.framePlot, 0));
  }

  @Test
  void sequentialValuesShareXAndResetStartsAgain() {
    LineChart lc = chart(1);
    // With two lines, values 1 to 5 get x 0, 0, 1, 1, 2; a persistence of 3 keeps the last three:
    // 3 and 4 at x 1, and 5 at x 2.
    lc.setLineNum(2);
    lc.setPointsPersistence(3);
    for (int i = 1; i <= 5; i++) {
      lc.addDataPoint(0, i);
    }
    assertEquals("1.0,3.0 1.0,4.0- 2.0,5.0-", points(lc.framePlot, 0));
    // With autoscale on, the next point puts xmax back to 2, since 6 pairs with 5 at x 2; with
    // autoscale off, the range set by hand stays at 100.
    lc.setXRange(0, 100);
    lc.addDataPoint(0, 6);
    assertEquals(2.0, lc.getXMax());
    lc.autoscaleX = false;
    lc.setXRange(0, 100);
    lc.addDataPoint(0, 7);
    assertEquals(100.0, lc.getXMax());
    lc.reset();
    assertEquals(0, ((Plot)lc.framePlot)._points.size());
    // reset restarts the x count at 0.
    lc.addDataPoint(0, 9);
    assertEquals("0.0,9.0", points(lc.widgetPlot, 0));
    // type 0 puts every value in dataset 1 at x = pen, as bars
    LineChart bars = chart(0);
    bars.addDataPoint(2, 5);
    assertEquals("2.0,5.0", points(bars.framePlot, 1));
    // One bar at x 2 gives an x range from 1.75 to 2.25 and a y range from 0 to 5.
    assertArrayEquals(new double[] {1.75, 2.25}, bars.getFrameXRange());
    assertArrayEquals(new double[] {0, 5}, bars.getFrameYRange());
  }

  @Test
  void histogramCountsEachKeysLatestValueInBins() {
    LineChart lc = chart(2);
    // With width 0.5, the values 0.1 and 0.4 fall in the bin centred at 0.25, so it counts 2, and
    // -0.2 falls in the bin centred at -0.25, so it counts 1.
    lc.setBinWidth(0, 0.5);
    lc.addHistoDataPointToHash(0, 1, 0.1, 3);
    lc.addHistoDataPointToHash(0, 2, 0.4, 3);
    lc.addHistoDataPointToHash(0, 3, -0.2, 3);
    assertEquals("-0.25,1.0 0.25,2.0", points(lc.framePlot, 0));
    // With key 3 removed and key 1 moved to 0.7, the bins at 0.25 (key 2) and 0.75 (key 1) each
    // count 1.
    lc.removeHistoHashPoint(3);
    lc.addHistoDataPointToHash(0, 1, 0.7, 3);
    assertEquals("0.25,1.0 0.75,1.0", points(lc.widgetPlot, 0));
    assertArrayEquals(new double[] {0, 1}, lc.getHistoXRange());
    // With width 1, both keys fall in the bin from 0 to 1, centred at 0.5, which counts 2;
    // getHistoNum still gives 3 after key 3 was removed.
    lc.setBinWidth(0, 1);
    assertEquals("0.5,2.0", points(lc.framePlot, 0));
    assertEquals(3, lc.getHistoNum());
    lc.reset();
    lc.addHistoDataPointToHash(0, 4, 0.2, 1);
    assertEquals("0.5,1.0", points(lc.framePlot, 0));
  }

  @Test
  void copyKeepsPointsAndSettingsApart() {
    LineChart lc = chart(4);
    lc.setPlotTitle("Sheep");
    lc.addDataPoint(0, 1, 1);
    lc.addDataPoint(0, 2, 2);
    lc.ppu();
    // The copy shows its frame plot as its first content component, takes the title and keeps pen
    // up, yet adding points to it leaves the original's points unchanged.
    LineChart copy = lc.copy(app, lw);
    assertSame(copy.framePlot, copy.getContentPane().getComponent(0));
    assertEquals("Sheep", copy.getTitle());
    copy.addDataPoint(0, 3, 3);
    assertEquals("1.0,1.0 2.0,2.0 3.0,3.0", points(copy.framePlot, 0));
    assertEquals("1.0,1.0 2.0,2.0", points(lc.framePlot, 0));

    LineChart histo = chart(2);
    histo.addHistoDataPointToHash(0, 1, 0.5, 2);
    LineChart histoCopy = histo.copy(app, lw);
    // The histogram copy counts its own keys: the copy's bin counts 2 while the original's stays
    // at 1.
    histoCopy.addHistoDataPointToHash(0, 2, 0.6, 2);
    assertEquals("0.5,2.0", points(histoCopy.widgetPlot, 0));
    assertEquals("0.5,1.0", points(histo.widgetPlot, 0));
  }
}
