/*
 * Loads the signed-in Facebook user's profile from the Graph API, keeps it in static fields shared
 * across the process, and saves it to the "Facebook.info" preferences. loadFromSession calls
 * fetchUserInfo, which waits for FbActivity.requireLogin and then sends an async "me" request. The
 * callback parses the response with saveUser, refreshes the session view, and starts a
 * Synchronizer sync when a positive user id was parsed. Synchronizer reads the getters below, so
 * those values reflect whichever load finished last.
 */
package com.game.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.valrorel.connect.FbActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser {
	public static String TAG = FacebookUser.class.getSimpleName();
	/**
	 * A value of -1 means no user is loaded or the last parse failed; Synchronizer sends this id
	 * and compares the server's reply against it.
	 */
	private static long userId = -1;
	private static String name = "";
	private static String firstName= "";
	private static String lastName= "";
	private static String gender= "";
	private static String locale= "";
	private static float timezone= 0;
	
	public static long getUserId(){return userId;}
	public static String getName(){return name;}
	public static String getFirstName(){return firstName;}
	public static String getLastName(){return lastName;}
	public static String getGender(){return gender;}
	public static String getLocale(){return locale;}
	public static float getTimezone(){return timezone;}
	
	/**
	 * Used when session is created
	 * 
	 * @param session
	 */
	public static void loadFromSession(final FbActivity fbActivity, final Session session){
		Log.e("devlog", "loadFromSession");
		fetchUserInfo(fbActivity, session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// Drops responses for a session that is no longer the active one, for example
				// after a logout or switch while the request was in flight.
				if (session == Session.getActiveSession()) {
					GraphObject graphObj = response.getGraphObject();
					if (graphObj != null) {
						// Get user data
						JSONObject data = graphObj.getInnerJSONObject();
						
						// Save the data
						long fbuid = saveUser(fbActivity, data);
						
						fbActivity.updateSessionView();
						
						// saveUser returns -1 when any field is missing, so a sync starts only
						// after a full profile was parsed.
						if(fbuid > 0){
							Log.d("devlog", "Sync:");
							new Synchronizer().doSync(fbActivity);
						}
					}
				}
				// Errors are logged even when the session check above skipped processing.
				if (response.getError() != null) Log.e(TAG, response.getError().toString());
			}
		});
	}
	
	public static void fetchUserInfo(final FbActivity fbActivity, final Session session, final Request.GraphUserCallback userCallback) {
		fbActivity.requireLogin(new FbActivity.LoginCallback() {
			@Override
			public void call() {	
				// Fields requested from the Graph API, as a comma separated list
				Bundle params = new Bundle();
				// These names must match the keys saveUser reads; if any one is absent from the
				// reply, saveUser fails and returns -1.
				params.putString("fields", "id, name, first_name, last_name, gender, timezone, locale");
				
				Request request = Request.newMeRequest(session, userCallback);
				request.setParameters(params);
				// The request runs asynchronously, so fetchUserInfo returns before the callback
				// fires.
				request.executeAsync();
			}
		});
	}
	
	/**
	 * Saves user to shared prefs
	 * 
	 * @param act 
	 * 
	 * @param data json data from FBUser object
	 */
	private static long saveUser(Activity act, JSONObject data) {
		try {
			// Fields are assigned one by one, so if a later key such as "gender" is missing, the
			// earlier fields keep their new values while userId is reset to -1.
			userId = data.getLong("id");
			name = data.getString("name");
			firstName = data.getString("first_name");
			lastName = data.getString("last_name");
			gender = data.getString("gender");
			timezone = (float)data.getDouble("timezone");
			locale = data.getString("locale");
		} catch (JSONException e) {
			Log.e(TAG, "Missing or invalid user json data.");
			userId = -1;
			return -1;
		}
		
		// Persist
		SharedPreferences _sharedPrefFB = act.getSharedPreferences("Facebook.info", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = _sharedPrefFB.edit();
		
		editor.putLong("userId", userId);
		editor.putString("name", name);
		editor.putString("firstName", firstName);
		editor.putString("lastName", lastName);
		editor.putString("gender", gender);
		editor.putFloat("timezone", timezone);
		editor.putString("locale", locale);
		// commit writes synchronously before the id is returned.
		editor.commit();
		
		return userId;
	}
}
