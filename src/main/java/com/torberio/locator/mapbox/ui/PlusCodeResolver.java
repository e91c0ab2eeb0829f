package com.torberio.locator.mapbox.ui;

import Lanrodor.pluscode.PlusCodeDecoder;
import Lanrodor.pluscode.PlusCodeSink;

/**
 * Turns typed search text into a filter prefix, and hands plus-code results to a listener.
 */
public class PlusCodeResolver implements PlusCodeSink {

    private String plusCode;
    private PlusCodeSink listener;
    
    private void setPlusCode(String mPluscode) {
        this.plusCode = mPluscode;
    }

    public String getPlusCode() {
        return plusCode;
    }
    
    /**
     * With "+" the text goes to the decoder and an empty prefix is returned; otherwise commas
     * become dots and ". " becomes " ", e.g. "39,47, -0,37" gives "39.47 -0.37". Text without
     * commas gives an empty prefix.
     */
    public String parsePlusCode(String mpluscode){
        String cts = "";
        if (mpluscode.contains("+")) {
            new PlusCodeDecoder(mpluscode, this);
        } else {
            if (mpluscode.contains(",")) {
                cts = mpluscode.replace(",", ".").replace(". ", " ");
            }
            setPlusCode(cts);
        }
        return cts;
    }
    
    @Override
    public void forward(PlusCodeSink p) {
        if(listener != null){
            listener.forward(p);
        }
    }

    public void setListener(PlusCodeSink listener) {
        this.listener = listener;
    }

    @Override
    public String getMpluscode() {
        // Without a listener there is no plus code to report.
        return listener != null
                ? listener.getMpluscode()
                : null;
    }

    @Override
    public void setMpluscode(String mPlusCode) {
        if(listener != null){
            listener.setMpluscode(mPlusCode);
        }            
    }
}
