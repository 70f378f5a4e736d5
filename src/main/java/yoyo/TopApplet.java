/*
 * Applet entry point for the interpreter. init reads the file, run and language parameters and
 * reuses or creates the static UberContext. It then makes a Context that prints to standard output
 * and, if a boot file is named, loads it with a Logo load command. start runs the run parameter
 * each time the applet starts.
 */
package yoyo;

import java.applet.Applet;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Locale;

public class TopApplet extends Applet implements Runnable {
    /**
     * Static and created only when null, so later applet instances in the same JVM share it.
     */
    public static UberContext ub = null;
    public Context c;
    public String bootfile = null;
    public String listtorun = null;
    public URL base = null;
    public TopApplet() {
        super();
        YoYo.applet = this;
    }
    public void init() {
        initParams();
        base = this.getCodeBase();
        if (ub == null) {
            ub = new UberContext(base);
        }
        c = new Context(null, base, new PrintWriter(System.out, true), null, ub);
        if (bootfile == null || bootfile.equals("")) { } else {
            showStatus("Loading Boot File: " + bootfile);
            loadBootFile();
        }
        new Thread(this).start();
    }
    public void initParams() {
        // we're looking for a string which tells us what to put in
        // list to run on the next line
        bootfile = getParameter("file");
        listtorun = getParameter("run");
        // set the language
        String lang = getParameter("language");
        if (lang != null) {
            YoYo.language = new Locale(lang, Locale.getDefault().getCountry());
        }
    }
    public void loadBootFile() {
        // The file name is wrapped in quotes inside a load command; waitUntilDone makes init wait
        // for loading to finish.
        Object[] ilist = Reader.read("load \"" + bootfile + "\"");
        c.runList(ilist);
        c.waitUntilDone();
    }
    public void start() {
        // Empty or missing run parameter does nothing; the browser may call start again, rerunning
        // the list.
        if (listtorun == null || listtorun.equals("")) { }
        else {
            showStatus("Running " + listtorun);
            Object[] ilist = Reader.read(listtorun);
            c.runList(ilist);
            c.waitUntilDone();
        }
    }
    /**
     * Empty, so the thread started in init ends at once.
     */
    public void run() {
    }
}
