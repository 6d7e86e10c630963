package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.v4.app.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.period.R;

public class ActionBarFragment extends i implements CycleStatusFragment.StatusListener {
    private TextView titleView;
    private CycleStatusFragment titleFragment;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The status fragment is added before the listener is set. Its updates reach titleView
        // only while this fragment is the listener.
        View view = inflater.inflate(R.layout.action_bar_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.actionBarHeaderTitle);
        titleFragment = new CycleStatusFragment();
        m().a().a(titleFragment, CycleStatusFragment.TAG).b();
        titleFragment.setListener(this);
        return view;
    }

    @Override
    public void f() {
        super.f();
        // Clears the reference so the status fragment stops calling back into this fragment.
        titleFragment.setListener(null);
    }

    @Override
    public void onStatusChanged(String status) {
        // Status can arrive when titleView is not set.
        if (titleView != null) {
            titleView.setText(status);
        }
    }
}
