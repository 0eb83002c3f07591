/*
 * Keeps the tabs, the pager, the action bar title and a row of trending and latest buttons in step
 * with the TabLayout selection. On selection it hides or restores the two buttons according to the
 * pager adapter's isHomeOrTop100 check. It then gives every tab a fresh icon, tinting the selected
 * one with selectedColor and the rest with unselectedColor, moves the ViewPager, sets the title
 * and finally tells the callback. Reselecting a tab scrolls its fragment to the top when it
 * implements ScrollableFragment. The buttonsHidden flag is the only field that changes after
 * construction.
 */
package com.renlelin.app3.adapters;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.home.ScrollableFragment;

import kotlin.jvm.internal.Intrinsics;

public final class HomeTabSelectionListener implements TabLayout.OnTabSelectedListener {
    /**
     * Both colors are resolved once in the constructor and reused for every tint.
     */
    private final int selectedColor;
    private final int unselectedColor;

    private MainActivity activity;
    private HomePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayoutCompat buttonsLayout;
    private HomeTabCallback callback;

    public HomeTabSelectionListener(MainActivity activity, HomePagerAdapter adapterViewPagerHome, TabLayout tab_layout, ViewPager view_pager, LinearLayoutCompat buttons, HomeTabCallback callback){
        this.activity = activity;
        pagerAdapter = adapterViewPagerHome;
        tabLayout = tab_layout;
        viewPager = view_pager;
        buttonsLayout = buttons;
        this.callback = callback;
        selectedColor = ContextCompat.getColor(activity, R.color.color_tab_selected);
        unselectedColor = ContextCompat.getColor(activity, R.color.color_tab_unselected);
        ContextCompat.getColor(activity, R.color.text_menu_gray);
        ContextCompat.getColor(activity, R.color.colorPrimaryLight);
    }

    /**
     * Receives the selected tab position after onTabSelected has finished updating the tabs, the
     * pager and the title.
     */
    public interface HomeTabCallback {
        void onPositionSelected(int position);
    }

    /**
     * Records whether the trending and latest buttons are gone, so each branch in onTabSelected acts only when
     * that state has to change.
     */
    private boolean buttonsHidden = false;

    /**
     * Nothing is needed here, because onTabSelected retints every tab, including the one just
     * left.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    // Scrolls the tab's fragment back to the top.
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // The fragment comes from the pager adapter's getItem at the tab's position. Fragments
        // that do not implement ScrollableFragment are left alone.
        Fragment fragment = pagerAdapter.getItem(tab.getPosition());
        ScrollableFragment scrollable = fragment instanceof ScrollableFragment? (ScrollableFragment) fragment : null;
        if (scrollable != null) {
            scrollable.scrollToTop();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // This branch hides only the two buttons, not buttonsLayout itself. The branch below also
        // makes the layout visible.
        if (pagerAdapter.isHomeOrTop100(position) && !buttonsHidden) {
            AppCompatTextView button_trending = buttonsLayout.findViewById(R.id.button_trending);
            button_trending.setVisibility(View.GONE);
            AppCompatTextView button_latest = buttonsLayout.findViewById(R.id.button_latest);
            button_latest.setVisibility(View.GONE);
            buttonsHidden = true;
        } else if (!pagerAdapter.isHomeOrTop100(position) && buttonsHidden) {
            buttonsLayout.setVisibility(View.VISIBLE);
            AppCompatTextView button_trending = buttonsLayout.findViewById(R.id.button_trending);
            button_trending.setVisibility(View.VISIBLE);
            AppCompatTextView button_latest = buttonsLayout.findViewById(R.id.button_latest);
            button_latest.setVisibility(View.VISIBLE);
            buttonsHidden = false;
        }
        TabLayout tabs = tabLayout;
        for (int i = 0, count = tabs.getTabCount() ; i < count ; i++) {
            TabLayout.Tab tabLayoutTab = tabs.getTabAt(i);
            // Each tab gets a new BitmapDrawable on every selection, so no color filter from an
            // earlier selection stays on its icon.
            Bitmap bitmap = BitmapUtils.loadBitmap(pagerAdapter.getIconRes(i), activity);
            if (tabLayoutTab != null) {
                tabLayoutTab.setIcon(new BitmapDrawable(activity.getResources(), bitmap));
            }

            // Tabs are matched by equality with the selected tab object, not by position. A null
            // tab goes to the else branch, which skips it.
            if (tabLayoutTab != null ? Intrinsics.areEqual(tabLayoutTab, tab) : false) {
                Drawable drawable = tabLayoutTab.getIcon();
                if (drawable != null) {
                    drawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                }
                // The pager moves to the loop index of the tab that matched.
                viewPager.setCurrentItem(i);

                ActionBar actionBar = activity.getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(pagerAdapter.getTitle(i));
                }

            } else {
                if (tabLayoutTab != null) {
                    Drawable drawable = tabLayoutTab.getIcon();
                    if (drawable != null) {
                        drawable.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
        // Runs on every selection, even if no tab in the loop matched.
        callback.onPositionSelected(position);
    }

}
