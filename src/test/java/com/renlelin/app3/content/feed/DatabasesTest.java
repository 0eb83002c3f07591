/*
 * Writes rows through the generated DAO sessions and reads them back through a second session
 * built on a new helper. A new session has its own entity cache, so a successful read shows the
 * rows are in the database itself. The first test links one content row to tracks, a tag
 * reference, a gallery and a slide, all by the content's iid from EntityKey.toKeyId, then follows
 * those relations from the loaded row. The second test stores a settings row through the mnemonic
 * helper and reads it back the same way.
 */
package com.renlelin.app3.content.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.utils.communicator.generated.DaoMaster;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityGallery;
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTagReference;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;
import com.renlelin.app3.utils.communicator.persisted.CommunicatorDaoMaster;
import com.renlelin.app3.utils.communicator.persisted.CommunicatorDaoSession;
import com.renlelin.app3.utils.communicator.persisted.GreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entityWithItsTracksTagsGalleryAndSlidesComesBack() {
        DaoSession session = new DaoMaster(new AmnesiaDbHelper(context).getWritableDatabase()).newSession();
        // toKeyId folds the type and number into one Long. That value is the content's primary key
        // and the foreign key the other rows point at, and EntityKey.of must map it back to
        // ("song", 7, "").
        Long songIid = EntityKey.toKeyId("song", 7);
        GreenEntityContent song = new GreenEntityContent(songIid);
        // The number and the type are stored in their own columns alongside the iid passed to the
        // constructor.
        song.setId(7);
        song.setType("song");
        song.setTitle("A song");
        session.getGreenEntityContentDao().insertOrReplace(song);
        // Track 2 is inserted before track 1, so reading back One then Two shows the list is
        // ordered by a column rather than by insertion order.
        session.getGreenEntityTrackDao().insertOrReplaceInTx(Arrays.asList(
                new GreenEntityTrack(EntityKey.toKeyId("track", 2), songIid, 2, "track", 1, "b.mp3", "", "Two", "", 0L, false),
                new GreenEntityTrack(EntityKey.toKeyId("track", 1), songIid, 1, "track", 0, "a.mp3", "", "One", "", 0L, false)));
        Long tagIid = EntityKey.toKeyId("tag", 3);
        session.getGreenEntityTagDao().insertOrReplace(new GreenEntityTag(tagIid, 3, "tag", "Rap", "", 0, 1, "/tag/rap"));
        // The null key lets the database assign one. The last two arguments point the reference at
        // the tag and the song.
        session.getGreenEntityTagReferenceDao().insert(new GreenEntityTagReference(null, 0, "genre", tagIid, songIid));
        Long galleryIid = EntityKey.toKeyId("gallery", 4);
        GreenEntityGallery gallery = new GreenEntityGallery(galleryIid);
        gallery.setEntityId(songIid);
        gallery.setTitle("Photos");
        session.getGreenEntityGalleryDao().insertOrReplace(gallery);
        // The slide's last argument ties it to the gallery, so the slide is reachable only through
        // the gallery's relation.
        session.getGreenEntitySlideDao().insert(
                new GreenEntitySlide(null, 0, "", "s.jpg", "t.jpg", "t2.jpg", "", "Slide", "Credit", 0L, "", galleryIid));

        // A second helper on the same context opens the same database file the rows were written
        // to.
        DaoSession fresh = new DaoMaster(new AmnesiaDbHelper(context).getWritableDatabase()).newSession();
        GreenEntityContent loaded = fresh.getGreenEntityContentDao().load(songIid);
        assertEquals("A song", loaded.getTitle());
        assertEquals(Arrays.asList("One", "Two"), Arrays.asList(
                loaded.getGreenEntityTrackList().get(0).getTitle(), loaded.getGreenEntityTrackList().get(1).getTitle()));
        // Going from a track back to its content must return the song's iid, so the relation works
        // in both directions.
        assertEquals(songIid, loaded.getGreenEntityTrackList().get(0).getContentEntityForTrack().getIid());
        GreenEntityTagReference reference = loaded.getGreenEntityTagReferenceList().get(0);
        assertEquals("genre", reference.getField());
        assertEquals("Rap", reference.getGreenEntityTag().getTitle());
        GreenEntityGallery loadedGallery = loaded.getGreenEntityGalleryList().get(0);
        assertEquals("Photos", loadedGallery.getTitle());
        assertEquals("Credit", loadedGallery.getGreenEntitySlideList().get(0).getCredit());
        assertEquals(new EntityKey("song", 7, ""), EntityKey.of(songIid));
    }

    @Test
    public void settingsRowIsStoredInTheMnemonicDatabase() {
        // The helper is opened by the name "mnemonic"; opening it again by that name below reaches
        // the same store.
        CommunicatorDaoSession session =
                new CommunicatorDaoMaster(new MnemonicDbHelper(context, "mnemonic", null).getWritableDatabase()).newSession();
        // Checking that the key is absent first means the later hit comes from this insert.
        assertNull(session.getSettingsDao().load("short_splash"));
        // insertOrReplace keys the row on "short_splash" and keeps its value as the string "true",
        // which getSValue returns.
        session.getSettingsDao().insertOrReplace(new GreenSettings("short_splash", "true", 0, null, null, null));

        CommunicatorDaoSession fresh =
                new CommunicatorDaoMaster(new MnemonicDbHelper(context, "mnemonic", null).getWritableDatabase()).newSession();
        assertEquals("true", fresh.getSettingsDao().load("short_splash").getSValue());
    }
}
