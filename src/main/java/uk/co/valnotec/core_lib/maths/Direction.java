/*
 * The four axis-aligned directions, with no diagonal values.
 */
package uk.co.valnotec.core_lib.maths;

public enum Direction
{
    Up,
    Down,
    Left,
    Right
}
