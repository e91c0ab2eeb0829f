package com.torberio.pocketGulliver;

import android.content.Context;
import android.util.AttributeSet;

import com.torberio.dragdrop.DragSource;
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
	public void updateIndication(int state){
		// state 1 appends a new stage to the grid
		if(state==1){
			StageAdapter adapter=(StageAdapter) getAdapter();
			adapter.addStage( getResources().getString(R.string.newStage) );
			setAdapter(adapter);
			dragging = false;
		}
		// The background level goes back to the default indication in every state.
		getBackground().setLevel(ImportZone.IndicationState.Default.ordinal());
	}

	@Override
	public void onDrop(DragSource table) {
		// A cell with index -1 is taken as a cell not yet placed in the grid; dropping it ends the
		// drag.
		if(table instanceof StageCell && ((StageCell) table).cellIndex == -1){
			dragging=false;
		}
	}
}
