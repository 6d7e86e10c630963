/*
 * Shows an action-bar title and fills it with status text from a CycleStatusFragment. That
 * fragment is added as a view-less child and reports changes through StatusListener. The child is
 * replaced each time the view is created, and the listener is cleared when the view is destroyed.
 */
package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.period.R;

public class ActionBarFragment extends Fragment implements CycleStatusFragment.StatusListener {
    private TextView titleView;
    private CycleStatusFragment titleFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_bar_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.actionBarHeaderTitle);
        titleFragment = new CycleStatusFragment();
        // A status fragment left from an earlier view of this fragment is replaced, so only one
        // stays registered with the store.
        Fragment previous = getChildFragmentManager().findFragmentByTag(CycleStatusFragment.TAG);
        if (previous != null) {
            getChildFragmentManager().beginTransaction().remove(previous).commit();
        }
        // The child is added without a container, so it has no view. commit is asynchronous, so
        // setListener below runs before the transaction executes.
        getChildFragmentManager().beginTransaction().add(titleFragment, CycleStatusFragment.TAG).commit();
        titleFragment.setListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops status updates from touching a destroyed view.
        titleFragment.setListener(null);
    }

    @Override
    public void onStatusChanged(String status) {
        // Updates can arrive before the view is created, in which case titleView is still null and
        // the text is dropped.
        if (titleView != null) {
            titleView.setText(status);
        }
    }
}
