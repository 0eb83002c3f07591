package com.renlelin.app3.feed;

/**
 * What happened to a list page; sent as the int extra "state" of a ListUpdated broadcast, so each value
 * is distinct and not 0 (the receivers' default).
 */
public enum ListEvent {
    PAGE_0_LIST_LOADED(1), PAGE_LIST_LOADED(2), ENTITIES_PARSING_FINISHED(3), EMPTY_RESPONSE(4), ENTITIES_LOADED(5);

    private final int value;

    ListEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
