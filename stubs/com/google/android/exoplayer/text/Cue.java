// Stand-in for ExoPlayer 1.x's Cue: a subtitle cue, which the stand-in never reads from the media.
package com.google.android.exoplayer.text;

public class Cue {
}
