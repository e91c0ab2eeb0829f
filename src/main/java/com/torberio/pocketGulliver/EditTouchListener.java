/*
 * Opens the About activity with an insert-or-edit intent whose data is the owner's URI-encoded
 * coordinate text, so the owner's onActivityResult receives the edited coordinates.
 */
package com.torberio.pocketGulliver;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class EditTouchListener implements View.OnTouchListener {
	final StageEditFragment owner;
	
	EditTouchListener(StageEditFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String uriString = Uri.encode(owner.latLongText.getText().toString(), null);
		Uri uri = Uri.parse(uriString);
		Intent myIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT, 
				uri,
				v.getContext(), 
				About.class);
		owner.startActivityForResult(myIntent, 0);
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}
}
