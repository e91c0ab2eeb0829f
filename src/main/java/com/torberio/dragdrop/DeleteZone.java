/*
 * Image drop target for deletion: it accepts drops only while armed and visible, shows image level
 * 2 while a drag hovers and level 1 otherwise, and shows a short MovedToTrash toast on a drop.
 */
package com.torberio.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torberio.resolution.R;

public class DeleteZone extends ImageView implements DropTarget {
	private boolean armed= true;
	
	public DeleteZone(Context context) {
		super(context);
	}
	
	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View getView() {
		return this;
	}

	public void showToast (String msg) {
		Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean accepts(Draggable source) {
		return isEnabled();
	}

	@Override
	public void onDrop(Draggable source) {
		if (isEnabled()) {
			showToast (getContext().getString(R.string.MovedToTrash));
			this.setImageLevel (1);
			this.invalidate();
		}
	}

	@Override
	public void onDragEnter(Draggable source) {
		if (isEnabled()) 
			this.setImageLevel (2);
	}

	@Override
	public void onDragExit(Draggable source) {
		if (isEnabled())
			this.setImageLevel (1);
	}

	@Override
	public boolean isEnabled() {
		// Overrides View.isEnabled, so setEnabled has no effect here; armed is never changed in
		// this class, so visibility alone decides.
		return armed && this.getVisibility()== View.VISIBLE;
	}
}
