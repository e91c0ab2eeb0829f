/*
 * Spinner that can be dragged, refuses drops onto itself, and reports drag outcomes to a
 * RouteChangeListener. A successful drop on a Trash target reports the selected position, and one on
 * an Export target reports the selected item's text. A failed drop restores the cell colour and,
 * once markDelayed has been called, posts a SpinnerResetTask one second later; onDragStart raises
 * resetPending and onResetDone clears it.
 */
package com.torberio.dragdrop;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.torberio.pocketGulliver.Export;
import com.torberio.pocketGulliver.RouteChangeListener;
import com.torberio.pocketGulliver.Trash;
import com.torberio.resolution.R;

public class DraggableSpinner extends Spinner implements Draggable, DropTarget, DropHost {
	private boolean emptyCell= true;
	private final String TAG= DraggableSpinner.class.getSimpleName();
	public RouteChangeListener listener= null;
	
	public DraggableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor except the one taking both defStyle and mode sets emptyCell to false;
		// that one keeps true, so it uses the empty colours.
		emptyCell= false;
	}
	public DraggableSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		emptyCell= false;
	}
	public DraggableSpinner(Context context, int mode) {
		super(context, mode);
		emptyCell= false;
	}
	public DraggableSpinner (Context context) {
		super (context);
			emptyCell= false;
	}
	public DraggableSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
	}
	
	private void exportSelection() {
		// listener must be set before a drop completes, because it is called without a null check.
		listener.onRouteReturned(toString());
	}
	private void trashSelection() {
		listener.onRouteDeleted(getSelectedItemPosition());
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	boolean resetPending= false;
	private boolean postponed= false;
	
	@Override
	public void onResetDone(int position) {
		resetPending= false;
	}
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onDropCompleted(DropTarget dest, boolean success) {
		if (success) {
			Log.d (TAG , ".onDropCompleted - source: " + this.toString() + 
					" with the target: " + dest);
			if (dest instanceof Trash)
				trashSelection();
			else if (dest instanceof Export) 
				exportSelection ();
		}
		else {
			// Restores the non-hover colour chosen by emptyCell, undoing onDragEnter.
			setBackgroundResource(emptyCell? R.color.cell_empty: R.color.cell_filled);
			if (postponed) {
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, such as the UI thread.
				Handler h= new Handler();
				h.postDelayed(new SpinnerResetTask (this, h), 1000L);
				invalidate();
			}
		}
	}
	
	@Override
	public ClipData createClipData() {
		String label= toString();
		return ClipData.newPlainText(label, label);
	}
	
	@Override
	public void onDragEnter(Draggable source) {
		setBackgroundResource(emptyCell? R.color.cell_empty_hover: R.color.cell_filled_hover);
	}
	@Override
	public void onDrop(Draggable source) {
	}
	@Override
	public void onDragExit(Draggable source) {
		setBackgroundResource(emptyCell? R.color.cell_empty: R.color.cell_filled);
	}
	@Override
	public boolean canDrag() {
		return true;
	}
	@Override
	public boolean accepts(Draggable source) {
		return false;
	}
	
	public DropHost dropTarget= this;

	@Override
	public void onLevelChanged(int level) {
		;
	}
	
	public Boolean markDelayed () {
		// Nothing in this class clears postponed, so once it is set every later failed drop
		// schedules a reset; the method returns true.
		postponed= true;
		return postponed;
	}
	@Override
	public void onDragStart() {
		if (postponed)
			resetPending= true;
	}
	
	public String toString() {
		// Serves as the drag label and the export text; it needs a selected item, since a null
		// from getSelectedItem() would throw here.
		return getSelectedItem().toString();
	}
}
