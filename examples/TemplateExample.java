/*
 * Builds a Setup panel and a Custom panel for the same three breeds, then fills Custom from saved
 * text. Both panels sit in tabs, with a Print code button that prints the procedure each one
 * generates.
 */
import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import template.observerFuncs.Setup;
import template.turtleFuncs.Custom;

/**
 * Shows a Setup panel for three breeds and a Custom panel; "Print code" prints the procedures
 * they generate.
 */
public class TemplateExample {
  public static void main(String[] args) {
    List<String> breeds = List.of("ants", "frogs", "wolves");
    Setup setup = new Setup(breeds);
    Custom custom = new Custom(breeds);
    // The saved text has one Name, Button and Body line each, and each value is a quoted string.
    custom.load("Name  \"hop\"\nButton  \"u-hop\"\nBody  \"fd 1\\\\nrt random 90\"");

    JButton print = new JButton("Print code");
    print.addActionListener(e -> {
      System.out.println("to setup\n" + setup.getBody());
      System.out.println("to " + custom.getCommand() + "\n" + custom.getBody() + "\n");
    });
    JTabbedPane tabs = new JTabbedPane();
    tabs.add("Setup", setup);
    tabs.add("Custom", custom);
    JFrame frame = new JFrame("Template panels");
    frame.add(tabs);
    // A JFrame's content pane uses BorderLayout, so the tabs fill the centre and the button sits
    // below them.
    frame.add(print, BorderLayout.SOUTH);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
    // Prints the code once at start-up, as if the button had been pressed.
    print.doClick();
  }
}
