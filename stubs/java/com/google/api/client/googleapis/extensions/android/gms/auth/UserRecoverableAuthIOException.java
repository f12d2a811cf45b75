/*
 * Stand-in for UserRecoverableAuthIOException of google-api-client-android: that library and the Google
 * Play services sign-in behind it are not served to this build. Nothing here throws it.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(Intent intent) {
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent;
    }
}
