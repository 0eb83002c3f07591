/*
 * Keeps at most the first 100 Top100 rows instead of paging. Each query reloads those rows into a
 * new list and rebuilds all content from them through the overridden syncEntityContents, which
 * BaseList's own calls also reach.
 */
package com.renlelin.app3.list;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;

public final class Top100List extends PresetList {

    public Top100List() {
        super(EntityList.ListType.Top100);
    }

    @Override
    public void fetchNextPage() {
        Communicator communicator = ServiceLocator.instance.getCommunicator();

        EntityList.FetchMode list = getList();
        int offset = getOffset();
        setOffset(offset + 1);
        communicator.loadList(list, offset);
    }

    /**
     * Rebuilds the entity contents from all list items.
     */
    @Override
    public ArrayList<GreenEntityContent> syncEntityContents() {
        synchronized (this) {
            final ArrayList<GreenListItem> listItems = getListItems();
            // A fresh list replaces the old one, so the content list follows every current item
            // rather than only the unsynced tail.
            setEntityContents(new ArrayList<GreenEntityContent>());
            getEntityContents().addAll(toEntityContents(listItems));
        }
        return getEntityContents();
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {
        QueryBuilder<GreenListItem> listItemsQuery =
            ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder();
        listItemsQuery.where(GreenListItemDao.Properties.ListId.eq(getList().getListType().getId()));
        listItemsQuery.orderAsc(GreenListItemDao.Properties.Position);
        listItemsQuery.orderDesc(GreenListItemDao.Properties.PostedDate);
        // Fixed at 100 and without an offset, so every call reads the same first rows whatever
        // pageSize is.
        listItemsQuery.limit(100);

        synchronized (this) {
            // Replacing the list keeps rows from being added twice across calls.
            setListItems(new ArrayList<GreenListItem>());
            getListItems().addAll(listItemsQuery.list());

            syncEntityContents();
        }

        return getListItems();
    }
}
