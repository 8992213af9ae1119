// Stand-in for ExoPlayer 1.x's CodecCounters (decoder statistics). The stand-in renderers decode
// nothing, so there is nothing to count; callers only pass it on.
package com.google.android.exoplayer;

/**
 * Empty, without the counter fields of ExoPlayer's class.
 */
public final class CodecCounters {
}
