/*
 * Shows a single web page inside the main activity, with an address line, a back arrow and an
 * animated load progress bar. onCreate reads the starting URL from the fragment arguments.
 * onCreateView inflates the layout, binds the views and shows that URL. onViewCreated then
 * configures the web view, attaches its clients and loads the URL. The clients keep the address
 * line and progress bar in step with navigation, and goBack lets the host step back through page
 * history. onResume, onPause and onDestroyView pass the lifecycle on to the web view, so the view
 * fields must already be bound when they run.
 */
package com.renlelin.app3.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.renlelin.app3.R;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.web.AdvancedWebView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint({"InlinedApi"})
public final class BrowserFragment extends FragmentMainContent {
    // Argument key for the URL to open. FragmentNavigator.openBrowser writes the URL under this
    // key through the companion's getFallbackUriKey, and onCreate reads it back.
    private static final String FALLBACK_URI_KEY = "fallback_uri";
    // Both types are fixed at BROWSER for every instance.
    @NotNull
    private final BrowserFragment.FragmentType fragmentType = BrowserFragment.FragmentType.BROWSER;
    @NotNull
    private final BrowserFragment.MenuType menuType = BrowserFragment.MenuType.BROWSER;
    // These views are bound in onCreateView. Every later access goes through a null check that
    // throws an uninitialized-property exception, so using them before the view exists fails at
    // once.
    private AdvancedWebView webView;
    private AppCompatTextView textDisplay;
    private AppCompatImageView backArrow;
    private ProgressBar progressBar;
    private LinearLayoutCompat toolbar;
    // Starting URL from the arguments. It stays fixed after onCreate, so the focus listener
    // restores this URL and not the page currently shown.
    private String url;
    private String title;
    @NotNull
    public static final BrowserFragment.BrowserFragmentCompanion Companion = new BrowserFragment.BrowserFragmentCompanion((DefaultConstructorMarker)null);

    // These static accessors let the anonymous clients and listeners reach the bound views. They
    // throw the uninitialized-property exception if onCreateView has not run yet.
    public static final ProgressBar requireProgressBar(BrowserFragment fragment) {
        ProgressBar bar = fragment.progressBar;
        if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress_bar");
        }

        return bar;
    }

    public static final AppCompatTextView requireTextDisplay(BrowserFragment fragment) {
        AppCompatTextView display = fragment.textDisplay;
        if (display == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_display");
        }

        return display;
    }

    public void onResume() {
        super.onResume();
        AdvancedWebView browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        browser.onResume();
    }

    @Nullable
    public String getPageTitle() {
        return this.title;
    }

    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AdvancedWebView browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        // These settings let pages load images automatically and over the network, use DOM
        // storage, run JavaScript and open windows from script without a user gesture.
        WebSettings settings = browser.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
        settings.setLoadsImagesAutomatically(true);
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        settings = browser.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
        settings.setDomStorageEnabled(true);
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        settings = browser.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
        settings.setBlockNetworkImage(false);
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        settings = browser.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
        settings.setJavaScriptEnabled(true);
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        settings = browser.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "web_view.settings");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        // Before each navigation the address line shows the requested URL. Returning false leaves
        // the load to the web view itself rather than cancelling it.
        browser.setWebViewClient((WebViewClient)(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(@NotNull WebView view, @NotNull WebResourceRequest request) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                TextView display = BrowserFragment.requireTextDisplay(BrowserFragment.this);
                Uri requestUrl = request.getUrl();
                Intrinsics.checkNotNullExpressionValue(requestUrl, "request.url");
                display.setText(requestUrl.toString());
                return false;
            }
        }));
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        browser.setWebChromeClient((WebChromeClient)(new WebChromeClient() {
            public void onProgressChanged(@NotNull WebView view, final int newProgress) {
                // The bar is revealed only while a load is below 100 and the bar is hidden.
                if (newProgress < 100 && BrowserFragment.requireProgressBar(BrowserFragment.this).getVisibility() == View.GONE) {
                    BrowserFragment.requireProgressBar(BrowserFragment.this).setVisibility(View.VISIBLE);
                }

                // Each update animates from the bar's current value to the new one over 200 ms,
                // slowing towards the end. For example, with the bar at 30 and newProgress 70, it
                // glides from 30 to 70. The end check reads the bar's value after the run, so only
                // a run that lands on 100 hides it.
                final ObjectAnimator animation = ObjectAnimator.ofInt(BrowserFragment.requireProgressBar(BrowserFragment.this), "progress", new int[]{BrowserFragment.requireProgressBar(BrowserFragment.this).getProgress(), newProgress});
                Intrinsics.checkNotNullExpressionValue(animation, "animation");
                animation.setDuration(200L);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.addListener(new Animator.AnimatorListener() {
                    public void onAnimationRepeat(@NotNull Animator animation) {
                        Intrinsics.checkNotNullParameter(animation, "animation");
                    }

                    // When a load finishes, the bar is hidden and resets to 0 so the next page
                    // animates up from 0 instead of from 100. For example, 40 to 100 ends at 100,
                    // then becomes 0.
                    public void onAnimationEnd(@NotNull Animator animation) {
                        Intrinsics.checkNotNullParameter(animation, "animation");
                        if (BrowserFragment.requireProgressBar(BrowserFragment.this).getProgress() == 100) {
                            BrowserFragment.requireProgressBar(BrowserFragment.this).setVisibility(View.GONE);
                            BrowserFragment.requireProgressBar(BrowserFragment.this).setProgress(0);
                        }

                    }

                    public void onAnimationCancel(@NotNull Animator animation) {
                        Intrinsics.checkNotNullParameter(animation, "animation");
                    }

                    public void onAnimationStart(@NotNull Animator animation) {
                        Intrinsics.checkNotNullParameter(animation, "animation");
                    }
                });
                animation.start();
            }
        }));
        browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        // A missing argument becomes an empty string, so loadUrl is never passed null.
        String urlToLoad = this.url;
        if (urlToLoad == null) {
            urlToLoad = "";
        }

        browser.loadUrl(urlToLoad);
        AppCompatImageView arrow = this.backArrow;
        if (arrow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("back_arrow");
        }

        // The back arrow hands control to the activity's own back handling instead of calling
        // goBack directly.
        arrow.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                BrowserFragment.this.getMainActivity().onBackPressed();
            }
        }));
    }

    @NotNull
    public MenuType getMenuType() {
        return this.menuType;
    }

    @NotNull
    public FragmentType getFragmentType() {
        return this.fragmentType;
    }

    // This is null until onCreateView runs. It can also stay null afterwards, because the toolbar
    // lookup is not null-checked like the other views.
    @Nullable
    public LinearLayoutCompat getToolbarLayout() {
        return this.toolbar;
    }

    // Returns true when the web view had an earlier page and stepped back to it. Returns false
    // when there is no earlier page, leaving the page unchanged.
    public final boolean goBack() {
        WebView browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        if (browser.canGoBack()) {
            browser = this.webView;
            if (browser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web_view");
            }

            WebBackForwardList backForwardList = browser.copyBackForwardList();
            Intrinsics.checkNotNullExpressionValue(backForwardList, "backForwardList");
            // canGoBack guarantees an entry before the current one, so the index stays
            // non-negative; with current index 3 this reads entry 2. The address line is set from
            // that entry before goBack runs, so it shows the destination at once.
            WebHistoryItem previousUrl = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
            TextView display = this.textDisplay;
            if (display == null) {
                Intrinsics.throwUninitializedPropertyAccessException("text_display");
            }

            Intrinsics.checkNotNullExpressionValue(previousUrl, "previousUrl");
            display.setText(previousUrl.getUrl());
            browser = this.webView;
            if (browser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web_view");
            }

            browser.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void setToolbar(@Nullable LinearLayoutCompat toolbar) {
        this.toolbar = toolbar;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Without arguments, or without the key, url stays null.
        this.url = arguments != null ? arguments.getString(FALLBACK_URI_KEY) : null;
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Each required view is looked up and null-checked at once, so a layout missing one of
        // them fails here rather than later.
        View root = inflater.inflate(R.layout.fragment_internal_browser, container, false);
        this.setToolbar((LinearLayoutCompat)root.findViewById(R.id.toolbar));
        View child = root.findViewById(R.id.back_arrow);
        Intrinsics.checkNotNullExpressionValue(child, "root.findViewById(R.id.back_arrow)");
        this.backArrow = (AppCompatImageView)child;
        child = root.findViewById(R.id.web_view);
        Intrinsics.checkNotNullExpressionValue(child, "root.findViewById(R.id.web_view)");
        this.webView = (AdvancedWebView) child;
        child = root.findViewById(R.id.text_display);
        Intrinsics.checkNotNullExpressionValue(child, "root.findViewById(R.id.text_display)");
        this.textDisplay = (AppCompatTextView) child;
        child = root.findViewById(R.id.pageLoadProgressBar);
        Intrinsics.checkNotNullExpressionValue(child, "root.findViewById(R.id.pageLoadProgressBar)");
        this.progressBar = (ProgressBar) child;
        TextView display = this.textDisplay;
        if (display == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_display");
        }

        // The address line starts with the argument URL; when that is null, the line shows empty
        // text.
        display.setText((CharSequence)this.url);
        display = this.textDisplay;
        if (display == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text_display");
        }

        // On gaining focus, the line is reset to the starting URL and drops any page URL shown
        // since. Losing focus leaves the text as it is.
        display.setOnFocusChangeListener((View.OnFocusChangeListener)(new View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean it) {
                if (it) {
                    TextView focusedDisplay = BrowserFragment.requireTextDisplay(BrowserFragment.this);
                    focusedDisplay.setText((CharSequence)BrowserFragment.this.url);
                }

            }
        }));
        return root;
    }

    public void onDestroyView() {
        AdvancedWebView browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        // The web view is torn down through its own destroyWebView before the fragment's view is
        // released.
        browser.destroyWebView();
        super.onDestroyView();
    }

    public void onPause() {
        AdvancedWebView browser = this.webView;
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web_view");
        }

        // The web view is paused before the fragment's own pause, while onResume resumes it only
        // after super.onResume.
        browser.onPause();
        super.onPause();
    }

    // Holds only the accessor for the argument key. The marker constructor is the public way to
    // create the single Companion instance.
    public static final class BrowserFragmentCompanion {
        @NotNull
        public final String getFallbackUriKey() {
            return BrowserFragment.FALLBACK_URI_KEY;
        }

        private BrowserFragmentCompanion() {
        }

        public BrowserFragmentCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
