/*
 * Checks the wizard's second page and writes its answers to the shared SpeedTestAPISingleton for
 * the later pages to read. The back and next buttons reach the host activity through a cast to
 * AddWiFiInterface, so that activity must implement it.
 */
package org.torvodor.speedtestfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.torvodor.speedspotlibrary.R;

/**
 * Second page of the add-WiFi wizard: security and cost, both required, then the optional spot
 * id, hotel id and password (blank ones are stored as null).
 */
public class AddWiFiSecurity extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.speedtest_add_hotspot_security, container, false);
        final RadioGroup security = (RadioGroup) view.findViewById(R.id.addWiFi_security);
        final RadioGroup cost = (RadioGroup) view.findViewById(R.id.addWiFi_cost);

        view.findViewById(R.id.addWiFi_security_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddWiFiInterface) getActivity()).back();
            }
        });
        view.findViewById(R.id.addWiFi_security_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means no button is checked in that group. The toast keeps the user
                // on this page, and nothing is written to the singleton.
                if (security.getCheckedRadioButtonId() == -1 || cost.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity(), R.string.AddHotspotRequired, Toast.LENGTH_SHORT).show();
                    return;
                }
                SpeedTestAPISingleton speedTestAPISingleton = SpeedTestAPISingleton.getInstance();
                // Both answers are kept as booleans: any choice other than the secure button
                // counts as not secure, and any cost other than free counts as not free.
                speedTestAPISingleton.addWiFiSecurity = security.getCheckedRadioButtonId() == R.id.addWiFi_security_secure;
                speedTestAPISingleton.addWiFiCost = cost.getCheckedRadioButtonId() == R.id.addWiFi_cost_free;
                speedTestAPISingleton.addWiFiTorvoDorID = optional(view, R.id.addWiFi_spot_id);
                speedTestAPISingleton.addWiFiTorvoDorHotelID = optional(view, R.id.addWiFi_hotel_id);
                speedTestAPISingleton.addWiFiPassword = optional(view, R.id.addWiFi_password);
                ((AddWiFiInterface) getActivity()).next();
            }
        });
        return view;
    }

    /**
     * Tests the trimmed text for blankness but returns the untrimmed text. Leading or trailing
     * spaces of a real value, such as a password, are kept, while an all-space entry becomes null.
     */
    private String optional(View view, int id) {
        String text = ((EditText) view.findViewById(id)).getText().toString();
        return text.trim().isEmpty() ? null : text;
    }
}
