/*
 * Per-side hit flags plus a HitBlock flag, merged across checks with plus and reset with clear.
 */
package uk.co.valnotec.core_lib.maths;

public class CollisionInfo {
	public boolean Top, Bottom, Left, Right;
	public boolean HitBlock;

	public CollisionInfo() {
	}

	/**
	 * Arguments come in top, left, bottom, right order, which differs from the field order.
	 * HitBlock stays false.
	 */
	public CollisionInfo(boolean top, boolean left, boolean bottom,
			boolean right) {
		Top = top;
		Left = left;
		Bottom = bottom;
		Right = right;
	}

	/**
	 * HitBlock is not part of this test.
	 */
	public boolean isHit() {
		return Top || Left || Bottom || Right;
	}

	public boolean isHitBlock() {
		return HitBlock;
	}

	/**
	 * ORs in place, so a flag stays set once set until clear is called.
	 */
	public void plus(CollisionInfo other) {
		this.Top = this.Top || other.Top;
		this.Left = this.Left || other.Left;
		this.Bottom = this.Bottom || other.Bottom;
		this.Right = this.Right || other.Right;
		this.HitBlock = this.HitBlock || other.HitBlock;
	}

	public void clear() {
		this.Top = false;
		this.Bottom = false;
		this.Right = false;
		this.Left = false;
		this.HitBlock = false;
	}
}
