/*
 * Submits one account's username and password to "<account>/login" and swaps itself for that
 * account's view when the server answers ok. The account comes from the arguments set by
 * newInstance. The click handler reads the fields at click time and posts them, with the device
 * id, through Settings.apiRequest, whose callback may run after the fragment is already gone.
 * Screen views are reported as "<account> Login".
 */
package app.zalsaro.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form of one account. A successful "<account>/login" marks the account logged in and puts
 * the account view into the account's container.
 */
public class LoginFragment extends Fragment {
    private static final String ARG_ACCOUNT = "account";
    private String mAccount;

    public static LoginFragment newInstance(String account) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points Settings at this fragment's activity, so the alerts below are built on it, and
        // reloads the device id from the preferences.
        new Settings(getActivity());
        if (getArguments() != null) {
            mAccount = getArguments().getString(ARG_ACCOUNT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication application = MyApplication.getsInstance();
        Tracker tracker = application.getTracker();
        if (tracker != null) {
            tracker.setScreenName(mAccount + " Login");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        final EditText username = view.findViewById(R.id.username);
        final EditText password = view.findViewById(R.id.password);
        Button loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username.getText().toString());
                params.put("password", password.getText().toString());
                Settings.apiRequest(mAccount + "/login", params, new Settings.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("result").equals("ok")) {
                                // The login is saved before the isAdded check, so an answer
                                // arriving after the screen has closed still leaves the account
                                // logged in for the next launch.
                                Settings.setPref(mAccount + "Login", "true");
                                if (!isAdded()) return;
                                AccountViewFragment fragment = AccountViewFragment.newInstance(mAccount);
                                // getId is the container this fragment sits in, so the account
                                // view takes its place in the same tab under the tag "view".
                                getFragmentManager().beginTransaction().replace(getId(), fragment, "view").commit();
                            } else if (isAdded()) {
                                // message.text and message.button come from the server, so its own
                                // wording, such as its prompt for an empty password, is shown as
                                // is.
                                Settings.showDialog(getResources().getString(R.string.alert), json.getJSONObject("message").getString("text"), json.getJSONObject("message").getString("button"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network failure shows the fixed try-again alert, and only while
                        // attached, since getResources needs the host.
                        if (isAdded()) Settings.showDialog(getResources().getString(R.string.alert), getResources().getString(R.string.tryAgain), getResources().getString(R.string.okey));
                    }
                });
            }
        });
        return view;
    }
}
