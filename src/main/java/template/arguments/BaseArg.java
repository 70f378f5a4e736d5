/*
 * Base Swing panel for a template argument; subclasses implement label access, save and load, and
 * share argFont and variable.
 */
package template.arguments;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;

import template.Util;

public abstract class BaseArg extends JPanel {
  String variable;
  int fontSize = 10;
  Font argFont = new Font("dialog.bold",Font.PLAIN,fontSize);

  abstract String setLabel(String newLabel);
  abstract String getLabel();
  abstract String save();
  abstract boolean load(ArrayList list);

  public static String replace(String a, String b, String c) {
    return Util.replace(a,b,c);
  }

  /**
   * Static, so each subclass's own argType() hides this one; a call resolves by the type named at
   * compile time.
   */
  public static String argType() {
    return "no type";
  }

  public String getVariable() {
    return variable;
  }
}
