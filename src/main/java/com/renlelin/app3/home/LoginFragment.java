/*
 * Login screen offering email and password sign-in or registration, plus Google, Twitter and
 * Facebook sign-in. onCreateView binds the widgets and routes all five buttons to onClick, which
 * shows the loading circle, starts the matching flow and hides the keyboard. onViewCreated
 * registers a LoginCallback with the shared AuthManager under "Login", then, depending on
 * isLoggedIn, asks the manager to notify either a login success or a logout. It also creates the
 * listener that hides the loading circle when native sign-in reports a result. onActivityResult
 * forwards results from external sign-in screens to the Twitter, Google and Facebook handlers and
 * hides the circle.
 */
package com.renlelin.app3.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.facebook.CallbackManager;
import com.renlelin.app3.R;
import com.renlelin.app3.content.KeyboardUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.signin.AuthManager;
import com.renlelin.app3.signin.BooleanResultCallback;
import com.renlelin.app3.signin.FacebookLoginCallback;
import com.renlelin.app3.signin.GoogleSignIn;
import com.renlelin.app3.signin.NativeSignIn;
import com.renlelin.app3.signin.TwitterSignIn;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import kotlin.jvm.internal.Intrinsics;

public final class LoginFragment extends FragmentMainContent implements View.OnClickListener {

    /**
     * Widget references are null until onCreateView binds them; the
     * throwUninitializedPropertyAccessException checks make earlier use fail with that exception
     * rather than a plain NullPointerException.
     */
    private AppCompatButton registerButton;
    private AppCompatButton loginButton;
    private ProgressBar loadingBar;
    private EditText passwordField;
    private AutoCompleteTextView mailField;
    private ScrollView loginForm;
    private AppCompatImageButton googleButton;
    private AppCompatImageButton twitterButton;
    private AppCompatImageButton facebookButton;
    private ProgressBar loadingCircle;
    /**
     * Created only when the Twitter button is clicked, so onActivityResult null-checks it.
     */
    private TwitterAuthClient twitterAuth;
    private TwitterSignIn twitterCallback;
    /**
     * Created only when the Facebook button is clicked, and replaced on every such click.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Assigned in onViewCreated; a login or register click before then throws.
     */
    private BooleanResultCallback loginResultListener;


    @Override
    public String getPageTitle() {
        return this.title;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AuthManager mgr = ServiceLocator.instance.getAuthManager();
        if(mgr != null){
            // Each new view registers a new LoginCallback holding that view, which LoginCallback
            // uses to post error toasts.
            mgr.addListener("Login", new LoginCallback(this, view));
        }

        AuthManager mgr2 = ServiceLocator.instance.getAuthManager();
        // Each getAuthManager call is null-checked separately, so a missing manager skips both
        // notifications.
        if(mgr2 != null && mgr2.isLoggedIn()){
            AuthManager mgr3 = ServiceLocator.instance.getAuthManager();
            if(mgr3 != null){
                mgr3.notifyLoginSuccess();
            }
        }else{
            AuthManager mgr3 = ServiceLocator.instance.getAuthManager();
            if(mgr3 != null){
                mgr3.notifyLoggedOut();
            }
        }
        // The result value is ignored; the listener only hides the loading circle, whether the
        // attempt succeeded or failed.
        this.loginResultListener = (BooleanResultCallback)(new BooleanResultCallback() {
            @Override
            public void onResult(boolean success) {
                // Goes through the static accessor so that an unbound circle fails with the named
                // exception.
                LoginFragment.getLoadingCircle(LoginFragment.this).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public com.renlelin.app3.fragments.model.FragmentMainContent.MenuType getMenuType() {
        return this.navItem;
    }

    @Override
    public com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType getFragmentType() {
        return this.pageType;
    }

    @Override
    public LinearLayoutCompat getToolbarLayout() {
        return this.toolbar;
    }

    public void setToolbar(LinearLayoutCompat linearLayoutCompat) {
        this.toolbar = linearLayoutCompat;
    }

    private LinearLayoutCompat toolbar;

    private final FragmentType pageType;

    private final com.renlelin.app3.fragments.model.FragmentMainContent.MenuType navItem;


    /**
     * Called by LoginCallback after a successful login. It empties both fields, drops their focus
     * and hides the soft keyboard, using the login form's window token. It throws if onCreateView
     * has not bound the views.
     */
    public final void clearForm() {
        AutoCompleteTextView mailField = this.mailField;
        if (mailField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_mail");
            throw null;
        }
        mailField.setText("");
        AutoCompleteTextView mailField1 = this.mailField;
        if (mailField1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_mail");
            throw null;
        }
        mailField1.clearFocus();
        EditText passwordField = this.passwordField;
        if (passwordField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_password");
            throw null;
        }
        passwordField.setText("");
        EditText passwordField1 = this.passwordField;
        if (passwordField1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_password");
            throw null;
        }
        passwordField1.clearFocus();
        // "input_method" is the input method service; any other kind of result is turned into
        // null, so hiding is skipped instead of failing a cast.
        Object keyboard = this.getMainActivity().getSystemService("input_method");
        if (!(keyboard instanceof InputMethodManager)) {
            keyboard = null;
        }

        InputMethodManager inputManager = (InputMethodManager)keyboard;
        if(inputManager !=null) {
            ScrollView loginForm = this.loginForm;
            if (loginForm == null) {
                Intrinsics.throwUninitializedPropertyAccessException("login_form");
                throw null;
            }
            IBinder windowToken = loginForm.getWindowToken();
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            int flags = InputMethodManager.HIDE_NOT_ALWAYS;
            inputManager.hideSoftInputFromWindow(windowToken, flags);
        }
    }

    /**
     * Every result is passed to all three providers without checking requestCode; the Google
     * handler gets only the request code and the data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TwitterAuthClient auth = this.twitterAuth;
        if(auth != null){
            auth.onActivityResult(requestCode, resultCode, data);
        }

        // Unlike the other two, Google's handler is a shared instance, so it is called even if
        // Google sign-in was never started here.
        GoogleSignIn.Companion.getInstance().onActivityResult(requestCode, data);
        CallbackManager callback = this.facebookCallbackManager;
        if(callback != null){
            callback.onActivityResult(requestCode, resultCode, data);
        }
        // The circle is hidden after any activity result, including one unrelated to sign-in.
        ProgressBar circle = this.loadingCircle;
        if (circle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("login_loading_circle");
            throw null;
        }
        circle.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed to "Log in" by the constructor and returned by getPageTitle.
     */
    private final String title;

    /**
     * Fixed values are set here because the framework recreates fragments through a public
     * no-argument constructor.
     */
    public LoginFragment() {
        this.pageType = FragmentType.LOGIN;
        this.title = "Log in";
        this.navItem = MenuType.LOGIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Each lookup below is checked with checkExpressionValueIsNotNull, which throws if the
        // layout lacks that id; the toolbar is the only lookup left unchecked.
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        this.setToolbar((LinearLayoutCompat)root.findViewById(R.id.toolbar));
        View found = root.findViewById(R.id.login_form);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.login_form)");
        this.loginForm = (ScrollView)found;
        found = root.findViewById(R.id.login_progress);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.login_progress)");
        this.loadingBar = (ProgressBar)found;
        found = root.findViewById(R.id.text_mail);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.text_mail)");
        this.mailField = (AutoCompleteTextView)found;
        found = root.findViewById(R.id.text_password);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.text_password)");
        this.passwordField = (EditText)found;
        found = root.findViewById(R.id.button_login);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.button_login)");
        this.loginButton = (AppCompatButton)found;
        found = root.findViewById(R.id.button_register);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.button_register)");
        this.registerButton = (AppCompatButton)found;
        found = root.findViewById(R.id.button_login_facebook);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.button_login_facebook)");
        this.facebookButton = (AppCompatImageButton)found;
        found = root.findViewById(R.id.button_login_twitter);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.button_login_twitter)");
        this.twitterButton = (AppCompatImageButton)found;
        found = root.findViewById(R.id.button_login_google);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.button_login_google)");
        this.googleButton = (AppCompatImageButton)found;
        found = root.findViewById(R.id.loading_circle);
        Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.loading_circle)");
        this.loadingCircle = (ProgressBar)found;
        AppCompatButton loginButton = this.loginButton;
        if (loginButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_login");
            throw null;
        }
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // comparing the clicked view with each field.
        loginButton.setOnClickListener((View.OnClickListener) this);

        AppCompatButton registerButton = this.registerButton;
        if (registerButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_register");
            throw null;
        }
        registerButton.setOnClickListener((View.OnClickListener) this);

        AppCompatImageButton facebookButton = this.facebookButton;
        if (facebookButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_login_facebook");
            throw null;
        }
        facebookButton.setOnClickListener((View.OnClickListener) this);

        AppCompatImageButton twitterButton = this.twitterButton;
        if (twitterButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_login_twitter");
            throw null;
        }
        twitterButton.setOnClickListener((View.OnClickListener) this);

        AppCompatImageButton googleButton = this.googleButton;
        if (googleButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_login_google");
            throw null;
        }
        googleButton.setOnClickListener((View.OnClickListener) this);

        return root;
    }

    /**
     * Static accessor used by the result listener created in onViewCreated; it throws when the
     * circle has not been bound.
     */
    public static final ProgressBar getLoadingCircle(LoginFragment fragment) {
        ProgressBar loadingCircle = fragment.loadingCircle;
        if (loadingCircle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("login_loading_circle");
            throw null;
        }

        return loadingCircle;
    }

    @Override
    public void onClick(View view) {

        ProgressBar loadingCircle = this.loadingCircle;
        if (loadingCircle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("login_loading_circle");
            throw null;
        }
        // The circle is shown for every click, including a view matching no button; it is hidden
        // again by the native result listener or by onActivityResult.
        loadingCircle.setVisibility(View.VISIBLE);

        // The login button is checked before the comparison, so an unbound button throws even when
        // another button was clicked.
        AppCompatButton loginButton = this.loginButton;
        if (loginButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button_login");
            throw null;
        }

        String mails;
        String password;
        Boolean register;
        BooleanResultCallback loginResultListener;
        NativeSignIn nativeSignIn;
        // areEqual falls back to equals, which for views means the same instance.
        if (Intrinsics.areEqual((Object)view, (Object)loginButton)) {
            nativeSignIn = new NativeSignIn();
            AutoCompleteTextView mail = mailField;
            if (mail == null) {
                Intrinsics.throwUninitializedPropertyAccessException("text_mail");
                throw null;
            }
            // The text is passed exactly as typed, and may be empty.
            mails = mail.getText().toString();
            EditText passwords = passwordField;
            if (passwords == null) {
                Intrinsics.throwUninitializedPropertyAccessException("text_password");
                throw null;
            }
            password = passwords.getText().toString();
            // false signs in to an existing account; the register branch makes the same call with
            // true.
            register = false;
            loginResultListener = LoginFragment.this.loginResultListener;
            if (loginResultListener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("onLoginResult");
                throw null;
            }
            // Signs in with the typed email and password; loginResultListener hides the loading
            // circle when the result arrives.
            nativeSignIn.login(mails, password, register, loginResultListener);
        } else {
            AppCompatButton registerButton = this.registerButton;
            if (registerButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("button_register");
                throw null;
            }

            if (Intrinsics.areEqual((Object) view, (Object) registerButton)) {
                nativeSignIn = new NativeSignIn();
                AutoCompleteTextView mailField = this.mailField;
                if (mailField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("text_mail");
                    throw null;
                }
                mails = mailField.getText().toString();
                EditText passwordField = this.passwordField;
                if (passwordField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("text_password");
                    throw null;
                }
                password = passwordField.getText().toString();
                register = true;
                loginResultListener = this.loginResultListener;
                if (loginResultListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("onLoginResult");
                    throw null;
                }
                // Same call as the login branch, but with register set to true.
                nativeSignIn.login(mails, password, register, loginResultListener);
            } else {
                AppCompatImageButton facebookBb = this.facebookButton;
                if (facebookBb == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("button_login_facebook");
                    throw null;
                }

                if (Intrinsics.areEqual((Object)view, (Object)facebookBb)) {
                    // The SDK is initialised with the application context before LoginManager is
                    // used.
                    com.facebook.FacebookSdk.sdkInitialize(this.getMainActivity().getApplicationContext());
                    FacebookLoginCallback loginCallback = new FacebookLoginCallback();
                    this.facebookCallbackManager = CallbackManager.Factory.create();
                    // The callback manager is stored in a field so that onActivityResult can hand
                    // Facebook's result back to it.
                    com.facebook.login.LoginManager.getInstance().registerCallback(this.facebookCallbackManager, loginCallback);
                    // Passing this fragment starts the login screen from the fragment, so its
                    // result comes back through this fragment's onActivityResult; only the "email"
                    // read permission is requested.
                    com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, kotlin.collections.CollectionsKt.listOf("email"));
                } else {
                    AppCompatImageButton twitterBb = this.twitterButton;
                    if (twitterBb == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("button_login_twitter");
                        throw null;
                    }

                    if (Intrinsics.areEqual((Object)view, (Object)twitterBb)) {
                        LoginType loginType = LoginType.TWITTER;
                        this.twitterCallback = new TwitterSignIn();
                        TwitterAuthClient twitterAuth = new TwitterAuthClient();
                        // Stored so that onActivityResult can forward the authorization result to
                        // this client.
                        this.twitterAuth = twitterAuth;
                        if (twitterAuth != null) {
                            // Authorization runs from the main activity and reports to
                            // twitterCallback.
                            twitterAuth.authorize(this.getMainActivity(), this.twitterCallback);
                        }
                    } else {
                        AppCompatImageButton googleBb = this.googleButton;
                        if (googleBb == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("button_login_google");
                            throw null;
                        }

                        // A view matching none of the buttons starts no flow; only the circle and
                        // keyboard steps still apply.
                        if (Intrinsics.areEqual((Object) view, (Object)googleBb)) {
                            GoogleSignIn.Companion.getInstance().signIn(this.getMainActivity());
                        }
                    }
                }
            }
        }
        KeyboardUtils.Companion keyboard = KeyboardUtils.Companion;
        // Runs after every click, whichever branch was taken.
        keyboard.hideKeyboard(this.getMainActivity());
    }

    /**
     * The four sign-in methods offered by this screen.
     */
    public enum LoginType {
        NATIVE, GOOGLE, FACEBOOK, TWITTER;
    }
}
