/*
 * Axis-aligned float rectangle stored as four public edges. Width and height are not stored; they
 * are derived as Right minus Left and Bottom minus Top. Methods that move the box read the current
 * size first and re-apply it through setWidth and setHeight, so moving never resizes. Overlap and
 * containment tests treat edges as inclusive. Conversions return new boxes, while clamp and wrap
 * change a caller's Vector2f in place.
 */
package uk.co.valnotec.core_lib.maths;

import android.graphics.RectF;

public class BoundingBoxf
{
    public float Left; 
    public float Top; 
	/**
	 * A default-constructed box spans 0..100 on both axes, because Left and Top default to zero.
	 */
	public float Right = 100;
    public float Bottom = 100;

	public BoundingBoxf()
	{
	}

    public BoundingBoxf(float left, float top, float right, float bottom)
    {
        this.Left = left;
        this.Top = top;
        this.Right = right;
        this.Bottom = bottom;
    }

    /**
     * Keeps the default 100 by 100 size and moves its top-left corner to position, so (10, 20)
     * gives edges 10, 20, 110, 120.
     */
    public BoundingBoxf(Vector2f position)
    {
        this.setPosition(position);
    }

    public void setWidth(float width)
    {
        this.Right = this.Left + width;
    }

    public float getWidth()
    {
        return this.Right - this.Left;
    }

    public void setHeight(float height)
    {
        this.Bottom = this.Top + height;
    }

    public float getHeight()
    {
        return this.Bottom - this.Top;
    }

    /**
     * Height and width must be read before their near edge moves, because getHeight and getWidth
     * depend on Top and Left.
     */
    public void setPosition(Vector2f position)
    {
        float height = getHeight();
        this.Top = position.Y;
        this.setHeight(height);
        float width = this.getWidth();
        this.Left = position.X;
        this.setWidth(width);
    }

    public void setSize(Vector2f size)
    {
        this.setWidth(size.X);
        this.setHeight(size.Y);
    }

    public Vector2f getPosition()
    {
        return new Vector2f(this.Left, this.Top);
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping: x spans 0..10 and 10..20
     * give true. Each axis checks whether either box's near edge falls inside the other's span.
     */
    public boolean overlaps(BoundingBoxf other)
    {
        boolean xOverlap = (this.Left >= other.Left && this.Left <= other.Right) || (other.Left >= this.Left && other.Left <= this.Right);
        boolean yOverlap = (this.Top >= other.Top && this.Top <= other.Bottom) || (other.Top >= this.Top && other.Top <= this.Bottom);
        return xOverlap && yOverlap;
    }

    /**
     * Only the far edges (Right, Bottom) are extended, so a gap up to generosity still counts. For
     * example, this x 0..10 and other x 12..20 with generosity 3 give 12 <= 13, which is true on
     * that axis.
     */
    public boolean generouslyOverlaps(BoundingBoxf other, float generosity)
    {
        boolean xOverlap = (this.Left >= other.Left && this.Left <= other.Right + generosity) || (other.Left >= this.Left && other.Left <= this.Right + generosity);
        boolean yOverlap = (this.Top >= other.Top && this.Top <= other.Bottom + generosity) || (other.Top >= this.Top && other.Top <= this.Bottom + generosity);
        return xOverlap && yOverlap;
    }


    public boolean contains(Vector2f point)
    {
        return point.Y >= this.Top && point.Y <= this.Bottom && point.X >= this.Left && point.X <= this.Right;
    }

    /**
     * Divides each edge by its axis component, so (0, 0, 64, 32) divided by (32, 32) becomes (0,
     * 0, 2, 1). A zero component gives infinite or NaN edges.
     */
    public BoundingBoxf divideBy(Vector2f rhs)
    {
        return new BoundingBoxf(this.Left / rhs.X, this.Top / rhs.Y, this.Right / rhs.X, this.Bottom / rhs.Y);
    }

    /**
     * Math.floor rounds toward negative infinity before the cast, so -0.5 becomes -1 rather than
     * the 0 a plain cast gives.
     */
    public BoundingBoxi floor()
    {
        return new BoundingBoxi((int)Math.floor(this.Left), (int)Math.floor(this.Top), (int)Math.floor(this.Right), (int)Math.floor(this.Bottom));
    }

    public BoundingBoxf times(Vector2f unitSize)
    {
        return new BoundingBoxf(this.Left * unitSize.X, this.Top * unitSize.Y, this.Right * unitSize.X, this.Bottom * unitSize.Y);
    }

    public RectF getRect()
    {
        return new RectF(this.Left, this.Top, this.Right, this.Bottom);
    }

    public BoundingBoxi round()
    {
        return new BoundingBoxi(Math.round(this.Left), Math.round(this.Top), (Math.round(this.Right)), Math.round(this.Bottom));
    }

    public BoundingBoxf clone()
    {
        return new BoundingBoxf(this.Left, this.Top, this.Right, this.Bottom);
    }

    /**
     * Returns a shifted copy and leaves this box unchanged.
     */
    public BoundingBoxf plus(Vector2f vec)
    {
        BoundingBoxf newBB = this.clone();
        newBB.Top += vec.Y;
        newBB.Bottom += vec.Y;
        newBB.Right += vec.X;
        newBB.Left += vec.X;
        return newBB;
    }

    public Vector2f getSize()
    {
        return new Vector2f(this.Right - this.Left, this.Bottom - this.Top);
    }

    /**
     * A 100 by 40 box centred on (50, 50) ends with Left 0, Top 30, Right 100, Bottom 70.
     */
    public void setCentre(Vector2f centre)
    {
        float height = this.getHeight();
        this.Top = centre.Y - (height / 2);
        this.setHeight(height);
        float width = this.getWidth();
        this.Left = centre.X - (width / 2);
        this.setWidth(width);
    }

    public Vector2f getCentre()
    {
        return new Vector2f((this.Left + this.Right) * 0.5f, (this.Top + this.Bottom) * 0.5f);
    }

    public float area()
    {
        return this.getWidth() * this.getHeight();
    }

    public void clamp(Vector2f vec)
    {
        clamp(vec, 0);
    }


    /**
     * Moves vec so a square of half-extent halfSize around it stays inside the box. Each axis uses
     * if/else, so only one bound is applied per axis.
     */
    public void clamp(Vector2f vec, float halfSize)
    {
        if (vec.Y < this.Top + halfSize)
        {
            vec.Y = this.Top + halfSize;
        }
        else if (vec.Y > this.Bottom - halfSize)
        {
            vec.Y = this.Bottom - halfSize;
        }

        //horizontal
        if (vec.X > this.Right - halfSize)
        {
            vec.X = this.Right - halfSize;
        }
        else if (vec.X < this.Left + halfSize)
        {
            vec.X = this.Left + halfSize;
        }
    }

    /**
     * Steps vec by whole heights and widths until it lies in the half-open band [Top + halfSize,
     * Bottom - halfSize), and the same for X. On a 0..100 box with halfSize 0, Y -30 becomes 70,
     * 250 becomes 50 and 100 becomes 0. Width and height must be positive, since each loop steps
     * by them.
     */
    public void wrap(Vector2f vec, float halfSize)
    {
        while (vec.Y < this.Top + halfSize)
        {
            vec.Y += this.getHeight();
        }

        while (vec.Y >= this.Bottom - halfSize)
        {
            vec.Y -= this.getHeight();
        }

        while (vec.X >= this.Right - halfSize)
        {
            vec.X -= this.getWidth();
        }

        while (vec.X < this.Left + halfSize)
        {
            vec.X += this.getWidth();
        }
    }
}
