/*
 * Base for the app tests. Before each test it starts an API server, points Settings at it and
 * fixes the device id and the free plan, and it stops the server afterwards. The static helpers
 * build a resumed MainActivity, wait on conditions while running the main looper, read on-screen
 * text and post straight to the server through Settings.apiRequest.
 */
package app.zalsaro.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs the app against its own stand-in API server, as device "device-1". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, null);
        // Built on the application first so the preference calls below have a context; apiUrl is
        // assigned afterwards because the constructor keeps an apiUrl that is already set.
        new Settings(RuntimeEnvironment.getApplication());
        Settings.apiUrl = server.url();
        Settings.type = "free";
        // Both are set: the preference so that later new Settings calls, which reload did from it,
        // keep the id, and the field for requests sent before such a call.
        Settings.setPref("did", "device-1");
        Settings.did = "device-1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock kept near real time, until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Volley delivers its answers through the main looper, so the looper must run for
            // callbacks to fire; each round advances it 20 ms and then sleeps 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** Gives answers still on their way 300 ms to come in, then runs the main looper once. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        until(() -> true);
    }

    /** The texts a view shows, one a line. */
    static String texts(View view) {
        // Hidden views and their children give nothing; any TextView, buttons included, gives its
        // text and a newline, and groups are walked depth first.
        if (!view.isShown()) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    static String dialogText() {
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment in(AppCompatActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Logs the device in to the account on the server, and the app's pref with it. */
    static void login(String account) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("username", "ayla");
        params.put("password", "secret");
        post(account + "/login", params);
        // The server login and the preference are separate, and the app decides what to show from
        // the preference.
        Settings.setPref(account + "Login", "true");
    }

    /** Posts through the app's own Settings.apiRequest and waits for the answer. */
    static void post(String method, Map<String, String> params) throws InterruptedException {
        final AtomicBoolean answered = new AtomicBoolean();
        Settings.apiRequest(method, params, new Settings.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                answered.set(true);
            }

            @Override
            public void onError(VolleyError error) {
                // An error fails the test, because the AssertionError is thrown on the main looper
                // while until is running it.
                throw new AssertionError(error);
            }
        });
        until(answered::get);
    }
}
