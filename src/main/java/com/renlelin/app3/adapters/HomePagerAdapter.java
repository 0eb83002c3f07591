/*
 * Supplies the seven fixed Home pages (Home, News, Top 100, Songs, Mixtapes, Videos, Menu) to a
 * ViewPager, building each through FragmentFactory from the spec at the same index of menuItems.
 * Fragments are kept per position in a static WeakHashMap that both getItem and instantiateItem
 * fill. destroyItem removes the fragment from the FragmentManager and from the map, so a page that
 * comes back is built anew. setPrimaryItem walks the same map to tell each cached
 * ScrollableFragment whether it is now the visible page, while the icon, title and Home/Top 100
 * lookups read menuItems by position without touching the cache.
 */
package com.renlelin.app3.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.renlelin.app3.R;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.fragments.model.FragmentPageTag;
import com.renlelin.app3.home.FragmentFactory;
import com.renlelin.app3.home.ScrollableFragment;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Horizontal adapter of main items in Home menu.
 */
public final class HomePagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Order here fixes the page positions, with index 0 as Home and index 6 as Menu; every
     * position lookup in this class indexes this list, so reordering it moves pages, icons and
     * titles together.
     */
    private static final ArrayList<FragmentFactory.FragmentSpec> menuItems = kotlin.collections.CollectionsKt.arrayListOf(new FragmentFactory.FragmentSpec[]{new FragmentFactory.FragmentSpec("Home", EntityList.ListType.Home, FragmentFactory.FragmentKey.FRAGMENT_HOME, R.drawable.home), new FragmentFactory.FragmentSpec("News", EntityList.ListType.News, FragmentFactory.FragmentKey.FRAGMENT_NEWS, R.drawable.news), new FragmentFactory.FragmentSpec("Top 100", EntityList.ListType.Top100, FragmentFactory.FragmentKey.FRAGMENT_TOP100, R.drawable.top), new FragmentFactory.FragmentSpec("Songs", EntityList.ListType.TodaySongs, FragmentFactory.FragmentKey.FRAGMENT_SONGS, R.drawable.songs), new FragmentFactory.FragmentSpec("Mixtapes", EntityList.ListType.Mixtapes, FragmentFactory.FragmentKey.FRAGMENT_MIXTAPES, R.drawable.mix), new FragmentFactory.FragmentSpec("Videos", EntityList.ListType.Videos, FragmentFactory.FragmentKey.FRAGMENT_VIDEOS, R.drawable.video), new FragmentFactory.FragmentSpec("Menu", EntityList.ListType.None, FragmentFactory.FragmentKey.FRAGMENT_MENU, R.drawable.menu)});
    /**
     * Static, so every instance of the adapter shares one position-to-fragment map, and entries
     * are keyed by position only.
     */
    private static final WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<>();

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The fragment is removed in a transaction of its own before super.destroyItem runs, so
        // the next instantiateItem for this position finds nothing to reattach and getItem builds
        // a fresh fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentCache.get(Integer.valueOf(i));
        // instantiateItem has cached the fragment for this position, restored ones as well.
        if (fragment == null) {
            throw new NullPointerException();
        }
        transaction.remove(fragment);
        transaction.commit();
        // Dropping the entry makes getItem's containsKey check fail next time, which is what
        // triggers a new FragmentFactory call.
        fragmentCache.remove(Integer.valueOf(i));
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        // Every cached fragment is visited, not just the new primary one, so the page that lost
        // focus also gets onStateChanged(false).
        for (Integer key : fragmentCache.keySet()) {
            Object fragment = fragmentCache.get(key);
            // Cached fragments that do not implement ScrollableFragment are skipped.
            if (!(fragment instanceof ScrollableFragment)) {
                fragment = null;
            }
            ScrollableFragment scrollableFragment = (ScrollableFragment) fragment;
            if (scrollableFragment != null) {
                boolean isPrimary = false;
                if (key != null && key.intValue() == i) {
                    isPrimary = true;
                }
                scrollableFragment.onStateChanged(isPrimary);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // A fragment restored by its tag is taken without getItem, so it is cached here too.
        Object fragment = super.instantiateItem(viewGroup, i);
        fragmentCache.put(Integer.valueOf(i), (Fragment) fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        // Only an uncached position reaches the factory, which gets null where the search adapter
        // passes the spec type and the query.
        if (!fragmentCache.containsKey(Integer.valueOf(i))) {
            FragmentFactory.FragmentKey fragmentKey = menuItems.get(i).getFragment();
            FragmentPageTag createdFragment = FragmentFactory.INSTANCE.createFragment(fragmentKey, null, null, null);
            fragmentCache.put(Integer.valueOf(i), createdFragment);
        }
        Fragment fragment = fragmentCache.get(Integer.valueOf(i));
        if (fragment != null) {
            return fragment;
        }
        // throw null raises a NullPointerException; it is reached only if the map holds no
        // fragment for i after the check above.
        throw null;
    }

    public final int getIconRes(int i) {
        // Serves as the icon resource for page i by returning the spec's getPosition value.
        return menuItems.get(i).getPosition();
    }

    public final String getTitle(int i) {
        return menuItems.get(i).getTitle();
    }

    /**
     * True only for the Home and Top 100 specs, which with the current order means positions 0 and
     * 2; position 1 (News) gives false.
     */
    public final boolean isHomeOrTop100(int i) {
        if (menuItems.get(i).getFragment() == FragmentFactory.FragmentKey.FRAGMENT_HOME) {
            return true;
        }
        return menuItems.get(i).getFragment() == FragmentFactory.FragmentKey.FRAGMENT_TOP100;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Always empty; the spec titles are reached through getTitle instead.
        return "";
    }

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }
}
