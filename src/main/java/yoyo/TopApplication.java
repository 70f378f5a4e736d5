package yoyo;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

public class TopApplication {
    public Context c;
    public static String bootfile = null;
    public static String listtorun = null;
    public static UberContext ub = null;
    public static URL base = null;
    public static void main(String[] args) {
        new TopApplication().init(args);
    }
    public void init(String[] args) {
        initArgs(args);
        // set the base URL for the context
        try { base = new URL("file" , "", System.getProperty(YoYo.pcp ? "user.home" : "user.dir") + "/"); }
        catch (MalformedURLException e) { System.out.println(e); }
        ub = new UberContext(base);
        c = new Context(null, base, new PrintWriter(System.out, true), null, ub);
        
        if (bootfile == null || bootfile.equals("")) { }
        else { loadBootFile(); }
        // Runs after loadBootFile has waited, so the list sees whatever the boot file defined.
        run();
    }
    /**
     * args[0] is the boot file, and the rest are joined by single spaces. For example,
     * {"b.lg","print","3"} gives listtorun "print 3". With fewer than two arguments, listtorun is
     * "".
     */
    public void initArgs(String[] args) {
        if (args.length > 0) {
            // the first argument to the program should be the boot file
            bootfile = args[0];
        }
        // extra arguments go in list for evaluation
            // construct list for evaluation
            StringBuffer listtorunbuf = new StringBuffer();
            if (args.length > 1) {
                listtorunbuf.append(args[1]);
            }
            // append the remaining arguments
            for (int i = 2; i < args.length; ++i) {
                // put spaces in between
                listtorunbuf.append(' ');
                listtorunbuf.append(args[i]);
            }
            listtorun = listtorunbuf.toString();
    }
    public void loadBootFile() {
        Object[] ilist = Reader.read("load \"" + bootfile + "\"");
        c.runList(ilist);
        c.waitUntilDone();
    }
    public void run() {
        if (listtorun == null || listtorun.equals("")) { }
        else {
            Object[] ilist = Reader.read(listtorun);
            // Unlike loadBootFile, this does not wait for the list to finish.
            c.runList(ilist);
        }
    }
}
