// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import javax.swing.JFrame;

public interface SLMenu {

  void disableMoreEditMenu();

  void disableDataInFormatMenu();

  void setMenuBar(JFrame frame);
}
