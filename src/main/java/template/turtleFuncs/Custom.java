/*
 * Lets the user write an arbitrary procedure, with any number of extra buttons and sliders, and
 * turns it into procedure text. The name comes from the title field with a "u-" prefix, and
 * getBody strips a leading "to" line and any "end" before re-indenting and appending its own end.
 * save writes a line-based record with quoted values, and load reads it back by matching each
 * line's leading keyword. Buttons and sliders live in two ArrayLists that only grow, through the
 * dialogs or through load.
 */
package template.turtleFuncs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import template.BaseFunc;
import template.ButtonInfo;
import template.SliderInfo;
import template.Util;

public class Custom extends BaseFunc implements ActionListener{

    /**
     * Keywords that start each saved line; customWord is also the display name while the title is
     * blank.
     */
    public static String  customWord = "<custom function>",
		  buttonWord = "Button",
		  sliderWord = "Slider",
		  nameWord = "Name",
		  bodyWord = "Body";
    JTextField  title;                  // name
    JLabel      nameLabel,              // just a pretty label
		bodyLabel;              // just a pretty label
    JTextArea   body;                   // NetLogo code
    JPanel      top,                    // contains the name label and the name input
		middle;                 // contains the two buttons required.
    JButton     addSlider,              // adds a slider
		addButton;              // adds a button
    final String offset = "  ",
                 addSliderCommand = "add slider",
		 addButtonCommand = "add button",
		 toBodyCommand = "to body";
    Collection  sliders,                // the user can add an
		buttons;                // arbitrary # of these two
    String      oldName;
	    
    public String getName(){
	// A blank title gives customWord itself, so isChanged can test it by identity; otherwise
	// "jump" becomes "u-jump".
	String newName = ((title.getText().trim().equals(""))?customWord:"u-"+title.getText());
	// Leaves oldName equal to the name just returned, so getOldName reports the most recent
	// getName result, or an empty string before the first call.
	if (!(oldName.equals(newName))) oldName = newName;
	return newName;
    }

    public String getOldName() {
	return oldName;
    }

    public String getCommand(){
	// Unlike getName, spaces become hyphens, so a title of "jump high" gives the command
	// "u-jump-high".
	return ((title.getText().trim().equals(""))?"custom":("u-"+replace(title.getText(), " ", "-")));
    }

    public String getBody(){
	String newBody = body.getText().trim();
	// Everything from the first newline followed by "end" is dropped, so a pasted end line and
	// anything after it is not kept.
	if (newBody.indexOf("\nend") != -1)
	    newBody = newBody.substring(0, newBody.indexOf("\nend"));
	// For "to jump\nfd 1" the first line and its newline are removed, leaving "fd 1\nend".
	if (newBody.startsWith("to ")) {
	    String oldBody = newBody;
	    try {
		// drop the "to ..." line
		newBody =
		    newBody.replaceFirst("[^\n]*\n?", "") +
		    "\nend";
	    }
	    catch (Exception e){
		System.out.println("uh oh");
		newBody = oldBody;
	    }
	}
	else newBody += "\nend";
	// After indenting with two spaces, the closing end is pulled back to the start of its line.
	return replace(Util.indent(newBody, offset),"\n  end","\nend"); 
    }

    public boolean finished(){
	// this forces the user to have a name for the function
	if (title.getText().trim().equals("")) {
	    JOptionPane.showMessageDialog(this, "Please name your custom function", "Naming error",
			                   JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	return true;
    }
				  
    public String describe(){
	return
	    "Write your own function here.  You don't need to include the\n"      +
	    "\"to [function name]\", just write the body of the function.  You\n"+
	    "don't need the \"end\" either.  A \"u-\" will be appended to the\n"  +
            "beginning of the name you give this function.  Keep in mind that you" +
	    "\nwill have to append \"-<breed>\" to any other function in this model"+
	    "\nyou would like to call from your custom procedure, i.e. \"walk-frogs\"," +
	    "\nthis even applies to other custom functions, which already have the" +
	    "\n\"u-\" appended to the beginning of their names, i.e. \"u-jump-frogs\".";
    }

    public SliderInfo[] getSliderInfo(){
	return (SliderInfo[]) sliders.toArray(new SliderInfo[0]);
    }
    
    public ButtonInfo[] getButtonInfo(){
	return (ButtonInfo[]) buttons.toArray(new ButtonInfo[0]);
    }

    public void addButton(String name){
	// The first ButtonInfo flag is the inverse of obsFuncP, so setObsFunc should be called before
	// buttons are added for it to apply.
	buttons.add(new ButtonInfo(!obsFuncP, name, false));
    }
    
    public void addSlider(String name){
	// Every slider gets the same fixed numbers 0, 99 and 50; only the variable name comes from the
	// user.
	sliders.add(new SliderInfo(name, 0, 99, 50));
    }

    public void setObsFunc(boolean value){
	obsFuncP = value;
    }

    public String save(){
	String contents = functionWord+' '+customWord+'\n';
	contents += nameWord+"  "+Util.quote(title.getText())+'\n';
	contents += saveButtons();
	contents += saveSliders();
	contents += bodyWord+"  "+
	    Util.quote(Util.replace(body.getText().trim(), "\n", "\\n"));
	return contents;
    }

    public String saveButtons(){
	String contents = "";
	ButtonInfo[] binfo = getButtonInfo();

	for (int i = 0; i < binfo.length; i++){
	    contents += buttonWord+"  "+Util.quote(binfo[i].lineToRun)+'\n';
	}
	return contents;
    }

    public String saveSliders(){
	String contents = "";
	SliderInfo[] sinfo = getSliderInfo();

	for (int i = 0; i < sinfo.length; i++){
	    contents += sliderWord+"  "+Util.quote(sinfo[i].variable)+'\n';
	}
	return contents;
    }

    /**
     * Each line is matched by its leading keyword and others, such as the header line, are
     * skipped; loaded buttons and sliders are appended to any already present.
     */
    public boolean load(String def){
	String[] lines = Util.split(def, "\n");
	boolean success = true;
	for (int i = 0; i < lines.length; i++){
	    if (lines[i].startsWith(nameWord)){
		title.setText(Util.unquote(lines[i].substring(nameWord.length())).trim());
	    }
	    else if (lines[i].startsWith(bodyWord)){
		String part = Util.unquote(lines[i].substring(bodyWord.length())).trim();
		// Reverses the escaping done in save, turning backslash-n back into real newlines.
		body.setText(Util.replace(part, "\\n", "\n"));
	    }
	    else if (lines[i].startsWith(buttonWord)){
		success = success & loadButton(lines[i]);
	    }
	    else if (lines[i].startsWith(sliderWord)){
		success = success & loadSlider(lines[i]);
	    }
	} // end for
	return success;
    }

    public boolean loadButton(String def){
	String lineToRun =
	    Util.unquote(def.substring(buttonWord.length()).trim());
	addButton(lineToRun);
	return true;
    }

    public boolean loadSlider(String def){
	String variable =
	    Util.unquote(def.substring(sliderWord.length()).trim());
	addSlider(variable);
	return true;
    }

    public boolean isChanged(){
	// True once either a title or body text exists; the identity test works because getName
	// returns the customWord reference itself for a blank title.
	return !(getName() == customWord &&
		 body.getText().trim().equals(""));
    }
	
    public void actionPerformed(ActionEvent e){
	String command = e.getActionCommand();
	// Commands are compared by reference to the same constants passed to setActionCommand in the
	// constructor.
	if (command == addSliderCommand){
	    String s = JOptionPane.showInputDialog(this, "What would you like to name the\n"+
				                         "new slider variable?", "New Slider",
		                                 JOptionPane.PLAIN_MESSAGE);
	    // A cancelled dialog returns null, so nothing is added.
	    if (s == null) return;
	    addSlider(s);
	}
	else if (command == addButtonCommand){
	    String s = JOptionPane.showInputDialog(this, "What command would you like \n"+
				                         "the new button to execute?", "New Button",
		                                 JOptionPane.PLAIN_MESSAGE);
	    if (s == null) return;
	    addButton(s);
	}
	else if (command == toBodyCommand){
	    // Pressing Enter in the title field sends this command, moving the cursor into the body.
	    body.requestFocus();
	}
    }
    
    private final void initFields() {
	title = new JTextField(13);
	nameLabel = new JLabel("Function name:  ");
	bodyLabel = new JLabel("Function Body:  ");
	body = new JTextArea(15,25);
	top = new JPanel();
	middle = new JPanel();
	addSlider = new JButton("Add slider");
	addButton = new JButton("Add button");
	sliders = new ArrayList();
	buttons = new ArrayList();
	oldName = "";
    }
    
    public Custom(Collection breeds){
	super();

	initFields();

	this.breeds = breeds;
	body.setLineWrap(true);

	top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
	// Caps the field's height near one text line so the vertical BoxLayout does not stretch it.
	title.setMaximumSize(new Dimension(title.getMaximumSize().width,
			     title.getFont().getSize()+10));
	title.setNextFocusableComponent(body);
	top.add(nameLabel);
	top.add(title);

	addSlider.setActionCommand(addSliderCommand);
	addSlider.addActionListener(this);
	addButton.setActionCommand(addButtonCommand);
	addButton.addActionListener(this);
	title.setActionCommand(toBodyCommand);
	title.addActionListener(this);
	middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
	middle.add(addSlider);
	middle.add(addButton);

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(top);
	add(Box.createVerticalStrut(10));
	add(middle);
	add(Box.createVerticalStrut(10));
	add(bodyLabel);
	add(new JScrollPane(body));
	add(Box.createVerticalGlue());
    }
}
