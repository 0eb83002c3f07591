/*
 * Formats how long ago a timestamp in epoch seconds was, as "Just Now", "5m" or "5 minutes ago".
 * update measures the gap to the current clock, and updateText picks the largest unit the gap
 * reaches. The text is fixed until update is called again, so callers refresh it by calling update
 * with the same timestamp.
 */
package com.renlelin.app3.time;

import java.util.Date;
import java.util.HashMap;

public class RelativeTime {
    private boolean longForm;
    private String text;

    /**
     * A month is four weeks and a year is twelve such months, so a year here is 29030400 seconds,
     * or 336 days.
     */
    private static final HashMap<String, Integer> unitSeconds;
    static {
        unitSeconds = new HashMap<String, Integer>();
        unitSeconds.put("minute", 60);
        unitSeconds.put("hour", 3600);
        unitSeconds.put("day", 86400);
        unitSeconds.put("week", 604800);
        unitSeconds.put("month", 2419200);
        unitSeconds.put("year", 29030400);
    }

    public RelativeTime(long timeSeconds, boolean longForm) {
        this.longForm = longForm;
        update(timeSeconds);
    }

    @SuppressWarnings("Duplicates")
    private void updateText(long elapsedSeconds) {
        // Future times read like past ones, so a timestamp 90 seconds ahead also gives "1m".
        elapsedSeconds = Math.abs(elapsedSeconds);

        if (elapsedSeconds < unitSeconds.get("minute")) {
            text = "Just Now";
        } else if (elapsedSeconds < unitSeconds.get("hour")) {
            text = formatUnit(elapsedSeconds, "minute", longForm ? "minutes ago" : "m");
        } else if (elapsedSeconds < unitSeconds.get("day")) {
            text = formatUnit(elapsedSeconds, "hour", longForm ? "hours ago" : "h");
        } else if (elapsedSeconds < unitSeconds.get("week")) {
            text = formatUnit(elapsedSeconds, "day", longForm ? "days ago" : "d");
        } else if (elapsedSeconds < unitSeconds.get("month")) {
            text = formatUnit(elapsedSeconds, "week", longForm ? "weeks ago" : "w");
        } else if (elapsedSeconds < unitSeconds.get("year")) {
            text = formatUnit(elapsedSeconds, "month", longForm ? "months ago" : "mo");
        } else {
            text = formatUnit(elapsedSeconds, "year", longForm ? "years ago" : "y");
        }
    }

    private static long nowSeconds() {
        return new Date().getTime() / 1000;
    }

    private String formatUnit(long referenceSeconds, String referenceUnit, String unit) {
        long unitSeconds = this.unitSeconds.get(referenceUnit);
        // Integer division truncates, so 7199 seconds under "hour" gives 1, shown as "1h" or "1
        // hours ago"; Math.round then leaves the whole number unchanged.
        long n = Math.abs(referenceSeconds) / unitSeconds;
        n = Math.round(n);
        return n + (longForm ? " " : "") + unit;
    }

    /**
     * Under a minute, in either direction, the text is "Just Now".
     */
    public void update(long timeSeconds) {
        updateText(RelativeTime.nowSeconds() - timeSeconds);
    }

    public String getText() {
        return this.text;
    }
}
