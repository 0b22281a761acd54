package syvidor;

/**
 * Eleven independent body slots. No slot is required to be set or distinct.
 */
public final class BodyGroup {

    public Body body1;
    public Body body2;
    public Body body3;
    public Body body4;
    public Body body5;
    public Body body6;
    public Body body7;
    public Body body8;
    public Body body9;
    public Body body10;
    public Body body11;

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final String toString() {
        StringBuilder text = new StringBuilder();
        // An empty slot prints as "null", because StringBuilder.append(Object) writes that for
        // null.
        text.append(body1);
        text.append(", ").append(body2);
        text.append(", ").append(body3);
        text.append(", ").append(body4);
        text.append(", ").append(body5);
        text.append(", ").append(body6);
        text.append(", ").append(body7);
        text.append(", ").append(body8);
        text.append(", ").append(body9);
        text.append(", ").append(body10);
        text.append(", ").append(body11);
        return text.toString();
    }
}
