/*
 * A titled panel that either supplies a constant integer from a slider or requests a new named
 * slider. Two grouped radio buttons switch between showing the slider with its live value label
 * and showing a name field. toString yields the name passed through replace or the number,
 * getSliderInfo packages name and range for a new slider, and save and load handle the same fields
 * in one fixed order.
 */
package template.arguments;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import template.SliderInfo;
import template.Util;

public class SliderArg extends BaseArg implements ActionListener,ChangeListener {
  JRadioButton newSlider, noNewSlider;
  ButtonGroup bg;
  JSlider value;
  JTextField sliderName;
  String prompt;
  JLabel info;
  boolean newSliderP = false;

  JPanel left, right;

  final String newSliderCommand = "new slider";
  final String noNewSliderCommand = "no new slider";
  final String valueCommand = "value";

  /**
   * Labels only the minimum, the integer midpoint and the maximum, e.g. 0 and 100 give 0, 50 and
   * 100; with equal ends the three share one key and the last label put wins.
   */
  public void setSliderLabels(int minValue,int maxValue) {
    Hashtable tbl = new Hashtable();

    JLabel label1 = new JLabel(""+ minValue);
    JLabel label2 = new JLabel(""+ (minValue+maxValue)/2);
    JLabel label3 = new JLabel(""+ maxValue);

    label1.setFont(argFont);
    label2.setFont(argFont);
    label3.setFont(argFont);
    label1.setAlignmentX(RIGHT_ALIGNMENT);
    label2.setAlignmentX(RIGHT_ALIGNMENT);
    label3.setAlignmentX(RIGHT_ALIGNMENT);

    tbl.put( new Integer(minValue), label1 );
    tbl.put( new Integer((minValue+maxValue)/2), label2 );
    tbl.put( new Integer(maxValue), label3 );
    value.setLabelTable( tbl );  
  }

  // return the slider name if a new, named slider is selected,
  // otherwise the constant value
  public String toString() {
    // A blank name falls back to the number even when the new-slider button is selected.
    if(newSlider.isSelected() && !sliderName.getText().trim().equals(""))
      return replace(sliderName.getText().trim()," ","-");
    else
      return ""+value.getValue();
  }

  public String setLabel(String newLabel) {
    String oldLabel = getLabel();
    setBorder(BorderFactory.createTitledBorder(null,newLabel,TitledBorder.LEFT,TitledBorder.TOP,argFont));
    return oldLabel;
  }

  public String getLabel() {
    // Casts the border set in the constructor or setLabel; the title is null when the prompt was
    // null.
    return ((TitledBorder)getBorder()).getTitle();
  }

  public boolean isNewSlider() {

    // A hidden panel counts as using a constant, whatever button is selected.
    if(newSlider.isSelected() && isVisible())
      return true;
    else 
      return false;
  }

  public SliderInfo getSliderInfo() {
    if(newSlider.isSelected() && isVisible()) {
      // Passes the name untrimmed, unlike toString, along with the slider's current range and
      // value.
      return new SliderInfo(sliderName.getText(),value.getMinimum(),value.getMaximum(),value.getValue());
    }
    else return null;
  }

  public String save() {
    String output = argType()+"   ";
    output+=Util.quote(getLabel())+" ";
    // Order is label, new-slider flag, visibility, name, minimum, maximum, value; load reads the
    // fields in this same order.
    output+=newSlider.isSelected()+" ";
    output+=isVisible()+" ";
    output+=Util.quote(sliderName.getText())+" ";
    output+=value.getMinimum()+" ";
    output+=value.getMaximum()+" ";
    output+=value.getValue()+"\n";
    return output;
  }

  public boolean load(ArrayList list) {
    try {
      Iterator iter = list.iterator();
      String temp = (String) iter.next();

      if(!temp.equals(argType())) { 
	// no type marker in front, so the first entry is already the label
	setLabel(temp);
      }
      else {
	setLabel((String)iter.next());
      }
      
      // doClick fires actionPerformed, so the name field or the slider panel is shown to match the
      // loaded choice.
      if((new Boolean((String)iter.next())).booleanValue())
	newSlider.doClick();
      else
	noNewSlider.doClick();

      setVisible((new Boolean((String)iter.next())).booleanValue());
      sliderName.setText((String)iter.next());
      value.setMinimum(new Integer((String)iter.next()).intValue());
      value.setMaximum(new Integer((String)iter.next()).intValue());
      value.setValue(new Integer((String)iter.next()).intValue());
      // Tick labels are rebuilt because the stored range may differ from the one given at
      // construction.
      setSliderLabels(value.getMinimum(),value.getMaximum());
      value.setPaintLabels(true);
      return true;
    }
    catch(Exception e) {
      System.err.println("Error loading sliderArg: "+e);
      return false;
    }
  }


  public void actionPerformed(ActionEvent e) {
    if(newSlider.isSelected()) {
      // The slider panel is hidden for a new slider, yet its range and value still feed
      // getSliderInfo.
      right.setVisible(false);
      sliderName.setVisible(true);
    }
    else {
      sliderName.setVisible(false);
      right.setVisible(true);
    } 

  }

  public void stateChanged(ChangeEvent e) {
    info.setText(""+value.getValue());
  }

  public static String argType() {
    return "SliderArg";
  }

  public SliderArg() {
    // Gives a zero range: minimum, maximum and value are all 0.
    this(null,0,0);
  }

  public SliderArg(String _prompt, int maximum) {
    // Starts the value at half the maximum, rounded down, e.g. 7 gives 3.
    this(_prompt,maximum,maximum/2);
  }

  public SliderArg(String _prompt, int maximum, int _value) {
    this(_prompt,null,0,_value,maximum);
  }

  /**
   * The argument order minimum, value, maximum differs from JSlider's minimum, maximum, value.
   */
  public SliderArg(String _prompt, String _variable, int minimum, int _value, int maximum) {
    newSlider = new JRadioButton("Create StarLogo slider");
    noNewSlider = new JRadioButton("Use a constant value");
    bg = new ButtonGroup();
    value = new JSlider(JSlider.HORIZONTAL,minimum,maximum,_value);
    value.setPaintLabels(true);
    setSliderLabels(minimum,maximum);
    sliderName = new JTextField(10);
    info = new JLabel();

    sliderName.setVisible(false);

    prompt = _prompt;
    variable = _variable;

    // this keeps the slider name box about as wide as the slider itself.
    sliderName.setMaximumSize(new Dimension(value.getPreferredSize().width+45,sliderName.getFont().getSize()+10)); 

    bg.add(newSlider);    bg.add(noNewSlider);
    // Starting on the constant choice matches the name field hidden above; setSelected fires no
    // action event.
    noNewSlider.setSelected(true);

    left = new JPanel();
    left.setLayout(new BoxLayout(left,BoxLayout.Y_AXIS)); 
    left.add(noNewSlider);
    left.add(newSlider);
    right = new JPanel();
    right.setLayout(new BoxLayout(right,BoxLayout.Y_AXIS));
    info.setAlignmentX(JPanel.CENTER_ALIGNMENT);
    right.add(info);
    right.add(value);

    // Seeds the value label, since stateChanged only updates it after the slider moves.
    info.setText(""+value.getValue());

    setLayout(new BoxLayout(this,BoxLayout.X_AXIS)); 
    setBorder(BorderFactory.createTitledBorder(null,prompt,TitledBorder.LEFT,TitledBorder.TOP,argFont));

    add(left);
    add(right);
    add(sliderName);

    newSlider.setActionCommand(newSliderCommand);
    noNewSlider.setActionCommand(noNewSliderCommand);

    newSlider.addActionListener(this);
    noNewSlider.addActionListener(this);
    value.addChangeListener(this);

    newSlider.setFont(argFont);
    noNewSlider.setFont(argFont);
    value.setFont(argFont);
    sliderName.setFont(argFont);
    info.setFont(argFont);
  }
}
