package com.renlelin.app3.feed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a server list (list, tag or search reply, read by Gson): the keys of its items, and
 * "replace" as updateMode when the page replaces what is stored of the list and keeps the server's
 * positions.
 */
public class EntityList {
    public ArrayList<EntityKey> items;
    public String updateMode;

    /**
     * The server lists; getId() is the list id stored with each list item.
     */
    public enum ListType {
        None, Home, News, Top100, TodaySongs, Mixtapes, Videos, Search, Tag, TrendingNews, TrendingSongs,
        TrendingMixtapes, TrendingVideos;

        public int getId() {
            return ordinal();
        }
    }

    /**
     * Which list a page belongs to: its type, and a suffix (the content type of a tag or search list).
     * toString() is the list's name, the same as its type's.
     */
    public static class FetchMode implements Serializable {
        private final ListType listType;
        private final String suffix;

        public FetchMode(ListType listType) {
            this(listType, "");
        }

        public FetchMode(ListType listType, String suffix) {
            this.listType = listType;
            this.suffix = suffix;
        }

        public ListType getListType() {
            return listType;
        }

        public String getSuffix() {
            return suffix;
        }

        @Override
        public String toString() {
            return listType.toString();
        }
    }
}
