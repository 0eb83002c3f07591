package com.renlelin.app3.feed;

/**
 * Chart data of a list item: the position change and the weeks it has been in the chart.
 */
public class TrackStats {
    public final Integer trend;
    public final Integer weeksInTop;

    public TrackStats(Integer trend, Integer weeksInTop) {
        this.trend = trend;
        this.weeksInTop = weeksInTop;
    }
}
