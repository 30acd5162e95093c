/*
 * Lets the user buy one of two subscriptions through in-app billing and reports each completed
 * purchase to the server. onCreate sets up the IabHelper and, once setup succeeds, queries the
 * purchases the user already owns. The buttons built in onCreateView start the purchase flow. The
 * result returns through onActivityResult into the helper, which calls mPurchaseFinishedListener,
 * and a successful purchase goes to getInvoice. mHelper is set in onCreate and shared by every
 * later step.
 */
package app.zalsaro.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.zalsaro.com.util.IabHelper;
import app.zalsaro.com.util.IabResult;
import app.zalsaro.com.util.Inventory;
import app.zalsaro.com.util.Purchase;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {
    static final String TAG = "PAYMENT";
    private IabHelper mHelper;
    /**
     * Request code passed with both purchase flows, so the result that comes back can be matched
     * in onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    private Button subsButton1;
    private Button subsButton2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings is constructed with the activity before Settings.base64 is read for the helper.
        new Settings(getActivity());
        mHelper = new IabHelper(getActivity(), Settings.base64);
        mHelper.enableDebugLogging(true);
        // Setup runs asynchronously, and the inventory query is issued only from this callback
        // after setup reports success.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isFailure()) {
                    if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = MyApplication.getsInstance().getTracker();

        // getTracker may return null, in which case the screen view is not sent.
        if(mTracker != null) {
            mTracker.setScreenName("Payment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container, false);

        subsButton1 = v.findViewById(R.id.subscription1Button);
        subsButton2 = v.findViewById(R.id.subscription2Button);

        subsButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons run the same flow and differ only in SKU; "subs" requests a
                // subscription, and the outcome reaches mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(getActivity(), Settings.subscription1_SKU, "subs", RC_REQUEST, mPurchaseFinishedListener, "");
            }
        });

        subsButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelper.launchPurchaseFlow(getActivity(), Settings.subscription2_SKU, "subs", RC_REQUEST, mPurchaseFinishedListener, "");
            }
        });

        return v;
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Failed or cancelled purchases are ignored; only a successful purchase that passes
            // the payload check is sent to the server through getInvoice.
            if (!result.isFailure()) {
                if (verifyDeveloperPayload(purchase)) getInvoice(purchase);
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (!result.isFailure()) {
                Purchase subscription1 = inventory.getPurchase(Settings.subscription1_SKU);
                boolean subscribe1 = (subscription1 != null && verifyDeveloperPayload(subscription1));
                Purchase subscription2 = inventory.getPurchase(Settings.subscription2_SKU);
                boolean subscribe2 = (subscription2 != null && verifyDeveloperPayload(subscription2));
            }
        }
    };

    /**
     * Returns true for any purchase, so the result of each caller's check depends only on whether
     * the purchase is non-null.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mHelper == null)  {
                    }
                }
            };

    /**
     * The helper takes the results it recognises; any result it does not handle is passed on to
     * the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Debug", "onActivityResult2");
        if (mHelper == null) return;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.e("Debug", "onActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void getInvoice(Purchase purchase) {
        // The fields start empty, so if reading the purchase throws, the map is still built with
        // whatever was read before the failure.
        String invoice = "", token = "", sku = "";
        try {
            invoice = purchase.getOrderId();
            token = purchase.getToken();
            sku = purchase.getSku();
        } catch (Exception e) {};

        Map<String, String> params = new HashMap<String, String>();
        params.put("invoice", invoice);
        params.put("token", token);
        params.put("sku", sku);
        // Posts the purchase to payment/save; an ok result sets Settings.type to premium, and a
        // server message is shown in a dialog whatever the result.
        Settings.apiRequest("payment/save", params, new Settings.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString("result").equals("ok")) Settings.type = "premium";
                    if (response.has("message")) {
                        Settings.showDialog(getResources().getString(R.string.alert), response.getJSONObject("message").getString("text"), response.getJSONObject("message").getString("button"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {}
        });
    }
}
