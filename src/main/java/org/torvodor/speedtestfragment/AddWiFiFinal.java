/*
 * Final page of the add-hotspot flow: it shows the answers earlier pages stored in the shared
 * SpeedTestAPISingleton and submits them. When the view is created it reads a Location and a
 * speed-test id from the host activity's intent. The host activity calls updateFinalValues to copy
 * the stored answers into the summary TextViews. The done and success buttons build a key/value
 * map, pass it to SaveTestsToServer.addTorvoDor, broadcast "AddHotspotDone" and finish the
 * activity. Back and the casts in the listeners require the host activity to implement
 * AddWiFiInterface.
 */
package org.torvodor.speedtestfragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SaveTestsToServer;

public class AddWiFiFinal extends Fragment {
    /**
     * Shared with the other pages of the flow; its addWiFi* fields hold the user's answers and are
     * read here when the summary is shown and when the user submits.
     */
    SpeedTestAPISingleton speedTestAPISingleton = SpeedTestAPISingleton.getInstance();
    Location location = null;
    Integer speedTestId;
    TextView venueName, venueType, security, cost;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.speedtest_add_hotspot_final, container, false);

        try {
            // With no extras the NullPointerException is swallowed and location stays null, which
            // later makes the done buttons do nothing.
            location = getActivity().getIntent().getExtras().getParcelable("Location");
        } catch (NullPointerException ignored) {

        }
        try {
            // A missing extra or a value that is not a Number throws here; the exception is
            // ignored and speedTestId stays null, which also blocks submission.
            speedTestId = ((Number) getActivity().getIntent().getSerializableExtra("SpeedTestId")).intValue();
        } catch (Exception ignored) {

        }

        // Kept as fields so updateFinalValues can fill them later; they are null until this method
        // has run.
        venueName = (TextView) view.findViewById(R.id.addWiFi_final_venueName);
        venueType = (TextView) view.findViewById(R.id.addWiFi_final_venueType);
        security = (TextView) view.findViewById(R.id.addWiFi_final_security);
        cost = (TextView) view.findViewById(R.id.addWiFi_final_cost);

        View buttonBack = view.findViewById(R.id.addHotspot_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddWiFiInterface) getActivity()).back();
            }
        });

        View.OnClickListener done = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both the intent values a click is silently ignored.
                if (speedTestId != null && location != null) {
                    // All four required answers must be set; the password and the two ids below
                    // are optional.
                    if (speedTestAPISingleton.addWiFiVenueName != null && speedTestAPISingleton.addWiFiVenueType != null && speedTestAPISingleton.addWiFiSecurity != null && speedTestAPISingleton.addWiFiCost != null) {
                        HashMap<String, Object> torvoDor = new HashMap<>();
                        // The Boolean answers become fixed strings: security true gives "Secure",
                        // false gives "Open"; cost true gives "Free", false gives "Paid".
                        if (speedTestAPISingleton.addWiFiSecurity) {
                            torvoDor.put("Security", "Secure");
                        } else {
                            torvoDor.put("Security", "Open");
                        }
                        if (speedTestAPISingleton.addWiFiCost) {
                            torvoDor.put("FreeOrPaid", "Free");
                        } else {
                            torvoDor.put("FreeOrPaid", "Paid");
                        }
                        torvoDor.put("Name", speedTestAPISingleton.addWiFiVenueName);
                        torvoDor.put("Venue", speedTestAPISingleton.addWiFiVenueType);
                        // Optional keys are added only when set, so the map holds between 5 and 8
                        // entries.
                        if (speedTestAPISingleton.addWiFiTorvoDorID != null) {
                            torvoDor.put("SpotId", speedTestAPISingleton.addWiFiTorvoDorID);
                        }
                        if (speedTestAPISingleton.addWiFiTorvoDorHotelID != null) {
                            torvoDor.put("HotelID", speedTestAPISingleton.addWiFiTorvoDorHotelID);
                        }
                        if (speedTestAPISingleton.addWiFiPassword != null) {
                            torvoDor.put("Password", speedTestAPISingleton.addWiFiPassword);
                        }
                        torvoDor.put("Location", location);
                        // Guards against a click arriving after the fragment has been detached,
                        // when getActivity would return null.
                        if (isAdded()) {
                            if (getActivity() != null) {
                                SaveTestsToServer saveTestsToServer = new SaveTestsToServer(getActivity());
                                saveTestsToServer.addTorvoDor(torvoDor, speedTestId);
                                // The broadcast is sent before finish so listeners in the same
                                // process learn the hotspot was added.
                                Intent intent = new Intent("AddHotspotDone");
                                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
                                manager.sendBroadcast(intent);
                                getActivity().finish();
                            }
                        }

                    }
                }

            }
        };

        // Both buttons share one listener, so either submits exactly the same map.
        View buttonDone = view.findViewById(R.id.addHotspot_done);
        buttonDone.setOnClickListener(done);

        View buttonSuccess = view.findViewById(R.id.addWiFi_final_success);
        buttonSuccess.setOnClickListener(done);

        return view;
    }

    /**
     * Each view is written only when both it and its answer are non-null, so calling this before
     * onCreateView, or before an answer is given, leaves that field unchanged.
     */
    public void updateFinalValues() {
        if (venueName != null && speedTestAPISingleton.addWiFiVenueName != null) {
            venueName.setText(speedTestAPISingleton.addWiFiVenueName);
        }
        if (venueType != null && speedTestAPISingleton.addWiFiVenueType != null) {
            venueType.setText(speedTestAPISingleton.addWiFiVenueType);
        }
        if (security != null && speedTestAPISingleton.addWiFiSecurity != null) {
            if (speedTestAPISingleton.addWiFiSecurity) {
                security.setText(getResources().getString(R.string.SecuritySecure));
            } else {
                security.setText(getResources().getString(R.string.SecurityOpen));
            }
        }
        if (cost != null && speedTestAPISingleton.addWiFiCost != null) {
            if (speedTestAPISingleton.addWiFiCost) {
                cost.setText(getResources().getString(R.string.Free));
            } else {
                cost.setText(getResources().getString(R.string.Paid));
            }
        }

    }
}
