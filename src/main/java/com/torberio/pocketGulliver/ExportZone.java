package com.torberio.pocketGulliver;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torberio.dragdrop.DeleteZone;
import com.torberio.dragdrop.Draggable;
import com.torberio.dragdrop.DropTarget;
import com.torberio.resolution.R;

/**
 * Delete zone that also acts as a drag source; each preview drop on the Trash hands the running
 * count to subclasses.
 */
public class ExportZone extends DeleteZone
implements Draggable, DropTarget {
	
	private boolean dropEnabled=true;
	private int dropCount=0;

	public ExportZone(Context context) {
		super(context);
	}

	public ExportZone(Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
	}
	
	public ExportZone(Context ctx, AttributeSet attrs,
			int defStyle) {
		super(ctx,attrs,defStyle);
	}

	@Override
	public boolean canDrag() {
		return dropEnabled;
	}

	@Override
	public ClipData createClipData() {
		return null;
	}

	@Override
	public View getView() {
		// delete symbol inside deletezone isn't moved.
		return this;
	}

	@Override
	public void onDropCompleted(DropTarget target, boolean preview) {	
		// the tint of onDragStart ends with the drag, so the app's icon shows again
		clearColorFilter();
		if (preview) {
			// every drop onto the trash advances the drop counter
			if(target instanceof Trash)
			  onDropCountChanged(dropCount++);
		} else {
		  setBackgroundResource(R.color.cell_filled);
		}
	}

	@Override
	public  void onDragStart() {
		setColorFilter(getResources().getColor(R.color.cell_nearly_empty));
		invalidate();
	}

	/**
	 * Lets the zone be dragged again.
	 */
	public void enterEditMode() {
		dropEnabled=true;
	}

	/**
	 * Hook for subclasses; this class does nothing here.
	 */
	protected void onDropCountChanged(int dropCount) {		
	}

}
