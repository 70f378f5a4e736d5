/*
 * An unchecked exception for YoYo errors. Its message is usually built from one of the phrase
 * constants joined to a name, as Locals does: a local x read before it is set gives "x has no
 * value".
 */
package yoyo;

/**
 * A YoYo error: its message is printed on the error stream of the Context that ran into it.
 */
public class LogoError extends RuntimeException {
  /**
   * A phrase that ends with a space goes before the name, and one that begins with a space goes
   * after it.
   */
  public static final String I_DONT_KNOW_HOW = "I don't know how to ";
  public static final String YOU_DONT_SAY = "You don't say what to do with ";
  public static final String NOT_ENOUGH_INPUTS = "not enough inputs";
  public static final String HAS_NO_VALUE = " has no value";
  public static final String NOT_LIST = " is not a list";
  public static final String NOT_ILIST = " is not an ilist";
  public static final String NOT_STRING = " is not a string";
  public static final String NOT_SYMBOL = " is not a name";
  public static final String NOT_BOOLEAN = " is not true or false";
  public static final String NOT_INTEGER = " is not an integer";
  public static final String NOT_OBJECT = " is not an object";
  public static final String NOT_PROCEDURE = " is not a procedure";
  public static final String NOT_LOCALE = " is not a locale";
  public static final String NOT_RESOURCE_BUNDLE = " is not a resource bundle";

  public LogoError(String message) {
    super(message);
  }

  /**
   * Never returns normally, because it always throws.
   */
  public static void error(String message) {
    throw new LogoError(message);
  }

  public static void error(String message, Context c) {
    throw new LogoError(message);
  }
}
