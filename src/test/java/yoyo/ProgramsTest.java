/*
 * Starts each entry point of the yoyo package and checks what a user sees. The Toplevel window
 * loads a boot file and runs typed lines, TopApplication runs a line given as arguments, and
 * TCPServer answers on port 6666 with its own context per client. PromptedListener runs lines
 * until its input ends, EnqueueContext runs queued lists in order with their own writers, and
 * reading back a serialized list yields the interned symbols.
 */
package yoyo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each start of package yoyo, joined as its main method joins it.
 */
class ProgramsTest {
  @TempDir Path dir;

  static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
    // Polls up to 100 times at 50 ms intervals, about 5 seconds, then asserts once more so a
    // timeout reports a failure.
    for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(ok.getAsBoolean());
  }

  @Test
  void listenerWindowLoadsBootFileAndRunsTypedLines() throws Exception {
    Path boot = dir.resolve("boot.yoyo");
    Files.writeString(boot, "to startup\nprint \"started\"\nend\n");
    // The arguments must be read before the window is built: the base directory, then the boot
    // file.
    Toplevel.readArgs(new String[] {dir.toString(), boot.toString()});
    Toplevel top = new Toplevel("YoYo", true);
    Listener cc = top.cc;
    assertEquals("YoYo", top.getTitle());
    assertEquals("File", top.getMenuBar().getMenu(0).getLabel());
    waitFor(() -> cc.getText().contains("started"));
    top.c.waitUntilDone(); // a key pressed while a line runs stops it
    assertTrue(cc.getText().startsWith("Welcome to YoYo!\n"));
    // The line is appended, the caret moved to the end, and Enter pressed. The window then echoes
    // the line, followed by its output.
    cc.append("print home-directory");
    cc.setCaretPosition(cc.getText().length());
    cc.dispatchEvent(new KeyEvent(cc, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    String home = "print home-directory\n" + dir.toUri().toURL() + "\n";
    waitFor(() -> cc.getText().endsWith(home));
    top.c.waitUntilDone();
    // After Tab, the text is expected to end in a newline and three spaces.
    cc.dispatchEvent(new KeyEvent(cc, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
    assertTrue(cc.getText().endsWith("\n   "));
    cc.runLine("dotimes [i 100000000] [ignore i]");
    // Any key pressed while the long loop runs stops the context.
    cc.dispatchEvent(new KeyEvent(cc, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
    assertFalse(top.c.isRunning());
    top.dispose();
  }

  @Test
  void runnerLoadsBootFileAndRunsTheLine() throws Exception {
    Files.writeString(dir.resolve("boot.yoyo"), "to greet name\nprint to-string [\"Hi \" :name]\nend\n");
    // TopApplication prints to System.out, so the stream is swapped for a buffer and restored in
    // finally.
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      TopApplication app = new TopApplication();
      // The boot file is named by URL without its extension, and the remaining arguments form the
      // line to run.
      app.init(new String[] {dir.toUri() + "boot", "greet", "\"Bo\""});
      app.c.waitUntilDone();
    } finally {
      System.setOut(old);
    }
    assertEquals("Hi Bo", bytes.toString().trim());
  }

  @Test
  void serverGivesEachConnectionItsOwnUser() throws Exception {
    TCPServer.main(new String[0]);
    try (Socket s = new Socket("127.0.0.1", 6666)) {
      // Each readLine below fails after 10 seconds instead of blocking forever.
      s.setSoTimeout(10000);
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      Writer w = new OutputStreamWriter(s.getOutputStream());
      assertEquals("Welcome to YoYo!", in.readLine());
      assertTrue(in.readLine().startsWith("You are in context #"));
      // Two more greeting lines are skipped unchecked.
      in.readLine();
      in.readLine();
      String[][] talk = {{"print \"hi\"", "> hi"}, {"foo", "> I don't know how to foo"},
                         {"?", "> You are in context #"}};
      for (String[] line : talk) {
        // Lines end in CRLF, and every reply starts with the "> " prompt.
        w.write(line[0] + "\r\n");
        w.flush();
        assertTrue(in.readLine().startsWith(line[1]));
      }
    }
    // lines sent together each run, and a session whose client has gone away ends
    UberContext ub = new UberContext(dir.toUri().toURL());
    StringWriter session = new StringWriter();
    // Both lines arrive at once from a StringReader whose end plays a client that has gone away.
    PromptedListener pl = new PromptedListener(
      new BufferedReader(new StringReader("print \"hi\"\nprint \"ho\"\n")), new PrintWriter(session, true));
    pl.ub = ub;
    pl.c = new Context(null, ub.base, pl.out, pl, ub);
    // Preemptive, so a run() that never returns fails after 10 seconds.
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), pl::run);
    // Each line prints after its prompt, and a last prompt is written before the end of input ends
    // the session.
    assertEquals("> hi\n> ho\n> ", session.toString().replace(System.lineSeparator(), "\n"));
  }

  @Test
  void enqueuedListsRunInOrderWithTheirOwnStreams() throws Exception {
    UberContext ub = new UberContext(dir.toUri().toURL());
    Context c = new Context(null, ub.base, new PrintWriter(new StringWriter()), null, ub);
    EnqueueContext q = new EnqueueContext(c);
    Semaphore done = new Semaphore(0);
    StringWriter a = new StringWriter(), b = new StringWriter();
    q.enqueue(Reader.read("print 1 print 2"), new PrintWriter(a, true), null, ctx -> done.release());
    q.enqueue(Reader.read("print 3"), new PrintWriter(b, true), null, ctx -> done.release());
    // Waits for both callbacks, one per enqueued list.
    assertTrue(done.tryAcquire(2, 10, TimeUnit.SECONDS));
    assertEquals("1\n2\n", a.toString().replace(System.lineSeparator(), "\n"));
    assertEquals("3", b.toString().trim());
  }

  @Test
  void deserializedSymbolsAreTheInternedOnes() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(Reader.read("[hello 1]"));
    oos.close();
    Object[] read = (Object[]) new YoYoObjectInputStream(
      new ByteArrayInputStream(bytes.toByteArray())).readObject();
    // assertSame checks identity, so the read symbol must be the interned one, not just an equal
    // copy.
    assertSame(Symbol.lookup("hello"), ((Object[]) read[0])[0]);
  }
}
