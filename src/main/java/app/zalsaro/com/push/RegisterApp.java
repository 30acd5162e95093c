/*
 * Background task that gets a GCM registration id for the given project and sends it to the
 * server's device/token endpoint. The blocking register call runs in doInBackground, off the main
 * thread. Callers create the task and call execute.
 */
package app.zalsaro.com.push;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.zalsaro.com.Settings;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegisterApp extends AsyncTask<Void, Void, String> {
    GoogleCloudMessaging gcm;
    Context ctx;
    String regid = null;
    String PROJECT_ID;
    Activity activity;

    public RegisterApp(Activity activity, Context ctx, GoogleCloudMessaging gcm, String project_id) {
        this.ctx = ctx;
        this.gcm = gcm;
        this.PROJECT_ID = project_id;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String msg = "error";
        try {
            // If the caller passed null, a new instance is taken from ctx.
            if (gcm == null) gcm = GoogleCloudMessaging.getInstance(ctx);
            regid = gcm.register(PROJECT_ID);
            new Settings(activity);
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", regid);

            Settings.apiRequest("device/token", params, new Settings.VolleyCallback() {
                @Override
                public void onSuccess(String result) {}
                @Override
                public void onError(VolleyError error) {}
            });
            // The result is the registration id, or "error" when register throws IOException, in
            // which case no token request is sent.
            msg = regid;
        } catch (IOException ex) {}
        return msg;
    }

    @Override
    protected void onPostExecute(String msg) {
        super.onPostExecute(msg);
    }
}
