/*
 * Keeps the app's remotely delivered general settings as one JSON object, cached in a static field
 * and stored in the file "gen" through JsonObjectToFile. saveGeneralSettings replaces the cache,
 * logs an analytics event, writes the file and broadcasts "SettingsUpdate". Every getter reads
 * through getGeneralSettings, which loads the file on first use. The object holds a hash string
 * under "h" and a feature object under "c". Each feature getter reads one key of "c" and returns a
 * fixed default when "c" or the key is missing or has the wrong type, and GetGeneralSettings sends
 * the stored hash when it asks the server for updates.
 */
package org.torvodor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotapi.R;
import org.torvodor.support.JsonObjectToFile;

public class GeneralSettings {
	/**
	 * Shared by all getters and saveGeneralSettings for the life of the process. Once it is set
	 * the file is not read again, so only saveGeneralSettings changes what the getters return.
	 */
	private static JSONObject generalSettings;
	
	/**
	 * Returns the cache if it is set. A null context gives a fresh empty object that is not
	 * cached, so a later call with a context still reads the file. When the file yields null, the
	 * cache becomes an empty object, which stops further file reads, and the caller gets an empty
	 * object.
	 */
	private static JSONObject getGeneralSettings(Context c) {
		if (generalSettings != null) {
			return generalSettings;
		}
		if (c == null) {
			return new JSONObject();
		}
		
		generalSettings = new JsonObjectToFile().readJSONObjectFromFile(c, "gen");
		if (generalSettings != null) {
			return generalSettings;
		}
		generalSettings = new JSONObject();
		return new JSONObject();
	}
	
	/**
	 * The cache is replaced before the file is written, so getters see the new values at once. A
	 * missing "h" only prints a trace. The event is then logged with a null hash and the object is
	 * still written. The "SettingsUpdate" local broadcast then lets the settings screen rebind.
	 */
	public static void saveGeneralSettings(Context c, JSONObject jsonObject) {
		// With nothing passed the cached object is stored again, and with nothing cached either, an
		// empty object instead of null.
		if (jsonObject == null) {
			jsonObject = generalSettings == null ? new JSONObject() : generalSettings;
		}
		generalSettings = jsonObject;
		String hash = null;
		try {
			hash = jsonObject.getString("h");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("hash", hash);
		// The event is logged on every save, including one that stores the cached object again
		// after a null argument.
		AnalyticsEvent.log(c, AnalyticsEventNames.generalSettingsUpdate, bundle);
		new JsonObjectToFile().writeJSONObjectToFile(c, "gen", jsonObject);
		// Only the broadcast is skipped without a context; the file write just before it is still
		// attempted with a null one.
		if (c != null) {
			LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent("SettingsUpdate"));
		}
	}
	
	public static void saveAndActivateFeatures(final Context c, final Activity a, JSONObject jsonObject) {
		if (initialized(c)) {
			saveGeneralSettings(c, jsonObject);
		}
		else {
			saveGeneralSettings(c, jsonObject);
		}
	}
	
	/**
	 * True once the settings hold any value under "c", whatever its type. If "c" is not an object,
	 * every feature getter still falls back to its default.
	 */
	public static boolean initialized(Context c) {
		JSONObject jsonObject = getGeneralSettings(c);
		if (jsonObject.has("c")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null while no settings with "h" are stored, so the first update request goes out without a
	 * hash.
	 */
	public static String hash(Context c) {
		try {
			return getGeneralSettings(c).getString("h");
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * The getters below follow this pattern. A missing "c", a missing key, or a value that cannot
	 * be read as the requested type all raise JSONException, and the catch returns the default.
	 * Defaults differ per key: ads default to on here, while cancelButton defaults to off.
	 */
	public static boolean adsActive(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("ads");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean cancelButton(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("cancel_button");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean adsOnCancel(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("ads_on_cancel");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean rateToRemoveAds(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_rate");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean removeAdsPopup(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup");
		} catch (JSONException e) {
			return true;
		}
	}
	
	/**
	 * The remove-ads offer: the app's store page, where ads can be removed.
	 */
	public static Intent removeAdsPopup(Activity a) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(a.getResources().getString(R.string.PlaystoreUrl)));
	}
	
	public static boolean removeAdsPopupStartup(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_startup");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean removeAdsUpgradePopup(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_upgrade_popup");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean removeAdsPopupOptionFree(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_free");
		} catch (JSONException e) {
			return true;
		}
	}
	
	/**
	 * The only string among the popup options; it is null when unset.
	 */
	public static String removeAdsPopupOptionFreeColor(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getString("remove_ads_popup_free_color");
		} catch (JSONException e) {
			return null;
		}
	}
	
	public static boolean removeAdsPopupOptionPurchase(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_paid");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean removeAdsPopupOptionDismiss(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_dismiss");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean removeAdsPopupText(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_text");
		} catch (JSONException e) {
			return true;
		}
	}
	
	/**
	 * getInt truncates a fractional number, so a stored 3.7 yields 3.
	 */
	public static int removeAdsPopupAfterTests(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("remove_ads_popup_after");
		} catch (JSONException e) {
			return 2;
		}
	}
	
	public static int showAdsRemovedRatingPopupAfterTests(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("remove_ads_popup_rate_after");
		} catch (JSONException e) {
			return 1;
		}
	}
	
	public static int removeAdsPopupRepeats(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("remove_ads_popup_n");
		} catch (JSONException e) {
			return 1;
		}
	}
	
	public static boolean rate5Stars(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_5_stars");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean rateExtended(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_extended");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean rateFilter(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_filter");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean rateStarsFilter(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_stars_filter");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static long ratePopupDelay(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getLong("rate_popup_delay");
		} catch (JSONException e) {
			return 2000;
		}
	}
	
	public static boolean removeAdsPopupShowNoRateButton(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_norate_button");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean removeAdsPopupSplit(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("remove_ads_popup_split");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean adsRemovedGif(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("ads_removed_gif");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean askToRatePopup(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_ask_popup");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean askToRatePopupRedoForNewVersion(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_ask_popup_new_version");
		} catch (JSONException e) {
			return true;
		}
	}
	
	/**
	 * Reads the array element by element. If any element is not an int, the whole list is dropped
	 * and the default [5, 5, 10, 20] is returned. A configured empty array gives an empty list,
	 * not the default.
	 */
	public static List<Integer> askToRateAfterTestsArray(Context c) {
		try {
			JSONArray jsonArray = getGeneralSettings(c).getJSONObject("c").getJSONArray("rate_ask_after_t_array");
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getInt(i));
			}
			return list;
		} catch (JSONException e) { }
		
		List<Integer> list = new ArrayList<Integer>();
		list.add(5);
		list.add(5);
		list.add(10);
		list.add(20);
		return list;
	}
	
	/**
	 * Follows the same rules as askToRateAfterTestsArray. The defaults come to 60000, 60000,
	 * 43200000, 86400000 and 864000000. The int part of each product stays within int range before
	 * the L factor widens it to long.
	 */
	public static List<Long> askToRateAfterMillisArray(Context c) {
		try {
			JSONArray jsonArray = getGeneralSettings(c).getJSONObject("c").getJSONArray("rate_ask_after_ms_array");
			List<Long> list = new ArrayList<Long>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getLong(i));
			}
			return list;
		} catch (JSONException e) { }
		
		List<Long> list = new ArrayList<Long>();
		list.add(1000 * 60L);
		list.add(1000 * 60L);
		list.add(1000 * 60 * 60 * 12L);
		list.add(1000 * 60 * 60 * 24L);
		list.add(1000 * 60 * 60 * 24 * 10L);
		return list;
	}

	public static int askToRateAfterTests(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("rate_ask_after_tests");
		} catch (JSONException e) {
			return 5;
		}
	}
	
	public static long askToRateAfterMillis(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getLong("rate_ask_after_millis");
		} catch (JSONException e) {
			return 60L * 1000;
		}
	}
	
	/**
	 * Only JSONException is caught, and getResources runs before the settings lookup, so c must be
	 * non-null here. When the settingsLogsActive resource is true, the limit is fixed at 10000 and
	 * the stored value is ignored.
	 */
	public static int maxScheduledTestsPerWeek(Context c) {
		try {
			if (c.getResources().getBoolean(R.bool.settingsLogsActive)) {
				return 10000;
			}
			return getGeneralSettings(c).getJSONObject("c").getInt("rt_max_per_week");
		} catch (JSONException e) {
			return 500;
		}
	}
	
	/**
	 * Has the same resource override as maxScheduledTestsPerWeek, returning 1 when
	 * settingsLogsActive is true and otherwise the stored value or 5. A null c is likewise not
	 * allowed.
	 */
	public static int minScheduledTestIntervalInMinutes(Context c) {
		try {
			if (c.getResources().getBoolean(R.bool.settingsLogsActive)) {
				return 1;
			}
			return getGeneralSettings(c).getJSONObject("c").getInt("rt_min_test_interval");
		} catch (JSONException e) {
			return 5;
		}
	}
	
	public static boolean comparisonActive(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("comparison");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean funnelActive(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("funnel");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean rateWidgetActive(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_widget");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean rateWidgetDescriptionActive(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("rate_widget_description");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static int rateWidgetMinimumStarsForRate(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("rate_widget_min_rate");
		} catch (JSONException e) {
			return 5;
		}
	}
	
	/**
	 * In this group of five toggles the defaults are not uniform: with no settings stored, three
	 * return true and two return false.
	 */
	public static boolean externalSDKXMode(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("x-mode");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean externalSDKSense360(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("sense360");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean externalSDKTutela(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("tutela");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean externalSDKWeplan(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("weplan");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean externalSDKOpenSignal(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("opensignal");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean promotionTest(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("prom_test");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static long promotionTestResetTimeInMinutes(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getLong("prom_test_rt");
		} catch (JSONException e) {
			return 60 * 24;
		}
	}
	
	public static int promotionTestNumber(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("prom_test_n");
		} catch (JSONException e) {
			return 3;
		}
	}
	
	public static int promotionTestAfter(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getInt("prom_test_after");
		} catch (JSONException e) {
			return 0;
		}
	}
	
	public static boolean promotionTestSkipLastAd(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("prom_test_sla");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean promotionTestNewInstallsOnly(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("prom_test_nio");
		} catch (JSONException e) {
			return true;
		}
	}
	
	public static boolean promotionTestPopupBeforeAds(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("prom_test_pba");
		} catch (JSONException e) {
			return true;
		}
	}
	
	/**
	 * A JSONException on any element discards the whole list. Missing settings give an empty list,
	 * never null.
	 */
	public static List<String> noGDPRCountries(Context c) {
		try {
			JSONArray jsonArray = getGeneralSettings(c).getJSONObject("c").getJSONArray("no_gdpr_countries");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
			return list;
		} catch (JSONException e) { }
		return new ArrayList<String>();
	}
	
	public static boolean themePopup(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("theme_popup");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static boolean themePopupGrey(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("theme_popup_grey");
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Boxed so callers can tell a missing value (null) from an explicit false. Unboxing the result
	 * without a null check would throw.
	 */
	public static Boolean maintenance(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getBoolean("maintenance");
		} catch (JSONException e) {
			return null;
		}
	}
	
	public static long maintenanceTime(Context c) {
		try {
			return getGeneralSettings(c).getJSONObject("c").getLong("maintenance_time");
		} catch (JSONException e) {
			return 43200000;
		}
	}
}
