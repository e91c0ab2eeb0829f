/*
 * A view that can be picked up and dragged; the DragController starts its drag and reports where
 * it was dropped.
 */
package com.torberio.dragdrop;

import android.content.ClipData;
import android.view.View;

public interface Draggable {
	boolean canDrag();
	ClipData createClipData();
	View getView();
	void onDragStart();
	void onDropCompleted(DropTarget target, boolean success);
}
