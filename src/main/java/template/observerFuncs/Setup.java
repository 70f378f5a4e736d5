/*
 * Generates the setup procedure text for an observer and builds the panel that edits it. The
 * constructor creates the widgets, then calls updateBreeds, which keeps one slider per breed plus
 * one for breedless turtles in a TreeMap keyed by BreedName, rebuilds the per-breed create lines
 * in breedCode, and re-lays out the panel through addComponents. getBody joins the clear command,
 * breedCode and the chosen placement block, then fills each placeholder from the current slider
 * and color values. getBody looks up a slider for every name in breeds, so updateBreeds must have
 * run since that collection last changed.
 */
package template.observerFuncs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import template.BaseFunc;
import template.ButtonInfo;
import template.arguments.ColorArg;
import template.arguments.SliderArg;

public class Setup extends BaseFunc implements ActionListener{
    
    // setup places its turtles either centered at the origin or randomly
    final String    ca = "  ca\n",
	                bodyCentered = "  ask-patches\n    [set grass-color :grass-color\n    if (random 100) < :percent-grass [ setpc grass-color ]]\nend",
	                bodyRandom = "  ask-turtles\n    [setxy (random screen-width) (random screen-height)]\n  ask-patches\n    [set grass-color :grass-color\n    if (random 100) < :percent-grass [ setpc grass-color ]]\nend",
	                name = "Setup",
	                breedCodeInit = "  create-turtles-and-do :turtles [setup]\n",
	                initialNumberOf = "Initial number of ",
	                grass = "grass",
	                grassColor = "grass-color",
	                centeredCommand = "centered",
	                randomizedCommand =  "randomized";

    ButtonGroup     bg;
    JRadioButton    centered,
                    randomized; 
    JPanel          top,                            // contains the name, the label and nested
                    nested,                         // randomized and centered in a horizontal box
		    panel;

    JLabel          turtlesStart;


    // create commands for the turtles and each breed
    String          breedCode = breedCodeInit;
    /**
     * Fixed key for the slider that sets how many plain turtles are created; it fills the :turtles
     * placeholder in breedCodeInit.
     */
    BreedName       breedlessTurtles;
    /**
     * TreeMap from BreedName to SliderArg, so sliders are kept and laid out in name order through
     * BreedName.compareTo.
     */
    Map             breedSliders;


    Dimension       preferredSize;

    SliderArg       grassSlider;
    
    
    public String getBody(){
	// The placement block is picked from the radio buttons at call time, so switching them needs
	// no listener work.
	String body = ca         +
		      breedCode  +
	              ((randomized.isSelected())?bodyRandom:bodyCentered),
	       breedNames[];
	// The trailing space in the pattern keeps it from matching a longer placeholder that only
	// starts with ":turtles".
	body = replace(body, ":turtles ", breedSliders.get(breedlessTurtles).toString()+" ");
	body = replace(body, ":percent-grass", grassSlider.toString());
	body = replace(body, ":grass-color", colorArgs[0].toString());
	breedNames = ((String[]) breeds.toArray(new String[0]));
	// With no breeds only the turtle count and grass placeholders exist, so the body is already
	// complete here.
	if (breedNames.length < 1) return body;
	for (int i = 0; i < breedNames.length; i++) {
	    // A breed "frogs" turns ":frogs " into its slider value, e.g. "create-frogs-and-do 100
	    // [setup-frogs]"; the space keeps ":ant" from matching the start of ":ants".
	    body = replace(body, ":"+breedNames[i]+" ", breedSliders.get(new BreedName(breedNames[i])).toString()+" ");
	}	
	return body;    
    }

    public void updateBreeds(){
	Collection breedsFromSliders = breedSliders.keySet();
	ArrayList breedNames = new ArrayList();
	Iterator i = breeds.iterator();

	while (i.hasNext()) breedNames.add(new BreedName((String) i.next()));
	// Added so the breedless slider is never treated as deleted when compared against the map
	// keys.
	breedNames.add(breedlessTurtles);
	
	// nothing has changed
	if (breedsFromSliders.containsAll(breedNames) && breedNames.containsAll(breedsFromSliders)) {
	    addComponents();
	    return;
	}

	// at least one breed in breedNames is new
	if (!(breedsFromSliders.containsAll(breedNames))) for (int j = 0; j < breedNames.size(); j++) 
	    if (breedSliders.get(breedNames.get(j)) == null) breedSliders.put(breedNames.get(j),
                new SliderArg(initialNumberOf + ((BreedName)breedNames.get(j)).getName(), 500, 100));

	// at least one breed in breedsFromSliders has been deleted
	if (!(breedNames.containsAll(breedsFromSliders))) {
	    ArrayList a = new ArrayList(breedsFromSliders);                                             // copied so
	    for (int j = 0; j < a.size(); j++) {                                                        // removing
		BreedName k = (BreedName) a.get(j);                                                     // does not
		if (!(breedNames.contains(k))) breedSliders.remove(k);                                  // modify the
	    }                                                                                           // iterated
	}                                                                                               // collection

	// finally, create the new code for setup
	i = breeds.iterator();
	// Reset before appending so repeated calls do not duplicate create lines; for breed "frogs"
	// the loop appends "  create-frogs-and-do :frogs [setup-frogs]\n", whose ":frogs " getBody
	// later swaps for the slider value.
	breedCode =  breedCodeInit;

	while (i.hasNext()) {
	    String breed = (String) i.next();
	    breedCode  += replace(replace("  create-:breed-and-do :number [setup-:breed]\n", ":breed", breed), ":number", (":"+breed));
	}
	addComponents();
    }
    
    private final void addComponents() {
	// Clears every child before re-adding, so each call rebuilds the whole layout and sliderArgs
	// from scratch.
	removeAll();
	add(top);
	int j=0;
	Iterator i = breedSliders.values().iterator();
	// sliderArgs is resized to the map, and filled in the same key order as the panel shows the
	// sliders.
	sliderArgs = new SliderArg[breedSliders.values().size()];
	add(Box.createVerticalStrut(10));
	add(colorArgs[0]);
	add(Box.createVerticalStrut(10));
	add(grassSlider);
	while (i.hasNext()) {
	    sliderArgs[j] = (SliderArg)i.next();
	    add(Box.createVerticalStrut(10));
	    add(sliderArgs[j++]);
	}
    }

    public ButtonInfo[] getButtonInfo(){
	return new ButtonInfo[] {new ButtonInfo(false, "setup", false) };
    }

    public String[] getVariables(int size){
      // Only a single-element request gets the grass-color variable; any other size gets null.
      return ((size == 1)?(new String[] {grassColor}):null);
    }

    public String describe(){
	return
	    "This function sets up the turtles' variables, calls each breed's " +
	    "Setup\nprocedure, and sets the turtles' position to either be " +
	    "randomly\ndistributed around the patch canvas, or grouped at the " +
	    "origin.";
    }

    public void actionPerformed(ActionEvent e){
    }

    /**
     * Runs before anything else in the constructor so every widget and the map exist before they
     * are wired or read.
     */
    private final void initFields() {
	bg = new ButtonGroup();
	centered = new JRadioButton("centered at the origin");
	randomized = new JRadioButton("distributed randomly");
	top = new JPanel();
	nested = new JPanel();
	panel = new JPanel();
	turtlesStart = new JLabel("Turtles start  "); // necessary spaces to make it look ok
	breedCode = breedCodeInit;
	breedlessTurtles = new BreedName("breedless turtles");
	breedSliders = new TreeMap();
	grassSlider = new SliderArg("Initial amount of grass (% of canvas)", 100, 25);
    }

    public Setup(Collection breeds){
	super();

	initFields();

	this.breeds = breeds;
	funcName.setText(name);

	obsFuncP = true;
	predefinedP = true;

	// set up gui components
	bg.add(centered);
	bg.add(randomized);
	centered.setActionCommand(centeredCommand);
	centered.addActionListener(this);
	randomized.setActionCommand(randomizedCommand);
	randomized.addActionListener(this);

	// randomized by default
	randomized.setSelected(true);
	// nested horiz box
	nested.setLayout(new BoxLayout(nested, BoxLayout.X_AXIS));
	nested.add(randomized);
	nested.add(centered);
	// main vert box	
	top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
	top.add(funcName);
	top.add(Box.createVerticalStrut(10));
	top.add(turtlesStart);
	turtlesStart.setAlignmentX(CENTER_ALIGNMENT);
	top.add(nested);

	// grass color argument
	colorArgs = new ColorArg[1];
	// Must be set before updateBreeds runs, because addComponents adds colorArgs[0] to the panel.
	colorArgs[0] = new ColorArg("Color of grass", "green");
	
	// set the layout
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	// add the slider for the turtles
	breedSliders.put(breedlessTurtles, new SliderArg(initialNumberOf+breedlessTurtles.getName(), 500,100));

	// Builds breedCode and adds the sliders for whatever breeds were passed in, finishing the
	// layout.
	updateBreeds();
    }
}
