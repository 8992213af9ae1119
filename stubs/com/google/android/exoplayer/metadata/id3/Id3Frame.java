// Stand-in for ExoPlayer 1.x's Id3Frame: an ID3 frame of timed metadata, which the stand-in never
// reads from the media.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
}
