/*
 * Drives the account flows through the UI MainActivity shows. Before each test,
 * Screens.forgetHomePages is called, Screens starts the activity, the pager moves to page 6, and
 * the NavigationFragment among the home fragment's children is kept as the menu. Tests then click
 * menu and login views, idle the main looper, and check toasts, the fragment tagged "LOGIN", the
 * fragment in main_content, the menu's views, and the Auth:: rows in the mnemonic settings store
 * reached through ServiceLocator. The social sign-in tests first set an account with chooseAccount
 * on the provider's class, then answer the activity-for-result that the login button starts.
 */
package com.renlelin.app3.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renlelin.app3.App;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.settings.SettingsFragment;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * Sign-in, profile, menu and settings (jobs A1-A5), through the screens MainActivity opens, against the site
 * stand-in and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountTest {
    /**
     * Screens starts and finishes the activity. activity and menu are reassigned by openMenu
     * before every test, and again when a test calls close and then openMenu itself.
     */
    private final Screens screens = new Screens();
    private MainActivity activity;
    private NavigationFragment menu;

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @Before
    public void openMenu() throws Exception {
        Screens.forgetHomePages();
        activity = screens.start();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(6);
        // Page 6 is the last of the seven home tabs. Once it is selected and the looper idled, the
        // loop below expects a NavigationFragment among the home fragment's children; if several
        // match, the last one wins.
        idle();
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            if (f instanceof NavigationFragment) {
                menu = (NavigationFragment) f;
            }
        }
        assertNotNull(menu);
    }

    @After
    public void close() {
        screens.finish();
    }

    @Test
    public void nativeSignInShowsTheUserNameAndAvatarInTheMenu() {
        // Signed out, the login button is shown. After sign-in it becomes INVISIBLE, not GONE, and
        // the name label becomes VISIBLE.
        assertEquals(View.VISIBLE, menuView(R.id.button_login).getVisibility());
        signIn("ann@site.example", "secret1");

        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertNull("the login screen closes", loginScreen());
        // The sign-in method is stored as the Auth::type setting, "native" for email and password.
        assertEquals("native", setting("Auth::type").getSValue());
        // The name and both images arrive asynchronously, so they are polled rather than checked
        // right after sign-in.
        await(() -> "Ann".contentEquals(((TextView) menuView(R.id.label_user_first_last)).getText()));
        assertEquals(View.VISIBLE, menuView(R.id.label_user_first_last).getVisibility());
        assertEquals(View.INVISIBLE, menuView(R.id.button_login).getVisibility());
        await(() -> ((ImageView) menuView(R.id.circle_image_user)).getDrawable() != null);
        await(() -> ((ImageView) menuView(R.id.nav_header_view)).getDrawable() != null);
    }

    @Test
    public void aStoredSessionShowsTheUserWhenTheMenuOpensAgain() throws Exception {
        signIn("ann@site.example", "secret1");
        // Waits until the profile holds the name before closing. It then builds a new activity and
        // menu and checks the name without waiting, so the name must come from the stored session.
        await(() -> ServiceLocator.instance.getUserProfile().getName().equals("Ann"));
        close();
        openMenu();
        assertEquals("Ann", ((TextView) menuView(R.id.label_user_first_last)).getText().toString());
        assertEquals(View.INVISIBLE, menuView(R.id.button_login).getVisibility());
    }

    @Test
    public void registerThenSignInWithTheNewAccount() {
        // nanoTime makes the address unique, so registering never hits an account created by an
        // earlier run.
        String email = "reg" + System.nanoTime() + "@site.example";
        LoginFragment login = openLogin();
        type(login, email, "pass1");
        click(login, R.id.button_register);
        await(() -> login.getView().findViewById(R.id.loading_circle).getVisibility() != View.VISIBLE);
        // Registering only ends the spinner and leaves the user signed out, which is why the
        // details are typed again and login is pressed.
        assertFalse("registering does not sign in", auth().isLoggedIn());

        type(login, email, "pass1");
        click(login, R.id.button_login);
        await(() -> auth().isLoggedIn());
        await(() -> email.substring(0, email.indexOf('@')).contentEquals(((TextView) menuView(R.id.label_user_first_last)).getText()));
    }

    @Test
    public void wrongPasswordShowsTheSiteErrorAndAnEmptyFieldIsRefused() {
        LoginFragment login = openLogin();
        type(login, "ann@site.example", "wrong");
        click(login, R.id.button_login);
        // String.valueOf turns a missing toast into "null", so polling never throws before the
        // site's error text appears.
        await(() -> "Wrong email or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        await(() -> login.getView().findViewById(R.id.loading_circle).getVisibility() != View.VISIBLE);
        assertFalse(auth().isLoggedIn());
        assertNotNull("the login screen stays", loginScreen());

        type(login, "ann@site.example", "");
        click(login, R.id.button_login);
        // An empty password is refused locally: the toast is checked right after the click's idle,
        // with no wait, and the spinner stays invisible.
        assertEquals("Empty login or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.getView().findViewById(R.id.loading_circle).getVisibility());
        assertFalse(auth().isLoggedIn());
    }

    @Test
    public void googleSignIn() {
        GoogleSignIn.chooseAccount("google-id-" + System.nanoTime());
        socialSignIn(R.id.button_login_google, "google");
    }

    @Test
    public void facebookSignIn() {
        LoginManager.chooseAccount("facebook-token-" + System.nanoTime());
        socialSignIn(R.id.button_login_facebook, "facebook");
    }

    @Test
    public void twitterSignIn() {
        TwitterAuthClient.chooseAccount("twitter-token-" + System.nanoTime(), "secret");
        socialSignIn(R.id.button_login_twitter, "twitter");
    }

    @Test
    public void cancelledGoogleSignInShowsWhyAndKeepsTheUserOut() {
        // A null account answered with RESULT_CANCELED makes the sign-in fail with a toast
        // mentioning "cancelled" and leaves the user signed out.
        GoogleSignIn.chooseAccount(null);
        LoginFragment login = openLogin();
        click(login, R.id.button_login_google);
        answerProviderScreen(Activity.RESULT_CANCELED);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("cancelled"));
        assertEquals(View.INVISIBLE, login.getView().findViewById(R.id.loading_circle).getVisibility());
        assertFalse(auth().isLoggedIn());
    }

    @Test
    public void loginErrorIsToastedByTheMenuAndLaterByTheLoginScreen() {
        openLogin();
        ShadowToast.reset();
        auth().notifyLoginError("Your Facebook account is missing an email address");
        // The menu toasts the error at once, and the login screen toasts it about 1 s later.
        // Advancing the looper's clock by 1100 ms therefore brings the count from 1 to 2.
        assertEquals("the menu's toast", 1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals("the login screen's toast, 1 s later", 2, ShadowToast.shownToastCount());
        assertEquals("Your Facebook account is missing an email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuLinksOpenTheDocumentsSettingsAndFollowPages() throws Exception {
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // versionName may be null; the menu is then expected to show an empty string.
        assertEquals(version == null ? "" : version, ((TextView) menuView(R.id.home_nav_app_version)).getText().toString());

        menuView(R.id.home_nav_privacy).performClick();
        idle();
        Fragment top = topScreen();
        assertTrue(top instanceof HtmlViewerFragment);
        assertEquals("privacy.html", top.getArguments().getString("web_document"));
        WebView page = top.getView().findViewById(R.id.local_web_view);
        // The document is loaded from the html folder of the app's assets.
        assertEquals("file:///android_asset/html/privacy.html", shadowOf(page).getLastLoadedUrl());

        menuView(R.id.image_settings).performClick();
        idle();
        assertTrue(topScreen() instanceof SettingsFragment);

        // No app takes fb:// links here, so the follow button falls back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000000")), browser);
        // With checkActivities on, starting an intent that nothing resolves fails, so the
        // ResolveInfo added above is what lets the web URL intent through.
        shadowOf(activity.getApplication()).checkActivities(true);
        menuView(R.id.home_nav_follow_facebook).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.facebook.com/100000000000000", started.getDataString());
    }

    @Test
    public void settingsSwitchTipsAndSignOut() {
        signIn("ben@site.example", "secret2");
        await(() -> menuView(R.id.image_settings).getVisibility() == View.VISIBLE);
        menuView(R.id.image_settings).performClick();
        idle();
        SettingsFragment settings = (SettingsFragment) topScreen();
        String tips = activity.getString(R.string.preference_tips_enabled);

        SwitchCompat tipsSwitch = settings.getView().findViewById(R.id.switch_preference_enable_tips);
        // The tips switch starts checked. One click must write false under the key named by
        // preference_tips_enabled, which is read back with a default of true so that a missing key
        // would not pass.
        assertTrue(tipsSwitch.isChecked());
        tipsSwitch.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(tips, true));

        settings.getView().findViewById(R.id.log_out).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sign-out asks for confirmation in an AlertDialog. Pressing its positive button must sign
        // out, delete the Auth::token row, close settings and restore the signed-out menu.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(auth().isLoggedIn());
        assertNull(setting("Auth::token"));
        assertFalse("the settings screen closes", topScreen() instanceof SettingsFragment);
        assertEquals(View.VISIBLE, menuView(R.id.button_login).getVisibility());
        assertEquals(View.INVISIBLE, menuView(R.id.label_user_first_last).getVisibility());
    }

    /**
     * Shared by the three social tests. It opens login, presses the provider's button, answers
     * that screen with RESULT_OK, then expects Auth::type to name the provider and the menu to
     * show "<type> user".
     */
    private void socialSignIn(int button, String type) {
        LoginFragment login = openLogin();
        click(login, button);
        answerProviderScreen(Activity.RESULT_OK);
        await(() -> auth().isLoggedIn());
        assertEquals(type, setting("Auth::type").getSValue());
        await(() -> (type + " user").contentEquals(((TextView) menuView(R.id.label_user_first_last)).getText()));
    }

    /** Answers the stand-in provider screen that the sign-in started, as that screen would. */
    private void answerProviderScreen(int resultCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        // On RESULT_OK, the request's own intent goes back as the result data; on any other code
        // the data is null.
        shadow.receiveResult(request.intent, resultCode, resultCode == Activity.RESULT_OK ? request.intent : null);
        idle();
    }

    private void signIn(String email, String password) {
        LoginFragment login = openLogin();
        type(login, email, password);
        click(login, R.id.button_login);
        // Also waits for the login screen to be gone, so the caller continues from the menu.
        await(() -> auth().isLoggedIn() && loginScreen() == null);
    }

    private LoginFragment openLogin() {
        menuView(R.id.button_login).performClick();
        idle();
        LoginFragment login = loginScreen();
        assertNotNull(login);
        return login;
    }

    private LoginFragment loginScreen() {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        // A fragment that is still found by its tag but is no longer added counts as no login
        // screen, which lets callers detect that it closed.
        return f != null && f.isAdded() ? (LoginFragment) f : null;
    }

    /**
     * setText replaces any earlier text, so the fields can be filled again on the same screen, as
     * the register test does.
     */
    private static void type(LoginFragment login, String email, String password) {
        ((TextView) login.getView().findViewById(R.id.text_mail)).setText(email);
        ((TextView) login.getView().findViewById(R.id.text_password)).setText(password);
    }

    /**
     * Each click is followed by one idle, so synchronous results such as the local validation
     * toast are visible to the next assertion.
     */
    private static void click(LoginFragment login, int id) {
        login.getView().findViewById(id).performClick();
        idle();
    }

    private HomeFragment home() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home screen");
    }

    /**
     * Returns the fragment now in main_content, where screens such as settings and the HTML viewer
     * replace the home screen.
     */
    private Fragment topScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View menuView(int id) {
        return menu.getView().findViewById(id);
    }

    private static AuthManager auth() {
        return ServiceLocator.instance.getAuthManager();
    }

    /**
     * Returns null when no row has the key, as for Auth::token after sign-out.
     */
    private static GreenSettings setting(String key) {
        return ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao().load(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bounded by 30 s of wall-clock time rather than by a number of rounds, and it fails with
     * "timed out" when the condition is still false at the deadline.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * An interrupt is turned into an AssertionError, so the helpers that call it need no throws
     * clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
