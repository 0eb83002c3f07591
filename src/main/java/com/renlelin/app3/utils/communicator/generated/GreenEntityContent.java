/*
 * Holds one content record with its scalar columns, five lazily loaded child lists and a few
 * display helpers. Child lists are fetched through DAOs taken from the DaoSession set by
 * __setDaoSession, keyed by entityId, and cached in fields until the matching reset method clears
 * them. delete, refresh, update and any child-list fetch on an empty cache need the entity to be
 * attached first, or they throw DaoException. getMetaString, getColor, getTags and hasNativeTracks
 * derive display values from the stored columns and child lists, so getTags and hasNativeTracks
 * also need an attached session unless their lists are already cached.
 */
package com.renlelin.app3.utils.communicator.generated;

import android.graphics.Color;

import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.content.model.ContentItem;
import com.renlelin.app3.content.model.ContentEntity;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class GreenEntityContent extends ContentItem implements ContentEntity, Serializable {
    public final static Long EMPTY = Long.valueOf(-1L);

    private String artistTitles;
    /**
     * Marked transient, so Java serialization drops the session and the DAO. A deserialized copy
     * is detached until __setDaoSession is called again, and until then any cache miss on a child
     * list throws DaoException.
     */
    private transient DaoSession daoSession;
    private transient GreenEntityContentDao myDao;
    /**
     * Each child-list field is null until first fetched and null again after its reset method. A
     * non-null value is returned without re-querying, so database changes are not seen until the
     * list is reset.
     */
    private List<GreenEntityVideo> greenEntityVideoList;
    private List<GreenEntityGallery> greenEntityGalleryList;
    private List<GreenEntityTagReference> greenEntityTagReferenceList;
    private List<GreenEntityTrack> greenEntityTrackList;
    /**
     * Starts as the empty string rather than null, and no constructor assigns it.
     */
    private String dropDay = "";
    private List<GreenEntityComment> greenEntityCommentList;
    /**
     * Key passed to every child-list query and the value behind getIid/setIid. The no-argument
     * constructor leaves it null.
     */
    private Long entityId;
    /**
     * Primitive, so it reads 0 when never set, unlike the boxed columns below, which read null.
     */
    private long id;
    private String type;
    private String title;
    private String token;
    private Integer position;
    private String cover;
    private String coverRect;
    private String thumb;
    private String review;
    private Integer views;
    private Integer downloads;
    private Integer comments;
    private Boolean app_notification;
    private Boolean app_exclusive_streaming;
    private Boolean copyrighted;
    private Boolean empty;
    private Integer rateUpDownVotes;
    private Float rateUpDownAvg;
    private Integer rateUpDownVote0;
    private Integer rateUpDownVote1;
    private Integer rateUserRatingVotes;
    private Float rateUserRatingAvg;
    private Integer rateUserRatingVote0;
    private Integer rateUserRatingVote1;
    private Integer rateUserRatingVote2;
    private Integer rateUserRatingVote3;
    private Integer rateUserRatingVote4;
    /**
     * Holds seconds, since getMetaString multiplies it by 1000 to build a Date.
     */
    private Long posted;
    private Long savetime;

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverRect() {
        return this.coverRect;
    }

    public void setCoverRect(String coverRect) {
        this.coverRect = coverRect;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb2() {
        return this.thumb2;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public String getColors() {
        return this.colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmbed() {
        return this.embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    public String getContains_nudity() {
        return this.contains_nudity;
    }

    public void setContains_nudity(String contains_nudity) {
        this.contains_nudity = contains_nudity;
    }

    public String getExternalUrl() {
        return this.externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getShortUrl() {
        return this.shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getPlayer() {
        return this.player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverFixed() {
        return this.coverFixed;
    }

    public void setCoverFixed(String coverFixed) {
        this.coverFixed = coverFixed;
    }

    public String getThumbSq() {
        return this.thumbSq;
    }

    public void setThumbSq(String thumbSq) {
        this.thumbSq = thumbSq;
    }

    public String getCoverSq() {
        return this.coverSq;
    }

    public void setCoverSq(String coverSq) {
        this.coverSq = coverSq;
    }

    public String getReview() {
        return this.review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public Integer getViews() {
        return this.views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getDownloads() {
        return this.downloads;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public Integer getComments() {
        return this.comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Boolean getApp_notification() {
        return this.app_notification;
    }

    public void setApp_notification(Boolean app_notification) {
        this.app_notification = app_notification;
    }

    public Boolean getApp_exclusive_streaming() {
        return this.app_exclusive_streaming;
    }

    public void setApp_exclusive_streaming(Boolean app_exclusive_streaming) {
        this.app_exclusive_streaming = app_exclusive_streaming;
    }

    public Boolean getCopyrighted() {
        return this.copyrighted;
    }

    public void setCopyrighted(Boolean copyrighted) {
        this.copyrighted = copyrighted;
    }

    public Boolean getEmpty() {
        return this.empty;
    }

    public void setEmpty(Boolean empty) {
        this.empty = empty;
    }

    public Integer getRateUpDownVotes() {
        return this.rateUpDownVotes;
    }

    public void setRateUpDownVotes(Integer rateUpDownVotes) {
        this.rateUpDownVotes = rateUpDownVotes;
    }

    public Float getRateUpDownAvg() {
        return this.rateUpDownAvg;
    }

    public void setRateUpDownAvg(Float rateUpDownAvg) {
        this.rateUpDownAvg = rateUpDownAvg;
    }

    public Integer getRateUpDownVote0() {
        return this.rateUpDownVote0;
    }

    public void setRateUpDownVote0(Integer rateUpDownVote0) {
        this.rateUpDownVote0 = rateUpDownVote0;
    }

    public Integer getRateUpDownVote1() {
        return this.rateUpDownVote1;
    }

    public void setRateUpDownVote1(Integer rateUpDownVote1) {
        this.rateUpDownVote1 = rateUpDownVote1;
    }

    public Integer getRateUserRatingVotes() {
        return this.rateUserRatingVotes;
    }

    public void setRateUserRatingVotes(Integer rateUserRatingVotes) {
        this.rateUserRatingVotes = rateUserRatingVotes;
    }

    public Float getRateUserRatingAvg() {
        return this.rateUserRatingAvg;
    }

    public void setRateUserRatingAvg(Float rateUserRatingAvg) {
        this.rateUserRatingAvg = rateUserRatingAvg;
    }

    public Integer getRateUserRatingVote0() {
        return this.rateUserRatingVote0;
    }

    public void setRateUserRatingVote0(Integer rateUserRatingVote0) {
        this.rateUserRatingVote0 = rateUserRatingVote0;
    }

    public Integer getRateUserRatingVote1() {
        return this.rateUserRatingVote1;
    }

    public void setRateUserRatingVote1(Integer rateUserRatingVote1) {
        this.rateUserRatingVote1 = rateUserRatingVote1;
    }

    public Integer getRateUserRatingVote2() {
        return this.rateUserRatingVote2;
    }

    public void setRateUserRatingVote2(Integer rateUserRatingVote2) {
        this.rateUserRatingVote2 = rateUserRatingVote2;
    }

    public Integer getRateUserRatingVote3() {
        return this.rateUserRatingVote3;
    }

    public void setRateUserRatingVote3(Integer rateUserRatingVote3) {
        this.rateUserRatingVote3 = rateUserRatingVote3;
    }

    public Integer getRateUserRatingVote4() {
        return this.rateUserRatingVote4;
    }

    public void setRateUserRatingVote4(Integer rateUserRatingVote4) {
        this.rateUserRatingVote4 = rateUserRatingVote4;
    }

    public Long getPosted() {
        return this.posted;
    }

    public void setPosted(Long posted) {
        this.posted = posted;
    }

    public Long getSavetime() {
        return this.savetime;
    }

    public void setSavetime(Long savetime) {
        this.savetime = savetime;
    }

    public String getSearch() {
        return this.search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getBuyLinks() {
        return this.buyLinks;
    }

    public void setBuyLinks(String buyLinks) {
        this.buyLinks = buyLinks;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Attaches this entity to a DAO session; passing null detaches it.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both references are set together, so __throwIfDetached can test myDao alone. A null
        // session gives a null DAO and leaves the entity detached.
        myDao = daoSession != null ? daoSession.getGreenEntityContentDao() : null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntityVideo> getGreenEntityVideoList() {
        // Unlocked fast path: once the list is cached it is returned with no query.
        if (greenEntityVideoList == null) {
            __throwIfDetached();
            GreenEntityVideoDao targetDao = daoSession.getGreenEntityVideoDao();
            List<GreenEntityVideo> greenEntityVideoListNew = targetDao._queryGreenEntityContent_GreenEntityVideoList(entityId);
            // The query runs outside the lock, so two threads that miss together may both query.
            // The re-check inside the synchronized block keeps only the first result, and every
            // caller then returns that stored list.
            synchronized (this) {
                if (greenEntityVideoList == null) {
                    greenEntityVideoList = greenEntityVideoListNew;
                }
            }
        }
        return greenEntityVideoList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntityVideoList() {
        // Synchronized on this, the same monitor the getter uses for its store, so the clear never
        // interleaves with an assignment.
        greenEntityVideoList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntityGallery> getGreenEntityGalleryList() {
        if (greenEntityGalleryList == null) {
            __throwIfDetached();
            GreenEntityGalleryDao targetDao = daoSession.getGreenEntityGalleryDao();
            // Same unlocked query and locked first-writer-wins store as the video list, keyed by
            // entityId.
            List<GreenEntityGallery> greenEntityGalleryListNew = targetDao._queryGreenEntityContent_GreenEntityGalleryList(entityId);
            synchronized (this) {
                if (greenEntityGalleryList == null) {
                    greenEntityGalleryList = greenEntityGalleryListNew;
                }
            }
        }
        return greenEntityGalleryList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntityGalleryList() {
        greenEntityGalleryList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntityTagReference> getGreenEntityTagReferenceList() {
        if (greenEntityTagReferenceList == null) {
            __throwIfDetached();
            GreenEntityTagReferenceDao targetDao = daoSession.getGreenEntityTagReferenceDao();
            // Same unlocked query and locked first-writer-wins store as the video list; getTags
            // depends on this list.
            List<GreenEntityTagReference> greenEntityTagReferenceListNew = targetDao._queryGreenEntityContent_GreenEntityTagReferenceList(entityId);
            synchronized (this) {
                if (greenEntityTagReferenceList == null) {
                    greenEntityTagReferenceList = greenEntityTagReferenceListNew;
                }
            }
        }
        return greenEntityTagReferenceList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntityTagReferenceList() {
        greenEntityTagReferenceList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntityTrack> getGreenEntityTrackList() {
        if (greenEntityTrackList == null) {
            __throwIfDetached();
            GreenEntityTrackDao targetDao = daoSession.getGreenEntityTrackDao();
            // Same pattern as the other relations; hasNativeTracks reads this list.
            List<GreenEntityTrack> greenEntityTrackListNew = targetDao._queryGreenEntityContent_GreenEntityTrackList(entityId);
            synchronized (this) {
                if (greenEntityTrackList == null) {
                    greenEntityTrackList = greenEntityTrackListNew;
                }
            }
        }
        return greenEntityTrackList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntityTrackList() {
        greenEntityTrackList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<GreenEntityComment> getGreenEntityCommentList() {
        if (greenEntityCommentList == null) {
            __throwIfDetached();
            GreenEntityCommentDao targetDao = daoSession.getGreenEntityCommentDao();
            // Same unlocked query and locked first-writer-wins store, keyed by entityId.
            List<GreenEntityComment> greenEntityCommentListNew = targetDao._queryGreenEntityContent_GreenEntityCommentList(entityId);
            synchronized (this) {
                if (greenEntityCommentList == null) {
                    greenEntityCommentList = greenEntityCommentListNew;
                }
            }
        }
        return greenEntityCommentList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGreenEntityCommentList() {
        greenEntityCommentList = null;
    }

    private String thumb2;
    private String colors;
    private String authorName;
    private String url;
    private String embed;
    private String contains_nudity;
    private String externalUrl;
    private String shortUrl;
    private String shareUrl;
    private String player;
    private String summary;
    private String description;
    private String coverFixed;
    private String thumbSq;
    private String coverSq;
    private String search;
    private String buyLinks;

    /**
     * Sets only the key. Other columns stay null and dropDay stays empty.
     */
    public GreenEntityContent(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * With a null entityId, string concatenation gives the text "Notification::null" rather than
     * throwing.
     */
    public String getNotificationKey() {
        return "Notification::" + this.getIid();
    }

    /**
     * Returns the same value as getEntityId. setIid and setEntityId write the same field, so
     * changing either also changes which child rows the next uncached fetch loads.
     */
    public Long getIid() {
        return entityId;
    }

    @Override
    public void setIid(Long iid) {
        this.entityId = iid;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }


    public String getMetaString() {
        // Builds an HTML fragment. A null author appears as the text null.
        String metaString = "By <b>" + getAuthorName() + "</b><br />";
        if (getPosted() != null) {
            // Multiplying seconds by 1000 gives the milliseconds Date expects; for example, 1
            // becomes 1000 ms. Because posted is unboxed to long, the product is computed in long
            // arithmetic.
            Date myDate = new Date(getPosted() * 1000);
            // A new formatter is built on each call. Locale.US fixes the month names and AM/PM
            // markers regardless of the device locale.
            SimpleDateFormat date_format = new SimpleDateFormat("h:mm a, MMMM d, yyyy", Locale.US);
            metaString += "<span style='font-size:80%;'>" + date_format.format(myDate) + "</span><br />";
        }
        // The choice pattern picks the noun from the count: 0 gives "0 Views", 1 gives "1 View",
        // and anything above 1, such as 5, gives "5 Views". The leading {0} is formatted as a
        // number in the default locale, so large counts may carry grouping separators.
        final MessageFormat viewPluralFormat = new MessageFormat("{0} {0,choice,0#Views|1#View|1<Views}");
        // getViews() is unboxed for Long.valueOf, so a null view count throws
        // NullPointerException.
        metaString += viewPluralFormat.format(new Object[]{Long.valueOf(getViews())});

        // Add Download string for mixtapes
        if (getKey().getContentType().equals(EntityKey.ContentType.Mixtape)) {
            // Same pluralisation as views, prefixed with a separator. The download count is
            // unboxed the same way, so it must be non-null for mixtapes.
            final MessageFormat downloadPluralFormat = new MessageFormat(" | {0} {0,choice,0#Downloads|1#Download|1<Downloads}");
            metaString += downloadPluralFormat.format(new Object[]{Long.valueOf(getDownloads())});
        }

        return metaString;
    }

    /**
     * Returns the ARGB color at a zero-based index in the comma-separated colors column. It falls
     * back to a random color when the column is null or empty, the index is past the last entry,
     * the entry does not parse, or the entry parses to 0.
     */
    public int getColor(int position) {
        // Get the colors.
        int color = 0;
        if (getColors() != null && String.valueOf(getColors()).length() > 0) {
            // For example, "#336699,#112233" with position 1 selects "#112233", while position 2
            // falls through to the random color.
            String[] colorHex = getColors().split(",");
            if (colorHex.length > position) {
                String colorString = colorHex[position];
                try {
                    // A 7-character #RRGGBB value gets a fully opaque alpha prefix.
                    if (colorString.length() == 7) {
                        // For example, "#336699" becomes "#FF336699". Nine-character #AARRGGBB
                        // entries keep their own alpha.
                        colorString = colorString.replace("#", "#FF");
                    }
                    // Color.parseColor throws IllegalArgumentException for text it cannot read,
                    // and the catch swallows it, so color stays 0.
                    color = Color.parseColor(colorString);
                } catch (Exception e) {
                    // Not a valid color
                }
            }
        }
        // If color isn't set, make a random color.
        if (color == 0) {
            // 0 doubles as the unset marker, so a color that really parses to 0 (fully transparent
            // black) is also replaced. nextInt covers all 32 bits, so the alpha channel is random
            // too, and each call can return a different color.
            color = new Random().nextInt();
        }
        return color;
    }

    /**
     * Returns the distinct tags whose reference carries the given field name and whose tag has the
     * given dictionary, in reference-list order. It loads the tag reference list, so it needs an
     * attached session unless that list is cached. field must be non-null because equals is called
     * on it.
     */
    public ArrayList<GreenEntityTag> getTags(String field, int dictionary) {
        ArrayList<GreenEntityTag> tagList = new ArrayList<>();
        if (getGreenEntityTagReferenceList().size() > 0) {
            // Limit tag references to 1 per tag
            Set<Long> tagIds = new HashSet<>();
            // When several references point to the same tag id, only the first is kept; for
            // example, ids 7, 9, 7 produce tags 7 and 9.
            for (GreenEntityTagReference tagReference : getGreenEntityTagReferenceList()) {
                // References whose tag cannot be resolved are skipped rather than added as null
                // entries.
                if (tagReference == null || tagReference.getGreenEntityTag() == null) {
                    continue;
                }
                if (field.equals(tagReference.getField())
                        && (tagReference.getGreenEntityTag().getDictionary() == dictionary)
                        && !tagIds.contains(tagReference.getTagId())) {
                    tagList.add(tagReference.getGreenEntityTag());
                    tagIds.add(tagReference.getTagId());
                }
            }
        }
        return tagList;
    }

    public String getDropDay() {
        return dropDay;
    }

    public void setDropDay(String dropDay) {
        this.dropDay = dropDay;
    }

    public String getArtistTitles() {
        return artistTitles;
    }

    public void setArtistTitles(String artistTitles) {
        this.artistTitles = artistTitles;
    }

    /**
     * True only when the track list is non-empty and its first track has a non-null, non-empty mp3
     * value; later tracks are not inspected. The first call loads the track list, so a detached
     * entity with no cached list throws DaoException.
     */
    public boolean hasNativeTracks() {
        return (!this.getGreenEntityTrackList().isEmpty() && this.getGreenEntityTrackList().get(0).getMp3() != null && !this.getGreenEntityTrackList().get(0).getMp3().equals(""));
    }

    /**
     * Deletes this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Stores this entity through its DAO.
     * The entity must be attached to a DAO session.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Leaves entityId null and every column unset. The entity stays detached until __setDaoSession
     * is called.
     */
    public GreenEntityContent() {
    }

    /**
     * Assigns every scalar column except dropDay and artistTitles, which keep their defaults. The
     * session and child lists stay unset, so relations load lazily only after attachment.
     */
    public GreenEntityContent(Long entityId, long id, String type, String title,
            String token, Integer position, String cover, String coverRect, String thumb,
            String thumb2, String colors, String authorName, String url, String embed,
            String contains_nudity, String externalUrl, String shortUrl, String shareUrl,
            String player, String summary, String description, String coverFixed,
            String thumbSq, String coverSq, String review, Integer views, Integer downloads,
            Integer comments, Boolean app_notification, Boolean app_exclusive_streaming,
            Boolean copyrighted, Boolean empty, Integer rateUpDownVotes, Float rateUpDownAvg,
            Integer rateUpDownVote0, Integer rateUpDownVote1, Integer rateUserRatingVotes,
            Float rateUserRatingAvg, Integer rateUserRatingVote0, Integer rateUserRatingVote1,
            Integer rateUserRatingVote2, Integer rateUserRatingVote3, Integer rateUserRatingVote4,
            Long posted, Long savetime, String search, String buyLinks) {
        this.entityId = entityId;
        this.id = id;
        this.type = type;
        this.title = title;
        this.token = token;
        this.position = position;
        this.cover = cover;
        this.coverRect = coverRect;
        this.thumb = thumb;
        this.thumb2 = thumb2;
        this.colors = colors;
        this.authorName = authorName;
        this.url = url;
        this.embed = embed;
        this.contains_nudity = contains_nudity;
        this.externalUrl = externalUrl;
        this.shortUrl = shortUrl;
        this.shareUrl = shareUrl;
        this.player = player;
        this.summary = summary;
        this.description = description;
        this.coverFixed = coverFixed;
        this.thumbSq = thumbSq;
        this.coverSq = coverSq;
        this.review = review;
        this.views = views;
        this.downloads = downloads;
        this.comments = comments;
        this.app_notification = app_notification;
        this.app_exclusive_streaming = app_exclusive_streaming;
        this.copyrighted = copyrighted;
        this.empty = empty;
        this.rateUpDownVotes = rateUpDownVotes;
        this.rateUpDownAvg = rateUpDownAvg;
        this.rateUpDownVote0 = rateUpDownVote0;
        this.rateUpDownVote1 = rateUpDownVote1;
        this.rateUserRatingVotes = rateUserRatingVotes;
        this.rateUserRatingAvg = rateUserRatingAvg;
        this.rateUserRatingVote0 = rateUserRatingVote0;
        this.rateUserRatingVote1 = rateUserRatingVote1;
        this.rateUserRatingVote2 = rateUserRatingVote2;
        this.rateUserRatingVote3 = rateUserRatingVote3;
        this.rateUserRatingVote4 = rateUserRatingVote4;
        this.posted = posted;
        this.savetime = savetime;
        this.search = search;
        this.buyLinks = buyLinks;
    }

    /**
     * Tests myDao rather than daoSession; __setDaoSession assigns both together, so either being
     * null means detached. Every DAO operation, and every child-list fetch on a cache miss, calls
     * this first, turning a null DAO into DaoException instead of a NullPointerException.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
