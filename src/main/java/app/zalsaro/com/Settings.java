/*
 * Holds app-wide state in static fields shared by every screen. Each new Settings(context)
 * replaces the shared context, fills apiUrl once from resources and reloads the device id.
 * apiRequest then posts through the shared Volley queue, and the preference, dialog and file
 * helpers all work through that last context, so a constructor call must come before any of them.
 */
package app.zalsaro.com;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings and helpers: the API address, the device's registration, preferences, the
 * cached account files and alerts. The context given last to the constructor is used by all.
 */
public class Settings {
    /** Push sender id handed to GoogleCloudMessaging.register. */
    public static String gcmID = "zalsaro-push";
    /** The Play console's licence key for in-app billing; none is set in this build. */
    public static String base64 = "";
    public static String subscription1_SKU = "subscription1";
    public static String subscription2_SKU = "subscription2";
    /** Cache files in the app's files folder, one per account. */
    public static String instagramPath = "instagram.json";
    public static String facebookPath = "facebook.json";
    public static String twitterPath = "twitter.json";
    /** The API address; read from the api_url string resource unless set before. */
    public static String apiUrl;
    /**
     * The device id sent with every request; each constructor call reloads it from the "did"
     * preference.
     */
    public static String did = "";
    public static boolean ads = true;
    public static String type = "free";
    /**
     * Static, so it holds whichever activity or application was passed last until the next call.
     */
    private static Context context;

    public Settings(Context context) {
        Settings.context = context;
        if (apiUrl == null) apiUrl = context.getString(R.string.api_url);
        did = getPref("did");
    }

    public interface VolleyCallback {
        void onSuccess(String result);
        void onError(VolleyError error);
    }

    /** Posts params (may be null) and the device id to the API address + method. */
    public static void apiRequest(String method, Map<String, String> params, final VolleyCallback callback) {
        // Copies the params so the caller's map is left untouched; a "did" key from the caller is
        // overwritten.
        final Map<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        form.put("did", did);
        // apiUrl and method are joined with no separator, so for a method like "instagram/login"
        // apiUrl must already end with a slash.
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl + method, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        VolleySingleton.getsInstance().getRequestQueue().add(request);
    }

    public static void setPref(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPref right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPref(String key) {
        // A missing key reads as "", which callers compare with equals without a null check.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void showDialog(String title, String text, String button) {
        // Built on the shared context, which must be an activity for the dialog to show.
        new AlertDialog.Builder(context).setTitle(title).setMessage(text)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void saveData(String data, String path) {
        // MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or "" when there is none. */
    public static String getData(String path) {
        try (FileInputStream in = context.openFileInput(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it reads as "", the
            // same as an empty file.
            return "";
        }
    }
}
