/*
 * Holds the state of one board bubble: its grid column, pixel position, colour value and bitmap,
 * plus the popped flag and flood-fill mark, with a copy constructor for undo snapshots.
 */
package com.zenbeza.bubblepoke;

import android.graphics.Bitmap;

/**
 * One bubble on the board. x and y are pixel positions on the bubbleSize grid; state is the flood
 * fill mark of BubbleView.markConnected (0 unvisited, 1 other colour, 2 in the group).
 */
public class Bubble {
	/**
	 * Kept equal to x divided by the bubble size; the tests' grid() asserts that for every
	 * unpopped bubble.
	 */
	int column;
	float x, y;
	int color;
	Bitmap bitmap;
	boolean popped = false;
	int state = 0;

	public Bubble(int column, float x, float y, int color, Bitmap bitmap) {
		this.column = column;
		this.x = x;
		this.y = y;
		this.color = color;
		this.bitmap = bitmap;
	}

	// Undo snapshots copy every field, popped bubbles included.
	public Bubble(Bubble other) {
		// The bitmap reference is shared with the original, so a snapshot and the live bubble draw
		// the same Bitmap object.
		this(other.column, other.x, other.y, other.color, other.bitmap);
		this.popped = other.popped;
		this.state = other.state;
	}
}
