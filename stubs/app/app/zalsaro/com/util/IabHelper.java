/*
 * Stand-in for the in-app billing helper; the billing service itself is not rebuilt. It answers
 * unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends in a failure.
 * Only a test's own call to approveNextPurchase lets the next purchase flow go through, with a
 * Purchase for the sku asked for.
 */
package app.zalsaro.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static boolean nextPurchaseApproved;
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored here. The real helper keeps them to reach billing and to verify
     * purchases.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow ends paid. */
    public static void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup succeeds at once here. The real helper first binds the billing service, and that
        // can fail.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (debugLog) Log.d("IabHelper", "Launching purchase flow for " + sku + " (" + itemType + ")");
        if (!nextPurchaseApproved) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
            return;
        }
        nextPurchaseApproved = false;
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
                new Purchase(sku, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), extraData));
    }

    /** The stand-in's flows end at once, so no activity result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The real helper returns true for its own request code.
        return false;
    }
}
