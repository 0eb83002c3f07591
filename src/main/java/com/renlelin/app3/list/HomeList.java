package com.renlelin.app3.list;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import j.b.a.k.i_2;

import java.util.ArrayList;

/**
 * Fetches like PresetList, but queried rows are appended directly instead of merged, so rows
 * already loaded are not filtered here.
 */
public final class HomeList extends PresetList {

    public  HomeList() {

        super(EntityList.ListType.Home);
    }

    @Override
    public void fetchNextPage() {
        Communicator communicator = ServiceLocator.instance.getCommunicator();

        EntityList.FetchMode list = getList();
        int offset = getOffset();
        // The counter is sent before the increment, so the first call loads page 0.
        setOffset(offset + 1);
        communicator.loadList(list, offset);
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {

        i_2<GreenListItem> tmpListItem = ServiceLocator.instance
                .getDaoAmnesiaSession()
                .getGreenListItemDao()
                .queryBuilder();

        tmpListItem.s(
            GreenListItemDao.Properties.ListId.a(getList().getList().getId())
        );

        tmpListItem.o(GreenListItemDao.Properties.Position);
        tmpListItem.q(GreenListItemDao.Properties.PostedDate);
        tmpListItem.k(getPageSize());
        tmpListItem.n(getListItems().size());

        synchronized (this) {
            getListItems().addAll(tmpListItem.l());

            syncEntityContents();
        }
        return getListItems();
    }
}
