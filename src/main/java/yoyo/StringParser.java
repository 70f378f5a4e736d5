/*
 * Lets scripts step through a block of text line by line. set-line-string loads the text into one
 * static LineNumberReader shared by every context, read-line returns the next line or symfalse at
 * the end, and get-line-number reports how many lines have been read so far.
 */
package yoyo;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * A primitive class to make YoYo read lines of text.
 */
public class StringParser implements YoYoMethods {

  public static LineNumberReader s;

  public StringParser() {}

  public String[] methodList() {
    String[] out = {
      "set-line-string",                            "prim_setString",
      "read-line",                                  "prim_readLine",
      "get-line-number",                            "prim_getLineNumber",
      "balanced?",                                  "prim_balancedp",
    };
    return out;
  }

  public String[] infixList() {
    return null;
  }

  public void prePrimCall(Primitive prim, Object[] args, Context c) { }

  public void postPrimCall(Primitive prim, Context c) { }

  public static void prim_setString(final Object value, Context c) {
    s = new LineNumberReader(new StringReader(YoYo.aString(c, value)));
  }

  public static Object prim_readLine(Context c) {
    try {
      String out = s.readLine();
      if (out != null) return out;
      else return YoYo.symfalse;
    } catch (IOException e) {
      c.err.println("shoot");
      return null;
    }
  }

  public static Object prim_getLineNumber(Context c) {
    // This is 0 before any read and 1 after the first line.
    return new Integer(s.getLineNumber());
  }

  /**
   * Checks whether the open and close strings balance using Tokenizer.balancedp; the local s here
   * hides the static reader.
   */
  public static Object prim_balancedp(final Object value, final Object openValue, final Object closeValue, Context c) {
    String s = YoYo.aString(c, value);
    String open = YoYo.aString(c, openValue);
    String close = YoYo.aString(c, closeValue);

    Tokenizer t = new Tokenizer(s);
    return YoYo.truefalse(t.balancedp(open, close));
  }


}
