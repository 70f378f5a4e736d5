package template;

/**
 * A button that the function asks for in the model's interface.
 */
public class ButtonInfo {
  // true when the turtles run the line, false when the observer does
  public boolean turtleP;
  /**
   * Run by the turtles or the observer, as turtleP says.
   */
  public String lineToRun;
  // true for a button that runs its line again and again until pressed once more
  public boolean foreverP;

  public ButtonInfo(boolean _turtleP, String _lineToRun, boolean _foreverP) {
    turtleP = _turtleP;
    lineToRun = _lineToRun;
    foreverP = _foreverP;
  }
}
