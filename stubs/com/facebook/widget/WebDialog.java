// Stand-in for the Facebook Android SDK 3 (no network): the feed and requests dialogs, as a plain AlertDialog.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Graph;
import com.facebook.Session;

public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class BuilderBase {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private final boolean feed;
        private OnCompleteListener listener;

        /**
         * A null or unopened session is not rejected here, unlike the SDK builder, which throws a
         * FacebookException; this stub reports it to the listener on show.
         */
        BuilderBase(Context context, Session session, Bundle params, boolean feed) {
            this.context = context;
            this.session = session;
            this.params = params;
            this.feed = feed;
        }

        public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, params, listener, feed);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase {
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, true);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, false);
        }
    }

    private final Session session;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Session session, Bundle params, OnCompleteListener listener, boolean feed) {
        super(context);
        this.session = session;
        this.listener = listener;
        final Bundle kept = params != null ? params : new Bundle();
        StringBuilder text = new StringBuilder();
        for (String key : kept.keySet()) {
            text.append(key).append(": ").append(kept.get(key)).append('\n');
        }
        setTitle(feed ? "Share" : "Send a request");
        setMessage(text.toString().trim());
        setButton(BUTTON_POSITIVE, feed ? "Post" : "Send", (dialog, which) -> {
            Bundle values = new Bundle();
            values.putString(feed ? "post_id" : "request", Graph.keep(feed ? "me/feed" : "me/apprequests", kept));
            answer(values, null);
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> answer(new Bundle(), null));
        setOnCancelListener(dialog -> answer(null, new FacebookOperationCanceledException("The dialog was closed")));
    }

    /** Without an open session the listener gets a FacebookException, posted on the main looper. */
    @Override
    public void show() {
        if (session == null || !session.isOpened()) {
            new Handler(Looper.getMainLooper()).post(() -> answer(null, new FacebookException("No open session")));
            return;
        }
        super.show();
    }

    private void answer(Bundle values, FacebookException error) {
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }
}
