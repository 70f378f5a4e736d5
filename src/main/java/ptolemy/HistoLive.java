package ptolemy;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import starlogo.Application;
import starlogo.LineWidget;

/**
 * A live histogram. Each dataset keeps the latest value of every key, counts the values in bins
 * of the dataset's width (bin i holds the values from i * width up to (i + 1) * width) and shows
 * each bin's count as a bar over the bin.
 */
public class HistoLive extends Plot {

  public double time;
  // dataset to {key to its latest value}, and dataset to bin width (1 when none is set)
  HashMap<Integer, HashMap<Integer, Double>> _values = new HashMap<>();
  HashMap<Integer, Double> _widths = new HashMap<>();

  /**
   * app is not used here; the size comes from lw.
   */
  public HistoLive(Application app, LineWidget lw, int theType) {
    setupLineWidget(lw);
    type = theType;
    num = 1;
    // Each bin is drawn as a bar, and the bars are not joined.
    setBars(true);
    setConnected(false);
  }

  public PlotBox copy(Application app, LineWidget lw) {
    HistoLive h = new HistoLive(app, lw, type);
    // super.copy copies the points and settings; the latest values are copied per dataset, so the
    // two plots change apart.
    super.copy(lw, h);
    for (Map.Entry<Integer, HashMap<Integer, Double>> e : _values.entrySet()) {
      h._values.put(e.getKey(), new HashMap<>(e.getValue()));
    }
    h._widths.putAll(_widths);
    h.time = time;
    return h;
  }

  void setNum(int num) {
    this.num = num;
  }

  /** y becomes key's value in the dataset; num, the number of keys counted, is kept in num. */
  public synchronized void addDataPointToHash(int dataset, int key, double y, int num) {
    // A key seen again replaces its old value, so each key is counted once.
    _values.computeIfAbsent(dataset, d -> new HashMap<>()).put(key, y);
    this.num = num;
    // The whole dataset is binned again on every point.
    _bin(dataset);
  }

  /** The key is removed from every dataset that holds it. */
  public synchronized void removeHashPoint(int key) {
    for (Map.Entry<Integer, HashMap<Integer, Double>> e : _values.entrySet()) {
      // Only datasets that held the key are binned again.
      if (e.getValue().remove(key) != null) {
        _bin(e.getKey());
      }
    }
  }

  public synchronized void setBinWidth(int dataset, double width) {
    _widths.put(dataset, width);
    _bin(dataset);
  }

  double _barWidth(int dataset) {
    // Bars are as wide as their bin, where Plot uses 0.5.
    return _widths.getOrDefault(dataset, 1.0);
  }

  public synchronized void clear(boolean format, boolean autoscaleX, boolean autoscaleY,
                                 boolean grid) {
    // The values go first, so nothing rebuilds the old bins; bin widths are kept.
    _values.clear();
    super.clear(format, autoscaleX, autoscaleY, grid);
  }

  /** Replaces the dataset's points by one point per bin: x its middle, y its count. */
  private void _bin(int dataset) {
    double w = _barWidth(dataset);
    // Sorted by bin number, so the points are added from left to right.
    TreeMap<Long, Integer> counts = new TreeMap<>();
    for (double v : _values.getOrDefault(dataset, new HashMap<>()).values()) {
      // Math.floor also sends negatives down: v = 0.6 and w = 0.25 give bin 2, and v = -0.1 gives
      // bin -1.
      counts.merge((long)Math.floor(v / w), 1, Integer::sum);
    }
    // This is Plot.clear(int), which empties this one dataset.
    clear(dataset);
    for (Map.Entry<Long, Integer> e : counts.entrySet()) {
      // Bin 2 of width 0.25 gives a bar at x 0.625. false keeps the bars unjoined.
      addPoint(dataset, (e.getKey() + 0.5) * w, e.getValue(), false);
    }
  }
}
