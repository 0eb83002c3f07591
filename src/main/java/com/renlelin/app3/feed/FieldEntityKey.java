package com.renlelin.app3.feed;

/**
 * Key of a tag together with the field (artist, featured, producer, ...) it fills on an entity.
 */
public class FieldEntityKey extends EntityKey {
    public String field;

    public FieldEntityKey(String type, long id, String token, String field) {
        super(type, id, token);
        this.field = field;
    }
}
