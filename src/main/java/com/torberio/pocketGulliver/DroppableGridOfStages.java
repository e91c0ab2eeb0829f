/*
 * A grid of stages that answers drag-and-drop callbacks by adding a stage and by clearing the
 * inherited hovering flag.
 */
package com.torberio.pocketGulliver;

import android.content.Context;
import android.util.AttributeSet;

import com.torberio.dragdrop.Draggable;
import com.torberio.dragdrop.DroppableGrid;
import com.torberio.dragdrop.ImportZone;
import com.torberio.resolution.R;

public class DroppableGridOfStages extends DroppableGrid {

	public DroppableGridOfStages(Context c){
		super(c);
	}

	public DroppableGridOfStages(Context ctx, AttributeSet attrs){
		super(ctx, attrs);
	}
	
	public DroppableGridOfStages(Context ctx, AttributeSet attrs,
			int defStyle) {
		super(ctx,attrs,defStyle);
	}

	@Override
	public void onResetDone(int state){
		// state 1 appends a new stage to the grid
		if(state==1){
			// For state 1 the adapter gains a stage named by the newStage string and is set on the
			// grid again; hovering is then cleared.
			StageAdapter adapter=(StageAdapter) getAdapter();
			adapter.addItem( getResources().getString(R.string.newStage) );
			setAdapter(adapter);
			hovering = false;
		}
		// Every reset, whatever its state, puts the background drawable back to the Default
		// indication level.
		getBackground().setLevel(ImportZone.IndicationState.Default.ordinal());
	}

	@Override
	public void onCellDropped(Draggable source) {
		// Only a StageCell whose slotIndex is -1 clears hovering; any other drop leaves the flag
		// unchanged.
		if(source instanceof StageCell && ((StageCell) source).slotIndex == -1){
			hovering=false;
		}
	}
}
