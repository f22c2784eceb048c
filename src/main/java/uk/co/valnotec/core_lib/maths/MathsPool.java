/*
 * Fixed-size pools of reusable vectors and bounding boxes, held in static arrays so every
 * MathsPool instance shares them. Each get method scans from slot 0 for the first free flag, marks
 * that slot taken and returns its object. The matching return method finds the slot by reference
 * and frees it. Objects come back holding whatever values their last user left.
 */
package uk.co.valnotec.core_lib.maths;

public class MathsPool {
	// Pool sizes
	private static int vector2fSize = 20;
	private static int vector2iSize = 10;
	private static int boundfSize = 20;
	private static int boundiSize = 10;

	/**
	 * Slot i of each object array pairs with slot i of its Free array; the static block fills
	 * both.
	 */
	private static Vector2f vector2fs[] = new Vector2f[vector2fSize];
	private static Vector2i vector2is[] = new Vector2i[vector2iSize];
	private static BoundingBoxf boundfs[] = new BoundingBoxf[boundfSize];
	private static BoundingBoxi boundis[] = new BoundingBoxi[boundiSize];

	private static boolean vector2fsFree[] = new boolean[vector2fSize];
	private static boolean vector2isFree[] = new boolean[vector2iSize];
	private static boolean boundfsFree[] = new boolean[boundfSize];
	private static boolean boundisFree[] = new boolean[boundiSize];

	/**
	 * Scan cursors are reset at the start of every call, so they carry nothing between calls.
	 */
	private static int v2fi = 0;
	private static int v2ii = 0;
	private static int bbfi = 0;
	private static int bbii = 0;

	static {
		for (v2fi = 0; v2fi < vector2fSize; v2fi++) {
			vector2fs[v2fi] = new Vector2f();
			vector2fsFree[v2fi] = true;
		}
		for (v2ii = 0; v2ii < vector2iSize; v2ii++) {
			vector2is[v2ii] = new Vector2i();
			vector2isFree[v2ii] = true;
		}
		for (bbfi = 0; bbfi < boundfSize; bbfi++) {
			boundfs[bbfi] = new BoundingBoxf();
			boundfsFree[bbfi] = true;
		}
		for (bbii = 0; bbii < boundiSize; bbii++) {
			boundis[bbii] = new BoundingBoxi();
			boundisFree[bbii] = true;
		}
	}

	/**
	 * Callers must return objects before all 20 slots are taken. With every slot taken, the scan
	 * indexes past the array and throws ArrayIndexOutOfBoundsException.
	 */
	public Vector2f getVector2f() {
		v2fi = 0;
		while (vector2fsFree[v2fi] == false) {
			v2fi++;
		}
		vector2fsFree[v2fi] = false;
		return vector2fs[v2fi];
	}

	/**
	 * Matches by reference, not by value. An object that did not come from this pool runs the scan
	 * past the end in the same way.
	 */
	public void returnVector2f(Vector2f vec) {
		v2fi = 0;
		while (vector2fs[v2fi] != vec) {
			v2fi++;
		}
		vector2fsFree[v2fi] = true;
	}

	public Vector2i getVector2i() {
		v2ii = 0;
		while (vector2isFree[v2ii] == false) {
			v2ii++;
		}
		vector2isFree[v2ii] = false;
		return vector2is[v2ii];
	}

	public void returnVector2i(Vector2i vec) {
		v2ii = 0;
		while (vector2is[v2ii] != vec) {
			v2ii++;
		}
		vector2isFree[v2ii] = true;
	}

	public BoundingBoxf getBoundf() {
		bbfi = 0;
		while (boundfsFree[bbfi] == false) {
			bbfi++;
		}
		boundfsFree[bbfi] = false;
		return boundfs[bbfi];
	}

	public void returnBoundf(BoundingBoxf bb) {
		bbfi = 0;
		while (boundfs[bbfi] != bb) {
			bbfi++;
		}
		boundfsFree[bbfi] = true;
	}

	public BoundingBoxi getBoundi() {
		bbii = 0;
		while (boundisFree[bbii] == false) {
			bbii++;
		}
		boundisFree[bbii] = false;
		return boundis[bbii];
	}

	public void returnBoundi(BoundingBoxi bb) {
		bbii = 0;
		while (boundis[bbii] != bb) {
			bbii++;
		}
		boundisFree[bbii] = true;
	}
}
