package com.renlelin.app3.feed;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identity of a site entity: its type and numeric id, and the internal id (iid) derived from both, which is
 * the primary key of the entity tables. Lists deliver keys through Gson, so nothing here relies on a
 * constructor having run.
 */
public class EntityKey implements Serializable {

    public enum ContentType {
        Artist("artist"), Song("song"), Mixtape("mixtape"), Video("video"), Article("article"), News("news"),
        Tag("tag"), Gallery("gallery"), Track("track"), Slide("slide");

        private final String stringName;

        ContentType(String stringName) {
            this.stringName = stringName;
        }

        public String getStringName() {
            return stringName;
        }

        public static ContentType fromName(String name) {
            for (ContentType type : values()) {
                if (type.stringName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final int TYPES = 16;

    public String type;
    public Long id;
    public Long iid;
    public String token;
    public Long date;
    public Integer position;

    public EntityKey(String type, long id, String token) {
        this.type = type;
        this.id = id;
        this.token = token;
        this.iid = toKeyId(type, id);
    }

    public EntityKey(Long iid) {
        this.iid = iid;
        if (iid != null && iid != 0) {
            this.type = ContentType.values()[(int) (iid % TYPES)].getStringName();
            this.id = iid / TYPES;
        }
    }

    public static EntityKey of(Long iid) {
        return new EntityKey(iid);
    }

    /**
     * One reversible id for (type, id); null for a type that has none.
     */
    public static Long toKeyId(String type, long id) {
        ContentType contentType = ContentType.fromName(type);
        return contentType == null ? null : id * TYPES + contentType.ordinal();
    }

    public static Long buildIid(String type, long id) {
        return toKeyId(type, id);
    }

    public Long getKeyId() {
        return iid != null ? iid : id == null ? null : toKeyId(type, id);
    }

    public Long getEntityId() {
        return getKeyId();
    }

    public ContentType getContentType() {
        return ContentType.fromName(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityKey && Objects.equals(getKeyId(), ((EntityKey) o).getKeyId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getKeyId());
    }
}
