/*
 * Modal dialog that asks for one line of text. getResult shows it, blocks until it hides, then
 * returns the typed text on OK or null otherwise. Enter in the field and the OK button set ok to
 * true. Escape, Cancel and closing the window set it to false. Every one of these paths hides the
 * dialog, which ends the blocking show call. GridBagLayout places the caption, then the field,
 * then a button panel at the bottom right.
 */
package yoyo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TextDialog extends Dialog implements ActionListener {
    TextField text;
    /**
     * Written by whichever handler hides the dialog and read by getResult once show returns.
     */
    boolean ok;

    public TextDialog(Frame parent, String title, String caption) {
        // true makes the dialog modal, which is what lets show block inside getResult.
        super(parent, title, true);
        setBackground(SystemColor.control);
        Label l = new Label(caption);
        formatLabel(l);
        text = new TextField(50);
        formatText(text);
        
        // make it so that typing CR does the same as clicking OK
        text.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    char ch = e.getKeyChar();
                    // Both carriage return and line feed count as Enter; consuming the key keeps
                    // it out of the field.
                    if(ch == '\n' || ch == '\r') {
                        ok = true;
                        e.consume();
                        setVisible(false);
                    } else if (ch == '\u001B') {
                        ok = false;
                        e.consume();
                        setVisible(false);
                    }   
                }
            });
        
        // One row of two equal cells with a 5-pixel gap holds Cancel and OK.
        Panel p = new Panel(new GridLayout(1, 2, 5, 0));
        p.setBackground(SystemColor.control);
        formatLabel(p);
        Button b = new Button("Cancel");
        formatLabel(b);
        b.addActionListener(this);
        p.add(b);
        b = new Button("OK");
        formatLabel(b);
        b.addActionListener(this);
        p.add(b);
        
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 100;
        gbc.weighty = 100;
        gbc.insets = new Insets(0, 13, 0, 13);
        // The caption spans both columns of row 0.
        add(l, gbc, 0, 0, 2, 1);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 13, 0, 13);
        add(text, gbc, 0, 1, 2, 1);
        gbc.weightx = 50;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 13, 13);
        // The panel sits in column 1 of row 2, anchored east, with 13-pixel bottom and right
        // insets.
        add(p, gbc, 1, 2, 1, 1);
        
        setSize(500, 140);
        setResizable(false);
        setLocation(100, 100);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    ok = false;
                    setVisible(false);
                }
            });
    }
    /**
     * Only the two Buttons register this listener, so the cast holds; any label other than "OK"
     * counts as cancel.
     */
    public void actionPerformed(ActionEvent evt) {
        Button b = (Button)evt.getSource();
        String arg = b.getLabel();
        ok = arg.equals("OK");
        setVisible(false);
    }
    public String getResult() {
        // Blocks, because the dialog is modal, until a handler calls setVisible(false).
        show();
        if(ok) return(text.getText());
        else return(null);
    }
    /**
     * Writes position and span into the shared constraints; GridBagLayout clones them on add, so
     * later calls may reuse the object.
     */
    public void add(Component c, GridBagConstraints gbc, int x, int y,
                    int w, int h) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        add(c, gbc);
    }
    void formatText(TextComponent tc) {
        tc.setFont(new Font("Monospaced", Font.PLAIN, 12));
        tc.setBackground(SystemColor.white);
        tc.setForeground(SystemColor.textText);
    }
    void formatLabel(Component c) {
        c.setFont(new Font("Dialog", Font.PLAIN, 12));
        c.setBackground(SystemColor.control);
        c.setForeground(SystemColor.controlText);
    }
}
