// Stand-in for the ad service's AdRequest and its builder: the test devices a request names.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** DEVICE_ID_EMULATOR */
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

    final List<String> testDevices;

    private c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** AdRequest.Builder */
    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        /** addTestDevice */
        public a_2 b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(new ArrayList<>(testDevices));
        }
    }
}
