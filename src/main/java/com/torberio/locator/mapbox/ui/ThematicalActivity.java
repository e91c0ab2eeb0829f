package com.torberio.locator.mapbox.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;

import java.util.Locale;

import Lanrodor.res.ThemeIds;

public class ThematicalActivity extends PaymentActivity {
    final String TAG = ThematicalActivity.class.getSimpleName();
    private Locale lastLocale;
    /**
     * Static, so only the first applyTheme call in the process recreates the activity.
     */
    private static boolean themeApplied = false;


    /**
     * Sets the theme on the UI thread; on the first call it also recreates so the theme takes
     * effect, and from API 19 makes the status bar translucent.
     */
    protected void applyTheme(int themeId) {
        App.setContext(getBaseContext());
        runOnUiThread(new ThemeApplier(this, themeId));
        if(!themeApplied){
            recreate();
            if(Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            themeApplied = true;
        }
    }

    /**
     * Light theme only in explicit day mode; night and undefined modes both give the dark theme.
     */
    protected int resolveThemeForUiMode(){
        int newThemeId = ThemeIds.DarkTheme;
        switch (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                Logger.debug(TAG,"Day mode");
                newThemeId = ThemeIds.LightTheme;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                Logger.debug(TAG,"Night mode");
                newThemeId = ThemeIds.DarkTheme;
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // day / night not detected
                break;
        }
        return newThemeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Recreates only when the locale differs from the one seen at the last start, e.g. after a
     * language change in settings.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        Locale locale = App.getLocale(this);
        if((!locale.equals(lastLocale))) {
            lastLocale = locale;
            recreate();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Records the locale now in use for onRestart to compare against.
        lastLocale = this.getResources().getConfiguration().locale;
    }

}
