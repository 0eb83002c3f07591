/*
 * Lists the items stored for one tag and content type. fetchNextPage asks the Communicator to load
 * the next server page for the tag. queryItems reads the next page of stored rows whose list id,
 * PanelTime and suffix all match, appends them and syncs their content. An intent matches only if
 * both its list name and its suffix match.
 */
package com.renlelin.app3.list;

import android.content.Intent;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Objects;

/**
 * TagList instances handle GreenListItem queries and feed updating for a tag,
 * limited to the given content type.
 */
public final class TagList extends BaseList {

    /**
     * The tag whose key id selects rows by PanelTime.
     */
    private EntityKey tag;
    private String contentType;

    public TagList(EntityKey tag, String contentType) {
        super(new EntityList.FetchMode(EntityList.ListType.Tag, contentType));

        this.tag = tag;
        this.contentType = contentType;
    }

    @Override
    public void fetchNextPage() {
        Communicator communicator = ServiceLocator.instance.getCommunicator();

        int offset = getOffset();
        setOffset(offset + 1);
        // The page number sent starts at 0 and grows by one per call, apart from how many rows are
        // held.
        communicator.loadTag(this.tag, this.contentType, offset);
    }

    @Override
    public boolean matchesIntent(Intent intent) {
        // Objects.equals counts a null suffix on both sides as a match, while the list name check
        // fails when the extra is missing.
        String suffix = intent.getStringExtra("suffix");

        String listName = intent.getStringExtra("listName");
        return getList().getListType().toString().equals(listName) &&
            Objects.equals(getList().getSuffix(), suffix);
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {

        QueryBuilder<GreenListItem> listItemsQuery =
            ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder();

        // Items for a tag are told apart by the PanelTime column holding the tag's key id as a
        // decimal string, as Communicator.loadTag stores it.
        listItemsQuery.where(
            GreenListItemDao.Properties.ListId.eq(getList().getListType().getId()),
            GreenListItemDao.Properties.PanelTime.eq(String.valueOf(tag.getKeyId())),
            GreenListItemDao.Properties.Suffix.eq(getList().getSuffix())
        );
        // Position ascending first, then newest PostedDate to order rows that share a position.
        listItemsQuery.orderAsc(GreenListItemDao.Properties.Position);
        listItemsQuery.orderDesc(GreenListItemDao.Properties.PostedDate);
        listItemsQuery.limit(getPageSize());
        listItemsQuery.offset(getListItems().size());

        // Append and sync run as one step under the lock, so the content sync sees all rows just
        // added.
        synchronized (this) {

            getListItems().addAll(listItemsQuery.list());

            syncEntityContents();
        }

        return getListItems();
    }
}
