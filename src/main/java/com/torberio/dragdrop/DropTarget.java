/*
 * A view that may take a dragged Draggable; the DragController calls it only when it accepts the
 * source.
 */
package com.torberio.dragdrop;

public interface DropTarget {
	boolean accepts(Draggable source);
	void onDrop(Draggable source);
	void onDragEnter(Draggable source);
	void onDragExit(Draggable source);
	/** Called while the drag moves over the target; most targets ignore it. */
	default void onDragOver(Draggable source) {
	}
}
