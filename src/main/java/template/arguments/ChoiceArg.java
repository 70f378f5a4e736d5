/*
 * A label with two grouped radio buttons that can show one of two panels. Each button carries a
 * fixed action command, and actionPerformed shows the chosen button's panel and hides the other.
 * save records only whether the default button is selected; load replays that with doClick, so the
 * listener updates the panels just as a user click would. toString returns the selected button's
 * text.
 */
package template.arguments;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChoiceArg extends BaseArg implements ActionListener {
  ButtonGroup bg;
  JLabel name;
  JRadioButton defaultRB;
  JRadioButton otherRB;
  
  // panels shown or hidden depending on which choice is selected
  JPanel defaultPanel;
  JPanel otherPanel;

  /**
   * These exact String objects are set as the buttons' action commands and compared by reference
   * in actionPerformed.
   */
  final String defaultCommand = "default command";
  final String otherCommand = "other command";

  public String setLabel(String newLabel) {
    String oldLabel = getLabel();
    name.setText(newLabel+"  ");
    return oldLabel;
  }

  public String getLabel() {
    return name.getText().trim();
  }
  
  public void setDefaultRBLabel(String newLabel) {
    defaultRB.setText(newLabel);
  }

  public String getDefaultRBLabel() {
    return defaultRB.getText();
  }

  public void setOtherRBLabel(String newLabel) {
    otherRB.setText(newLabel);
  }

  public String getOtherRBLabel() {
    return otherRB.getText();
  }

  public static String argType() {
    return "ChoiceArg";
  }

  public String save() {
    return argType()+"  "+defaultRB.isSelected();
  }

  public boolean load(ArrayList list) {
    try {
      Iterator iter = list.iterator();

      String temp = (String)iter.next();
      if(temp.equals(argType())) {
	temp = (String)iter.next();
      }

      // Only a string equal to "true", ignoring case, selects the default button; anything else,
      // e.g. "false" or "yes", selects the other.
      boolean choice = (new Boolean(temp)).booleanValue();

      if(choice) defaultRB.doClick();
      else otherRB.doClick();

      return true;
    }
    catch(Exception e) {
      System.err.println("Error loading choiceArg: "+e);
      return false;
    }
  }

  public boolean isDefaultSelected() {
    return defaultRB.isSelected();
  }

  // return the label of the selected radio button
  public String toString() {
    if(defaultRB.isSelected())
      return defaultRB.getText();
    else
      return otherRB.getText();
  }


  // set the panels associated with each choice
  // to the arguments
  public void setPanels(JPanel _defaultPanel, JPanel _otherPanel) {
    defaultPanel = _defaultPanel;
    otherPanel = _otherPanel;
    // The other panel starts hidden because the default button is selected at construction; the
    // default panel is left as passed in.
    if(otherPanel!=null) otherPanel.setVisible(false);
  }

  public JPanel getDefaultPanel() { return defaultPanel; }
  public JPanel getOtherPanel() { return otherPanel; }


  public void actionPerformed(ActionEvent e) {

    String action = e.getActionCommand();
    
    // With neither panel set, the buttons only change selection.
    if(defaultPanel==null && otherPanel==null)
      return;

    // Each panel is handled on its own, so passing just one panel still toggles that one.
    if(otherPanel!=null) {
      if(action==defaultCommand) {
	otherPanel.setVisible(false);
      }
      else if(action==otherCommand) {
	otherPanel.setVisible(true);
      }
    }

    if(defaultPanel!=null) {
      if(action==defaultCommand) {
	defaultPanel.setVisible(true);
      }
      else if(action==otherCommand) {
	defaultPanel.setVisible(false);
      }
    }
  }

  public ChoiceArg(String _n, String _c1,String _c2) {
    this(_n,_c1,_c2,null,null);
  }

  public ChoiceArg(String _n, String _c1, String _c2, JPanel _defaultPanel, JPanel _otherPanel) {
    this(_n,null,_c1,_c2,_defaultPanel,_otherPanel);
  }

  /**
   * Layout is name, default button, other button from left to right; variable may be null, as the
   * shorter constructors pass.
   */
  public ChoiceArg(String _n, String _variable, String _c1, String _c2, JPanel _defaultPanel, JPanel _otherPanel) {
    bg = new ButtonGroup();
    
    name = new JLabel(_n+"  ");
    defaultRB = new JRadioButton(_c1);
    otherRB = new JRadioButton(_c2);

    setPanels(_defaultPanel,_otherPanel);

    variable = _variable;

    defaultRB.setActionCommand(defaultCommand);
    otherRB.setActionCommand(otherCommand);
    defaultRB.addActionListener(this);
    otherRB.addActionListener(this);

    bg.add(defaultRB);
    bg.add(otherRB);

    // Selecting directly rather than via doClick fires no action event, so panel visibility here
    // comes from setPanels alone.
    defaultRB.setSelected(true);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(name);
    add(defaultRB);
    add(otherRB);

    name.setFont(argFont);
    defaultRB.setFont(argFont);
    otherRB.setFont(argFont);
  }

}
