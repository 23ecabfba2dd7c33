package com.solrovia.playfi.widget;
public abstract class AbsNowPlayingFragment extends android.support.v4.app.Fragment {
  public enum ControlButton {PLAY_PAUSE, PLAY_STOP, NEXT_TRACK, PREVIOUS_TRACK, REPEAT, SHUFFLE, FAVORITE, THUMBS_UP, THUMBS_DOWN}
}
