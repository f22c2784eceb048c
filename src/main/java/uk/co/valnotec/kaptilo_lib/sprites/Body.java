/*
 * Base physical state shared by the game objects: position, size, rotation, a float bounding box,
 * a floored integer copy of that box, and the integer midpoint of the box. The size and position
 * setters keep the boxes and the midpoint in sync; rotation does not affect them.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.core_lib.maths.BoundingBoxi;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.core_lib.maths.Vector2i;

public class Body {
    protected Vector2f position = new Vector2f();
    protected float rotation = 0;
    protected Vector2f size = new Vector2f();
    protected BoundingBoxf bounds = new BoundingBoxf();
    protected BoundingBoxi boundsi = new BoundingBoxi();

    /**
     * Both are recomputed in setPosition from the bounds midpoint, and lastMost is overwritten
     * with the same value.
     */
    protected Vector2i lastMost = new Vector2i();
    protected Vector2i most = new Vector2i();

    /**
     * Keeps the caller's vector itself rather than a copy. Later changes to that vector change the
     * size without updating the bounds.
     */
    public void setSize(Vector2f size) {
        this.size = size;
        bounds.setWidth(size.X);
        bounds.setHeight(size.Y);
        boundsi = bounds.floor();
    }


    /**
     * Writes into the existing size vector, so it does not share the caller's object the way the
     * other overload does.
     */
    public void setSize(float x, float y) {
        this.size.X = x;
        this.size.Y = y;
        bounds.setWidth(size.X);
        bounds.setHeight(size.Y);
        boundsi = bounds.floor();
    }

    public Vector2f getSize() {
        return size;
    }

    public void setPosition(Vector2f position) {
        this.position = position;
        bounds.setPosition(position);
        // Midpoint is rounded down, for example Top 2 and Bottom 5 give floor(3.5) = 3.
        most.Y = (int) Math.floor((bounds.Top + bounds.Bottom) / 2f);
        most.X = (int) Math.floor((bounds.Left + bounds.Right) / 2f);
        lastMost.Y = most.Y;
        lastMost.X = most.X;
    }

    public Vector2f getPosition() {
        // Returns a copy, while getSize and getBounds return the live objects.
        return position.clone();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() { return rotation; }

    /**
     * Converts a centre to a top-left position using the current size, so the size must be set
     * first. For size (2,4) and centre (5,5) the position becomes (4,3).
     */
    public void setCentre(Vector2f pos) {
        setPosition(pos.minus(size.times(0.5f)));
    }

    public Vector2f getCentre() { return position.plus(size.times(0.5f)); }

    public BoundingBoxf getBounds() {
        return bounds;
    }

}
