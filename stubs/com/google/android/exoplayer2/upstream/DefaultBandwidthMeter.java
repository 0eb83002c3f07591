// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (com.google.android.exoplayer2.upstream): no estimate is kept.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
