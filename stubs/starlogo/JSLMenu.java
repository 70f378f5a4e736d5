// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** The menu bar of a window: File (Export Image, Print, Close), Edit, Format (Properties, Data). */
public class JSLMenu extends JMenuBar implements SLMenu {

  private JMenu edit = new JMenu("Edit");
  private JMenuItem data;

  public JSLMenu(MenuListener l, Application app) {
    JMenu file = add(new JMenu("File")), format = new JMenu("Format");
    item(file, "Export Image...", () -> {
      try {
        l._exportImage();
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    item(file, "Print...", l::print);
    item(file, "Close", l::_close);
    add(edit);
    add(format);
    item(format, "Properties...", l::_properties);
    data = item(format, "Data...", l::_data);
  }

  private JMenuItem item(JMenu menu, String name, Runnable r) {
    JMenuItem i = menu.add(name);
    i.addActionListener(e -> r.run());
    return i;
  }

  public void disableMoreEditMenu() {
    edit.setEnabled(false);
  }

  public void disableDataInFormatMenu() {
    data.setEnabled(false);
  }

  public void setMenuBar(JFrame frame) {
    frame.setJMenuBar(this);
  }
}
