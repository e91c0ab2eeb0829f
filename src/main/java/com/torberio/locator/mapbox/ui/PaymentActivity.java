package com.torberio.locator.mapbox.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torberio.locator.mapbox.PLACES.Payment;
import com.torberio.locator.mapbox.PLACES.PaymentStateHolder;
import com.torberio.locator.mapbox.PLACES.PaymentTracker;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;
import com.squareup.okhttp.HttpUrl;

import Lanrodor.res.StringIds;
import Lanrodor.database.LocationStore;
import Lanrodor.pluscode.AmountSource;
import Lanrodor.pluscode.PlusCodeDecoder;
import Lanrodor.pluscode.PlusCodeSink;

@SuppressLint("NewApi")
public class PaymentActivity extends Activity implements
        PlusCodeSink, AmountSource, PaymentStateHolder  {
	/**
	 * Shared by every instance and kept across recreation through the saved state, so the same
	 * clipboard text is not handled twice.
	 */
	private static String lastClipboardItem = "";
	private static String paymentOngoingKey, paidRecentlyKey, paymentCheckoutLinkKey;
	
	/**
	 * Static, so once any instance starts a payment no later instance starts another during the
	 * process lifetime.
	 */
	private static boolean paymentStarted = false;

	private PlusCodeDecoder plusCodeTask;
	private PaymentTracker paymentTask;

	private boolean paymentDone = false;
	private boolean buttonOk = false;
	private Intent pendingIntent;

	private final static String TAG = PaymentActivity.class.getSimpleName();
	

	private void openMaintenance(){
		startActivityForResult(new Intent(Intent.ACTION_INSERT_OR_EDIT, null, this, MaintenanceActivity.class), 0);
	}
	
	/**
	 * Opens the point-of-sale page in a browser with the user id and the whole-euro amount as
	 * query parameters, e.g. 5 gives payment_amount=5.
	 */
	public static void startPayment(int amountInEuros, Activity parentActivity) {
		HttpUrl.Builder urlBuilder = HttpUrl.parse(
				App.getContext().getString(
						StringIds.POINT_OF_SELL_URL)).newBuilder();
		urlBuilder.addQueryParameter("paymentrequest", LocationStore.getUserId());
		urlBuilder.addQueryParameter("payment_amount",String.valueOf(amountInEuros));
		String webLink = urlBuilder.build().toString();
		Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));

		// A missing browser or a bad URI only gets logged; the caller is not told the payment did
		// not start.
		try {
			parentActivity.startActivityForResult(paymentIntent, 0);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	private void acknowledge(Boolean b) {
		// the flag is only unboxed; no action depends on it yet
		b.booleanValue();
	}

	@Override
	public void forward(PlusCodeSink p) {
	}

	@Override
	public void forward(AmountSource p) {
		// Only the first amount forwarded starts tracking; later calls are ignored while the
		// static flag stays set.
		if (!paymentStarted) {
			paymentStarted = true;
			paymentTask = new PaymentTracker(p);
			paymentTask.setListener(this);
			// The second Payment argument starts at zero.
			paymentTask.updatePayment(new Payment(p.getAmount(), 0.0d));
		}
	}

	@Override
	public void onResult(PaymentStateHolder p) {
		// A non-null status is treated as a link to open; null means nothing to show yet.
		String paymentButtonPushed = p.getStatus();
		if (paymentButtonPushed != null) {
			Uri uri = Uri.parse(paymentButtonPushed);
			pendingIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivityForResult(pendingIntent, 0);
			acknowledge(false);
			// Saved into the instance state under the paid-recently key.
			buttonOk = true;
			Logger.debug(TAG,"Payment button OK: "+ paymentButtonPushed);
		}
	}

	protected void copyToClipboard(String magic) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			ClipData clip = ClipData.newPlainText(
					getString(StringIds.app_name), magic);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public Double getAmount() {
		return null;
	}

	@Override
	public String getStatus() {
		return null;
	}


	/**
	 * Called on resume and on focus change, so it can run many times; the last-item check keeps
	 * each new text to one pass.
	 */
	protected void checkClipboard(){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard!=null && clipboard.hasPrimaryClip() &&
				(clipboard.getPrimaryClip() != null)) {
			ClipData cd = clipboard.getPrimaryClip();
			ClipData.Item item = cd.getItemAt(0);
			if (item!=null){
				String clipboardItem = item.coerceToText(App.getContext()).toString();
				// Gets the clipboard as text.
				if (!lastClipboardItem.equalsIgnoreCase(clipboardItem)) {
					lastClipboardItem = clipboardItem;
					// check each new clipboard content only once
					new PlusCodeDecoder(clipboardItem,
							this); // plus code listener
					// The maintenance string opens the maintenance screen, then the clipboard is
					// cleared so it does not trigger again.
					if (clipboardItem.equalsIgnoreCase(getString(StringIds.MAINT_MAGIC))) {
						openMaintenance();
						copyToClipboard("");
					}
				}
			}
		}
	}

	@Override
	public String getMpluscode() {
		return null;
	}

	@Override
	public void setMpluscode(String mpluscodeStringed) {
	}

	protected boolean isPaymentDone(){
		return paymentDone;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentOngoingKey = getString(StringIds.keyPaymentOngoing);
		paidRecentlyKey = getString(StringIds.keyPaidRecently);
		paymentCheckoutLinkKey = getString(StringIds.keyPaymentcheckoutLink);
		// Starts decoding a fixed plus code from the resources as soon as the activity is created.
		plusCodeTask = new PlusCodeDecoder(
				getString(StringIds.ValenciaPlusCode), this); // plus code listener

		// Restores the last clipboard text; with no saved value it falls back to empty, so the
		// next clipboard read counts as new.
		if (savedInstanceState != null) {
			lastClipboardItem = savedInstanceState.getString("lastClipboardItemUsed", "");
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(!isPaymentDone()){
			checkClipboard();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outs){
		// Always written first; when payment is done, the same key is overwritten with the done
		// flag.
		outs.putBoolean(paidRecentlyKey,buttonOk);
		outs.putString("lastClipboardItemUsed", lastClipboardItem);
		if(isPaymentDone()){
			outs.putBoolean(paidRecentlyKey, isPaymentDone());
			// Reads paymentTask, so this branch needs a tracker created by forward(AmountSource).
			outs.putString(paymentCheckoutLinkKey, paymentTask.getStatus());
		}
		super.onSaveInstanceState(outs);
	}

	@Override 
	public void onWindowFocusChanged(boolean hasFocus){
		// Focus changes repeat the clipboard check of onResume.
		super.onWindowFocusChanged(hasFocus);
		if(!isPaymentDone()){
			checkClipboard();
		}		
	}
}
