/*
 * Fetches lists, entity details, comments and track audio sources from a web API, turns the JSON
 * into greenDAO entities and stores them, then announces progress with intent broadcasts. A list
 * load runs in two stages. The list listener reads entity keys, panel time and trend extras, and
 * loadEntitiesWithCallback writes GreenListItem rows. It then requests, in one call, the entities
 * that need details, and parseListResponse commits them in a single EntityBatch. All methods share
 * the DaoSession, the Volley queue built in the constructor and the UrlBuilder. Within a list, old
 * rows must be deleted before the new ones are inserted.
 */
package com.renlelin.app3.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renlelin.app3.content.model.ContentItem;
import com.renlelin.app3.content.model.ContentParser;
import com.renlelin.app3.utils.communicator.generated.DaoSession;
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityGallery;
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide;
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlideDao;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTagReference;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTagReferenceDao;
import com.renlelin.app3.utils.communicator.generated.GreenEntityTrack;
import com.renlelin.app3.utils.communicator.generated.GreenEntityVideo;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.utils.communicator.generated.GreenListItemDao;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import androidx.collection.LongSparseArray;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Communicator {
    /**
     * Built once in the constructor and already started by createQueue. enqueueAsync adds requests
     * to it directly.
     */
    private RequestQueue requestQueue;
    /**
     * Receives server messages from dispatchMessages. It stays null until setListener is called,
     * and while it is null, messages are dropped.
     */
    private MessageListener listener;
    /**
     * Builds every endpoint URL used here: list, tag, search, entities, comments and track
     * sources.
     */
    private UrlBuilder urlBuilder;
    protected Context context;
    /**
     * Every parse, list and delete step reads or writes through this one session. It is final, so
     * all requests from this instance write to the same database.
     */
    private final DaoSession daoSession;

    public Communicator(Context context,
                        String scheme,
                        final String host,
                        final String[] imageHosts,
                        String apiPrefix,
                        DaoSession daoSession) {
        // Only host is checked; it is checked before any field is set.
        if (host == null) {
            throw new IllegalArgumentException("init Communicator.apiActionHost with api domain name");
        }
        this.context = context;
        this.daoSession = daoSession;
        // Passing -1 takes the `<= -1` branch of createQueue, so the disk cache gets its default
        // size. 25 is the thread pool size passed to the RequestQueue.
        requestQueue = createQueue(context, -1, 25);
        // The image hosts go only to UrlBuilder; nothing else in this class reads them.
        urlBuilder = new UrlBuilder(scheme, host, apiPrefix, imageHosts);
    }

    /**
     * Parse response with list of entities and json data and save it to database
     * @param response json data
     * @param fetchMode list identifier
     * @param page page number
     */
    private void parseListResponse(JSONObject response, EntityList.FetchMode fetchMode, int page) {
        try {
            // All entities from this response go into one batch and are written together at
            // commit. A JSONException that escapes to the outer catch skips the commit and every
            // broadcast, so nothing from the response is stored. This happens when an item lacks
            // "title", or when "buyLink", "galleries", "tracks", "videos" or "tags" is not an
            // array.
            EntityBatch batch = new EntityBatch(daoSession);

            //--------------------------
            // parse content entities
            //--------------------------
            if (response.has("data")) {

                // the data field is only processed when it holds an array
                Object json = new JSONTokener(response.get("data").toString()).nextValue();

                if (json instanceof JSONArray) {
                    JSONArray entities = (JSONArray) json;
                    for (int i = 0; i < entities.length(); i++) {
                        // getJSONObject throws if an array element is not an object. That aborts
                        // the whole response, including items that were already parsed.
                        JSONObject entityJsonData = entities.getJSONObject(i);

                        // do not process entity with title set to "null"
                        if (!entityJsonData.getString("title").equals("null")) {
                            // The result can be null. Galleries, tags and the final add check for
                            // that, while tracks and videos do not need the parent because they
                            // carry their own etype and eid.
                            ContentItem entity = ContentParser.parseEntity(entityJsonData);

                            // process and save buy links
                            if (entityJsonData.has("buyLink")) {
                                parseBuyLink(entityJsonData, entity);
                            }

                            if (entityJsonData.has("galleries")) {
                                if (entity != null) {
                                    // Gallery rows link to the parent through the key id built
                                    // from the parent's type and id. parseGalleries also uses that
                                    // id to replace the gallery's slides.
                                    batch.addAll(parseGalleries(entityJsonData, EntityKey.toKeyId(entity.getType(), entity.getId())));
                                }
                            }

                            if (entityJsonData.has("tracks")) {
                                List<GreenEntityTrack> tracks = parseTracks(entityJsonData);
                                batch.addAll(tracks);
                            }

                            if (entityJsonData.has("videos")) {
                                List<GreenEntityVideo> videos = parseVideos(entityJsonData);
                                batch.addAll(videos);
                            }

                            if (entityJsonData.has("tags") && entity != null) {
                                // References are tied to the parent's iid, and parseTags deletes
                                // the parent's old references first, so it needs a non-null
                                // entity.
                                batch.addAll(parseTags(entityJsonData, (GreenEntityContent) entity));
                            }

                            if (entityJsonData.has("rating")) {
                                // Both rating parsers catch their own JSONException. A malformed
                                // block keeps whatever setters ran before the failure, and the
                                // item still gets added. The setters change the same object that
                                // is added below, so the values are saved at commit.
                                parseRating(entityJsonData, (GreenEntityContent) entity);
                            }

                            if (entityJsonData.has("userRating")) {
                                parseUserRating(entityJsonData, (GreenEntityContent) entity);
                            }

                            // An entity without a key is not added, but its galleries, tracks,
                            // videos and tags are already in the batch and are still saved.
                            if (entity != null) {
                                if (entity.getKey() != null) {
                                    batch.add(entity);
                                }
                            }

                        }
                    }
                }
            }

            // The commit runs before any broadcast, so subscribers that read the database when an
            // event arrives find the data already written.
            batch.commit();


            // dispatch event after page 0 is stored in database
            if (page == 0) {
                broadcastListUpdate(fetchMode, ListEvent.PAGE_0_LIST_LOADED, page);
            }

            // dispatch event after page X is stored in database
            broadcastListUpdate(fetchMode, ListEvent.PAGE_LIST_LOADED, page);

            // dispatch list update event after list and entities data is received and stored in database
            if (fetchMode != null && fetchMode.getListType() != EntityList.ListType.None) {
                broadcastListUpdate(fetchMode, ListEvent.ENTITIES_PARSING_FINISHED, page);
            }

        } catch (JSONException e) {
            logError("CM-", e.getMessage(), e);
        } finally {
            // The finally block logs a timestamp whether parsing succeeded or failed.
            logInfo("CM-", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Parses rating data on entity - number of votes, rating average
     * @param articleDataJson article data
     * @param entity article
     */
    private void parseRating(JSONObject articleDataJson, GreenEntityContent entity) {
        try {
            // If "rating" is not an object, getJSONObject throws. That is caught below, so the
            // entity keeps its old rating values.
            JSONObject ratingDataJson = articleDataJson.getJSONObject("rating");

            if (entity != null) {
                // Fields are read in order, and a missing key stops at that point. For example, if
                // "votes1" is absent, votes, average and votes0 have already been set and vote1
                // keeps its previous value.
                entity.setRateUpDownVotes(ratingDataJson.getInt("votes"));
                // The JSON double is narrowed to float for storage.
                entity.setRateUpDownAvg((float) ratingDataJson.getDouble("average"));
                entity.setRateUpDownVote0(ratingDataJson.getInt("votes0"));
                entity.setRateUpDownVote1(ratingDataJson.getInt("votes1"));
            }
        } catch (JSONException e) {
            logError("rating", e.getMessage(), e);
        }
    }

    /**
     * Parse user rating info
     * @param articleDataJson article data json
     * @param entity database entity object
     */
    private void parseUserRating(JSONObject articleDataJson, GreenEntityContent entity) {
        try {
            // Same partial-update rule as parseRating, but with five bucket counts, votes0 to
            // votes4, instead of two.
            JSONObject userRatingDataJson = articleDataJson.getJSONObject("userRating");
            if (entity != null) {
                entity.setRateUserRatingVotes(userRatingDataJson.getInt("votes"));
                entity.setRateUserRatingAvg((float) userRatingDataJson.getDouble("average"));
                entity.setRateUserRatingVote0(userRatingDataJson.getInt("votes0"));
                entity.setRateUserRatingVote1(userRatingDataJson.getInt("votes1"));
                entity.setRateUserRatingVote2(userRatingDataJson.getInt("votes2"));
                entity.setRateUserRatingVote3(userRatingDataJson.getInt("votes3"));
                entity.setRateUserRatingVote4(userRatingDataJson.getInt("votes4"));
            }
        } catch (JSONException e) {
            logError("urating", e.getMessage() , e);
        }
    }

    private void broadcastComments(GreenEntityComment[] comments, EntityKey entityKey, int page) {
        // Receivers of the MoreComments action get the entity key, the page and the whole comment
        // array as extras. This is sent after the comments are committed.
        final Intent intent = new Intent(BroadcastAction.MoreComments.name());
        intent.putExtra("commentsEntityKey", entityKey);
        intent.putExtra("commentsPage", page);
        intent.putExtra("newComments", comments);

        final BroadcastManager bm = new BroadcastManager(null);
        bm.sendBroadcast(intent);

    }

    /**
     * Send list update event via local broadcast
     * @param fetchMode list type and suffix in a single object
     * @param state inform list subscribers list is loaded and entities are ready
     * @param page page number that was just loaded
     */
    private void broadcastListUpdate(EntityList.FetchMode fetchMode, ListEvent state, int page) {
        // Precondition: fetchMode must be non-null, because this log line and the extras below
        // call methods on it.
        Timber.d("ListChanged EntityList.Lists list = " + fetchMode.getListType().name() + "|| ListNotificationStates state = " + state.name() + " || int page = " + page);

        final Intent intent = new Intent(BroadcastAction.ListUpdated.name());
        // Receivers identify the list by fetchMode.toString() plus the suffix. The state travels
        // as the numeric value of the ListEvent, not its name.
        intent.putExtra("listName", fetchMode.toString());
        intent.putExtra("state", state.getValue());
        intent.putExtra("page", page);
        intent.putExtra("suffix", fetchMode.getSuffix());

        final BroadcastManager bm = new BroadcastManager(null);
        bm.sendBroadcast(intent);
    }

    /**
     * Log debug info
     * @param tag msg tag
     * @param msg debug message
     */
    static void logDebug(String tag, Object msg) {
        // Logs at info level, the same as logInfo, with "CM-", the tag and the message joined with
        // no separator.
        Timber.i("CM-" + tag + msg);
    }

    /**
     * Log error
     * @param tag msg tag
     * @param msg debug message
     * @param ex exception object
     */
    private static void logError(String tag, Object msg, Exception ex) {
        // The exception is passed to Timber, so its stack trace is logged with the joined "CM-"
        // tag and message text.
        Timber.e(ex, "CM-" + tag + msg);
    }

    /**
     * Log message
     * @param tag msg tag
     * @param msg error message
     */
    static void logInfo(String tag, Object msg) {
        Timber.i("CM-" + tag + msg);
    }

    /**
     * Initialize error listener that logs request errors
     * @return error listener
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null". Only fetchTrackSources
                // attaches this listener, and it only logs, so the track listener is never called
                // on a network failure.
                logInfo("ERROR", String.valueOf(error.getMessage()));
            }

        };
    }

    private ArrayList<ContentItem> parseGalleries(JSONObject entityDataJson, Long relatedEntityId) throws JSONException {
        // getJSONArray throws to the caller if "galleries" is not an array, which aborts
        // parseListResponse. Errors inside a single gallery are caught per gallery below.
        JSONArray galleries = entityDataJson.getJSONArray("galleries");
        // The list mixes gallery rows and slide rows so that the caller can add both to one batch.
        ArrayList<ContentItem> galleryEntities = new ArrayList<>();
        AbstractDao greenEntityGallerySlideDao = daoSession.getGreenEntitySlideDao();

        for (int galleryIndex = 0; galleryIndex < galleries.length(); galleryIndex++) {
            try {
                // read gallery data
                JSONObject galleryDataJson = galleries.getJSONObject(galleryIndex);
                // A gallery whose "type" or "id" is missing throws here and is skipped without
                // touching its stored slides.
                EntityKey galleryKey = new EntityKey(galleryDataJson.getString("type"), galleryDataJson.getLong("id"), "");

                // map to object and add to orm objects manager
                GreenEntityGallery galleryEntity = new GreenEntityGallery(
                        galleryKey.iid,
                        galleryKey.id,
                        galleryKey.type,
                        galleryDataJson.getString("title"),
                        "",
                        galleryIndex,
                        galleryDataJson.getString("description"),
                        relatedEntityId);
                // The gallery is added before its slides are read. If "slides" is missing, the
                // gallery is kept with no new slides and its old slides stay in the database.
                galleryEntities.add(galleryEntity);


                // parse gallery slides
                JSONArray slides = galleryDataJson.getJSONArray("slides");

                // remove gallery slides
                QueryBuilder qb = greenEntityGallerySlideDao.queryBuilder();
                // The filter matches slides by the gallery's key id, which is the same value each
                // new slide stores at the end of its constructor.
                qb.where(GreenEntitySlideDao.Properties.GalleryId.eq(galleryKey.getKeyId()));

                List<Object> listGallerySlides = qb.list();

                // TODO remove slides of removed galleries
                if (listGallerySlides.size() > 0) {
                    // The delete runs at once, outside the batch. Old slides are gone even if a
                    // later slide fails to parse or the batch commit never happens. In that case
                    // only the slides parsed before the failure are added.
                    greenEntityGallerySlideDao.deleteInTx(listGallerySlides);
                }


                // create gallery slides
                for (int slideIndex = 0; slideIndex < slides.length(); slideIndex++) {
                    JSONObject slideDataJson = slides.getJSONObject(slideIndex);
                    // Each slide's position is its index in the JSON slides array, and it links to
                    // its gallery through the gallery key id.
                    GreenEntitySlide slide = new GreenEntitySlide(null, slideIndex,
                            slideDataJson.getString("embed"),
                            slideDataJson.getString("url"),
                            slideDataJson.getString("thumb"),
                            slideDataJson.getString("thumb2"),
                            slideDataJson.getString("colors"),
                            slideDataJson.getString("title"),
                            slideDataJson.getString("credit"),
                            0L, "",
                            galleryKey.getKeyId()
                    );

                    galleryEntities.add(slide);
                }
            } catch (JSONException e) {
                logError("galleries", e.getMessage() , e);
            }

        }

        return galleryEntities;
    }

    /**
     * First stage of a list load: the listener turns the response into entity keys, panel time and
     * trend data, then hands them to loadEntities. A null or empty result ends with EMPTY_RESPONSE
     * instead.
     */
    private Response.Listener<JSONObject> createListListener(
            final EntityList.FetchMode fetchMode,
            final String panelTimeOverride,
            final int page) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parse data from services
                EntityList entities = new Gson().fromJson(response.toString(), EntityList.class);
                if (entities == null) {
                    broadcastListUpdate(fetchMode, ListEvent.EMPTY_RESPONSE, page);
                    return;
                }

                String panelTime = "";
                LongSparseArray<TrackStats> trends = new LongSparseArray<>();
                try {
                    if (response.has("panelTime")) {
                        panelTime = response.getString("panelTime");
                    }

                    // A non-null override wins even when the response has its own panelTime.
                    // loadTag passes the entity key id, search passes the query, and loadList
                    // passes null, so only list loads use the server value.
                    if (panelTimeOverride != null) {
                        panelTime = panelTimeOverride;
                    }

                    // extra trend data
                    if (response.has("items")) {
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject entityDataJson = items.getJSONObject(i);

                            if (entityDataJson.has("extra")) {
                                JSONObject extra = entityDataJson.getJSONObject("extra");

                                // getInt throws if "extra" lacks either key. That ends the whole
                                // loop through the catch below. Earlier items keep their trends,
                                // later ones get none, and loading still continues.
                                Integer trend = extra.getInt("_diff");
                                Integer weeksInTop = extra.getInt("_week_counter");

                                // The id is read with getString and then parsed, so a numeric JSON
                                // id works as well as a string one. The key combines the type and
                                // id the same way loadEntities looks trends up.
                                Long entityKeyId = EntityKey.toKeyId(entityDataJson.getString("type"), Long.parseLong(entityDataJson.getString("id")));

                                if (entityKeyId != null) {
                                    trends.put(entityKeyId, new TrackStats(trend, weeksInTop));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    logError("CM-", e.getMessage(), e);
                }

                // load entities
                if (entities.items != null && entities.items.size() > 0) {
                    loadEntities(entities.items, fetchMode, panelTime, entities, page, trends);
                } else {
                    broadcastListUpdate(fetchMode, ListEvent.EMPTY_RESPONSE, page);
                }

            }
        };
    }

    /**
     * Fetch audio file sources (play links) from service
     * @param track GreenEntityTrack object
     * @param listener TrackSourcesListener callback
     */
    private void fetchTrackSources(final GreenEntityTrack track, final TrackSourcesListener listener) {
        // The POST body is a list with a single map. It names the parent content entity and the
        // track, so only this track's audio link is requested.
        ArrayList<HashMap<String, String>> itemsKeys = new ArrayList<>();
        // Precondition: the track must resolve to a content entity, because its id and type are
        // read right below.
        GreenEntityContent entity = track.getContentEntityForTrack();
        HashMap<String, String> key;

        // providing list of tracks for which you want to fetch audio links
        key = new HashMap<>();
        key.put("eid", String.valueOf(entity.getId()));
        key.put("etype", entity.getType());
        key.put("id", String.valueOf(track.getId()));
        key.put("type", track.getType());

        itemsKeys.add(key);

        logInfo(">.<1", urlBuilder.getTrackSourcesUrl());
        logInfo(">.<2", key);

        HttpRequest request = createRequest();
        // The request is switched to POST before the URL and items are set.
        request.usePost();
        request.setUrl(urlBuilder.getTrackSourcesUrl());
        request.setItems(itemsKeys);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    logInfo(">.<3", data.toString());

                    ArrayList<TrackInfo> resultTracks = new ArrayList<>();

                    // The listener is called only when "data" is present and every entry parses. A
                    // bad entry ends in the catch, and the caller's listener is never called.
                    if (data.has("data")) {
                        JSONArray list = data.getJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject mp3Data = list.getJSONObject(i);

                            // Each result pairs the "mp3" link with the key built from that
                            // entry's type and id, so callers can match results back to tracks.
                            resultTracks.add(new TrackInfo(
                                    mp3Data.getString("mp3"),
                                    new EntityKey(mp3Data.getString("type"), mp3Data.getLong("id"), "")
                            ));
                        }

                        listener.onTrackSourcesLoaded(resultTracks);
                    }

                } catch (JSONException e) {
                    logError("CM-", e.getMessage(), e);
                }
            }
        });

        request.setErrorListener(createErrorListener());

        request.send();
    }

    /**
     * Parses tracks json and returns track entities
     * @param entityDataJson entity json data
     * @throws JSONException if problem with json structure occurs
     */
    private ArrayList<GreenEntityTrack> parseTracks(JSONObject entityDataJson) throws JSONException {
        // A non-array "tracks" throws to the caller, which aborts parseListResponse. Per-track
        // problems are caught inside the loop.
        JSONArray tracks = entityDataJson.getJSONArray("tracks");
        ArrayList<GreenEntityTrack> trackEntities = new ArrayList<>();

        for (int i = 0; i < tracks.length(); i++) {
            try {
                JSONObject trackDataJson = tracks.getJSONObject(i);
                EntityKey trackKey = new EntityKey(trackDataJson.getString("type"), trackDataJson.getLong("id"), "");
                // The parent key comes from each track's own etype and eid, not from the entity
                // being parsed, so a track can point at a different content entity.
                EntityKey entityKey = new EntityKey(trackDataJson.getString("etype"), trackDataJson.getLong("eid"), "");

                // The position is the JSON array index, so skipped tracks leave gaps. For example,
                // if track 1 fails, the saved positions are 0 and 2.
                trackEntities.add(
                        new GreenEntityTrack(
                                trackKey.iid,
                                entityKey.getKeyId(),
                                trackKey.id,
                                trackKey.type,
                                i,
                                trackDataJson.getString("mp3"),
                                trackDataJson.getString("embed"),
                                trackDataJson.getString("title"),
                                "",
                                0L,
                                false));

            } catch (Exception e) {
                logError("tracks", e.getMessage() , e);
            }
        }

        return trackEntities;
    }

    private ArrayList<GreenEntityVideo> parseVideos(JSONObject entityDataJson) throws JSONException {
        // As with tracks, a non-array "videos" aborts the whole response, while per-video JSON
        // errors skip only that video.
        JSONArray videos = entityDataJson.getJSONArray("videos");
        ArrayList<GreenEntityVideo> videoEntities = new ArrayList<>();

        for (int i = 0; i < videos.length(); i++) {
            try {
                JSONObject videoDataJson = videos.getJSONObject(i);

                // Videos with an empty id are skipped but still use up their index, so positions
                // can have gaps, just as with tracks.
                if (!Objects.equals(videoDataJson.getString("id"), "")) {
                    EntityKey videoKey = new EntityKey(videoDataJson.getString("type"), videoDataJson.getLong("id"), "");
                    EntityKey entityKey = new EntityKey(videoDataJson.getString("etype"), videoDataJson.getLong("eid"), "");

                    videoEntities.add(
                            new GreenEntityVideo(
                                    videoKey.iid,
                                    entityKey.getKeyId(),
                                    videoKey.id,
                                    videoKey.type,
                                    i,
                                    videoDataJson.getString("embed"),
                                    ""));
                }
            } catch (JSONException e) {
                logError("videos", e.getMessage() , e);
            }
        }

        return videoEntities;

    }

    private ArrayList<ContentItem> parseTags(JSONObject entityDataJson, GreenEntityContent entity) throws JSONException {
        // This runs before the delete below. If "tags" is not an array, the exception leaves the
        // entity's existing tag references in place.
        JSONArray tags = entityDataJson.getJSONArray("tags");

        // TODO just clear references and reattach tags below
        // Remove references for old content entity
        QueryBuilder<GreenEntityTagReference> qbTagReferencesDelete = daoSession.getGreenEntityTagReferenceDao().queryBuilder();
        // Every reference pointing at this entity's iid is removed at once, outside the batch. The
        // new references parsed below replace them when the batch commits.
        qbTagReferencesDelete.where(GreenEntityTagReferenceDao.Properties.EntityId.eq(entity.getIid()));
        // The greenDAO bulk delete runs directly in the database without detaching entities that
        // the session has already cached.
        qbTagReferencesDelete.buildDelete().executeDeleteWithoutDetachingEntities();


        ArrayList<ContentItem> tagEntities = new ArrayList<>();

        for (int i = 0; i < tags.length(); i++) {
            try {
                JSONObject tagDataJson = tags.getJSONObject(i);
                // The tag key is built from the type, id and "field" values, and its iid becomes
                // the reference's tag id below.
                FieldEntityKey tagKey = new FieldEntityKey(tagDataJson.getString("type"), tagDataJson.getLong("id"), "", tagDataJson.getString("field"));

                GreenEntityTag t = new GreenEntityTag(
                        tagKey.iid,
                        tagKey.id,
                        tagKey.type,
                        tagDataJson.getString("title"),
                        "",
                        i,
                        Integer.parseInt(tagDataJson.getString("dictionary")),
                        tagDataJson.getString("url"));

                // tag entity
                tagEntities.add(t);

                // tag reference
                GreenEntityTagReference ref = new GreenEntityTagReference(
                        null,
                        i,
                        tagDataJson.getString("field"),
                        t.getIid(),
                        entity.getIid());

                tagEntities.add(ref);

            } catch (JSONException e) {
                logError("tag parsing", e.getMessage(), e);
            }
        }

        return tagEntities;
    }

    /**
     * Create request queue with disk cache
     * @param context app context
     * @param diskCacheSizeInBytes disk cache size, -1 for default size
     * @param threadPoolSize concurrent threads number
     * @return instance of request queue
     */
    public static RequestQueue createQueue(Context context, int diskCacheSizeInBytes, int threadPoolSize) {
        // Cache files go to a fixed subfolder of the app cache directory, shared by every queue
        // created here.
        File rootCache = new File(context.getCacheDir(), "com/renlelin/app3/com.renlelin.app3.communicator");

        // HTTP goes through an OkHttpStack wrapping a fresh OkHttpClient, with Volley's
        // BasicNetwork on top.
        OkHttpStack stack = new OkHttpStack(new OkHttpClient());
        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue queue;

        // Instantiate the cache
        if (diskCacheSizeInBytes <= -1) {
            queue = new RequestQueue(new DiskBasedCache(rootCache), network, threadPoolSize);
        } else {
            queue = new RequestQueue(new DiskBasedCache(rootCache, diskCacheSizeInBytes), network, threadPoolSize);
        }

        // The start time and counter belong to this listener, so each queue logs its own count of
        // finished requests since it was created.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            final Date created = new Date();
            volatile int queryCount = 0;

            @Override
            public void onRequestFinished(Request<Object> request) {
                queryCount++;
                logInfo("realQueryDone", " >>" + queryCount + " since " + created + " " + request.getUrl());
            }
        });

        // Start the queue
        queue.start();

        return queue;
    }

    private void parseBuyLink(JSONObject articleDataJson, ContentItem entity) throws JSONException {
        // getJSONArray sits outside the try, so a non-array "buyLink" throws to parseListResponse
        // and aborts the response.
        JSONArray buyLinkData = articleDataJson.getJSONArray("buyLink");
        if (entity != null) {
            try {
                GreenEntityContent content = (GreenEntityContent) entity;
                // Only the first link is stored. An empty array leaves the entity's buy links
                // unchanged.
                if (buyLinkData.length() > 0) {
                    content.setBuyLinks(buyLinkData.getString(0));
                }
            } catch (JSONException e) {
                logError("buy link parse error", e.toString() + buyLinkData.toString(), e);
            }
        }
    }

    public void parseMessageBody(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String body;
            // The error body bytes are decoded with the platform's default charset.
            body = new String(error.networkResponse.data);

            try {
                // A body that is not a JSON object is only logged. Messages are delivered only
                // from JSON error bodies.
                JSONObject jObject = new JSONObject(body);

                dispatchMessages(jObject);

            } catch (JSONException e) {
                logError("parseMessages", e.getMessage(), e);
            }
        }
    }

    public void dispatchMessages(JSONObject jObject) {
        // Nothing happens unless a listener is set, the object is non-null and it has "messages".
        if (listener != null && jObject != null && jObject.has("messages")) {
            JSONArray messages;

            try {
                messages = jObject.getJSONArray("messages");
                // Gson maps the array onto MessageDto, and each message goes to the listener in
                // array order.
                MessageDto[] list = new Gson().fromJson(messages.toString(), MessageDto[].class);

                for (MessageDto item : list) {
                    listener.onMessage(item);
                }

            } catch (JSONException e) {
                logError("parseMessages", e.getMessage(), e);
            }
        }
    }

    public interface TrackSourcesListener {
        void onTrackSourcesLoaded(ArrayList<TrackInfo> tracks);
    }

    void enqueueAsync(final Request request) {
        // The add runs as a task on the shared AsyncTask thread pool, so the request reaches the
        // queue on a pool thread rather than the caller's thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                requestQueue.add(request);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Get all List items from database.
     * @param listType type of list, can be null to indicate no need to do that filtering
     * @param amount number of items to return, 0 to return all
     * @return list of List items
     */
    public List<GreenListItem> getListItems(EntityList.ListType listType, int amount) {
        // Results come straight from the database, so they reflect whatever
        // loadEntitiesWithCallback last wrote for that list.
        QueryBuilder<GreenListItem> qb = daoSession.getGreenListItemDao().queryBuilder();

        // select items of specific type
        if (listType != null) {
            qb.where(GreenListItemDao.Properties.ListId.eq(listType.getId()));
        }

        // select only specific amount of items
        if (amount > 0) {
            qb.limit(amount);
        }

        // order by position
        qb.orderAsc(GreenListItemDao.Properties.Position);
        // PostedDate breaks ties in Position. Lists loaded without "replace" store position 0 for
        // every item, so those come back newest first.
        qb.orderDesc(GreenListItemDao.Properties.PostedDate);

        return qb.list();
    }

    /**
     * Get new http request object bound to this communicator
     * @return new http request
     */
    public HttpRequest createRequest() {
        // Each call returns a new request object, and callers configure it fully before calling
        // send.
        return new HttpRequest(this);
    }

    /**
     * Fetch audio files from server async
     * @param track track data
     * @param listener callback invoked when track sources have been loaded
     */
    public void fetchTrackSourcesAsync(final GreenEntityTrack track,
                                       final TrackSourcesListener listener) {
        // fetchTrackSources only builds and sends the request on a pool thread. The listener runs
        // later, when the response arrives.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                fetchTrackSources(track, listener);
                return true;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CommentsListener {
        void onCommentsLoaded(ArrayList<GreenEntityComment> comments);
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public void loadTag(EntityKey entityKey, String slug, int page) {
        // The slug serves as both the list suffix and part of the URL. The entity key id is passed
        // as the panel time, so every list item of this tag stores that id in panelTime.
        String url = urlBuilder.getTagUrl(entityKey, slug, page);
        EntityList.FetchMode fetchMode = new EntityList.FetchMode(EntityList.ListType.Tag, slug);
        enqueueRequest(url, createListListener(fetchMode, String.valueOf(entityKey.getKeyId()), page), fetchMode.toString());
    }

    /**
     * Load comments for the given entity and store them in database
     * @param entityKey EntityKey object
     * @param page page number
     * @param reload adds a timestamp parameter to the request url
     */
    public void loadComments(final EntityKey entityKey, final int page, boolean reload, final CommentsListener listener) {
        String reloadParam = "";

        // timestamp parameter makes the url unique
        if (reload) {
            // For example, a reload at 1700000000000 ms adds "&time=1700000000000", so Volley's
            // URL-keyed cache will not serve an earlier response.
            reloadParam = "&time=" + new Date().getTime();
        }

        // request data from services
        String url = urlBuilder.getCommentsUrl(entityKey, page, reloadParam);
        HttpRequest request = createRequest();
        request.setUrl(url);
        request.setBody(null);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new batch per response, so every comment on this page is saved in one commit.
                EntityBatch batch = new EntityBatch(daoSession);

                // read list of parsed entities, add to database
                if (response.has("data")) {
                    try {
                        JSONArray entitiesArray = response.getJSONArray("data");
                        logInfo("done", url + " size:" + entitiesArray.length());
                        // A JSON error, or a response without "data", stores nothing and sends no
                        // broadcast, and the listener is not called. No error listener is attached
                        // to this request.
                        GreenEntityComment[] comments = new Gson().fromJson(entitiesArray.toString(), GreenEntityComment[].class);

                        ArrayList<GreenEntityComment> readyForListComments = new ArrayList<>();
                        // add comments to database session
                        for (GreenEntityComment comment : comments) {
                            // Each comment is tied to the entity through its key id before
                            // storing, because the server data does not carry that link.
                            comment.setEntityId(entityKey.getKeyId());
                            batch.add(comment);
                            readyForListComments.add(comment);
                        }

                        // save comments to database
                        batch.commit();

                        // Broadcast and callback both run after the commit, so receivers see
                        // comments already in the database. The broadcast comes first.
                        broadcastComments(comments, entityKey, page);

                        if (listener != null) {
                            listener.onCommentsLoaded(readyForListComments);
                        }

                    } catch (JSONException e) {
                        Timber.e(e, "CM-" + e.getMessage());
                    }
                }
            }
        });

        request.send();
    }


    /**
     * Load entities data from service, store it in database and add entities keys to list
     * @param entities list of entities
     * @param fetchMode info about real list, content type and view
     * @param panelTime panel time
     * @param entityList meta info
     * @param trends list of trend data for entities, entity key is a key
     */
    public void loadEntities(ArrayList<EntityKey> entities, EntityList.FetchMode fetchMode, String panelTime, EntityList entityList, int page, LongSparseArray<TrackStats> trends) {
        // Same as loadEntitiesWithCallback without a completion callback.
        loadEntitiesWithCallback(entities, fetchMode, panelTime, entityList, page, trends, null);
    }

    public void loadEntitiesWithCallback(ArrayList<EntityKey> entities, EntityList.FetchMode fetchMode, String panelTime, EntityList entityList, int page, LongSparseArray<TrackStats> trends, EntityCallback callback) {
        logInfo("loadEntities", String.valueOf(entities.size()));

        // entities to request from the service, bucketed by entity type
        HashMap<String, ArrayList<EntityKey>> realQuerySubbuckets = new HashMap<>();


        // building relationship GreenListItems
        AbstractDao greenListItemDao = daoSession.getGreenListItemDao();
        final QueryBuilder qb = greenListItemDao.queryBuilder();
        // Matches this list's rows by list id and suffix. It is used only for the replace wipe
        // just below.
        qb.where(GreenListItemDao.Properties.ListId.eq(fetchMode.getListType().getId()), GreenListItemDao.Properties.Suffix.eq(fetchMode.getSuffix()));

        // a replacing first page wipes the stored items of this list
        if (entityList != null && "replace".equals(entityList.updateMode)) {
            // Only page 0 of a "replace" list clears the list, so later pages add to the rows of
            // the first.
            if (page == 0) {
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }

        Set<Long> validItemsIds = new HashSet<>();

        ArrayList<GreenListItem> newRelations = new ArrayList<>();



        for (final EntityKey entity : entities) {
            // A bucket is created for every type seen, even if none of its keys ends up being
            // requested. Such a type still shows up in the query string with empty braces.
            if (!realQuerySubbuckets.containsKey(entity.type)) {
                realQuerySubbuckets.put(entity.type, new ArrayList<EntityKey>());
            }

            // entities without a list: only request those missing data in the database
            if (fetchMode.getListType() == EntityList.ListType.None) {
                switch (entity.getContentType()) {
                    case Tag: {
                        GreenEntityTag tag = daoSession.getGreenEntityTagDao().load(entity.getKeyId());
                        // just check if entity exists, if not - add it as loadable
                        if (tag == null || tag.getTitle() == null || "".equals(tag.getTitle())) {
                            realQuerySubbuckets.get(entity.type).add(entity);
                        }
                        break;
                    }
                    case Article:
                    case Mixtape:
                    case Song:
                    case Video:
                    case News: {
                        GreenEntityContent cont = daoSession.getGreenEntityContentDao().load(entity.getKeyId());
                        if (cont == null || cont.getTitle() == null || "".equals(cont.getTitle()) || cont.getPosted() == null) {
                            realQuerySubbuckets.get(entity.type).add(entity);
                        }
                        break;
                    }
                    default: {
                        realQuerySubbuckets.get(entity.type).add(entity);
                        break;
                    }
                }
            } else { // default list, attach items to list
                // In list mode, every entity is requested no matter what is stored, and one list
                // item is built for it.
                realQuerySubbuckets.get(entity.type).add(entity);

                // store entity id for removing old list items of the same entities
                validItemsIds.add(entity.getKeyId());

                // building relationship GreenListItems
                GreenListItem item = new GreenListItem();
                item.setEntityId(entity.getKeyId());
                item.setListId(fetchMode.getListType().getId());
                item.setListName(fetchMode.toString());
                item.setPanelTime(panelTime);
                item.setSuffix(fetchMode.getSuffix());
                // Both the list date and the posted date come from the key's date. getListItems
                // sorts on PostedDate.
                item.setListDate(entity.date);
                item.setPostedDate(entity.date);
                item.setPage((long) page);
                item.setReady(false);

                // With "replace", the server's position is kept. Otherwise the position is 0, and
                // getListItems falls back to ordering by posted date.
                if (entityList != null && "replace".equals(entityList.updateMode)) {
                    // keep position as server returned
                    item.setPosition(entity.position);
                } else {
                    item.setPosition(0);
                }

                // check whether we have extra info on trends
                if (trends.get(entity.getKeyId()) != null) {
                    TrackStats trend = trends.get(entity.getKeyId());
                    item.setTrend(trend.trend);
                    item.setWeeksInTop(trend.weeksInTop);
                }

                // The item is marked ready before it is stored, so every inserted row has ready
                // set to true.
                item.setReady(true);

                // prepare item for adding to database
                newRelations.add(item);
            }
        }

        // wipe out old items if needed BEFORE new items are inserted
        if (validItemsIds.size() > 0) {
            QueryBuilder qbDelete = greenListItemDao.queryBuilder();
            // Delete before insert: the new items carry the same entity ids, so doing this after
            // insertOrReplaceInTx would wipe the rows just written. The filter uses ListId, Suffix
            // and EntityId.
            qbDelete.where(GreenListItemDao.Properties.ListId.eq(fetchMode.getListType().getId()), GreenListItemDao.Properties.Suffix.eq(fetchMode.getSuffix()), GreenListItemDao.Properties.EntityId.in(validItemsIds));
            qbDelete.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        if (newRelations.size() > 0) {
            // All of this page's list items are written in one transaction.
            greenListItemDao.insertOrReplaceInTx(newRelations);
        }

        // Builds the request string as a type name followed by comma-terminated ids in
        // parentheses, one group per type. For example, typeA keys 7 and 3 and typeB key 5 give
        // "typeA(3,7,)typeB(5,)". HashMap iteration decides which type comes first.
        StringBuilder data = new StringBuilder("");
        int bucketResultSize = 0;
        for (String key : realQuerySubbuckets.keySet()) {
            logInfo("bucket", String.valueOf(realQuerySubbuckets.get(key).size()));
            data.append(key);

            // add bucket entities list braces
            data.append("(");

            // sort entities (by their type, not global)
            Collections.sort(realQuerySubbuckets.get(key), new Comparator<EntityKey>() {
                @Override
                public int compare(EntityKey a, EntityKey b) {
                    // Sorts by id within one type only, as the existing comment says. The ids are
                    // compared by casting their difference to int.
                    return (int) (a.id - b.id);
                }
            });

            for (EntityKey entity : realQuerySubbuckets.get(key)) {
                data.append(entity.id).append(',');
                bucketResultSize++;
            }

            // close bucket entities list braces
            data.append(")");
        }

        // request servers and save entities
        if (bucketResultSize > 0) {
            String url = urlBuilder.getEntitiesUrl(data.toString());
            enqueueRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseListResponse(response, fetchMode, page);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }, fetchMode.toString() + " size:" + bucketResultSize);

        } else if (bucketResultSize == 0 && callback != null) {
            callback.onComplete();
        }

        logInfo("loadEntities", String.valueOf(fetchMode));
        // Sent right after the list items are written and before the entities request is answered.
        // Subscribers get ENTITIES_LOADED ahead of the page events from parseListResponse.
        broadcastListUpdate(fetchMode, ListEvent.ENTITIES_LOADED, page);
    }

    public void loadList(EntityList.FetchMode fetchMode, int page) {
        // The panel time override is null, so the server's panelTime, if present, is stored on
        // each item.
        enqueueRequest(urlBuilder.getListUrl(fetchMode.toString(), page, ""), createListListener(fetchMode, null, page), fetchMode.toString());
    }

    public void search(String query, String contentType, int page) {
        // query doubles as the panelTime override for search items.
        enqueueRequest(urlBuilder.getSearchUrl(query, contentType, page), createListListener(new EntityList.FetchMode(EntityList.ListType.Search, contentType), query, page), EntityList.ListType.Search.toString());
    }

    private void enqueueRequest(final String url, final Response.Listener<JSONObject> responseListener, final String tag) {
        HttpRequest req = createRequest();
        req.setUrl(url);
        req.setBody(null);
        // The wrapper logs the URL and tag, then passes the response on unchanged. The tag is used
        // only in this log line.
        req.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logInfo("done", url + " " + tag);
                responseListener.onResponse(response);
            }
        });
        // No error listener is set here, so list, tag, search and entities requests send no list
        // event when they fail.
        req.send();
    }
}
