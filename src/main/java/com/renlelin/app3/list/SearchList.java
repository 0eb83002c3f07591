package com.renlelin.app3.list;

import android.content.Intent;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Objects;

/**
 * SearchList instances handle GreenListItem queries and feed updating for search listings.
 * Only results that match the query are shown. Nothing is fetched or queried for an empty query.
 *
 * @param query the query term to search for
 * @param contentType content type of the listed media
 */
public final class SearchList extends BaseList {

    private final String query;
    private final String  contentType;

    public SearchList(String query, String contentType) {
        super(new EntityList.FetchMode(EntityList.ListType.Search, contentType));

        this.query = query;
        this.contentType = contentType;
    }

    @Override
    public void fetchNextPage() {
        // An empty query neither calls the server nor advances the counter, so the first real
        // search still starts at page 0. A null query throws here.
        if (this.query.length() > 0) {
            Communicator communicator = ServiceLocator.instance.getCommunicator();

            int offset = getOffset();
            setOffset(offset + 1);
            communicator.search(
                query,
                contentType,
                offset
            );
        }
    }

    /**
     * Intent is list specific
     */
    @Override
    public boolean matchesIntent(Intent intent) {
        String suffix = intent.getStringExtra("suffix");

        String listName = intent.getStringExtra("listName");

        // Both name and suffix must match. Objects.equals lets a missing "suffix" extra match only
        // a list whose suffix is null.
        return getList().getListType().toString().equals(listName) &&
                Objects.equals(getList().getSuffix(), suffix);
    }

    /**
     * Query will only return items matching the query
     */
    @Override
    public ArrayList<GreenListItem> queryItems() {
        // With an empty query the current items are returned unchanged and no contents are synced.
        if (query.length() > 0) {
            QueryBuilder<GreenListItem> listItemsQuery =
                ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder();

            // The search term is compared with the PanelTime column, so stored results stay
            // separate per term.
            listItemsQuery.where(
                GreenListItemDao.Properties.ListId.eq(getList().getListType().getId()),
                GreenListItemDao.Properties.PanelTime.eq(query),
                GreenListItemDao.Properties.Suffix.eq(getList().getSuffix())
            );

            listItemsQuery.orderAsc(GreenListItemDao.Properties.Position);
            listItemsQuery.orderDesc(GreenListItemDao.Properties.PostedDate);
            listItemsQuery.limit(getPageSize());
            listItemsQuery.offset(getListItems().size());

            synchronized (this) {
                getListItems().addAll(listItemsQuery.list());

                syncEntityContents();
            }
        }

        return getListItems();
    }
}
