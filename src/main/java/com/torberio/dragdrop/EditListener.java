/*
 * Host of the stage cells: it gets their touches, clicks and long clicks and the slot changes of
 * cells that have no grid.
 */
package com.torberio.dragdrop;

import android.view.View;

public interface EditListener extends View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
	/** A stage dropped on an export zone, with its slot. */
	void launchStage(String name, int slot);
	/**
	 * Moves and deletions of a gridless cell; such a cell has slot -1 and is never draggable, so
	 * nothing reaches these.
	 */
	default void onCellMoved(String name, int slot) {
	}
	default void onCellTrashed(String name, int slot) {
	}
}
