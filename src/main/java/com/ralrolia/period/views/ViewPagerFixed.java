/*
 * Used as a ViewPager whose touch handlers return false when the superclass throws an
 * IllegalArgumentException, so the event is treated as not handled or not intercepted.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;

// Reports and swallows IllegalArgumentException thrown while handling touch events
public class ViewPagerFixed extends ViewPager {
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res = false;

        try {
            res = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        return res;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;

        try {
            res = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        return res;
    }
}
