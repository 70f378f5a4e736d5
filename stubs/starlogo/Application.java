// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Frame;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JPanel;

import ptolemy.LineChart;
import ptolemy.PlotBox;

public class Application {

  public ResourceBundle textBundle = new ListResourceBundle() {
    protected Object[][] getContents() {
      return new Object[][] {{"plot", "Plot"}};
    }
  };
  public Project project = new Project();
  // the interface panel: each line widget sits in it at its position
  public JPanel iface = new JPanel(null);
  public StarLogo sl = new StarLogo();
  public boolean rancompilerp;
  public Vector windows = new Vector();
  Vector trackers = new Vector();

  /** The project's changed mark, passed on to the frames that track it. */
  public class Project {
    public boolean changed;

    public void markChanged() {
      changed = true;
      for (Object f : trackers) {
        ((StarLogoFrame)f).markChanged();
      }
    }
  }

  /** Nothing here needs compiling, so r runs at once. */
  public void maybeCompileAndThenRun(boolean always, Runnable r) {
    r.run();
  }

  public void addWindow(Frame f) {
    windows.add(f);
  }

  public void removeWindow(Frame f) {
    windows.remove(f);
  }

  public void registerFrameTracker(StarLogoFrame f) {
    trackers.add(f);
  }

  public static PlotDialog createPlotDialog(LineChart lc, int type, PlotBox box, LineWidget lw,
                                            Application app) {
    return new PlotDialog(lc, box);
  }

  public static PtolemyBarDialog createPtolemyBarDialog(LineChart lc, Vector sets,
                                                        Application app, int type, int idCount) {
    return new PtolemyBarDialog(lc, sets);
  }
}
