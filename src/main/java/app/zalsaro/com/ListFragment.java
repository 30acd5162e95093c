/*
 * Lists the people behind one analysis row of an account. newInstance stores the account, row
 * index and url in the arguments, onCreate reads them back, and each onCreateView posts index and
 * url to "<account>/getlist" and fills the list from the answer's data.list array through
 * PersonAdapter. A failing answer shows the server's own message, a network error shows a generic
 * try-again alert, and onResume reports an "<account> List" screen view.
 */
package app.zalsaro.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The people of one analysis node, fetched from "<account>/getlist" by the node's index and url. */
public class ListFragment extends Fragment {
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_INDEX = "index";
    private static final String ARG_URL = "url";
    private String mAccount;
    private int index;
    private String url;

    public static ListFragment newInstance(String account, int index, String url) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public ListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and 0, and those values are what gets posted.
        if (getArguments() != null) {
            mAccount = getArguments().getString(ARG_ACCOUNT);
            index = getArguments().getInt(ARG_INDEX);
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication application = MyApplication.getsInstance();
        Tracker tracker = application.getTracker();
        if (tracker != null) {
            tracker.setScreenName(mAccount + " List");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final ListView listView = view.findViewById(R.id.personListView);
        Map<String, String> params = new HashMap<String, String>();
        params.put("index", String.valueOf(index));
        params.put("url", url);
        // The request is sent again every time the view is built, such as on returning from the
        // back stack, and the answer fills the listView captured from that view.
        Settings.apiRequest(mAccount + "/getlist", params, new Settings.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A good answer looks like {"result":"ok","data":{"list":[...]}}; any other
                    // result is expected to carry message.text and message.button for the alert.
                    if (json.getString("result").equals("ok")) {
                        listView.setAdapter(new PersonAdapter(inflater, json.getJSONObject("data").getJSONArray("list")));
                    } else if (isAdded()) {
                        // Guarded by isAdded because getResources throws once the fragment is no
                        // longer attached to its activity.
                        Settings.showDialog(getResources().getString(R.string.alert), json.getJSONObject("message").getString("text"), json.getJSONObject("message").getString("button"));
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged: the list stays empty and no alert is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isAdded()) Settings.showDialog(getResources().getString(R.string.alert), getResources().getString(R.string.tryAgain), getResources().getString(R.string.okey));
            }
        });
        return view;
    }

    /** A row per person: name and photo. */
    private static class PersonAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final JSONArray people;

        /**
         * Keeps the given array itself, so rows read from it at draw time.
         */
        PersonAdapter(LayoutInflater inflater, JSONArray people) {
            this.inflater = inflater;
            this.people = people;
        }

        @Override
        public int getCount() {
            return people.length();
        }

        @Override
        public Object getItem(int position) {
            // optJSONObject yields null rather than throwing for an index that is out of range or
            // not an object.
            return people.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, so every field below is set again
            // for each position.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.custom_person_view, parent, false);
            JSONObject person = people.optJSONObject(position);
            ((TextView) view.findViewById(R.id.personName)).setText(person.optString("name"));
            NetworkImageView photo = view.findViewById(R.id.personPhoto);
            // The userwho drawable shows until the photo loads; optString gives "" for a missing
            // name or photo key.
            photo.setDefaultImageResId(R.drawable.userwho);
            photo.setImageUrl(person.optString("photo"), VolleySingleton.getsInstance().getImageLoader());
            return view;
        }
    }
}
