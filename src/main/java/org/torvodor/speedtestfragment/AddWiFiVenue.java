/*
 * Fills the venue-type spinner from the AddHotspotVenueTypes string array. On next it checks the
 * name, writes the name and type to SpeedTestAPISingleton, and asks the host activity, cast to
 * AddWiFiInterface, to move to the next page.
 */
package org.torvodor.speedtestfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.torvodor.speedspotlibrary.R;

/**
 * First page of the add-WiFi wizard: the venue's name, which is required, and its type.
 */
public class AddWiFiVenue extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.speedtest_add_hotspot_venue, container, false);
        final EditText venueName = (EditText) view.findViewById(R.id.addWiFi_venue_name);
        final Spinner venueType = (Spinner) view.findViewById(R.id.addWiFi_venue_type);
        venueType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.AddHotspotVenueTypes)));

        view.findViewById(R.id.addWiFi_venue_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the optional fields on the security page, the venue name is stored
                // trimmed.
                String name = venueName.getText().toString().trim();
                if (name.isEmpty()) {
                    // setError shows the message on the field itself, and the early return leaves
                    // the singleton unchanged.
                    venueName.setError(getString(R.string.AddHotspotRequired));
                    return;
                }
                SpeedTestAPISingleton speedTestAPISingleton = SpeedTestAPISingleton.getInstance();
                speedTestAPISingleton.addWiFiVenueName = name;
                // The adapter holds the array's strings, so the cast holds. This is the item
                // currently shown, which is the first entry unless the user picked another.
                speedTestAPISingleton.addWiFiVenueType = (String) venueType.getSelectedItem();
                ((AddWiFiInterface) getActivity()).next();
            }
        });
        return view;
    }
}
