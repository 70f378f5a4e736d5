/*
 * Runs the YoYo language end to end. Reader turns a line into objects, a Context runs them on its
 * own thread, and all output streams write into one StringWriter. run() clears that buffer, starts
 * the list, and waits until the context's completion callback releases the done semaphore, so each
 * assertion sees the complete output of one line. Error messages are printed rather than thrown,
 * and the same context keeps running later lines.
 */
package yoyo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The language as every start runs it: lines read by Reader and run by a Context thread.
 */
class LanguageTest {
  /**
   * The temp directory's URL is the base that relative file names resolve against.
   */
  @TempDir Path dir;
  StringWriter out = new StringWriter();
  /**
   * Starts with no permits, and each finished run adds one.
   */
  Semaphore done = new Semaphore(0);
  UberContext ub;
  Context c;

  @BeforeEach
  void setUp() throws Exception {
    ub = new UberContext(dir.toUri().toURL());
    c = context(out);
  }

  Context context(StringWriter w) {
    PrintWriter pw = new PrintWriter(w, true);
    // One writer serves all three stream parameters, so printed values and error messages land in
    // the same buffer.
    return new Context(null, ub.base, pw, pw, pw, ctx -> done.release(), ub);
  }

  String run(String line) throws Exception {
    out.getBuffer().setLength(0);
    c.runList(Reader.read(line));
    // The 10-second limit turns a line that never finishes into a failure instead of a hung test.
    assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
    return out.toString().replace(System.lineSeparator(), "\n");
  }

  @Test
  void readsNumbersStringsListsAndNames() {
    // Ten objects come from nine written items, because ":n" reads as the symbol ":" followed by
    // the symbol looked up as "N". "$ff" reads as 255, a bracketed list as an array, a
    // parenthesised one as an Ilist, and "a.b" stays one token.
    Object[] r = Reader.read("3 -2 2.5 $ff \"a \\\"b\\\" \\\\c\" [x [y]] (p q) a.b :n");
    assertEquals(3, r[0]);
    assertEquals(-2, r[1]);
    assertEquals(2.5, r[2]);
    assertEquals(255, r[3]);
    assertEquals("a \"b\" \\c", r[4]);
    assertEquals("[x [y]]", YoYo.printToString(r[5]));
    assertTrue(r[6] instanceof Ilist);
    assertEquals("(p q)", YoYo.printToString(r[6]));
    assertEquals("a.b", r[7].toString());
    assertSame(Symbol.lookup(":"), r[8]);
    assertSame(Symbol.lookup("N"), r[9]);
  }

  @Test
  void proceduresInputsOutputAndLocals() throws Exception {
    // Quotes are escaped twice, once for Java and once for the YoYo string. For example, \\\" in
    // this source becomes \" in the YoYo text, which is a plain " inside load-from-string's
    // argument.
    run("load-from-string \"to greet name\nprint to-string [\\\"Hello, \\\" :name]\nend\n"
        + "to twice x\noutput to-string [x x]\nend\n"
        + "to early\nprint 1\nstop\nprint 2\nend\n"
        + "to first-big l\ndolist [i :l] [output :i]\nend\n"
        + "to counts\nlet [[n 3] [s \\\"\\\"]]\ndotimes [i :n] [set s to-string [s i]]\nprint :s\nend\"");
    assertEquals("Hello, Ann\n", run("greet \"Ann\""));
    assertEquals("abab\n", run("print twice \"ab\""));
    // stop leaves the procedure before "print 2".
    assertEquals("1\n", run("early"));
    // output inside dolist returns from the whole procedure with the first element, 7.
    assertEquals("7\n", run("print first-big [7 8]"));
    // Trace: s starts as "", and the loop appends 0, 1 and 2, giving "012".
    assertEquals("012\n", run("counts"));
    // locals stay inside the procedure, and set at top level makes a global
    assertEquals("I don't know how to s\n", run("print :s"));
    assertEquals("5\n", run("set s 5 print :s"));
    assertEquals("4\n", run("set f lambda [x] [output x] print f 4"));
    // The loop variable v stays inside dolist, and the let at top level still binds w for the
    // print.
    assertEquals("[a b]\n", run("dolist [v [a b]] [ignore v] let [[w [a b]]] print :w"));
  }

  @Test
  void loadsFilesRelativeToTheBaseAfterCd() throws Exception {
    File sub = dir.resolve("sub").toFile();
    sub.mkdir();
    Files.writeString(sub.toPath().resolve("lib.yoyo"), "to hi\nprint \"hi\"\nend\n");
    // cd moves the base to sub, and load adds the .yoyo extension, as the missing-file message
    // below shows. Nothing is printed.
    assertEquals("", run("cd \"sub\" load \"lib\""));
    assertEquals(sub.toURI().toURL().toString(), run("print home-directory").trim());
    assertEquals("hi\n", run("hi"));
    // The verbose loaders print each definition as it is made.
    assertEquals("hi defined as [] body: [print hi]\n", run("load-verbose \"lib.yoyo\""));
    assertEquals("ho defined as [] body: [print ho]\n",
                 run("load-from-string-verbose \"to ho\nprint \\\"ho\\\"\nend\""));
    assertTrue(run("load \"missing\"").contains("missing.yoyo"));
  }

  @Test
  void objectsFieldsAndProcedures() throws Exception {
    // acct's parent is shared-environment. deposit builds the new balance as a string, so
    // depositing 5 into 10 gives "10+5".
    run("load-from-string \"create-object acct shared-environment\ninstance-var balance 10\n"
        + "to deposit n\nset balance to-string [balance \\\"+\\\" :n]\nend\"");
    assertEquals("10\n", run("print acct.balance"));
    assertEquals("10+5\n", run("acct.deposit 5 print acct.balance"));
    // A parenthesised expression after the dot computes the field name, here "bal" plus "ance".
    assertEquals("99\n", run("set acct.balance 99 print acct.(to-string [\"bal\" \"ance\"])"));
    assertTrue(run("print acct").startsWith("<Object #"));
    // an object made from acct has acct as its parent, not acct's own parent
    run("load-from-string \"create-object savings acct\"");
    YoYoObject savings = (YoYoObject) c.getGlobalObj().lookupValue(Symbol.lookup("savings"));
    assertSame(c.getGlobalObj().lookupValue(Symbol.lookup("acct")), savings.getParent(c));
    // shared-environment is one object for every user
    run("set shared-environment.note 1");
    // This constructor takes no completion callback, so caller is set directly. Without it, run()
    // would time out waiting on done. The fresh UberContext still sees the note.
    c = new Context(null, ub.base, new PrintWriter(out, true), null, new UberContext(ub.base));
    c.caller = ctx -> done.release();
    assertEquals("1\n", run("print shared-environment.note"));
  }

  @Test
  void basics() throws Exception {
    assertEquals("false\ntrue\ntrue\nfalse\n",
                 run("print not true print symbol? unquote \"a\" print boolean? false print ilist? [a]"));
    assertEquals("65\nB\n(a b)\n[a b]\n[x y]\n", run("print ascii-to-integer \"A\" "
        + "print integer-to-ascii 66 print list-to-ilist [a b] print ilist-to-list list-to-ilist [a b] "
        + "print unquote \"[x y]\""));
    assertEquals("ab", run("type \"a\" show \"b\"").trim());
    run("load-from-string \"to sq x\noutput x\nend\"");
    // Tracing prints the procedure, each call with its arguments, and each return before the
    // printed result.
    assertEquals("Tracing <sq: lambda [x]>\nCalling sq with arg: 3 \nReturning from sq with result: 3\n3\n",
                 run("trace \"sq\" print sq 3"));
    assertEquals("3\n", run("untrace-all print sq 3"));
    assertEquals("false\n" + System.getProperty("os.name") + "\n",
                 run("print system-applet? print system-os"));
  }

  @Test
  void filesUrlsAndLocales() throws Exception {
    // d is the directory as a URL ending in "/", used by the URL-taking primitives. f is a plain
    // path, used for writing and reading.
    String d = dir.toUri().toURL().toString();
    String f = dir.resolve("a.txt").toString();
    assertEquals("text\ntrue\nfalse\ntrue\n[a.txt]\n", run("write-string-to-file \"text\" \"" + f
        + "\" print read-file-to-string \"" + f + "\" print file? \"" + d + "a.txt\" print directory? \""
        + d + "a.txt\" print file-readable? \"" + d + "a.txt\" print list-files \"" + d + "\""));
    assertEquals("true\n", run("make-directory \"" + d + "n\" print directory? \"" + d + "n\""));
    // The canonical path resolves "n/../n" to the directory n with a trailing slash.
    assertEquals(d + "n/\n", run("print file-canonical-path \"" + d + "n/../n\""));
    assertEquals("load\n", run("print get-bundle-property get-resource-bundle \"yoyo.YoYoCommands\" "
        + "make-locale \"fr\" \"FR\" \"primfile_load_yoyo\""));
    // A name that is not a URL gives an error message, not a boolean.
    assertEquals("nope is a bad URL\n", run("print file? \"nope\""));
  }

  @Test
  void linesOfText() throws Exception {
    // Lines come one per read-line, get-line-number counts the lines read so far, and reading past
    // the last line gives false.
    assertEquals("one\ntwo\n2\nfalse\n", run("set-line-string \"one\ntwo\" print read-line print read-line "
        + "print get-line-number print read-line"));
    // The first case is true only because the "[" inside the quoted string is not counted. "] ["
    // is false because a close comes before any open.
    assertEquals("true\nfalse\nfalse\n", run("print balanced? \"[a [b]] \\\"[\\\"\" \"[\" \"]\" "
        + "print balanced? \"[a [b]\" \"[\" \"]\" print balanced? \"] [\" \"[\" \"]\""));
  }

  @Test
  void threadObjectsRunAndStopTheirContext() throws Exception {
    StringWriter other = new StringWriter();
    // t shares the done semaphore. run() returns after one release, and the extra wait below
    // covers the release from the other context.
    Context t = context(other);
    c.getGlobalObj().defineValue(Symbol.lookup("t"), t.toObject());
    run("t.ask-thread [print \"there\"]");
    assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
    assertEquals("there", other.toString().trim());
    run("t.ask-thread [dotimes [i 100000000] [ignore i]]");
    // stop-thread ends t's long loop, so t is no longer running.
    run("t.stop-thread");
    assertFalse(t.isRunning());
  }

  @Test
  void errorsArePrintedAndTheContextGoesOn() throws Exception {
    // The unknown word ends the line, so "print 1" never runs.
    assertEquals("I don't know how to foo\n", run("foo print 1"));
    assertEquals("You don't say what to do with 3\n", run("3"));
    assertEquals("not enough inputs to print\n", run("print"));
    assertEquals("3 is not a list\n", run("let 3"));
    assertEquals("x is not an integer\n", run("dotimes [i \"x\"] [ignore i]"));
    // dotimes with 0 runs never binds x, so print :x fails. The error object stays on the context
    // afterwards.
    assertEquals("x has no value\n", run("load-from-string \"to g\ndotimes [i 0] [let [[x 1]]]\nprint :x\nend\" g"));
    assertTrue(c.errorobj instanceof LogoError);
    assertEquals("ok\n", run("print \"ok\""));
  }
}
