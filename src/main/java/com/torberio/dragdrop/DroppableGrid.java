/*
 * GridView that acts as the drag listener for the import-zone view beside it and as a DropHost for
 * cells. onDrag routes each event through handleDrag and stores the answer in hovering; whenever
 * that answer is true, it schedules a GridClearTask four seconds later. Cells and drop results
 * update hovering through onCellReleased, onCellDropped and onDropCompleted, and onResetDone adds
 * a new-stage item when given state 1.
 */
package com.torberio.dragdrop;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.torberio.resolution.R;

public class DroppableGrid extends GridView implements View.OnDragListener, DropHost {
	private final String TAG= DroppableGrid.class.getSimpleName();
	private ImportZone importZone= null;
	
	public boolean hovering= false;
	public DroppableGrid (Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
	}
	
	public DroppableGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DroppableGrid (Context context) {
		super (context);
	}
		
	public Boolean linkImportZone () {
		// Needs the grid to be attached, since its parent is cast to View and searched; returns
		// false if no import-zone view is found.
		importZone= (ImportZone) ((View)this.getParent()).findViewById (R.id.import_zone_view);
		Boolean linked= false;
		if (importZone!= null) {
			importZone.setOnDragListener(this);
			linked= true;
		}
		return linked;
	}
	private void scheduleClear () {
		Handler h = new Handler();
		h.postDelayed(new GridClearTask(this, h), 4000L);
		invalidate();
	}
	
	@Override
	public void onResetDone (int state) {
		if (state== 1) {
			// Reassigning the same adapter makes the grid rebuild its cells to include the added
			// item.
			DraggableAdapter ga= (DraggableAdapter) getAdapter(); 
			ga.addItem (getResources().getString(R.string.newStage));
			setAdapter(ga);
			hovering= false;	
		}
		getBackground().setLevel(ImportZone.IndicationState.Default.ordinal());
	}
	public void onCellReleased (ImageCell source) {
		hovering= false;
	}
	public void onCellDropped (Draggable droppedOn) {
		if  (droppedOn instanceof ImageCell) {
			ImageCell cell= (ImageCell) droppedOn; 
			if (cell.slotIndex== -1)
				hovering= false;
		}
	}
	public void onDropCompleted (DropTarget dest, boolean success) {
		hovering= success;
	}
	
	public final DropHost dropTarget= this;

	public boolean handleDrag(View v, DragEvent event) {
		if (! (v instanceof DropTarget))
			return false;
		DropTarget dt= (DropTarget) v;
		switch (event.getAction()) {
    	  // Returning true for ACTION_DRAG_STARTED keeps this listener receiving later events of
    	  // the drag; ACTION_DROP and location updates fall to default and return false.
    	  case DragEvent.ACTION_DRAG_STARTED:
    		getBackground().setLevel(ImportZone.IndicationState.Active.ordinal());
    		dt.onDragEnter(null);
    		return true;
    	  case DragEvent.ACTION_DRAG_ENDED:
    		getBackground().setLevel(ImportZone.IndicationState.Default.ordinal());
    		dt.onDragExit(null);
    		// Returns the value hovering held before this event, which onDrag then stores again.
    		return hovering;
    	  case DragEvent.ACTION_DRAG_ENTERED:
    		return true;
    	  case DragEvent.ACTION_DRAG_EXITED:
    		  return false;
    	  default:
    		  return false;
		}
	}
	
	@Override
	public void onLevelChanged (int level) {
		getBackground().setLevel(level);
		refreshDrawableState();
	}
	
	@Override
	public boolean onDrag (View v, DragEvent event) {
		hovering= handleDrag(v, event);
		if (hovering)
			scheduleClear();
    	return hovering;
	}
}
