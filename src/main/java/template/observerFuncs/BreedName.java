package template.observerFuncs;

class BreedName implements Comparable {

    String name;

    /**
     * This method provides a lexicographical ordering for the
     * BreedName.
     */
    public int compareTo(Object obj) {
	// Any non-BreedName ranks below every BreedName, so ordering with other types is one-sided.
	if (obj instanceof BreedName) {
	    return name.compareTo(((BreedName)obj).name);
	}
	else
	    return -1;
    }
    
    /**
     * This method provides a find/rem-able identity
     * for the BreedName.
     */
    public boolean equals(Object obj) {
	if (obj instanceof BreedName) {
	    return name.equals(((BreedName)obj).name);
	}
	else
	    return false;
    }
    
    public String getName() {
	return name;
    }

    /**
     * Kept consistent with equals.
     */
    public int hashCode() {
	return name.hashCode();
    }

    /**
     * The name is stored interned.
     */
    public BreedName(String name) {
	// Interning makes equal names share one String; equals still compares by content, so keys
	// built elsewhere match.
	this.name = name.intern();
    }

}
