/*
 * Turns routes into QR codes and back. Scanned text is parsed into points and saved as a new
 * route, then the first stored route is encoded as text chunks, each drawn as a QR bitmap on a
 * slide-to-confirm view in one shared overlay. When nothing can be encoded, a fallback overlay
 * shows the user manual and a Plan B slider, and confirming that slider or a timeout saves a route
 * from a string resource instead. The QR reader is attached in onStart, started in onResume and
 * stopped in onStop, and phase two closes the activity once codes were shown.
 */
package com.torberio.pocketGulliver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.QR.QRBitmapFactory;
import com.torberio.QR.QRDecodeListener;
import com.torberio.QR.QRReader;
import com.torberio.QR.QRResult;
import com.torberio.UI.PhaseListener;
import com.torberio.UI.DensityUtils;
import com.torberio.UI.RawTextLoader;
import com.torberio.UI.SlideListener;
import com.torberio.UI.SlideToConfirm;
import com.torberio.UI.ResultListener;
import com.torberio.UI.TimedFadeView;
import com.torberio.UI.ViewAnimationBase;
import com.torberio.UI.ViewAnimator;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.ui.ThematicalActivity;
import com.torberio.resolution.R;

import Lanrodor.route.RoutePoint;

import java.io.IOException;
import java.util.ArrayList;

public class QRScan extends ThematicalActivity implements QRDecodeListener,
		SlideListener, PhaseListener, ResultListener {

	/**
	 * Set by initLogo; stopLogoAnimation needs it set first.
	 */
	private ViewAnimator logoAnimator;
	/**
	 * Side of each generated QR bitmap in pixels, also used as a dp size and as a pixel margin for
	 * the Plan B views.
	 */
	private final int bitmapSize = 128;

	/**
	 * Holds the confirm sliders; it is created for the first rendered chunk and reused for later
	 * ones, and while it is set, phase two closes the activity.
	 */
	RelativeLayout overlayLayout;

	private Vibrator vibrator; 
	
	private TextView legalText;
	private RawTextLoader asyncLoader = new RawTextLoader();
	/**
	 * Set only when a new overlay is built, then shared by every slider added to that overlay.
	 */
	private LayoutParams slideLayoutParams;

	protected QRReader qrReader = null;
	
	final String tag = QRScan.class.getSimpleName();

	private Intent intent;

	/**
	 * Reuses existingOverlay when it is given; otherwise creates a full-screen overlay and attaches
	 * it to the content view. Returns null if adding the view throws, so the caller loses the
	 * previous overlay reference.
	 */
	private RelativeLayout addConfirmView(RelativeLayout existingOverlay,
			Bitmap bitmap) {
		RelativeLayout overlayLayoutReturn = existingOverlay;
		LayoutParams overlayLayoutParams = null;
		if (existingOverlay == null) {
			overlayLayoutReturn = new RelativeLayout(this);
			overlayLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			overlayLayoutReturn.setLayoutParams(overlayLayoutParams);

			// The bitmap size is multiplied by dpToPx(2) floored to an int, e.g. a result of 4.0
			// turns a 128-pixel code into a 512 by 512 view.
			int scale = (int) Math.floor(DensityUtils.dpToPx(2));

			int width = bitmap.getWidth() * scale;
			int height = scale * bitmap.getHeight();
			slideLayoutParams = new LayoutParams(width, height);

			slideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			slideLayoutParams.addRule(RelativeLayout.BELOW);
		}

		SlideToConfirm slideToView = new SlideToConfirm(this);
		slideToView.setLayoutParams(slideLayoutParams);
		slideToView.setBackground(new BitmapDrawable(bitmap));
		// Each slider gets its own SlideConfirmListener bound to that slider.
		slideToView.setSlideListener(new SlideConfirmListener(null, slideToView));
		

		try {
			overlayLayoutReturn.addView(slideToView, slideLayoutParams);
			// The overlay goes into the content view only when it was created in this call, so a
			// reused overlay is not attached twice.
			if (existingOverlay == null && overlayLayoutParams != null) {
				addContentView(overlayLayoutReturn, overlayLayoutParams);
			}
		} catch (Exception ex) {
			Logger.error(tag, ex.getMessage());
			overlayLayoutReturn = null;
		}
		return overlayLayoutReturn;
	}

	/**
	 * Wraps every stored route in an adapter and closes the repository; returns null when repo is
	 * null or no route was loaded.
	 */
	private RouteAdapter buildRouteAdapter(RouteDatabaseHelper repo) {

		RouteAdapter ra = null;
		if (repo != null) {
			RoutesList rm = new RoutesList(repo);
			ra = new RouteAdapter(rm);
			repo.close();
			if (ra.getCount() <= 0) {
				ra = null;
			}
		}
		return ra;
	}
	
	/**
	 * Parses 'lat,lng|lat,lng' text into RoutePoints, e.g. "39.47,-0.37|39.48,-0.36" gives two
	 * points. Entries with fewer than two fields or non-numeric values are logged and skipped, and
	 * null comes back for null or empty input or when no point parses.
	 */
	private ArrayList parseCoordinates(String s){
		if(s == null || s == "")
			return null;
		String[] pts = s.split("\\|");
		ArrayList aPts = new ArrayList();
		
		for (int i = 0; i < pts.length; i++) {
			String[] coord = pts[i].split(",");
			try{
				Double x = Double.parseDouble(coord[0]);
				Double y = Double.parseDouble(coord[1]);
				RoutePoint rp = new RoutePoint(x, y);
				aPts.add(rp);
			}catch(Exception ex){
				Logger.error(tag, ex.getMessage());
			}
		}
		if(aPts.size() > 0){
			return aPts;
		}
		return null;
	}

	/**
	 * Inserts a route with the localized new-route name and an empty source point, then stores
	 * aPts under the route of that name. It shows a success or error toast and returns whether
	 * saving the points worked.
	 */
	private boolean exportRoute(ArrayList aPts){
		
		RouteDatabaseHelper repo = Lanrodor.routing.RouteDatabase.getInstance(getApplicationContext());
		String name = App.getContext().getString(R.string.newRoute);
		SQLiteDatabase db = repo.getWritableDatabase();
		
		Route.insertRoute(new Route(name, ""), db);
		RoutesList rl = new RoutesList(repo);
		
		boolean noError = rl.saveRouteWithPoints(repo, aPts);
		repo.close();
		
		if(noError){
			String ok = getResources().getString(R.string.SuccessByExport);
			Toast.makeText(this.getApplicationContext(), ok, Toast.LENGTH_LONG).show();
			Logger.debug(tag, ok);
		}else{
			String err = getResources().getString(R.string.ErrorByExporting);
			Toast.makeText(this.getApplicationContext(), err, Toast.LENGTH_LONG).show();
			Logger.debug(tag, err);
		}
		return noError;
	}
	
	/**
	 * Encodes the first stored route and shows each chunk as a confirm slider; when nothing can be
	 * encoded it shows the fallback overlay instead.
	 */
	final void renderQrCodes() {
		String[] chunks = buildQrChunks();
		
		if(chunks == null){
			// Vibration pattern: no delay, 4 ms on, then 100000 ms off, played once because the
			// repeat index is -1.
			long[] duration = {0, 4, 100000};
			TimedFadeView.createOverlay(new View[] { createManualView(), createPlanBSlider(),
					createPlanBTextView() }, this);
			vibrator.vibrate(duration, -1);
		}else{
			try {
				for (int i = 0; i < chunks.length; i++) {
					// The chunk array can be padded with nulls, so the first null ends the loop.
					if (chunks[i] == null) {
						break;
					}
					
					Bitmap bitmap = QRBitmapFactory.createBitmap(chunks[i], bitmapSize, bitmapSize);
					if (bitmap != null) {
						// A failed add sets overlayLayout to null, so the next chunk builds a
						// fresh overlay.
						overlayLayout = addConfirmView(overlayLayout, bitmap);
					}
				}
				
			} catch (Exception ex) {
				Logger.error(tag, ex.getMessage());
	
			}
		}
	}

	/**
	 * Encodes the first stored route's points as 'lat,lng|' text split into chunks that fit a QR
	 * code. Returns null when there is no route or the route has no keys.
	 */
	private String[] buildQrChunks() {
		
		ArrayList summary = null;
		String[] chunks = null;
		RouteDatabaseHelper repo = Lanrodor.routing.RouteDatabase.getInstance(this.getApplicationContext());
		RouteAdapter ra = null;
		ra = buildRouteAdapter(repo);
		if (ra != null && ra.getCount() != 0) {
			Route route = (Route) ra.getItem(0);
			String[] keys = route.getKeys();
			if (keys == null || keys.length == 0) {
				repo.close();
				return chunks;
			}
			LatLng coord;
			int maxChunkLength = QRBitmapFactory.getMaxCapacity();
			// The chunk limit keeps about 83% of the QR capacity in integer math, e.g. a capacity
			// of 1000 gives 1000 - 170 = 830 characters.
			maxChunkLength = maxChunkLength - (maxChunkLength * 17) / 100;
			String chunk = "";
			// Fixed allowance for one formatted point; with an 830 limit, a chunk closes once it
			// reaches 806 characters.
			int stageLength = 24;
			int lastChunkEnd = 0;
			SQLiteDatabase db = repo.getReadableDatabase();
			for (int i = 0; i < keys.length; i++) {

				coord = MultiTurnBase.getPointLocation(route.getId(), db, keys[i]);
				// Points whose latitude or longitude is exactly zero are left out.
				if (coord.latitude != 0 && coord.longitude != 0) {
					// Four decimals per value, e.g. 39.46991 and -0.37630 become
					// '39.4699,-0.3763|'.
					String formated = String.format("%.4f!%.4f|",
							coord.latitude, coord.longitude);
					// normalize the decimal separator, then separate latitude and longitude by ','
					formated = formated.replace(',', '.');
					formated = formated.replace('!', ',');

					chunk += formated;
					// A chunk is closed once it gets within stageLength characters of the limit,
					// leaving room for roughly one more point.
					if (chunk.length() >= maxChunkLength - stageLength) {
						if (summary == null) {
							summary = new ArrayList(); 
						}
						summary.add(chunk);
						chunk = "";
						lastChunkEnd = i;
					}
				}
			}
			// The leftover partial chunk is kept after the last key, even a skipped one, and it is
			// inserted at the front.
			if(chunk != ""){
				if (summary == null) {
					summary = new ArrayList(); 
				}
				summary.add(0, chunk);
			}
			
			repo.close();
			
			if(summary != null && summary.size() > 0){
				String ll = (String) summary.get(summary.size() -1);
				// Used only for the log line below; it is 0 when no chunk was closed.
				int averageLength = lastChunkEnd > 0 ? ll.length() / lastChunkEnd : 0;
				String dbg = "Capacity: " + maxChunkLength + ", StageLen (hardcoded) " + stageLength + ", (real) " + averageLength;
				Logger.info(tag, dbg);
				// The target array has five slots, so unused trailing slots stay null, and more
				// than five chunks get a larger array.
				chunks = (String[]) summary.toArray(new String[5]);
			}
		}else{
			repo.close();
			chunks = null;
		}
		
		return chunks;
	}

	private void stopLogoAnimation() {
		logoAnimator.getView().clearAnimation(); 	}

	private void initLogo() {
		ImageView logo = (ImageView) findViewById(R.id.TorberioLogo);
		logoAnimator = new ViewAnimator(logo, 180f, 50000);
	}
	
	private View createPlanBTextView() {
		TextView tv = new TextView(this);
		tv.setText(R.string.PlanB);
		double dTxt = DensityUtils.dpToPx(11);
		tv.setTextSize((float) dTxt);
		double _scale = DensityUtils.dpToPx(bitmapSize);
		int scale = (int) Math.floor(_scale);
		// The label is half the slider width: bitmapSize in dp turned into pixels, minus half of
		// that.
		int width = scale - scale / 2;
		int height = scale / 2;
		LayoutParams plb = new LayoutParams(width, height);

		plb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The top margin uses bitmapSize as raw pixels, the same offset the slider uses below the
		// parent's top-right corner.
		plb.setMargins(0, bitmapSize, 0, 0);

		tv.setLayoutParams(plb);

		return tv;
	}

	private View createPlanBSlider() {
		SlideToConfirm slider = new SlideToConfirm(this);
		slider.setSlideListener(this);
		double _scale = DensityUtils.dpToPx(bitmapSize);
		int scale = (int) Math.floor(_scale);
		int width = scale;
		int height = scale / 2;
		LayoutParams plb = new LayoutParams(width, height);

		plb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		plb.setMargins(0, bitmapSize, 0, 0);
		slider.setLayoutParams(plb);
		slider.setEngageText(getString(R.string.PlanB));
		return slider;
	}

	/**
	 * Shows the user manual in light gray on black, filling the window from the bottom and leaving
	 * a strip of 2 × bitmapSize dp at the top.
	 */
	private View createManualView() {
		TextView us = new TextView(this);
		asyncLoader = new RawTextLoader();
		asyncLoader.listener = this;
		asyncLoader.setTargets(null, us, null, App.getContext());
		// The 0 in the first slot pairs with the null first target, so the manual goes to this
		// view, which is the second target.
		asyncLoader.execute(new int[][] { new int[] { 0, R.raw.usermanual } });

		us.setTextColor(Color.LTGRAY);
		us.setBackgroundColor(Color.BLACK);
		
		int width = this.getWindow().getDecorView().getWidth();
		int height = this.getWindow().getDecorView().getHeight();
		int sizeOfSliderWithText = (bitmapSize * 2);
		double dMeasure = DensityUtils.dpToPx(sizeOfSliderWithText);
		height = height - (int) Math.floor(dMeasure);

		LayoutParams usl = new LayoutParams(width, height);
		usl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		us.setLayoutParams(usl);
		return us;
	}

	/**
	 * Saves the route read from a string resource, whose spaces become commas before parsing. On
	 * success it renders the QR codes and hands the info text to a TimedFadeView.
	 */
	private void runPlanB() {
		Logger.debug(tag, "PlanB");		
		String generatedRoute = getString(R.string.Valencia);
		generatedRoute = generatedRoute.replace(' ', ',');
		ArrayList aPts = parseCoordinates(generatedRoute);//parse Valencia route
		
		if(exportRoute(aPts)){
			renderQrCodes();
			View info_text = findViewById(R.id.info_text);
			if (info_text != null) {
				new TimedFadeView(this, info_text, 0F, 4000);
			}
			Logger.debug(tag, "PlanB with success");
		}
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onProgress(float percentage) {

	}

	/**
	 * Shows the scanned text, parses it as coordinates and, when saving the new route works,
	 * renders the codes, stops the logo animation and hands the info text to a TimedFadeView.
	 */
	@Override
	public void onQrDecoded(QRResult result) {
		// The logo animator must exist before stopLogoAnimation runs below.
		initLogo();
		final String text_points = result.getText();
		Toast.makeText(App.getContext(), text_points, Toast.LENGTH_LONG).show();
		ArrayList aPts = parseCoordinates(text_points);//parse scanned route
		if(aPts != null){
			if(exportRoute(aPts)){
				Logger.debug(tag, "OnQRdecode");
				renderQrCodes();		
				stopLogoAnimation();
				View info = findViewById(R.id.info_text);
				new TimedFadeView(this, info, 0F, 4000);
			}
		}
	}

	@Override
	public void onPhaseOne(ViewAnimationBase animator) {
		// Moves the view from 0 to 30 pixels horizontally at a fixed y of 0.5, linearly over 6
		// seconds, with the animator as listener for the animation's events.
		TranslateAnimation anim = new TranslateAnimation(0F, 30F, 0.5F, 0.5F);
		anim.setDuration(6000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(animator);
		animator.getView().startAnimation(anim);
	}

	@Override
	public void onResult(ArrayList result) {
		Logger.info(tag, "onLoaded");	

		Handler handler = new Handler();
		handler.postDelayed(new DelayedLoadRunnable(this), 1000);
	}

	@Override
	public void onSlideConfirmed() {
		runPlanB();
	}

	@Override
	public void onPhaseTwo(ViewAnimationBase animator) {
		// Closes with RESULT_OK only while an overlay of codes exists; otherwise phase two does
		// nothing.
		if (overlayLayout != null) {
			Logger.debug(tag, "Close QRview");
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onTimeout() {
		runPlanB();
	}

	@Override
	public void onStopped() {

	}

	
	  /**
	   * Sets the layout and the app-wide context, gets the vibrator used by renderQrCodes, and
	   * only logs view or plain-text send intents.
	   */
	  @Override public void onCreate(Bundle savedInstanceState) {
	  asyncLoader.listener = this;
	  setContentView(R.layout.qr_scan_activity);
	  
	  
	  super.onCreate(savedInstanceState); App.setContext(getBaseContext());
	  
	  intent = getIntent(); String action = intent.getAction(); String type =
	  intent.getType(); this.vibrator = (Vibrator)
	  this.getSystemService(Context.VIBRATOR_SERVICE);
	  
	  if (Intent.ACTION_VIEW.equals(action) && type == null) { String url =
	  intent.getDataString(); if(url != null){ Logger.debug(tag,
	  "Created with ACTION_VIEW " + url); } } else if
	  (Intent.ACTION_SEND.equals(action) && type != null) { if
	  ("text/plain".equals(type)) { Logger.debug(tag,
	  "Created with ACTION_SEND " + type); } }
	  
	  }
	 
	  @Override 
	  public void onResume(){ 
		  super.onResume(); 
		  // Nothing starts before onStart attaches a reader; start errors are only logged.
		  if(qrReader
	  != null){ try { qrReader.start(); } catch (IOException e) {
	  Logger.error(tag, e.getMessage()); } } }

	

	@Override
	public void onStart() {
		super.onStart();
		legalText = (TextView) findViewById(R.id.legal_text);
		TextView infoText = (TextView) findViewById(R.id.info_text);
		// The loader fills the legal text and the info text from raw resources, in that order; a
		// task runs once, so each start takes a new one.
		asyncLoader = new RawTextLoader();
		asyncLoader.listener = this;
		asyncLoader.setTargets(legalText, infoText, null, App.getContext());
		asyncLoader.execute(new int[][] { new int[] { R.raw.legal,
			R.raw.info } });

		Handler handler = new Handler();
		handler.postDelayed(new DelayedStartRunnable(this), 1000);
		// The reader is attached again on every start, then onResume starts it and onStop stops
		// it.
		qrReader = QRReader.attach(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (qrReader != null) {
			qrReader.stop();
		}
	}

}
