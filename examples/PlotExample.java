import java.awt.Rectangle;

import javax.swing.JFrame;

import ptolemy.LineChart;
import starlogo.Application;
import starlogo.LineWidget;

/**
 * Does the host's part for one plot: makes a line widget on the interface panel and its chart,
 * of the type given (0 bars, 1 sequential line, 2 histogram, 3 points, 4 connected x-y points),
 * shows both and feeds the chart points until the run is stopped (Properties stops it).
 *
 * java -cp target/classes PlotExample [type]
 */
public class PlotExample {

  public static void main(String[] args) throws Exception {
    // Without an argument the chart type is 1; a word that is not a number throws
    // NumberFormatException.
    int type = args.length > 0 ? Integer.parseInt(args[0]) : 1;
    Application app = new Application();
    LineWidget lw = new LineWidget(app, 1, type, new Rectangle(10, 10, 260, 160));
    lw.sets.add("sine");
    lw.sets.add("cosine");
    LineChart lc = new LineChart(app, 1, 1, lw.sets, type, lw);
    lw.tbc = lc;
    lc.initWidgetPlot();
    lc.setPlotTitle("Waves");
    lc.addLegend(0, "sine");
    lc.addLegend(1, "cosine");
    if (type == 2) {
      lc.setBinWidth(0, 0.25);
      lc.setBinWidth(1, 0.5);
    } else {
      lc.setLineNum(2);
    }
    JFrame iface = new JFrame("Interface");
    iface.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    iface.add(app.iface);
    iface.setSize(290, 220);
    iface.setVisible(true);
    lc.setLocation(300, 0);
    lc.setVisible(true);
    for (int t = 0; lw.sl.running; t++) {
      // t counts steps, so t = 15 gives a = 1.5.
      double a = t / 10.0;
      if (type == 0) {
        lc.reset();
        // 1 + sin keeps each bar between 0 and 2.
        lc.addDataPoint(0, 1 + Math.sin(a));
        lc.addDataPoint(1, 1 + Math.cos(a));
      } else if (type == 1) {
        lc.addDataPoint(0, Math.sin(a));
        lc.addDataPoint(1, Math.cos(a));
      } else if (type == 2) {
        // 40 keys, each counted by its latest value
        lc.addHistoDataPointToHash(0, t % 40, Math.sin(a * 7.3), 40);
        // t % 40 cycles through keys 0 to 39, so t = 41 replaces the value of key 1.
        lc.addHistoDataPointToHash(1, t % 40, Math.cos(a * 3.1), 40);
      } else {
        // The radius grows with t, so both datasets spiral outwards.
        lc.addDataPoint(0, Math.sin(a) * t, Math.cos(a) * t);
        lc.addDataPoint(1, Math.cos(a) * t, Math.sin(a) * t);
      }
      app.iface.repaint();
      // 50 ms per step is about 20 steps a second.
      Thread.sleep(50);
    }
  }
}
