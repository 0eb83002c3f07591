/*
 * Pages through the stored TodaySongs rows ordered only by Position, with no date ordering.
 * Fetches ask the Communicator for the next page. Each query reads the next page of rows, moves
 * any already-held equal rows to the end along with the new ones, and syncs their content.
 */
package com.renlelin.app3.list;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the day
 */
public final class TodaySongsList extends BaseList {

    public TodaySongsList() {
        super(new EntityList.FetchMode(EntityList.ListType.TodaySongs));
    }

    @Override
    public void fetchNextPage() {
        Communicator communicator = ServiceLocator.instance.getCommunicator();

        EntityList.FetchMode list = getList();
        int offset = getOffset();
        setOffset(offset + 1);
        communicator.loadList(list, offset);
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {

        QueryBuilder<GreenListItem> listItemsQuery =
            ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder();

        listItemsQuery.where(GreenListItemDao.Properties.ListId.eq(getList().getListType().getId()));
        listItemsQuery.orderAsc(GreenListItemDao.Properties.Position);
        // Page size caps the rows read; the offset is the count already held.
        listItemsQuery.limit(getPageSize());
        listItemsQuery.offset(getListItems().size());

        synchronized (this) {
            final List<GreenListItem> queryList = listItemsQuery.list();

            // removeAll drops any held item that equals a fetched row, so a re-added row appears
            // once, at the end.
            getListItems().removeAll(queryList);
            getListItems().addAll(queryList);

            syncEntityContents();
        }

        return getListItems();
    }
}
