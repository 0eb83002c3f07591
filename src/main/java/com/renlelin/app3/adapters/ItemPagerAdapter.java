/*
 * Pages through detail screens, one DetailedFragment per list item, using
 * FragmentStatePagerAdapter so that pages which leave save their state. The item list comes either
 * from setItems or from setSearchType, which queries a SearchList, a TagList or the communicator
 * depending on the list type. setSearchText and setSelectedId must therefore be called before
 * setSearchType for their values to take effect. getItem builds each fragment with the entity key
 * of the item at that position, or, when the adapter was built with preloaded entityContent, with
 * that content flagged as a single item. Fragments are held in a per-position HashMap until
 * destroyItem removes them, and setPrimaryItem passes the current search type to the visible one.
 */
package com.renlelin.app3.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.content.SharedElementTransition;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.home.DetailedFragment;
import com.renlelin.app3.home.ItemsDetailFragment;
import com.renlelin.app3.list.SearchList;
import com.renlelin.app3.list.TagList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Horizontal adapter of items from list.
 */
public final class ItemPagerAdapter extends FragmentStatePagerAdapter {
    public static final Companion Companion = new Companion();
    private static final String ADAPTER_ITEM_KEY = "adapterItemDetailed";

    private final String query;
    private final GreenEntityContent entityContent;
    /**
     * Optional bundle forwarded to each new fragment under the shared-element source key; it only
     * affects fragments created after it is set.
     */
    private Bundle savedState;
    private String searchText;
    private EntityKey selectedId;
    private EntityList.ListType searchType;
    private List<? extends GreenListItem> items;
    private final FragmentManager fragmentManager;
    /**
     * Keys are positions; an entry stays until destroyItem removes it.
     */
    private final HashMap<Integer, DetailedFragment> fragmentCache;

    public final void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public final void setSelectedId(EntityKey selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Runs the query immediately, so searchText, selectedId and query must already hold their
     * final values; a null query is replaced with the empty string.
     */
    public final void setSearchType(EntityList.ListType listType) {
        searchType = listType;
        if (listType != null) {
            String emptyString = "";
            switch (listType) {
                case Search:
                    items = new SearchList(searchText, query != null ? query : emptyString).queryItems();
                    return;
                case Tag:
                    items = new TagList(selectedId, query != null ? query : emptyString).queryItems();
                    return;
                default:
                    break;
            }
        }
        // Reached for every type other than Search and Tag, and for a null type, which is passed
        // on as is.
        items = ServiceLocator.instance.getCommunicator().getListItems(searchType, -1);
    }

    public final void setItems(List<? extends GreenListItem> list) {
        items = list;
    }

    /**
     * Finds the first item whose entity id equals the key's id and returns its index, or -1 when
     * none matches or items is null; a null key matches items whose id is null. For ids [5, 7, 7]
     * and key 7 the result is 1.
     */
    public final int indexOfEntity(EntityKey entityKey) {
        List<? extends GreenListItem> source = items != null ? items : new ArrayList<GreenListItem>();
        List<GreenListItem> matches = new ArrayList<>();
        for (GreenListItem item : source) {
            if (Objects.equals(item.getEntityId(), entityKey != null ? entityKey.getKeyId() : null)) {
                matches.add(item);
            }
        }
        Iterator<GreenListItem> iterator = matches.iterator();
        if (iterator.hasNext()) {
            GreenListItem first = iterator.next();
            // indexOf locates the first element equal to the match, which is the first matching
            // position because the matches keep list order.
            return items.indexOf(first);
        }
        return -1;
    }

    public final void setSavedState(Bundle bundle) {
        savedState = bundle;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // A failed removal is only logged so the page can still be destroyed.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            DetailedFragment detailedFragment = fragmentCache.get(Integer.valueOf(i));
            if (detailedFragment == null) {
                throw new NullPointerException();
            }
            transaction.remove(detailedFragment);
            transaction.commit();
        } catch (Exception e) {
            timber.log.Timber.w(e);
        }
        // The cache entry goes even when the removal failed, so a later getItem for this position
        // builds a new fragment.
        fragmentCache.remove(Integer.valueOf(i));
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public int getCount() {
        // Zero until items is set, so the pager shows no pages before setItems or setSearchType.
        return items != null ? items.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        // Only the primary fragment is updated, and only while it is still cached; the others keep
        // whatever type they were last given.
        if (fragmentCache.get(Integer.valueOf(i)) != null) {
            DetailedFragment detailedFragment = fragmentCache.get(Integer.valueOf(i));
            detailedFragment.setListType(searchType);
        }
    }

    @Override
    public Fragment getItem(int i) {
        Bundle serializableBundle;
        DetailedFragment detailedFragment;
        // With preloaded content a new fragment replaces the cache entry on every call, so the
        // cache never short-circuits this branch and every position shows the same content.
        if (entityContent != null) {
            detailedFragment = new DetailedFragment();
            serializableBundle = new Bundle();
            serializableBundle.putSerializable(ItemsDetailFragment.Companion.getLonelyKey(), Boolean.TRUE);
            serializableBundle.putSerializable(ItemsDetailFragment.Companion.getPreloadedKey(), entityContent);
            detailedFragment.setArguments(serializableBundle);
            fragmentCache.put(Integer.valueOf(i), detailedFragment);
        } else if (!fragmentCache.containsKey(Integer.valueOf(i))) {
            detailedFragment = new DetailedFragment();
            serializableBundle = new Bundle();
            // Needs items to be non-null and i below its size, so the list must match what
            // getCount last reported.
            Long entityId = items.get(i).getEntityId();
            serializableBundle.putSerializable(DetailedFragment.Companion.getItemKeyArg(), new EntityKey(entityId));
            if (savedState != null) {
                serializableBundle.putBundle(SharedElementTransition.getSrcBundleKey(), savedState);
            }
            detailedFragment.setArguments(serializableBundle);
            fragmentCache.put(Integer.valueOf(i), detailedFragment);
        }
        detailedFragment = fragmentCache.get(Integer.valueOf(i));
        if (detailedFragment != null) {
            return detailedFragment;
        }
        throw null;
    }

    public ItemPagerAdapter(FragmentManager fragmentManager, String query, GreenEntityContent entityContent) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.query = query;
        this.entityContent = entityContent;
        searchText = "";
        // Defaults that let setSearchType run before the setters without passing null arguments.
        selectedId = new EntityKey(Long.valueOf(0L));
        fragmentCache = new HashMap<>();
    }

    public static final class Companion {
        public static String getAdapterKey() {
            return ADAPTER_ITEM_KEY;
        }

        private Companion() {
        }
    }
}
