package yoyo;

/**
 * An error thrown with a type and a value, which a trace reports as "Error: type value".
 */
public class ThrowReturn extends LogoError {
  public Object errortype;
  public Object value;

  public ThrowReturn(Object errortype, Object value) {
    // The message is built now; later changes to value do not show in it.
    super(YoYo.printToString(errortype) + " " + YoYo.printToString(value));
    this.errortype = errortype;
    this.value = value;
  }
}
