/*
 * Checks that each argument widget survives a round trip: save() gives a line, tokens() splits it
 * the way load() receives it, and load() into a second widget restores the label, the selection
 * and, for sliders, the new-slider fields. Every load in these tests goes through tokens(). The
 * choice test also checks that choosing hides one attached panel and shows the other.
 */
package template.arguments;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import template.SliderInfo;

class ArgsTest {
  // the saved line as load() takes it: words, and quoted strings unquoted
  static ArrayList tokens(String line) throws IOException {
    // Runs of printable characters 33 to 255 become words, and characters 0 to 32 separate them. A
    // double-quoted run becomes one token, so `a "b c"` yields [a, b c].
    StreamTokenizer st = new StreamTokenizer(new StringReader(line));
    // resetSyntax comes first because the default syntax parses numbers and treats '/' as a
    // comment start. Without it, "500" would come back as a number token with a null sval.
    st.resetSyntax();
    st.wordChars(33, 255);
    st.whitespaceChars(0, 32);
    st.quoteChar('"');
    ArrayList list = new ArrayList();
    while (st.nextToken() != StreamTokenizer.TT_EOF) list.add(st.sval);
    return list;
  }

  @Test
  void savedArgumentsLoadIntoEqualPanels() throws IOException {
    BreedArg b = new BreedArg("Breed"), b2 = new BreedArg("other");
    // With no breeds given yet, the widget's value prints as "0".
    assertEquals("0", b.toString());
    b.updateBreeds(List.of("frogs", "wolves"));
    b2.updateBreeds(List.of("frogs", "wolves"));
    b.cb.setSelectedItem("wolves");
    // b2 starts with a different label, so the label check below shows that load takes the label
    // from the saved line.
    assertTrue(b2.load(tokens(b.save())));
    assertTrue(b2.load(tokens(b2.save()))); // a second round leaves the label as it was
    assertEquals(b.save(), b2.save());
    assertEquals("Breed", b2.getLabel());
    assertEquals("wolves", b2.toString());

    // The label holds double quotes and still round-trips, so save must escape them in a form the
    // tokenizer's quote handling undoes. The color "Red" comes back as "red".
    ColorArg c = new ColorArg("Color \"of\" grass", "Red"), c2 = new ColorArg("x");
    assertTrue(c2.load(tokens(c.save())));
    assertEquals("Color \"of\" grass", c2.getLabel());
    assertEquals("red", c2.toString());

    // The asserts below give minimum 5, value 30 and maximum 60. So the trailing numbers are, in
    // order, minimum, value and maximum.
    SliderArg s = new SliderArg("Speed", null, 5, 30, 60), s2 = new SliderArg("x", 10);
    s.newSlider.doClick();
    s.sliderName.setText("max speed");
    assertTrue(s2.load(tokens(s.save())));
    assertEquals("Speed", s2.getLabel());
    // In the new-slider state, toString gives the slider's name with the space turned into a
    // hyphen: "max speed" becomes "max-speed".
    assertEquals("max-speed", s2.toString());
    assertTrue(s2.sliderName.isVisible());
    SliderInfo info = s2.getSliderInfo();
    assertEquals(List.of("max speed", 5, 60, 30),
        List.of(info.variable, info.minimum, info.maximum, info.value));
    // Switching back to a plain value drops the slider info, and toString prints the stored value
    // 30.
    s2.noNewSlider.doClick();
    assertEquals("30", s2.toString());
    assertNull(s2.getSliderInfo());
  }

  @Test
  void choiceShowsThePanelOfItsChoice() throws IOException {
    JPanel centered = new JPanel(), random = new JPanel();
    ChoiceArg a = new ChoiceArg("Start", "centered", "random", centered, random);
    ChoiceArg a2 = new ChoiceArg("Start", "centered", "random");
    // Before any click, the first choice is selected and only its panel shows.
    assertTrue(centered.isVisible());
    assertFalse(random.isVisible());
    a.otherRB.doClick();
    assertFalse(centered.isVisible());
    assertTrue(random.isVisible());
    assertTrue(a2.load(tokens(a.save())));
    assertEquals("random", a2.toString());
    // A hand-written line whose second token is "true" puts the first choice back and restores the
    // panel visibility.
    assertTrue(a.load(tokens("ChoiceArg  true")));
    assertTrue(centered.isVisible());
    assertFalse(random.isVisible());
  }
}
