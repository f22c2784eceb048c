/*
 * Mutable 2D float vector with public X and Y. Deprecated methods return new instances; the others
 * write into a caller-supplied result or change this vector. The direction helpers treat positive
 * Y as down, so UP is (0, -1).
 */
package uk.co.valnotec.core_lib.maths;

public class Vector2f
{
    public float X;
    public float Y;

    public Vector2f()
    {
    }

    public Vector2f(float x, float y)
    {
        this.X = x;
        this.Y = y;
    }

    public Vector2f(float f)
    {
        this.X = f;
        this.Y = f;
    }

    /**
     * final fixes only the reference. X and Y stay writable, so a write to ONE or ZERO changes it
     * for every user.
     */
    public static final Vector2f ONE = new Vector2f(1);
    public static final Vector2f ZERO = new Vector2f(0);

    /* Static vectors */
    @Deprecated
    public static Vector2f DOWN()
    {
        return new Vector2f(0, 1);
    }

    @Deprecated
    public static Vector2f UP()
    {
        return new Vector2f(0, -1);
    }

    @Deprecated
    public static Vector2f RIGHT()
    {
        return new Vector2f(1, 0);
    }

    @Deprecated
    public static Vector2f LEFT()
    {
        return new Vector2f(-1, 0);
    }

    @Deprecated
    public Vector2f clone()
    {
        return new Vector2f(this.X, this.Y);
    }

    @Deprecated
    public Vector2f plus(Vector2f rhs)
    {
        return new Vector2f(this.X + rhs.X, this.Y + rhs.Y);
    }

    /**
     * result may be this or rhs, since each component is read only in its own assignment; the
     * other result-taking methods work the same way.
     */
    public void plus(Vector2f rhs, Vector2f result)
    {
        result.X = this.X + rhs.X;
        result.Y = this.Y + rhs.Y;
    }

    public void inc(Vector2f rhs)
    {
        this.X += rhs.X;
        this.Y += rhs.Y;
    }

    @Deprecated
    public Vector2f minus(Vector2f rhs)
    {
        return new Vector2f(this.X - rhs.X, this.Y - rhs.Y);
    }

    public void minus(Vector2f rhs, Vector2f result)
    {
        result.X = this.X - rhs.X;
        result.Y = this.Y - rhs.Y;
    }

    @Deprecated
    public Vector2f times(float rhs)
    {
        return new Vector2f(this.X * rhs, this.Y * rhs);
    }

    @Deprecated
    public Vector2f times(Vector2f rhs)
    {
        return new Vector2f(this.X * rhs.X, this.Y * rhs.Y);
    }

    public void times(float rhs, Vector2f result)
    {
        result.X = this.X * rhs;
        result.Y = this.Y * rhs;
    }

    public void times(Vector2f rhs, Vector2f result)
    {
        result.X = this.X * rhs.X;
        result.Y = this.Y * rhs.Y;
    }

    @Deprecated
    public Vector2f dividedby(float rhs)
    {
        return new Vector2f(this.X / rhs, this.Y / rhs);
    }

    @Deprecated
    public Vector2f dividedby(Vector2f rhs)
    {
        return new Vector2f(this.X / rhs.X, this.Y / rhs.Y);
    }

    public void dividedby(float rhs, Vector2f result)
    {
        result.X = this.X / rhs;
        result.Y = this.Y / rhs;
    }

    public void dividedby(Vector2f rhs, Vector2f result)
    {
        result.X = this.X / rhs.X;
        result.Y = this.Y / rhs.Y;
    }

    public void divideby(float rhs)
    {
        this.X /= rhs;
        this.Y /= rhs;
    }

    public void divideby(Vector2f rhs)
    {
        this.X /= rhs.X;
        this.Y /= rhs.Y;
    }

    public void timesby(float rhs)
    {
        this.X *= rhs;
        this.Y *= rhs;
    }

    public void timesby(Vector2f rhs)
    {
        this.X *= rhs.X;
        this.Y *= rhs.Y;
    }

    @Deprecated
    public Vector2i floor()
    {
        return new Vector2i((int) Math.floor(this.X), (int) Math.floor(this.Y));
    }

    /**
     * Returns the length from before scaling. A zero vector divides by zero and leaves X and Y as
     * NaN.
     */
    public float normalise()
    {
        float length = this.length();
        this.X /= length;
        this.Y /= length;
        return length;
    }

    /**
     * Skips the square root, so compare the result against a squared threshold.
     */
    public float lengthSquared()
    {
        return X * X + Y * Y;
    }

    public float length()
    {
        return (float) Math.sqrt(X * X + Y * Y);
    }

    /**
     * Only shrinks: (6, 8) with cap 5 is divided by 10 and then scaled to (3, 4). Shorter vectors
     * are left untouched.
     */
    public void capLength(float length)
    {
        float currentLength = this.length();

        if (currentLength > length)
        {
            this.X /= currentLength;
            this.Y /= currentLength;

            this.X *= length;
            this.Y *= length;
        }
    }

    public String toString()
    {
        return "(X: " + this.X + ", Y: " + this.Y + ")";
    }

    /**
     * Sets this vector in place to the DOWN direction (0, 1).
     */
    public void down()
    {
        this.X = 0;
        this.Y = 1;
    }

    /**
     * Returns the larger component, not the magnitude, so (-5, 2) gives 2.
     */
    public float max()
    {
        return Math.max(this.X, this.Y);
    }

    /**
     * Uses the standard rotation matrix. With Y pointing down, (1, 0) turned by 90 degrees becomes
     * about (0, 1), the DOWN direction.
     */
    @Deprecated
    public Vector2f rotate(float degrees)
    {
        double rads = Math.toRadians(degrees);

        Vector2f newVec = this.clone();
        newVec.X = (float) ((Math.cos(rads) * this.X) - (Math.sin(rads) * this.Y));
        newVec.Y = (float) ((Math.cos(rads) * this.Y) + (Math.sin(rads) * this.X));

        return newVec;
    }

    /**
     * oldX keeps the pre-rotation X, because the new Y needs it after X has been overwritten.
     */
    public void rotateMe(float degrees)
    {
        double rads = Math.toRadians(degrees);
        float oldX = this.X;
        this.X = (float) ((Math.cos(rads) * oldX) - (Math.sin(rads) * this.Y));
        this.Y = (float) ((Math.cos(rads) * this.Y) + (Math.sin(rads) * oldX));
    }

    public float dot(Vector2f rhs)
    {
        return (this.X * rhs.X) + (this.Y * rhs.Y);
    }

    /**
     * Limits y to the range [-max, max].
     *
     * @param max The maximum magnitude for y
     */
    public void capY(float max)
    {
        if (this.Y > max)
        {
            this.Y = max;
        }
        else if (this.Y < -max)
        {
            this.Y = -max;
        }
    }

    /**
     * Limits x to the range [-max, max].
     *
     * @param max The maximum magnitude for x
     */
    public void capX(float max)
    {
        if (this.X > max)
        {
            this.X = max;
        }
        else if (this.X < -max)
        {
            this.X = -max;
        }
    }

    public void zero()
    {
        this.X = 0;
        this.Y = 0;
    }

    @Deprecated
    public Vector2i round()
    {
        return new Vector2i(Math.round(X), Math.round(Y));
    }

    /**
     * Checks if the X and Y value is within 0.001f.
     *
     * @param other The other Vector to compare
     * @return Roughly?
     */
    public boolean roughlyEquals(Vector2f other)
    {
        return roughlyEquals(other, 0.001f);
    }

    /**
     * Checks if the X and Y value is within tolerance of precision.
     *
     * @param other     The other Vector to compare
     * @param precision The tolerance
     * @return Roughly?
     */
    public boolean roughlyEquals(Vector2f other, float precision)
    {
        // The comparison is strict, so a difference exactly equal to precision does not count as
        // roughly equal.
        return Math.abs(this.X - other.X) < precision && Math.abs(this.Y - other.Y) < precision;
    }

    /**
     * Copies into dolly rather than allocating a new vector.
     */
    public void clone(Vector2f dolly)
    {
        dolly.Y = this.Y;
        dolly.X = this.X;
    }

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    public void round(Vector2i iVec)
    {
        iVec.X = Math.round(this.X);
        iVec.Y = Math.round(this.Y);
    }
}
