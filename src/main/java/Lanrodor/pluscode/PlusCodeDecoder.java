package Lanrodor.pluscode;

import com.torberio.locator.mapbox.PLACES.Payment;
import com.torberio.locator.places.Place;
import com.torberio.locator.mapbox.PLACES.PlacesCallback;
import com.torberio.locator.places.PlacesList;
import com.torberio.locator.mapbox.framework.util.Logger;

import Lanrodor.geocoding.LocalityGeocoder;

import java.util.regex.Pattern;

/**
 * Decodes a plus code to latitude and longitude, either directly or relative to a locality lookup,
 * and forwards the result to its sink.
 */
public class PlusCodeDecoder implements PlusCodeSink, AmountSource, PlacesCallback {

    private String plusCode;
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private Double amount;
    private String localCode = "";
    private PlusCodeSink sink;

    private final static String tag = PlusCodeDecoder.class.getSimpleName();
    /**
     * The 20 plus code digits; the index of a character is its digit value.
     */
    private static final char[]  digits = { '2','3','4','5','6','7','8','9','C','F','G','H','J','M','P','Q','R','V','W','X'};
    /**
     * Degrees per digit for each pair, from 20 down to 1/8000 divided by 4.
     */
    private static final Double[] resolutions = { 20.0, 1.0, 0.05, 0.0025, 0.000125, 0.000125/4};

    public PlusCodeDecoder(String localityPlusCode, PlusCodeSink sink){

        // Without a "+" the sink stays null and nothing is decoded or forwarded.
        if (!localityPlusCode.contains("+")) return;

        this.sink = sink;

        setMpluscode(localityPlusCode);
        String[] array = getMpluscode().split(Pattern.quote("+"), -1);
        // Drops the "+", so "8FVC9G8F+6X" becomes "8FVC9G8F6X"; a code ending in "+" keeps an
        // empty array[1].
        setMpluscode(array[0] + array[1]);

        // A space means a locality follows the code, and a geocoder lookup must supply the
        // reference coordinates.
        String[] split = getMpluscode().split(" ");
        if(split.length > 1) {
            lookupLocality(getMpluscode());
        } else { // got only pluscode
            setMpluscode(split[0]);
            decodeCoordinates(getMpluscode(),0.0,0.0);
        }
    }

    private void lookupLocality(String plusCode) {
        LocalityGeocoder geocoder = new LocalityGeocoder();
        String[] array = plusCode.split(" ");
        if (array.length > 0) {
            // Words after the first are joined with a trailing space to form the locality query.
            for(int w = 1; w < array.length; w++) {
                setLocalCode(getLocalCode() + array[w] + " ");
            }
            geocoder.requestLocality(getLocalCode(), this);
        }
    }

    private void decodeCoordinates(String mpluscode, Double mlatitude, Double mlongitude){
        // Assumes that pluscode is without comas and has only chars and numbers
        int index = ((mpluscode.length() % 2) != 0) ? 1 : 0; // we may have got an incomplete code here
        // An odd length drops its last character so only whole pairs are read.
        String code = mpluscode.substring(0,mpluscode.length() - index);
        int digitPairs = code.length() / 2;
        Double lat = 0.0;
        Double lng = 0.0;
        int cursor = 0;
        int step = 0;
        Boolean addToOriginCoords = false;

        // More than six pairs exceeds the resolution table and is ignored without publishing.
        if(digitPairs > resolutions.length)
            return;

        // Any place but 0,0 counts as a reference point, but only for a short code, one of fewer
        // than four pairs; a full code is decoded on its own.
        if ((mlatitude != 0.0 || mlongitude != 0.0) && digitPairs < 4) { // we assume to have valid starting coords
            lat = lng = 0.0;
            // A short code lacks the first two pairs, so its pairs start at the third resolution.
            step = 2;
            cursor = 0;
            addToOriginCoords = true;
            digitPairs += step;
        } else {
            lng = 0.0;
            lat = 0.0;
        }

        for(int a = step; a < digitPairs; a++) {
            // parse pairs of digits with increasing resolution
            String pairStr = code.substring(cursor, cursor + 2);
            char latDigit = pairStr.charAt(0);
            char lngDigit = pairStr.charAt(1);
            for (int latIndex = 0; latIndex < digits.length; latIndex++) {
                if (latDigit == digits[latIndex]) {
                    // An unknown character adds nothing, because no digit matches.
                    lat += latIndex * resolutions[a];
                    break;
                }
            }
            for (int lngIndex = 0; lngIndex < digits.length; lngIndex++) {
                if (lngDigit == digits[lngIndex]) {
                    lng += lngIndex * resolutions[a];
                    break;
                }
            }
            cursor += 2;
        }
        // resolve back hemisphere
        if(!addToOriginCoords) {
            // A full code counts from the south-west corner, so 90 and 180 are taken off; pairs
            // "8F" at 20 degrees give lat 6*20-90=30 and lng 9*20-180=0.
            setLatitude(lat - 90);
            setLongitude(lng - 180);
        } else {
            // The short code counts from the whole degrees of the reference point.
            setLatitude(Math.floor(mlatitude) + lat);
            setLongitude(Math.floor(mlongitude) + lng);
        }

        publish();
        Logger.debug(tag, code);
    }
    private void setLocalCode(String localCode) {
        this.localCode = localCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    @Override
    public void forward(final PlusCodeSink last) {
        if (sink != null) {
            sink.forward(last);
        }
    }

    @Override
    public void forward(final AmountSource last){
        if (sink != null) {
            ((AmountSource)sink).forward(last);
        }
    }

    private void publish(){
        forward((PlusCodeSink) this);
    }

    @Override
    public void onPlacesReceived(PlacesList places) {
        Double latitude = 0.0;
        Double longitude = 0.0;
        // Only the first result is used; an empty list leaves the coordinates unchanged.
        if (places.results.size() > 0) {
            Place p = (Place) places.results.get(0);
            latitude = p.geometry.location.lat;
            // check if payment
            if (latitude == 0.0) {
                Payment pmt = (Payment) p;
                if(pmt.ongoing.getAmount() > 0) {
                    setAmount(pmt.ongoing.getAmount());
                }
                return;
            }
            longitude = p.geometry.location.lng;
            // A zero longitude is treated as invalid, and nothing is decoded.
            if(longitude == 0.0) return; // not valid coords
            //now let's decode pluscode
            String[] mpluscode = getMpluscode().split(" ");
            if(mpluscode.length > 1) {
                // Only the code part is decoded here; the locality text is discarded.
                setMpluscode(mpluscode[0]); // name of place is unused so far!
                decodeCoordinates(getMpluscode(),latitude, longitude);
            }
        } // place locality not found...
    }

    protected void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    protected void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLocalCode() {
        return localCode;
    }

    /**
     * Each set pushes the amount down the chain; the cast in forward fails if the sink is not an
     * AmountSource.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
        forward((AmountSource) this);
    }

    @Override
    public Double getAmount() {
        return  amount;
    }

    @Override
    public void setMpluscode(String mpluscode) {
        this.plusCode = mpluscode;
    }

    @Override
    public String getMpluscode() {
        return plusCode;
    }
}
