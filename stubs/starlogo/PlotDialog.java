// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Frame;

import javax.swing.JTextField;

import ptolemy.PlotBox;

/** Properties: the plot's title and axis labels. */
public class PlotDialog extends OkDialog {

  private JTextField title, xLabel, yLabel;

  public PlotDialog(Frame owner, PlotBox box) {
    super(owner, "Properties");
    title = field("Title", box.getTitle());
    xLabel = field("X label", box.getXLabel());
    yLabel = field("Y label", box.getYLabel());
  }

  public void getValues(LineWidget lw, PlotBox box) {
    box.setTitle(title.getText(), lw.tbc.getPreTitle());
    box.setXLabel(xLabel.getText());
    box.setYLabel(yLabel.getText());
  }
}
