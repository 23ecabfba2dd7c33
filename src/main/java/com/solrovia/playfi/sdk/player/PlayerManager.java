package com.solrovia.playfi.sdk.player;

public class PlayerManager {
}
