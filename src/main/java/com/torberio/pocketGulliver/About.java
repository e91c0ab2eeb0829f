package com.torberio.pocketGulliver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import Lanrodor.database.LocationEntry;
import Lanrodor.database.LocationStore;
import Lanrodor.database.ResultCallback;
import Lanrodor.routing.ExpansionListener;
import Lanrodor.routing.RouteUrlParser;
import Lanrodor.routing.UrlExpander;
import Lanrodor.routing.RouteDatabase;
import Lanrodor.pluscode.AmountSource;
import Lanrodor.pluscode.PlusCodeDecoder;
import Lanrodor.pluscode.PlusCodeSink;
import Lanrodor.route.RoutePoint;

import com.torberio.QR.QRBitmapFactory;
import com.torberio.UI.DensityUtils;
import com.torberio.UI.RawTextLoader;
import com.torberio.UI.ResultListener;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.ui.CustomAutoCompleteView;
import com.torberio.locator.mapbox.ui.ThematicalActivity;
import com.torberio.locator.mapbox.ui.TripleIntCallback;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry activity for links shared from map apps, send intents, the offline prompt and the location
 * edit flow; it is also the callback target for link loading, geocode decoding, plus code and
 * autocomplete results.
 */
public class About extends ThematicalActivity
		implements ExpansionListener, Lanrodor.routing.ResultListener,
		ResultCallback, PlusCodeSink, AmountSource,
		ResultListener, com.torberio.locator.mapbox.PLACES.PaymentStateHolder, TripleIntCallback {

	private static final String TAG = About.class.getSimpleName();

	private TextView legalText;

	private Intent launchIntent;
	private Vibrator vibrator;
	private RawTextLoader textLoader=new RawTextLoader();
	private UrlExpander mapLoader = new UrlExpander();
	private RouteUrlParser infoLoader = new RouteUrlParser();
	private CustomAutoCompleteView autoComplete=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The text loader's listener is set before setContentView so a load that completes early
		// already has a receiver.
		textLoader.listener =this;
		setContentView(R.layout.about);
		super.onCreate(savedInstanceState);
		App.setContext(getBaseContext());

		launchIntent = getIntent();
		String action = launchIntent.getAction();
		String type = launchIntent.getType();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// ACTION_VIEW is actually not only used for the map intent,
		// so be extra careful and perform some more checks.
		if(Intent.ACTION_VIEW.equals(action) && type == null) {
			// Handle call from Google Maps App
			String inputString = launchIntent.getDataString();
			// A VIEW intent without data cannot be decoded, so the user is asked how to proceed
			// instead.
			if (inputString == null) {
				// invocation failed.
				// Show diagnostic response to user
				showErrorDialog();
			} else {
				decodeLink(inputString);
			}
		} else if(Intent.ACTION_SEND.equals(action) && type != null) {
			// Handle call from Send Intent
			if("text/plain".equals(type)) {
				handleSendIntent(launchIntent);
			}
		} else if(Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
			// Handle call from Airplane mode avoidance
			showOfflineDialog(launchIntent);
		} else if(Intent.ACTION_INSERT_OR_EDIT.equals(action)){
			// Handle call from Autcomplete Intent to revise the Location
			handleDataIntent(launchIntent);
		}
		
	}

	/**
	 * Opens the autocomplete editor prefilled with the location from the intent data, with commas
	 * turned into spaces.
	 */
	private void handleDataIntent(Intent launchIntent) {
		String intentLocation = launchIntent.getDataString();
		if (intentLocation != null)
			intentLocation = Uri.decode(intentLocation).replace(",", " ");
		if (intentLocation == null) {
			showErrorDialog();
		} else {
			// The return value is ignored here; input without an http part simply leaves the
			// editor prefilled.
			handleMapsUrl(intentLocation);
			// Allow the user to correct the position determined by
			// reverse geocoding
			Logger.debug(TAG, "handleAutocompleteLatLonEdit " + intentLocation);
			// set the content view for the autocompletion
			ViewGroup myEditView = (ViewGroup) findViewById(R.id.container);
			// With attachToRoot true, inflate returns the container, which has to be a FrameLayout
			// for this cast to hold.
			FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getBaseContext())
					.inflate(R.layout.customautocomplete, myEditView, true);
			// initialize the autocomplete
			if (frameLayout == null) {
				return;
			}
			int uiStyle = resolveThemeForUiMode();
			applyTheme(uiStyle);
			// The recent locations become the suggestion list for the autocomplete.
			LocationEntry history[] = loadHistory();
			autoComplete = (CustomAutoCompleteView) frameLayout.findViewById(R.id.customautocomplete);
			if (autoComplete != null) {
				autoComplete.setupAutoComplete(About.this, history, intentLocation, uiStyle);
				// A plus code typed into the editor is decoded and comes back through forward.
				autoComplete.forward(this);
			}
		}
	}

	/**
	 * Shows the bitmap centred over the whole activity, drawn at twice its size in dp so a small
	 * QR bitmap stays scannable.
	 */
	private void addBitmapOverlay(Bitmap bmp) {
		// Create Main Layout
		RelativeLayout mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainParams);
		// Create itemLayout and do stuff with it
		RelativeLayout itemLayout = new RelativeLayout(this);
		// Example: on a density of 1.5, dpToPx(2) gives 3, so a 128 pixel QR bitmap is drawn 384
		// pixels wide.
		int scaleFactor = (int) Math.floor(DensityUtils.dpToPx(2));
		RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(bmp.getWidth() * scaleFactor,
				bmp.getHeight() * scaleFactor);
		itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		itemLayout.setLayoutParams(itemLayoutParams);
		BitmapDrawable draw = new BitmapDrawable(bmp);
		itemLayout.setBackground(draw);
		// Add itemLayout to mainLayout
		try {
			mainLayout.addView(itemLayout, itemLayoutParams);
			// Add mainLayout to activity as overlay
			addContentView(mainLayout, mainParams);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Copies the recent locations into an array in store order; an empty store gives an empty
	 * array.
	 */
	private LocationEntry[] loadHistory() {
		List<LocationEntry> recentLocations = LocationStore.getRecentLocations();
		LocationEntry history[] = new LocationEntry[recentLocations.size()];
		for (int i = 0; i < recentLocations.size(); i++) {
			history[i] = recentLocations.get(i);
		}
		return history;
	}

	private void showErrorDialog() {
		try {
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.presence_audio_away)
				.setTitle(R.string.SorryCouldnotUnderstand)
				.setMessage(R.string.How2ProceedFurther)
				.setPositiveButton(R.string.yesGoBack, new AboutGoBackListener(this))
				.setNegativeButton(R.string.readAboutResolution, null)
			.show();
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}


	private void persistPlace(LocationEntry alertPlace) {
		try{
			LocationStore.addLocation(alertPlace);
		}catch(Exception e){
			Logger.error(TAG+ " MakePersistentUI", e.getMessage());
		}
	}

	private void showOfflineDialog(final Intent launchIntent) {
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.presence_offline)
			.setTitle(R.string.takeChoiceWithoutNetwork)
			.setMessage(R.string.networkConnectionLost)
			.setPositiveButton(R.string.yesCloseAppEstablishNetworkConnection, new AboutExitListener(this))
			.setNegativeButton(R.string.noStayOfflineChooseRouteArch, null)
		.show();
	}


	@Override
	public void onStart() {
		super.onStart();
		legalText = (TextView) findViewById(R.id.legal_text);

		// autoComplete is set only in the edit flow, so that flow shows the download QR instead of
		// loading the raw texts.
		if (autoComplete != null) {
			showDownloadQr();
			legalText.setText(R.string.DoYouLike);
			legalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
		} else {
			// The three text views are filled in the same order as the raw resources passed to
			// execute.
			textLoader.setTargets(legalText, (TextView) findViewById(R.id.info_text),
					(TextView) findViewById(R.id.requirements_text), App.getContext());
			// execute is unable to cope with the reference parameter. However, there is
			// the vararg parameter.
			textLoader.execute(new int[][]{{R.raw.legal, R.raw.info, R.raw.requirements}});
		}
	}

	private void showDownloadQr() {
		try {
			Bitmap bmp = QRBitmapFactory.createBitmap(getResources().getString(
					R.string.AppDownloadURL), 128, 128);
			if (bmp != null)
				addBitmapOverlay(bmp);

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	private void handleSendIntent(Intent launchIntent) {
		String inputString = launchIntent
				.getStringExtra(Intent.EXTRA_TEXT);
		if (inputString == null) {
			// invocation failed.
			showErrorDialog();
		} else {
			if (!handleMapsUrl(inputString)) showErrorDialog();
		}
	}


	/**
	 * Returns false only when the text contains no "http"; a link that is not a maps link still
	 * counts as success but triggers nothing.
	 */
	private Boolean handleMapsUrl(String inputString) {
		// first extract the url from surrounding text. In the simplest
		// case it is the complete string
		String[] parts = inputString.split("http");
		Boolean success = true;
		if (parts.length == 1) {
			success = false;
		} else {
			String extractedLink = "http" + parts[1];
			// content-based separation between a map link and a more
			// complicated geocode link
			if (extractedLink.contains("goo") && extractedLink.contains("maps")) {
				// This is a good looking Google Maps link
				// first, check if we may decode it directly
				if (extractedLink.contains("geocode") && extractedLink.contains("data=")) {
					// This is indeed a "magic" geocode link
					decodeLink(extractedLink);
				} else {
					mapLoader.callback=this;
					mapLoader.expandUrl(extractedLink);
				}
			}
		}
		return success;
	}


	@Override
	public void decodeLink(String inputString) {
		if (inputString == null) {
			showErrorDialog();
		} else {
			// Only an About that parses a link listens for the parser's result; onResult takes it
			// off the list again.
			RouteUrlParser.listeners.add(this);
			// The logo keeps rotating until onResult clears the animation; a 180 degree
			// turn over 50 seconds looks like slow dancing.
			infoLoader.startParsing(inputString);
			// rotate a dancing logo until the whole trip has been
			// exported
			ImageView imageView = (ImageView) About.this
					.findViewById(R.id.TorberioLogo);
			RotateAnimation rotator = new RotateAnimation(0f, 180f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotator.setDuration(50000);
			rotator.setInterpolator(new LinearInterpolator());
			imageView.startAnimation(rotator);
		}
	}

	@Override
	public void onResult(String routeText) {
		// Done with this import: a later import is no longer this activity's.
		RouteUrlParser.listeners.remove(this);
		ImageView imageView = (ImageView) About.this.findViewById(R.id.TorberioLogo);
		imageView.clearAnimation();
		if (routeText != null) {
			String message=getResources().getString(R.string.SuccessByExport);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			Logger.debug(TAG, message);
			Export export = (Export) findViewById(R.id.export_zone_view);

			// With no stored navigation choice the activity just goes back; otherwise the first
			// stage is sent to the chosen navigation app.
			if (export.isNoNavigationChoiceTaken()) {
				super.onBackPressed();
			} else {
				// The route is rebuilt from storage under the fixed id "1", and its first stage is
				// named from the newStage text plus 1.
				Route cleanRoute = new Route("1", "RRFGM");
				RoutePoint aPoint = cleanRoute.getPointByName(RouteDatabase.getInstance(getApplicationContext()),
						getString(R.string.newStage)+" "+1);
				if (aPoint != null) {
					try {
						ExportHandler exportHandler = export.createHandler(this);
						exportHandler.export(aPoint);
					} catch (Exception e) {
						Logger.error(TAG, e.getMessage());
					}
				}

			}
		} else {
			String message=getResources().getString(R.string.ErrorByExporting);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			showErrorDialog();
			Logger.debug(TAG, message);
		}
	}

	@Override
	public void setMpluscode(String mpluscode) {
	}

	@Override
	public String getMpluscode(){
		return null;
	}

	@Override
	public void forward(PlusCodeSink sink ){
		// Pattern: no delay, 2 ms of vibration, then a 100 s pause; a repeat index of -1 plays it
		// once.
		vibrator.vibrate(new long[] { 0, 2, 100000 }, -1);
		TextView legalText = (TextView) findViewById(R.id.legal_text);
		legalText.setText(sink.getMpluscode());
		PlusCodeDecoder decoder = (PlusCodeDecoder)sink;
		// The decoded coordinates are looked up as a new entry, and the result comes back through
		// onResult.
		new LocationEntry("",decoder.getLatitude(),decoder.getLongitude(),0).setListener(this);

	}

	@Override
	public void forward(AmountSource source){
		super.forward(source);
		// Show message to user on second mobile payment
		if (legalText != null) {
			legalText.setText(R.string.extended_information_payment_begin_noprice);
		}

	}

	@Override
	public Double getAmount() {
		// Fixed payment amount reported to the payment flow.
		return 5.0;
	}


	@Override
	public void onResult(ArrayList entries){
	}

	/**
	 * Returns the coordinates chosen in the autocomplete to the caller as "Lat" and "Lon";
	 * autoComplete must be set at this point.
	 */
	@Override
	public void onTriple(int decoderRequest, int decodeResponse, int errorCorrectionLevel) {
		Intent autocompleteIntent = new Intent();
		Location mLoc = autoComplete.getLoc();
		double cLat = mLoc.getLatitude();
		double cLon = mLoc.getLongitude();
		autocompleteIntent.putExtra("Lat", cLat);
		autocompleteIntent.putExtra("Lon", cLon);

		setResult(RESULT_OK, autocompleteIntent);
		finish();
	}

	@Override
	public void onResult(LocationEntry v){
		// legalText is assigned in onStart, so a result that arrives before onStart would find it
		// null.
		legalText.setText(R.string.DoYouLike);
		vibrator.vibrate(new long[] { 0, 4, 100000 }, -1);
		if (autoComplete != null) {
			autoComplete.setText(v.toString());
		}
	}

}
