/*
 * FrameLayout wrapping an autocompleting text field and a confirm button for typing a "lat lon"
 * pair. setupAutoComplete must run first: it builds the PlaceListAdapter, wires the child views
 * and stores the callback, and the plus-code methods delegate to that adapter. Confirming parses
 * the text into a Location that getLoc() exposes, then signals the callback.
 */
package com.torberio.locator.mapbox.ui;

import Lanrodor.database.LocationEntry;
import Lanrodor.res.LayoutIds;
import Lanrodor.res.ViewIds;
import Lanrodor.pluscode.PlusCodeSink;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;

/**
 * Custom view for entering a latitude/longitude pair with autocompletion
 * and a button for confirmation.
 */
public class CustomAutoCompleteView extends FrameLayout implements
		TripleIntCallback ,PlusCodeSink, View.OnClickListener  {
	
	private static final String tag = CustomAutoCompleteView.class.getSimpleName();
	private Location location;

	/**
	 * Android vibration pattern of alternating off/on times in ms: no delay, a 1 ms pulse, then
	 * 100000 ms off; the repeat index -1 plays it once.
	 */
	final long[] vibratePattern = {0, 1, 100000};

	private TripleIntCallback listener;
	private Vibrator vibrator;
	private InputMethodManager inputMethodManager ;

	private PlaceListAdapter adapter = null;

	private Button confirmButton;
	AutoCompleteTextView latLongText;

	@Override
	public void forward(PlusCodeSink control) {
		adapter.addPlusCodeListener(control);
	}

    public void setupAutoComplete(TripleIntCallback callback, LocationEntry defaultL[], String fakeHeader, int style) {
		// The callback doubles as the Context, so it must be a Context such as an Activity; the
		// adapter is built before initViews so that it can be attached to the text field.
		adapter = new PlaceListAdapter((Context) callback, LayoutIds.doubleautocomplete, defaultL, fakeHeader, style);
		adapter.setItemClickCallback(new DefaultTextClickHandler(this,defaultL, fakeHeader));
		initViews((Context) callback);
        this.listener = callback;
    }

	private void confirmInput() {

		vibrator.vibrate(vibratePattern, -1);
		CharSequence sourceP =  latLongText.getText();
		
    	if (sourceP.length() != 0) {
    		// Runs of two or more whitespace characters become one space, so "48.1   11.5" splits
    		// into ["48.1", "11.5"]; input with fewer than two tokens is ignored.
    		String converted[] = sourceP.toString().replaceAll("\\s{2,}+", " ").split(" ");
    		if (converted.length > 1) {
    			// The Location is replaced before parsing, so after a failed parse getLoc returns
    			// this new object rather than the previous one.
    			setLoc(new Location("provider: northwind"));
    			try {
    				final double lat = Double.parseDouble(converted[0]);
    				final double lon = Double.parseDouble(converted[1]);
    				getLoc().setLatitude(lat);
    				getLoc().setLongitude(lon);
    			}
    			catch (Exception whyMistyped) {
    				Logger.error(tag+" convertUserInput", whyMistyped.getMessage());
    				// On a bad number the text is replaced by the resolver's plus code and the
    				// callback is not notified.
    				latLongText.setText(adapter.getPlusCodeResolver().getPlusCode());
    				return;
    			}

    			inputMethodManager.hideSoftInputFromWindow(latLongText.getWindowToken(), 0);							
    			latLongText.clearFocus();
    			// The zeros carry no data; the callback reads the coordinates through getLoc().
    			listener.onTriple(0,0, 0);
    		}
    	}
   }

    private void setLoc(Location loc) {
    	this.location = loc;
    }

	public Location getLoc() {
		return location;
	}

	@Override
	public void onTriple(int a, int b, int c) {
	}

	public CustomAutoCompleteView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {

        // Finds nothing until the children exist, and in that case no listener or services are set
        // up.
        confirmButton = (Button) findViewById(ViewIds.latlong_confirm_btn);
        if (confirmButton != null) {
        	confirmButton.setOnClickListener(this);
            
        	latLongText = (AutoCompleteTextView) findViewById(ViewIds.latLong_text);
        	latLongText.setThreshold(0);
        	if (adapter != null) {
        		latLongText.setAdapter(adapter);
        	}
      	
   		vibrator = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        inputMethodManager = (InputMethodManager) getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
       }
	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	public void onDetachedFromWindow() {
	}
	
	@Override
	public void onDraw(Canvas c) {
	}

	/**
	 * Used for XML inflation; it skips initViews and leaves the child lookup to setupAutoComplete.
	 */
	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public String getMpluscode() {
    	return (adapter.getPlusCodeResolver().getMpluscode());
    }

    @Override
    public void setMpluscode(String pluscode) {
    		adapter.getPlusCodeResolver().setMpluscode(pluscode);
    }
    public CharSequence getText() {
   	 return latLongText.getText();
   }
	public void setText(CharSequence text) {
		latLongText.setText(text);
	}
	@Override
	public void onClick(View v) {
		// Clicks that arrive before setupAutoComplete has stored a callback are ignored.
		if (listener != null)
		if (v.getId() == confirmButton.getId())
		{
			confirmInput();
		}
		
	}

}
