package com.torberio.pocketGulliver;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists stage names in the stage editor's spinner.
 */
public class StageSpinnerAdapter extends ArrayAdapter<String> {

	public StageSpinnerAdapter(Context context, int resource, String[] stages) {
		super(context, resource, stages);
	}
}
