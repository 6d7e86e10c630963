// Stand-in for the ad service's AdListener: callbacks for an ad view's load and use; all empty.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** onAdFailedToLoad */
    public void a(int errorCode) {
    }

    /** onAdLoaded */
    public void a() {
    }

    /** onAdOpened */
    public void b() {
    }

    /** onAdClosed */
    public void c() {
    }

    /** onAdLeftApplication */
    public void d() {
    }
}
