/*
 * Opens an AWT window whose single component is a Listener text area tied to an interpreter
 * Context, and drives that Context from menus and keystrokes. The window built by main also sets
 * the static base URL and the UberContext that later windows reuse. It then loads the boot file
 * named on the command line and runs a global startup function if one is bound. Construction runs
 * in a fixed order: shared setup, the component and its Context, layout, listeners, menus, then
 * boot loading. Menu and checkbox events are dispatched by comparing item labels as strings.
 */
package yoyo;

import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * GUI-specific code: a main window holding a listener.
 **/

public class Toplevel extends Frame
 implements ActionListener, ItemListener, ClipboardOwner {
  /**
   * Point sizes offered in the Size menu; each must parse as an integer, because itemStateChanged
   * tells size items from font items by whether the label parses, and "12" starts checked.
   */
  static String[] sizes = {"6", "8", "9", "10", "11", "12", "14", "16", "18",
   "24", "36", "48", "72"};

  /**
   * Set by readArgs before the first window exists; null means no boot file was given.
   */
  public static String bootfile;
  public static String bootpath;

  /**
   * One system clipboard shared by every window for Cut, Copy and Paste.
   */
  static Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
  
  /**
   * Created once by appInit in the first window; Contexts of later windows are built on this same
   * instance.
   */
  public static UberContext ub;
  /**
   * Stays null if the URL cannot be built in appInit.
   */
  public static URL base = null;

  public Context c;
  public Listener cc;

  /**
   * The checked item in each menu, kept so a new choice can uncheck the old one; set while
   * setupFontMenu and setupSizeMenu build their default items.
   */
  CheckboxMenuItem currentfont;
  CheckboxMenuItem currentsize;

  /**
   * True only for the window made by main, which alone runs appInit and loads the boot file.
   */
  public boolean firstone;
  
  /**
   * YoYo.yoyoframe is pointed at the newest window; appInit must run before windowInit because
   * createComponents hands base and ub to the new Context.
   */
  public Toplevel(String name, boolean firstone) {
    super(name);
    YoYo.yoyoframe = this;
    this.firstone = firstone;
    if (firstone) appInit();
    windowInit();

    // For later windows the title is c.toString() without its first and last characters, so a
    // string "<X>" gives "X".
    String title = c.toString();
    if (!firstone) {
      setTitle(title.substring(1, title.length() - 1));
    }

    loadBootFile();
  }

  /**
   * Each load and cd is followed by waitUntilDone, so the directory change and startup run only
   * after the boot file has finished loading; quote doubles backslashes so the path survives
   * inside the quoted string.
   */
  public void loadBootFile() {
    if (firstone && (bootfile != null)) {
      cc.runLine("load \"file:" + quote(bootfile) + "\"");
      c.waitUntilDone();
      if (bootpath != null) {
	cc.runLine("cd \"file:" + quote(bootpath) + "\"");
	c.waitUntilDone();
      }

      runStartup();
    }
  }

  public void runStartup() {
    Object val = null;
    // Only a Function bound to "startup" in the global object is run; any other value, or none, is
    // skipped.
    if (((val = c.getGlobalObj().lookupValue(Symbol.lookup("startup")))
	 != null) &&
	(val instanceof Function)) {
      cc.runLine("startup");
    }
  }

  /**
   * Doubles each backslash and copies every other character, so C:\a becomes C:\\a.
   */
  public static String quote(String path) {
    StringBuffer sb = new StringBuffer(path.length());
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '\\')
	sb.append("\\\\");
      else
	sb.append(c);
    }
    return sb.toString();
  }

  public static void main (String[] args) {
    readArgs(args);
    new Toplevel("YoYo", true);
  }

  /**
   * With two or more arguments the first is the boot path and the second the boot file; with one
   * it is the boot file; further arguments are ignored and blank ones become null, so {" ",
   * "init.yoyo"} gives bootpath null and bootfile "init.yoyo".
   */
  public static void readArgs(String[] args) {
    if (args.length > 1) {
      bootpath = args[0].trim();
      if (bootpath.equals("")) {
	bootpath = null;
      }
      bootfile = args[1].trim();
      if (bootfile.equals("")) {
	bootfile = null;
      }
    } else if (args.length > 0) {
      bootfile = args[0].trim();
      if (bootfile.equals("")) {
	bootfile = null;
      }
    }
  }

  void appInit() {
    try {
      // The home directory is used when YoYo.pcp is set, otherwise the working directory, with a
      // trailing slash so relative names resolve inside it.
      base = new URL("file", "",
	(YoYo.pcp ? System.getProperty("user.home") :
		    System.getProperty("user.dir")) + "/");
    } catch (MalformedURLException e) {
      System.out.println(e);
    }

    ub = new UberContext(base);
  }
  
  /**
   * Components must exist before listeners and menus are attached to cc.
   */
  public void windowInit() {
    createComponents();
    addComponentsToLayout();
    addListeners();
    setupMenus();
    cc.requestFocus();
    sendWelcome();
  }

  /**
   * Listener and Context point at each other: the Context writes through an autoflushing
   * PrintWriter over an NTEStream built on cc, and cc.c lets the key handlers reach the Context.
   */
  public void createComponents() {
    cc = new Listener();
    c = new Context(null, base,
		    new PrintWriter(new NTEStream(cc),
				    true),
		    cc, ub);
    cc.c = c;
  }

  public void addComponentsToLayout() {
    add(cc);
    pack();
    show();
  }

  public void addListeners() {
    // Closing any window stops its Context and then ends the whole program.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	c.die();
	e.getWindow().dispose();
	System.exit(0);
      }
    });
    cc.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
	Listener cc = (Listener)e.getComponent();
	char key = e.getKeyChar();
	// While the Context is running, any key press stops it and is swallowed, so nothing typed
	// reaches the text during evaluation.
	if (cc.c.runningnowp) {
	  cc.c.stop();
	  e.consume();
	  return;
	}
	// Plain Enter hands the line to handlecr; Shift+Enter is left to the component; Tab writes
	// three spaces through the Context output instead of a tab.
	if (((key == '\n') || (key == '\r')) && (!e.isShiftDown())) {
	  cc.handlecr();
	  e.consume();
        }
	if (key == '\t') {
	  cc.c.out.print("   ");
	  cc.c.out.flush();
	  e.consume();
	}
      }
      // The typed events for plain Enter and Tab are consumed as well, so the characters
      // themselves are not inserted on top of the keyPressed handling.
      public void keyTyped(KeyEvent e) {
	char c = e.getKeyChar();
	if ((c == '\n') || (c == '\r')) {
	  if (!e.isShiftDown()) {
	    e.consume();
	  }
	} else if (c == '\t') {
	  e.consume();
	}
      }
    });
  }

  public void sendWelcome() {
    c.out.println("Welcome to YoYo!");
  }

  void setupMenus() {
    MenuBar mb = new MenuBar();

    Menu filemenu = new Menu("File");
    Menu editmenu = new Menu("Edit");
    Menu fontmenu = new Menu("Font");
    Menu sizemenu = new Menu("Size");

    setupFileMenu(filemenu);
    mb.add(filemenu);
    setupEditMenu(editmenu);
    mb.add(editmenu);
    setupFontMenu(fontmenu);
    mb.add(fontmenu);
    setupSizeMenu(sizemenu);
    mb.add(sizemenu);

    setMenuBar(mb);
  }

  void setupFileMenu(Menu filemenu) {
    MenuItem mi;

    mi = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));
    mi.addActionListener(this);
    filemenu.add(mi);
    
    mi = new MenuItem("Open...", new MenuShortcut(KeyEvent.VK_O));
    mi.addActionListener(this);
    filemenu.add(mi);
    
    mi = new MenuItem("Open URL...");
    mi.addActionListener(this);
    filemenu.add(mi);

    filemenu.addSeparator();

    mi = new MenuItem("New Listener");
    mi.addActionListener(this); 
    filemenu.add(mi);

    mi = new MenuItem("Close Listener", new MenuShortcut(KeyEvent.VK_W));
    mi.addActionListener(this);
    filemenu.add(mi);

    // Quit is offered only when YoYo.macosxp is false.
    if (!YoYo.macosxp) {
      filemenu.addSeparator();
      
      mi = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
      mi.addActionListener(this);
      filemenu.add(mi);
    }
  }

  void setupEditMenu(Menu editmenu) {
    MenuItem mi;
    
    mi = new MenuItem("Undo", new MenuShortcut(KeyEvent.VK_Z));
    mi.addActionListener(this);
    editmenu.add(mi);

    mi = new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X));
    mi.addActionListener(this);
    editmenu.add(mi);

    mi = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C));
    mi.addActionListener(this);
    editmenu.add(mi);
    
    mi = new MenuItem("Paste", new MenuShortcut(KeyEvent.VK_V));
    mi.addActionListener(this);
    editmenu.add(mi);
    
    editmenu.addSeparator();

    mi = new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A));
    mi.addActionListener(this);
    editmenu.add(mi);
  }

  /**
   * One checkbox per installed family, each drawn in its own face at 11 points; the one labelled
   * "Monospaced" starts checked.
   */
  void setupFontMenu(Menu fontmenu) {
    String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
      .getAvailableFontFamilyNames();
    CheckboxMenuItem cmi;

    for (int i = 0; i < fonts.length; i++) {
      cmi = new CheckboxMenuItem(fonts[i]);
      cmi.addItemListener(this);
      cmi.setFont(new Font(fonts[i], Font.PLAIN, 11));
      if (fonts[i].equals("Monospaced")) {
	cmi.setState(true);
	currentfont = cmi;
      }
      fontmenu.add(cmi);
    }
  }

  void setupSizeMenu(Menu sizemenu) {
    CheckboxMenuItem cmi;

    for (int i = 0; i < sizes.length; i++) {
      cmi = new CheckboxMenuItem(sizes[i]);
      cmi.addItemListener(this);
      if (sizes[i].equals("12")) {
	cmi.setState(true);
	currentsize = cmi;
      }
      sizemenu.add(cmi);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    MenuItem mi = (MenuItem)evt.getSource();
    String arg = mi.getLabel();
    
    // A new window gets its own Listener and Context but reuses the static base and ub, since
    // firstone is false.
    if (arg.equals("New Listener")) {
      new Toplevel("YoYo", false);
      return;
    }

    // Stops this window's Context and disposes only this window.
    if (arg.equals("Close Listener")) {
      c.die();
      dispose();
    }
    
    if (arg.equals("Quit")) {
      System.exit(0);
      return;
    }

    // Cut puts the selection on the clipboard with this window as owner, deletes it and leaves the
    // caret at its old start; an empty selection does nothing.
    if (arg.equals("Cut")) {
      String selected = cc.getSelectedText();
      if (selected.equals("")) return;
      StringSelection selection = new StringSelection(selected);
      clip.setContents(selection, this);
      int start = cc.getSelectionStart();
      cc.replaceRange("", start, cc.getSelectionEnd());
      cc.select(start, start);
      return;
    }

    if (arg.equals("Copy")) {
      String selected = cc.getSelectedText();
      if (selected.equals("")) return;
      StringSelection selection = new StringSelection(selected);
      clip.setContents(selection, this);
      return;
    }

    // The string on the clipboard replaces the current selection and the caret moves to its end,
    // so pasting "abc" over a selection starting at 5 leaves the caret at 8; read errors and
    // non-string contents are ignored.
    if (arg.equals("Paste")) {
      Transferable trans = clip.getContents(this);
      if (trans != null) {
	try {
	  Object thing = trans.getTransferData(DataFlavor.stringFlavor);
	  if (thing instanceof String) {
	    String s = (String)thing;
	    int len = s.length();
	    int cur = cc.getCaretPosition();
	    if (len == 0) {
	      cc.insert(s, cur);
	      cc.select(cur + len, cur + len);
	    } else {
	      int start = cc.getSelectionStart();
	      cc.replaceRange(s, start, cc.getSelectionEnd());
	      cc.select(start + len, start + len);
	    }
	  }
	} catch (IOException e) {
	} catch (UnsupportedFlavorException e) {
	}
      }
      return;
    }

    if (arg.equals("Select All")) {
      cc.selectAll();
      return;
    }
  }

  /**
   * A numeric label changes only the size and keeps name and style; a family name makes parseInt
   * throw, and the catch applies that family with the current style and size. The old item is
   * unchecked each time, so picking "14" under Monospaced 12 gives Monospaced 14 with only "14"
   * checked.
   */
  public void itemStateChanged(ItemEvent evt) {
    CheckboxMenuItem cmi = (CheckboxMenuItem)evt.getSource();
    String arg = cmi.getLabel();
    try {
      int value = Integer.parseInt(arg);
      Font current = cc.getFont();
      cc.setFont(new Font(current.getName(), current.getStyle(), value));
      currentsize.setState(false);
      cmi.setState(true);
      currentsize = cmi;
    } catch (Exception e) {
      Font current = cc.getFont();
      cc.setFont(new Font(arg, current.getStyle(), current.getSize()));
      currentfont.setState(false);
      cmi.setState(true);
      currentfont = cmi;
    }
  }

  /**
   * Nothing is needed when another owner takes the clipboard.
   */
  public void lostOwnership(Clipboard clip, Transferable t) {
  }
}
