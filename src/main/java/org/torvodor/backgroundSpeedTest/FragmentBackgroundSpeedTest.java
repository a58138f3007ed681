package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;

import org.torvodor.helpandtips.HelpDialogs;
import org.torvodor.speedspotlibrary.R;

/**
 * Fragment to show all the settings for background speedtests
 */

public class FragmentBackgroundSpeedTest extends Fragment {

	/**
	 * List is refilled in place by updateListOfRegularSpeedTests rather than replaced, so the
	 * object given to the adapter stays the same.
	 */
	ArrayList<HashMap<String, Object>> regularSpeedTestArray;
	ListView listview;
	View rootView;
	View noAutomaticTestsView;
	Switch performBackgroundTests;
	/**
	 * True only while a broadcast-driven refresh runs, so the switch listener can tell a
	 * programmatic setChecked from a user tap and skip opening the settings dialog.
	 */
	boolean automaticBackgroundUpdate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Get context
		final Activity activity = getActivity();

		// Get layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_background_speed_test, container, false);

		// View shown when there are no scheduled tests...
		noAutomaticTestsView = rootView.findViewById(R.id.regular_speedtest_noTests);
		// ...tapping it adds a scheduled test
		noAutomaticTestsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addRegularSpeedTest();
			}
		});

		// Any "RegularSpeedTestUpdate" local broadcast reloads the list, the switch state and the
		// empty view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backgroundSpeedTest, new IntentFilter("RegularSpeedTestUpdate"));

		rootView.findViewById(R.id.fragment_backgroundspeedtest_perform_tests_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is shown only while an activity exists and is not finishing, so it is
				// never attached to a closing window.
				if (getActivity() != null && !getActivity().isFinishing()) {
					BackgroundSpeedTestSettingsDialog backgroundSpeedTestSettingsDialog = new BackgroundSpeedTestSettingsDialog(getActivity());
					// A transparent window background leaves the dialog's own layout to define its
					// visible shape.
					backgroundSpeedTestSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					backgroundSpeedTestSettingsDialog.show();
				}
				else if (activity != null && !activity.isFinishing()) {
					BackgroundSpeedTestSettingsDialog backgroundSpeedTestSettingsDialog = new BackgroundSpeedTestSettingsDialog(activity);
					backgroundSpeedTestSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					backgroundSpeedTestSettingsDialog.show();
				}
			}
		});

		// Get all the scheduled background speed tests
		regularSpeedTestArray = getListOfRegularSpeedTests(getActivity());

		// Set up the regular speed test list
		RegularSpeedTestListAdapter adapter = new RegularSpeedTestListAdapter(getActivity(), regularSpeedTestArray);

		// If there are tests scheduled
		if (regularSpeedTestArray.size() > 0) {
			// Don't show the no tests view
			if (noAutomaticTestsView != null) {
				noAutomaticTestsView.setVisibility(View.GONE);
			}

			// Show tips on how to edit a scheduled test
			HelpDialogs helpDialogs = new HelpDialogs();
			helpDialogs.showTabOnScheduledElementHelp(getActivity());
		}
		// If there is no test
		else {
			// Show no tests view
			if (noAutomaticTestsView != null) {
				noAutomaticTestsView.setVisibility(View.VISIBLE);
			}
		}

		// Fill the test list view
		listview = (ListView) rootView.findViewById(R.id.regular_speedtest_listview);
		listview.setAdapter(adapter);
		listview.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		listview.setOnItemClickListener(null);

		// Add button for creating scheduled tests
		Button addButton = (Button) rootView.findViewById(R.id.regular_speedtest_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addRegularSpeedTest();
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		final BackgroundSpeedTestSettings backgroundSpeedTestSettings = new BackgroundSpeedTestSettings();

		// This runs in onStart, after onCreateView has set rootView. The stored state is applied
		// before the listener is attached, so restoring it does not fire the listener.
		performBackgroundTests = (Switch) rootView.findViewById(R.id.fragment_backgroundspeedtest_perform_tests_switch);
		performBackgroundTests.setChecked(backgroundSpeedTestSettings.performBackgroundTests(getActivity()));
		performBackgroundTests.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				backgroundSpeedTestSettings.setPerformBackgroundTests(getActivity(), isChecked);
				// The dialog opens only when the user turns tests on. Turning them off, or a
				// change made during a broadcast refresh, just stores the value.
				if (getActivity() != null && isChecked && getActivity() != null && !getActivity().isFinishing() && !automaticBackgroundUpdate) {
					BackgroundSpeedTestSettingsDialog backgroundSpeedTestSettingsDialog = new BackgroundSpeedTestSettingsDialog(getActivity());
					backgroundSpeedTestSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					backgroundSpeedTestSettingsDialog.show();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundSpeedTest);
		super.onDestroyView();
	}

	/*
	 * Broadcast receiver for updating the UI on "RegularSpeedTestUpdate" broadcasts
	 */
	private BroadcastReceiver backgroundSpeedTest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get updated list of scheduled tests and update the ListView
			updateListOfRegularSpeedTests(context);
		}
	};

	/*
	 * Get current list of scheduled speed tests
	 */
	private ArrayList<HashMap<String, Object>> getListOfRegularSpeedTests(Context context) {

		RepeatingSpeedTest repeatingSpeedTest = new RepeatingSpeedTest();
		ArrayList<HashMap<String, Object>> allRegularSpeedTestArray = repeatingSpeedTest.getListOfRepeatingSpeedTestsInPrefs(context);

		ArrayList<HashMap<String, Object>> regularSpeedTestArray = new ArrayList<>();
		for (HashMap<String, Object> test : allRegularSpeedTestArray) {
			// Keeps every stored test whose TestType is missing or differs, ignoring case, from
			// "BackgroundSpeedTest". Those background entries never appear in this list.
			if (test.get("TestType") == null || !((String) test.get("TestType")).equalsIgnoreCase("BackgroundSpeedTest")) {
				regularSpeedTestArray.add(test);
			}
		}

		return regularSpeedTestArray;
	}

	private void updateListOfRegularSpeedTests(Context context) {

		// Set before setChecked below so the switch listener does not open the settings dialog for
		// a change the user did not make. It is cleared at the end.
		automaticBackgroundUpdate = true;

		// Cleared and refilled in place, then the adapter is told the data changed.
		regularSpeedTestArray.clear();
		regularSpeedTestArray.addAll(getListOfRegularSpeedTests(context));

		// Update UI
		// Get the (adapter for the) ListView
		BaseAdapter adapter = (BaseAdapter) listview.getAdapter();

		// Update the adapter to reflect the change in the dataset
		adapter.notifyDataSetChanged();

		if (performBackgroundTests != null) {
			BackgroundSpeedTestSettings backgroundSpeedTestSettings = new BackgroundSpeedTestSettings();
			// Resyncs the switch with the stored setting.
			performBackgroundTests.setChecked(backgroundSpeedTestSettings.performBackgroundTests(context));
		}

		// Show "No tests" text if there are no tests
		if (getListOfRegularSpeedTests(context).size() > 0) {
			if (noAutomaticTestsView != null) {
				noAutomaticTestsView.setVisibility(View.GONE);
			}
		} else {
			if (noAutomaticTestsView != null) {
				noAutomaticTestsView.setVisibility(View.VISIBLE);
			}
		}

		automaticBackgroundUpdate = false;
	}

	/*
	 * Add a scheduled speed test
	 */
	private void addRegularSpeedTest() {

		// Show dialog in which the user can choose the properties of the scheduled speed test
		RegularSpeedTestDialog dialog = new RegularSpeedTestDialog(getActivity(), null);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

}
