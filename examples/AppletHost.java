import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Does an applet host's part for yoyo.TopApplet or yoyo.CCApplet: the code base is the working
 * directory and the parameters come as name=value words, e.g.
 * java -cp target/classes AppletHost yoyo.CCApplet file=boot run='greet "World"'
 */
public class AppletHost implements AppletStub {
  URL codeBase;
  Map<String, String> params = new HashMap<>();
  // Only showStatus is used by the applets; it is printed, and every other call answers null.
  AppletContext context = (AppletContext) Proxy.newProxyInstance(
      AppletContext.class.getClassLoader(), new Class<?>[] { AppletContext.class },
      (proxy, method, args) -> {
        if (method.getName().equals("showStatus")) System.err.println(args[0]);
        return null;
      });

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return codeBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return context; }
  public void appletResize(int width, int height) { }

  /** Makes the applet named by args[0], gives it a stub with args[1..] as parameters, and runs init and start. */
  public static Applet start(URL codeBase, String[] args) throws Exception {
    AppletHost host = new AppletHost();
    host.codeBase = codeBase;
    for (int i = 1; i < args.length; i++) {
      // Only the first '=' splits, so run='greet "World"' gives name run and value greet "World".
      // A word without '=' makes eq -1, and substring throws.
      int eq = args[i].indexOf('=');
      // A name given twice keeps its last value.
      host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    // args[0] must name an Applet subclass with a public no-argument constructor.
    Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    // The stub goes in before init, so getParameter and getCodeBase already answer during init.
    applet.setStub(host);
    applet.init();
    applet.start();
    return applet;
  }

  public static void main(String[] args) throws Exception {
    // For an existing directory, toURI ends the URL with '/', so names resolved against the code
    // base land inside it.
    Applet applet = start(new File(System.getProperty("user.dir")).toURI().toURL(), args);
    Frame frame = new Frame(args[0]);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    // The frame takes the size the applet asks for.
    frame.pack();
    frame.setVisible(true);
  }
}
