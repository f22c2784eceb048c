/*
 * Mutable 2D int vector mirroring Vector2f. Its arithmetic uses integer division, so lengths and
 * scaled components truncate toward zero.
 */
package uk.co.valnotec.core_lib.maths;

public class Vector2i
{
    public int X;
    public int Y;

    public Vector2i()
    {
    }

    public Vector2i(int x, int y)
    {
        this.X = x;
        this.Y = y;
    }

    public Vector2i(int f)
    {
        this.X = f;
        this.Y = f;
    }

    @Deprecated
    public Vector2i clone()
    {
        return new Vector2i(this.X, this.Y);
    }


    public void clone(Vector2i result)
    {
        result.X = this.X;
        result.Y = this.Y;
    }

    @Deprecated
    public Vector2i plus(Vector2i rhs)
    {
        return new Vector2i(this.X + rhs.X, this.Y + rhs.Y);
    }

    @Deprecated
    public Vector2i minus(Vector2i rhs)
    {
        return new Vector2i(this.X - rhs.X, this.Y - rhs.Y);
    }

    public void dec(Vector2i rhs)
    {
        this.X -= rhs.X;
        this.Y -= rhs.Y;
    }

    @Deprecated
    public Vector2i times(int rhs)
    {
        return new Vector2i(this.X * rhs, this.Y * rhs);
    }

    @Deprecated
    public Vector2i times(Vector2i rhs)
    {
        return new Vector2i(this.X * rhs.X, this.Y * rhs.Y);
    }

    /**
     * Truncates toward zero, so (-3, 3) divided by 2 gives (-1, 1).
     */
    @Deprecated
    public Vector2i dividedby(int rhs)
    {
        return new Vector2i(this.X / rhs, this.Y / rhs);
    }

    @Deprecated
    public Vector2i dividedby(Vector2i rhs)
    {
        return new Vector2i(this.X / rhs.X, this.Y / rhs.Y);
    }

    public int lengthSquared()
    {
        return (X * X + Y * Y);
    }

    /**
     * Integer division truncates: (3, 4) has length 5 and becomes (0, 0), while (5, 0) becomes (1,
     * 0). A zero vector throws ArithmeticException.
     */
    public void normalise()
    {
        int length = this.length();
        this.X /= length;
        this.Y /= length;
    }

    public int length()
    {
        // The result is truncated, so (1, 1) gives 1, not 1.41.
        return (int) Math.sqrt(X * X + Y * Y);
    }

    /**
     * Multiplies before dividing to keep precision: (3, 4) capped to 2 becomes (6, 8) and then (1,
     * 1). Dividing first would give (0, 0).
     */
    public void capLength(int length)
    {
        int currentLength = this.length();

        if (currentLength > length)
        {
            this.X *= length;
            this.Y *= length;

            this.X /= currentLength;
            this.Y /= currentLength;
        }
    }

    public String toString()
    {
        return "(X: " + this.X + ", Y: " + this.Y + ")";
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and equals(Object) callers
     * still compare by identity.
     */
    public boolean equals(Vector2i other)
    {
        return this.X == other.X && this.Y == other.Y;
    }
}
