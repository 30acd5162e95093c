/*
 * Robolectric only records the intents an activity starts. So the intent SplashScreen starts after
 * its two-second wait is handed to a newly built MainActivity. show then prints each window's
 * texts, prints a newly shown dialog only once, and draws the decor view into a bitmap.
 */
package app.zalsaro.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import apiserver.ApiServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine, not a test: the stand-in API server on the port of the app's
 * api_url, then SplashScreen under Robolectric, its host here. Prints what each screen shows and
 * writes target/start-splash.png and target/start-main.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Taking the port from api_url lets the app reach this server unchanged. If api_url names
        // no port, getPort gives -1, which the server's socket address rejects.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        ApiServer server = new ApiServer(port, null);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            AppTest.until(() -> !Settings.did.isEmpty());
            show("splash", splash);
            // Two seconds lets the splash's delayed start of MainActivity come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show("main", main);
        } finally {
            // Stopping in finally frees the port even when a step above throws.
            server.stop();
        }
    }

    /**
     * Holds the last dialog printed. getLatestDialog keeps returning it, so without this the
     * splash's dialog would be printed again for main.
     */
    private static Dialog shown;

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + AppTest.texts(decor));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            shown = dialog;
            System.out.println("== dialog on " + name + "\n" + AppTest.texts(dialog.getWindow().getDecorView()));
        }
        // The decor must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
