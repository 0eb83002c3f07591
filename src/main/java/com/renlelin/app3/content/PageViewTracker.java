/*
 * Times how long content is viewed and reports it to Answers: trackView opens an entry with a
 * start time and returns an id, and endView with that id closes, logs and discards it. Open
 * entries and the id counter are static, so all tracker instances share them, and one shared lock
 * object guards them.
 */
package com.renlelin.app3.content;

import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class PageViewTracker {

    public final long trackView(@Nullable GreenEntityContent content, @Nullable HashMap<String, String> attributes) {
        PageViewEntry entry = new PageViewEntry();
        if (content == null) {
            // A null content yields 0, which is never used as a stored id, so a later endView(0)
            // does nothing.
            return 0L;
        } else {
            // Times are in whole seconds since the epoch.
            entry.setStartTime(System.currentTimeMillis() / 1000);
            entry.putContentName(content.getTitle());
            entry.putContentType(content.getType());
            entry.putContentId(String.valueOf(content.getId()));
            if (attributes != null)
                for (String s : attributes.keySet()) {
                    String value = attributes.get(s);

                    entry.putCustomAttribute(s, value);
                }


            // Long.valueOf(0L) is a cached instance, so every call locks the same object
            synchronized (Long.valueOf(lock)) {
                // The counter starts at 1 and is incremented before use, so the first id returned
                // is 2.
                ++nextId;
                entries.put(nextId, entry);
                return nextId;
            }
        }
    }

    public final void endView(long viewId) {
        synchronized (Long.valueOf(lock)) {
            if (entries.containsKey(viewId)) {
                PageViewEntry entry = entries.get(viewId);
                if (entry != null) {
                    entry.setEndTime(System.currentTimeMillis() / 1000);

                    // For a start of 1000 and an end of 1065, timeSpent is 65 seconds.
                    entry.putCustomAttribute("timeSpent", entry.getEndTime() - entry.getStartTime());
                }
                Answers.getInstance().logContentView(entry);
                // Removing the entry means a second endView with the same id does nothing.
                entries.remove(viewId);

            }


        }
    }


    private static volatile long nextId = 1L;

    private static final long lock = 0L;

    private static volatile HashMap<Long, PageViewEntry> entries = new HashMap<>();

    public static final class PageViewEntry extends ContentViewEvent {
        private long startTime;

        private long endTime;

        public final long getStartTime() {
            return this.startTime;
        }

        public final long getEndTime() {
            return this.endTime;
        }

        public final void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public final void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
