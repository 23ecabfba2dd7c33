package com.solrovia.playfi.sdk.controller;

public class PlayFiActivity extends android.app.Activity {
}
