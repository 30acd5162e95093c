/*
 * ACCOUNTS, NAMES and CONTAINERS are parallel arrays, so a tab's position indexes the account and
 * the container alike. onCreate fills every container once from the "<account>Login" preference,
 * and onTabSelected and onAttachFragment keep currentContainer, container visibility and menu
 * visibility in step.
 */
package app.zalsaro.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * A tab per account, each showing that account's container: the account view when the account is
 * logged in, else its login prompt. Only the fragments of the tab on screen put items in the menu.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {
    private static final String[] ACCOUNTS = {"instagram", "facebook", "twitter"};
    private static final String[] NAMES = {"Instagram", "Facebook", "Twitter"};
    private static final int[] CONTAINERS = {R.id.instagramContainer, R.id.facebookContainer, R.id.twitterContainer};
    /**
     * The instagram container counts as on screen until a tab is selected.
     */
    private int currentContainer = CONTAINERS[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before getPref below, which reads through the context this sets.
        new Settings(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (String name : NAMES) {
            actionBar.addTab(actionBar.newTab().setText(name).setTabListener(this));
        }
        // On recreation the fragment manager restores the fragments itself; adding them again
        // would stack a second fragment in each container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < ACCOUNTS.length; i++) {
                // getPref gives "" for an unset key, so a fresh install shows the login prompts.
                Fragment fragment = Settings.getPref(ACCOUNTS[i] + "Login").equals("true")
                        ? AccountViewFragment.newInstance(ACCOUNTS[i]) : AccountFragment.newInstance(ACCOUNTS[i]);
                transaction.add(CONTAINERS[i], fragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        currentContainer = CONTAINERS[tab.getPosition()];
        for (int container : CONTAINERS) {
            findViewById(container).setVisibility(container == currentContainer ? View.VISIBLE : View.GONE);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // A fragment's id is the container it was added to, so only the selected tab's
            // fragments keep their menu items, such as logout.
            fragment.setMenuVisibility(fragment.getId() == currentContainer);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Covers fragments attached after the tab was chosen, such as the account view replacing a
        // login form.
        fragment.setMenuVisibility(fragment.getId() == currentContainer);
    }
}
