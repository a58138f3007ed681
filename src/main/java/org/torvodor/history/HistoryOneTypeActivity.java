/*
 * Shows one screen of stored speed tests, optionally limited to the SSID from the intent, as a
 * sortable list with average statistics and internet quality icons above it. onCreate loads the
 * history into one list object that the adapter, the row click handler, the header sort listeners
 * and refreshTableWithCurrentSettings all share. Sorting and refreshing change that list in place
 * and then call notifyDataSetChanged. sortItem and the five per-column order flags hold the
 * current sort, so a swipe refresh reloads and sorts the same way again. setStatisticsValues calls
 * initializeInternetQualityImages before setInternetQualityImageColor so that the image fields are
 * set before they are coloured.
 */
package org.torvodor.history;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.torvodor.analytics.Analytics;
import org.torvodor.database.SpeedTest;
import org.torvodor.general.GetAttributes;
import org.torvodor.notifications.AutomaticNotificationSetupDialog;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedColors;
import org.torvodor.speedtest.SpeedTestHistory;

// Displays TorvoDor test history. Test history is shown on one screen.

public class HistoryOneTypeActivity extends Activity implements Serializable {
	private static final String TAG = "orientation";

	/**
	 * Its adapter is cast to BaseAdapter after every sort or reload to call notifyDataSetChanged,
	 * so the adapter set in onCreate must stay a BaseAdapter.
	 */
	ListView listview;
	/**
	 * SSID extra from the intent, or null when none was passed; the same value goes to the history
	 * load, the refresh, the statistics and the notification setup dialog.
	 */
	public String ssid;
	
	/**
	 * Index of the active sort column: 0 network type, 1 date/time, 2 ping, 3 download, 4 upload.
	 * It matches the key array in refreshTableWithCurrentSettings, and it starts at date/time.
	 */
	int sortItem = 1;
	/**
	 * Each column keeps its own direction, so returning to a column restores its last order; true
	 * lights the top indicator line and false the bottom one.
	 */
	Boolean sortOrderNetworkType = true, sortOrderDateTime = true, sortOrderPing = true, sortOrderDownload = true, sortOrderUpload = true;
	/**
	 * Alias for this activity, so the anonymous listeners can pass the activity instead of
	 * themselves.
	 */
	Activity activity = this;
	
	/**
	 * Set from the intent in onCreate. The Done button reads it to decide whether to open the main
	 * activity before finishing.
	 */
	boolean notification = false;

	/**
	 * Shared helper for the theme call in onCreate and for every colour lookup by attribute id
	 * below.
	 */
	GetAttributes getAttributes = new GetAttributes();
	
	// Access to the test history is done through the SpeedTestHistory class
	
	final SpeedTestHistory speedTestHistoryMethod = new SpeedTestHistory();
	
    /**
     * The single list the adapter displays. It is only ever sorted, cleared or refilled in place,
     * never replaced, so the adapter keeps seeing the current data.
     */
    List<SpeedTest> speedTestHistory;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the theme call
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getAttributes.setTheme(this, "Dark");
        setContentView(R.layout.history_one_type);

        // Applied after setContentView so that the window fills the screen instead of keeping the
        // layout's default size.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // Get parameters from intent used to call HistoryOneTypeActivity
        
        // If the user selects a speed test from a background notification, cancel the notification
		final int notificationID = getIntent().getIntExtra("ID", -1);
		// -1 is the default when no ID extra is present, meaning the screen was not opened from a
		// notification.
		if (notificationID != -1) {
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationID);
		}
		
		// If a ssid is passed with the intent, use it as the argument
		
		ssid = getIntent().getStringExtra("SSID");
		Log.e("ssid", ""+ssid);
		
        // Defaults to false, so an intent without this extra makes the Done button only finish the
        // activity.
        notification = getIntent().getBooleanExtra("Notification", false);

        // Start a new Analytics object
        new Analytics(this);
        
        // Get speed test history from the database
        
        speedTestHistory = speedTestHistoryMethod.getSpeedTestHistory(this, ssid, null, null, null, null, null);

        // Add swipe to refresh
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The reload runs inside the callback and returns before setRefreshing(false), so the
        // spinner stops only once the list is refreshed.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
            	    	updateHistoryTable();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        
        // Format a list of speed tests
        HistoryListAdapter adapter = new HistoryListAdapter(this, speedTestHistory);
        
        listview = (ListView) findViewById(R.id.history_list_view);
        // The adapter was given the same list object that the sort and refresh code mutate, which
        // is why notifyDataSetChanged alone is enough later.
        listview.setAdapter(adapter);
        
        // Show the options dialog for the selected speed test
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        		// The row position indexes the shared list directly; this holds because sorts and
        		// reloads reorder that same list before the adapter is notified.
        		HistoryListOptionsDialog dialog = new HistoryListOptionsDialog(activity, speedTestHistory.get(position));
        		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // Make dialog background transparent
        		dialog.show();
        	}
        });
        
        // Must run after setContentView because the header views are looked up by id.
        enableSorting();
        
        // Statistics are limited to the intent's SSID; the type argument is null here.
        setStatisticsValues(ssid, null);
        
        // Button to open the automatic notification setup
        
        Button buttonBackgroundNotificationSettings = (Button) findViewById(R.id.history_BackgroundNotifications);
        buttonBackgroundNotificationSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// The setup dialog receives the SSID of this history screen.
        		AutomaticNotificationSetupDialog automaticNotificationSetupDialog = new AutomaticNotificationSetupDialog(activity,ssid);
        		automaticNotificationSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // Make dialog background transparent
        		automaticNotificationSetupDialog.show();
            }
        });

        // A boolean resource controls the feature; when it is false the button is removed from the
        // layout with GONE.
        if (!getResources().getBoolean(R.bool.settingsBackgroundTestNotifications))
        	buttonBackgroundNotificationSettings.setVisibility(View.GONE);

        Button buttonDone = (Button) findViewById(R.id.history_Done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		
            	// If the user came here from a notification, open the main activity of the app
            	
            	if (notification) {
		            Intent returnIntent = new Intent();
		            // The target is built from the PackageName string resource plus
		            // ".MainActivity", so both must match the app's real package and class.
		            returnIntent.setComponent(new ComponentName(getResources().getString(R.string.PackageName), getResources().getString(R.string.PackageName)+".MainActivity"));
		            startActivity(returnIntent);
            	}

            	// Runs in both cases, so this screen always closes, whether or not the main
            	// activity was started.
            	activity.finish();
            }
        });
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() { 
        super.onPause();
    }
    
    /**
     * Gives each of the five header cells a click listener that runs the same steps: clear all
     * highlights, highlight this column, flip its direction only if it is already the active
     * column, light the top or bottom line, record the column, sort and notify. Example: with the
     * default sortItem 1, a first tap on Ping leaves sortOrderPing true and lights the top line; a
     * second tap flips it to false and lights the bottom line.
     */
    private void enableSorting() {
        findViewById(R.id.history_titleLayout_NetworkType).setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		resetTitleAppearance();
        		
        		TextView textView = (TextView) findViewById(R.id.history_title_NetworkType);
        		textView.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		// A tap on a column that is not active keeps its stored direction, so switching
        		// columns never reverses the order.
        		if (sortItem == 0) {
        			sortOrderNetworkType = !sortOrderNetworkType;
        		}
        		if (sortOrderNetworkType) {
        			findViewById(R.id.history_titleLine_NetworkType_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		} else {
        			findViewById(R.id.history_titleLine_NetworkType_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		}
        		sortItem = 0;
        		// sortItem is set before sorting so that a later refresh reuses "Connection" with
        		// this direction.
        		speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrderNetworkType, "Connection");
        		// Reset listview
        		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
        	}
        });
        
        // Date/time is the initial sort column, so the first tap here reverses the order instead
        // of keeping it.
        findViewById(R.id.history_titleLayout_DateTime).setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		resetTitleAppearance();
        		
        		TextView textView = (TextView) findViewById(R.id.history_title_DateTime);
        		textView.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		if (sortItem == 1) {
        			sortOrderDateTime = !sortOrderDateTime;
        		}
        		if (sortOrderDateTime) {
        			findViewById(R.id.history_titleLine_DateTime_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		} else {
        			findViewById(R.id.history_titleLine_DateTime_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		}
        		sortItem = 1;
        		speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrderDateTime, "Date");
        		// Reset listview
        		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
     	  }
        });
        
        // Ping, download and upload also colour their unit labels, since resetTitleAppearance
        // clears those too.
        findViewById(R.id.history_titleLayout_Ping).setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		resetTitleAppearance();
        		
        		TextView textView1 = (TextView) findViewById(R.id.history_title_Ping);
        		textView1.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		TextView textView2 = (TextView) findViewById(R.id.history_title_PingUnit);
        		textView2.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		if (sortItem == 2) {
        			sortOrderPing = !sortOrderPing;
        		}
        		if (sortOrderPing) {
        			findViewById(R.id.history_titleLine_Ping_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		} else {
        			findViewById(R.id.history_titleLine_Ping_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		}
        		sortItem = 2;
        		speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrderPing, "Ping");
        		// Reset listview
        		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
    	  }
      });
      
      // Same steps as the other headers, with index 3 and the "Download" key.
      findViewById(R.id.history_titleLayout_Download).setOnClickListener(new View.OnClickListener() { 
			
          public void onClick(View v) {
        		resetTitleAppearance();
        		
        		TextView textView1 = (TextView) findViewById(R.id.history_title_Download);
        		textView1.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		TextView textView2 = (TextView) findViewById(R.id.history_title_DownloadUnit);
        		textView2.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		if (sortItem == 3) {
        			sortOrderDownload = !sortOrderDownload;
        		}
        		if (sortOrderDownload) {
        			findViewById(R.id.history_titleLine_Download_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		} else {
        			findViewById(R.id.history_titleLine_Download_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		}
        		sortItem = 3;
        		speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrderDownload, "Download");
        		// Reset listview
        		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
          }
      });
      
      // Same steps as the other headers, with index 4 and the "Upload" key.
      findViewById(R.id.history_titleLayout_Upload).setOnClickListener(new View.OnClickListener() {
			
          public void onClick(View v) {
        		resetTitleAppearance();
        		
        		TextView textView1 = (TextView) findViewById(R.id.history_title_Upload);
        		textView1.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		TextView textView2 = (TextView) findViewById(R.id.history_title_UploadUnit);
        		textView2.setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		if (sortItem == 4) {
        			sortOrderUpload = !sortOrderUpload;
        		}
        		if (sortOrderUpload) {
        			findViewById(R.id.history_titleLine_Upload_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		} else {
        			findViewById(R.id.history_titleLine_Upload_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorMain));
        		}
        		sortItem = 4;
        		speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrderUpload, "Upload");
        		// Reset listview
        		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
          }
      });
        
    }    
    
    /**
     * Sets all eight header texts back to the normal text colour and all ten indicator lines to
     * transparent, so that after a header listener runs only the tapped column stays highlighted.
     */
    private void resetTitleAppearance() {
		((TextView) findViewById(R.id.history_title_NetworkType)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_DateTime)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_Ping)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_PingUnit)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_Download)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_DownloadUnit)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_Upload)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		((TextView) findViewById(R.id.history_title_UploadUnit)).setTextColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorText));
		findViewById(R.id.history_titleLine_NetworkType_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_NetworkType_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_DateTime_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_DateTime_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Ping_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Ping_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Download_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Download_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Upload_top).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
		findViewById(R.id.history_titleLine_Upload_bottomn).setBackgroundColor(getAttributes.getColorByAttributeId(activity, R.attr.torvoDorFullyTransparent));
    }
    
    /**
     * Reloads the history for ssid into the existing list object, so the adapter only needs
     * notifyDataSetChanged, and sorts it again by the active column and its order.
     */
    public void refreshTableWithCurrentSettings(){
    	// Picks the stored direction of the active column, so a reload keeps the order the user
    	// last chose.
    	Boolean sortOrder = true;
    	if (sortItem == 0) {
    		sortOrder = sortOrderNetworkType;
    	} else if (sortItem == 1) {
    		sortOrder = sortOrderDateTime;
    	} else if (sortItem == 2) {
    		sortOrder = sortOrderPing;
    	} else if (sortItem == 3) {
    		sortOrder = sortOrderDownload;
    	} else if (sortItem == 4) {
    		sortOrder = sortOrderUpload;
    	}
    	
    	// Empties the shared list in place rather than assigning a new one, which would leave the
    	// adapter showing the old object.
    	speedTestHistory.removeAll(speedTestHistory);
    	// Reloads with the same arguments as onCreate, so the SSID filter is unchanged.
    	speedTestHistory.addAll(speedTestHistoryMethod.getSpeedTestHistory(this, ssid, null, null, null, null, null));
    	// The keys in sortItem order, as the header listeners pass them.
    	speedTestHistoryMethod.sortHistoryList(speedTestHistory, sortOrder, new String[]{"Connection", "Date", "Ping", "Download", "Upload"}[sortItem]);
		// Reset listview
		((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Called from the swipe refresh listener.
     */
    private void updateHistoryTable() {
        
    	refreshTableWithCurrentSettings();
    }
    

    /**
     * Fills the statistics header from the Analytics averages for network and type. When the map
     * is null nothing is changed, and the views keep whatever visibility the layout gives them.
     */
    private void setStatisticsValues(String network, String type) {        
		// Create an Analytics object
		Analytics analytics = new Analytics(activity);
		// Get average and standard deviation values of ping, download and upload speed
    	HashMap<String, Float> statisticValues = analytics.averageHistoricalSpeed(network, type, null, null);
    	// A null map skips every view update below.
    	if (statisticValues != null) {
			Float aveSpdPing = statisticValues.get("Av_Ping");
			Float aveSpdDown = statisticValues.get("Av_Download");
			Float aveSpdUp = statisticValues.get("Av_Upload");
	
	        Float stdSpdPing = statisticValues.get("SD_Ping");
	        Float stdSpdDown = statisticValues.get("SD_Download");
	        Float stdSpdUp = statisticValues.get("SD_Upload");
	        // The count comes from a separate Analytics call with the same filter arguments.
	        int numberOfTests = analytics.numberOfSpeedTestsInPeriod(network, type, null, null);
			
			// Show average values in the statistics area, if there is any test history
			TextView textViewStatus = (TextView) findViewById(R.id.analytics_graph_title_type);
		    textViewStatus.setVisibility(View.VISIBLE);
			textViewStatus.setText("Average Values");
			
			View statisticsField = findViewById(R.id.analytics_graph_statistics);
			statisticsField.setVisibility(View.VISIBLE);
			
			TextView textViewPeriodNetwork = (TextView) findViewById(R.id.analytics_graph_title_network);
			// With no network filter the network label is hidden rather than left empty.
			if (network==null) {
				textViewPeriodNetwork.setVisibility(View.GONE);
			} else {
				textViewPeriodNetwork.setVisibility(View.VISIBLE);
				textViewPeriodNetwork.setText(network);
			}
			
			TextView textViewSpeedTestCount = (TextView) findViewById(R.id.analytics_graph_title_value);
			textViewSpeedTestCount.setVisibility(View.VISIBLE);
			// Example: 12 tests gives the text "#12".
			textViewSpeedTestCount.setText("#" + numberOfTests);
			
			// Set speed colors instance for later use
			SpeedColors speedColors = new SpeedColors();
			
			// Ping
			TextView textView = (TextView) findViewById(R.id.analytics_graph_TextViewPingSpeed);
			// A metric is shown only when both its average and its standard deviation are present.
			if (aveSpdPing != null && stdSpdPing != null) {
				// Ping is rounded to whole numbers: an average of 42.6 and a deviation of 7.2 give
				// "43 ± 7". String.format uses the default locale.
				textView.setText(String.format("%.0f",aveSpdPing)+" ± "+ String.format("%.0f",stdSpdPing));
				textView.setTextColor(speedColors.pingColor(aveSpdPing));
				textView.setVisibility(View.VISIBLE);
			}
	
			// Download
			textView = (TextView) findViewById(R.id.analytics_graph_TextViewDSpeed);
			if (aveSpdDown != null && stdSpdDown != null) {
				// Download and upload keep two decimals: 10.456 and 1.2 give "10.46 ± 1.20".
				textView.setText(String.format("%.2f",aveSpdDown) + " ± " + String.format("%.2f",stdSpdDown));
				textView.setTextColor(speedColors.downloadSpeedColor(aveSpdDown));
				textView.setVisibility(View.VISIBLE);
			}
	
			// Upload
			textView = (TextView) findViewById(R.id.analytics_graph_TextViewUSpeed);
			if (aveSpdUp != null && stdSpdUp != null) {
				textView.setText(String.format("%.2f",aveSpdUp) + " ± " + String.format("%.2f",stdSpdUp));
				textView.setTextColor(speedColors.uploadSpeedColor(aveSpdUp));
				textView.setVisibility(View.VISIBLE);
			}
			
			// Internet quality images, shown only if all average values are available
			if (aveSpdPing != null && aveSpdDown != null && aveSpdUp != null) {
				// The views must be looked up and stored first, because the colouring method skips
				// any image field that is still null.
				initializeInternetQualityImages();
				setInternetQualityImageColor(aveSpdPing, aveSpdDown, aveSpdUp);
			}
    	}
	}

	/**
	 * These stay null until initializeInternetQualityImages runs, which happens only when all
	 * three averages exist.
	 */
	ImageView iqEmail;
	ImageView iqBrowser;
	ImageView iqGame;
	ImageView iqStream;
	ImageView iqVideochat;
    
    /**
     * Looks up the five icons, stores them in the fields, makes them visible and attaches a click
     * handler to each. Each handler passes a type string to internetQualityDialog that must match
     * one of the strings it compares against.
     */
    private void initializeInternetQualityImages() {
    	// First we make sure that internet quality image views are visible

        iqEmail = (ImageView)findViewById(R.id.internet_quality_email); 
        iqEmail.setVisibility(View.VISIBLE);
        iqEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	internetQualityDialog("email");                
            }
       });
        iqBrowser = (ImageView)findViewById(R.id.internet_quality_browser); 
        iqBrowser.setVisibility(View.VISIBLE);
        iqBrowser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	internetQualityDialog("browser");                
            }
        });
        iqGame = (ImageView)findViewById(R.id.internet_quality_game); 
        iqGame.setVisibility(View.VISIBLE);
        iqGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	internetQualityDialog("game");                
            }
        });
        iqStream = (ImageView)findViewById(R.id.internet_quality_stream); 
		iqStream.setVisibility(View.VISIBLE);
        iqStream.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	internetQualityDialog("stream");                
            }
        });
        iqVideochat = (ImageView)findViewById(R.id.internet_quality_videochat); 
        iqVideochat.setVisibility(View.VISIBLE);
        iqVideochat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	internetQualityDialog("videochat");                
            }
        });
    }

	// Thresholds for internet quality images

    static final int pingBrowseOrange = 998;
    /**
     * Ping limits are upper bounds, checked with <=: a value at or under the green limit qualifies
     * for green, and one at or under the orange limit for orange.
     */
    static final int pingBrowseGreen =  200; 
    static final int pingGameOrange = 300; 
    static final int pingGameGreen = 100;
    static final int pingVideoChatOrange = 400; 
    static final int pingVideoChatGreen = 100;

    /**
     * Speed limits are lower bounds, checked with >=. For gaming the orange and green values are
     * equal, so download alone can only decide between orange and red.
     */
    static final double dSpeedEmailOrange = 0.5;
    static final double dSpeedEmailGreen = 5.0;
    static final double dSpeedBrowseOrange = 0.5;
    static final double dSpeedBrowseGreen =  5.0;
    static final double dSpeedGameOrange = 0.5;
    static final double dSpeedGameGreen = 0.5;
    static final double dSpeedStreamOrange = 3.0; 
    static final double dSpeedStreamGreen = 25.0;
    static final double dSpeedVideoChatOrange = 1.0; 
    static final double dSpeedVideoChatGreen = 4.0;

    /**
     * Upload limits exist only for email, gaming and video chat; the browser and streaming icons
     * ignore upload.
     */
    static final double uSpeedEmailOrange = 0.1; 
    static final double uSpeedEmailGreen = 1.0;
    static final double uSpeedGameOrange = 0.5; 
    static final double uSpeedGameGreen = 0.5;
    static final double uSpeedVideoChatOrange = 1.0; 
    static final double uSpeedVideoChatGreen = 4.0;

    /**
     * Each icon is tested against its green limits first, then its orange limits, and otherwise
     * shown red; every condition in a tier must hold. Example with ping 150, download 10, upload
     * 2: email green, browser green (150 <= 200, 10 >= 5), gaming orange (150 > 100 but <= 300),
     * streaming orange (10 < 25 but >= 3), video chat orange (150 > 100 but <= 400).
     */
    private void setInternetQualityImageColor(double pingSpeed, double dSpeed, double uSpeed) {
    	// Each icon is checked for null separately, so the method does nothing harmful if called
    	// before the images are initialised.
    	if (iqEmail!=null) {
			if (dSpeed>=dSpeedEmailGreen && uSpeed>=uSpeedEmailGreen) {
				iqEmail.setImageResource(R.drawable.internet_quality_email_green);
			} else {
				if (dSpeed>=dSpeedEmailOrange && uSpeed>=uSpeedEmailOrange) {
					iqEmail.setImageResource(R.drawable.internet_quality_email_orange);
				} else {
					iqEmail.setImageResource(R.drawable.internet_quality_email_red);
				}
			}
    	}
    	if (iqBrowser!=null) {
			if (pingSpeed<=pingBrowseGreen && dSpeed>=dSpeedBrowseGreen) {
				iqBrowser.setImageResource(R.drawable.internet_quality_browser_green);
			} else {
				if (pingSpeed<=pingBrowseOrange && dSpeed>=dSpeedBrowseOrange) {
					iqBrowser.setImageResource(R.drawable.internet_quality_browser_orange);
				} else {
					iqBrowser.setImageResource(R.drawable.internet_quality_browser_red);
				}
			}
    	}
    	if (iqGame!=null) {
			if (pingSpeed<=pingGameGreen && dSpeed>=dSpeedGameGreen && uSpeed>=uSpeedGameGreen) {
				iqGame.setImageResource(R.drawable.internet_quality_game_green);
			} else {
				if (pingSpeed<=pingGameOrange && dSpeed>=dSpeedGameOrange && uSpeed>=uSpeedGameOrange) {
					iqGame.setImageResource(R.drawable.internet_quality_game_orange);
				} else {
					iqGame.setImageResource(R.drawable.internet_quality_game_red);
				}
			}
    	}
    	if (iqStream!=null) {
			// Streaming depends on download speed alone; ping and upload play no part.
			if (dSpeed>=dSpeedStreamGreen) {
				iqStream.setImageResource(R.drawable.internet_quality_stream_green);
			} else {
				if (dSpeed>=dSpeedStreamOrange) {
					iqStream.setImageResource(R.drawable.internet_quality_stream_orange);
				} else {
					iqStream.setImageResource(R.drawable.internet_quality_stream_red);
				}
			}
    	}
    	
    	if (iqVideochat!=null) {
			if (pingSpeed<=pingVideoChatGreen && dSpeed>=dSpeedVideoChatGreen && uSpeed>=uSpeedVideoChatGreen) {
				iqVideochat.setImageResource(R.drawable.internet_quality_videochat_green);
			} else {
				if (pingSpeed<=pingVideoChatOrange && dSpeed>=dSpeedVideoChatOrange && uSpeed>=uSpeedVideoChatOrange) {
					iqVideochat.setImageResource(R.drawable.internet_quality_videochat_orange);
				} else {
					iqVideochat.setImageResource(R.drawable.internet_quality_videochat_red);
				}
			}
    	}
    }

    /**
     * Explains the tapped image with the thresholds of setInternetQualityImageColor. Its OK button
     * closes only the dialog.
     */
    private void internetQualityDialog(String iqType) {
    	// Builds a warning-style dialog whose title and text explain the limits for the tapped
    	// icon, using the same constants as setInternetQualityImageColor so the text matches the
    	// colours.
    	Dialog dialog = new Dialog(activity);
    	// Like the activity window, the title feature must be requested before setContentView.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.warning_dialog);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // Make dialog background transparent
    	TextView title = (TextView) dialog.findViewById(R.id.warning_dialog_title);
    	TextView text = (TextView) dialog.findViewById(R.id.warning_dialog_text);
    	// An unmatched type leaves the title and text as the layout defines them.
    	if (iqType.equals("email")) {
    		title.setText(R.string.InternetQualityEmail);
    		// Arguments are passed green limits first, then orange; the string resource's
    		// placeholders must follow this order and count.
    		text.setText(getString(R.string.InternetQualityEmailText, dSpeedEmailGreen, uSpeedEmailGreen, dSpeedEmailOrange, uSpeedEmailOrange));
    	} else if (iqType.equals("browser")) {
    		title.setText(R.string.InternetQualityBrowser);
    		text.setText(getString(R.string.InternetQualityBrowserText, pingBrowseGreen, dSpeedBrowseGreen, pingBrowseOrange, dSpeedBrowseOrange));
    	} else if (iqType.equals("game")) {
    		title.setText(R.string.InternetQualityGame);
    		// Gaming and video chat pass six values each, ping, download and upload for green and
    		// then for orange.
    		text.setText(getString(R.string.InternetQualityGameText, pingGameGreen, dSpeedGameGreen, uSpeedGameGreen, pingGameOrange, dSpeedGameOrange, uSpeedGameOrange));
    	} else if (iqType.equals("stream")) {
    		title.setText(R.string.InternetQualityStream);
    		text.setText(getString(R.string.InternetQualityStreamText, dSpeedStreamGreen, dSpeedStreamOrange));
    	} else if (iqType.equals("videochat")) {
    		title.setText(R.string.InternetQualityVideochat);
    		text.setText(getString(R.string.InternetQualityVideochatText, pingVideoChatGreen, dSpeedVideoChatGreen, uSpeedVideoChatGreen, pingVideoChatOrange, dSpeedVideoChatOrange, uSpeedVideoChatOrange));
    	}
    	Button buttonOk = (Button) dialog.findViewById(R.id.warning_dialog_button_ok);
    	buttonOk.setVisibility(View.VISIBLE);
    	// The shared listener closes only this dialog; the activity stays open.
    	buttonOk.setOnClickListener(new DismissDialogOnClickListener(this, dialog));
    	dialog.show();
    }
}
