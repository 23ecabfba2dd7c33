package com.solrovia.playfi.dlna.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.pr5utility.R;

/**
 * Says that the media server can no longer be reached; back goes to the server list.
 */
public class NoConnectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = (TextView) inflater.inflate(R.layout.generic_emptyview_text, container, false);
        text.setText(R.string.Dlna_No_Connection_To_Media_Server);
        return text;
    }
}
