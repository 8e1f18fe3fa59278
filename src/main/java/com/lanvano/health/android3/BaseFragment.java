/*
 * Base fragment that keeps the host activity from onAttach in mActivity for subclasses.
 */
package com.lanvano.health.android3;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }
}
