/*
 * Keeps a character cursor over a string. peek looks at the current character, peekpeek at the one
 * after it, and read returns the current character and advances. Past the end, each of them
 * returns (char)-1, the char 0xFFFF.
 */
package yoyo;

public class StringStream {

  String input;
  int current = 0;

  public StringStream(String s) {
    input = s;
    current = 0;
  }

  public void reset() {
    current = 0;
  }

  public boolean empty() {
    if (current >= input.length()) return true;
    else return false;
  }

  public char peek() {
    if (current < input.length()) return input.charAt(current);
    else return (char)-1;
  }

  public char peekpeek() {
    if (current < input.length() - 1) return input.charAt(current + 1);
    else return (char)-1;
  }

  public char read() {
    if (current < input.length()) return input.charAt(current++);
    else return (char)-1;
  }
}
