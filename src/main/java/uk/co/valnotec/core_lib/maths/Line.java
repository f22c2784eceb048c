package uk.co.valnotec.core_lib.maths;

/**
 * A line segment from (x1, y1) to (x2, y2).
 */
public class Line
{
    public float x1, y1, x2, y2;
}
