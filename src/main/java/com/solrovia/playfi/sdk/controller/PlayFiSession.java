package com.solrovia.playfi.sdk.controller;

public class PlayFiSession {
}
