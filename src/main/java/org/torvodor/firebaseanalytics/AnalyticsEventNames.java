/*
 * Holds the event name strings as public static fields, grouped by feature: consent, maintenance
 * dialog, speed test runs and buttons, tabs, settings buttons, ad removal, themes, location
 * permission, history menu, affiliate views, accounts and rating. Each value is lower-case
 * snake_case, usually built from the field name's words. The fields are not final, so any code can
 * reassign one, and every later reader then gets the new string.
 */
package org.torvodor.firebaseanalytics;

public class AnalyticsEventNames {

    /**
     * Five gdpr_ values that differ only in their last word. Each accept variant has its own
     * string, so none of them is folded into gdpr_accept.
     */
    public static String gdprDialog = "gdpr_dialog";
    public static String gdprAccept = "gdpr_accept";
    public static String gdprDecline = "gdpr_decline";
    public static String gdprAutoAccept = "gdpr_auto_accept";
    public static String gdprLegacyAccept = "gdpr_legacy_accept";

    /**
     * The field says PrivacyPolicy, but the value is the shorter gdpr_privacy.
     */
    public static String gdprPrivacyPolicy = "gdpr_privacy";

    /**
     * The two longer values extend maintenance_dialog with _download and _layout, so a prefix
     * match on maintenance_dialog finds all three.
     */
    public static String maintenanceDialog = "maintenance_dialog";
    public static String maintenanceDialogDownload ="maintenance_dialog_download";
    public static String maintenanceDialogLayout ="maintenance_dialog_layout";

    /**
     * speedTestStoppedOnDestroy is its own value, separate from speedTestCancelled, so the two
     * endings stay apart.
     */
    public static String speedTestStarted = "speed_test_started";
    public static String speedTestError = "speed_test_error";
    public static String speedTestFinished = "speed_test_finished";
    public static String speedTestCancelled = "speed_test_cancelled";
    public static String speedTestStoppedOnDestroy = "speed_test_stopped_on_destroy";

    /**
     * The field words differ from the values here: speedTestButtonTest holds
     * speed_test_button_start, and speedTestButtonCancel holds speed_test_button_stop.
     */
    public static String speedTestButtonTest = "speed_test_button_start";
    public static String speedTestButtonCancel = "speed_test_button_stop";

    /**
     * Some tab values drop words from their field names, for example tabSpeedTest is tab_test and
     * tabWiFiFinder is tab_wififinder.
     */
    public static String tabSettings = "tab_settings";
    public static String tabSpeedTest = "tab_test";
    public static String tabHistory = "tab_history";
    public static String tabSchedule = "tab_schedule";
    public static String tabWiFiFinder = "tab_wififinder";
    public static String tabAnalytics = "tab_analytics";

    /**
     * The delete-history button and its _yes and _no answers share the prefix
     * settings_button_history_delete.
     */
    public static String settingsButtonFeedback = "settings_button_feedback";
    public static String settingsButtonPrivacyPolicy = "settings_button_privacy";
    public static String settingsButtonRate = "settings_button_rate";
    public static String settingsButtonNotifications = "settings_button_notifications";
    public static String settingsButtonDeleteHistory = "settings_button_history_delete";
    public static String settingsButtonDeleteHistoryYes = "settings_button_history_delete_yes";
    public static String settingsButtonDeleteHistoryNo = "settings_button_history_delete_no";
    public static String settingsButtonExportHistory = "settings_button_history_export";

    /**
     * The popup values drop the word popup, so removeAdsPopupFree is remove_ads_free. Every
     * FreeRemoved value also starts with remove_ads_free. The rate values put rate before the
     * outcome, as in remove_ads_free_rate_ok.
     */
    public static String removeAdsSettings = "remove_ads_settings";
    public static String removeAdsPopup = "remove_ads_popup";
    public static String removeAdsPopupFree = "remove_ads_free";
    public static String removeAdsPopupPay = "remove_ads_pay";
    public static String removeAdsPopupDismiss = "remove_ads_dismiss";
    public static String removeAdsPopupFreeRemovedOk = "remove_ads_free_ok";
    public static String removeAdsPopupFreeRemovedImage = "remove_ads_free_image";
    public static String removeAdsPopupFreeRemovedSupport = "remove_ads_free_support";
    public static String removeAdsPopupFreeRemovedLike = "remove_ads_free_like";
    public static String removeAdsPopupFreeRemovedCancel = "remove_ads_free_cancel";
    public static String removeAdsPopupFreeRemovedCancelRate = "remove_ads_free_rate_cancel";
    public static String removeAdsPopupFreeRemovedNoRate = "remove_ads_free_rate_no";
    public static String removeAdsPopupFreeRemovedRateOk = "remove_ads_free_rate_ok";
    public static String removeAdsPromotionPopup = "remove_ads_promotion_popup";
    public static String removeAdsPromotionDismiss = "remove_ads_promotion_dismiss";
    public static String removeAdsPromotionFree = "remove_ads_promotion_free";
    public static String removeAdsPromotionPay = "remove_ads_promotion_pay";

    /**
     * Settings and startup theme values share set_theme_ and differ in the next word. Only the
     * startup group has a default value.
     */
    public static String themeSettingsLight = "set_theme_settings_light";
    public static String themeSettingsDark = "set_theme_settings_dark";
    public static String themeSettingsBlack = "set_theme_settings_black";

    public static String themeStartupLight = "set_theme_startup_light";
    public static String themeStartupDark = "set_theme_startup_dark";
    public static String themeStartupBlack = "set_theme_startup_black";
    public static String themeStartupDefault = "set_theme_startup_default";

    /**
     * location_permissions_ssid_dialog_cancel is the longest value in the class, at 39 characters.
     * The SSID values put ssid after permissions rather than at the end.
     */
    public static String locationPermissionsDialog = "location_permissions_dialog";
    public static String locationPermissionsDialogOK = "location_permissions_dialog_ok";
    public static String locationPermissionsDialogCancel = "location_permissions_dialog_cancel";
    public static String locationPermissionsGranted = "location_permissions_granted";
    public static String locationPermissionsDenied = "location_permissions_denied";
    public static String locationPermissionsDialogSSID = "location_permissions_ssid_dialog";
    public static String locationPermissionsDialogSSIDCancel = "location_permissions_ssid_dialog_cancel";
    public static String locationPermissionsDialogSSIDGrant = "location_permissions_ssid_dialog_grant";
    public static String locationPermissionsDialogSSIDDeny = "location_permissions_ssid_dialog_deny";

    /**
     * Two values are shortened: history_menu_calculator and history_menu_notifications.
     * historyDetails and historyMenuDetails are different strings.
     */
    public static String historyDetails = "history_details";
    public static String historyMenu = "history_menu";
    public static String historyMenuDetails = "history_menu_details";
    public static String historyMenuComment = "history_menu_comment";
    public static String historyMenuDelete = "history_menu_delete";
    public static String historyMenuBandwidthCalculator = "history_menu_calculator";
    public static String historyMenuSame = "history_menu_same";
    public static String historyMenuShare = "history_menu_share";
    public static String historyMenuBackgroundNotifications = "history_menu_notifications";

    /**
     * The affiliate values pair a screen (history or result) with an action (view or click),
     * giving four combinations.
     */
    public static String affiliateHistoryScreenView = "affiliate_history_screen_view";
    public static String affiliateHistoryScreenClick = "affiliate_history_screen_click";
    public static String affiliateResultScreenView = "affiliate_result_screen_view";
    public static String affiliateResultScreenClick = "affiliate_result_screen_click";
    /**
     * This value sits among the affiliate values but has its own general_settings_ prefix.
     */
    public static String generalSettingsUpdate = "general_settings_update";

    /**
     * Two values reorder their field words: userAccountInfoMissing is user_account_missing_info,
     * and userAccountFaultyEmail is user_account_email_bad.
     */
    public static String userAccountLoginDialog = "user_account_login_dialog";
    public static String userAccountInfoMissing = "user_account_missing_info";
    public static String userAccountFaultyEmail = "user_account_email_bad";
    public static String userAccountLoginError = "user_account_login_error";
    public static String userAccountSignupError = "user_account_signup_error";
    public static String userAccountResetPassword = "user_account_reset_password";
    public static String userAccountButton = "user_account_button";
    public static String userAccountLogout = "user_account_logout";

    /**
     * rate stands alone. The widget values run from 1 to 5 stars, plus one for support.
     */
    public static String rate = "rate";
    public static String ratingWidget1Star = "rating_widget_1_star";
    public static String ratingWidget2Star = "rating_widget_2_star";
    public static String ratingWidget3Star = "rating_widget_3_star";
    public static String ratingWidget4Star = "rating_widget_4_star";
    public static String ratingWidget5Star = "rating_widget_5_star";
    public static String ratingWidgetSupport = "rating_widget_support";
    /**
     * This set mirrors the six rating_widget_ values with a history_ prefix, so only the prefix
     * tells the two widgets apart.
     */
    public static String historyRatingWidget1Star = "history_rating_widget_1_star";
    public static String historyRatingWidget2Star = "history_rating_widget_2_star";
    public static String historyRatingWidget3Star = "history_rating_widget_3_star";
    public static String historyRatingWidget4Star = "history_rating_widget_4_star";
    public static String historyRatingWidget5Star = "history_rating_widget_5_star";
    public static String historyRatingWidgetSupport = "history_rating_widget_support";
}
