// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A modal dialog of labelled fields above OK and Cancel. */
class OkDialog extends JDialog {

  private boolean ok;
  JPanel fields = new JPanel(new GridLayout(0, 2));

  OkDialog(Frame owner, String title) {
    super(owner, title, true);
    JPanel buttons = new JPanel();
    JButton okButton = new JButton("OK"), cancel = new JButton("Cancel");
    okButton.addActionListener(e -> {
      ok = true;
      setVisible(false);
    });
    cancel.addActionListener(e -> setVisible(false));
    buttons.add(okButton);
    buttons.add(cancel);
    add(fields, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  JTextField field(String label, String text) {
    JTextField f = new JTextField(text, 16);
    fields.add(new JLabel(label));
    fields.add(f);
    return f;
  }

  public void show() {
    ok = false;
    pack();
    super.show();
  }

  public boolean pressedOK() {
    return ok;
  }
}
