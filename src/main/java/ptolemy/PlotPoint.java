package ptolemy;

/**
 * One point of a dataset. A connected point is joined by a line to the point before it.
 */
public class PlotPoint {

  /**
   * Data units; PlotBox._px and _py map them to pixels.
   */
  public double x, y;
  public boolean connected;
}
