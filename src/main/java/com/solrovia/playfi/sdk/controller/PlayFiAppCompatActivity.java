package com.solrovia.playfi.sdk.controller;

public class PlayFiAppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
