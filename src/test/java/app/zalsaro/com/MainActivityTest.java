/*
 * Checks the tab screen: which fragment each container starts with, that selecting a tab hides the
 * others and reports its screen view, and that the logout menu item acts only on the tab on
 * screen, even when its answer comes after the activity is gone.
 */
package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {
    @Test
    public void eachTabShowsItsAccountsContainer() throws Exception {
        login("instagram");
        MainActivity main = main();
        assertTrue(in(main, R.id.instagramContainer) instanceof AccountViewFragment);
        assertTrue(in(main, R.id.facebookContainer) instanceof AccountFragment);
        assertTrue(in(main, R.id.twitterContainer) instanceof AccountFragment);
        main.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals(View.GONE, main.findViewById(R.id.instagramContainer).getVisibility());
        // The tab titles appear in order because the texts helper reads the whole window.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Instagram\nFacebook\nTwitter\n"));
        assertTrue(texts(main.findViewById(R.id.twitterContainer)).startsWith("Twitter\nLog in to see who follows you on Twitter"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.endsWith("screenview: twitter Account")));
    }

    @Test
    public void logoutActsOnTheAccountOnScreenOnly() throws Exception {
        login("instagram");
        login("facebook");
        Settings.saveData("{}", Settings.instagramPath);
        MainActivity main = main();
        // The instagram tab is on screen by default, so only its logout is expected to run.
        shadowOf(main).clickMenuItem(R.id.logout);
        until(() -> in(main, R.id.instagramContainer) instanceof AccountFragment);
        assertEquals("false", Settings.getPref("instagramLogin"));
        // Logout is expected to delete the cache file written above as well as set the preference
        // to "false".
        assertFalse(main.getFileStreamPath(Settings.instagramPath).exists());
        // Lets any stray answer arrive before checking that facebook stayed logged in.
        settle();
        assertEquals("true", Settings.getPref("facebookLogin"));

        main.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(main).clickMenuItem(R.id.logout);
        until(() -> in(main, R.id.facebookContainer) instanceof AccountFragment);
    }

    @Test
    public void logoutAnsweredAfterTheScreenIsGoneStillLogsOut() throws Exception {
        login("instagram");
        Settings.saveData("{}", Settings.instagramPath);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The logout goes out under the server's lock and the activity is destroyed before the
        // answer is handled, yet the preference and the file are still expected to change.
        synchronized (server) {
            shadowOf(main.get()).clickMenuItem(R.id.logout);
            main.pause().stop().destroy();
        }
        until(() -> Settings.getPref("instagramLogin").equals("false"));
        assertFalse(main.get().getFileStreamPath(Settings.instagramPath).exists());
    }
}
