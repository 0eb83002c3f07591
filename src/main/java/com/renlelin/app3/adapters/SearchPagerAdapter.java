/*
 * Feeds the search screen's four tabs (Songs, News, Mixtapes, Videos), each an EntityListFragment
 * created by FragmentFactory as FRAGMENT_SEARCH with the spec's type and the adapter's current
 * query. Fragments are cached per position in a WeakHashMap that getItem and instantiateItem fill
 * and that destroyItem clears after removing the fragment outright. setPrimaryItem tells each
 * cached ScrollableFragment whether it is the visible tab. setQuery stores the query for later
 * getItem calls and pushes it into every cached fragment, so live tabs and newly built tabs see
 * the same text.
 */
package com.renlelin.app3.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.fragments.model.FragmentPageTag;
import com.renlelin.app3.home.EntityListFragment;
import com.renlelin.app3.home.FragmentFactory;
import com.renlelin.app3.home.ScrollableFragment;

import java.util.ArrayList;
import java.util.WeakHashMap;

import kotlin.collections.CollectionsKt;

/**
 * Pager adapter of the search result tabs.
 */
public final class SearchPagerAdapter extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<FragmentFactory.FragmentSpec> searchItems;
    /**
     * Per-instance map of position to fragment; only EntityListFragment values are stored.
     */
    private final WeakHashMap<Integer, EntityListFragment> fragmentCache;
    private String query;

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Removal in a separate transaction means the tab is rebuilt through getItem rather than
        // reattached when it returns.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        EntityListFragment entityListFragment = fragmentCache.get(Integer.valueOf(i));
        // instantiateItem has cached the fragment for this position, restored ones as well.
        if (entityListFragment == null) {
            throw new NullPointerException();
        }
        transaction.remove(entityListFragment);
        transaction.commit();
        fragmentCache.remove(Integer.valueOf(i));
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles come from the spec list, so tab labels follow its order: 0 Songs, 1 News, 2
        // Mixtapes, 3 Videos.
        return this.searchItems.get(i).getTitle();
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        // Visits all cached tabs so the previous primary one also receives onStateChanged(false).
        for (Integer key : fragmentCache.keySet()) {
            Object fragment = fragmentCache.get(key);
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
        // The cast assumes that any fragment the manager restored for this position is an
        // EntityListFragment.
        fragmentCache.put(Integer.valueOf(i), (EntityListFragment) fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        if (!fragmentCache.containsKey(Integer.valueOf(i))) {
            FragmentFactory.FragmentKey fragmentKey = this.searchItems.get(i).getFragment();
            // The query is read at creation time; a later setQuery reaches this fragment through
            // the loop over the cache instead.
            FragmentPageTag createdFragment = FragmentFactory.INSTANCE.createFragment(fragmentKey, this.searchItems.get(i).getType(), null, this.query);
            // A factory result of another type is not cached, which leaves the map empty for i and
            // sends the method to throw null, a NullPointerException.
            EntityListFragment entityListFragment = (EntityListFragment) (!(createdFragment instanceof EntityListFragment) ? null : createdFragment);
            if (entityListFragment != null) {
                fragmentCache.put(Integer.valueOf(i), entityListFragment);
            }
        }
        EntityListFragment entityListFragment = fragmentCache.get(Integer.valueOf(i));
        if (entityListFragment != null) {
            return entityListFragment;
        }
        throw null;
    }

    /**
     * Fragments already cached get the new query, and fragments created later start with it.
     */
    public final void setQuery(String query) {
        this.query = query;
        for (Integer key : fragmentCache.keySet()) {
            EntityListFragment fragment = fragmentCache.get(key);
            if (fragment != null) {
                fragment.setQuery(query);
            }
        }
    }

    @Override
    public int getCount() {
        // Always four, the size of the list built in the constructor.
        return this.searchItems.size();
    }

    public SearchPagerAdapter(FragmentManager fragmentManager, String query) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.query = query;
        this.fragmentCache = new WeakHashMap<>();
        // Every tab uses the Search list type and the FRAGMENT_SEARCH key; only the title and the
        // last argument (song, article, mixtape, video) differ.
        this.searchItems = CollectionsKt.arrayListOf(new FragmentFactory.FragmentSpec[]{new FragmentFactory.FragmentSpec("Songs", EntityList.ListType.Search, FragmentFactory.FragmentKey.FRAGMENT_SEARCH, "song"), new FragmentFactory.FragmentSpec("News", EntityList.ListType.Search, FragmentFactory.FragmentKey.FRAGMENT_SEARCH, "article"), new FragmentFactory.FragmentSpec("Mixtapes", EntityList.ListType.Search, FragmentFactory.FragmentKey.FRAGMENT_SEARCH, "mixtape"), new FragmentFactory.FragmentSpec("Videos", EntityList.ListType.Search, FragmentFactory.FragmentKey.FRAGMENT_SEARCH, "video")});
    }
}
