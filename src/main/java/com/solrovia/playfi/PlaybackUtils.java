package com.solrovia.playfi;
public class PlaybackUtils {
}
