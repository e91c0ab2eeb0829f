package com.torberio.pocketGulliver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torberio.dragdrop.DragController;
import com.torberio.dragdrop.DraggableAdapter;
import com.torberio.dragdrop.DroppableGrid;
import com.torberio.locator.places.Place;
import com.torberio.locator.requests.PlacesCache;
import com.torberio.locator.requests.NewPlacesListener;
import com.torberio.resolution.R;
import Lanrodor.route.RoutePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* Adapter for stages(wayPoints) . Is responsible for making the objects of the class StageCell to be 
 * filled with stage name and event handlers to represent the icons in a search result 
 */
@SuppressLint("ClickableViewAccessibility")
public class StageAdapter 
extends DraggableAdapter
implements NewPlacesListener
{
	private MultiTurnBase store = new MultiTurnBase();
	private PlacesCache placesCache = null;
	private Route route;  
	private static final String TAG = StageAdapter.class.getSimpleName();
	private PlaceCoordinates coordinates;
	private RouteDatabaseHelper dbHelper;

	public StageAdapter(Context context, DragController listener, PlaceCoordinates coordinates, Route route, RouteDatabaseHelper dbHelper) {
		super(context, listener, route.getKeys());
		setRoute(route);
		this.coordinates = coordinates;
		this.dbHelper = dbHelper;
	}

	public StageAdapter(Context context, DragController listener, Route route, RouteDatabaseHelper dbHelper) {
		super(context, listener, route.getKeys());
		setRoute(route);
		this.dbHelper = dbHelper;
		this.placesCache = PlacesCache.getInstance(context);
		placesCache.addNewItemListener(this);

	}

	private void setRoute(Route route) {
		this.route = route;
	}

	 // begin dragging
    @Override
     public int moveItem(int new_id, String id_before) {    
        // Returns the index the moved key held before the swap; if the key is absent, indexOf
        // gives -1 and the swap below throws.
        int old_id = items.indexOf(id_before);
        swapItems(new_id,old_id);
        return old_id;
    }

    // dragging
    @Override
    public void swapItems(int new_id, int old_id) {
        // Exchanges just the two slots; items between them keep their places, so this is one step
        // of a drag, not a general move.
        Collections.swap(items, new_id, old_id);
    }
    
    // end dragging
    public void moveAndPersist(int new_id, String id_before, RoutePoint routePoint) { 
    	moveItem(new_id,id_before);
    	// Persists the dragged point's coordinates under its key once the drop is done; the
    	// in-memory order change is not written here.
    	MultiTurnBase.updatePointCoordinates(id_before, routePoint, this.dbHelper.getWritableDatabase());
	}

    // delete a stage
    @Override
    public void deleteItem(String id) {    
        // The key must be in the list: indexOf yields -1 for an unknown key and remove(-1) throws
        // before the database row is touched.
        int delID = items.indexOf(id);
        items.remove(delID); 
        store.deletePoint(getRoute().getId(), id, dbHelper.getWritableDatabase());
    } 

    // reverse route
    @Override
    public String[] reverseItems() {
    	// After reversal every point gets its new index as sort order, so the stored order matches
    	// the list, e.g. [a,b,c] becomes c=0, b=1, a=2.
    	Collections.reverse(items);
    	
    	String keys[] = new String[items.size()];
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (int i = 0; i < items.size(); i++) {
			keys[i] = (String) items.get(i);
			store.setPointSortOrder(keys[i], i, db);
		}
		// Redraws the grid only after all sort orders are written.
		notifyDataSetChanged();
    	return keys;
    }

	public Route getRoute() {
		return route;
	}

    // add stage (to collection & show on map & persist to the database for the route relation)
	@Override
	public void addItem(String id) {
		if (items == null) {
			// The list may be absent for a route without keys; it is created on the first add.
			items = new ArrayList<String>();
		}

		items.add(id);
		// Passes the whole key list, not only the new key, to be stored for the route.
		MultiTurnBase.addPointsToRoute(getRoute().getId(), items, dbHelper.getWritableDatabase());
	}

	@Override
	public void onPlacesAppeared(List list) {
	}
		
	@Override
    public View getView(int stage_id, View convertView, ViewGroup gridView) {
    	// Keeps the grid so drag code in the base adapter can reach it.
    	this.parentView = gridView;
    	
    	StageCell stageCell;
    	if(convertView == null || ((StageCell) convertView).slotIndex != stage_id) {
    		// A photo is used only when coordinates hold more than stage_id entries; with three
    		// places, positions 0 to 2 get a photo and the rest show the spinner icon.
    		if(coordinates != null && coordinates.size() > stage_id) { // show with photo
    			Place place = coordinates.getPlaceAt(stage_id); 
    			stageCell = new StageCell(context, place);
    		} else { // show spinner shape icon
    			stageCell = new StageCell(context, (String) items.get(stage_id));
    			stageCell.setImageResource(R.drawable.spinner_shape);
    		}

    		stageCell.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
    		stageCell.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		stageCell.setPadding( cellPadding, cellPadding, cellPadding, cellPadding );
    		stageCell.slotIndex = stage_id;
    		stageCell.grid  = (DroppableGrid) gridView;
    		stageCell.empty = false;
    		stageCell.setOnDragListener(dragListener);
    		
    		stageCell.setOnTouchListener(cellListener);
 			stageCell.setOnClickListener(cellListener);
 			stageCell.setOnLongClickListener(cellListener);
    		
    	} else {
    		// A recycled cell built for this position is returned as it is.
    		return convertView;
    	}
    	
    	return stageCell;
    	
    }
}
