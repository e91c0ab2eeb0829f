/*
 * Reads raw text resources on a background thread, turns each into styled text with Html.fromHtml,
 * and passes the results to up to three TextViews and a ResultListener on the UI thread. Call
 * setTargets first, because it also stores the context that readRawText needs. Then call execute
 * with an int[][] whose first row lists resource ids in title, link, footer order. doInBackground
 * builds the list, and onPostExecute hands it to showResults.
 */
package com.torberio.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RawTextLoader extends AsyncTask {
	/**
	 * Static, so every instance shares it and the last setTargets call decides which context all
	 * loaders read from.
	 */
	private static android.content.Context appContext;
	private TextView titleView = null;
	private TextView linkView = null;
	private TextView footerView = null;
	
	public ResultListener listener= null;
	
	/**
	 * Lines are joined with no separator, so line breaks in the resource are dropped; on
	 * IOException the method returns null.
	 */
	private static String readRawText (int resource) {
		Resources r = appContext.getResources();
		InputStream is = r.openRawResource(resource);
	    String result = null;
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader br = new BufferedReader(isr);
	    StringBuilder text = new StringBuilder();
	    String line;
	    try {
	        while (( line = br.readLine()) != null) {
	            text.append(line);
	        }
	        result = text.toString();
	        br.close();
	    }
	    catch (IOException e) {}
	    return result;
	}
	
	protected ArrayList buildSpannedTexts (int[]... resourceIds) {
		ArrayList spannedTexts = new ArrayList();
		// Only the first row is read. An id of zero or less adds a null placeholder so the indices
		// still line up: {titleId, 0, footerId} gives [text, null, text].
		for (int i=0; i<resourceIds[0].length; i++) {
			if (resourceIds[0][i] > 0) {
			spannedTexts.add(Html.fromHtml(readRawText(resourceIds[0][i])));
			}
			else spannedTexts.add(null);
		}
		return spannedTexts;
	}

	public void setTargets (TextView title, TextView link, TextView footer, Context appContext) {
		this.appContext = appContext;
		titleView = title;
		linkView = link;	
		this.footerView = footer;
	}

	/**
	 * Indexes 0, 1 and 2 are read for whichever views are set, so the list needs three entries;
	 * listener must be set whenever the list is non-null.
	 */
	protected void showResults(ArrayList spannedTexts) {
		super.onPostExecute(spannedTexts);
		if (spannedTexts != null) {	
			if (titleView != null) titleView.setText((CharSequence) spannedTexts.get(0));
			if (linkView != null) {
				linkView.setText((CharSequence) spannedTexts.get(1));
				linkView.setLinkTextColor(Color.WHITE);
				Linkify.addLinks(linkView, Linkify.ALL);			
			}
			if (footerView != null) footerView.setText((CharSequence) spannedTexts.get(2));
			listener.onResult(spannedTexts);
		}	
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return buildSpannedTexts ((int[][]) params);	
	}

	@Override
	protected void onPostExecute(Object result) {
	  showResults((ArrayList) result);
	}
}
