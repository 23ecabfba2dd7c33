package com.solrovia.playfi.sdk.controller;

public class PlayFiActionBarActivity extends android.support.v7.app.AppCompatActivity {
}
