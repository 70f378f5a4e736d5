// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JTextField;

import ptolemy.LineChart;

/** Data: a legend for each data set. */
public class PtolemyBarDialog extends OkDialog {

  private Vector<JTextField> legends = new Vector<>();

  public PtolemyBarDialog(Frame owner, Vector sets) {
    super(owner, "Data");
    for (int i = 0; i < sets.size(); i++) {
      legends.add(field("Data set " + i, String.valueOf(sets.get(i))));
    }
  }

  /** Each legend goes to the widget's data sets and to the chart. */
  public void getValues(LineWidget lw, LineChart lc) {
    lc.clearLegend();
    for (int i = 0; i < legends.size(); i++) {
      lw.sets.set(i, legends.get(i).getText());
      lc.addLegend(i, legends.get(i).getText());
    }
  }
}
