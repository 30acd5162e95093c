/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, of which no version is served here).
 * It hands out this install's registration token for a sender: made once, kept in the app's
 * preferences and the same on every later call. No push message is ever received.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) throws IOException {
        String token = prefs.getString(senderId, null);
        if (token == null) {
            // A random local token, while the real register blocks on a network call to Google.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(senderId, token).commit();
        }
        return token;
    }
}
