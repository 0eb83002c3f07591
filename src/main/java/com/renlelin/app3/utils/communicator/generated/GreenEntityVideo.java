/*
 * Holds one row of GREEN_ENTITY_VIDEO: the primary key videoId, the owning content's key in
 * entityId, and the video's own fields, which GreenEntityVideoDao reads and writes through the
 * constructor and accessors. Unlike the track row it keeps no session and no cached owner, so it
 * offers no lookup of its content.
 */
package com.renlelin.app3.utils.communicator.generated;

import java.io.Serializable;

/**
 * Video row keyed by the video's EntityKey iid; entityId is the iid of the owning
 * GreenEntityContent.
 */
public class GreenEntityVideo implements Serializable {

    /**
     * Null until insert, when the DAO writes the assigned row id here; the DAO treats null as
     * having no key.
     */
    private Long videoId;
    private Long entityId;
    /**
     * Primitive and stored in a NOT NULL column, so it defaults to 0 when the no-argument
     * constructor is used.
     */
    private long id;
    private String type;
    private Integer position;
    private String embed;
    private String token;

    public GreenEntityVideo() {
    }

    public GreenEntityVideo(Long videoId, Long entityId, long id, String type, Integer position,
            String embed, String token) {
        this.videoId = videoId;
        this.entityId = entityId;
        this.id = id;
        this.type = type;
        this.position = position;
        this.embed = embed;
        this.token = token;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
