/*
 * Shows a sign-in prompt for one of three social accounts, chosen by a key given at creation.
 * newInstance stores the key in the arguments bundle, onCreate copies it into mAccount, and
 * onCreateView reads it to set the icon, colours, texts and button style. Tapping the button puts
 * a LoginFragment for the same key into that account's container. onResume reports a screen view
 * named after the key whenever the analytics tracker is available.
 */
package app.zalsaro.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AccountFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the account name and onCreate reads it back.
     */
    private static final String ARG_ACCOUNT = "account";
    private String mAccount;
    private ImageView loginIcon;
    private TextView loginAccount;
    private TextView loginText;
    private Button loginbutton;
    /**
     * Keeps the inflated layout from onCreateView; it is package-visible, unlike the widget
     * fields.
     */
    View view;
    /**
     * Putting the key in the arguments bundle lets it survive recreation: the system restores the
     * bundle, calls the empty constructor, and onCreate reads the key again.
     */
    public static AccountFragment newInstance(String account) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }
    public AccountFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mAccount stays null.
        if (getArguments() != null) {
            mAccount = getArguments().getString(ARG_ACCOUNT);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        MyApplication application = MyApplication.getsInstance();
        Tracker tracker = application.getTracker();
        // For the key "twitter" the screen name is "twitter Account"; a null tracker means no hit
        // is sent.
        if (tracker != null) {
            tracker.setScreenName(mAccount+" Account");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_account, container, false);

        loginIcon = view.findViewById(R.id.loginIcon);
        loginAccount = view.findViewById(R.id.loginAccount);
        loginText = view.findViewById(R.id.loginText);
        loginbutton = view.findViewById(R.id.loginButton);

        // onCreateView calls equals on mAccount, so the fragment must be built through newInstance
        // with a non-null key. Any other key keeps the layout defaults and sets no click listener.
        if (mAccount.equals("instagram")) {
            loginIcon.setImageResource(R.drawable.instagram_icon);
            loginAccount.setText("Instagram");
            loginAccount.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.instagram));
            loginText.setText(getResources().getString(R.string.instagram_login_text));
            // This branch sets the background from a Drawable object, while the other two pass a
            // resource id; either way the button gets its branded background.
            loginbutton.setBackground(getResources().getDrawable(R.drawable.instagram_button));
            loginbutton.setText(getResources().getString(R.string.instagram_login_button));
            loginbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment fragment = LoginFragment.newInstance("instagram");
                    // The login screen replaces this prompt in the Instagram container. No
                    // back-stack entry is added, so pressing back does not bring the prompt back.
                    getFragmentManager().beginTransaction().replace(R.id.instagramContainer, fragment, "instagramLogin").commit();
                }
            });
        }

        if (mAccount.equals("facebook")) {
            loginIcon.setImageResource(R.drawable.facebook_icon);
            loginAccount.setText("Facebook");
            loginAccount.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.facebook));
            loginText.setText(getResources().getString(R.string.facebook_login_text));
            loginbutton.setBackgroundResource(R.drawable.facebook_button);
            loginbutton.setText(getResources().getString(R.string.facebook_login_button));
            loginbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment fragment = LoginFragment.newInstance("facebook");
                    getFragmentManager().beginTransaction().replace(R.id.facebookContainer, fragment, "facebookLogin").commit();
                }
            });
        }

        if (mAccount.equals("twitter")) {
            loginIcon.setImageResource(R.drawable.twitter_icon);
            loginAccount.setText("Twitter");
            loginAccount.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.twitter));
            loginText.setText(getResources().getString(R.string.twitter_login_text));
            loginbutton.setBackgroundResource(R.drawable.twitter_button);
            loginbutton.setText(getResources().getString(R.string.twitter_login_button));
            loginbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment fragment = LoginFragment.newInstance("twitter");
                    getFragmentManager().beginTransaction().replace(R.id.twitterContainer, fragment, "twitterLogin").commit();
                }
            });
        }
        return view;
    }
}
