package yoyo;

import java.util.ArrayList;

/**
 * Cuts a line into the tokens that Reader reads.
 */
public class Tokenizer {
  StringStream in;

  public Tokenizer(String s) {
    in = new StringStream(s);
  }

  /**
   * [ ] ( ) : and the dot between the parts of a name are tokens of their own, while a dot stays
   * inside a number: "a.b 2.5" gives a . b 2.5. A string keeps its two quotes, and \\ and \"
   * inside it stand for \ and ".
   */
  public ArrayList<String> tokenize() {
    ArrayList<String> tokens = new ArrayList<String>();
    while (true) {
      while (!in.empty() && Character.isWhitespace(in.peek())) in.read();
      if (in.empty()) return tokens;
      char ch = in.peek();
      // A dot reaching here stands alone, since readWord keeps a dot only between digits.
      if ("[]():.".indexOf(ch) != -1) {
	tokens.add(String.valueOf(in.read()));
      } else if (ch == '"') {
	tokens.add(readString());
      } else {
	tokens.add(readWord());
      }
    }
  }

  String readString() {
    StringBuffer sb = new StringBuffer();
    sb.append(in.read());
    while (!in.empty() && in.peek() != '"') {
      // Only \\ and \" lose the backslash; any other backslash stays with its character.
      if (in.peek() == '\\' && (in.peekpeek() == '\\' || in.peekpeek() == '"')) in.read();
      sb.append(in.read());
    }
    // Skips the closing quote; the word always ends with one, even if the input ended first.
    in.read();
    sb.append('"');
    return sb.toString();
  }

  String readWord() {
    StringBuffer sb = new StringBuffer();
    while (!in.empty()) {
      char ch = in.peek();
      // Example: in "2.5" the dot stays, since "2" may begin a number and a digit follows; in
      // "a.b" or "2." it ends the word.
      if (ch == '.' && Reader.possibleNumberp(sb.toString())
	  && Character.isDigit(in.peekpeek())) {
	sb.append(in.read());
      } else if (Character.isWhitespace(ch) || "[]():.\"".indexOf(ch) != -1) {
	break;
      } else {
	sb.append(in.read());
      }
    }
    return sb.toString();
  }

  /**
   * True when every open token is closed by a later close token, nested.
   */
  public boolean balancedp(String open, String close) {
    int depth = 0;
    ArrayList<String> tokens = tokenize();
    for (int i = 0; i < tokens.size(); i++) {
      if (tokens.get(i).equals(open)) depth++;
      else if (tokens.get(i).equals(close) && --depth < 0) return false;
    }
    return depth == 0;
  }
}
