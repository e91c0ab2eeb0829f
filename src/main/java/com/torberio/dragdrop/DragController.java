/*
 * Drag listener shared by the draggable views and drop targets of a page. startDrag starts a
 * platform drag of a Draggable; onDrag passes entering, moving, leaving and dropping to the view
 * under the drag when it is a DropTarget that accepts the source. The first ACTION_DRAG_ENDED
 * tells the source, then the drop-completed listener.
 */
package com.torberio.dragdrop;

import android.view.DragEvent;
import android.view.View;

public class DragController implements View.OnDragListener {
	private final DragStartListener startListener;
	private final DropCompletedListener completedListener;
	/** The dragged view, from the start of its drag until it ends. */
	private Draggable source= null;
	/** The target that took the drop, null until then. */
	private DropTarget target= null;

	public <T extends DragStartListener & DropCompletedListener> DragController(T owner) {
		startListener= owner;
		completedListener= owner;
	}

	/**
	 * Starts dragging view if it is a Draggable that can be dragged now; returns whether the
	 * platform drag started.
	 */
	@SuppressWarnings("deprecation")
	public boolean startDrag(View view) {
		if (! (view instanceof Draggable) || ! ((Draggable) view).canDrag())
			return false;
		source= (Draggable) view;
		target= null;
		source.onDragStart();
		startListener.onDragStarted(source);
		return view.startDrag(source.createClipData(), new View.DragShadowBuilder(view), source, 0);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// A drag started elsewhere names its source in the local state.
		if (event.getAction() == DragEvent.ACTION_DRAG_STARTED && event.getLocalState() instanceof Draggable) {
			source= (Draggable) event.getLocalState();
			target= null;
		}
		if (source == null)
			return false;
		DropTarget t= (v instanceof DropTarget && ((DropTarget) v).accepts(source))? (DropTarget) v: null;
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			return true;
		case DragEvent.ACTION_DRAG_ENTERED:
			if (t != null) t.onDragEnter(source);
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			if (t != null) t.onDragOver(source);
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			if (t != null) t.onDragExit(source);
			break;
		case DragEvent.ACTION_DROP:
			if (t != null) {
				t.onDrop(source);
				target= t;
			}
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			Draggable s= source;
			DropTarget dest= target;
			boolean success= dest != null;
			source= null;
			target= null;
			s.onDropCompleted(dest, success);
			completedListener.onDropCompleted(dest, success);
			return true;
		}
		return t != null;
	}
}
