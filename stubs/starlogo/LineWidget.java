// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

import ptolemy.LineChart;

/** A plot on the interface panel: it shows the widget plot of its chart, tbc. */
public class LineWidget extends JComponent {

  private static final String[] TYPES = {"Bar Graph ", "Line Graph ", "Histogram ", "Points ",
      "XY Plot "};
  public int id, type;
  // the legend of each data set
  public Vector sets = new Vector();
  public Rectangle position;
  public StarLogo sl;
  public LineChart tbc;

  public LineWidget(Application app, int id, int type, Rectangle position) {
    this.id = id;
    this.type = type;
    this.position = position;
    sl = app.sl;
    setBounds(position);
    app.iface.add(this);
  }

  public static String getType(Application app, int type) {
    return TYPES[type];
  }

  protected void paintComponent(Graphics g) {
    if (tbc != null) {
      tbc.paintWidget(g);
    }
  }
}
