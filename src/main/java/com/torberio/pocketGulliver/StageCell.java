package com.torberio.pocketGulliver;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.dragdrop.ImageCell;
import com.torberio.locator.places.Place;
import com.torberio.locator.requests.PhotosCache;
import com.torberio.locator.requests.PhotosListener;

import java.util.List;

/**
 * A drag-and-drop cell that shows a place photo as a toast when the cache delivers it for this
 * cell's stage.
 */
public class StageCell extends ImageCell implements PhotosListener {

	private PhotosCache photosCache;
	
	private Place place;
	
	public StageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The cache is a shared instance, and this cell replaces its single delegate, so the most
	 * recently built cell gets the callbacks and hands each photo to the cell of its stage.
	 */
	public StageCell(Context context, Place place) {
		super(context, place.name);
		this.place = place;
		photosCache = PhotosCache.getInstance(super.getContext());
		photosCache.delegate = this;
	}

	public StageCell(String label, String route, int id) {
		super(label, route, id);
	}

	public StageCell(Context context, String label) {
		super(context, label);		
	}

	/**
	 * The photo only shows when it is already cached; the address argument is not used.
	 */
	private void showPhoto(String photoReference, String address){

		Toast toast = new Toast(super.getContext()); 
		Bitmap bitmap = photosCache.getPhotoByReference(photoReference);
		if (bitmap != null){
			setImageBitmap(bitmap);
			// The cell itself sits in the grid, so the toast shows the photo in a view of its own.
			ImageView photoView = new ImageView(super.getContext());
			photoView.setImageBitmap(bitmap);
			toast.setView(photoView);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	@Override
	public void onPhotoAppeared(int stageOrder, LatLng pointLocation, String photoReference,
			Bitmap photo) {
		// Stage order is 1-based while slotIndex is 0-based; the photo goes to the cell of that
		// stage in this cell's grid.
		StageCell cell = this;
		for (int i = 0; grid != null && i < grid.getChildCount(); i++)
			if (grid.getChildAt(i) instanceof StageCell && ((StageCell) grid.getChildAt(i)).slotIndex + 1 == stageOrder)
				cell = (StageCell) grid.getChildAt(i);
		if((cell.slotIndex + 1) == stageOrder && cell.photosCache != null){
			cell.showPhoto(photoReference, null);
		}
	}
	
	@Override
	public void onIconsLoaded(List result){
		super.onIconsLoaded(result);
		
		if (place != null && place.photo != null
				&& place.photo.photo_reference != null 
				&& place.photo.photo_reference != "" 
				&& photosCache != null) {
			showPhoto(place.photo.photo_reference, place.formatted_address);
		}
	}
	
}
