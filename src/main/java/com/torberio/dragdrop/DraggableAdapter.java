/*
 * Adapter of a grid of draggable cells over a list of item names. Cells are square, as wide as
 * R.dimen.grid_cell_width, and get the drag listener and the cell listener; subclasses keep the
 * items in order.
 */
package com.torberio.dragdrop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class DraggableAdapter extends BaseAdapter {
	protected ArrayList items;
	protected Context context;
	protected DragController dragListener;
	public EditListener cellListener;
	protected int cellWidth, cellHeight, cellPadding;
	protected ViewGroup parentView;

	public DraggableAdapter(Context context, DragController dragListener, String[] items) {
		this.context= context;
		this.dragListener= dragListener;
		this.items= new ArrayList<String>(Arrays.asList(items));
		cellWidth= cellHeight= context.getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
		cellPadding= cellWidth / 10;
	}

	/** Puts item name at position, swapping it with the one there; returns name's old position. */
	public abstract int moveItem(int position, String name);
	public abstract void swapItems(int first, int second);
	public abstract void deleteItem(String name);
	public abstract String[] reverseItems();
	public abstract void addItem(String name);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
