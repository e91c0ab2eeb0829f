/*
 * Image cell that is both a drag source and a drop target and shows an icon loaded asynchronously
 * by name. A cell with slotIndex -1 sits outside any grid slot: it gets no hover colours, tint or
 * grid calls, and it accepts no drops. When a drag it started ends, onDropCompleted decides the
 * outcome: a Trash target empties the slot, an Export target reports it to the host, and any other
 * target moves names. Slot changes go to the grid's adapter when grid is set, and to the host
 * otherwise.
 */
package com.torberio.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torberio.litograph.IconLoaderTask;
import com.torberio.litograph.LocalIcon;
import com.torberio.litograph.LocalIconListener;
import com.torberio.litograph.LocalIconsCache;
import com.torberio.pocketGulliver.App;
import com.torberio.pocketGulliver.Export;
import com.torberio.pocketGulliver.Trash;
import com.torberio.resolution.R;

import java.util.Iterator;
import java.util.List;

public class ImageCell extends ImageView implements Draggable, DropTarget, LocalIconListener {
	public boolean empty= true;
	/**
	 * -1 marks a cell outside any slot; every drag check below tests slotIndex >= 0.
	 */
	public int slotIndex= -1;
	private String name="";
	
	public DroppableGrid grid;

	
	protected LocalIcon icon= null;
	protected LocalIconsCache iconCache;
	private IconLoaderTask iconLoader= null;
	
	private final String TAG= ImageCell.class.getSimpleName();
	public EditListener host= null;
	
	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImageCell (Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
	}
	
	public ImageCell (Context context, String name) {
		super (context);
		App.setContext(context);
		setName (name);
	}
	
	private String label;
	
	/**
	 * Stores only the label; name stays as initialised and slotIndex stays -1, so no icon is
	 * loaded.
	 */
	public ImageCell (String label, String name, int index) {
		super(App.getContext());
		this.label= label;
		}

	private void handleDropSource (DropTarget dest) {
		String destName= dest.toString();
		// dest must be an ImageCell. With a grid, this slot takes dest's name: slot 3 dropped on
		// cell "b" at slot 5 sets item 3 to "b". Without a grid, the host gets ("b", 5).
		int idxDest= ((ImageCell) dest).slotIndex;
		
		if (grid != null) {
			DraggableAdapter ga= (DraggableAdapter) grid.getAdapter(); 
			ga.moveItem (slotIndex, destName);
			grid.setAdapter(ga);
		}
		else host.onCellMoved (destName, idxDest);
	}
	private void loadIcon (String url) {
		iconLoader= new IconLoaderTask();
		iconLoader.listener= this;
		iconLoader.queryLocalIcon(url);
	}
	private void clearSlot () {
		// host must be set here even when grid is set.
		host.launchStage (name, slotIndex);
	}
	private void resetSlot () {
		empty= true;
		if (grid != null) {
			DraggableAdapter ga= (DraggableAdapter) grid.getAdapter(); 
			ga.deleteItem (name);
			grid.setAdapter(ga);
			grid.onCellReleased(this);
		}
		else host.onCellTrashed (name, slotIndex);
	}
	private void setName (String name) {
		// The comparison ignores case, so renaming "Icon" to "icon" keeps the old name and loads
		// nothing.
		if (! this.name.equalsIgnoreCase(name)) {
			this.name= name;
			loadIcon (this.name);			
		}
	}
	
	@Override
	public View getView() {
		return this;
	}
	@Override
	public void onDropCompleted(DropTarget dest, boolean success) {
		if (slotIndex >= 0) {
			clearColorFilter();
			invalidate();
			// Any cell with a slot needs grid set, since it is called here without a null check.
			grid.onDropCompleted(dest, success);
		}
		
		if (success) {
			Log.d (TAG , "ImageCell.onDropCompleted - source: " + slotIndex + 
					" with the target: " + dest);
			if (dest instanceof Trash) 
				resetSlot();
			else if (dest instanceof Export) 
				clearSlot ();
			else handleDropSource (dest);
		}
		else if (slotIndex >= 0)
			setBackgroundResource(empty? R.color.cell_empty: R.color.cell_filled);
	}
	
	@Override
	public void onIconsLoaded(List icons) {
		// Once an icon has matched, later batches are ignored; a batch with no match leaves icon
		// null, so a later batch can still set it.
		if (this.icon!= null) return;
		for (Iterator<LocalIcon> i= icons.iterator(); i.hasNext();) {
			LocalIcon lic= i.next();
			if (getName().equalsIgnoreCase(lic.getIconUrl())) {
				icon= lic;
				if (iconCache== null)
					iconCache = LocalIconsCache.getInstance(super.getContext());
				iconCache.addIcon(lic);
				Bitmap b= lic.getBitmap();
				if (b != null) {
					this.setImageBitmap(b);
				}
				break;
			}
		}
	}
	
	@Override
	public boolean accepts(Draggable source) {
		return (source != this) && (slotIndex >= 0);
	}

	@Override
	public void onDrop(Draggable source) {
		Log.d (TAG , "onDrop: " + slotIndex + " source: " + source);
		// The cell counts as filled even when the source has no drawable and only the error is
		// logged.
		empty= false;
		this.setBackgroundResource(empty? R.color.cell_empty: R.color.cell_filled);
		// The source's view must be an ImageView, or this cast throws.
		ImageView view= (ImageView) source.getView();
		Drawable d= view.getDrawable();
		if (d != null) {
			this.setImageDrawable (d);
			invalidate();
			grid.onCellDropped(source);
		}
		else 
			Log.e (TAG, "onDrop. Null Drawable");
	}

	@Override
	public void onDragEnter(Draggable source) {
		if (slotIndex >= 0)
			setBackgroundResource(empty? R.color.cell_empty_hover: R.color.cell_filled_hover);
	}
	
	@Override
	public void onDragStart() {
		if (slotIndex >= 0) {
			// Tints the cell while it is dragged; onDropCompleted clears the filter.
			setColorFilter(getResources().getColor(R.color.cell_nearly_empty));
			invalidate();
		}
	}
	
	@Override
	public void onDragExit(Draggable source) {
		if (slotIndex >= 0)
			setBackgroundResource(empty? R.color.cell_empty: R.color.cell_filled);
	}
	
	@Override
	public boolean canDrag() {
		return (empty == false) ;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public boolean performClick() {
		// Empty cells swallow clicks and long clicks, so their listeners never run.
		return empty? false: super.performClick();
	}
	@Override
	public boolean performLongClick() {
		return empty? false: super.performLongClick();
	}
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public ClipData createClipData() {
		return null;
	}
}
