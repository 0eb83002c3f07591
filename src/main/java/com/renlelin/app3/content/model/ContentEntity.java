/*
 * Contract for parsed entities: a numeric id, a type, and a settable iid.
 */
package com.renlelin.app3.content.model;

public interface ContentEntity {
    long getId();

    String getType();

    void setIid(Long l);
}
