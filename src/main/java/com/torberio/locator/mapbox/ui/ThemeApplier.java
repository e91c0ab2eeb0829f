package com.torberio.locator.mapbox.ui;

/**
 * Sets the given theme on the activity, meant to be posted to the UI thread.
 */
class ThemeApplier implements Runnable {
    final ThematicalActivity activity;
    private final int themeResId;
    
    ThemeApplier(ThematicalActivity activity, int themeResId){
        this.activity = activity;
        this.themeResId = themeResId;
    }
    
    @Override
    public void run() {
        activity.setTheme(themeResId);
    }
}
