// Stand-in for ExoPlayer 1.x's PlayerControl: media-controller style start and pause of a player.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {

  private final ExoPlayer exoPlayer;

  public PlayerControl(ExoPlayer exoPlayer) {
    this.exoPlayer = exoPlayer;
  }

  public void start() {
    exoPlayer.setPlayWhenReady(true);
  }

  public void pause() {
    exoPlayer.setPlayWhenReady(false);
  }
}
