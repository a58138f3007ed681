package org.torvodor.speedtestfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torvodor.speedspotlibrary.R;

/**
 * The speed test tab.
 */
public class FragmentSpeedtest extends Fragment {
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speedtest, container, false);
        return rootView;
    }
}
