/*
 * Stand-in for the legacy Facebook SDK client (com.facebook.android.Facebook), a sign-in and
 * sharing service no registry serves. It lets the app's code run: authorize() signs in at once and
 * dialog() completes at once, each telling the listener, with no network.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

    /**
     * Only onComplete here; the real DialogListener also declares onFacebookError, onError and
     * onCancel.
     */
    public interface DialogListener {
        void onComplete(Bundle values);
    }

    private boolean sessionValid;

    public Facebook(String appId) {
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        sessionValid = true;
        listener.onComplete(new Bundle());
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onComplete(new Bundle());
    }
}
