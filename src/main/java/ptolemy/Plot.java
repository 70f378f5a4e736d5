package ptolemy;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.TreeMap;
import java.util.Vector;

import starlogo.LineWidget;

/**
 * A plot of datasets: _points holds a Vector of PlotPoint for each dataset, in the order the
 * points came. A connected point is joined to the point before it; each point can also have a
 * mark and a bar (from y 0, centred on its x). With a points persistence above 0 each dataset
 * keeps only that many of its latest points.
 */
public class Plot extends PlotBox {

  public Vector _points = new Vector();
  /**
   * Plot keeps type and num only for its users; copy passes num on.
   */
  public int type, num;
  boolean _connected = true, _marks, _bars;
  int _persistence;

  public void setConnected(boolean on) {
    _connected = on;
  }

  public boolean getConnected() {
    return _connected;
  }

  /** "none" draws no marks; any other style draws a dot at each point. */
  public void setMarksStyle(String style) {
    _marks = !style.equals("none");
    repaint();
  }

  public void setBars(boolean on) {
    _bars = on;
  }

  public void setPointsPersistence(int count) {
    _persistence = count;
  }

  /** The width of the dataset's bars in x units. */
  double _barWidth(int dataset) {
    // Subclasses may override this; HistoLive uses its bin width.
    return 0.5;
  }

  /** The point joins the one before it only when connected is asked and the plot connects. */
  public synchronized void addPoint(int dataset, double x, double y, boolean connected) {
    // Adds empty datasets up to the index, so datasets 0 to dataset all exist.
    while (_points.size() <= dataset) {
      _points.addElement(new Vector());
    }
    Vector pts = (Vector)_points.elementAt(dataset);
    PlotPoint pt = new PlotPoint();
    pt.x = x;
    pt.y = y;
    // The first point of a dataset is never connected.
    pt.connected = connected && _connected && pts.size() > 0;
    pts.addElement(pt);
    // A persistence of 0 or less keeps every point; otherwise the oldest are dropped. A new first
    // point may keep connected true, but _drawPlot skips it for i = 0.
    while (_persistence > 0 && pts.size() > _persistence) {
      pts.removeElementAt(0);
    }
    repaint();
  }

  public synchronized void clear(int dataset) {
    // An unknown dataset is left as it is.
    if (dataset < _points.size()) {
      ((Vector)_points.elementAt(dataset)).removeAllElements();
    }
    repaint();
  }

  public synchronized void clear(boolean format, boolean autoscaleX, boolean autoscaleY,
                                 boolean grid) {
    // Removes every dataset; addPoint makes them again.
    _points.removeAllElements();
    super.clear(format, autoscaleX, autoscaleY, grid);
  }

  /** Copies this plot's points and settings into plot, which is made for lw. */
  public synchronized void copy(LineWidget lw, Plot plot) {
    // The points are added after any plot already holds, as new PlotPoint objects.
    for (int d = 0; d < _points.size(); d++) {
      Vector pts = (Vector)_points.elementAt(d), copies = new Vector();
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint p = (PlotPoint)pts.elementAt(i), q = new PlotPoint();
        q.x = p.x;
        q.y = p.y;
        q.connected = p.connected;
        copies.addElement(q);
      }
      plot._points.addElement(copies);
    }
    plot._connected = _connected;
    plot._marks = _marks;
    plot._bars = _bars;
    plot._persistence = _persistence;
    plot.num = num;
    plot._title = _title;
    plot._preTitle = _preTitle;
    plot._xLabel = _xLabel;
    plot._yLabel = _yLabel;
    // Both range setters also repaint plot.
    plot.setXRange(_xMin, _xMax, _xFixed);
    plot.setYRange(_yMin, _yMax, _yFixed);
    plot._grid = _grid;
    plot._axes = _axes;
    plot._usecolor = _usecolor;
    // The colour arrays and tick maps are copied, so changes do not pass from one plot to the
    // other.
    plot._colors = _colors.clone();
    plot._slcolors = _slcolors.clone();
    plot._legends = new TreeMap<>(_legends);
    plot._xTicks = new TreeMap<>(_xTicks);
    plot._yTicks = new TreeMap<>(_yTicks);
  }

  synchronized double[] _extent() {
    double[] e = null;
    for (int d = 0; d < _points.size(); d++) {
      Vector pts = (Vector)_points.elementAt(d);
      // With bars, a point's x extent covers its bar: x = 1 and width 0.5 give 0.75 to 1.25.
      double half = _bars ? _barWidth(d) / 2 : 0;
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint p = (PlotPoint)pts.elementAt(i);
        if (e == null) {
          e = new double[] {p.x - half, p.x + half, p.y, p.y};
        }
        e[0] = Math.min(e[0], p.x - half);
        e[1] = Math.max(e[1], p.x + half);
        e[2] = Math.min(e[2], p.y);
        e[3] = Math.max(e[3], p.y);
      }
    }
    // bars stand on y 0, so 0 stays in sight
    if (e != null && _bars) {
      e[2] = Math.min(e[2], 0);
      e[3] = Math.max(e[3], 0);
    }
    // null when no dataset has a point.
    return e;
  }

  synchronized void _drawPlot(Graphics g, Rectangle r) {
    // The bar base is y 0, clamped to the y range: a range of 2 to 10 puts it at 2.
    int base = _py(Math.max(_yMin, Math.min(_yMax, 0)), r);
    for (int d = 0; d < _points.size(); d++) {
      Vector pts = (Vector)_points.elementAt(d);
      g.setColor(_color(d));
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint p = (PlotPoint)pts.elementAt(i);
        int x = _px(p.x, r), y = _py(p.y, r);
        if (i > 0 && p.connected) {
          PlotPoint q = (PlotPoint)pts.elementAt(i - 1);
          g.drawLine(_px(q.x, r), _py(q.y, r), x, y);
        }
        if (_marks) {
          // A 5 by 5 dot centred on the point.
          g.fillOval(x - 2, y - 2, 5, 5);
        }
        if (_bars) {
          int x0 = _px(p.x - _barWidth(d) / 2, r), x1 = _px(p.x + _barWidth(d) / 2, r);
          // Bars are at least 1 pixel wide with a 1 pixel gap; Math.abs lets negative bars go down
          // from the base.
          g.fillRect(x0, Math.min(y, base), Math.max(1, x1 - x0 - 1), Math.abs(y - base));
        }
      }
    }
  }
}
