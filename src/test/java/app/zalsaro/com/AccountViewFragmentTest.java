/*
 * Drives the main screen's instagram tab against the API server. It covers the login and
 * processing states, the cached analysis rows, blurred versus unblurred photos, a failing logout,
 * and what tapping a row opens for free and premium users. The helpers wait for the three analysis
 * rows and click a row by building it through the adapter.
 */
package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountViewFragmentTest extends AppTest {
    /** The main screen once its instagram rows are listed. */
    private static MainActivity rows(MainActivity main) throws Exception {
        // An adapter alone is not enough; the wait also needs all three rows.
        until(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 3);
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.instagramContainer).findViewById(R.id.accountListView);
    }

    private static void click(MainActivity main, int row) {
        // The row is built fresh through the adapter rather than taken from the screen, then
        // clicked, and the looper is idled so whatever the click posted runs.
        list(main).getAdapter().getView(row, null, list(main)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusesLoginProcessRefreshAndCache() throws Exception {
        // The preference says logged in but the server has no login yet, so the first screen is
        // expected to fall back to the login form.
        Settings.setPref("instagramLogin", "true");
        MainActivity first = main();
        until(() -> in(first, R.id.instagramContainer) instanceof LoginFragment);
        login("instagram");
        MainActivity processing = main();
        until(() -> processing.findViewById(R.id.processTv).getVisibility() == View.VISIBLE);
        assertTrue(texts(processing.findViewById(R.id.processTv)).startsWith("Your instagram account is being analysed."));
        assertEquals(View.INVISIBLE, list(processing).getVisibility());
        rows(main());
        assertTrue(Settings.getData(Settings.instagramPath).contains("\"status\":\"refresh\""));
        MainActivity cached = rows(main());
        // Dropping the all-digit lines leaves only the titles, so "Followers who don't follow you
        // back\n7\n" becomes the title line alone; the next check instead drops every line
        // starting with a non-digit, leaving the counts.
        assertEquals("Followers who don't follow you back\nPeople you follow who don't follow you\nFollowers you lost this week\n", texts(list(cached)).replaceAll("\\d+\n", ""));
        assertEquals("7\n3\n0\n", texts(list(cached)).replaceAll("(?m)^\\D.*\n", ""));
    }

    /** The first photo of the first row. */
    private static Bitmap photo(MainActivity main) {
        return ((BitmapDrawable) ((BlurredNetworkImageView) list(main).getChildAt(0).findViewById(R.id.image1)).getDrawable()).getBitmap();
    }

    @Test
    public void photosAreBlurredUnlessPremium() throws Exception {
        login("instagram");
        post("instagram/getdata", null);
        MainActivity free = rows(main());
        Bitmap userwho = BitmapFactory.decodeResource(free.getResources(), R.drawable.userwho);
        // Waits until the first photo is no longer the userwho placeholder, meaning the network
        // photo has arrived.
        until(() -> list(free).getChildCount() > 0 && !userwho.sameAs(photo(free)));
        // Volley scales the photo to the 40 px view.
        Bitmap loaded = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(getClass().getResourceAsStream("/apiserver/photo.png")), 40, 40, true);
        assertFalse(loaded.sameAs(photo(free)));
        // Set before the next screen is built, which is then expected to show photos exactly as
        // loaded.
        Settings.type = "premium";
        MainActivity premium = rows(main());
        until(() -> list(premium).getChildCount() > 0 && !userwho.sameAs(photo(premium)));
        assertTrue(loaded.sameAs(photo(premium)));
    }

    @Test
    public void failedLogoutShowsTryAgain() throws Exception {
        login("instagram");
        MainActivity main = main();
        // With the server gone the logout request fails, so the generic alert shows and the login
        // preference is kept.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.logout);
        until(() -> dialogText().equals("Alert\nSomething went wrong. Please try again.\nOK\n"));
        assertEquals("true", Settings.getPref("instagramLogin"));
    }

    @Test
    public void premiumRowOpensItsPeopleAndBackReturns() throws Exception {
        login("instagram");
        post("instagram/getdata", null);
        Settings.type = "premium";
        MainActivity main = rows(main());
        click(main, 1);
        ListView people = main.findViewById(R.id.personListView);
        until(() -> people.getChildCount() == 3);
        assertEquals("Hakan Ozturk\nIrem Kilic\nKaan Dogan\n", texts(people));
        main.onBackPressed();
        rows(main);
        click(main, 2);
        assertEquals("Alert\nNo data found.\nOK\n", dialogText());
        post("instagram/logout", null);
        // The server's lock is held across the click and the back press, and settle then lets the
        // late answers be handled; the test only needs this to pass without an exception.
        synchronized (server) {
            click(main, 1);
            main.onBackPressed();
        }
        settle();
    }

    @Test
    public void freeRowOpensPayment() throws Exception {
        login("instagram");
        post("instagram/getdata", null);
        MainActivity main = rows(main());
        click(main, 1);
        assertTrue(in(main, R.id.instagramContainer) instanceof PaymentFragment);
        main.onBackPressed();
        rows(main);
    }
}
