/*
 * Splash screen that registers the device for push messages and with the server, then opens either
 * a store listing or MainActivity. onCreate builds Settings first. It starts GCM registration in
 * the background only if Play services are usable, and it always calls device/register. The
 * server's reply fills Settings.did, ads and type and decides the next screen.
 */
package app.zalsaro.com;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import app.zalsaro.com.push.RegisterApp;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Request code passed to the Play services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        new Settings(this);

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            new RegisterApp(SplashScreen.this, getApplicationContext(), gcm, Settings.gcmID).execute();
        }

        Settings.apiRequest("device/register", null, new Settings.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("Result", result);
                try {
                    JSONObject response = new JSONObject(result);
                    // On an ok result, did, ads and type are copied into Settings, and did is also
                    // saved as a preference. Any missing key throws JSONException and stops
                    // processing here.
                    if (response.getString("result").equals("ok")) {
                        Settings.did = response.getJSONObject("data").getString("did");
                        Settings.ads = response.getJSONObject("data").getBoolean("ads");
                        Settings.type = response.getJSONObject("data").getString("type");
                        Settings.setPref("did", Settings.did);
                        // The redirect value is a package name. The market scheme is tried first,
                        // and if no app can handle it, the https store page opens instead.
                        if (response.getJSONObject("data").has("redirect")) {
                            String packageName = response.getJSONObject("data").getString("redirect");
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        } else {
                            final Intent i = new Intent(SplashScreen.this, MainActivity.class);

                            // MainActivity starts after a 2000 ms delay, which keeps the splash
                            // layout visible. The Handler posts to the looper of the thread
                            // running this callback.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(i);
                                }
                            }, 2000);
                        }
                    } else {
                        // On a non-ok result, a dialog appears only when the message has text; a
                        // missing message object throws and is only logged.
                        if (response.getJSONObject("message").has("text"))
                            Settings.showDialog(getResources().getString(R.string.alert), response.getJSONObject("message").getString("text"), response.getJSONObject("message").getString("button"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or server errors show a generic try-again dialog, and no next screen is
                // opened.
                Settings.showDialog(getResources().getString(R.string.alert), getResources().getString(R.string.tryAgain), getResources().getString(R.string.okey));
            }
        });
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the resolution
     * dialog for user-recoverable errors and returns false, which skips push registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
