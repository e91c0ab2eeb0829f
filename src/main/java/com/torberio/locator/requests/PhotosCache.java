/*
 * Keeps place photos in memory as a list that mirrors the photos table. The single instance starts
 * by loading every stored row and decoding each blob into a bitmap. Callers add new PlacePhoto
 * objects and then call reload. reload writes each photo as a PNG scaled to the grid cell width,
 * reports it to the delegate, then rebuilds the list from the table. Lookups link a photo to its
 * place through PlacesCache, by photo reference or by the closest coordinates.
 */
package com.torberio.locator.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlacePhoto;
import com.torberio.pocketGulliver.App;
import com.torberio.resolution.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotosCache extends ArrayList<PlacePhoto> implements PhotosListener {
	private static String TABLE_NAME = "photos";
	private DatabaseHelper repo = null;
	public PhotosListener delegate = null;
	private static PhotosCache instance;
	private static final long serialVersionUID = 3169959871198220328L;

	public PhotosCache(Context c) {
		repo = DatabaseHelper.getInstance(c);
		// The sqlite_master query looks for a table named photos; stored photos are loaded and the
		// connection released only when one is found.
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			Cursor c1 = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
			if (c1 != null) {
				if (c1.getCount() > 0) {
					c1.close();
					addAll(loadPhotos(db));
					c1.close();
					repo.close();
				}
				else {
					Log.e("Init", "connection to the places db is not possible");
				}
			}
		}
	}

	/**
	 * A sampleSize of 4 decodes a 400 px wide image at 100 px. Values of 1 or less keep the full
	 * size.
	 */
	public static Bitmap decodeSampled(byte[] data, int sampleSize) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static synchronized PhotosCache getInstance(Context c) {
		if (instance == null) {
			instance = new PhotosCache(c);
		}
		return instance;
	}

	/**
	 * Reads every row of the table. A row whose blob does not decode to a bitmap is skipped, and
	 * an empty table gives an empty list.
	 */
	private ArrayList loadPhotos(SQLiteDatabase db) {

		ArrayList photos = new ArrayList();
		Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
		if (c != null && c.getCount() > 0) {
			int nBLOB = c.getColumnIndex("PlacePhotoBLOB");
			int nreference = c.getColumnIndex("Photo_reference");

			c.moveToFirst();
			while (!c.isAfterLast()) {
				byte[] blob = c.getBlob(nBLOB);
				String referenced = c.getString(nreference);
				Bitmap b = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				if (b != null) {
					photos.add(new PlacePhoto(referenced, b));
				}
				c.moveToNext();
			}
			c.close();
			return photos;
		}
		return photos;
	}

	/**
	 * Scales the bitmap to the given width, keeping its aspect ratio, and returns it
	 * as PNG bytes, or null if it cannot be decoded again.
	 */
	public static byte[] toScaledPngBytes(Bitmap bm, int newWidth) {

		if (bm != null) {
			int HeightScaled = bm.getHeight();
			// A 1000 px wide bitmap at newWidth 300 gives ratio 3.33 and height / 3.33; a bitmap
			// narrower than newWidth gives a ratio below 1 and is scaled up.
			float ratio = ((float) bm.getWidth() / newWidth);
			int newHeight = (int) (HeightScaled / ratio);

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			byte[] imageData = stream.toByteArray();
			// The bytes are returned only if they decode again. Using the byte count as the sample
			// size makes this check decode a very small image, which is then discarded.
			Bitmap RestoredBitmap = decodeSampled(imageData, stream.size());
			if (RestoredBitmap != null) {
				return imageData;
			}
		}
		return null;
	}

	/**
	 * Inserts every cached photo that can be scaled, numbering them from 1 in list order, and reports
	 * each one to the delegate with its place location, which may be null.
	 */
	private void persistPhotos() {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			Iterator<PlacePhoto> it = this.iterator();
			// Target width in pixels for every stored photo, taken from the grid cell dimension
			// resource.
			int grid_cell_width = App.getContext().getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
			int count = 0;
			while (it.hasNext()) {
				ContentValues cv = new ContentValues();
				PlacePhoto pl = it.next();
				// count rises before the null check, so a null entry still uses up a number: a
				// list [a, null, b] reports positions 1 and 3.
				count++;
				if (pl != null) {
					byte[] ReadyForDBWrite = toScaledPngBytes(pl.getBitmap(), grid_cell_width);
					if (ReadyForDBWrite != null) {

						cv.put("PlacePhotoBLOB", ReadyForDBWrite);
						cv.put("Photo_reference", pl.getReference());
						try {
							db.insert(TABLE_NAME, null, cv);
							if (delegate != null) {
								LatLng geo = this.getPhotoLocation(pl);
								delegate.onPhotoAppeared(count, geo, pl.getReference(),
										BitmapFactory.decodeByteArray(ReadyForDBWrite, 0, ReadyForDBWrite.length));
							}

						} catch (SQLiteConstraintException e) {
							Log.i(TABLE_NAME, "place photo already known");
						}
					}
				}
			}

			// Balances the getWritableDatabase call at the top of this method.
			repo.close();
		}
	}

	/**
	 * Linear scan that returns the bitmap of the first photo with an equal reference, or null.
	 * reference itself must not be null, because equals is called on it.
	 */
	public Bitmap getPhotoByReference(String reference) {

		Bitmap bm = null;
		for (PlacePhoto pp : this) {
			if (reference.equals(pp.getReference())) {
				bm = pp.getBitmap();
				break;
			}
		}
		return bm;
	}

	/**
	 * Asks the PlacesCache singleton for the place with the same photo reference; if there is
	 * none, the result is null.
	 */
	public LatLng getPhotoLocation(PlacePhoto pl) {
		Place p = PlacesCache.getInstance(App.getContext()).findPlaceForPhoto(pl);
		if (p == null) {
			return null;
		}
		LatLng geo = new LatLng(p.getLatitude(), p.getLongitude());
		return geo;
	}

	public Place findPlaceAtLocation(Location lc) {
		LatLng geo = new LatLng(lc.getLatitude(), lc.getLongitude());
		return findPlaceNear(geo);
	}

	/**
	 * Takes the closest cached place, but returns it only when that place carries a photo with a
	 * reference. A missing photo or a null reference gives null.
	 */
	public Place findPlaceNear(LatLng lc) {
		PlacesCache repo = PlacesCache.getInstance(App.getContext());

		Place p1 = repo.getClosestPlace(lc);
		if (p1 != null) {
			if (p1.photo != null) {
				if ((p1.photo.photo_reference == null) || (p1.photo.photo_reference == "")) {
					p1 = null;
				}
			} else {
				p1 = null;
			}
		}
		return p1;
	}

	/**
	 * Has no body; this cache passes photos on through delegate rather than handling them itself.
	 */
	@Override
	public void onPhotoAppeared(int position, LatLng geo, String reference, Bitmap bm) {

	}

	/**
	 * Stores first so that newly added photos reach the table, then clears and reloads. Afterwards
	 * the list holds only the scaled, stored photos that decode.
	 */
	public void reload() {
		persistPhotos();
		clear();
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			addAll(loadPhotos(db));
			repo.close();
		}
	}
}
