/*
 * Static entry points that show the app's dialogs, plus the dialog classes they build. Each prompt
 * comes in two forms: a fragment-based dialog shown through a `FragmentManager` with a tag, and an
 * `AlertDialog` configured fully in its constructor. Login and logout dialogs report the user's
 * choice through a small `Listener` interface and dismiss themselves afterwards. The Facebook
 * helpers open web dialogs for a feed post or an app request and report each outcome with a toast.
 * A feed post is only opened after the hosting activity confirms a login.
 */
package com.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.valrorel.connect.FbActivity;

import pub.connectthedots.R;

public class Dialogs {
	
    /**
     * Shows the fragment dialog under the tag "network"; `try_again` keeps its default of false,
     * so the plain no-network message is shown.
     */
    public static void networkDialog(FragmentManager fm) {
        NoNetworkDialog dialog = new NoNetworkDialog();
        dialog.show(fm, "network");
    }
    
    public static void networkDialog(FragmentManager fm, boolean try_again) {
        NoNetworkDialog dialog = new NoNetworkDialog();
        // Must run before `show`, because `onCreateView` reads the flag when the view is built.
        dialog.tryAgain(try_again);
        dialog.show(fm, "network");
    }
    
    /**
     * Builds and shows the dialog on the calling thread, unlike the two-argument form, which posts
     * the work to the UI thread.
     */
    public static void newNetworkDialog(Activity act) {
        NewNoNetworkDialog dialog = new NewNoNetworkDialog( act );
        dialog.show();
    }
    
    public static void newNetworkDialog(final Activity act, final boolean try_again) {
    	// Posting through `runOnUiThread` lets code on background threads call this.
    	act.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				NewNoNetworkDialog dialog = new NewNoNetworkDialog( act, try_again );
				dialog.show();
			}
		});
    }
    
    /**
     * The listener is set before `show`, so a login tap can reach it; the dialog is returned so
     * the caller can keep a handle to it.
     */
    public static LoginDialog loginDialog(FragmentManager fm, LoginDialog.Listener lst) {
        LoginDialog dialog = new LoginDialog();
        dialog.setListener(lst);
        dialog.show(fm, "login");
        return dialog;
    }
    
    /**
     * All text and buttons are set in the constructor, so the dialog can be shown straight away.
     */
    public static NewLoginDialog newLoginDialog(Activity act, NewLoginDialog.Listener lst) {
        NewLoginDialog dialog = new NewLoginDialog(act, lst);
        dialog.show();
        return dialog;
    }
    
    /**
     * Same pattern as `loginDialog`, shown under the tag "logout".
     */
    public static LogoutDialog logoutDialog(FragmentManager fm, LogoutDialog.Listener lst) {
        LogoutDialog dialog = new LogoutDialog();
        dialog.setListener(lst);
        dialog.show(fm, "logout");
        return dialog;
    }
    
    
    public static NewLogoutDialog newLogoutDialog(Activity act, NewLogoutDialog.Listener lst) {
        NewLogoutDialog dialog = new NewLogoutDialog(act, lst);
        dialog.show();
        return dialog;
    }
    
    
    /**
     * Passes a null callback, so no completion hook runs after the post.
     */
    public static void publishStory(final FbActivity fb_activity, Bundle story) {
    	Dialogs.publishStory(fb_activity, story, null);
    }
    
    /**
     * The feed dialog is only built inside the login callback, so nothing appears until
     * `requireLogin` calls `call()`, and the active session is read at that moment rather than
     * when this method is called.
     */
    public static void publishStory(final FbActivity fb_activity, final Bundle story, final CompleteCallback cb) {
    	
        final Context context = fb_activity;
        
	    fb_activity.requireLogin(new FbActivity.LoginCallback() {
	    	public void call() {
	            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), story)).setOnCompleteListener(
	                    new WebDialog.OnCompleteListener() {
	                        @Override
	                        public void onComplete(Bundle values, FacebookException error) {
	                            // Four outcomes: no error with a post id means posted; no error
	                            // without one is a cancel; a cancellation exception is a cancel;
	                            // any other exception is a posting error.
	                            if (error == null) {
	                            	// When the story is posted, show a confirmation.
	                            	final String postId = values.getString("post_id");
	                            	if (postId != null) {
	                            		Toast.makeText(context,
	                            				"Story Posted!",
	                            				Toast.LENGTH_SHORT).show();
	                            	} else {
	                            		// User clicked the Cancel button
	                            		Toast.makeText(context.getApplicationContext(), 
	                            				"Publish Cancelled", 
	                            				Toast.LENGTH_SHORT).show();
	                            	}
	                            } else if (error instanceof FacebookOperationCanceledException) {
	                            	// User clicked the "x" button
	                            	Toast.makeText(context.getApplicationContext(), 
	                            			"Publish Cancelled", 
	                            			Toast.LENGTH_SHORT).show();
	                            } else {
	                            	// Generic, ex: network error
		                            Toast.makeText(context,
		                            		"Error Posting Story!",
		                            		Toast.LENGTH_SHORT).show();
	                            }
	                            
	                            // Runs after every outcome (posted, cancelled or failed), so the
	                            // caller always gets control back once the dialog closes.
	                            if( cb != null ) {
	                            	cb.onComplete();
	                            }
	                        }
	                    }).build();
	            feedDialog.show();
	        }
	    });
    }
    
    /**
     * Opens a requests web dialog with a fixed invitation message for the active session and
     * reports the result with a toast.
     */
    public static void sendRequestDialog(final Context context) {
        Bundle params = new Bundle();
        params.putString("message", "Please join me in the Logo Game.");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context,
        					Session.getActiveSession(),
                            params
                        )).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        public void onComplete(Bundle values, FacebookException error) {
                            // A cancellation exception reads as "Request cancelled"; every other
                            // exception is shown as "Network Error".
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                	Toast.makeText(context.getApplicationContext(), 
                                			"Request cancelled", 
                                			Toast.LENGTH_SHORT).show();
                                } else {
                                	Toast.makeText(context.getApplicationContext(), 
                                			"Network Error", 
                                			Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // No error but no request id means the user closed the dialog
                                // without sending, which is also reported as a cancel.
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                	Toast.makeText(context.getApplicationContext(), 
                                			"Request sent", 
                                			Toast.LENGTH_SHORT).show();
                                } else {
                                	Toast.makeText(context.getApplicationContext(), 
                                			"Request cancelled", 
                                			Toast.LENGTH_SHORT).show();
                                }
                            }   

                        }

                   }).build();
        // The dialog is shown from within this method, so callers need to be on the UI thread.
        requestsDialog.show();
    }
    
    
    ////////////////////////////////////////////////////////////
    
    public static class NoNetworkDialog extends BasicDialog {
        /**
         * Bound in `onCreateView`; null until the view has been created.
         */
        protected TextView no_network_msg = null;
        protected TextView no_network_msg_retry = null;
        /**
         * Chooses which message is visible; it has to be set through `tryAgain` before the view is
         * created.
         */
        protected boolean try_again = false;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The view is not attached here because the dialog fragment attaches the returned view
            // itself.
            View view = inflater.inflate(R.layout.dialog_no_network, container, false);
            
            TextView close = (TextView)view.findViewById(R.id.close_btn);
            
            no_network_msg = (TextView)view.findViewById(R.id.no_network_msg);
            no_network_msg_retry = (TextView)view.findViewById(R.id.no_network_msg_retry);
            
            // These two lines keep exactly one of the two messages visible, selected by
            // `try_again`.
            no_network_msg.setVisibility(try_again ? View.GONE : View.VISIBLE);
            no_network_msg_retry.setVisibility(try_again ? View.VISIBLE : View.GONE);
            
            // Listeners
            close.setOnClickListener( new View.OnClickListener() {
                
                public void onClick(View v) {
                    // Closing only dismisses the dialog; no callback is reported.
                    dismiss();
                }
            });
            
            return view;
        }
        
        public void tryAgain(boolean retry) {
            try_again = retry;
        }
    }
    
    /**
     * `AlertDialog` version of the no-network prompt; title, message and button are fixed when it
     * is constructed.
     */
    public static class NewNoNetworkDialog extends AlertDialog {
        
        protected Activity mActivity;
        
        protected boolean mTryAgain;
        
        public NewNoNetworkDialog(Activity activity) {
            // Defaults to the plain message, without the retry wording.
            this(activity, false);
        }
        
        public NewNoNetworkDialog(Activity activity, boolean retry) {
            super (activity);
            mActivity = activity;
            
            mTryAgain = retry;
            
            setTitle(mActivity.getResources().getString(R.string.no_network_title));
            setIcon(android.R.drawable.ic_dialog_alert);
            
            // A retry request shows the retry message string; otherwise the plain no-network
            // message is shown.
            setMessage( (mTryAgain ? mActivity.getResources().getString(R.string.no_network_msg_retry) : mActivity.getResources().getString(R.string.no_network_msg)) );
            
            // The single neutral button just dismisses the dialog.
            setButton(BUTTON_NEUTRAL, mActivity.getResources().getString(R.string.close), new AlertDialog.OnClickListener() {			
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
        }
    }

    
    /**
     * Fragment login prompt; the login image reports through the listener, and close just
     * dismisses.
     */
    public static class LoginDialog extends BasicDialog {
        /**
         * Set through `setListener`, which `Dialogs.loginDialog` calls before showing.
         */
        protected Listener listener;
        
        protected ImageView login_btn;
        
        public interface Listener {
            void onClickLogin();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.dialog_login, container, false);
            
            TextView close = (TextView)view.findViewById(R.id.close_btn);
            login_btn = (ImageView)view.findViewById(R.id.login_btn);
            
            // Listeners
            
            login_btn.setOnClickListener( new View.OnClickListener() {
                
                public void onClick(View v) {
                    // The listener is called before `dismiss`, so it runs while the dialog is
                    // still attached.
                    listener.onClickLogin();
                    dismiss();
                }
            });
            
            // Close dismisses without telling the listener, so the caller never learns that login
            // was declined.
            close.setOnClickListener( new View.OnClickListener() {
                
                public void onClick(View v) {
                 dismiss();
                }
            });
            
            return view;
        }
        
        public void setListener(Listener ls) {
            listener = ls;
        }
    }

    
    /**
     * `AlertDialog` login prompt with Cancel and Login buttons; only Login notifies the listener.
     */
    public static class NewLoginDialog extends AlertDialog {
        public interface Listener {
            void onClickLogin();
        }
        
        protected Activity mActivity;
        protected Listener mListener;
        
        public NewLoginDialog(Activity activity, Listener lst) {
            super(activity);
            mActivity = activity;
            mListener = lst;

            setTitle(mActivity.getResources().getString(R.string.login_title));
            setIcon(android.R.drawable.ic_dialog_info);
            setMessage(mActivity.getResources().getString(R.string.login_desc)); 	
            // The cancel label comes from the `logout_cancel` string resource.
            setButton(BUTTON_NEGATIVE,  mActivity.getResources().getString(R.string.logout_cancel), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }	
            });
            setButton(BUTTON_POSITIVE,  mActivity.getResources().getString(R.string.login), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Notifies before dismissing, as the fragment version does.
                    mListener.onClickLogin();
                    dismiss();
                }   
            });
        }
    }

    /**
     * Fragment logout prompt; the logout button reports through the listener and then dismisses.
     */
    public static class LogoutDialog extends BasicDialog {
        Listener listener;
        
        public interface Listener {
            void onClickLogout();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.dialog_logout, container, false);
            
            // The only view in this layout that gets a click handler here.
            TextView logout_btn = (TextView)view.findViewById(R.id.logout_btn);
            
            // Listeners
            
            logout_btn.setOnClickListener( new View.OnClickListener() {
                
                public void onClick(View v) {
                    // Needs `setListener` to have been called before the tap.
                    listener.onClickLogout();
                    dismiss();
                }
            });
            
            return view;
        }
        
        public void setListener(Listener ls) {
            listener = ls;
        }
    }
    
    /**
     * `AlertDialog` logout prompt; the positive button reports the logout and the negative button
     * only dismisses.
     */
    public static class NewLogoutDialog extends AlertDialog {
        public interface Listener {
            void onClickLogout();
        }

        protected Activity mActivity;
        protected Listener mListener;
        
        public NewLogoutDialog(Activity activity, Listener lst) {
            super(activity);
            mActivity = activity;
            mListener = lst;

            setTitle(mActivity.getResources().getString(R.string.logout_title));
            setIcon(android.R.drawable.ic_dialog_alert);
            setMessage(mActivity.getResources().getString(R.string.logout_desc)); 	
            setButton(BUTTON_NEGATIVE,  mActivity.getResources().getString(R.string.logout_cancel), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }	
            });
            setButton(BUTTON_POSITIVE,  mActivity.getResources().getString(R.string.logout), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The listener runs before the dialog dismisses itself.
                    mListener.onClickLogout();
                    dismiss();
                }   
            });
        }
    }
    
    

}
