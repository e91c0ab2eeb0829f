/*
 * Requests a payment for an amount off the main thread and hands the parsed PaymentList to a
 * PaymentCallback. start turns the amount into text and launches the task with the API key,
 * doInBackground passes both to a new PaymentClient, and onPostExecute forwards the result on the
 * main thread.
 */
package com.torberio.locator.mapbox.PLACES;

import android.os.AsyncTask;

import com.torberio.locator.mapbox.framework.util.Logger;

import java.util.Dictionary;

import Lanrodor.pluscode.AmountSource;

public class PaymentTask extends AsyncTask {
	//In onPostExecute use the callback interfaces to deliver the parsed results
	public PaymentCallback listener = null;
	private static final String TAG = PaymentTask.class.getSimpleName();
	
    protected PaymentList fetchPayments(String... params) {
    	PaymentList places = null;
        try {
        	String apikey = params[0];
        	String amount = params[1];
            PaymentClient paymentClient = new PaymentClient();
            places = paymentClient.requestPayment(apikey, amount);
        } catch (Exception e) {
        	// On any failure the method returns null, which deliverResult skips.
        	Logger.error(TAG, e.getMessage());
        }
        return places;
      }
    
    public void start(AmountSource source, Dictionary parameters) {
		try {
			switch (this.getStatus()) {
			case FINISHED:
			case PENDING:
				String apikey = (String) parameters.get("apikey");
				// The amount travels as text, e.g. 12.5 becomes "12.5", and fetchPayments reads it
				// as its second parameter.
				String requestUrl = Double.toString( source.getAmount() );
				this.execute(new String[]{apikey, requestUrl});
			}
		} catch (IllegalStateException e) {
			if (e != null) {
				Logger.info(TAG, e.getMessage());
			}
		}
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	PaymentList payments = (PaymentList) result;
    	deliverResult(payments);
    }
    

	@Override
	protected Object doInBackground(Object... params) {
		PaymentList result = fetchPayments((String[]) params);
		return result;
	}
    
    /**
     * Only a non-null list with non-null results reaches the listener.
     */
    protected void deliverResult (PaymentList payments) {
    	if (payments != null) {
    		if (payments.results != null) { 
    			listener.onPaymentsReceived(payments);
    		}
	    	    if (payments.status == null) {
	    	}
    	}
    }
}
