/*
 * Exercises the facebook login form end to end: opening it from the prompt, a successful login,
 * the server's message for an empty password, and answers that arrive after the activity is
 * destroyed.
 */
package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginFragmentTest extends AppTest {
    private static MainActivity loginForm(MainActivity main, String username, String password) throws Exception {
        main.getSupportActionBar().setSelectedNavigationItem(1);
        // The prompt in the facebook container has its own loginButton, which opens the form.
        main.findViewById(R.id.facebookContainer).findViewById(R.id.loginButton).performClick();
        until(() -> in(main, R.id.facebookContainer) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.facebookContainer).findViewById(R.id.loginButton).performClick();
        return main;
    }

    @Test
    public void promptOpensTheFormAndALoginShowsTheAccountView() throws Exception {
        MainActivity main = loginForm(main(), "ayla", "secret");
        until(() -> in(main, R.id.facebookContainer) instanceof AccountViewFragment);
        assertEquals("true", Settings.getPref("facebookLogin"));
    }

    @Test
    public void emptyPasswordShowsTheServersMessage() throws Exception {
        loginForm(main(), "ayla", "");
        until(() -> dialogText().equals("Alert\nPlease enter your username and password.\nOK\n"));
        assertEquals("", Settings.getPref("facebookLogin"));
    }

    @Test
    public void answersAfterTheScreenIsGoneShowNoDialogAndKeepTheLogin() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (server) {
            // Both submissions go out while the server's lock is held, and the activity is
            // destroyed before any answer is handled.
            loginForm(main.get(), "ayla", "");
            ((EditText) main.get().findViewById(R.id.password)).setText("secret");
            main.get().findViewById(R.id.facebookContainer).findViewById(R.id.loginButton).performClick();
            main.pause().stop().destroy();
        }
        // The login still lands in the preferences, and settle lets the empty-password failure
        // come in too; since the fragment is detached, that failure shows no dialog.
        until(() -> Settings.getPref("facebookLogin").equals("true"));
        settle();
        assertEquals("", dialogText());
    }
}
