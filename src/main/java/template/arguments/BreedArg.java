package template.arguments;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import template.Util;

public class BreedArg extends BaseArg {
  JComboBox cb;
  JLabel name;

  public String toString() {
    if(((String)cb.getSelectedItem()).equals("<none>")) {
      return "0";
    }
    else 
      return (String)cb.getSelectedItem();
  }

  public String save() {
    String output = argType()+"   ";
    output += Util.quote(getLabel())+" ";
    return output+Util.quote((String)cb.getSelectedItem()); 
  }

  /**
   * Accepts the list with or without the leading type marker, then expects label and selection; a
   * short list throws inside the try and yields false.
   */
  public boolean load(ArrayList list) {
    try {
      Iterator iter = list.iterator();

      String temp = (String)iter.next();
      if(temp.equals(argType())) {
	temp = (String)iter.next();
      }
      setLabel(temp);

      cb.setSelectedItem( iter.next() );

      return true;
    }
    catch(Exception e) {
      System.err.println("Error loading breedArg: "+e);
      return false;
    }
  }

  public void updateBreeds(Collection breeds) {  
    Iterator iter = breeds.iterator();
    Object selection = cb.getSelectedItem();
    
    cb.removeAllItems();
    cb.addItem("<none>");

    while(iter.hasNext()) {
      String temp = (String)iter.next();
      cb.addItem( temp );
    }

    cb.setSelectedItem(selection);
  }

  public String getLabel() {
    return name.getText().trim();
  }

  public String setLabel(String newLabel) {
    String oldLabel = getLabel();
    // Two trailing spaces pad the label from the combo box; getLabel() trims them.
    name.setText(newLabel+"  ");
    return oldLabel;
  }

  public static String argType() {
    return "BreedArg";
  }

  public BreedArg(String _name) {
    this(_name,null);
  }


  public BreedArg(String _name, String _variable) {
    variable=_variable;
    cb = new JComboBox();
    cb.addItem("<none>");

    name = new JLabel(_name+"  ");
    name.setFont(argFont);
    cb.setFont(argFont);

    // shrink combo boxes to be only as big as we need them to be
    Dimension tempDim = cb.getMaximumSize();
    // Capping only the height at the preferred height keeps BoxLayout from stretching the box
    // vertically, while width may still grow.
    tempDim.height= cb.getPreferredSize().height;
    cb.setMaximumSize(tempDim);

    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    add(name); 
    add(cb);
  }
}
