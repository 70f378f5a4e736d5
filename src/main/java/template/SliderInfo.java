package template;

/**
 * A slider that the function asks for in the model's interface, setting the named variable.
 */
public class SliderInfo {
  public String variable;
  public int minimum;
  public int maximum;
  public int value;

  /**
   * The arguments are in field order: variable, minimum, maximum, value.
   */
  public SliderInfo(String _variable, int _minimum, int _maximum, int _value) {
    variable = _variable;
    minimum = _minimum;
    maximum = _maximum;
    value = _value;
  }
}
