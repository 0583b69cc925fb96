// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest: an ad request carrying its test device ids;
// no ad service is rebuilt, so nothing is ever loaded with it.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {

        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
