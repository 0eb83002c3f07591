/*
 * Holds one list's loaded rows and their matching content rows, and fills the second from the
 * first. A subclass's queryItems appends a page of GreenListItem rows to listItems and then calls
 * syncEntityContents. That method converts only the rows past the current length of
 * entityContents, through toEntityContents. Both lists and the page counter offset are shared
 * state, and the methods that change the lists run under the instance lock.
 */
package com.renlelin.app3.list;

import android.content.Intent;
import android.util.LongSparseArray;

import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContentDao;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** List helper to manage the feed of a list and sync data between [GreenListItem]
 * and [GreenEntityContent]. Items are queried in pages of [pageSize].
 */
public abstract class BaseList {

    /**
     * Rows per page; subclasses pass it as the query limit.
     */
    private int pageSize = 20;
    /**
     * Count of pages requested from the server, not a row index; each fetchNextPage sends it and
     * then adds one.
     */
    private int offset = 0;
    private ArrayList<GreenListItem> listItems = new ArrayList<>();
    private ArrayList<GreenEntityContent> entityContents = new ArrayList<>();

    private EntityList.FetchMode fetchMode;

    public abstract void fetchNextPage();

    public abstract ArrayList<GreenListItem> queryItems();

    public BaseList(EntityList.FetchMode fetchMode) {
        this.fetchMode = fetchMode;
    }

    public final EntityList.FetchMode getList() {
        return fetchMode;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getPageSize() {
        return pageSize;
    }

    /**
     * Returns the live list, so callers that change it change this list's state; after clearData
     * or setListItems it is a different object.
     */
    public final ArrayList<GreenListItem> getListItems() {
        return listItems;
    }

    public final ArrayList<GreenEntityContent> getEntityContents() {
        return entityContents;
    }

    public boolean matchesIntent(Intent intent) {
        // A missing extra gives null, which never equals the type name, so the method then returns
        // false.
        String listName = intent.getStringExtra("listName");

        return fetchMode.getListType().toString().equals(listName);
    }

    /**
     * Sync the entity contents with the list items that are not synced yet.
     *
     * @return mutable list of the synced entity contents
     */
    public ArrayList<GreenEntityContent> syncEntityContents() {

        synchronized(this) {
            // The first entityContents.size() items count as done; with 25 items and 20 contents,
            // items 20 to 24 are converted. The split needs entityContents to be no longer than
            // listItems, or subList throws.
            List<GreenListItem> unsyncedItems = listItems.subList(entityContents.size(), listItems.size());

            EntityUtils.INSTANCE.mergeContents(entityContents, toEntityContents(unsyncedItems));
        }

        return entityContents;
    }

    /**
     * Return content of the entities in the list, in the order of the list items.
     * @param tmpDataSet raw data set
     */
    public ArrayList<GreenEntityContent> toEntityContents(List<? extends GreenListItem> tmpDataSet) {

        ArrayList<Long> entityIds = new ArrayList<>();

        for (GreenListItem item : tmpDataSet) {
            entityIds.add(item.getEntityId());
        }

        // One query with an IN clause fetches the content for all ids at once; its result order is
        // not tied to the list order.
        QueryBuilder<GreenEntityContent> itemQuery = ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityContentDao().queryBuilder();
        itemQuery.where(GreenEntityContentDao.Properties.EntityId.in(entityIds));
        List<GreenEntityContent> contents = itemQuery.build().list();
        LongSparseArray<GreenEntityContent> items = new LongSparseArray<GreenEntityContent>();

        if (contents != null) {
            for (GreenEntityContent item : contents) {
                Long entityId = item.getEntityId();
                items.put(entityId, item);
            }
        }

        ArrayList<GreenEntityContent> finalContents = new ArrayList<>();
        ArrayList<GreenEntityContent> currentContents = new ArrayList<>();

        // Walks the input again so the output follows list order; items with no stored content are
        // left out, and an id listed twice yields the same content twice.
        for (GreenListItem it : tmpDataSet) {
            GreenEntityContent content = items.get(it.getEntityId());
            if (content != null) {
                currentContents.add(content);
            }
        }

        EntityUtils.INSTANCE.mergeContents(
            finalContents,
            currentContents
        );
        return finalContents;
    }

    /**
     * Reset the list query and clear the list data.
     */
    public final void reset() {
        synchronized (this) {
            // Zeroing the page counter and dropping the data happen together under the lock the
            // query methods also take.
            offset = 0;
            clearData();
        }
    }

    public final void setEntityContents(ArrayList<GreenEntityContent> entityContents) {
        this.entityContents = entityContents;
    }

    public final void setListItems(ArrayList<GreenListItem> listItems) {
        this.listItems = listItems;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * reset list data
     */
    public final void clearData() {
        synchronized(this) {
            // New lists replace the old ones rather than clearing them, so a list handed out
            // earlier keeps its rows.
            listItems = new ArrayList<>();
            entityContents = new ArrayList<>();
        }
    }

}
