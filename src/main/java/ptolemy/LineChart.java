/*
 * A window that shows one plot while keeping a second plot in step for the interface widget: most
 * setters write both framePlot and widgetPlot, and the getters read framePlot only. The type given
 * to the constructor picks the plot class: 2 builds HistoLive plots and any other value builds
 * LineLive plots, so every method that casts to one of them must match that choice. Data arrives
 * through the addDataPoint and hash methods, which feed both plots and then call autoscale to
 * refit the axes according to autoscaleX and autoscaleY. The menu dialogs write their values into
 * the plots, reset app.rancompilerp, mark the project changed and repaint the window together with
 * the widget's area of the interface.
 */
package ptolemy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import starlogo.Application;
import starlogo.JSLMenu;
import starlogo.LineWidget;
import starlogo.MenuListener;
import starlogo.PlotDialog;
import starlogo.Print;
import starlogo.PtolemyBarDialog;
import starlogo.SLMenu;
import starlogo.SLPrintable;
import starlogo.StarLogo;
import starlogo.StarLogoFrame;

public class LineChart extends JFrame implements StarLogoFrame,
    MenuListener, SLPrintable {

  /**
   * Shown in this window's content pane, and the plot every getter reads from.
   */
  public PlotBox framePlot;
  /**
   * Drawn into the interface through paintWidget and getWidgetImage, not into this window; the
   * constructor turns off its grid and axes.
   */
  public PlotBox widgetPlot;
  protected Application app;
  /**
   * cindex is what getPlotId returns; idCount is the number shown in window titles and passed to
   * the data dialog.
   */
  protected int cindex,
      idCount;
  /**
   * 2 selects histogram plots; 0 and 1 also change what the constructor and reset do.
   */
  protected int type;
  protected LineWidget lw;
  protected Vector sets;
  protected PlotDialog pd;
  protected SLMenu slmenu;
  /**
   * Set to lw.id followed by ". " and passed along with every plot title.
   */
  protected String preTitle;
  /**
   * Both start true. While true, the range setters pass false as their third argument and
   * autoscale refits that axis after each new point.
   */
  public boolean autoscaleX, autoscaleY;

  /**
   * The new chart is built from the widget's id, sets and type, and its plots are then replaced
   * with copies of this chart's plots, picked by this chart's type. The content pane is emptied so
   * that only the copied framePlot stays in it, not the one the constructor added.
   */
  public LineChart copy(Application app, LineWidget lw) {
    LineChart lc = new LineChart(app, lw.id, lw.id, lw.sets, lw.type, lw);
    if (type != 2) {
      lc.framePlot = ((LineLive)framePlot).copy(app, lw);
      lc.widgetPlot = ((LineLive)widgetPlot).copy(app, lw);
    } else {
      lc.framePlot = ((HistoLive)framePlot).copy(app, lw);
      lc.widgetPlot = ((HistoLive)widgetPlot).copy(app, lw);
    }
    lc.getContentPane().removeAll();
    lc.getContentPane().add("Center", lc.framePlot);
    lc.autoscaleX = autoscaleX;
    lc.autoscaleY = autoscaleY;
    return lc;
  }

  /**
   * addNotify gives the hidden frame its native resources without showing it; adding widgetPlot
   * here also takes it out of any earlier parent.
   */
  public void initWidgetPlot() {
    // the widget plot gets its size by being placed in a dummy AWT frame
    Frame dummy = new Frame();
    dummy.setLayout(null);
    dummy.add(widgetPlot);
    dummy.addNotify();
    dummy.setSize(widgetPlot.getSize().width, widgetPlot.getSize().height);
  }

  /**
   * The dialog runs inside app.maybeCompileAndThenRun, and its result is read as soon as show
   * returns. On OK the dialog writes into lw and this chart, then the compile flag is reset and
   * the project is marked changed.
   */
  public void _data() {
    if (StarLogo.DEBUG) {
      System.out.println("Data...");
    }
    app.maybeCompileAndThenRun(true, new Runnable() {
      private final void showDataDialog() {
        PtolemyBarDialog gsd = Application.createPtolemyBarDialog(LineChart.this, sets, app, type, idCount);
        gsd.show();
        if (gsd.pressedOK()) {
          gsd.getValues(lw, LineChart.this);
          app.rancompilerp = false;
          app.project.markChanged();
          repaintWithInterface();
        }
      }

      public final void run() {
        showDataDialog();
      }
    });
  }

  /**
   * Everything running is stopped first. The dialog is built once, against framePlot, and reused
   * on later calls. On OK its values go to both plots.
   */
  public void _properties() {
    lw.sl.stopAll();
    if (pd == null) {
      pd = Application.createPlotDialog(this, type, framePlot, lw, app);
    }
    pd.show();
    if (pd.pressedOK()) {
      pd.getValues(lw, framePlot);
      pd.getValues(lw, widgetPlot);
      // For example, if the bundle's "plot" text is "Plot", idCount is 3 and the title is "Sheep",
      // the window shows "Plot 3. Sheep".
      setTitle(app.textBundle.getString("plot") + ' ' + idCount + ". " + framePlot.getTitle());
      app.rancompilerp = false;
      app.project.markChanged();
      repaintWithInterface();
    }
  }

  /**
   * Left empty; changes are tracked through app.project instead.
   */
  public void markChanged() {
  }

  public void clearChanged() {
  }

  /**
   * The window gets the bare title, while both plots also receive preTitle.
   */
  public void setPlotTitle(String title) {
    setTitle(title);
    framePlot.setTitle(title, preTitle);
    widgetPlot.setTitle(title, preTitle);
  }

  public String getPreTitle() {
    return preTitle;
  }

  /**
   * Overrides the frame's getTitle, so it returns the plot's title, which is not the window title
   * set by setTitle.
   */
  public String getTitle() {
    return framePlot.getTitle();
  }

  public int getPlotId() {
    return cindex;
  }

  public String getPlotTitle() {
    return framePlot.getTitle();
  }

  public void setXLabel(String label) {
    framePlot.setXLabel(label);
    widgetPlot.setXLabel(label);
  }

  /**
   * Each plot keeps its own current maximum. With autoscaleX true the third argument is false, and
   * with autoscaleX false it is true.
   */
  public void setXMin(double xmin) {
    framePlot.setXRange(xmin, framePlot.getXRange()[1], !autoscaleX);
    widgetPlot.setXRange(xmin, widgetPlot.getXRange()[1], !autoscaleX);
  }

  public void setYMin(double ymin) {
    framePlot.setYRange(ymin, framePlot.getYRange()[1], !autoscaleY);
    widgetPlot.setYRange(ymin, widgetPlot.getYRange()[1], !autoscaleY);
  }

  public void setXMax(double xmax) {
    framePlot.setXRange(framePlot.getXRange()[0], xmax, !autoscaleX);
    widgetPlot.setXRange(widgetPlot.getXRange()[0], xmax, !autoscaleX);
  }

  public void setYMax(double ymax) {
    framePlot.setYRange(framePlot.getYRange()[0], ymax, !autoscaleY);
    widgetPlot.setYRange(widgetPlot.getYRange()[0], ymax, !autoscaleY);
  }

  /**
   * Sets both plots to the same range; the third argument is the inverse of autoscaleX, as in the
   * single-bound setters.
   */
  public void setXRange(double xmin, double xmax) {
    framePlot.setXRange(xmin, xmax, !autoscaleX);
    widgetPlot.setXRange(xmin, xmax, !autoscaleX);
  }

  public void setYRange(double ymin, double ymax) {
    framePlot.setYRange(ymin, ymax, !autoscaleY);
    widgetPlot.setYRange(ymin, ymax, !autoscaleY);
  }

  public double getXMin() {
    return framePlot.getXRange()[0];
  }

  public double getYMin() {
    return framePlot.getYRange()[0];
  }

  public double getXMax() {
    return framePlot.getXRange()[1];
  }

  public double getYMax() {
    return framePlot.getYRange()[1];
  }

  public String getFrameXLabel() {
    return framePlot.getXLabel();
  }

  public void setYLabel(String label) {
    framePlot.setYLabel(label);
    widgetPlot.setYLabel(label);
  }

  public String getFrameYLabel() {
    return framePlot.getYLabel();
  }

  /**
   * Gives the x of the last point drawn by this pen in framePlot, or 0 if there is none; only
   * valid when the plots are LineLive.
   */
  public double getPPXCor(int plotpen) {
    return ((LineLive)framePlot).ppxcor(plotpen);
  }

  public double getPPYCor(int plotpen) {
    return ((LineLive)framePlot).ppycor(plotpen);
  }

  public void clearLegend() {
    framePlot.clearLegend();
  }

  public void setGrid(boolean grid) {
    framePlot.setGrid(grid);
    widgetPlot.setGrid(grid);
  }

  /**
   * Unlike setGrid, this leaves framePlot's grid unchanged.
   */
  public void setWidgetGrid(boolean grid) {
    widgetPlot.setGrid(grid);
  }

  public boolean getGrid() {
    return framePlot.getGrid();
  }

  /**
   * Only the widget plot's flag changes; framePlot keeps its own setting.
   */
  public void setConnected(boolean on) {
    ((Plot)widgetPlot).setConnected(on);
  }

  public boolean getConnected() {
    return ((Plot)widgetPlot).getConnected();
  }

  /**
   * Pen down: both plots draw connected lines without marks, and every point already stored is
   * reconnected.
   */
  public void ppd() {
    ppd(framePlot);
    ppd(widgetPlot);
  }

  public void ppd(PlotBox box) {
    ((Plot)box).setConnected(true);
    ((Plot)box).setMarksStyle("none");
    _setConnected(((Plot)box), true);
  }

  public void ppu() {
    ppu(framePlot);
    ppu(widgetPlot);
  }

  /**
   * Pen up: both plots show points, and every point already stored is marked as not connected.
   */
  public void ppu(PlotBox box) {
    ((Plot)box).setConnected(false);
    ((Plot)box).setMarksStyle("points");
    _setConnected(((Plot)box), false);
  }

  public void setWidgetSize(int width, int height) {
    widgetPlot.setSize(width, height);
  }

  public Dimension getWidgetSize() {
    return widgetPlot.getSize();
  }

  /**
   * loc indexes the plots' arrays directly, so a loc outside their length throws.
   */
  public void setSLColor(int loc, int color) {
    framePlot._slcolors[loc] = color;
    widgetPlot._slcolors[loc] = color;
  }

  public int getSLColor(int loc) {
    return framePlot._slcolors[loc];
  }

  public void setColor(int loc, Color color) {
    framePlot._colors[loc] = color;
    widgetPlot._colors[loc] = color;
  }

  public void setPointsPersistence(int count) {
    ((LineLive)framePlot).setPointsPersistence(count);
    ((LineLive)widgetPlot).setPointsPersistence(count);
  }

  /**
   * For histogram charts only; the value is stored in each plot's num.
   */
  public void setHistoNum(int count) {
    ((HistoLive)framePlot).setNum(count);
    ((HistoLive)widgetPlot).setNum(count);
  }

  /**
   * For line type 1, num sets the x step: each point advances time by 1/num.
   */
  public void setLineNum(int count) {
    ((LineLive)framePlot).setNum(count);
    ((LineLive)widgetPlot).setNum(count);
  }

  public int getLineNum() {
    return ((LineLive)framePlot).getNum();
  }

  public int getHistoNum() {
    return ((HistoLive)framePlot).num;
  }

  public double[] getHistoXRange() {
    return ((HistoLive)framePlot).getXRange();
  }

  public double[] getLineXRange() {
    return ((LineLive)framePlot).getXRange();
  }

  public double[] getWidgetXRange() {
    return widgetPlot.getXRange();
  }

  public double[] getWidgetYRange() {
    return widgetPlot.getYRange();
  }

  public double[] getFrameXRange() {
    return framePlot.getXRange();
  }

  public double[] getFrameYRange() {
    return framePlot.getYRange();
  }

  public void disableDataInFormatMenu() {
    slmenu.disableDataInFormatMenu();
  }

  public void addLegend(int dataset, String legend) {
    framePlot.addLegend(dataset, legend);
    repaintFrame();
  }

  /**
   * Repaints this window, then the interface area at lw.position where the widget is drawn.
   */
  public void repaintWithInterface() {
    repaint();
    app.iface.repaint(lw.position);
  }

  /**
   * repaintWidget does nothing, so the widget is redrawn only through the interface repaint in
   * repaintWithInterface.
   */
  public void repaint() {
    repaintFrame();
    repaintWidget();
  }

  public void repaintFrame() {
    framePlot.repaint();
  }

  public void repaintWidget() {
  }

  /**
   * The x range is read before clearing so that type 0 can get it back afterwards. Each plot is
   * cleared with the current autoscale flags and keeps its own grid setting.
   */
  public void reset() {
    double[] xRange;
    if (type == 2) {
      xRange = getHistoXRange();
    } else {
      xRange = getLineXRange();
    }
    framePlot.clear(false, autoscaleX, autoscaleY, framePlot.getGrid());
    widgetPlot.clear(false, autoscaleX, autoscaleY, widgetPlot.getGrid());
    
    // Time returns to 0 so that type 1 points start again at x 0.
    if (type == 2) {
      setHistoTime(0.0d);
    } else {
      setLiveTime(0.0d);
      // Keys plotted before the reset are forgotten, so they cannot erase new points.
      ((LineLive)framePlot).hashtable.clear();
      ((LineLive)widgetPlot).hashtable.clear();
    }

    // Bar charts (type 0) keep the x range they had before the reset.
    if (type == 0) {
      explicitLineXRange(xRange[0], xRange[1]);
    }
    repaintWithInterface();
  }

  public void setHistoTime(double t) {
    ((HistoLive)framePlot).time = t;
    ((HistoLive)widgetPlot).time = t;
  }

  public void setLiveTime(double t) {
    ((LineLive)framePlot).time = t;
    ((LineLive)widgetPlot).time = t;
  }

  public void explicitLineXRange(double min, double max) {
    ((LineLive)framePlot).explicitXRange(min, max);
    ((LineLive)widgetPlot).explicitXRange(min, max);
  }

  public void explicitWidgetXRange(double min, double max) {
    widgetPlot.explicitXRange(min, max);
  }

  /**
   * Removes the point stored under key who from every dataset in both plots.
   */
  public void removeHistoHashPoint(int who) {
    ((HistoLive)framePlot).removeHashPoint(who);
    ((HistoLive)widgetPlot).removeHashPoint(who);
  }

  public void removeLiveHashPoint(int who) {
    ((LineLive)framePlot).removeHashPoint(who);
    ((LineLive)widgetPlot).removeHashPoint(who);
  }

  /**
   * Both flags on refit both axes, one flag refits only its axis, and neither flag leaves the
   * ranges as they are.
   */
  private final void autoscale() {
    if (autoscaleX && autoscaleY) {
      framePlot.fillPlot();
      widgetPlot.fillPlot();
    } else if (autoscaleX) {
      framePlot.fillPlotX();
      widgetPlot.fillPlotX();
    } else if (autoscaleY) {
      framePlot.fillPlotY();
      widgetPlot.fillPlotY();
    }
  }

  /**
   * LineLive adds a point here only for types 0 and 1.
   */
  public void addDataPoint(int plotpen, double x) {
    ((LineLive)framePlot).addDataPoint(plotpen, x);
    ((LineLive)widgetPlot).addDataPoint(plotpen, x);
    autoscale();
  }

  public void addDataPoint(int plotpen, double x, double y) {
    ((LineLive)framePlot).addDataPoint(plotpen, x, y);
    ((LineLive)widgetPlot).addDataPoint(plotpen, x, y);
    autoscale();
  }

  /**
   * A point already stored under this key in the dataset is erased before the new one is added.
   */
  public void addDataPointToHash(int dataset, int key, double x, double y) {
    ((LineLive)framePlot).addDataPointToHash(dataset, key, x, y);
    ((LineLive)widgetPlot).addDataPointToHash(dataset, key, x, y);
    autoscale();
  }

  public void addHistoDataPointToHash(int dataset, int key, double y, int num) {
    ((HistoLive)framePlot).addDataPointToHash(dataset, key, y, num);
    ((HistoLive)widgetPlot).addDataPointToHash(dataset, key, y, num);
    autoscale();
  }

  public Image getWidgetImage() {
    return widgetPlot.getOffscreenBuffer();
  }

  public void addXTick(String label, double position) {
    framePlot.addXTick(label, position);
  }

  /**
   * Draws straight into g with no offscreen buffer; the interface calls this to draw the widget.
   */
  public void paintWidget(Graphics g) {
    widgetPlot.paintNoBuffer(g);
  }

  public void setFrameTitle(String title) {
    framePlot.setTitle(title, preTitle);
  }

  public void setBinWidth(int plotpen, double width) {
    ((HistoLive)framePlot).setBinWidth(plotpen, width);
    ((HistoLive)widgetPlot).setBinWidth(plotpen, width);
  }

  /**
   * Renders framePlot at its current on-screen size into an offscreen image through printAll, then
   * saves it as a picture.
   */
  public void _exportImage() throws Exception {
    Image image = createImage(framePlot.getSize().width,
                              framePlot.getSize().height);
    Graphics g = image.getGraphics();
    framePlot.printAll(g);
    StarLogo.PictInstance.savePicture(app.sl, image);
  }


  public void _close() {
    dispose(); 
  }

  /**
   * Print is given this chart and calls back into print(Graphics, PageFormat, int).
   */
  public void print() {
    Print print = new Print(this, framePlot.getTitle());
    print.print();
  }

  /**
   * Only page 0 exists; for example, pageIndex 1 returns NO_SUCH_PAGE. The origin moves to the
   * printable area, and the plot is scaled from its minimum size to fit the page.
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    if (pageIndex > 0) {
      return Printable.NO_SUCH_PAGE;
    } else {
      Graphics2D g2d = (Graphics2D)graphics;
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2d.setPaint(Color.black);
      Dimension plotSize = framePlot.getMinimumSize();
      int plotWidth = plotSize.width;
      int plotHeight = plotSize.height;
      double pageWidth = pageFormat.getImageableWidth();
      double pageHeight = pageFormat.getImageableHeight();
      Print.scaleGraphics(g2d,
                          pageWidth,
                          pageHeight,
                          plotWidth,
                          plotHeight);

      framePlot.print(g2d);
      return Printable.PAGE_EXISTS;
    }
  }

  /**
   * Builds an array shaped like plot._points, with one row per dataset holding each point's
   * connected flag; _restoreConnected reads this shape back.
   */
  private final boolean[][] _getConnected(Plot plot) {
    Vector points = plot._points;
    boolean[][] result = new boolean[points.size()][];
    for (int dataset = 0; dataset < points.size(); dataset++) {
      Vector pts = (Vector)points.elementAt(dataset);
      result[dataset] = new boolean[pts.size()];
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint pt = (PlotPoint)(pts.elementAt(i));
        result[dataset][i] = pt.connected;
      }
    }
    return result;
  }

  /**
   * The first point of a dataset is never connected because it has nothing before it. For example,
   * three points with value true become false, true, true.
   */
  private final void _setConnected(Plot plot, boolean value) {
    Vector points = plot._points;
    // set connectedness in dataObject
    plot.setConnected(value);
    for (int dataset = 0; dataset < points.size(); dataset++) {
      Vector pts = (Vector)points.elementAt(dataset);
      boolean first = true;
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint pt = (PlotPoint)(pts.elementAt(i));
        pt.connected = value && !first;
        first = false;
      }
    }
  }

  public void itemStateChanged(ItemEvent evt) {
  }

  public void actionPerformed(ActionEvent evt) {
  }

  /**
   * Writes the flags back into framePlot only. original must have at least as many rows and
   * entries as the points now stored, or indexing throws.
   */
  private final void _restoreConnected(boolean[][] original) {
    Vector points = ((Plot)framePlot)._points;
    for (int dataset = 0; dataset < points.size(); dataset++) {
      Vector pts = (Vector)points.elementAt(dataset);
      for (int i = 0; i < pts.size(); i++) {
        PlotPoint pt = (PlotPoint)(pts.elementAt(i));
        pt.connected = original[dataset][i];
      }
    }
  }

  /**
   * Called first in the constructor, so the defaults are set before anything reads them.
   */
  private final void initFields() {

    pd = null;
    slmenu = null;
    autoscaleX = true;
    autoscaleY = true;

  }

  /**
   * preTitle uses lw.id, while the first window title uses idCount. Both plots are built before
   * the title, styling and content pane steps that use them.
   */
  public LineChart(Application theApp, int cindex, int idCount, Vector sets,
                   int type, LineWidget lw) {

    super("StarLogo Plot");

    initFields();

    app = theApp;
    this.type = type;
    this.cindex = cindex;
    this.idCount = idCount;
    this.lw = lw;
    this.sets = sets;
    preTitle = lw.id + ". ";

    if (type == 2) {
      framePlot = new HistoLive(app, lw, type);
      widgetPlot = new HistoLive(app, lw, type);
    } else {
      framePlot = new LineLive(app, lw, type);
      widgetPlot = new LineLive(app, lw, type);
    }
    // The icon is loaded relative to the LineWidget class.
    ImageIcon icon = new ImageIcon(LineWidget.class.getResource("gifs/icon.gif"));
    setIconImage(icon.getImage());

    framePlot.setTitle(app.textBundle.getString("plot") + ' ' + idCount, preTitle);

    // The widget plot is drawn in color without grid or axes, with an unlabeled y tick at 0. Type
    // 1 also gets an unlabeled x tick at 0 and no marks.
    widgetPlot.setColor(true);
    widgetPlot.setGrid(false);
    widgetPlot.setAxes(false);
    widgetPlot.addYTick("", 0.0d);
    if (type == 1) {
      widgetPlot.addXTick("", 0.0d);
      ((LineLive)widgetPlot).setMarksStyle("none");
    }

    slmenu = new JSLMenu(this, app);
    slmenu.disableMoreEditMenu();
    slmenu.setMenuBar(this);

    app.addWindow(this);
    app.registerFrameTracker(this);

    // Closing only hides the window and unregisters it from app; _close is what disposes it.
    addWindowListener(new WindowAdapter() {
      public final void windowClosing(WindowEvent evt) {
        app.removeWindow(LineChart.this);
        setVisible(false);
      }
    });

    getContentPane().add("Center", framePlot);
    getContentPane().setBackground(Color.white);
    getContentPane().setForeground(Color.white);

    // addNotify makes the frame displayable without showing it, which createImage in _exportImage
    // relies on.
    setSize(500, 300);
    addNotify();
  }
}
