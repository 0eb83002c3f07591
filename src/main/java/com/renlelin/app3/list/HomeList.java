/*
 * Loads the Home preset list. Each fetch asks the server for the next page, and each query appends
 * the next page of stored rows and syncs their content. Unlike PresetList, it appends rows with
 * addAll rather than merging them.
 */
package com.renlelin.app3.list;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;

public final class HomeList extends PresetList {

    public  HomeList() {

        super(EntityList.ListType.Home);
    }

    @Override
    public void fetchNextPage() {
        Communicator communicator = ServiceLocator.instance.getCommunicator();

        EntityList.FetchMode list = getList();
        int offset = getOffset();
        // The page number is read before it is bumped, so the first request sends page 0.
        setOffset(offset + 1);
        communicator.loadList(list, offset);
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {

        QueryBuilder<GreenListItem> listItemsQuery = ServiceLocator.instance
                .getDaoAmnesiaSession()
                .getGreenListItemDao()
                .queryBuilder();

        listItemsQuery.where(
            GreenListItemDao.Properties.ListId.eq(getList().getListType().getId())
        );

        listItemsQuery.orderAsc(GreenListItemDao.Properties.Position);
        listItemsQuery.orderDesc(GreenListItemDao.Properties.PostedDate);
        listItemsQuery.limit(getPageSize());
        // Row offset is the count already loaded, so with 20 items held the next query reads rows
        // 20 to 39.
        listItemsQuery.offset(getListItems().size());

        synchronized (this) {
            getListItems().addAll(listItemsQuery.list());

            syncEntityContents();
        }
        return getListItems();
    }
}
