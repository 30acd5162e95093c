/*
 * Runs SplashScreen against ApiServer and checks where each register answer leads. A new did is
 * stored and MainActivity opens after two seconds, and a stored did is sent back. Error answers
 * and a failed request show their messages in a dialog, a redirect opens the store page, and
 * RegisterApp posts the GCM token.
 */
package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.zalsaro.com.push.RegisterApp;
import apiserver.ApiServer;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTest {
    private static Activity splash() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    @Test
    public void firstStartRegistersSkipsPushWithoutPlayServicesAndOpensMainAfterTwoSeconds() throws Exception {
        // An empty stored did makes this a first start, so ApiServer makes up a new did.
        Settings.setPref("did", "");
        Activity splash = splash();
        assertTrue(dialogText().contains("Google Play services"));
        until(() -> !Settings.did.isEmpty());
        assertEquals(Settings.did, Settings.getPref("did"));
        assertEquals("free", Settings.type);
        // Nothing has started at 1900 ms and something has after 100 ms more, which pins
        // MainActivity's start at two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.devices.get(Settings.did).token);
    }

    @Test
    public void secondStartSendsTheStoredDidBack() throws Exception {
        // Blanking the type lets the wait below tell when the register answer has set it.
        Settings.type = "";
        splash();
        until(() -> Settings.type.equals("free"));
        assertEquals("device-1", Settings.did);
        assertEquals(1, server.devices.size());
    }

    @Test
    public void errorAnswerAndFailedRequestShowTheirMessages() throws Exception {
        // The path v0/device/register has three parts, so ApiServer finds no account and answers
        // Unknown method.
        Settings.apiUrl = server.url() + "v0/";
        splash();
        until(() -> dialogText().equals("Alert\nUnknown method v0/device/register.\nOK\n"));
        // With the server stopped, the request itself fails, which gives the app's generic
        // message.
        server.stop();
        splash();
        until(() -> dialogText().equals("Alert\nSomething went wrong. Please try again.\nOK\n"));
    }

    @Test
    public void redirectOpensTheStorePageInsteadOfMain() throws Exception {
        server.stop();
        // Port 0 takes a free port, and the redirect package then goes into every register answer.
        server = new ApiServer(0, "app.zalsaro.other");
        Settings.apiUrl = server.url();
        Activity splash = splash();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=app.zalsaro.other", store.getDataString());
        // After the store page opens, MainActivity's two-second start must not follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void registerAppPostsThePushToken() throws Exception {
        Activity splash = splash();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(splash);
        new RegisterApp(splash, splash.getApplicationContext(), gcm, Settings.gcmID).execute();
        until(() -> server.devices.containsKey("device-1") && server.devices.get("device-1").token != null);
        // register keeps one token per sender, so asking again returns the token RegisterApp
        // posted.
        assertEquals(gcm.register(Settings.gcmID), server.devices.get("device-1").token);
    }
}
