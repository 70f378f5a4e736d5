package ptolemy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;

import starlogo.LineWidget;

/**
 * The plot panel: a title with its prefix, axis labels, ticks, grid, legends and axes around the
 * area where a subclass draws its data. Each range is fixed, or fitted to the data by fillPlot.
 * Every paint goes through an off-screen image, which keeps the last picture drawn.
 */
public abstract class PlotBox extends JPanel {

  /**
   * Dataset 10 takes red again, as _color uses dataset % 10.
   */
  public Color[] _colors = {Color.red, Color.blue, new Color(0, 150, 0), Color.magenta,
      Color.orange, Color.cyan, Color.pink, Color.gray, new Color(140, 70, 0), Color.black};
  // the host's colour number of each dataset, kept beside _colors
  public int[] _slcolors = new int[_colors.length];
  String _title = "", _preTitle = "", _xLabel = "", _yLabel = "";
  /**
   * Until set or fitted, both ranges are 0 to 10.
   */
  double _xMin = 0, _xMax = 10, _yMin = 0, _yMax = 10;
  boolean _xFixed, _yFixed, _grid, _axes = true, _usecolor = true;
  TreeMap<Integer, String> _legends = new TreeMap<>();
  TreeMap<Double, String> _xTicks = new TreeMap<>(), _yTicks = new TreeMap<>();
  private BufferedImage _buffer;
  private JButton _fill = new JButton("Fill");

  public PlotBox() {
    // FlowLayout.RIGHT puts the Fill button at the top right.
    super(new FlowLayout(FlowLayout.RIGHT));
    setBackground(Color.white);
    // the Fill button fits both ranges to the data once, fixed or not
    _fill.addActionListener(e -> _fit(true, true));
    // Hidden until setButtons(true).
    _fill.setVisible(false);
    add(_fill);
  }

  /** The extent of the data as {xmin, xmax, ymin, ymax}, or null when there is none. */
  abstract double[] _extent();

  /** Draws the data, mapped into area by _px and _py. */
  abstract void _drawPlot(Graphics g, Rectangle area);

  public void setupLineWidget(LineWidget lw) {
    setSize(lw.position.width, lw.position.height);
  }

  public void setButtons(boolean visible) {
    _fill.setVisible(visible);
  }

  public void setTitle(String title, String preTitle) {
    _title = title;
    _preTitle = preTitle;
    repaint();
  }

  /** The title without its prefix. */
  public String getTitle() {
    return _title;
  }

  public void setXLabel(String label) {
    _xLabel = label;
    repaint();
  }

  public void setYLabel(String label) {
    _yLabel = label;
    repaint();
  }

  public String getXLabel() {
    return _xLabel;
  }

  public String getYLabel() {
    return _yLabel;
  }

  /** A fixed range stays as it is when fillPlot runs. */
  public void setXRange(double min, double max, boolean fixed) {
    _xFixed = fixed;
    // explicitXRange sets the values and repaints.
    explicitXRange(min, max);
  }

  public void setYRange(double min, double max, boolean fixed) {
    _yFixed = fixed;
    _yMin = min;
    _yMax = max;
    repaint();
  }

  /** Sets the x range and leaves it fixed or not as it was. */
  public void explicitXRange(double min, double max) {
    _xMin = min;
    _xMax = max;
    repaint();
  }

  public double[] getXRange() {
    return new double[] {_xMin, _xMax};
  }

  public double[] getYRange() {
    return new double[] {_yMin, _yMax};
  }

  public void setGrid(boolean grid) {
    _grid = grid;
    repaint();
  }

  public boolean getGrid() {
    return _grid;
  }

  public void setAxes(boolean axes) {
    _axes = axes;
  }

  /** Without colour every dataset is drawn in black. */
  public void setColor(boolean useColor) {
    _usecolor = useColor;
  }

  public void addLegend(int dataset, String legend) {
    _legends.put(dataset, legend);
    repaint();
  }

  public void clearLegend() {
    _legends.clear();
    repaint();
  }

  /** Once an axis has ticks of its own, only those are drawn on it. */
  public void addXTick(String label, double position) {
    // A tick at a position already used replaces its label. Neither tick setter repaints.
    _xTicks.put(position, label);
  }

  public void addYTick(String label, double position) {
    _yTicks.put(position, label);
  }

  /**
   * Clears the format too (title, labels, legends) when format is true; an axis that autoscales
   * is no longer fixed.
   */
  public void clear(boolean format, boolean autoscaleX, boolean autoscaleY, boolean grid) {
    if (format) {
      // The title prefix is kept.
      _title = _xLabel = _yLabel = "";
      _legends.clear();
    }
    _xFixed = !autoscaleX;
    _yFixed = !autoscaleY;
    _grid = grid;
    repaint();
  }

  public void fillPlot() {
    // Fixed axes stay as they are.
    _fit(!_xFixed, !_yFixed);
  }

  public void fillPlotX() {
    _fit(!_xFixed, false);
  }

  public void fillPlotY() {
    _fit(false, !_yFixed);
  }

  private void _fit(boolean x, boolean y) {
    double[] e = _extent();
    if (e == null) {
      return;
    }
    // a single value is given a span of 2 around it
    if (x) {
      // All x at 3 gives the range 2 to 4.
      _xMin = e[0] < e[1] ? e[0] : e[0] - 1;
      _xMax = e[0] < e[1] ? e[1] : e[1] + 1;
    }
    if (y) {
      _yMin = e[2] < e[3] ? e[2] : e[2] - 1;
      _yMax = e[2] < e[3] ? e[3] : e[3] + 1;
    }
    repaint();
  }

  /** The plot can be drawn at any size, so the least it needs is the size it has. */
  public Dimension getMinimumSize() {
    return getSize();
  }

  Color _color(int dataset) {
    // Datasets past the array reuse the colours in turn.
    return _usecolor ? _colors[dataset % _colors.length] : Color.black;
  }

  int _px(double x, Rectangle r) {
    // x range 0 to 10, r.x = 50 and width 200 put x = 2.5 at pixel 100.
    return r.x + (int)Math.round((x - _xMin) * r.width / (_xMax - _xMin));
  }

  int _py(double y, Rectangle r) {
    // Screen y grows downwards, so _yMin maps to the bottom edge, r.y + r.height.
    return r.y + r.height - (int)Math.round((y - _yMin) * r.height / (_yMax - _yMin));
  }

  /** Draws the plot afresh into the off-screen image and returns it. */
  public synchronized Image getOffscreenBuffer() {
    // BufferedImage throws on a zero size, so each side is at least 1 pixel.
    int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
    // The image is kept while the panel size stays the same.
    if (_buffer == null || _buffer.getWidth() != w || _buffer.getHeight() != h) {
      _buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    }
    Graphics g = _buffer.createGraphics();
    // The font matches the panel's, so measured text fits what is drawn.
    g.setFont(getFont());
    paintNoBuffer(g);
    g.dispose();
    return _buffer;
  }

  // Held until the picture is copied, so a paint on another thread cannot redraw it meanwhile.
  protected synchronized void paintComponent(Graphics g) {
    g.drawImage(getOffscreenBuffer(), 0, 0, null);
  }

  /** Draws the whole plot straight onto g at this panel's size. */
  public synchronized void paintNoBuffer(Graphics g) {
    int w = getWidth(), h = getHeight();
    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    g.setColor(Color.black);
    FontMetrics fm = g.getFontMetrics();
    // bottom leaves a line for the x tick labels.
    int fh = fm.getHeight(), asc = fm.getAscent(), top = 4, bottom = h - fh - 6;
    if (_title.length() > 0) {
      String t = _preTitle + _title;
      g.drawString(t, (w - fm.stringWidth(t)) / 2, top + asc);
      top += fh;
    }
    if (_yLabel.length() > 0) {
      g.drawString(_yLabel, 4, top + asc);
      top += fh;
    }
    if (_xLabel.length() > 0) {
      bottom -= fh;
    }
    // The y ticks come first, since the widest label sets the left margin.
    Map<Double, String> yt = _ticks(_yTicks, _yMin, _yMax, bottom - top);
    int left = 6, right = w - 8;
    for (String s : yt.values()) {
      left = Math.max(left, fm.stringWidth(s) + 8);
    }
    for (String s : _legends.values()) {
      // 24 pixels hold the gap, the colour square and the space before the text: text at right +
      // 20 ends 4 pixels from the edge.
      right = Math.min(right, w - fm.stringWidth(s) - 24);
    }
    Rectangle r = new Rectangle(left, top + asc / 2, right - left, bottom - top - asc / 2);
    // With no room for the area, only the title and y label are drawn.
    if (r.width <= 0 || r.height <= 0) {
      return;
    }
    for (Map.Entry<Double, String> e : _ticks(_xTicks, _xMin, _xMax, r.width).entrySet()) {
      int x = _px(e.getKey(), r);
      // Ticks outside the range are skipped, own ticks included.
      if (x >= r.x && x <= r.x + r.width) {
        _tick(g, x, r.y, x, r.y + r.height);
        g.drawString(e.getValue(), x - fm.stringWidth(e.getValue()) / 2, r.y + r.height + asc + 2);
      }
    }
    for (Map.Entry<Double, String> e : yt.entrySet()) {
      int y = _py(e.getKey(), r);
      if (y >= r.y && y <= r.y + r.height) {
        _tick(g, r.x + r.width, y, r.x, y);
        g.drawString(e.getValue(), r.x - fm.stringWidth(e.getValue()) - 4, y + asc / 2 - 1);
      }
    }
    if (_axes) {
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    if (_xLabel.length() > 0) {
      g.drawString(_xLabel, r.x + (r.width - fm.stringWidth(_xLabel)) / 2, h - 4 - fm.getDescent());
    }
    int ly = r.y;
    for (Map.Entry<Integer, String> e : _legends.entrySet()) {
      g.setColor(_color(e.getKey()));
      g.fillRect(right + 8, ly + asc - 8, 8, 8);
      g.setColor(Color.black);
      g.drawString(e.getValue(), right + 20, ly + asc);
      ly += fh;
    }
    // The clip goes on a copy, so g stays unclipped.
    Graphics c = g.create();
    // One extra pixel keeps the right and bottom edges; data beyond the range is cut off.
    c.clipRect(r.x, r.y, r.width + 1, r.height + 1);
    _drawPlot(c, r);
    c.dispose();
  }

  /** A grid line from (x0, y0) to (x1, y1) and, on the axes, a tick mark at (x1, y1). */
  private void _tick(Graphics g, int x0, int y0, int x1, int y1) {
    if (_grid) {
      g.setColor(Color.lightGray);
      g.drawLine(x0, y0, x1, y1);
      g.setColor(Color.black);
    }
    if (_axes) {
      // The mark points 4 pixels from the axis towards the far side: x ticks go up from the
      // bottom, y ticks go right from the left edge.
      g.drawLine(x1, y1, x1 + 4 * Integer.signum(x0 - x1), y1 + 4 * Integer.signum(y0 - y1));
    }
  }

  /**
   * The axis's own ticks when it has any, else labelled round numbers (1, 2 or 5 times a power of
   * ten apart) about every 60 pixels across the range.
   */
  private Map<Double, String> _ticks(TreeMap<Double, String> ticks, double min, double max,
                                     int pixels) {
    if (!ticks.isEmpty()) {
      // Own ticks are given back whole; the caller drops those out of range.
      return ticks;
    }
    TreeMap<Double, String> result = new TreeMap<>();
    // An empty or reversed range, or no pixels, gives no ticks.
    if (!(max > min) || pixels <= 0) {
      return result;
    }
    // Integer division: 300 pixels give 5 steps, so 0 to 10 gives raw 2.
    double raw = (max - min) / Math.max(1, pixels / 60);
    double mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
    // raw 2 gives step 2; raw 0.37 gives n 3.7 and step 0.5.
    double step = (n < 1.5 ? 1 : n < 3 ? 2 : n < 7 ? 5 : 10) * mag;
    // Decimals shown: step 0.5 gives 1, step 2 gives 0.
    int digits = (int)Math.max(0, -Math.floor(Math.log10(step)));
    // Positions are i * step, so error does not build up; the small tolerance keeps max itself
    // when rounding falls short.
    for (long i = (long)Math.ceil(min / step); i * step <= max + step * 1e-9; i++) {
      result.put(i * step, String.format("%." + digits + "f", i * step));
    }
    return result;
  }
}
