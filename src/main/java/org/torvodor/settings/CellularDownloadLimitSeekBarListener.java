/*
 * Keeps the cellular download limit in step with its seek bar. Each progress change of 1 or more
 * rewrites the label and stores the value through a fresh NetworkInformation.
 */
package org.torvodor.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.NetworkInformation;

class CellularDownloadLimitSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final FragmentSettings fragment;

    CellularDownloadLimitSeekBarListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is ignored, so neither the label nor the stored limit changes, and the last
        // value of 1 or more stays stored.
        if (progress >= 1) {
            final TextView textview = fragment.rootView.findViewById(R.id.settings_cellularDownloadLimitText);
            // At 100 or more the label shows a fixed symbol instead of a number, because the
            // format string has no placeholder and progress is not printed; below that, 42 shows
            // as "42 MB".
            if (progress >= 100) {
                textview.setText(String.format("\u221E", progress));
            } else {
                textview.setText(String.format("%d MB", progress));
            }

            // fromUser is not checked, so the setProgress calls in FragmentSettings.initialise
            // also store the value again on each rebind.
            final NetworkInformation networkInformation = new NetworkInformation(fragment.getActivity());
            networkInformation.setCellularDataLimitDownloadMB(fragment.getActivity(), progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
