/*
 * Integer counterpart of BoundingBoxf, with the same edge layout, the same default 0..100 extent
 * and the same size-preserving moves. toF widens it back to floats, and getRect builds an android
 * Rect from the same four edges.
 */
package uk.co.valnotec.core_lib.maths;

import android.graphics.Rect;

public class BoundingBoxi
{
    public int Left; 
    public int Top; 
	public int Right = 100;
    public int Bottom = 100;

	public BoundingBoxi()
	{
	}

    public BoundingBoxi(int left, int top, int right, int bottom)
    {
        this.Left = left;
        this.Top = top;
        this.Right = right;
        this.Bottom = bottom;
    }

    public BoundingBoxi(Vector2i position)
    {
        this.setPosition(position);
    }

    public void setWidth(int width)
    {
        this.Right = this.Left + width;
    }

    public int getWidth()
    {
        return this.Right - this.Left;
    }

    public void setHeight(int height)
    {
        this.Bottom = this.Top + height;
    }

    public int getHeight()
    {
        return this.Bottom - this.Top;
    }

    /**
     * Captures the size before each near edge moves, so Right and Bottom follow it.
     */
    public void setPosition(Vector2i position)
    {
        int height = getHeight();
        this.Top = position.Y;
        this.setHeight(height);
        int width = this.getWidth();
        this.Left = position.X;
        this.setWidth(width);
    }

    public void setSize(Vector2i size)
    {
        this.setWidth(size.X);
        this.setHeight(size.Y);
    }

    public Vector2i getPosition()
    {
        return new Vector2i(this.Left, this.Top);
    }

    /**
     * Inclusive on every edge, as in BoundingBoxf.overlaps, so boxes that only touch overlap.
     */
    public boolean overlaps(BoundingBoxi other)
    {
        boolean xOverlap = (this.Left >= other.Left && this.Left <= other.Right) || (other.Left >= this.Left && other.Left <= this.Right);
        boolean yOverlap = (this.Top >= other.Top && this.Top <= other.Bottom) || (other.Top >= this.Top && other.Top <= this.Bottom);
        return xOverlap && yOverlap;
    }


    public boolean contains(Vector2i point)
    {
        return point.Y >= this.Top && point.Y <= this.Bottom && point.X >= this.Left && point.X <= this.Right;
    }

    public BoundingBoxf toF()
    {
        return new BoundingBoxf(this.Left, this.Top, this.Right, this.Bottom);
    }

    public Rect getRect()
    {
        return new Rect(this.Left, this.Top, this.Right, this.Bottom);
    }

    public void clamp(Vector2i vec)
    {
        clamp(vec, 0);
    }


    /**
     * Mutates vec in the same way as the float version, applying only one bound per axis.
     */
    public void clamp(Vector2i vec, int halfSize)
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
     * With halfSize 0 the point itself is wrapped into [Left, Right) and [Top, Bottom).
     */
    public void wrap(Vector2i vec)
    {
        wrap(vec, 0);
    }


    /**
     * Same stepping as BoundingBoxf.wrap but in whole units: on a 0..10 box with halfSize 0, X 10
     * becomes 0 and X -1 becomes 9. Width and height must be positive, since each loop steps by
     * them.
     */
    public void wrap(Vector2i vec, int halfSize)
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
