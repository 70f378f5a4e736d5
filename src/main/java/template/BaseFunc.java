package template;

import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import template.arguments.ColorArg;
import template.arguments.SliderArg;

/**
 * Base for one function panel of the wizard; each subclass lays out its own arguments and writes
 * the function's code.
 */
public abstract class BaseFunc extends JPanel {
  // first word of the header line that save() writes
  public static String functionWord = "Function";

  public JLabel funcName = new JLabel();
  // true for a function the observer runs, false for one the turtles run
  public boolean obsFuncP;
  // true for a function the wizard supplies, false for one the user writes
  public boolean predefinedP;
  // names of the model's breeds
  public Collection breeds;
  public ColorArg[] colorArgs;
  public SliderArg[] sliderArgs;

  /**
   * Replaces every occurrence of b by c as plain text, with no regex, through Util.replace.
   */
  public static String replace(String a, String b, String c) {
    return Util.replace(a,b,c);
  }
}
