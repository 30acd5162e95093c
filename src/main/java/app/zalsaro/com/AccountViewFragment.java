/*
 * Loads and shows the stored statistics for one social account, chosen by a key given at creation.
 * onCreateView sends the account's "getdata" request, and the callback does one of four things. It
 * swaps in a LoginFragment, or shows a "process" message. Otherwise it builds Node rows from a
 * fresh or cached response and shows them through NodeAdapter. Tapping a row calls clickEvent,
 * which opens a ListFragment for premium users and a PaymentFragment for everyone else. The
 * options menu offers logout, which calls the account's logout endpoint and puts AccountFragment
 * back in the account's container.
 */
package app.zalsaro.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountViewFragment extends Fragment {

    /**
     * Bundle key for the account name; it is separate from the key AccountFragment uses, and only
     * this class's newInstance and onCreate use it.
     */
    private static final String ARG_ACCOUNT = "param1";
    private String mAccount;
    /**
     * Image loader taken from VolleySingleton and passed to every BlurredNetworkImageView in
     * setImg.
     */
    private ImageLoader imageLoader = VolleySingleton.getsInstance().getImageLoader();
    private ListView listView;
    ProgressDialog dialog;
    /**
     * Rows behind the list. The field outlives a view recreation, so onCreateView clears it before
     * loading again.
     */
    List<Node> nodes = new ArrayList<>();

    public static AccountViewFragment newInstance(String account) {
        AccountViewFragment fragment = new AccountViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }
    public AccountViewFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is what adds the logout item.
        setHasOptionsMenu(true);
        // The new Settings instance is not kept; it is built only for what its constructor does,
        // before this fragment makes any Settings call.
        new Settings(getActivity());
        if (getArguments() != null) {
            mAccount = getArguments().getString(ARG_ACCOUNT);
        }
    }
    @Override
    public void onResume(){
        super.onResume();

        MyApplication application = MyApplication.getsInstance();
        Tracker tracker = application.getTracker();
        if (tracker != null) {
            tracker.setScreenName(mAccount+" View Account");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_view, container, false);
        listView = view.findViewById(R.id.accountListView);
        // Not cancelable, so the dialog stays until one of the request callbacks dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        // Without this, going back to a fragment whose view is rebuilt would add every row a
        // second time.
        nodes.clear();
        if (mAccount.equals("instagram")) {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            // The request runs in the background; onSuccess or onError later dismisses the dialog
            // shown above.
            Settings.apiRequest("instagram/getdata", null, new Settings.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Expects "result", and when it equals "ok", a "data" object with a
                        // "status"; otherwise it expects a "message" object with "text".
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("ok")) {
                            // Status "login" means the account needs signing in again, so a
                            // LoginFragment replaces this view in the Instagram container.
                            if (json.getJSONObject("data").getString("status").equals("login")) {
                                LoginFragment loginFragment = LoginFragment.newInstance("instagram");
                                getFragmentManager().beginTransaction().replace(R.id.instagramContainer, loginFragment, "").commit();
                            }else {
                                // This local JSONObject hides the nodes field, which is why the
                                // row list is reached below as AccountViewFragment.this.nodes.
                                JSONObject nodes = null;
                                if (json.getJSONObject("data").getString("status").equals("refresh")) {
                                    // Status "refresh" carries new data: the raw response is
                                    // written to the Instagram cache path and then parsed as the
                                    // source of the rows.
                                    Settings.saveData(result, Settings.instagramPath);
                                    nodes = new JSONObject(result);
                                }else if (json.getJSONObject("data").getString("status").equals("process")) {
                                    // Status "process" shows the server's text in place of the
                                    // list. It dismisses the dialog itself because the return
                                    // skips the dismiss at the end of onSuccess.
                                    listView.setVisibility(View.INVISIBLE);
                                    TextView processTv = view.findViewById(R.id.processTv);
                                    processTv.setText(json.getJSONObject("data").getJSONObject("message").getString("text"));
                                    processTv.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    return;
                                }else {
                                    // Any other status reuses the response last saved by a
                                    // "refresh". A read or parse failure here is swallowed, so
                                    // nodes stays null.
                                    try {
                                        nodes = new JSONObject(Settings.getData(Settings.instagramPath));
                                    }catch (Exception e) {}
                                }
                                try {
                                    // Each element of data.nodes becomes one Node, using its
                                    // position as the index, plus its title, five photo URLs, its
                                    // count string and an optional url.
                                    JSONArray nodesArray = nodes.getJSONObject("data").getJSONArray("nodes");
                                    for (int i = 0; i < nodesArray.length(); i++) {
                                        JSONObject currentNode = (JSONObject) nodesArray.get(i);
                                        String title    = currentNode.getString("title");
                                        String count    = currentNode.getString("count");
                                        String url      = "";
                                        // A node without "url" gets an empty string as its next
                                        // URL.
                                        if (currentNode.has("url")) {
                                            url = currentNode.getString("url");
                                        }
                                        JSONArray listArray = currentNode.getJSONArray("liste");
                                        List<String> imgList = new ArrayList<String>();
                                        // imgList always ends up with exactly five entries, which
                                        // getView relies on. If "liste" holds three items, the
                                        // list is [p0, p1, p2, "", ""], because indexes 3 and 4
                                        // throw and fall back to "".
                                        for (int j = 0; j < 5; j++) {
                                            try {
                                                imgList.add(((JSONObject) listArray.get(j)).getString("photo"));
                                            }catch (Exception e) {
                                                imgList.add("");
                                            }
                                        }
                                        // The loop index i is stored as the node's index, and
                                        // clickEvent later passes it to ListFragment.
                                        AccountViewFragment.this.nodes.add(new Node(i,title,imgList,count,url));
                                        // A new adapter is set for every node added, so after the
                                        // last one the list shows all parsed nodes.
                                        NodeAdapter adapter = new NodeAdapter(AccountViewFragment.this.nodes);
                                        listView.setAdapter(adapter);
                                    }

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }else {
                            // A result other than "ok" shows the server's message text in an
                            // alert, with the standard OK label.
                            Settings.showDialog(getResources().getString(R.string.alert),json.getJSONObject("message").getString("text"),getResources().getString(R.string.okey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
                @Override
                public void onError(VolleyError error) {
                    // On a network error the dialog is only dismissed; the list stays empty and no
                    // message is shown.
                    dialog.dismiss();
                }
            });
        }
        // Same flow as Instagram, using facebookPath and the Facebook container.
        if (mAccount.equals("facebook")) {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            Settings.apiRequest("facebook/getdata", null, new Settings.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("ok")) {
                            if (json.getJSONObject("data").getString("status").equals("login")) {
                                LoginFragment loginFragment = LoginFragment.newInstance("facebook");
                                getFragmentManager().beginTransaction().replace(R.id.facebookContainer, loginFragment, "").commit();
                            }else {
                                JSONObject nodes = null;
                                if (json.getJSONObject("data").getString("status").equals("refresh")) {
                                    Settings.saveData(result, Settings.facebookPath);
                                    nodes = new JSONObject(result);
                                }else if (json.getJSONObject("data").getString("status").equals("process")) {
                                    listView.setVisibility(View.INVISIBLE);
                                    TextView processTv = view.findViewById(R.id.processTv);
                                    processTv.setText(json.getJSONObject("data").getJSONObject("message").getString("text"));
                                    processTv.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    return;
                                }else {
                                    nodes = new JSONObject(Settings.getData(Settings.facebookPath));
                                }
                                try {
                                    JSONArray nodesArray = nodes.getJSONObject("data").getJSONArray("nodes");
                                    for (int i = 0; i < nodesArray.length(); i++) {
                                        JSONObject currentNode = (JSONObject) nodesArray.get(i);
                                        String title    = currentNode.getString("title");
                                        String count    = currentNode.getString("count");
                                        String url      = "";
                                        if (currentNode.has("url")) {
                                            url = currentNode.getString("url");
                                        }
                                        JSONArray listArray = currentNode.getJSONArray("liste");
                                        List<String> imgList = new ArrayList<String>();
                                        for (int j = 0; j < 5; j++) {
                                            try {
                                                imgList.add(((JSONObject) listArray.get(j)).getString("photo"));
                                            }catch (Exception e) {
                                                imgList.add("");
                                            }
                                        }
                                        AccountViewFragment.this.nodes.add(new Node(i,title,imgList,count,url));
                                        NodeAdapter adapter = new NodeAdapter(AccountViewFragment.this.nodes);
                                        listView.setAdapter(adapter);
                                    }

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            Settings.showDialog(getResources().getString(R.string.alert),json.getJSONObject("message").getString("text"),getResources().getString(R.string.okey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
                @Override
                public void onError(VolleyError error) {
                    dialog.dismiss();
                }
            });
        }
        // Twitter follows the same steps with twitterPath and the Twitter container.
        if (mAccount.equals("twitter")) {
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            Settings.apiRequest("twitter/getdata", null, new Settings.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("ok")) {
                            if (json.getJSONObject("data").getString("status").equals("login")) {
                                LoginFragment loginFragment = LoginFragment.newInstance("twitter");
                                getFragmentManager().beginTransaction().replace(R.id.twitterContainer, loginFragment, "").commit();
                            }else {
                                JSONObject nodes = null;
                                if (json.getJSONObject("data").getString("status").equals("refresh")) {
                                    Settings.saveData(result, Settings.twitterPath);
                                    nodes = new JSONObject(result);
                                }else if (json.getJSONObject("data").getString("status").equals("process")) {
                                    listView.setVisibility(View.INVISIBLE);
                                    TextView processTv = view.findViewById(R.id.processTv);
                                    processTv.setText(json.getJSONObject("data").getJSONObject("message").getString("text"));
                                    processTv.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    return;
                                }else {
                                    nodes = new JSONObject(Settings.getData(Settings.twitterPath));
                                }
                                try {
                                    JSONArray nodesArray = nodes.getJSONObject("data").getJSONArray("nodes");
                                    for (int i = 0; i < nodesArray.length(); i++) {
                                        JSONObject currentNode = (JSONObject) nodesArray.get(i);
                                        String title    = currentNode.getString("title");
                                        String count    = currentNode.getString("count");
                                        String url      = "";
                                        if (currentNode.has("url")) {
                                            url = currentNode.getString("url");
                                        }
                                        JSONArray listArray = currentNode.getJSONArray("liste");
                                        List<String> imgList = new ArrayList<String>();
                                        for (int j = 0; j < 5; j++) {
                                            try {
                                                imgList.add(((JSONObject) listArray.get(j)).getString("photo"));
                                            }catch (Exception e) {
                                                imgList.add("");
                                            }
                                        }
                                        AccountViewFragment.this.nodes.add(new Node(i,title,imgList,count,url));
                                        NodeAdapter adapter = new NodeAdapter(AccountViewFragment.this.nodes);
                                        listView.setAdapter(adapter);
                                    }

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            Settings.showDialog(getResources().getString(R.string.alert),json.getJSONObject("message").getString("text"),getResources().getString(R.string.okey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
                @Override
                public void onError(VolleyError error) {
                    dialog.dismiss();
                }
            });
        }
        return view;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu holding the logout item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.account_view_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout uses the account this fragment was created with; every item still goes on to the
        // superclass.
        if (item.getItemId() == R.id.logout) {
            logout(mAccount);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the default placeholder on the view and loads url through the shared loader. Only for
     * premium users is the blur turned off; for any other type setBlur is not called, so the view
     * keeps its own blur setting.
     */
    public void setImg(BlurredNetworkImageView img, String url) {
        img.setDefaultImageResId(R.drawable.userwho);
        img.setImageUrl(url, imageLoader);
        if (Settings.type.equals("premium")) {
            img.setBlur(false);
        }

    }
    /**
     * The account key builds the endpoint and preference names; for "facebook" they are
     * "facebook/logout" and "facebookLogin", with facebookPath and facebookContainer. An unknown
     * key leaves path null and container 0.
     */
    public void logout(final String account) {
        String method = account+"/logout";
        final String pref = account+"Login";
        String p = null;
        int c = 0;
        if (account.equals("instagram")) {
            p = Settings.instagramPath;
            c = R.id.instagramContainer;
        }
        if (account.equals("facebook")) {
            p = Settings.facebookPath;
            c = R.id.facebookContainer;
        }
        if (account.equals("twitter")) {
            p = Settings.twitterPath;
            c = R.id.twitterContainer;
        }
        final int container = c;
        final String path = p;
        // The application context is taken before the request so the callback can delete the cache
        // file even if the fragment has been detached by then.
        final Context context = getActivity().getApplicationContext();
        Settings.apiRequest(method, null, new Settings.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("result").equals("ok")) {
                        // On success the login flag is set to "false", the cached data file is
                        // deleted, and the login prompt replaces this view if it is still attached.
                        Settings.setPref(pref,"false");
                        context.deleteFile(path);
                        if (!isAdded()) return;
                        AccountFragment fragment = AccountFragment.newInstance(account);
                        getFragmentManager().beginTransaction().replace(container, fragment, "login").commit();
                    }else {
                        // The dialog is only shown while attached and when message has "text". It
                        // also reads "button", and a missing key ends in the logged JSONException.
                        if (isAdded() && json.getJSONObject("message").has("text")) {
                            Settings.showDialog(getResources().getString(R.string.alert),json.getJSONObject("message").getString("text"),json.getJSONObject("message").getString("button"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onError(VolleyError error) {
                // A failed request shows the try-again alert, but only while the fragment is still
                // attached.
                if (isAdded()) Settings.showDialog(getResources().getString(R.string.alert),getResources().getString(R.string.tryAgain),getResources().getString(R.string.okey));
            }
        });
    }

    /**
     * Adapter that draws each Node as a title, five thumbnail images and a count, and sends taps
     * to clickEvent.
     */
    private class NodeAdapter extends BaseAdapter {

        private LayoutInflater inflater =
                (LayoutInflater) AccountViewFragment.this.getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private List<Node> nodeList;

        public NodeAdapter(List<Node> nodeList) {
            this.nodeList = nodeList;
        }

        @Override
        public int getCount() {
            return nodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return nodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, matching each Node's index as parsed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so every call inflates a new row, with no parent.
            View view = inflater.inflate(R.layout.custom_node_view, null);

            TextView titleTv;
            BlurredNetworkImageView img1,img2,img3,img4,img5;
            TextView count;

            titleTv = view.findViewById(R.id.nodeTitle);
            img1 = view.findViewById(R.id.image1);
            img2 = view.findViewById(R.id.image2);
            img3 = view.findViewById(R.id.image3);
            img4 = view.findViewById(R.id.image4);
            img5 = view.findViewById(R.id.image5);
            count = view.findViewById(R.id.count);


            final Node currentNode = nodeList.get(position);

            titleTv.setText(currentNode.title);

            // Reads indexes 0 to 4, which is safe only because parsing always fills imgList with
            // five entries.
            setImg(img1,currentNode.imgList.get(0));
            setImg(img2,currentNode.imgList.get(1));
            setImg(img3,currentNode.imgList.get(2));
            setImg(img4,currentNode.imgList.get(3));
            setImg(img5,currentNode.imgList.get(4));
            count.setText(currentNode.count);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                clickEvent(currentNode);
                }
            });
            return view;
        }
    }
    /**
     * Picks the container for the current account, leaving 0 for an unknown key. Premium users
     * with a non-zero count open the node's list, and every non-premium user is sent to the
     * payment screen.
     */
    public void clickEvent(Node currentNode) {
        int container = 0;
        if (mAccount.equals("instagram")) {
            container = R.id.instagramContainer;
        }
        if (mAccount.equals("facebook")) {
            container = R.id.facebookContainer;
        }
        if (mAccount.equals("twitter")) {
            container = R.id.twitterContainer;
        }
        if (Settings.type.equals("premium")) {
            // The ListFragment gets the account, the node's index and its next URL; it is built
            // even when the count check below stops it from being shown.
            ListFragment fragment = ListFragment.newInstance(mAccount, currentNode.index,currentNode.nextUrl);
            // The count is compared as text, so only the exact string "0" counts as empty.
            if (currentNode.count.equals("0")) {
                Settings.showDialog(getResources().getString(R.string.alert),getResources().getString(R.string.noDataFound),getResources().getString(R.string.okey));
            }else {
                // Added to the back stack, so pressing back returns to this overview.
                getFragmentManager().beginTransaction().replace(container, fragment, "list").addToBackStack(null).commit();
            }
        }else {
            // The payment screen is also added to the back stack, so back returns here.
            PaymentFragment fragment = new PaymentFragment();
            getFragmentManager().beginTransaction().replace(container, fragment, "payment").addToBackStack(null).commit();
        }

    }
}
