/*
 * Sends the loaded Facebook profile and locally stored level progress to a sync server, then
 * merges the server's reply back into the game. doSync starts a SyncTask, whose background thread
 * runs prepareData, then makeRequest, then processResult. processResult writes level stars and
 * unlock data to both the "Game.info" preferences and Global state, then calls
 * Global.parseXml(true). FacebookUser must already be loaded, because the reply is applied only
 * when its uid equals FacebookUser.getUserId().
 */
package com.game.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valrorel.connect.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Synchronizer {
	
	public static final String TAG = "Synchronizer";
	private static final String sync_url = Config.sync_url;
	private static final String sync_version = Config.sync_version;

	/**
	 * Main method for executing sync
	 */
	public void doSync(Context context){
		Toast.makeText(context, "Sync started", Toast.LENGTH_SHORT).show();
		Log.d(TAG, "STARTED");
		// execute returns at once; the network call and merge run off the UI thread.
		new SyncTask(context).execute();
	}
	
	
	/**
	 * Convenience method for preparing SessionActivity for sync
	 * 
	 * @return Json data for sync
	 */
	public static JSONObject prepareData(Context context){
		// Copy UID
		long uid = FacebookUser.getUserId();
		
		// Initialize data objects
		JSONObject data = new JSONObject();
		JSONObject user = new JSONObject();
		JSONObject levels = new JSONObject();
		
		// Add user object
		try {
			// This is -1 if no profile has been loaded.
			user.put("uid", uid);
			user.put("name", FacebookUser.getName());
			user.put("first_name", FacebookUser.getFirstName());
			user.put("last_name", FacebookUser.getLastName());
			user.put("gender", FacebookUser.getGender());
			user.put("timezone", FacebookUser.getTimezone());
			user.put("locale", FacebookUser.getLocale());
			
		} catch (JSONException e) {
			Log.e(TAG, "Error creating user json!");
			return null;
		}
		
		// Get section/level data
		SharedPreferences _sharedPref = context.getSharedPreferences("Game.info", Context.MODE_PRIVATE);
		Map<String,?> keys = _sharedPref.getAll();
		
		for(Map.Entry<String,?> entry : keys.entrySet()){
			String key = entry.getKey();
			String val = entry.getValue().toString();
			// Filter for level data only
			if(key.indexOf("-") != -1){
				try {
					levels.put(key, val);
				} catch (JSONException e) {
					Log.e(TAG, "JSON Error: " + e.getMessage());
				}
			}
		}
		
		// Gather unlock data
		int sections = _sharedPref.getInt("UNLOCK", 0);
		
		// Combine into final json object
		try {
			// Here "sections" is the stored UNLOCK int, whereas processResult reads "sections" in
			// the reply as an array.
			data.put("uid", uid);
			data.put("user", user);
			data.put("levels", levels);
			data.put("sections", sections);
		} catch (JSONException e) {
			Log.e(TAG, "JSON Error: " + e.getMessage());
		}
		
		Log.d(TAG, "prepare data:");
		Log.d(TAG, data.toString());
		
		return data;
	}

	@SuppressWarnings("deprecation")
	private static String makeRequest(String url, JSONObject json) throws ClientProtocolException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpPost httpPostRequest = new HttpPost(url);
		
		// Add data
		List <NameValuePair> postParams = new ArrayList <NameValuePair>();
		// The server receives two form fields, "version" and "data", with "data" holding the JSON
		// text.
		postParams.add(new BasicNameValuePair("version", sync_version));     
		postParams.add(new BasicNameValuePair("data", json.toString()));
        httpPostRequest.setEntity(new UrlEncodedFormEntity(postParams));
        
        // Make request
        HttpResponse response = httpClient.execute(httpPostRequest);
        HttpEntity entity = response.getEntity();
        
        // Build response array
        InputStream is = entity.getContent();
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"),8);
        String line = null;
        while ((line = reader.readLine()) != null)
        {
        	// A newline is appended to every line, so the result ends with "\n"; the JSONObject
        	// parser ignores the trailing whitespace.
        	sb.append(line + "\n");
        }
        is.close();
        reader.close();
         
		return sb.toString();
	}
	
	/**
	 * 
	 * @param context
	 * @param jsonString
	 * @throws JSONException 
	 */
	private static void processResult(Context context, String jsonString) throws JSONException{
		// Print raw response for debugging
		Log.d(TAG, "Process result:");
		Log.d(TAG, jsonString);
		
		// Parse server response
		JSONObject data;
		try{
			// An unparseable reply returns quietly, but later JSONExceptions from getLong,
			// getJSONObject or getInt propagate to SyncTask.
			data = new JSONObject(jsonString);
		}catch(JSONException e){
			Log.e(TAG, "Failed to parse JSON.");
			return;
		}
		
		// Failed to get user id
		if(data.isNull("uid")){
			Log.e(TAG, "User ID does not exist!");
		}else{
			Log.d(TAG, "Response: " + jsonString);
			
			long uid = data.getLong("uid");
			
			// User does not match
			if(uid != FacebookUser.getUserId()){
				Log.e(TAG, "User ID does not match logged in user!");
				
			// User is good, process response
			}else{
					// Get shared preferences editor
					SharedPreferences _sharedPref = context.getSharedPreferences("Game.info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = _sharedPref.edit();
					
					// Update levels data
					if(!data.isNull("levels")){
						JSONObject levels = data.getJSONObject("levels");
						Iterator<?> keys_itr = levels.keys();
						while(keys_itr.hasNext()){
							String lvl_key = (String)keys_itr.next();
							// A non-numeric value throws here and ends processing before commit,
							// so earlier editor puts are lost while in-memory star updates stay
							// applied.
							int lvl_val = levels.getInt(lvl_key);
							
							// Filter for only valid level data
							if(lvl_key.indexOf("-") != -1){
								// For example, "3-7" gives section 3, level 7, and "3-7-1" uses
								// only the first two parts. "5-" splits to ["5"] and fails the
								// length check, while "-5" splits to ["", "5"] and fails parseInt.
								String[] split = lvl_key.split("-");
								if(split.length < 2){
									Log.e(TAG, "Invalid level key: " + lvl_key);
									continue;
								}
								int section_num;
								int level_num;
								try {
									section_num = Integer.parseInt(split[0]);
									level_num = Integer.parseInt(split[1]);
								} catch (NumberFormatException e) {
									Log.e(TAG, "Invalid level key: " + lvl_key);
									continue;
								}
								
								// Update in memory
								if(section_num >= 0 && level_num >= 0 && Global.sections.size() > section_num && Global.sections.get(section_num).levels.size() > level_num){
									Global.sections.get(section_num).levels.get(level_num).stars = lvl_val;
								
									// Update shared prefs
									editor.putInt(lvl_key, lvl_val);
								
								}else{
									Log.e(TAG, "Sections size: " + Global.sections.size() + " index: " + section_num);
								}
							}
						}
					}
					
					// Update sections data
					if(!data.isNull("sections")){
						JSONArray sections = data.getJSONArray("sections");
						
						// Iterate to build string version for shared prefs
						String sections_str = "";
						for (int i = 0; i < sections.length(); i++) {
					    	// For example, [a,b,c] becomes "a|b|c" and sets UNLOCK to 2, while an
					    	// empty array gives "" and sets UNLOCK to -1.
					    	sections_str += sections.get(i).toString() + "|";
					    }
						// Remove last pipe if exists
						if(sections_str.length() > 0) sections_str = sections_str.substring(0, sections_str.length() - 1);
						
						// Persist values
						editor.putString("sections", sections_str);
						editor.putInt("UNLOCK", sections.length() - 1);
						Global.UNLOCK_LEVEL = sections.length() - 1;
				    }
					
					// Persist data and update current screen
					editor.commit();
					// This runs after commit, so the refresh sees the saved preferences.
					Global.parseXml(true);
			}
		}
	}
	
	private static class SyncTask extends AsyncTask<Void, Void, Void>{
		private Context mContext; 
		
		public SyncTask(Context context){
			super();
			mContext = context;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "BG");
			
			// Create the raw string result variable
			String result = null;
			
			// Get json from section/level objects
			JSONObject data = prepareData(mContext);

			// Make the server request
			if(data != null) {
				try {
					// On a protocol or IO failure, result stays null and processResult is skipped.
					result = makeRequest(Synchronizer.sync_url, data);
				} catch (ClientProtocolException e) {
					Log.e(TAG, "ClientProtocol problem");
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Process the result from server
			if(result != null) {
				try {
					processResult(mContext, result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Return Void
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			// Nothing is done on the UI thread after the sync.
			super.onPostExecute(result);
		}
	}
}
