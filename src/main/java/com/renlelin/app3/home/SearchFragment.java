/*
 * Hosts a search screen: a search field in a toolbar above tabs whose pages come from a
 * SearchPagerAdapter in a view pager. onCreateView finds the views, wires the pager and tabs, and
 * sends the keyboard submit, the toolbar search icon and the search menu action through search().
 * search() shows a toast for an empty query and otherwise hands the query to the pager adapter,
 * after which each path hides the keyboard and clears focus. onViewCreated depends on onCreateView
 * having set the search field; it focuses it and toggles the keyboard. onDestroyView sets the
 * window's soft-input mode before the view goes away.
 */
package com.renlelin.app3.home;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.SearchPagerAdapter;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.KeyboardUtils;

import kotlin.jvm.internal.Intrinsics;

public final class SearchFragment extends FragmentMainContent {
    private LinearLayoutCompat toolbar;
    private SearchView searchView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private String title;


    /**
     * Fixed page identity reported by getFragmentType; it never changes.
     */
    private final FragmentType pageType = FragmentType.SEARCH;

    /**
     * Fixed menu identity reported by getMenuType.
     */
    private final MenuType tabType = MenuType.SEARCH;

    /**
     * An empty query shows a short info toast with an icon and stops; any other query goes to the
     * pager adapter, which is null and so skipped until onCreateView has built it.
     */
    private void search(String query) {
        if (query.length() == 0) {
            FragmentActivity activity = getActivity();
            // A null getActivity() throws NullPointerException here instead of skipping the message.
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The duration argument 0 is the short toast length, and true requests the info icon.
            es.dmoral.toasty.Toasty.info(activity, getString(R.string.msg_empty_search), 0, true).show();
            return;
        }
        SearchPagerAdapter searchPagerAdapter = this.pagerAdapter;
        if (searchPagerAdapter != null) {
            searchPagerAdapter.setQuery(query);
        }
    }

    @Override
    public String getPageTitle() {
        return this.title;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // searchView is set only in onCreateView, so this must run after it; a null field throws
        // UninitializedPropertyAccessException naming "search_view".
        SearchView searchView = this.searchView;
        if (searchView != null) {
            searchView.setFocusable(true);
            SearchView searchView2 = this.searchView;
            if (searchView2 != null) {
                searchView2.requestFocus();
                SearchView searchView3 = this.searchView;
                if (searchView3 != null) {
                    searchView3.requestFocusFromTouch();
                    KeyboardUtils.Companion keyboard = KeyboardUtils.Companion;
                    Context context = getContext();
                    SearchView searchView4 = this.searchView;
                    if (searchView4 != null) {
                        // The keyboard is toggled with a delay after focus is requested, so it
                        // opens for the search field once it has focus.
                        keyboard.toggleKeyboardDelayed(context, searchView4);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("search_view");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("search_view");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("search_view");
            throw null;
        }
    }

    @Override
    public MenuType getMenuType() {
        return this.tabType;
    }

    @Override
    public FragmentType getFragmentType() {
        return this.pageType;
    }

    @Override
    public LinearLayoutCompat getToolbarLayout() {
        return this.toolbar;
    }

    public void setToolbar(LinearLayoutCompat linearLayoutCompat) {
        this.toolbar = linearLayoutCompat;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // The layout must contain a search_view; if it is missing, the method throws
        // NullPointerException before any wiring is done.
        View root = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
        setToolbar(root != null ? (LinearLayoutCompat) root.findViewById(R.id.toolbar) : null);
        SearchView foundSearchView = root != null ? (SearchView) root.findViewById(R.id.search_view) : null;
        if (foundSearchView != null) {
            this.searchView = foundSearchView;
            View found = root.findViewById(R.id.tab_layout);
            Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.tab_layout)");
            this.tabLayout = (TabLayout) found;
            found = root.findViewById(R.id.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(found, "root.findViewById(R.id.view_pager)");
            this.viewPager = (ViewPager) found;
            // The searchable info and the query listener are attached to every newly inflated
            // search field, also when the fragment is restored from saved state.
            Object systemService = getMainActivity().getSystemService("search");
            SearchManager searchManager = (SearchManager) (!(systemService instanceof SearchManager) ? null : systemService);
            if (searchManager != null) {
                SearchView searchView = this.searchView;
                if (searchView != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getMainActivity().getComponentName()));
                    SearchView searchView2 = this.searchView;
                    if (searchView2 != null) {
                        searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            @Override
                            public boolean onQueryTextChange(String str) {
                                // Returning false on each text change means no live search;
                                // results update only on submit.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextSubmit(String finalQuery) {
                                Intrinsics.checkParameterIsNotNull(finalQuery, "finalQuery");
                                search(finalQuery);
                                EntityUtils.INSTANCE.hideKeyboard(SearchFragment.this.getActivity());
                                SearchView searchView = SearchFragment.this.searchView;
                                if (searchView != null) {
                                    searchView.clearFocus();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                                    throw null;
                                }
                                // Returning false leaves SearchView free to run its own submit
                                // handling after search() has already been called.
                                return false;
                            }
                        });
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("search_view");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                    throw null;
                }
            }
            ViewPager viewPager2 = this.viewPager;
            if (viewPager2 != null) {
                // Up to 3 pages on each side of the current tab are kept alive, so result pages
                // keep their lists when the user switches tabs.
                viewPager2.setOffscreenPageLimit(3);
                FragmentManager childFragmentManager = getChildFragmentManager();
                Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
                // The adapter uses the child fragment manager so its pages are nested in this
                // fragment, and it starts with an empty query until search() supplies one.
                SearchPagerAdapter searchPagerAdapter = new SearchPagerAdapter(childFragmentManager, "");
                this.pagerAdapter = searchPagerAdapter;
                ViewPager viewPager3 = this.viewPager;
                if (viewPager3 != null) {
                    viewPager3.setAdapter(searchPagerAdapter);
                    TabLayout tabLayout = this.tabLayout;
                    if (tabLayout != null) {
                        ViewPager viewPager4 = this.viewPager;
                        if (viewPager4 != null) {
                            // setupWithViewPager builds the tabs from the adapter's pages and
                            // keeps tab and page selection in step.
                            tabLayout.setupWithViewPager(viewPager4);
                            TabLayout tabLayout2 = this.tabLayout;
                            if (tabLayout2 != null) {
                                // Fixed tabs that fill the bar share its full width.
                                tabLayout2.setTabMode(TabLayout.MODE_FIXED);
                                TabLayout tabLayout3 = this.tabLayout;
                                if (tabLayout3 != null) {
                                    tabLayout3.setTabGravity(TabLayout.GRAVITY_FILL);
                                    ViewGroup viewGroup2 = getToolbarLayout();
                                    ImageView imageView = viewGroup2 != null ? (ImageView) viewGroup2.
                                            findViewById(R.id.search_icon) : null;
                                    // The search icon and back arrow are optional in the toolbar
                                    // layout; a missing one simply gets no listener.
                                    if (imageView != null) {
                                        imageView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public final void onClick(View view) {
                                                // The query is read from the field at tap time, so
                                                // the icon searches whatever text is typed now.
                                                SearchView current = SearchFragment.this.searchView;
                                                if (current == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                                                    throw null;
                                                }
                                                search(current.getQuery().
                                                        toString());
                                                EntityUtils.INSTANCE.hideKeyboard(SearchFragment.this.getActivity());
                                                SearchView current2 = SearchFragment.this.searchView;
                                                if (current2 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                                                    throw null;
                                                }
                                                current2.clearFocus();
                                            }
                                        });
                                    }
                                    ViewGroup viewGroup3 = getToolbarLayout();
                                    ImageView imageView2 = viewGroup3 != null ? (ImageView) viewGroup3.
                                            findViewById(R.id.back_arrow)
                                            : null;
                                    if (imageView2 != null) {
                                        imageView2.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public final void onClick(View view) {
                                                // The back arrow acts like the system back button on
                                                // the main activity.
                                                SearchFragment.this.getMainActivity().onBackPressed();
                                            }
                                        });
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("tab_layout");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tab_layout");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("view_pager");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tab_layout");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("view_pager");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("view_pager");
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // The activity window's soft input mode is set to SOFT_INPUT_ADJUST_RESIZE before
        // super runs. A null window is skipped.
        Window window = getMainActivity().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The search menu item runs the same steps as the keyboard submit; every item, including
        // this one, still goes to super, and its result is returned.
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        if (menuItem.getItemId() == R.id.action_search) {
            SearchView searchView = this.searchView;
            if (searchView != null) {
                search(searchView.getQuery().toString());
                EntityUtils.INSTANCE.hideKeyboard(getActivity());
                SearchView searchView2 = this.searchView;
                if (searchView2 != null) {
                    searchView2.clearFocus();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("search_view");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("search_view");
                throw null;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
