package com.norrono.motorola;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder for the tests: every Geocoder the app makes answers with these addresses.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Static, so a list set by one test is still answered to the tests after it unless reset.
     */
    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates and maxResults are ignored; the whole list comes back.
        return addresses;
    }
}
