/*
 * Supplies rows for an Android list from a shared list of ListItem objects. Each row uses one of
 * many layouts, chosen by the item's layout type, and its subviews are cached in a ViewHolder kept
 * as the row's tag. getView inflates only when no recycled view is passed, then always calls
 * loadAndBind. That method checks the item against the holder, fills text, images and controls,
 * applies the disabled, dimmed, now-playing and selected states, and sends clicks, touches and
 * seek events to the ItemActionListener and ItemMenuListener. The adapter registers with the
 * player manager once it holds items, and playback events redraw the list only after a row has
 * been bound as now playing. release() cancels the tracked URL image loads, dismisses any open
 * popup and unregisters from the player.
 */
package com.solrovia.playfi.widget.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.speaker.SpeakerIconTinter;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PlayIconHolder;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic Adapter to use with the ListItem structure.  This class uses {@link ListItem}
 * instances and a {@link NowPlayingChecker} implementation to determine which item is playing.
 * <p/>
 * Context menus can also be set, using a Context Menu xml and a {@link ItemMenuListener}
 * implementation.
 */
public class GenericListAdapter extends BaseAdapter implements PlayerListener, ImageManager.ImageListener {

    /**
     * Hash codes of image loads that have started and not yet completed or been cancelled. release()
     * cancels each of them so no load outlives the adapter.
     */
    private final List<String> mTags = new ArrayList<>();
    /**
     * The caller's list, held by reference rather than copied, so addItems, setItems and
     * clearItems change the caller's list as well, and changes the caller makes show up here on
     * the next redraw.
     */
    private final List<ListItem> mItems;
    /**
     * Shared ImageManager from getInstance(). It displays URL and file images, cancels pending
     * loads by tag, and calls back onLoadStarted, onLoadCompleted and onLoadCancelled once this
     * adapter is added as its listener.
     */
    private final ImageManager mUpdateManager;
    /**
     * May be null. In that case clicks on the menu icon of items without a menu resource do
     * nothing, and popups still open but get no click or dismiss handling.
     */
    private final ItemMenuListener mMenuListener;
    /**
     * Consulted for each bound row whose holder has a play icon. The index it approves is recorded
     * in mNowPlayingPosition.
     */
    private final NowPlayingChecker mNowPlayingChecker;
    /**
     * Popup currently on screen. It is replaced each time a menu icon with a menu resource is
     * clicked, set to null by the dismiss listener when a menu listener exists, and dismissed by
     * release().
     */
    private PopupMenu mPopupMenu;
    /**
     * Fallback image for rows whose item reports -1 from getDefaultImageResId(). It is shown when
     * the item has no resource, drawable or URL, and it is passed to URL loads as their
     * placeholder.
     */
    private final int mDefaultImageRes;
    /**
     * Receives every row interaction and also supplies the selected state for each bind and the
     * padding side applied to newly inflated rows.
     */
    private final ItemActionListener mItemListener;
    /**
     * Inflater of the constructor's context. A themed inflater replaces it for a single inflate
     * when an item names its own theme.
     */
    private final LayoutInflater mInflater;
    /**
     * Returned as-is by getViewTypeCount(), so each item's getViewType() must lie in 0 to
     * mViewTypeCount - 1, as the BaseAdapter contract requires.
     */
    private final int mViewTypeCount;
    /**
     * Index of the last bound row that the checker reported as now playing, or -1. It gates player
     * events and is reset to -1 by both notify methods and by release().
     */
    private int mNowPlayingPosition;


    /**
     * Creates a New List Adapter with the given parameters.
     *
     * @param context            Context used to get the layout inflater
     * @param items              List of {@link ListItem} instances
     * @param defaultImageRes    Resource to use as image for items that don't specify one
     * @param menuListener       {@link ItemMenuListener} implementation
     * @param nowPlayingChecker  {@link NowPlayingChecker} implementation
     * @param itemActionListener {@link ItemActionListener} implementation to handle different
     *                           item actions
     * @param viewTypeCount      Number of types of views that will be supplied
     */
    public GenericListAdapter(Context context,
                              List<ListItem> items,
                              int defaultImageRes,
                              ItemMenuListener menuListener,
                              NowPlayingChecker nowPlayingChecker,
                              ItemActionListener itemActionListener,
                              int viewTypeCount) {

        // An empty list is accepted. Only null is rejected, because every other method reads
        // mItems without a null check.
        if (items == null) {
            throw new IllegalArgumentException("List of items can't be null, should at least be an empty list");
        }

        mItems = items;
        mUpdateManager = ImageManager.getInstance();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuListener = menuListener;
        mNowPlayingChecker = nowPlayingChecker;
        mItemListener = itemActionListener;
        mDefaultImageRes = defaultImageRes;
        // Starting at -1 means player events are ignored until a bind actually shows a now-playing
        // row.
        mNowPlayingPosition = -1;
        mViewTypeCount = viewTypeCount;

        // The player listener is added only when there is something to show. An adapter built with
        // an empty list registers later, in addItems, when its first items arrive.
        if (!items.isEmpty()) {
            PlayerManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onLoadStarted(String urlHashCode) {
        // Keeps the hash code of each load that is in flight, so release() can cancel anything
        // still pending.
        mTags.add(urlHashCode);
    }

    @Override
    public void onLoadCompleted(String urlHashCode) {
        // List.remove(Object) drops only the first matching entry. If the same hash code was
        // started twice, two entries exist, and each completion or cancellation removes one of
        // them.
        mTags.remove(urlHashCode);
    }

    @Override
    public void onLoadCancelled(String urlHashCode) {
        mTags.remove(urlHashCode);
    }

    @Override
    public void onPlayerStateChanged(ControllerEnums.ZoneType type, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
        // Both conditions must pass: the event is for the zone the app is currently showing, and
        // some bound row has been marked as now playing. Otherwise the redraw is skipped.
        if (ApplicationSingleton.getInstance().getCurrentZone() != type || mNowPlayingPosition == -1) {
            //We only want events regarding current zone and when a now playing icon is actually being used
            return;
        }

        // Only pause, external pause, resume and play-start change what the play icon shows
        // (visible and animating or stopped). Other playback events leave the list as it is.
        switch (event) {
            case PAUSED:
            case EXTERNAL_PAUSE:
            case RESUMED:
            case PLAY_STARTED:
                // The overridden notifyDataSetChanged first resets mNowPlayingPosition to -1.
                // Rebinding the now-playing row sets it again, so for example row 4 paused keeps
                // its icon visible but stops animating, and the next event still passes the gate.
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands getView a convertView only from a row of the same view type. The holder
        // found on a recycled view is trusted to match the item's layout, so items sharing a view
        // type must share a layout type.
        return getItemAt(position).getViewType();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row whose item is not selectable reports itself disabled, so the list does not treat
        // it as clickable or selectable.
        return mItems.get(position).isSelectable();
    }

    /**
     * Gets the item at the given position
     *
     * @param position Position of the item
     *
     * @return {@link ListItem} object
     */
    public ListItem getItemAt(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        // getView, getItem, getItemViewType and isEnabled all rely on this lookup.
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        final ViewHolder vh;
        final ListItem item = getItemAt(position);
        // Set only by the two button layouts and the counter-box layout. For those, touches on the
        // container are swallowed below.
        View containerView = null;

        // Inflation and view lookups happen only for a new row. A recycled row skips straight to
        // its stored holder and is then rebound.
        if (convertView == null) {
            //If not yet inflated, inflate and create a holder
            final ListItemType layoutType = item.getLayoutType();
            // A theme id of -1 means the row is inflated with the adapter's own context theme.
            final int themeRes = item.getThemeResId();
            LayoutInflater inflater = mInflater;

            if (themeRes != -1) {
                //If different theme provided, override inflater to use specific theme
                ContextThemeWrapper themedContext = new ContextThemeWrapper(inflater.getContext(), themeRes);
                // Inflating through a ContextThemeWrapper resolves the layout's theme attributes
                // against the item's theme. The theme is fixed at inflation, so a recycled row
                // keeps the theme it was first inflated with.
                inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Each case inflates one layout and fills only the holder fields that layout has. All
            // other fields stay null, and the binding code uses those nulls to skip views the
            // layout lacks.
            switch (layoutType) {

                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT:

                    // This layout, like the two subtext2 play-icon layouts below, takes its text
                    // views from the framework ids android.R.id.title, text1 and text2 rather than
                    // the app's R.id values.
                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(android.R.id.title);
                    vh.subtitle1 = (TextView) v.findViewById(android.R.id.text1);
                    vh.subtitle2 = (TextView) v.findViewById(android.R.id.text2);
                    break;

                case LIST_ITEM_ART_TEXT:

                    //Inflate layout and get holder
                    v = inflater.inflate(R.layout.generic_list_item_art_text, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    break;

                case LIST_ITEM_TEXT_INFO:

                    v = inflater.inflate(R.layout.generic_list_item_text_info, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.info = (TextView) v.findViewById(R.id.text2);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_styleable_subtext, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    break;

                case LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_icon_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    // This is the only layout that fills vh.icon, so it is the only one that can
                    // take an item with an icon resource without validateViews throwing.
                    vh.icon = (ImageView) v.findViewById(R.id.icon1);
                    // PlayIconHolder is built from the whole row view, so it finds its own
                    // subviews inside the inflated layout.
                    vh.playIcon = new PlayIconHolder(v);
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.menuIcon = (ImageButton) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_ART_TEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_CONTEXT_MENU:
                // Both types share the layout with a subtitle view, so a plain art-text-menu item
                // simply leaves subtitle1 unset or empty.
                case LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.info = (TextView) v.findViewById(R.id.text3);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.info = (TextView) v.findViewById(R.id.text3);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text3);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_TEXT:

                    v = inflater.inflate(R.layout.generic_list_item_simple, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(android.R.id.text1);
                    break;

                case LIST_ITEM_TEXT_WITH_DIVIDER:

                    v = inflater.inflate(R.layout.generic_list_item_simple_with_divider, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    break;

                case LIST_ITEM_TEXT_ICON_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_text_icon_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    // Here the icon1 view is stored as albumArt, so its image comes from the
                    // item's art resource, drawable or URL rather than its icon resource.
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon1);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_TEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_text_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_text_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_dragsort, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.deleteButton = (ImageView) v.findViewById(R.id.delete_button);
                    break;

                case LIST_ITEM_COUNT_TEXT_SUBTEXT_DELETE_DRAG:

                    v = inflater.inflate(R.layout.generic_list_item_count_text_subtext_dragsort, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.deleteButton = (ImageView) v.findViewById(R.id.delete_button);
                    vh.count = (TextView) v.findViewById(R.id.count);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_DELETE_DRAG:

                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_dragsort, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.album_art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.deleteButton = (ImageView) v.findViewById(R.id.delete_button);
                    break;

                case LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_drag_text_subtext_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON:

                    v = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.count = (TextView) v.findViewById(R.id.count);
                    break;

                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    vh.count = (TextView) v.findViewById(R.id.count);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext2, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text3);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext3, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text3);
                    vh.subtitle3 = (TextView) v.findViewById(R.id.text4);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext4, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text3);
                    vh.subtitle3 = (TextView) v.findViewById(R.id.text4);
                    vh.subtitle4 = (TextView) v.findViewById(R.id.text5);
                    break;

                case LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON:

                    v = inflater.inflate(R.layout.generic_list_item_subtext3_button, parent, false);
                    vh = new ViewHolder();
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text2);
                    vh.subtitle3 = (TextView) v.findViewById(R.id.text3);
                    vh.button = (Button) v.findViewById(R.id.button1);
                    // The containers of the button layouts are recorded so their stray touches can
                    // be consumed after the switch.
                    containerView = v.findViewById(R.id.list_item_container);
                    break;

                case LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON:

                    v = inflater.inflate(R.layout.generic_list_item_subtext2_button, parent, false);
                    vh = new ViewHolder();
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle2 = (TextView) v.findViewById(R.id.text2);
                    vh.button = (Button) v.findViewById(R.id.button1);
                    containerView = v.findViewById(R.id.list_item_container);
                    break;

                case LIST_ITEM_ICON_TEXT_CHECKBOX:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text_checkbox, parent, false);
                    vh = new ViewHolder();
                    // Icon layouts store their icon view as albumArt, so icons go through the same
                    // resource, drawable, URL and default loading as album art.
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    break;

                case LIST_ITEM_TEXT_CHECKBOX:

                    v = inflater.inflate(R.layout.generic_list_item_text_checkbox, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_CHECKBOX:
                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_checkbox, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    break;

                case LIST_ITEM_ICON_TEXT:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text_subtext, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_audio_cue, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.audioCueView = v.findViewById(R.id.button1);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:

                    v = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_checkbox, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.checkBox = (CheckBox) v.findViewById(R.id.list_checkbox);
                    break;

                case LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_count_text_playicon_menu, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(android.R.id.text1);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    vh.count = (TextView) v.findViewById(R.id.count);
                    break;

                case LIST_ITEM_HEADER:

                    v = inflater.inflate(R.layout.generic_list_item_separator, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.list_separator);
                    break;

                case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:

                    v = inflater.inflate(R.layout.generic_list_item_text_inc_dec_counterbox, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.decButton = (ImageButton) v.findViewById(R.id.dec_button);
                    vh.incButton = (ImageButton) v.findViewById(R.id.inc_button);
                    vh.counterText = (TextView) v.findViewById(R.id.counter_text);
                    vh.progressBar = (ProgressBar) v.findViewById(R.id.counter_text_progress);
                    // The counter-box container also swallows touches, so presses around the
                    // increment and decrement buttons do not click the list row.
                    containerView = v.findViewById(R.id.list_item_container);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_PROGRESSBAR_ICON:

                    v = inflater.inflate(R.layout.generic_list_item_text_subtext_progressbar_icon, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
                    // Progress values are read on a 0 to 100 scale for this layout. For example,
                    // an item progress of 40 fills two fifths of the bar.
                    vh.progressBar.setMax(100);
                    break;

                case LIST_ITEM_TEXT_AUDIO_CUE:

                    v = inflater.inflate(R.layout.generic_list_item_text_audio_cue, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.audioCueView = v.findViewById(R.id.button1);
                    break;

                case LIST_ITEM_TEXT_ICON:

                    v = inflater.inflate(R.layout.generic_list_item_text_icon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    break;

                case LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:

                    v = inflater.inflate(R.layout.generic_list_item_icon_number_text_subtext_context_menu, parent, false);
                    vh = new ViewHolder();
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    vh.iconNumber = (TextView) v.findViewById(R.id.icon_number);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.menuIcon = (ImageView) v.findViewById(R.id.context_menu);
                    break;

                case LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE:
                    v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_audio_cue, parent, false);
                    vh = new ViewHolder();
                    // This layout names its art view R.id.art, unlike the R.id.album_art used by
                    // the other art layouts.
                    vh.albumArt = (ImageView) v.findViewById(R.id.art);
                    vh.title = (TextView) v.findViewById(R.id.text1);
                    vh.subtitle1 = (TextView) v.findViewById(R.id.text2);
                    vh.audioCueView = v.findViewById(R.id.button1);
                    break;

                case LIST_ITEM_SPEAKER_SEEKBAR:
                    v = inflater.inflate(R.layout.generic_list_item_speaker_seekbar, parent, false);
                    vh = new ViewHolder();
                    vh.muteButton = (ImageView) v.findViewById(R.id.speaker_mute_button);
                    // The speaker layout has no title. It binds only the seek bar, the mute button
                    // and a progress indicator that applyDisabledState shows while the row is
                    // disabled.
                    vh.seekBar = (PlayFiSeekBar) v.findViewById(R.id.list_item_seek_bar);
                    vh.progressBar = (ProgressBar) v.findViewById(R.id.seekbar_progress);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON:
                    v = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(android.R.id.title);
                    vh.subtitle1 = (TextView) v.findViewById(android.R.id.text1);
                    vh.subtitle2 = (TextView) v.findViewById(android.R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    break;

                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON:
                    v = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon_icon, parent, false);
                    vh = new ViewHolder();
                    vh.title = (TextView) v.findViewById(android.R.id.title);
                    vh.subtitle1 = (TextView) v.findViewById(android.R.id.text1);
                    vh.subtitle2 = (TextView) v.findViewById(android.R.id.text2);
                    vh.playIcon = new PlayIconHolder(v);
                    vh.albumArt = (ImageView) v.findViewById(R.id.icon);
                    break;

                default:
                    // An unknown layout type fails at first inflation rather than producing a
                    // blank row.
                    throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
            }

            // Touch dispatch goes to children first, so a button inside still gets its own taps.
            // Any touch it leaves unhandled reaches this listener and stops here, so the list row
            // is never pressed or clicked from this area.
            if (containerView != null) {
                //Consume touches on the container to avoid propagating to list
                containerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

            // Stored for applyDisabledState, which switches on it to choose the counter-box and
            // speaker handling over the default alpha handling.
            vh.layoutType = layoutType;
            // The holder rides on the view as its tag. That is how a recycled convertView gives
            // back its cached subviews without new lookups.
            v.setTag(vh);

            //Apply padding from items attributes
            ApplicationSingleton.applyPadding(v, mItemListener.getMenuListener());

        } else {
            // reuse view & holder
            v = convertView;
            // The cast relies on every row coming from this method, which always tags the view
            // with a ViewHolder.
            vh = (ViewHolder) v.getTag();
        }

        // set contents & add listeners
        loadAndBind(item, vh, position);

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        //Reset now playing to avoid using old position with new data
        mNowPlayingPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        //Reset now playing to avoid using old position with new data
        mNowPlayingPosition = -1;
        // Same reset as notifyDataSetChanged, so an invalidated list never keeps an index from the
        // data it replaced.
        super.notifyDataSetInvalidated();
    }

    /**
     * Per-row cache of the subviews found at inflation. A null field means the layout lacks that
     * view, and every binding step checks for null before touching a field.
     */
    private static class ViewHolder {
        ImageView albumArt;
        TextView iconNumber;
        TextView title;
        TextView subtitle1;
        TextView subtitle2;
        TextView subtitle3;
        TextView subtitle4;
        TextView info;
        ImageView menuIcon;
        ImageView nowPlayingIcon;
        PlayIconHolder playIcon;
        TextView count;
        ImageView deleteButton;
        CheckBox checkBox;
        ProgressBar progressBar;
        /**
         * Subtitle1's original colors, captured on the first bind of this holder so a later item
         * asking for default colors can undo a custom color set for an earlier one.
         */
        ColorStateList textColors;
        View audioCueView;
        ImageView icon;
        // ===== Inc Dec CounterBox
        ImageButton decButton;
        ImageButton incButton;
        TextView counterText;
        //============== Generic Speaker Seekbar
        PlayFiSeekBar seekBar;
        ImageView muteButton;
        /**
         * Layout type the row was inflated for. It stays fixed for the life of the view, even as
         * the row is rebound to other items.
         */
        ListItemType layoutType;
        Button button;
    }

    /**
     * Release object
     */
    public void release() {
        // Stops load callbacks first, so the cancellations below do not feed back into mTags while
        // it is being walked and cleared.
        mUpdateManager.removeListener(this);

        for (int i = 0; i < mTags.size(); i++) {
            // Each recorded hash code is passed to the image manager to cancel its pending load,
            // then the whole list is emptied.
            mUpdateManager.cancelPendingLoads(mTags.get(i));
        }
        mTags.clear();

        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        // After this the adapter no longer redraws on playback events. Clearing the position keeps
        // getNowPlayingPosition() reporting -1 for a released adapter.
        PlayerManager.getInstance().removeListener(this);
        mNowPlayingPosition = -1;
    }

    /**
     * Clears all items in the list.
     */
    public void clearItems() {
        // Only empties the shared list. The caller must still notify the adapter to redraw, and
        // the player listener stays registered.
        mItems.clear();
    }

    /**
     * Gets the current now playing position.
     *
     * @return int position, -1 if not shown
     */
    public int getNowPlayingPosition() {
        return mNowPlayingPosition;
    }

    /**
     * Loads the given image into the album art view of the given holder
     *
     * @param vh         {@link ViewHolder} currently being bound
     * @param url        Image URL to load
     * @param defaultRes Resource id of the default image
     */
    private void loadImage(ViewHolder vh, String url, int defaultRes) {
        boolean load = true;
        // The caller passes only non-empty URLs, so startsWith is never called on null.
        final boolean from_file = url.startsWith("file://");

        if (!from_file) {
            // Don't reload if the URL is the same
            final String prevUrl = (String) vh.albumArt.getTag();

            // The tag holds the URL last loaded into this view. With no tag, the load simply
            // starts.
            if (prevUrl != null) {
                // A recycled view still loading an older URL has that load cancelled by URL. For
                // example, a row that showed "a" and is rebound for "b" cancels "a" before
                // displaying "b".
                if (!prevUrl.equals(url)) {
                    // For URLs we cancel current loads by tag - if for any reason the
                    // proper URL for the view is different
                    // than the one we're trying to use
                    mUpdateManager.cancelPendingLoads(prevUrl);
                } else {
                    // The same URL is already shown or loading in this view, so another bind of
                    // the same row starts no second load.
                    load = false;
                }
            }
        }

        if (load) {
            mUpdateManager.displayImage(url, vh.albumArt, defaultRes);

            if (!from_file) {
                //We only add tag for online images
                mUpdateManager.addListener(this);
                vh.albumArt.setTag(url);
            } else {
                // File images leave no tag, so a later URL bind on this view is never compared
                // against a file path and always loads.
                vh.albumArt.setTag(null);
            }
        }
    }

    /**
     * Updates the now playing icon visibility for items of interest
     */
    private void updateNowPlayingIcon(ViewHolder vh, ListItem item, int position) {
        // Rows with a play icon are shown or hidden by the checker. Rows with only a now-playing
        // icon use the branch below.
        if (vh.playIcon != null) {
            if (mNowPlayingChecker.isNowPlaying(item, position)) {
                vh.playIcon.setVisibility(View.VISIBLE);
                // When several rows report now playing, the last one bound wins this index.
                mNowPlayingPosition = position;
                // A visible icon animates only while the current zone is playing. When paused it
                // stays visible but still.
                if (PlayerManager.getInstance().isPlayingInZone(ApplicationSingleton.getInstance().getCurrentZone())) {
                    vh.playIcon.playAnimation();
                } else {
                    vh.playIcon.stopAnimation();
                }
            } else {
                // GONE rather than INVISIBLE, so rows that are not playing give the icon's space
                // back to the text.
                vh.playIcon.setVisibility(View.GONE);
            }
        } else if (vh.nowPlayingIcon != null && mNowPlayingChecker != null) {

            if (mNowPlayingChecker.isNowPlaying(item, position)) {
                vh.nowPlayingIcon.setVisibility(View.VISIBLE);
                mNowPlayingPosition = position;
            } else {
                vh.nowPlayingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the selected state of the views of the item being configured.
     */
    private void updateSelectedState(ViewHolder vh, ListItem item, int position) {
        // With no action listener nothing is marked, and views keep whatever selected state they
        // had.
        if (mItemListener != null) {
            // setSelected on each present view lets selector drawables and color state lists
            // switch appearance. The check box, count, play icon and progress views are not
            // touched.
            boolean selected = mItemListener.isItemSelected(item, position);

            if (vh.albumArt != null) {
                vh.albumArt.setSelected(selected);
            }
            if (vh.iconNumber != null) {
                vh.iconNumber.setSelected(selected);
            }
            if (vh.title != null) {
                vh.title.setSelected(selected);
            }
            if (vh.subtitle1 != null) {
                vh.subtitle1.setSelected(selected);
            }
            if (vh.subtitle2 != null) {
                vh.subtitle2.setSelected(selected);
            }
            if (vh.subtitle3 != null) {
                vh.subtitle3.setSelected(selected);
            }
            if (vh.subtitle4 != null) {
                vh.subtitle4.setSelected(selected);
            }
            if (vh.info != null) {
                vh.info.setSelected(selected);
            }
            if (vh.menuIcon != null) {
                vh.menuIcon.setSelected(selected);
            }
            if (vh.nowPlayingIcon != null) {
                vh.nowPlayingIcon.setSelected(selected);
            }
            if (vh.counterText != null) {
                vh.counterText.setSelected(selected);
            }
            if (vh.decButton != null) {
                vh.decButton.setSelected(selected);
            }
            if (vh.incButton != null) {
                vh.incButton.setSelected(selected);
            }
            if (vh.seekBar != null) {
                vh.seekBar.setSelected(selected);
            }
        }
    }

    /**
     * This method validates the Layout configuration the incoming item provides and the holder view types used
     * to load the views.
     * <p>
     * This prevents null pointers in runtime and stops the code on the spot
     */
    private void validateViews(ListItem item, ViewHolder vh) {
        // Runs before any binding, so an item carrying data for a view its layout lacks fails on
        // its first bind. For example, a subtitle1 on a LIST_ITEM_TEXT item throws here. For the
        // int fields, -1 means the value is absent.
        if ((item.getArtUrl() != null || item.getImageResId() != -1) && vh.albumArt == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getIconNumber() != null && vh.iconNumber == null) {
            throw new IllegalStateException("Text provided without mIconTextView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getTitle() != null && vh.title == null) {
            throw new IllegalStateException("Text provided without mTitleTextView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle1() != null && vh.subtitle1 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView1, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle2() != null && vh.subtitle2 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView2, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle3() != null && vh.subtitle3 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView3, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle4() != null && vh.subtitle4 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView4, check for correct usage of AdapterLayoutTypeEnum");
        }
        // Only one layout fills vh.icon, so an icon resource on any other layout type throws.
        if (item.getIconResId() != -1 && vh.icon == null) {
            throw new IllegalStateException("Icon Resource provided without mIcon, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getInfo() != null && vh.info == null) {
            throw new IllegalStateException("Text provided without mInfoTextView, check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getMenuResId() != -1 && vh.menuIcon == null) {
            throw new IllegalStateException("Menu Resource provided without mMenuIcon, check for correct usage of AdapterLayoutTypeEnum");
        }
        // Only -1 counts as absent here. A progress value of -333, which loadAndBind treats as
        // hidden, still needs a layout with a progress bar.
        if (item.getProgressValue() != -1 && vh.progressBar == null) {
            throw new IllegalStateException("Value provided without mProgressBar, check for correct usage of AdapterLayoutTypeEnum");
        }
        // A layout with a now-playing icon requires a checker, because updateNowPlayingIcon
        // consults it for such rows.
        if (mNowPlayingChecker == null && vh.nowPlayingIcon != null) {
            throw new IllegalStateException("Layout with now playing icon without PlayQueryInterface");
        }
        if (item.getCounterText() != null && vh.counterText == null) {
            throw new IllegalStateException("Counter provided without mCounterText, check for correct usage of AdapterLayoutTypeEnum");
        }
        // Only -1 counts as no seek value. Any other value needs the speaker seek-bar layout.
        if (item.getSeekProgress() != -1 && vh.seekBar == null) {
            throw new IllegalStateException("Seekbar value provided without mSeekBar, check for correct usage of AdapterLayoutTypeEnum");
        }
    }

    /**
     * Shows a Popup Menu anchored to the given anchor view, using the given item
     */
    private void showPopupMenu(View anchor, final ListItem item, final int position) {
        // A new popup is built on every click, anchored to the clicked menu icon and filled from
        // the item's menu resource. It replaces the previous reference in mPopupMenu.
        mPopupMenu = new PopupMenu(anchor.getContext(), anchor);
        mPopupMenu.inflate(item.getMenuResId());

        // Without a menu listener the popup still opens, but its clicks are unhandled and
        // mPopupMenu is not cleared on dismiss.
        if (mMenuListener != null) {
            mMenuListener.onMenuCreated(mPopupMenu, item, position);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                // After dismissal mPopupMenu is null, so a late click returns false without
                // reaching the menu listener.
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    //Check if menu hasn't been dismissed to stop any pending messages
                    return mPopupMenu != null && mMenuListener.onMenuItemSelected(mPopupMenu, menuItem, item, position);
                }
            });

            mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    // The listener hears of the dismissal first, and the field is cleared after,
                    // so it can still compare against mPopupMenu during the callback.
                    mMenuListener.onMenuDismissed(popupMenu, item, position);
                    mPopupMenu = null;
                }
            });
        }

        // The popup is shown after the listener has adjusted it in onMenuCreated, so items it
        // hides or changes never flash on screen.
        mPopupMenu.show();
    }

    /**
     * Applies a disabled state alpha, checking the Item Types to apply a proper disabled item behavior.
     *
     * @param disabled True to show the item as disabled
     */
    private void applyDisabledState(ViewHolder vh, boolean disabled, ListItem item) {
        // Presence flags for the default branch, which changes alpha only on the views the layout
        // actually has.
        final boolean hasAlbumArt = vh.albumArt != null;
        final boolean hasIconNumber = vh.iconNumber != null;
        final boolean hasTitle = vh.title != null;
        final boolean hasSubtitle1 = vh.subtitle1 != null;
        final boolean hasSubtitle2 = vh.subtitle2 != null;
        final boolean hasSubtitle3 = vh.subtitle3 != null;
        final boolean hasSubtitle4 = vh.subtitle4 != null;
        final boolean hasInfo = vh.info != null;
        final boolean hasMenuIcon = vh.menuIcon != null;
        final boolean hasCheckBox = vh.checkBox != null;
        final boolean hasCount = vh.count != null;
        final boolean hasDecButton = vh.decButton != null;
        final boolean hasIncButton = vh.incButton != null;
        final boolean hasCounterText = vh.counterText != null;
        final boolean hasSeekBar = vh.seekBar != null;

        // Chosen by the layout recorded at inflation, so two items with the same data but
        // different layout types are disabled differently.
        switch (vh.layoutType) {
            // The counter box dims its controls to 0.3, shows its progress indicator while
            // disabled, and turns the buttons and counter text off so they take no input.
            case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:
                if (disabled) {
                    vh.decButton.setAlpha(0.3f);
                    vh.incButton.setAlpha(0.3f);
                    vh.counterText.setAlpha(0.3f);
                    vh.progressBar.setVisibility(View.VISIBLE);
                } else {
                    vh.decButton.setAlpha(1.0f);
                    vh.incButton.setAlpha(1.0f);
                    vh.counterText.setAlpha(1.0f);
                    vh.progressBar.setVisibility(View.GONE);
                }
                //Now disable buttons actually
                vh.counterText.setEnabled(!disabled);
                vh.decButton.setEnabled(!disabled);
                vh.incButton.setEnabled(!disabled);
                break;
            // For the speaker row, an enabled item still disables the seek bar when muted. For
            // example, not disabled but muted gives full alpha and a working mute button, but a
            // seek bar that cannot move.
            case LIST_ITEM_SPEAKER_SEEKBAR:
                if (disabled) {
                    vh.seekBar.setAlpha(.3f);
                    vh.muteButton.setAlpha(.3f);
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.muteButton.setEnabled(false);
                } else {
                    vh.seekBar.setAlpha(1.0f);
                    vh.muteButton.setAlpha(1.0f);
                    vh.progressBar.setVisibility(View.GONE);
                    vh.muteButton.setEnabled(true);
                    // Reassigning the parameter makes the seek bar's enabled state below follow
                    // the mute flag for enabled rows.
                    disabled = item.isMuted();
                }
                vh.seekBar.setEnabled(!disabled);
                break;
            // Every other layout changes only alpha, with no enabled state touched: 0.5 for art,
            // buttons and seek bar, 0.2 for text, check box and count, and 1.0 on restore.
            default:
                if (disabled) {
                    if (hasAlbumArt) {
                        vh.albumArt.setAlpha(.5f);
                    }

                    if (hasIconNumber) {
                        vh.iconNumber.setAlpha(.2f);
                    }

                    if (hasTitle) {
                        vh.title.setAlpha(.2f);
                    }
                    if (hasSubtitle1) {
                        vh.subtitle1.setAlpha(.2f);
                    }
                    if (hasSubtitle2) {
                        vh.subtitle2.setAlpha(.2f);
                    }
                    if (hasSubtitle3) {
                        vh.subtitle3.setAlpha(.2f);
                    }

                    if (hasSubtitle4) {
                        vh.subtitle4.setAlpha(.2f);
                    }
                    if (hasInfo) {
                        vh.info.setAlpha(.2f);
                    }

                    if (hasMenuIcon) {
                        vh.menuIcon.setAlpha(.2f);
                    }

                    if (hasCheckBox) {
                        vh.checkBox.setAlpha(.2f);
                    }

                    if (hasCount) {
                        vh.count.setAlpha(.2f);
                    }

                    if (hasDecButton) {
                        vh.decButton.setAlpha(.5f);
                    }

                    if (hasIncButton) {
                        vh.incButton.setAlpha(.5f);
                    }

                    if (hasCounterText) {
                        vh.counterText.setAlpha(.2f);
                    }

                    if (hasSeekBar) {
                        vh.seekBar.setAlpha(.5f);
                    }
                } else {
                    // The enabled branch restores full opacity on each present view, undoing the
                    // dimming a recycled row may carry from a disabled item.
                    if (hasAlbumArt) {
                        vh.albumArt.setAlpha(1.0f);
                    }

                    if (hasIconNumber) {
                        vh.iconNumber.setAlpha(1.0f);
                    }

                    if (hasTitle) {
                        vh.title.setAlpha(1.0f);
                    }

                    if (hasSubtitle1) {
                        vh.subtitle1.setAlpha(1.0f);
                    }

                    if (hasSubtitle2) {
                        vh.subtitle2.setAlpha(1.0f);
                    }

                    if (hasSubtitle3) {
                        vh.subtitle3.setAlpha(1.0f);
                    }

                    if (hasSubtitle4) {
                        vh.subtitle4.setAlpha(1.0f);
                    }
                    if (hasInfo) {
                        vh.info.setAlpha(1.0f);
                    }

                    if (hasMenuIcon) {
                        vh.menuIcon.setAlpha(1.0f);
                    }

                    if (hasCheckBox) {
                        vh.checkBox.setAlpha(1.0f);
                    }

                    if (hasCount) {
                        vh.count.setAlpha(1.0f);
                    }

                    if (hasDecButton) {
                        vh.decButton.setAlpha(1.0f);
                    }

                    if (hasIncButton) {
                        vh.incButton.setAlpha(1.0f);
                    }

                    if (hasCounterText) {
                        vh.counterText.setAlpha(1.0f);
                    }

                    if (hasSeekBar) {
                        vh.seekBar.setAlpha(1.0f);
                    }
                }
                break;
        }
    }

    /**
     * Changes the alpha of the title text view depending on disable flag.
     */
    private void applyTitleAlpha(ViewHolder holder, boolean disabled) {
        // This runs after applyDisabledState, so it overrides the title alpha set there. A
        // disabled row that is not dimmed gets a title at 1.0 while its subtitles stay at 0.2.
        final float alpha = disabled ? 0.4f : 1.0f;
        if (holder.title != null) {
            holder.title.setAlpha(alpha);
        }
    }

    /**
     * Sets the tint of the given check box to the given color
     */
    private void setCheckBoxTint(CompoundButton checkbox, int tint) {
        //Create a tint list to apply in the views
        CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList.valueOf(tint));
    }

    /**
     * {@link NowPlayingChecker} implementation used to determine
     * which item in the playlist is currently playing
     */
    public interface NowPlayingChecker {
        /**
         * Determines if the item at the given position in the queue is the one currently playing in the zone.
         *
         * @param item     Item to check
         * @param position Position of the item in the list
         *
         * @return true for now playing, false for not
         */
        boolean isNowPlaying(ListItem item, int position);
    }

    /**
     * {@link ItemMenuListener} implementation used to customize
     * context menu behaviour
     */
    public interface ItemMenuListener {

        /**
         * Called when a new context menu is about to be created
         *
         * @param menu     {@link PopupMenu} being created as a result
         * @param item     {@link ListItem} related to the context menu
         * @param position Position of the item in the list
         */
        void onMenuCreated(PopupMenu menu, ListItem item, int position);

        /**
         * Called when a menu item has been selected.
         *
         * @param menu     {@link PopupMenu} instance that was used to display the menu item
         * @param menuItem {@link MenuItem} that was selected
         * @param item     {@link ListItem} related to this menu item
         * @param position Position of the item in the list
         *
         * @return True for consuming the call and not propagating, false for letting the touch event propagate to
         * the list item.
         */
        boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem item, int position);

        /**
         * Called when the menu is dismissed by the user
         *
         * @param menu     {@link PopupMenu} instance that was dismissed
         * @param item     {@link ListItem} related to this menu
         * @param position Position of the item in the list
         */
        void onMenuDismissed(PopupMenu menu, ListItem item, int position);

        /**
         * Called when the context menu icon is clicked on an item without a menu resource.
         * <p/>
         * The implementation of this interface must handle opening the menu.
         *
         * @param anchorView The icon clicked to generate the menu
         * @param item       {@link ListItem} related to this menu
         * @param position   Position of the item in the list
         */
        void onItemContextClick(View anchorView, ListItem item, int position);
    }


    /**
     * {@link ItemActionListener} implementation used to customize
     * other item actions.
     */
    public interface ItemActionListener {

        /**
         * Determines whether the given item should be marked as selected or not.
         * <p/>
         * This method is called in the adapter's getView, it's implementation should be fast
         * and doable on the main thread.
         *
         * @param item     Item to check
         * @param position Position of the item in the list
         */
        boolean isItemSelected(ListItem item, int position);

        /**
         * Called when the delete drag button is clicked
         *
         * @param item     Item to check
         * @param position Position of the item in the list
         */
        boolean onDeleteClick(ListItem item, int position);

        /**
         * Called when the counter text is clicked.
         */
        void onCounterClick(ListItem item, int position, TextView counter);

        /**
         * Called on ACTION_DOWN of the increment button, together with the counter text view. The
         * adapter consumes the touch whatever this returns.
         */
        boolean onIncrementTouchDown(ListItem item, int position, TextView counter);

        /**
         * Called on ACTION_UP or ACTION_CANCEL of the increment button, so a press that ends by
         * dragging off the button still ends here.
         */
        boolean onIncrementTouchUp(ListItem item, int position);

        /**
         * Decrement counterpart of onIncrementTouchDown, with the counter text view passed the
         * same way.
         */
        boolean onDecrementTouchDown(ListItem item, int position, TextView counter);

        /**
         * Called on ACTION_UP or ACTION_CANCEL of the decrement button.
         */
        boolean onDecrementTouchUp(ListItem item, int position);

        /**
         * Called on art clicks, but only for rows where hasImageClickListener returned true when
         * the row was bound.
         */
        boolean onImageClick(ListItem item, int position);

        /**
         * Asked on every bind of a row that has an art view. It decides whether an art click
         * listener is attached for that item.
         */
        boolean hasImageClickListener(ListItem item, int position);

        /**
         * Called when the audio cue view or the item button is clicked.
         */
        boolean onAudioCueClick(ListItem item, int position);

        /**
         * Called when the user lifts off the seek bar, with its progress at that moment.
         */
        boolean onSeekStop(ListItem itemParam, int position, int value);

        /**
         * Called when the user starts dragging the seek bar, with the progress before the drag.
         */
        boolean onSeekStart(ListItem listItem, int position, int value);

        /**
         * Called on each click of the speaker row's mute button. The mute icon and seek-bar state
         * change only on the next bind.
         */
        void onMuteClick(ListItem item, int position);

        /**
         * Padding applied to newly inflated item views.
         */
        ApplicationSingleton.PaddingSide getMenuListener();
    }

    /**
     * Adds the given items to the end of this adapter.
     *
     * @param items Items to be added
     */
    public void addItems(List<ListItem> items) {
        //Handle startup/cleanup of player
        if (mItems.isEmpty() && !items.isEmpty()) {
            // The player listener is added only on the move from empty to non-empty, matching the
            // constructor, which skips it for an empty list.
            PlayerManager.getInstance().addListener(this);
        }

        // Items are appended to the shared list without notifying the list. The caller must call
        // notifyDataSetChanged to see them.
        mItems.addAll(items);
    }

    /**
     * Set the adapters items to the given ones
     *
     * @param items List of {@link ListItem}
     */
    public void setItems(List<ListItem> items) {
        // Clearing first makes addItems see an empty list, so a non-empty replacement takes the
        // registration path above.
        mItems.clear();
        addItems(items);
    }

    /**
     * @param item     data to be loaded
     * @param vh       {@link ViewHolder} of the view that is going to have the data loaded to.
     * @param position Position of the item in the list
     */
    private void loadAndBind(final ListItem item, final ViewHolder vh, final int position) {
        // Validation comes first, so a layout mismatch throws before any view of the row has been
        // changed.
        validateViews(item, vh);

        //Load Image in Album art: resource, drawable, URL or default
        if (vh.albumArt != null) {
            final int imageRes = item.getImageResId();
            final String artUrl = item.getArtUrl();
            final Drawable drawable = item.getImageDrawable();
            final int defaultRes;
            if (item.getDefaultImageResId() != -1) {
                // An item's own default image takes priority. -1 falls back to the adapter-wide
                // default.
                defaultRes = item.getDefaultImageResId();
            } else {
                defaultRes = mDefaultImageRes;
            }

            // A recycled view that no longer shows a URL image drops its URL tag, so the load it
            // started does not draw over the new image and a later bind of that URL loads again.
            if (imageRes != -1 || drawable != null || TextUtils.isEmpty(artUrl)) {
                vh.albumArt.setTag(null);
            }

            // Sources are tried in this order: resource, drawable, URL, default. For example, an
            // item with both an image resource and an art URL shows the resource and starts no
            // load.
            if (imageRes != -1) {
                vh.albumArt.setImageResource(imageRes);
            } else if (drawable != null) {
                vh.albumArt.setImageDrawable(drawable);
            } else if (!TextUtils.isEmpty(artUrl)) {
                loadImage(vh, artUrl, defaultRes);
            } else {
                vh.albumArt.setImageResource(defaultRes);
            }

            // Image click listener
            if (mItemListener.hasImageClickListener(item, position)) {
                // The art click listener is attached only when the action listener reports one for
                // this item.
                vh.albumArt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemListener.onImageClick(item, position);
                    }
                });
            }
        }

        if (vh.iconNumber != null) {
            // TextView.setText(null) shows empty text, so a null icon number clears the view.
            vh.iconNumber.setText(item.getIconNumber());
        }

        //Load Icon image
        if (vh.icon != null) {
            final int iconRes = item.getIconResId();
            // An icon resource of -1 leaves the icon view's current image in place.
            if (iconRes != -1) {
                vh.icon.setImageResource(iconRes);
            }
        }

        //Load Main Text
        final CharSequence title = item.getTitle();
        // A null title leaves the view's current text, which on a recycled row is the previous
        // item's.
        if (title != null && vh.title != null) {
            vh.title.setText(title);
        }

        // Counter
        final CharSequence counter = item.getCounterText();
        final TextView counterText = vh.counterText;
        // The counter click listener is set even when the item has no counter text, so a tap
        // always reaches the action listener.
        if (vh.counterText != null) {
            if (counter != null) {
                vh.counterText.setText(counter);
            }
            counterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemListener.onCounterClick(item, position, counterText);
                }
            });
        }

        //Touch listeners for Counter Box
        if (vh.decButton != null) {
            vh.decButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN, UP and CANCEL are consumed, so the button keeps receiving the whole
                    // gesture and its own click handling never runs. Other actions, such as MOVE,
                    // return false.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mItemListener.onDecrementTouchDown(item, position, counterText);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mItemListener.onDecrementTouchUp(item, position);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        if (vh.incButton != null) {
            vh.incButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mItemListener.onIncrementTouchDown(item, position, counterText);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mItemListener.onIncrementTouchUp(item, position);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        //Speaker Seekbar
        if (vh.seekBar != null) {
            // The maximum is set before the progress, because ProgressBar clamps progress to the
            // current maximum. A stale smaller maximum would cut the new value short.
            vh.seekBar.setMax(item.getSeekMax());
            final int seekProgress = item.getSeekProgress();
            if (seekProgress != -1) {
                vh.seekBar.setProgress(seekProgress);
            }
            final int seekBarColor = item.getSeekBarColor();
            // An item seek-bar color of -666 leaves the seek bar's existing tint in place.
            if (seekBarColor != -666) {
                SpeakerIconTinter.tintSeekBar(vh.seekBar, seekBarColor);
            }

            vh.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Only touch start and stop are reported. Intermediate progress changes are
                    // ignored, so the listener sees one value per drag at each end.
                    mItemListener.onSeekStart(item, position, seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mItemListener.onSeekStop(item, position, seekBar.getProgress());
                }
            });

            // Assumes a mute button whenever there is a seek bar, which holds for the speaker
            // layout, the only one that fills both.
            vh.muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemListener.onMuteClick(item, position);
                }
            });

            final boolean muted = item.isMuted();
            // Image level 1 when muted and 0 otherwise, so a level-based drawable on the button
            // can switch its icon. applyDisabledState later sets the seek bar's enabled state
            // again.
            vh.muteButton.setImageLevel(muted ? 1 : 0);
            vh.seekBar.setEnabled(!muted);
        }

        //Load Subtitle 1 Text
        if (vh.subtitle1 != null) {
            final String subtitle1 = item.getSubtitle1();
            final int visibility;
            // Visibility is computed here but applied only below. Rows whose item does not hide
            // empty subtitles keep the view's current visibility and text.
            if (subtitle1 != null) {
                vh.subtitle1.setText(subtitle1);
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            if (item.hideEmptySubtitle1()) {
                vh.subtitle1.setVisibility(visibility);
            }

            //Save original text colors
            if (vh.textColors == null) {
                // Taken once per holder, before any custom color is applied, so the layout's own
                // colors can be restored on later binds.
                vh.textColors = vh.subtitle1.getTextColors();
            }
            if (item.useDefaultSubtitle1Color()) {
                vh.subtitle1.setTextColor(vh.textColors);
            } else {
                final int color = item.getSubtitle1Color();
                // A subtitle1 color of -666 keeps the view's current color, which on a recycled
                // row may be the previous item's custom color.
                if (color != -666) {
                    vh.subtitle1.setTextColor(color);
                }
            }
        }

        //Load Subtitle 2 Text
        final String subtitle2 = item.getSubtitle2();
        if (subtitle2 != null && vh.subtitle2 != null) {
            vh.subtitle2.setText(subtitle2);
        }

        //Load Subtitle 3 Text
        final String subtitle3 = item.getSubtitle3();
        if (subtitle3 != null && vh.subtitle3 != null) {
            vh.subtitle3.setText(subtitle3);
        }

        //Load Subtitle 4 Text
        final String subtitle4 = item.getSubtitle4();
        if (subtitle4 != null && vh.subtitle4 != null) {
            vh.subtitle4.setText(subtitle4);
        }

        //Load Info Text
        final String info = item.getInfo();
        if (info != null && vh.info != null) {
            vh.info.setText(info);
        }

        //Context menu: let the listener handle it when no menu resource is given
        if (vh.menuIcon != null) {
            // The choice between the listener and the popup is made at click time. An item with
            // menu resource -1 asks the menu listener to open its own menu, and any other value
            // opens the popup.
            vh.menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getMenuResId() == -1) {
                        if (mMenuListener != null) {
                            mMenuListener.onItemContextClick(v, item, position);
                        }
                    } else {
                        showPopupMenu(v, item, position);
                    }
                }
            });
        }

        //CheckBox Item
        if (vh.checkBox != null) {
            // Only the checked state and tint are bound. No change listener is set, so toggling is
            // handled outside this adapter.
            vh.checkBox.setChecked(item.isChecked());
            final int tint = item.getCheckBoxTint();
            if (tint != -666) {
                setCheckBoxTint(vh.checkBox, tint);
            }
        }

        //Progress bar, hidden for the "no progress" value
        final int progress = item.getProgressValue();
        if (vh.progressBar != null) {
            // -333 hides the bar but keeps its space (INVISIBLE). For the counter-box and speaker
            // layouts, applyDisabledState runs after this and sets the bar's visibility again from
            // the disabled flag.
            if (progress == -333) {
                vh.progressBar.setVisibility(View.INVISIBLE);
            } else {
                vh.progressBar.setProgress(progress);
                vh.progressBar.setVisibility(View.VISIBLE);
            }
        }

        //Audio cue
        if (vh.audioCueView != null) {
            // Audio cue taps report through onAudioCueClick.
            vh.audioCueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemListener.onAudioCueClick(item, position);
                }
            });
        }

        if (vh.button != null) {
            final String buttonText = item.getButtonText();
            if (buttonText != null) {
                vh.button.setText(buttonText);
            }
            // The generic button of the subtext-button layouts also reports through
            // onAudioCueClick, the same callback the audio cue view uses.
            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemListener.onAudioCueClick(item, position);
                }
            });
        }

        // The order matters: the disabled state sets alpha on every view, the title-dim step then
        // overrides the title, and the now-playing and selection updates come last.
        applyDisabledState(vh, item.isDisabled(), item);
        applyTitleAlpha(vh, item.isTitleDimmed());
        updateNowPlayingIcon(vh, item, position);
        updateSelectedState(vh, item, position);

        //Load Count
        if (vh.count != null) {
            // The count shows the one-based position, so row 0 reads "1". After a reorder it stays
            // stale until the list is redrawn.
            vh.count.setText(String.valueOf(position + 1));
        }

        // Click listener for delete button
        if (vh.deleteButton != null) {
            // Delete clicks go to the action listener with the item and position captured at bind
            // time.
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.onDeleteClick(item, position);
                    }
                }
            });
        }
    }
}
