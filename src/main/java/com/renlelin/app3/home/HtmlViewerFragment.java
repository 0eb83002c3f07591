/*
 * Shows a document bundled under the app's html assets folder in a WebView inside the main content
 * area. onCreate reads the document name from the argument bundle under the key returned by
 * getDocumentArgKey, which Companion.getArgKey also exposes. onCreateView inflates the layout,
 * wires the back arrow, sets a client that copies the page title to the action bar, and loads the
 * asset URL built from that name. onViewCreated then asks the main activity to install this
 * fragment's toolbar when another one is active. Options menus are cleared, and both the fragment
 * type and the menu type are HTML_VIEWER.
 */
package com.renlelin.app3.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.renlelin.app3.R;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import kotlin.jvm.internal.Intrinsics;

public final class HtmlViewerFragment extends FragmentMainContent {

    /**
     * Callers should build the argument bundle with this key, which onCreate reads.
     */
    public static final String getDocumentArgKey() {
        return HtmlViewerFragment.ARG_DOCUMENT;
    }

    private static final String ARG_DOCUMENT = "web_document";
    private final String title;
    private WebView webView;

    /**
     * Fixed to MenuType.HTML_VIEWER by the constructor and returned by getMenuType.
     */
    private final com.renlelin.app3.fragments.model.FragmentMainContent.MenuType navItem;

    @Override
    public String getPageTitle() {
        return this.title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is only set up when the activity's current toolbar differs from the one
        // bound in onCreateView, so reattaching a fragment whose toolbar is already active does
        // not set it up again.
        if (!(Intrinsics.areEqual(this.getMainActivity().getToolbar(), this.getToolbarLayout()))) {
            this.getMainActivity().setupToolbar(getFragmentType(), this.getToolbarLayout(), getPageTitle());
        }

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

    /**
     * Called from onCreateView with the inflated toolbar, which is null if the layout has no view
     * with that id.
     */
    public void setToolbar(LinearLayoutCompat linearLayoutCompat) {
        this.toolbar = linearLayoutCompat;
    }

    private String documentName;

    private LinearLayoutCompat toolbar;

    private final FragmentType pageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when there are no arguments or no value under the key; onCreateView then
        // throws a NullPointerException as soon as a WebView is found.
        this.documentName = getArguments() == null ? null : getArguments().getString(ARG_DOCUMENT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items that other components inflated into the shared menu, so this page
        // shows none.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The fragment framework attaches the returned view itself, so the layout must not be
        // attached to the container here.
        View v = inflater.inflate(R.layout.fragment_html_viewer, container, false);
        this.setToolbar(v == null ? null : (LinearLayoutCompat)v.findViewById(R.id.toolbar));
        View wv = v == null ? null : v.findViewById(R.id.local_web_view);
        this.webView = (WebView)wv;
        AppCompatImageView back;
        // The back arrow is optional in the layout; when present it runs the activity's own back
        // handling, so it behaves like the system back key.
        if(v !=null && (back = (AppCompatImageView)v.findViewById(R.id.back_arrow))!= null ){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    HtmlViewerFragment.this.getMainActivity().onBackPressed();
                }
            });
        }

        if(this.webView !=null){
            // The client is installed before loadUrl so that the first page load already reports
            // its finish.
            this.webView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(url, "url");
                    androidx.appcompat.app.ActionBar actionBar = HtmlViewerFragment.this.getMainActivity().getSupportActionBar();
                    if(actionBar !=null){
                        // The action bar title becomes the page's own title once loading
                        // completes, replacing whatever the toolbar showed.
                        actionBar.setTitle((CharSequence)view.getTitle());
                    }
                }
            });
         }

         if (this.webView !=null){
             StringBuilder base = new StringBuilder();
             base.append("file:///android_asset/html/");
             String documentName = this.documentName;
             if (documentName == null) {
                 Intrinsics.throwNpe();
                 throw null;
             }
             base.append(documentName);
             this.webView.loadUrl(base.toString());
         }

        return v;
    }

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment, so
     * all fixed values are set here and the document name travels in the arguments.
     */
    public HtmlViewerFragment() {
        this.pageType = FragmentType.HTML_VIEWER;
        this.title = "";
        this.navItem = MenuType.HTML_VIEWER;
    }
    /**
     * Gives access to the argument key through the companion instance instead of the static
     * method.
     */
    public static final class Companion {
        public final String getArgKey() {
            return HtmlViewerFragment.getDocumentArgKey();
        }

        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
    /**
     * The single shared Companion instance.
     */
    public static final Companion companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
}
