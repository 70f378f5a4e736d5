/*
 * A live line plot on top of Plot, fed by a LineWidget; initme maps the widget type to a drawing
 * style. Type 0 draws unconnected bars, type 3 unconnected points and type 4 points; any other
 * type draws connected lines without marks. addDataPoint(n, val) only acts for type 1, where n is
 * the dataset and x counts up in steps of 1/num, and for type 0, where val is drawn at x = n in
 * dataset 1. Keyed points are held in a two-level table, dataset to key to point, so that a new
 * value for a key first erases its old point from _points.
 */
package ptolemy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import starlogo.Application;
import starlogo.LineWidget;
import starlogo.StarLogo;

public class LineLive extends Plot {

  /**
   * Copied by copy along with time.
   */
  int n;
  double val;
  LineWidget lw;
  /**
   * The x counter for type 1 plots; reset sets it back to 0.
   */
  public double time;
  private Application app;
  /**
   * Maps an Integer dataset to a Hashtable that maps an Integer key to the PlotPoint last added
   * under it.
   */
  public Hashtable hashtable;

  /**
   * Plot.copy is given the new plot; n, val and time are then carried over. The new plot's
   * hashtable starts empty.
   */
  public PlotBox copy(Application app, LineWidget l) {
    LineLive ll = new LineLive(app, l, type);
    super.copy(l, ll);
    ll.n = n;
    ll.val = val;
    ll.time = time;
    return ll;
  }

  /**
   * The cleared title still gets the chart's preTitle.
   */
  public void allOff() {
    setGrid(false);
    setTitle("", lw.tbc.getPreTitle());
    setXLabel("");
    setYLabel("");
  }

  public Object clone() {
    try {
          return super.clone();
      } catch(CloneNotSupportedException c) {
      c.printStackTrace();
      return "False";
    }
  }

  /**
   * Defaults are applied first and the type overrides after them, so the later calls win. For
   * example, type 3 ends with no bars, points as marks and no connecting lines.
   */
  public void initme() {
    setupLineWidget(lw);
    if (StarLogo.DEBUG) {
      System.out.println("initialized lw");
    }
    setGrid(false);
    setBars(false);
    setConnected(true);
    setButtons(false);
    setPointsPersistence(0);
    setMarksStyle("none");
    if (type == 0) {
      setBars(true);
      setConnected(false);
    }
    if (type == 4
        || type == 3) {
      setBars(false);
      setMarksStyle("points");
    }
    if (type == 3) {
      setConnected(false);
    }
  }

  public synchronized void addDataPoint(int n, double val) {
    // With num 4, four successive values land at x 0, since (int) of 0, 0.25, 0.5 and 0.75 is 0;
    // the fifth goes to x 1.
    if (type == 1) {
      addPoint(n, (int)time, val, true);
      time += 1.0 / getNum();
    }
    // For bar plots, n is the x position and every value goes to dataset 1, unconnected.
    if (type == 0) {
      addPoint(1, n, val, false);
    }
  }

  public synchronized void addPoints() {
    throw new RuntimeException(
        "not implemented; use addDataPoint and addDataPointToVector instead");
  }

  /**
   * Always adds the point as connected, whatever the plot type.
   */
  public synchronized void addDataPoint(int n, double x, double y) {
    if (StarLogo.DEBUG) {
      System.out.println("add data point: " + n + ',' + x + ',' + y);
    }
    addPoint(n, x, y, true);
  }

  public synchronized void addDataPointToHash(int dataset, int key, double x,
      double y) {
    // a point already stored under the same key in this dataset is replaced
    addHashPoint(dataset, key, x, y);
  }

  public synchronized void addHashPoint(int dataset, int key, double x,
                                        double y) {
    Integer datasetInt = new Integer(dataset);

    PlotPoint pp = new PlotPoint();
    pp.x = x;
    pp.y = y;
    Hashtable temp = null;

    // The first key in a dataset creates that dataset's inner table.
    if (hashtable.get(datasetInt) == null) {
      temp = new Hashtable();
      temp.put(new Integer(key), pp);
      hashtable.put(datasetInt, temp);

    } else {
      //temp is a hashtable of {key, PlotPoint}

      Integer keyInt = new Integer(key);
      temp = (Hashtable)hashtable.get(datasetInt);

      // The old point is found by its coordinates, and erasePoint removes the first stored point
      // with the same x and y.
      if (temp.get(keyInt) != null) {
        PlotPoint ppTemp = (PlotPoint)temp.get(keyInt);

        erasePoint(dataset, ppTemp.x, ppTemp.y);
      }
      temp.put(keyInt, pp);
    }
    // Connection follows the plot's current connected setting.
    addPoint(dataset, x, y, getConnected());
  }

  /**
   * Scans the table of every dataset, so the key is removed wherever it appears.
   */
  public synchronized void removeHashPoint(int key) {
    Enumeration keys = hashtable.keys();

    while (keys.hasMoreElements()) {
      Integer nextInt = (Integer)keys.nextElement();

      if (hashtable.get(nextInt) != null) {

        Hashtable temp = (Hashtable)hashtable.get(nextInt);

        Integer keyInt = new Integer(key);
        if (temp.get(keyInt) != null) {
          PlotPoint pp = (PlotPoint)temp.get(keyInt);
          erasePoint(nextInt.intValue(), pp.x, pp.y);
          temp.remove(keyInt);
        }
      }
    }
  }

  // remove a point from the point vector
  public synchronized void erasePoint(int dataset, double x, double y) {
    PlotPoint pp = null;

    try {
      // A dataset index beyond _points makes elementAt throw, which is caught, so nothing happens;
      // otherwise at most one exact x and y match is removed.
      Vector ppVector = (Vector)_points.elementAt(dataset);
      for (int i = 0; i < ppVector.size(); i++) {
        pp = (PlotPoint)ppVector.elementAt(i);

        if ( (pp.x == x) && (pp.y == y)) {
          ppVector.removeElementAt(i);
          return;
        }

      }
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      // finds no such dataset
    }
  }

  public synchronized void addDataPointToVector(int n, double x, double y,
                                                int count) {
    throw new
        RuntimeException(
        "addDataPointToVector not implemented.  use addDataPointToHash() instead.");
  }

  /**
   * Clears only this dataset, through Plot.clear(int).
   */
  public synchronized void ppreset(int dataset) {
    clear(dataset);
  }

  /**
   * Returns the x of the pen's last point, or 0 if the dataset is empty; a bad pen index prints
   * the stack trace and also returns 0.
   */
  public double ppxcor(int plotpen) {
    double xcor = 0;
    try {
      Vector pts = (Vector)_points.elementAt(plotpen);
      if (pts.size() != 0) {
        xcor = ((PlotPoint)pts.elementAt(pts.size() - 1)).x;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return xcor;
  }

  public double ppycor(int plotpen) {
    double ycor = 0;
    try {
      Vector pts = (Vector)_points.elementAt(plotpen);
      if (pts.size() != 0) {
        ycor = ((PlotPoint)pts.elementAt(pts.size() - 1)).y;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ycor;
  }

  /**
   * Package-level access to the num field inherited from Plot.
   */
  int getNum() {
    return num;
  }

  void setNum(int num) {
    this.num = num;
  }

  public void samplePlot() {
    Random ran = new Random();
  }

  /**
   * For example, the widget's copy reads as its type name, then lw.id, then " widget"; the test
   * compares identity with the chart's widgetPlot.
   */
  public String toString() {
    return LineWidget.getType(app, type) + lw.id +
        ( (this == lw.tbc.widgetPlot) ? " widget" : " frame");
  }

  private final void initFields() {

    time = 0d;
    hashtable = new Hashtable();
    
  }


  /**
   * num is set to 1 before initme runs, and lw and type are set before it too, because initme
   * calls setupLineWidget(lw) and branches on type.
   */
  public LineLive(Application app, LineWidget lw, int theType) {
    super();
    initFields();
    this.lw = lw;
    this.app = app;
    type = theType;
    num = 1;

    initme();
  }
}
