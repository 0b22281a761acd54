package syvidor;

/**
 * Growable array of spheres. Only the first count slots hold entries.
 */
final class SphereList {
    Sphere[] spheres;
    int count;
    private Simulation simulation;
    public SphereList(Simulation simulation) {
	super();
	this.simulation = simulation;
	this.spheres = new Sphere[16];
	this.count = 0;
    }
    @Override
    protected final void finalize() throws Throwable {
	super.finalize();
    }
    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
	b.append(this.count).append(" spheres: ");
        for (int i = 0; i < this.count; i++) {
	    if (i > 0)
		b.append(" : "); 
	    b.append(this.spheres[i]);
	}
	return b.toString();
    }

    public final boolean isEmpty() {
	return this.count == 0;
    }
    /** Adds an element to this list, expanding the capacity of the list
     * if necessary.
     */
    public final void add(Sphere v) {
	if (this.spheres.length == this.count) {
	    // Capacity doubles when full: 16, 32, 64, and so on. It starts at 16, so doubling never
	    // stays at zero.
	    ensureCapacity(2 * this.spheres.length);
	}
	this.spheres[this.count++] = v;
    }
    /** Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left.
     */
    public final void removeAt(int i) {
        // There is no bounds check, so i must be in [0, count).
        --this.count;
	System.arraycopy(this.spheres, i + 1, this.spheres, i, this.count - i);
    }
    /**
     * Replaces this list's contents with the first count entries of list. count must not exceed
     * list.spheres.length.
     */
    public final void copyFrom(SphereList list, int count) {
	ensureCapacity(count);
	System.arraycopy(list.spheres, 0, this.spheres, 0, count);
	this.count = count;
    }
    public final void ensureCapacity(int minCapacity) {
	// Grows to exactly minCapacity and keeps all existing slots. It never shrinks.
	if (this.spheres.length < minCapacity) {
	    Sphere oldBox[] = this.spheres;
	    this.spheres = new Sphere[minCapacity]; 
	    System.arraycopy(oldBox, 0, this.spheres, 0, oldBox.length);
	}
    }

}
