/*
 * Checks that PaymentFragment saves nothing when a purchase flow fails, and that once
 * IabHelper.approveNextPurchase lets a flow through, the purchase is posted: ApiServer records the
 * sku for device-1, the device turns premium and the server's thank-you message is shown.
 */
package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.zalsaro.com.util.IabHelper;

import java.time.Duration;

import org.junit.Test;

public class PaymentFragmentTest extends AppTest {
    @Test
    public void onlyAFinishedPurchaseIsSavedAndMakesThePremiumType() throws Exception {
        MainActivity main = main();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.instagramContainer, new PaymentFragment()).commitNow();
        main.findViewById(R.id.subscription1Button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ApiServer adds a device for any method posted to it, so an empty map shows that the
        // failed flow posted nothing.
        assertTrue(server.devices.isEmpty());
        assertEquals("free", Settings.type);

        IabHelper.approveNextPurchase();
        main.findViewById(R.id.subscription2Button).performClick();
        until(() -> Settings.type.equals("premium"));
        assertEquals("premium", server.devices.get("device-1").type);
        assertTrue(server.devices.get("device-1").purchases.containsValue(Settings.subscription2_SKU));
        assertEquals("Alert\nThank you, your subscription is active.\nOK\n", dialogText());
    }
}
