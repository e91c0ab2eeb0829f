/*
 * Drop target for dragged items that changes its look and sounds a notification. While enabled, a
 * drag entering it switches its drawable to image level 1. A drop is first handled by the base
 * zone, then the default notification ringtone plays.
 */
package com.torberio.pocketGulliver;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

import com.torberio.dragdrop.DeleteZone;
import com.torberio.dragdrop.Draggable;

public class Trash extends DeleteZone {

	private Context context;	

	public Trash(Context context) {
		super(context);
		this.context = context;		
	}

	public Trash(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Trash(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void playAlert(){
		// Failures to get or play the ringtone are only printed, so the sound never stops a drop.
		try {
	    	  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);	    	 
	    	  Ringtone r = RingtoneManager.getRingtone(context, notification);
	    	  r.play();
	    	} catch (Exception e) {
	    	  e.printStackTrace();
	    	}
	}

	@Override
	public void onDragEnter(Draggable dragSource) {
		if (isEnabled()) {
			setImageLevel(1);
			invalidate();
		}
	}
	
	@Override
	public void onDrop(Draggable dragSource) {
		super.onDrop(dragSource);
		playAlert();		
	}
}
