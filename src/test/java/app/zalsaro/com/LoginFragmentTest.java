package app.zalsaro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class LoginFragmentTest extends AppTest {
    private static MainActivity loginForm(String username, String password) throws Exception {
        MainActivity main = main();
        main.getSupportActionBar().setSelectedNavigationItem(1);
        main.findViewById(R.id.facebookContainer).findViewById(R.id.loginButton).performClick();
        until(() -> in(main, R.id.facebookContainer) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.facebookContainer).findViewById(R.id.loginButton).performClick();
        return main;
    }

    @Test
    public void promptOpensTheFormAndALoginShowsTheAccountView() throws Exception {
        MainActivity main = loginForm("ayla", "secret");
        until(() -> in(main, R.id.facebookContainer) instanceof AccountViewFragment);
        assertEquals("true", Settings.getPref("facebookLogin"));
    }

    @Test
    public void emptyPasswordShowsTheServersMessage() throws Exception {
        loginForm("ayla", "");
        until(() -> dialogText().equals("Alert\nPlease enter your username and password.\nOK\n"));
        assertEquals("", Settings.getPref("facebookLogin"));
    }
}
