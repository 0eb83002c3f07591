/*
 * Returns an album's bookmarked tracks by joining two databases: track bookmarks are stored as
 * named settings in the mnemonic session, and the matching track rows are read from the amnesia
 * session. Both sessions come from ServiceLocator, whose getters throw IllegalStateException if
 * the sessions have not been set.
 */
package com.renlelin.app3.content;

import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrackDao;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;
import com.renlelin.app3.utils.communicator.persisted.GreenSettingsDao;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DownloadStore {

    public final List<GreenEntityTrack> getAlbumTracks(GreenEntityContent album) {
        QueryBuilder<GreenSettings> bookmarks = ServiceLocator.instance.getDaoMnemonicSession().getSettingsDao().queryBuilder();
        // The % wildcard matches any track id after the album prefix.
        bookmarks.where(GreenSettingsDao.Properties.Name.like("library:track:" + album.getEntityId() + ":%"));
        LazyList<GreenSettings> bookmarkedTracks = bookmarks.listLazy();
        List<Long> trackIds = new ArrayList<>();

        // Bookmark names look like "library:track:<albumId>:<trackId>"
        List<String> keys = new ArrayList<>();
        for (GreenSettings setting : bookmarkedTracks) {
            keys.add(setting.getName().replace("library:track:", ""));
        }
        List<List<String>> tracks = new ArrayList<>();
        for (String key : keys) {
            // For a name such as library:track:42:7 the key 42:7 splits into [42, 7], so index 1
            // holds the track id 7.
            tracks.add(Arrays.asList(key.split(":", -1)));
        }
        List<List<String>> newTracks = new ArrayList<>();
        for (List<String> track : tracks) {
            // Long.parseLong throws NumberFormatException for an empty or non-numeric id, and a
            // key without a colon makes get(1) throw.
            if (!trackIds.contains(Long.parseLong(track.get(1)))) {
                newTracks.add(track);
            }
        }
        for (List<String> track : newTracks) {
            trackIds.add(Long.parseLong(track.get(1)));
        }

        QueryBuilder<GreenEntityTrack> tracksQuery = ServiceLocator.instance.getDaoAmnesiaSession().getGreenEntityTrackDao().queryBuilder();
        tracksQuery.where(GreenEntityTrackDao.Properties.TrackId.in(trackIds));
        // Results come back sorted by Position ascending, not in bookmark order, and are copied
        // from the lazy list into an ArrayList before returning.
        tracksQuery.orderAsc(GreenEntityTrackDao.Properties.Position);
        LazyList<GreenEntityTrack> items = tracksQuery.listLazy();

        List<GreenEntityTrack> itemsList = new ArrayList<>();
        for (GreenEntityTrack track : items) {
            itemsList.add(track);
        }

        return itemsList;
    }
}
