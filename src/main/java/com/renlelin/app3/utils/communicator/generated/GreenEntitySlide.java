/*
 * Holds one gallery slide as a greenDAO entity that also travels through the app as a ContentItem:
 * embed code, URL, two thumbnails, colors, title, credit, save time, token and an ordering
 * position. GreenEntitySlideDao fills it from cursor rows through the full constructor or the
 * setters. It reads it back through the getters when binding insert and update statements. slideId
 * stays null until an insert writes the new row id into it, and galleryId plus position decide
 * which gallery's slide list the slide appears in and where.
 */
package com.renlelin.app3.utils.communicator.generated;

import com.renlelin.app3.content.model.ContentItem;

import java.io.Serializable;

/**
 * One slide of a GreenEntityGallery (galleryId); slideId is generated on insert.
 */
public class GreenEntitySlide extends ContentItem implements Serializable {

    /**
     * Table key; left null on a new slide so SQLite assigns the next AUTOINCREMENT value, which
     * the DAO then stores back here.
     */
    private Long slideId;
    /**
     * Sort key inside a gallery: the gallery's slide list is ordered by this value ascending.
     */
    private Integer position;
    private String embed;
    private String url;
    private String thumb;
    private String thumb2;
    private String colors;
    private String title;
    private String credit;
    private Long savetime;
    private String token;
    /**
     * Matched against the gallery id when a gallery's slides are queried; a slide whose value is
     * null is never returned by that query, because SQL equality with NULL is not true.
     */
    private Long galleryId;

    public GreenEntitySlide() {
    }

    /**
     * Full constructor used by the DAO's row reader; its argument order is the table's column
     * order, slideId first and galleryId last.
     */
    public GreenEntitySlide(Long slideId, Integer position, String embed, String url, String thumb,
            String thumb2, String colors, String title, String credit, Long savetime, String token,
            Long galleryId) {
        this.slideId = slideId;
        this.position = position;
        this.embed = embed;
        this.url = url;
        this.thumb = thumb;
        this.thumb2 = thumb2;
        this.colors = colors;
        this.title = title;
        this.credit = credit;
        this.savetime = savetime;
        this.token = token;
        this.galleryId = galleryId;
    }

    public Long getSlideId() {
        return slideId;
    }

    public void setSlideId(Long slideId) {
        this.slideId = slideId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getEmbed() {
        return embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public Long getSavetime() {
        return savetime;
    }

    public void setSavetime(Long savetime) {
        this.savetime = savetime;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(Long galleryId) {
        this.galleryId = galleryId;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getType() {
        return null;
    }

}
