// Stand-in for the Facebook SDK's web dialogs (feed and requests; the pages are Facebook's and are
// not rebuilt): a plain dialog that a run completes with a result, cancels, or fails.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public final String action;
    public final Bundle parameters;
    private OnCompleteListener listener;

    WebDialog(Context context, String action, Bundle parameters) {
        super(context);
        this.action = action;
        this.parameters = parameters;
        // Here the dialog only shows its action as the title and loads no page, unlike the real
        // one, which shows Facebook's dialog page in a web view.
        setTitle(action);
    }

    /** The player finishes the dialog with this result. */
    public void completeWith(Bundle values) {
        dismiss();
        listener.onComplete(values, null);
    }

    /** The player cancels the dialog. */
    public void cancelByUser() {
        dismiss();
        listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
    }

    /** The dialog's page fails. */
    public void failWith(String message) {
        dismiss();
        listener.onComplete(null, new FacebookException(message));
    }

    public static class Builder<B extends Builder<B>> {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        @SuppressWarnings("unchecked")
        public B setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context, action, parameters);
            dialog.listener = listener;
            return dialog;
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        /**
         * The session is ignored here, while the real builder throws when the session is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, "apprequests", parameters);
        }
    }
}
