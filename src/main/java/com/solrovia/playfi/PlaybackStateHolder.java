package com.solrovia.playfi;
public class PlaybackStateHolder {
}
