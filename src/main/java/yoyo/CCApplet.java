package yoyo;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.net.URL;

public class CCApplet extends Applet implements Runnable {
  Context c;
  Listener cc;

  String bootfile = null;
  String listtorun = null;

  public CCApplet() {
    YoYo.applet = this;
  }

  public void init() {
    URL base = getCodeBase();

    UberContext ub = new UberContext(base);

    cc = new Listener();
    c = new Context(null, base, (new PrintWriter(new NTEStream(cc), true)), cc, ub);
    cc.c = c;

    add("Center", cc);
    setBackground(Color.yellow);

    cc.setFont(new Font("Courier", Font.PLAIN, 12));
    cc.addKeyListener(new  KeyAdapter() {
        public void keyPressed(java.awt.event.KeyEvent e) {
          Listener cc = (Listener) e.getComponent();
          char key = e.getKeyChar();
          // any key stops a running list
          if (cc.c.runningnowp) {
            cc.c.stop();
            e.consume();
          } else if ((key == '\n') || (key == '\r')) {
            cc.handlecr();
            e.consume();
          } else if (key == '\u0001') {
            // Ctrl+A
            cc.selectAll();
            e.consume();
          }
        }
        public void keyTyped(KeyEvent e) {
          char c = e.getKeyChar();
          if (c == '\n' || c == '\r')
            e.consume();
        }
      });

    bootfile = getParameter("file");
    listtorun = getParameter("run");

    if (bootfile != null && !bootfile.equals("")) {
      showStatus("Loading Boot File: " + bootfile);
      Object[] ilist = Reader.read("load \"" + bootfile + "\"");
      c.runList(ilist);
      c.waitUntilDone();
    }
    (new Thread(this)).start();
  }

  public void start() {
    if (listtorun != null && !listtorun.equals("")) {
      showStatus("Rerunning " + listtorun);
      Object[] ilist = Reader.read(listtorun);
      c.runList(ilist);
      c.waitUntilDone();
    }
  }

  public void run() {
    cc.requestFocus();
    c.out.println("Welcome to YoYo!");
  }
}
