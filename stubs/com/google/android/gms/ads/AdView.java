// Stand-in for the ad service's banner view: no ad server is here, so every load is answered with
// a failure (no fill) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /** AdRequest.ERROR_CODE_NO_FILL */
    private static final int ERROR_CODE_NO_FILL = 3;

    private a_2 adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    /** loadAd */
    public void a(c_2 request) {
        final a_2 listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** pause: no ad is shown, so there is nothing to pause. */
    public void a() {
    }

    /** resume */
    public void b() {
    }
}
