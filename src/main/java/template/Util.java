package template;

/**
 * String helpers for the panels: code templates are filled with replace(), and saved lines hold
 * quoted strings.
 */
public class Util {
  public static String replace(String s, String from, String to) {
    // Every occurrence is replaced, as plain text and not as a regex.
    return s.replace(from,to);
  }

  // "say \"hi\"" for say "hi"; backslashes are doubled so unquote() can undo it.
  public static String quote(String s) {
    return "\""+replace(replace(s,"\\","\\\\"),"\"","\\\"")+"\"";
  }

  public static String unquote(String s) {
    s = s.trim();
    // Text that is not quoted is given back trimmed and otherwise unchanged, as is a lone quote.
    if(!(s.length()>1 && s.startsWith("\"") && s.endsWith("\"")))
      return s;
    StringBuffer result = new StringBuffer();
    for(int i=1; i<s.length()-1; i++) {
      char c = s.charAt(i);
      // a backslash takes the next character as it is
      if(c=='\\') c = s.charAt(++i);
      result.append(c);
    }
    return result.toString();
  }

  // Every piece is kept, empty ones too, e.g. "a\n\nb" cut at "\n" gives "a", "" and "b".
  public static String[] split(String s, String sep) {
    return s.split(java.util.regex.Pattern.quote(sep),-1);
  }

  public static String indent(String s, String prefix) {
    // Every line gets the prefix: "a\nb" with two spaces gives "  a\n  b".
    return prefix+replace(s,"\n","\n"+prefix);
  }
}
