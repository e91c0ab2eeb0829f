package com.torberio.dragdrop;

/**
 * Told by the DragController when a drag has started.
 */
public interface DragStartListener {
	void onDragStarted(Draggable source);
}
