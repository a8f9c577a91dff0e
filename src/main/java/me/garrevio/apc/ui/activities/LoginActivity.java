/*
 * Hosts the signed-out screens as fragments inside one container, with a side drawer used for
 * navigation. Fragments report back through the two LoginListener interfaces. onTokenReady returns
 * the token to the caller as RESULT_OK and finishes. The homeVisible flag, changed only through
 * setHomeVisible, decides whether Back cancels the activity and whether choosing Home unwinds the
 * back stack.
 */
package me.garrevio.apc.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.ui.fragments.login.AboutFragment;
import me.garrevio.apc.ui.fragments.login.ContactsFragment;
import me.garrevio.apc.ui.fragments.login.ForgotFragment;
import me.garrevio.apc.ui.fragments.login.HomeFragment;
import me.garrevio.apc.ui.fragments.login.LoginFragment;
import me.garrevio.apc.ui.fragments.login.LoginLoadingFragment;
import me.garrevio.apc.ui.fragments.login.MembershipFragment;
import me.garrevio.apc.ui.fragments.login.PartnershipFragment;
import me.garrevio.apc.util.enums.SidebarLogin;

public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener, LoginLoadingFragment.LoginListener, View.OnClickListener {
    /**
     * Local part accepts letters, digits and many punctuation characters. The domain is one or
     * more runs of letters, digits and hyphens, separated by dots.
     */
    public static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    private APC app;
    private FragmentManager fragmentManager;
    private DrawerLayout drawer;
    private List<String> sponsors;
    private SidebarLogin navigationMenu = SidebarLogin.HOME;
    private boolean homeVisible = true;

    /**
     * getPackageInfo throws when the app is not installed, which sends control to the catch block.
     * That block, and any other exception, opens the web address instead.
     */
    public static void openFacebook(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/1234567890123456")));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/1234567890123456")));
        }
    }

    public static void openTwitter(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=example_handle")));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_handle")));
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the app is absent, so setComponent throws and
     * the catch block opens the web address.
     */
    public static void openInstagram(Context context) {
        try {
            Intent iInstagram = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            iInstagram.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
            iInstagram.setData(Uri.parse("http://instagram.com/p/ExamplePost/"));
            context.startActivity(iInstagram);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/p/ExamplePost/")));
        }
    }

    public static void openLinkedIn(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://profile/1234567")));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company-beta/1234567/?pathWildcard=1234567")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (APC) getApplication();

        fragmentManager = getSupportFragmentManager();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Starts empty and is shared by reference through getSponsors, so any changes made through
        // the getter show up here.
        sponsors = new ArrayList<>();

        setListeners();
        // Home goes through openFragment too, so it becomes the first back stack entry, which
        // clearBackStack keeps.
        openFragment(HomeFragment.newInstance());
    }

    private void setListeners() {
        findViewById(R.id.nav_home).setOnClickListener(this);
        findViewById(R.id.nav_about).setOnClickListener(this);
        findViewById(R.id.nav_membership).setOnClickListener(this);
        findViewById(R.id.nav_partnership).setOnClickListener(this);
        findViewById(R.id.nav_contacts).setOnClickListener(this);
        findViewById(R.id.nav_facebook).setOnClickListener(this);
        findViewById(R.id.nav_twitter).setOnClickListener(this);
        findViewById(R.id.nav_linked_in).setOnClickListener(this);
    }

    /**
     * Every fragment is added to the back stack, so Back, when home is not visible, returns to the
     * previous screen.
     */
    public void openFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onTokenReady(String token) {
        Intent intent = new Intent();
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onForgotPassword() {
        openFragment(ForgotFragment.newInstance());
    }

    /**
     * An open drawer is closed first. When home is visible, Back ends the activity with
     * RESULT_CANCELED. Otherwise navigationMenu is reset and the default Back pops one fragment.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (homeVisible) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (navigationMenu != SidebarLogin.HOME) navigationMenu = SidebarLogin.HOME;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_home:
                openSidebar(SidebarLogin.HOME);
                break;
            case R.id.nav_about:
                openSidebar(SidebarLogin.ABOUT);
                break;
            case R.id.nav_membership:
                openSidebar(SidebarLogin.MEMBERSHIP);
                break;
            case R.id.nav_partnership:
                openSidebar(SidebarLogin.PARTNERSHIP);
                break;
            case R.id.nav_contacts:
                openSidebar(SidebarLogin.CONTACTS);
                break;
            case R.id.nav_facebook:
                openFacebook(this);
                break;
            case R.id.nav_twitter:
                openTwitter(this);
                break;
            case R.id.nav_linked_in:
                openLinkedIn(this);
                break;
        }

        // Runs after every handled click, including the social links.
        drawer.closeDrawer(GravityCompat.START);
    }

    private void openSidebar(SidebarLogin nav) {
        switch (nav) {
            case HOME:
                clearBackStack();
                break;
            case ABOUT:
                openFragment(AboutFragment.newInstance());
                break;
            case MEMBERSHIP:
                openFragment(MembershipFragment.newInstance());
                break;
            case PARTNERSHIP:
                openFragment(PartnershipFragment.newInstance());
                break;
            case CONTACTS:
                openFragment(ContactsFragment.newInstance());
        }
    }

    /**
     * Does nothing while home is visible. Otherwise it pops down to one entry; for example, home,
     * about and contacts make three entries, and two pops leave home.
     */
    public void clearBackStack() {
        if (homeVisible) return;
        while (fragmentManager.getBackStackEntryCount() > 1)
            fragmentManager.popBackStackImmediate();
        navigationMenu = SidebarLogin.HOME;
    }

    public APC getApp() {
        return app;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public SharedPreferences getPreferences() {
        return app.getPreferences();
    }

    public boolean isHomeVisible() {
        return homeVisible;
    }

    public void setHomeVisible(boolean homeVisible) {
        this.homeVisible = homeVisible;
    }

    public List<String> getSponsors() {
        return sponsors;
    }
}
