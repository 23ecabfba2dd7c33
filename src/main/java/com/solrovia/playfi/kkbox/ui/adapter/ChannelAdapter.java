package com.solrovia.playfi.kkbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Rows of KKBOX stations: the name and a star that shows whether the station is a favorite. A tap on the star is
 * handed to the listener with the row's position, station id and favorite state.
 */
public class ChannelAdapter extends BaseAdapter {

    public static class ChannelItem {
        private final String name;
        private final String id;
        private final boolean favorite;

        public ChannelItem(String name, String id, boolean favorite) {
            this.name = name;
            this.id = id;
            this.favorite = favorite;
        }
    }

    public interface ChannelActionListener {
        void onFavoriteClicked(int position, String id, boolean checked);
    }

    /** A listener that names the star's tap onFavoriteIconClicked. */
    public interface FavoriteIconListener extends ChannelActionListener {
        void onFavoriteIconClicked(int position, String channelId, boolean favorite);

        @Override
        default void onFavoriteClicked(int position, String id, boolean checked) {
            onFavoriteIconClicked(position, id, checked);
        }
    }

    private final LayoutInflater inflater;
    private final ChannelActionListener listener;
    private ArrayList<ChannelItem> items;

    public ChannelAdapter(Context context, ArrayList<ChannelItem> items, ChannelActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<ChannelItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setChannelItems(ArrayList<ChannelItem> items) {
        setItems(items);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearItems();
    }

    /** The station at the position is no longer one to add: its row shows it as a favorite. */
    public void removeItem(int position) {
        ChannelItem item = items.get(position);
        items.set(position, new ChannelItem(item.name, item.id, true));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.kkbox_channel_list_item, parent, false);
        final ChannelItem item = items.get(position);
        ((TextView) view.findViewById(R.id.text1)).setText(item.name);
        View star = view.findViewById(R.id.kkbox_favorite_icon);
        star.setSelected(item.favorite);
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFavoriteClicked(position, item.id, item.favorite);
            }
        });
        return view;
    }
}
