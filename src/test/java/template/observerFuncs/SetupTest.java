/*
 * Drives Setup's generated setup procedure through its widgets: one count slider per breed plus
 * one for breedless turtles, a grass slider and color, and a centered option. The test reads the
 * body text back after each change. It also changes the shared breed list, calls updateBreeds, and
 * checks that the sliders of remaining breeds keep their values while removed breeds drop out.
 */
package template.observerFuncs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import template.arguments.SliderArg;

class SetupTest {
  /**
   * Loads a saved-form list ending in the wanted count, keyed by BreedName. Passing the slider's
   * own label keeps the label as it was.
   */
  static void set(Setup s, String breed, int value) {
    SliderArg a = (SliderArg) s.breedSliders.get(new BreedName(breed));
    assertTrue(a.load(new ArrayList(List.of(a.getLabel(), "false", "true", "", "0", "500", "" + value))));
  }

  @Test
  void bodyHasEveryBreedsSliderAndTheGrass() {
    // Setup keeps this same list. The remove and add further down are seen only once updateBreeds
    // is called.
    ArrayList breeds = new ArrayList(List.of("frogs", "wolves"));
    Setup s = new Setup(breeds);
    set(s, "breedless turtles", 9);
    set(s, "frogs", 7);
    set(s, "wolves", 8);
    // The last value, 40, shows up in the body as the threshold in "(random 100) < 40".
    s.grassSlider.load(new ArrayList(List.of("g", "false", "true", "", "0", "100", "40")));
    // The color "brown" becomes the value of grass-color in the body.
    s.colorArgs[0].load(new ArrayList(List.of("c", "brown")));
    String start = "  ask-turtles\n    [setxy (random screen-width) (random screen-height)]\n";
    String grass = "  ask-patches\n    [set grass-color brown\n    if (random 100) < 40 [ setpc grass-color ]]\nend";
    assertEquals("  ca\n  create-turtles-and-do 9 [setup]\n  create-frogs-and-do 7 [setup-frogs]\n"
        + "  create-wolves-and-do 8 [setup-wolves]\n" + start + grass, s.getBody());
    // Choosing centered removes the random setxy scatter step from the body, and nothing else
    // changes.
    s.centered.doClick();
    assertEquals("  ca\n  create-turtles-and-do 9 [setup]\n  create-frogs-and-do 7 [setup-frogs]\n"
        + "  create-wolves-and-do 8 [setup-wolves]\n" + grass, s.getBody());

    breeds.remove("frogs");
    breeds.add("ants");
    // Wolves keep their count of 8, frogs vanish, and ants get a new slider, which set() then
    // fills.
    s.updateBreeds();
    set(s, "ants", 3);
    // Three sliders: breedless turtles, wolves and ants.
    assertEquals(3, s.sliderArgs.length);
    assertEquals("  ca\n  create-turtles-and-do 9 [setup]\n  create-wolves-and-do 8 [setup-wolves]\n"
        + "  create-ants-and-do 3 [setup-ants]\n" + grass, s.getBody());
    assertEquals("setup", s.getButtonInfo()[0].lineToRun);
    assertArrayEquals(new String[] {"grass-color"}, s.getVariables(1));
  }
}
