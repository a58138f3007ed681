/*
 * Runs the speed test tab as a listener of the shared speed test engine. It registers with the
 * engine while its view exists and swaps the content of one linear layout between a progress view,
 * an error view and a result card. Each phase callback resets the progress view's texts and graph
 * data, and progress callbacks fill in the current value and append graph points. The result
 * callback replaces everything with the card. The id of the shown test is the only state carried
 * across recreation, and every use of the engine's static field first checks it for null.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.torvodor.database.SpeedTest;
import org.torvodor.drawing.DrawSpeedGauge;
import org.torvodor.drawing.DrawSpeedTestLineGraph;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.general.GetAttributes;
import org.torvodor.general.PopupAndAdManagementAfterTest;
import org.torvodor.history.HistoryDetailsActivity;
import org.torvodor.locationservices.AskForLocationPermissions;
import org.torvodor.locationservices.LocationPermissions;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedColors;
import org.torvodor.speedtest.SpeedTestAPI;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.SpeedConversion;

/**
 * The speed test tab. The start button asks for the location permission (request code 1, which
 * MainActivity answers by starting the test) or, when it is granted, starts the test at once. While
 * the test runs the tab shows its phase, the current value in the chosen unit and a line graph of
 * the speed; then the result card of the stored test, rebuilt from the database after recreation.
 * With the argument "HistogramColorSchemeActive" the graph's newest point takes the colour of the
 * speed.
 */
public class FragmentSpeedtest extends Fragment implements SpeedTestAPI.SpeedTestListener {
    View rootView;
    /**
     * Container whose children are swapped wholesale between the progress, error and result views.
     */
    LinearLayout layout;
    Button startButton;
    View progressView;
    /**
     * Phase the progress view is showing; progress reports for any other phase are dropped.
     */
    String phase;
    /**
     * Points of the current phase's graph, with x as the point's index; replaced by an empty list
     * at each phase.
     */
    ArrayList<HashMap<String, Object>> graphValues;
    /**
     * Null until the third point of a phase, and again after a phase change or a result.
     */
    DrawSpeedTestLineGraph graph;
    /**
     * The test the result card shows; kept in the saved state as "SpeedTestId".
     */
    Integer speedTestId;
    final SpeedConversion speedConversion = new SpeedConversion();
    final SpeedColors speedColors = new SpeedColors();
    final GetAttributes getAttributes = new GetAttributes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speedtest, container, false);
        layout = (LinearLayout) rootView.findViewById(R.id.speedtest_layout);
        startButton = (Button) rootView.findViewById(R.id.speedtest_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        // Pairs with the removal in onDestroyView, so a destroyed view stops being the engine's
        // listener.
        if (SpeedTestAPISingleton.speedTestAPI != null) {
            SpeedTestAPISingleton.speedTestAPI.setSpeedTestListener(this);
        }

        // After recreation the card is rebuilt from the database by id; if no test is found, the
        // freshly inflated layout stays as it is.
        if (savedInstanceState != null && savedInstanceState.containsKey("SpeedTestId")) {
            SpeedTest speedTest = new SpeedTestHistory().getSpeedTestWithId(getActivity(), savedInstanceState.getInt("SpeedTestId"));
            if (speedTest != null) {
                showResult(speedTest);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first result, so a recreated tab then shows the freshly
        // inflated layout again.
        if (speedTestId != null) {
            outState.putInt("SpeedTestId", speedTestId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (SpeedTestAPISingleton.speedTestAPI != null) {
            SpeedTestAPISingleton.speedTestAPI.removeSpeedTestListener(this);
        }
    }

    /**
     * Without the permission the ask ends in MainActivity.onRequestPermissionsResult, which starts
     * the test whatever the answer.
     */
    private void startTest() {
        // With the permission granted but no engine set, the tap does nothing.
        if (new LocationPermissions().permissionsGranted(getActivity())) {
            if (SpeedTestAPISingleton.speedTestAPI != null) {
                SpeedTestAPISingleton.speedTestAPI.startSpeedTest();
            }
        } else {
            new AskForLocationPermissions().askForLocationPermission(getActivity(), 1, true);
        }
    }

    @Override
    public void onSpeedTestPhase(String phase) {
        // Must run first: it creates progressView when the tab shows a result, an error or nothing
        // yet, and the lookups below need it.
        showProgress();
        this.phase = phase;
        // Any phase other than Ping and Download gets the Upload title.
        int title = phase.equals("Ping") ? R.string.Ping : phase.equals("Download") ? R.string.Download : R.string.Upload;
        ((TextView) progressView.findViewById(R.id.speedtest_progress_phase)).setText(title);
        ((TextView) progressView.findViewById(R.id.speedtest_progress_value)).setText("");
        ((TextView) progressView.findViewById(R.id.speedtest_progress_unit)).setText(phase.equals("Ping")
                ? getString(R.string.PingUnit) : speedConversion.getSpeedUnit(getActivity()));
        ((LinearLayout) progressView.findViewById(R.id.speedtest_progress_graph)).removeAllViews();
        // A fresh list and a null graph make the next phase start its points at x = 0 and build a
        // new graph view at its third point.
        graphValues = new ArrayList<>();
        graph = null;
    }

    /**
     * The graph is added from its third point on: DrawSpeedTestLineGraph rewrites a list of one or
     * two points, so later points could not be appended to it.
     */
    @Override
    public void onSpeedTestProgress(String phase, float value) {
        // A null progressView means a result or error has replaced it; a different phase means a
        // late report from the previous phase.
        if (progressView == null || !phase.equals(this.phase)) {
            return;
        }
        TextView valueTextView = (TextView) progressView.findViewById(R.id.speedtest_progress_value);
        if (phase.equals("Ping")) {
            // Ping is truncated to whole units, so 23.8 shows as "23", and it gets no graph point.
            valueTextView.setText(String.format(Locale.ENGLISH, "%d", (int) value));
            return;
        }
        // The engine reports Mbps; the shown value and the graph use the chosen unit, with two
        // decimals and an English dot, so 12.5 shows as "12.50".
        float speed = speedConversion.convertSpeed(getActivity(), value, "Mbps");
        valueTextView.setText(String.format(Locale.ENGLISH, "%.2f", speed));

        HashMap<String, Object> point = new HashMap<>();
        // The first point gets x = 0.0 and the third gets x = 2.0.
        point.put("xValue", (double) graphValues.size());
        point.put("yValue", (double) speed);
        graphValues.add(point);
        if (graphValues.size() == 3) {
            // The colour is fixed when the graph is made; with the colour scheme on, it comes from
            // the third report's Mbps value.
            int color = getAttributes.getColorByAttributeId(getActivity(), R.attr.torvoDorMain);
            if (getArguments() != null && getArguments().getBoolean("HistogramColorSchemeActive", false)) {
                color = phase.equals("Download") ? speedColors.downloadSpeedColor(value) : speedColors.uploadSpeedColor(value);
            }
            graph = new DrawSpeedTestLineGraph(getActivity(), graphValues, color);
            ((LinearLayout) progressView.findViewById(R.id.speedtest_progress_graph)).addView(graph,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (graph != null) {
            // Later points go into graphValues, which the graph was given; invalidate only
            // schedules a redraw.
            graph.invalidate();
        }
    }

    @Override
    public void onSpeedTestResult(SpeedTest speedTest) {
        // The card is shown first; the user property then gets the stored download value.
        showResult(speedTest);
        UserProperty.setTests(getActivity(), speedTest.download);
        new PopupAndAdManagementAfterTest().showPopup(getActivity());
    }

    @Override
    public void onSpeedTestError() {
        // Clearing progressView makes the next phase inflate a new progress view in place of the
        // error.
        progressView = null;
        layout.removeAllViews();
        getActivity().getLayoutInflater().inflate(R.layout.speedtest_error, layout, true);
        // The start button goes back under the error so the user can retry.
        layout.addView(startButton);
    }

    private void showProgress() {
        // Built once per test: later phases reuse it, and only a result or an error clears it.
        if (progressView == null) {
            layout.removeAllViews();
            progressView = getActivity().getLayoutInflater().inflate(R.layout.speedtest_progress, layout, false);
            ((FrameLayout) progressView.findViewById(R.id.speedtest_progress_gauge)).addView(new DrawSpeedGauge(getActivity(), 0));
            layout.addView(progressView);
        }
    }

    /**
     * The result card. Speeds are stored in Mbps and shown in the chosen unit; their colours and
     * the quality ratings take the Mbps values.
     */
    private void showResult(SpeedTest speedTest) {
        Activity activity = getActivity();
        // Stored so that onSaveInstanceState can restore this card.
        speedTestId = speedTest.id;
        // Clearing the progress state makes late progress reports return early and makes the next
        // test build a new progress view.
        progressView = null;
        graph = null;
        layout.removeAllViews();

        SpeedtestResultViews speedtestResultViews = new SpeedtestResultViews();
        String speedUnit = speedConversion.getSpeedUnit(activity);
        // The ping is cut to an int for both the card and the quality ratings.
        int ping = speedTest.ping.intValue();
        // The card's retest button goes through the same permission check as the start button.
        View.OnClickListener retestListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        };
        speedtestResultViews.addDetailedValuesResultView(activity, layout, retestListener,
                ping, getString(R.string.PingUnit), speedColors.pingColor(speedTest.ping),
                speedConversion.convertSpeed(activity, speedTest.download, "Mbps"), speedUnit, speedColors.downloadSpeedColor(speedTest.download),
                speedTest.downloadHistogram, speedTest.downloadStability, speedTest.downloadedData,
                speedConversion.convertSpeed(activity, speedTest.upload, "Mbps"), speedUnit, speedColors.uploadSpeedColor(speedTest.upload),
                speedTest.uploadHistogram, speedTest.uploadStability, speedTest.uploadedData,
                speedTest.ip, speedTest.isp);

        // An instance is made here just to call its quality methods; nothing starts it as an
        // activity.
        HistoryDetailsActivity quality = new HistoryDetailsActivity();
        speedtestResultViews.addInternetQuality(activity, layout,
                quality.qualityEmail(ping, speedTest.download, speedTest.upload),
                quality.qualityBrowse(ping, speedTest.download),
                quality.qualityGame(ping, speedTest.download, speedTest.upload),
                quality.qualityStream(speedTest.download),
                quality.qualityVideochat(ping, speedTest.download, speedTest.upload), true);

        // A null sub-type leaves the plain connection type; otherwise the two are joined with a
        // space.
        String connectionFullName = speedTest.connectionSub != null ? speedTest.connectionType + " " + speedTest.connectionSub : speedTest.connectionType;
        speedtestResultViews.addExtraInfos(activity, layout, speedTest.connectionType, connectionFullName, speedTest.signalStrength,
                speedTest.ssid, speedTest.bssid, speedTest.internalIp, speedTest.ip, speedTest.isp);
        // The remaining sections are appended in this order below the values and quality views.
        speedtestResultViews.addNoLocationPermissionsView(activity, layout);
        speedtestResultViews.addScheduledTestsView(activity, layout, speedTest.connectionType);
        speedtestResultViews.addHotspotView(activity, layout, speedTest.id, speedTest.connectionType, speedTest.encryptionType, speedTest.getLocation());
        speedtestResultViews.addShareView(activity, layout, speedTest.id, speedTest.connectionType, speedTest.isp, speedTest.testDate,
                ping, speedTest.download, speedTest.upload);
        speedtestResultViews.addRatingView(activity, layout, false, true);
        speedtestResultViews.addRemoveAdsView(activity, layout);
        speedtestResultViews.addEndSpace(activity, layout);
    }
}
