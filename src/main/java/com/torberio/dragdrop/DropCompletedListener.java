package com.torberio.dragdrop;

/**
 * Told by the DragController when a drag has ended; target is null when nothing took the drop.
 */
public interface DropCompletedListener {
	void onDropCompleted(DropTarget target, boolean success);
}
