/*
 * Holds app-wide settings as static fields, read and written from anywhere in the app.
 * Publish-permission state and the access token are kept behind getters and setters. The
 * interstitial-ad pacing is done by `canShowInterstitialAd` together with
 * `setInterstitialAdShown`. `LoadConfigs` first applies the cached Parse config, then fetches a
 * fresh one in the background and applies that too, so the ad fields can change after startup.
 */
package com.game.util;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.Arrays;
import java.util.Collection;

public class Config {
	
	/**
	 * Facebook permissions to request when publishing; a single-element list.
	 */
	public static Collection<String> fb_publish_perms = Arrays.asList("publish_actions");
	
	public static String fb_page_url  = "";
	public static String url  = "http://www.studio.example/fb/standalone/142/actions_custom/";
	public static String fb_namespace = "YOUR_FB_NAMESPACE";
	public static String fb_url       = "http://apps.facebook.com/" + fb_namespace;

	private static String fb_access_token = "";
	
	private static String package_name = "pub.connectthedots";
	
	private static boolean fb_publish_perm_requested = false;
	
	public static String     sync_url     = "http://www.studio.example/fb/mobile/flow_sync.php";
	public static String     sync_version = "android:1.0";
	
	public static boolean    interstitial_ad_enabled 	= true;
	/**
	 * Minimum number of seconds between two interstitial ads.
	 */
	public static int        interstitial_ad_show_interval 	= 180;    // 3 minute interval
	/**
	 * Epoch seconds of the last interstitial; 0 makes the first check pass because current epoch
	 * seconds are far above the interval.
	 */
	public static int        interstitial_ad_last_shown       = 0;
	/**
	 * Overwritten from remote config by `updateConfig`; no other method shown here reads it.
	 */
	public static int        interstitial_ad_show_wait        = 60;
	
	public static boolean    banner_ad_enabled  = true;

	
	// global variables only for this app
	public static String action_complete_page = "connect_og_object.php?obj_id=936&v=2&val=";

    public static String app_name = "Connect The Dots";
	public static String app_name_long = "Connect The Dots";
	
	public static boolean isPublishPermissionsRequested() {
		return fb_publish_perm_requested;
	}
	
	public static void setPublishPermissionRequested() {
		fb_publish_perm_requested = true;
	}

	
	public static void setAccessToken(String at) {
		fb_access_token = at;
	}
	
	public static String getAccessToken() {
		return fb_access_token;
	}
	
	public static String getPackageName() {
		return package_name;
	}
	
	/**
	 * Example: last shown at 1000 with an interval of 180 gives false at 1179 (difference 179) and
	 * true from 1180 on.
	 */
	public static boolean canShowInterstitialAd() {
		// show it once interval
		int current_time = (int)(System.currentTimeMillis()/1000);
		return (current_time - interstitial_ad_last_shown) >= interstitial_ad_show_interval; 
	}
	
	public static void setInterstitialAdShown() {
		int current_time = (int)(System.currentTimeMillis()/1000);
		interstitial_ad_last_shown = current_time;
	}
	
	public static void LoadConfigs() {
		// The cached config is applied at once, so the fields have values before the network fetch
		// returns.
		ParseConfig sParseConfig = ParseConfig.getCurrentConfig();	
		updateConfig(sParseConfig);
		
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig config, ParseException ex) {
				// On a failed fetch the values from the cached config stay in place.
				if (ex == null){
					updateConfig(config);
				}
			}
		});
	}
	
	
	/**
	 * Each current value is passed as the default, so a key missing from the config leaves that
	 * field unchanged.
	 */
	private static void updateConfig(ParseConfig config) {
		interstitial_ad_enabled       =	 config.getBoolean("interstitial_ad_enabled", interstitial_ad_enabled);
		interstitial_ad_show_interval = config.getInt("interstitial_ad_show_interval", interstitial_ad_show_interval);
		interstitial_ad_show_wait 	  = config.getInt("interstitial_ad_show_wait", interstitial_ad_show_wait);
		
		banner_ad_enabled 		      =  config.getBoolean("banner_ad_enabled", banner_ad_enabled);
	}

	
}
