package com.renlelin.app3.list;

import android.content.Intent;

import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.Communicator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import j.b.a.k.i_2;

import java.util.ArrayList;
import java.util.Objects;

/**
 * TagList instances handle GreenListItem queries and feed updating for a tag,
 * limited to the given content type.
 */
public final class TagList extends BaseList {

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
        // The counter is sent before the increment, so the first call for a tag loads page 0.
        setOffset(offset + 1);
        communicator.loadTag(this.tag, this.contentType, offset);
    }

    @Override
    public boolean matchesIntent(Intent intent) {
        String suffix = intent.getStringExtra("suffix");

        String listName = intent.getStringExtra("listName");
        // Both name and suffix must match. Objects.equals lets a missing "suffix" extra match only
        // a list whose suffix is null.
        return getList().getList().toString().equals(listName) &&
            Objects.equals(getList().getSuffix(), suffix);
    }

    @Override
    public ArrayList<GreenListItem> queryItems() {

        i_2<GreenListItem> listItemsQuery =
            ServiceLocator.instance.getDaoAmnesiaSession().getGreenListItemDao().queryBuilder();

        // Items for a tag are told apart by the PanelTime column holding the tag's id as a decimal
        // string. tag.id must not be null here.
        listItemsQuery.s(
            GreenListItemDao.Properties.ListId.a(getList().getList().getId()),
            GreenListItemDao.Properties.PanelTime.a(String.valueOf(tag.id.longValue())),
            GreenListItemDao.Properties.Suffix.a(getList().getSuffix())
        );
        listItemsQuery.o(GreenListItemDao.Properties.Position);
        listItemsQuery.q(GreenListItemDao.Properties.PostedDate);
        listItemsQuery.k(getPageSize());
        listItemsQuery.n(getListItems().size());

        synchronized (this) {

            getListItems().addAll(listItemsQuery.l());

            syncEntityContents();
        }

        return getListItems();
    }
}
