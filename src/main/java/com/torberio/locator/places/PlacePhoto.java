/*
 * Carries a photo reference together with its decoded bitmap, so both can be passed between
 * Android components as a Parcelable. The bitmap may be null when decoding failed, and the
 * constructor logs the size only when a bitmap is present.
 */
package com.torberio.locator.places;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PlacePhoto implements Parcelable {
	
	final String tag = PlacePhoto.class.getSimpleName();
	private String reference = null;
	private Bitmap bitmap = null;
	
	public PlacePhoto(String photoReference, Bitmap bitmap) {
		setReference(photoReference);
		this.bitmap = bitmap;
		
		if (bitmap != null)
			Log.i(tag, String.format("%s %d %d", "bitmap filled up:", bitmap.getWidth(), bitmap.getHeight())); 
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setReference(String ref) {
		this.reference = ref;
	}
	
	
	public String getReference() {
		return this.reference;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the reference first and then the bitmap. createFromParcel must read them back in this
	 * same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getReference());
		dest.writeParcelable(bitmap, 0);
	}

	public static final Parcelable.Creator<PlacePhoto> CREATOR = new Parcelable.Creator<PlacePhoto>() {
		public PlacePhoto createFromParcel(Parcel in) {
			// Reading goes through the constructor, so a restored bitmap is logged again.
			return new PlacePhoto(in.readString(), (Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
		}

		public PlacePhoto[] newArray(int size) {
			return new PlacePhoto[size];
		}
	};
	
	
}
