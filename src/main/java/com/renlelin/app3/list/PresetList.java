/*
 * Serves a fixed list type. fetchNextPage asks the Communicator for the next server page.
 * queryItems reads the next page of stored rows for that list, ordered by Position and then newest
 * PostedDate first, merges them into the loaded items and syncs their content. The page counter
 * and the row offset are separate values.
 */
package com.renlelin.app3.list;

import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 *  Filters and maintains a list of entities of a preset list type.
 */
public class PresetList extends BaseList {

        /**
         * Wraps the list type in a FetchMode with no other arguments.
         */
        public PresetList(EntityList.ListType list) {
            super(new EntityList.FetchMode(list));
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
            listItemsQuery.orderDesc(GreenListItemDao.Properties.PostedDate);
            listItemsQuery.limit(getPageSize());
            // Skips the rows already loaded; with 40 items held, the query starts at row 40.
            listItemsQuery.offset(getListItems().size());

            synchronized (this) {
                List<GreenListItem> rows = listItemsQuery.list();
                // Rows go through mergeListItems instead of a plain append.
                EntityUtils.INSTANCE.mergeListItems(
                    getListItems(),
                    rows
                );
                syncEntityContents();
            }

            return getListItems();
        }

}
