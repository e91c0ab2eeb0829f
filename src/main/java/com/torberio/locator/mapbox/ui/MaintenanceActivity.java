/*
 * Maintenance screen with three radio groups for a test user id, the trace level and the app
 * language. Each selection is written to LocationStore as soon as it changes, and restoreSettings
 * pushes the stored values back into the groups whenever the window gains focus. When tracing is
 * on, the confirm button opens the trace web page in a browser for each loopback IPv4 address
 * found in onStart, then finishes with RESULT_OK.
 */
package com.torberio.locator.mapbox.ui;

import Lanrodor.database.LocationStore;
import Lanrodor.res.ColorIds;
import Lanrodor.res.IntegerIds;
import Lanrodor.res.LayoutIds;
import Lanrodor.res.StringIds;
import Lanrodor.res.ViewIds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.framework.util.Logger.LEVEL;
import com.torberio.locator.mapbox.generic.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MaintenanceActivity extends ThematicalActivity
								  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String tag = MaintenanceActivity.class.getSimpleName();
	private List<String> ipAddresses = null;
	/**
	 * Filled from string resources during the first restore that finds a stored user id, and
	 * shared by all instances.
	 */
	private static String testUserId, testUserId1;
    private LEVEL traceLevel;
	private RadioGroup traceLevelGroup;

	private RadioGroup userIdGroup;
	private RadioGroup langGroup;
	private Button confirmButton;
	private LEVEL getTraceLevel() {
		return traceLevel ;
	}

	private void setTraceLevel(LEVEL level) {
		traceLevel = level ;
	}

	private void restoreSettings() {
		String currentUserId = LocationStore.getUserId();

		if (currentUserId != null)
			try {
				if (testUserId == null) {
					testUserId = getString(StringIds.TEST_userId);
					testUserId1 = getString(StringIds.TEST_userId1);
				}
				// Only the two test ids are recognised; any other stored id leaves the group as it
				// is.
				if (currentUserId.equalsIgnoreCase(testUserId)) {
					userIdGroup.check(ViewIds.TEST_userId_radio);
				} else if (currentUserId.equalsIgnoreCase(testUserId1))
					userIdGroup.check(ViewIds.TEST_userId1_radio);
			} catch (Exception e) {
				Logger.error(tag, e.getMessage());
			}
		// Runs after the user-id restore, whose listener may have set the field to all, so the
		// stored level wins.
		setTraceLevel(LocationStore.getTraceLevel());
		// Checking a new radio here fires onCheckedChanged, so restoring e.g. info also sets
		// Logger's level to info, writes it back to the store and enables the Logger.
		switch (getTraceLevel()) {
			case none:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_none_radio);
				break;
			case info:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_info_radio);
				break;
			case warn:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_warn_radio);
				break;
			case debug:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_debug_radio);
				break;
			case error:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_error_radio);
				break;
			case all:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_all_radio);
				break;
			default:
				traceLevelGroup.check(ViewIds.maintenance_tracelevel_none_radio);
		}
		Locale currLocaleLang = LocationStore.getLanguage();
		
		if (currLocaleLang != null) {
			// Only Bulgarian is restored; for any other stored language the group keeps its
			// current selection.
			if (currLocaleLang.toString().equalsIgnoreCase("bg")) {
				langGroup.check(ViewIds.lang_bg);
			}
		}
		
	}
	
	public List<String> findLoopbackAddresses() {

        List<String> addrs = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> en  = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String ipAddress = inetAddress.getHostAddress();
						addrs.add(ipAddress);
					}
				}
			}
		} catch (SocketException e) {
			Logger.error(tag, e.getMessage());
		}
        return addrs;
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    	
    	if (group.getId() == ViewIds.maintenance_userId) {
    		RadioButton userID = (RadioButton) findViewById(userIdGroup.getCheckedRadioButtonId());
    		int id = userID.getId();
    		if (id == ViewIds.TEST_userId_radio) {
    			LocationStore.setUserId(testUserId);
				// Choosing a test user sets only this activity's field to all; Logger and the
				// store keep their level.
				setTraceLevel(LEVEL.all);
    		} else 
    		if (id == ViewIds.TEST_userId1_radio) {
    			LocationStore.setUserId(testUserId1);
				setTraceLevel(LEVEL.all);
    		}else LocationStore.loadSavedUserId();
    		Logger.info(tag, LocationStore.getUserId());
    	} else if (group.getId() == ViewIds.maint_lang){
    		
    		RadioButton language = (RadioButton) findViewById(langGroup.getCheckedRadioButtonId());
    		int id = language.getId();
    		if (id == ViewIds.lang_bg) {
    			LocationStore.setLanguage(new Locale("bg"));
    		} else {
    			// Every choice except Bulgarian stores Locale.US. applyLocale then updates the
    			// resources, but it does so only while the stored trace level is not none.
    			LocationStore.setLanguage(Locale.US);

    		}    		
    		App.applyLocale(getResources());
    		Logger.info(tag, LocationStore.getLanguage().getCountry());
    		
    	} else if (group.getId() == ViewIds.maintenance_tracelevel)
		{
    		RadioButton tracelevel = (RadioButton) findViewById(traceLevelGroup.getCheckedRadioButtonId());
    		int id = tracelevel.getId();
			if (id == ViewIds.maintenance_tracelevel_all_radio) {
				Logger.setLevel(LEVEL.all);
				LocationStore.setTraceLevel(LEVEL.all);
				setTraceLevel(LEVEL.all);
			} else
    		if (id == ViewIds.maintenance_tracelevel_debug_radio) {
    			Logger.setLevel(LEVEL.debug);
    			LocationStore.setTraceLevel(LEVEL.debug);
				setTraceLevel(LEVEL.debug);
			} else
    		if (id == ViewIds.maintenance_tracelevel_error_radio) {
    			Logger.setLevel(LEVEL.error);
    			LocationStore.setTraceLevel(LEVEL.error);
				setTraceLevel(LEVEL.error);
			} else
    		if (id == ViewIds.maintenance_tracelevel_info_radio) {
    			Logger.setLevel(LEVEL.info);
    			LocationStore.setTraceLevel(LEVEL.info);
				setTraceLevel(LEVEL.info);
			} else
    		if (id == ViewIds.maintenance_tracelevel_warn_radio) {
           		Logger.setLevel(LEVEL.warn);
           		LocationStore.setTraceLevel(LEVEL.warn);
				setTraceLevel(LEVEL.warn);
			} else
    		if (id == ViewIds.maintenance_tracelevel_none_radio) {
           		Logger.setLevel(LEVEL.none);
           		LocationStore.setTraceLevel(LEVEL.none);
				setTraceLevel(LEVEL.none);
			}
			// Choosing warn still enables the Logger, but the info call below records nothing at
			// that level, so the LogBuffer and its server start with the next message that passes
			// the filter.
			if (getTraceLevel() != LEVEL.none) {
				// start buffering trace output for the trace web page
				Logger.enable();
           		Logger.info(tag, "Maintenance mode activated");
			}
		}

    }

	@Override public void onClick(View v) {
        Intent iResult = new Intent();

		if (v.getId()==ViewIds.maintenance_confirmation_btn)
		{
			// Reads the stored level, not the field, so picking a test user alone does not open
			// the browser.
			if (LocationStore.getTraceLevel() != LEVEL.none) {
          		int webservertraceport = getBaseContext().getResources().getInteger(IntegerIds.webservertraceport);
	    		if (ipAddresses == null) {
	    			// Leaves without finishing while onStart has not yet collected addresses.
	    			return;
	    		}
	    		//  open the trace web page on every loopback address, the only ones the trace server listens on
	    		Iterator<String> it = ipAddresses.iterator();

	    		while (it.hasNext()) {
	    			String addr = it.next();
	    			Intent webBrowser = new Intent(Intent.ACTION_VIEW,Uri.parse("http://"+addr+":"+ webservertraceport));
					try {
						startActivity(webBrowser);
					} catch (Exception e) {
	    				Logger.error(tag, e.getMessage());
					}
	    		}
			}
			// The result intent carries no extras.
			setResult(RESULT_OK, iResult);
			finish();
		}

	}

	@Override public void onCreate(Bundle savedInstanceState) {
		applyTheme(resolveThemeForUiMode());

		setContentView(LayoutIds.maintenance);
		
		confirmButton = (Button) findViewById(ViewIds.maintenance_confirmation_btn);
		confirmButton.setOnClickListener(this);	
		confirmButton.setBackgroundColor(getResources().getColor(ColorIds.orange));

		userIdGroup  = (RadioGroup) findViewById(ViewIds.maintenance_userId);
        userIdGroup.setOnCheckedChangeListener(this);

		traceLevelGroup  = (RadioGroup) findViewById(ViewIds.maintenance_tracelevel);
		traceLevelGroup.setOnCheckedChangeListener(this);

		langGroup  = (RadioGroup) findViewById(ViewIds.maint_lang);
		langGroup.setOnCheckedChangeListener(this);

		super.onCreate(savedInstanceState);
	}

	@Override protected void onStart() {
		ipAddresses = findLoopbackAddresses();
		if (ipAddresses != null)
			((TextView) findViewById(ViewIds.maintenance_information)).setText(getText(StringIds.general_info_maintenance)	+ " IP: " + ipAddresses );

		super.onStart();

	}

	@Override public void onWindowFocusChanged(boolean isInFocus) {
		super.onWindowFocusChanged(isInFocus);
		Logger.debug(tag, "in focus: " + isInFocus);
		// Re-reading on each focus gain, e.g. when returning from the browser, keeps the groups in
		// step with the store.
		if (isInFocus) {
					restoreSettings(); 
		}
	}
}
