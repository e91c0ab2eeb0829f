/*
 * Image drop target that signals a hovering drag by switching its image level and growing four
 * times in size, then shrinks back and resets the level on exit or drop. Both steps act only while
 * the zone is armed and visible.
 */
package com.torberio.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImportZone extends ImageView implements DropTarget {
	private boolean armed= true;
	
	public ImportZone(Context context) {
		super(context);
	}
	
	public ImportZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImportZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean accepts(Draggable source) {
		return isEnabled();
	}

	@Override
	public void onDrop(Draggable source) {
		onDragExit(source);
	}

	@Override
	public void onDragEnter(Draggable source) {
		if (isEnabled()) {
			this.setImageLevel (IndicationState.Active.ordinal());
			this.requestLayout();
			ViewGroup.LayoutParams lp= getLayoutParams();
			// Enter and exit must come in pairs: 40 px grows to 160 and exit returns it to 40, but
			// an exit without an enter shrinks 40 to 10. This only works with explicit pixel
			// sizes.
			lp.height= lp.height*4;
			lp.width= lp.width*4;
			setScaleType(ScaleType.FIT_XY);
		}
	}
	@Override
	public void onDragExit(Draggable source) {
		if (isEnabled()) {
			this.setImageLevel (IndicationState.Default.ordinal());
			this.requestLayout();
			ViewGroup.LayoutParams lp= getLayoutParams();
			lp.height= lp.height/4;
			lp.width= lp.width/4;
			setScaleType(ScaleType.FIT_XY);
		}
	}

	@Override
	public boolean isEnabled() {
		return armed && this.getVisibility()== View.VISIBLE;
	}	

	/**
	 * The ordinals serve as drawable levels (Default 0, Active 2), so reordering the constants
	 * changes which image shows.
	 */
	public enum IndicationState {
		Default,
		Inactive,
		Active,
		Busy
	}
}
