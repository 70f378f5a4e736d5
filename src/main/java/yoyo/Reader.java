/*
 * Turns text into YoYo data. Tokenizer splits the string into tokens, and readUntil consumes them
 * from the front of one shared list, so each reader call removes the tokens it reads. Square
 * brackets give nested Object arrays, parentheses give an Ilist, dotted runs give a
 * CompoundSymbol, and single tokens become strings, numbers or interned symbols.
 */
package yoyo;

import java.util.ArrayList;

/**
 * A primitive class that reads in text input and returns the appropriate data structures.
 */
public class Reader {

  public static Object[] read(String s) {
    Tokenizer tokenizer = new Tokenizer(s);
    ArrayList<String> v = tokenizer.tokenize();
    return readUntil(v, "");
  }

  public static Object[] readUntil(ArrayList<String> v, String end) {
    ArrayList<Object> result = new ArrayList<Object>();
    while (v.isEmpty() == false) {
      // peek returns an empty string once the list is exhausted, so a missing closing bracket just
      // ends the list at the end of the input.
      if (peek(v).equals(end)) { skip(v); break; }
      else result.add(readTokenOrCompound(v));
    }

    return result.toArray();
  }

  public static Object readTokenOrCompound(ArrayList<String> v) {
    Object result = readToken(v);
    if (peek(v).equals(".")) return gatherParts(v, result);
    else return result;
  }

  public static Object readToken(ArrayList<String> v) {
    if (peek(v).equals("[")) { skip(v); return readUntil(v, "]"); }
    else if (peek(v).equals("(")) { skip(v); return new Ilist(readUntil(v, ")")); }
    else return readString(next(v));
  }

  public static CompoundSymbol gatherParts(ArrayList<String> v, Object first) {
    ArrayList<Object> result = new ArrayList<Object>();
    result.add(first);
    while(peek(v).equals(".")) {
      skip(v);
      result.add(readToken(v));
    }
    return new CompoundSymbol(result);
  }

  public static Object readString(final String s) {
    // A name cut short by a trailing "." has an empty last part.
    if (s.length() == 0) return Symbol.lookup(s);
    // A leading quote strips the first and last characters, so the token "hello", with its quotes,
    // gives the string hello.
    if (s.charAt(0) == '"') return s.substring(1, s.length() - 1);
    else if (s.charAt(0) == '-' && s.length() == 1) return Symbol.lookup("-");
    else {
	try {
	    // A $ prefix is read as hexadecimal, so $1F gives 31. A failed hex parse falls through to
	    // the number and symbol checks below.
	    if (s.charAt(0) == '$' && s.length() > 1) return new Integer(Integer.parseInt(s.substring(1, s.length()), 16));
	} catch (Exception e) { }

	// possibleNumberp only admits tokens made of digits, signs, dots and e; 1e5 fails as an
	// Integer and becomes the Double 100000.0, and a token that parses as neither becomes a
	// symbol.
	if (possibleNumberp(s)) {
	    try {
		return new Integer(s);
	    } catch (Exception e) {
		try { return new Double(s); } catch (Exception e1) { }
	    }
	}
	return Symbol.lookup(s);
    }
  }

  public static boolean possibleNumberp(String s) {
      for (int i = 0; i < s.length(); i++) {
	  if ("eE.+-0123456789".indexOf(s.charAt(i)) == -1) return false;
      }
      return true;
  }

  public static String next(ArrayList<String> v) {
    if (v.isEmpty()) return "";
    Object o = v.get(0);
    v.remove(0);
    return (String) o;
  }

  public static String peek(ArrayList<String> v) {
    if (v.isEmpty()) return "";
    Object o = v.get(0);
    return (String) o;
  }

  public static void skip(ArrayList<String> v) {
    v.remove(0);
  }
}
