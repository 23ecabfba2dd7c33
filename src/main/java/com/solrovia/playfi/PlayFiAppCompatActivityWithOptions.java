package com.solrovia.playfi;
public class PlayFiAppCompatActivityWithOptions extends android.support.v7.app.AppCompatActivity {
}
