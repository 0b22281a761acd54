/*
 * Holds one public LeafNode field for each of eleven named bodies, with no logic beyond a text
 * form. Nothing here sets the fields, so they stay null until callers assign them. toString joins
 * them in declaration order with ", " and appends a null field as null rather than skipping it.
 */
package syvidor;

public final class BodyGroup {

    public LeafNode sun;
    public LeafNode mercury;
    public LeafNode venus;
    public LeafNode earth;
    public LeafNode moon;
    public LeafNode mars;
    public LeafNode jupiter;
    public LeafNode saturn;
    public LeafNode uranus;
    public LeafNode neptune;
    public LeafNode pluto;

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        StringBuilder text = new StringBuilder();
        text.append(sun);
        text.append(", ").append(mercury);
        text.append(", ").append(venus);
        text.append(", ").append(earth);
        text.append(", ").append(moon);
        text.append(", ").append(mars);
        text.append(", ").append(jupiter);
        text.append(", ").append(saturn);
        text.append(", ").append(uranus);
        text.append(", ").append(neptune);
        text.append(", ").append(pluto);
        return text.toString();
    }
}
