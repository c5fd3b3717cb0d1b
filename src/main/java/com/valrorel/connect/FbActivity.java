/*
 * Base activity that ties a Facebook SDK session to the activity lifecycle and runs deferred
 * actions once login or publish permission arrives. Each lifecycle method forwards to a
 * UiLifecycleHelper built in onCreate around sessionStatusCb, and every session state change ends
 * up in onSessionStateChange. Callers go through requireLogin, requirePublishPermissions or the
 * silent variant; when an action can't run yet, its callback is parked in the single
 * pendingCallback field and run on the next opened state. The static isLoggedIn flag is shared
 * with other classes, which read it to choose their layout. onCreate must run before the other
 * lifecycle methods, since they all dereference uiHelper.
 */
package com.valrorel.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.game.util.Config;
import com.game.util.Dialogs;
import com.game.util.FacebookUser;
import com.game.util.OpenGraph;
import com.game.util.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FbActivity extends Activity {
	/**
	 * Static, so it outlives this activity instance and is read elsewhere, for example by
	 * GameEndScene; only onSessionStateChange sets it.
	 */
	public static boolean isLoggedIn = false;
    protected UiLifecycleHelper uiHelper;
    /**
     * Holds at most one waiting action: setting a new one replaces an older one without running
     * it.
     */
    private AuthCallback pendingCallback = null;
    public static interface AuthCallback {
    	public void call();
    }

    /**
     * Marker subtype: onSessionStateChange runs a callback that is not a PermissionsCallback
     * unconditionally on open and then triggers a silent publish-permission request.
     */
    public static interface LoginCallback extends AuthCallback {
    	public void call();
    }

    /**
     * Marker subtype: on open, such a callback runs only if publish permissions are already
     * granted, otherwise it is discarded.
     */
    public static interface PermissionsCallback extends AuthCallback {
    	public void call();
    }
    
    @Override
	public void onStart() {
		super.onStart();
	    EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}
    
    @Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // sessionStatusCb is a field initializer, so it is already set when the helper is built
        // here.
        uiHelper = new UiLifecycleHelper(this, sessionStatusCb);
        // hook up lifecycle callbacks
        uiHelper.onCreate(savedInstanceState);

    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 'uihelper' lifecycle.
        uiHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the current state on resume so isLoggedIn and views match a session that changed
        // while the activity was away; a session still being created or opened is skipped.
        Session session = Session.getActiveSession();
        if (session != null &&
               (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
            session.getAccessToken();
        }
        // 'uihelper' lifecycle.
        uiHelper.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 'uihelper' lifecycle.
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 'uihelper' lifecycle.
        uiHelper.onSaveInstanceState(outState);
    }

    // FACEBOOK API

    // Class to process session state changes.
    private Session.StatusCallback sessionStatusCb = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange(session, state, exception);
        }
    };

    // Method to process session state changes.
    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Views are told first, before any parked callback runs.
        setSessionView(state.isOpened());

        if (state.isOpened()) {
        	isLoggedIn = true;

            AuthCallback callback = getPendingAuthCallback();
            if (callback != null) {
            	// Cleared before it runs, so a callback it parks in turn is kept.
            	clearPendingAuthCallback();
            	// The callback was already cleared, so if the user declined the permission it is
            	// simply dropped.
            	if (callback instanceof PermissionsCallback) {
            		if (hasPublishPermissions()) {
            			callback.call();
            		}
            	}
            	else {
                    callback.call();
                    // Passing null parks nothing; it only asks for publish permission after a
                    // plain login action has run.
                    requirePublishPermissionsSilent(null);
            	}
            }
            
            // Config records a request once requirePublishPermissionsRaw has issued one, so this
            // automatic prompt stops after the first successful attempt.
            if (!Config.isPublishPermissionsRequested()) {
            	requirePublishPermissionsSilent(null);
            }
            
            // Only when the token differs from the stored one, such as the first login or a
            // refreshed token, is it saved and the user profile reloaded, so ordinary resumes
            // don't reload it.
            if (!TextUtils.equals(Config.getAccessToken(), session.getAccessToken())) {
            	Config.setAccessToken(session.getAccessToken());
            	FacebookUser.loadFromSession(this, session);
            }

        } else if (state.isClosed()) {
        	isLoggedIn = false;
        	// Drops any parked action so it can't fire on a later, unrelated login.
        	clearPendingAuthCallback();
        }
    }
    
    protected void updateView() {
    }

    /**
     * Work is wrapped in Utils.newRequireNetwork; a no-op callback is parked when cb is null so
     * the opened state still takes the non-permissions branch and asks for publish permission
     * silently.
     */
    public void login(final LoginCallback cb) {
    	Utils.NetworkCallback networkCb = new Utils.NetworkCallback() {
            public void call() {
                if (cb != null) {
                	setPendingAuthCallback(cb);
                }
                else {
                	setPendingAuthCallback(new AuthCallback() {
                        public void call() {
                        }
                    });
                }

                // start Facebook Login
                Session session = Session.getActiveSession();
                // A fresh session can be opened directly for read with profile and friends
                // permissions; one that is already opened or closed can't, so openActiveSession
                // builds a new active session with the login UI allowed.
                if (!session.isOpened() && !session.isClosed()) {
                	Session.OpenRequest request = new Session.OpenRequest(FbActivity.this);
                	request.setPermissions(Arrays.asList(new String[] {"public_profile", "user_friends"})).setCallback(sessionStatusCb);
                	session.openForRead(request);
                } else {
                    Session.openActiveSession(FbActivity.this, true, sessionStatusCb);
                }
            }
        };
        Utils.newRequireNetwork(FbActivity.this, networkCb);
    }

    public void login() {
        login(null);
    }

    public void logout() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Also clears the cached token, so the next login has to authenticate again.
            session.closeAndClearTokenInformation();
        }
    }

    protected void setSessionView(boolean loggedIn) {
        // Sub-classes override this method to react to FB session changes.
    }

    public void updateSessionView() {
        // Sub-classes calls this method to notify when interested
        // views need updates.
        setSessionView(isLoggedIn);        
    }

    /**
     * Returns true for an empty subset; for example subset [publish_actions] against
     * [public_profile, user_friends] fails on the first element and returns false.
     */
    private static boolean isSubsetOf(Collection<String> subset,
            Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    public boolean canPublishActivity() {
    	return isLoggedIn && Utils.isNetwork(this) && hasPublishPermissions();
    }
    
    /**
     * Assumes an active session exists; the check uses the permission list from Config, not the
     * single permission requested below.
     */
    public boolean hasPublishPermissions() {
        Session session = Session.getActiveSession();
        List<String> permissions = session.getPermissions();
        return isSubsetOf(Config.fb_publish_perms, permissions);
    }

    private void requirePublishPermissionsRaw(PermissionsCallback cb) {
    	if (cb != null && !(cb instanceof PermissionsCallback)) {
    		throw new IllegalArgumentException("Callback must be instance of PermissionsCallback!");
    	}
    	
        // With permissions already granted the action runs synchronously; otherwise it is parked
        // and completed by onSessionStateChange once the permission dialog's result comes back
        // through onActivityResult and uiHelper.
        if (hasPublishPermissions()) {
            // We can do the action right away.
        	if (cb != null) {
                cb.call();
        	}
        } else {
            if (cb != null) {
        		setPendingAuthCallback(cb);
        	}
        	
        	try {
        		// We need to get new permissions, then complete the action when
        		// onSessionStateChange is called.
	            Session session = Session.getActiveSession();
	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	                    .NewPermissionsRequest(this, Arrays.asList(new String[] {"publish_actions"}));
	            session.requestNewPublishPermissions(newPermissionsRequest);
	
	            // Reached only if the request call did not throw; any exception is swallowed,
	            // leaving the flag unset and a parked callback waiting.
	            Config.setPublishPermissionRequested();
        	}
        	catch (Exception e) {}
        }
    }

    /**
     * Shows no dialog: when logged out or offline it returns at once and cb never runs.
     */
    public void requirePublishPermissionsSilent(final PermissionsCallback cb) {
    	if (!isLoggedIn || !Utils.isNetwork(this)) {
    		return;
    	}
    	
    	requirePublishPermissionsRaw(cb);
    }

    /**
     * Login comes first; the permission request runs inside the login callback, either immediately
     * or after the session opens.
     */
    public void requirePublishPermissions(final PermissionsCallback cb) {
    	requireLogin(new LoginCallback() {
			public void call() {
		        requirePublishPermissionsRaw(cb);
			}
		});
    }
    
    public void requireLogin(final LoginCallback cb) {
    	// When already logged in cb runs immediately; otherwise a login dialog is shown and cb is
    	// parked by login, running only after the session opens.
    	if (isLoggedIn) {
    		if (cb != null) {
    			cb.call();
    		}
    	}
    	else {
    		Dialogs.newLoginDialog(this, new Dialogs.NewLoginDialog.Listener() {
				public void onClickLogin() {
					login(cb);
				}
			});
    	}
    }
    
    private void setPendingAuthCallback(AuthCallback cb) {
    	pendingCallback = cb;
    }
    
    private AuthCallback getPendingAuthCallback() {
    	return pendingCallback;
    }
    
    private void clearPendingAuthCallback() {
    	pendingCallback = null;
    }

    public void sendRequests(Bundle params) {
    	if (!Utils.isNetwork(this)) {
    		Dialogs.newNetworkDialog(this, true);
    		return;
    	}
    }

    public void publishOGAction(String og_action, Object og_object) {
    	publishOGAction(og_action, og_object, null);
    }

    public void publishOGAction(String og_action, Object og_object, Bundle options) {
    	OpenGraph.publishAction(this, og_action, og_object, options);
    }
    
    /**
     * Posts postParams to the user's feed once login and publish permission are in place, then
     * shows a toast with the error message or the new post id; postId stays null when the response
     * has no graph object or no "id".
     */
    public void publishStory(final Bundle postParams) {
        requirePublishPermissions(new PermissionsCallback() {
            public void call() {
                Session session = Session.getActiveSession();

                if (session != null) {
                	Request.Callback requestCallback = new Request.Callback() {
                        public void onCompleted(Response response) {
                            String postId = null;
                            if (response.getGraphObject() != null) {
                            	JSONObject graphResponse = response
                                        .getGraphObject()
                                        .getInnerJSONObject();
                                try {
                                    postId = graphResponse.getString("id");
                                } catch (JSONException e) {}
                            }
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Toast.makeText(getApplicationContext(),
                                    error.getErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        postId, Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    Request request = new Request(session, "me/feed", postParams, 
                            HttpMethod.POST, requestCallback);
                    
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    // Runs the request on an AsyncTask, so the network call stays off the UI
                    // thread and the callback above handles the result on completion.
                    task.execute();
                }
            }
        });
    }
}
