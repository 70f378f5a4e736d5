/*
 * A label beside a combo box of sixteen fixed color names; toString returns the selected name,
 * save writes type, label and color, and load reads label then color.
 */
package template.arguments;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import template.Util;

public class ColorArg extends BaseArg {
  String[] colors = {"black", "grey",  "white", "red", "orange", "brown", "yellow", "green", "lime", "turquoise", "cyan", "sky", "blue", "violet", "magenta", "pink"};
  JComboBox colorList=new JComboBox();
  JLabel name;

  public String toString() {
    return (String)colorList.getSelectedItem();
  }

  public String getLabel() {
    return name.getText().trim();
  }

  public String setLabel(String newLabel) {
    String oldLabel=getLabel();
    name.setText(newLabel+"  ");
    return oldLabel;
  }

  public String save() {
    String output = argType()+"   ";
    output+=Util.quote(getLabel())+" ";
    return output+Util.quote(toString());
  }

  public boolean load(ArrayList list) {
    try {
      // Drops a leading type marker from the caller's own list, so the list changes for the caller
      // too; label and color must then follow.
      if(((String)list.get(0)).equals(argType())) {
	list.remove(0);
      }
      Iterator iter = list.iterator();

      setLabel((String)iter.next());
      // A color not among the entries leaves the earlier selection in place, since the combo box
      // is not editable.
      colorList.setSelectedItem(iter.next());

      return true;
    }
    catch(Exception e) {
      System.err.println("Error loading colorArg: "+e);
      return false;
    }
  }

  public ColorArg(String _name) {
    this(_name,"black");
  }

  public ColorArg(String _name, String _color) {
    this(_name,null,_color);
  }

  public static String argType() {
    return "ColorArg";
  }

  public ColorArg(String _name, String _variable, String _color) {
    variable = _variable;
    name = new JLabel(_name+"  ");
    for(int i=0; i<colors.length; i++) {
      colorList.addItem(colors[i]);
    }

    // An empty color picks a random entry: Math.random() is below 1, so times 16 it truncates to
    // an index from 0 through 15.
    if(_color.equals(""))
      colorList.setSelectedIndex((int)(Math.random()*colors.length));
    else 
      colorList.setSelectedItem(_color.toLowerCase());


    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    add(name);
    add(colorList);

    name.setFont(argFont);
    colorList.setFont(argFont);

    // shrink combo boxes to be only as big as we need them to be
    Dimension tempDim = colorList.getMaximumSize();
    // Only the height is capped, so BoxLayout does not stretch the box vertically.
    tempDim.height= colorList.getPreferredSize().height;
    colorList.setMaximumSize(tempDim);
  }
}
