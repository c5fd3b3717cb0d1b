package com.game.util;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.valrorel.connect.FbActivity;

import java.util.Arrays;
import java.util.List;

public class OpenGraph {
	
	private static final String TAG = "OpenGraph";
	private static final String OG_OBJ_URL_BASE = Config.url;
	
	/**
	 * Only these names pass publishAction. Each one needs a matching branch in
	 * getActionObjectParam, or publishing is refused.
	 */
	public static final List<String> ACTIONS = Arrays.asList(
			"complete",
			"score");
	
	/**
	 * performs an open graph action by depending on the type it calls a different 
	 * open graph object method. 
	 * 
	 * *note*: see facebook open graph definition for action params
	 * 
	 * @param fb_activity - Activity
	 * @param og_action - String - Open Graph action identifier
	 * @param og_object - Object - Open Graph object, can be string or integer
	 * @param params - Bundle - Open Graph optional action params
	 */
	public static void publishAction(FbActivity fb_activity, String og_action, Object og_object, Bundle params) {
		
		// Error - not a valid action
		if (!ACTIONS.contains(og_action)){
			Log.e(TAG, "Invalid Open Graph Action: " + og_action);
			return;
		
		// Key/Value paired object param
		}else{
			ObjectParam obj_param = getActionObjectParam(og_action, og_object);
			if(obj_param == null){
				Log.e(TAG, "Invalid Open Graph Action/Object pair: " + og_action + " / " + og_object.getClass().getName());
				return;
			}
			
			// The object param is written into the caller's Bundle when one is given, so that
			// Bundle is changed.
			if(params == null) params = new Bundle();
			params.putString(obj_param.key, obj_param.value);
			
			// OK, publish action
			if(fb_activity.canPublishActivity()){
				Request postScoreRequest = new Request(
						Session.getActiveSession(),
						getActionMethodUri(og_action),
						params,
						HttpMethod.POST,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								FacebookRequestError error = response.getError();
								if (error != null) {
									Log.e(TAG, "Posting OG Action Failed: " + error.getErrorMessage());
								}
							}
						});
				// Runs asynchronously. Failures are only logged in the callback and never reach
				// the caller.
				Request.executeBatchAsync(postScoreRequest);
			}
		}
	}
	
	/**
	 * obtain Open Graph object url for the given action and given level
	 * 
	 * @param action_val - String - action part of key/val pair
	 * @param obj_key - String - the key (type) of the val param for example "level:value"
	 * @param obj_val - String - val part of key/val pair
	 * @return
	 */
	public static String getLevelObjectUrl(String action_val, String obj_key, String obj_val) {
		String temp = "";
		// Only "complete" gets a page path. For level "3" this gives Config.url +
		// Config.action_complete_page + "3". Any other action returns the base URL alone, and
		// obj_key is not read.
		if("complete".equals(action_val)) temp = Config.action_complete_page + obj_val;
		
		return OG_OBJ_URL_BASE + temp;
	}
	
	
	public static String getActionMethodUri(String og_action){
		String method_uri;
		
		// Special case for score
		if(og_action.equals("score")){
			method_uri = "me/scores";
			
		// Normal action
		}else{
			method_uri = "me/" + Config.fb_namespace + ":" + og_action;
		}
		
		return method_uri;
	}
	
	
	/**
	 * Returns null when the object type does not fit the action: "complete" needs a String level
	 * and "score" needs an Integer.
	 */
	public static ObjectParam getActionObjectParam(String action, Object obj){
		ObjectParam param = null;
		
		if(action.equals("complete") && obj instanceof String){
			String level = (String)obj;
			String url = getLevelObjectUrl(action, "level", level);
			param = new ObjectParam("level", url);
		
		}else if (action.equals("score") && obj instanceof Integer){
			int score = (Integer)obj;
			param = new ObjectParam("score", ""+score);
		}
		
		return param;
	}
	
	private static class ObjectParam{
		public String key, value;
		
		public ObjectParam(String key, String value){
			this.key = key;
			this.value = value;
		}
	}
}
