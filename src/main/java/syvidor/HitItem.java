package syvidor;

/**
 * A scene item that stands for a body of the model, so it can be picked on the canvas.
 */
public class HitItem extends Item {

    /** The body the item shows. */
    public Body body;

    /**
     Creates an item for a body.
     @param name the name shown for the item.
     @param body the body the item shows, whose radius the item takes.
     */
    public HitItem(final String name, final Body body) {
        super(name, body.radius);
        this.body = body;
    }
}
