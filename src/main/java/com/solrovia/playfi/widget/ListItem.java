/*
 * Holds one row's settings in plain mutable fields: the constructor fixes the layout and view
 * type, and every other value starts at its default and changes only through setters. Many setters
 * are extra names for one field and forward to its first setter, so each name has the same effect.
 * setText and setProgress pick their target field from the layout type, so the row's layout type
 * decides where those two values land. Apart from setTintState, setters store what they are given,
 * with no range check.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.Drawable;

/**
 * Row model of GenericListAdapter: the layout to inflate, the texts, art and controls it shows and the data it stands
 * for. -1 means "none" for resource ids and values, -666 "no colour", a progress of -333 hides the progress bar.
 */
public class ListItem {

    /**
     * Fixed at construction; setText and setProgress read it to pick the field they write.
     */
    private final ListItemType mLayoutType;
    /**
     * The adapter view type; the one-argument constructor uses the layout type's ordinal, so rows
     * of one layout share a view type unless a caller passes its own number.
     */
    private final int mViewType;
    /**
     * Written by setThemeResId, setStyle, setStyleResId and setTextStyle.
     */
    private int mThemeResId = -1;
    /**
     * Kept as a CharSequence so styled text survives; the subtitles are plain Strings.
     */
    private CharSequence mTitle;
    /**
     * Also receives setText's value on subtext-only rows.
     */
    private String mSubtitle1;
    private String mSubtitle2;
    private String mSubtitle3;
    private String mSubtitle4;
    private String mInfo;
    /**
     * Seven setters write this URL; getArtUrl and getImageUrl both read it.
     */
    private String mArtUrl;
    /**
     * Resource id, drawable and URL are separate fields that can all be set at once; this class
     * does not choose between them.
     */
    private int mImageResId = -1;
    private Drawable mImageDrawable;
    private int mDefaultImageResId = -1;
    /**
     * Written only by setSecondaryIconResId; setIcon(int) and the setIconRes... setters write
     * mImageResId instead.
     */
    private int mIconResId = -1;
    /**
     * A String, so a count such as "12" is stored as text; setCountText also writes it.
     */
    private String mIconNumber;
    private int mMenuResId = -1;
    private CharSequence mCounterText;
    private String mButtonText;
    private boolean mChecked;
    private int mCheckBoxTint = -666;
    private boolean mMuted;
    private int mSeekProgress = -1;
    /**
     * Upper bound for the seek bar, 100 by default; mSeekProgress is not limited to it here.
     */
    private int mSeekMax = 100;
    private int mSeekBarColor = -666;
    /**
     * setProgress writes here for every layout except LIST_ITEM_SPEAKER_SEEKBAR; for example,
     * setProgress(40) on such a row sets this to 40 and leaves mSeekProgress at -1.
     */
    private int mProgressValue = -1;
    private boolean mDisabled;
    private boolean mTitleDimmed;
    /**
     * Selectable by default; setClickable(false) and setNotSelectable(true) both clear it.
     */
    private boolean mSelectable = true;
    private boolean mHideEmptySubtitle1;
    /**
     * Set together with mSubtitle1Color by setSubtitleColor; the colour is stored even when the
     * default is kept.
     */
    private boolean mUseDefaultSubtitle1Color = true;
    private int mSubtitle1Color = -666;
    /**
     * One untyped slot that thirteen getter and setter pairs share; callers cast it back to
     * whatever they stored.
     */
    private Object mData;

    /**
     * For example, a layout type whose ordinal is 3 gives view type 3.
     */
    public ListItem(ListItemType layoutType) {
        this(layoutType, layoutType.ordinal());
    }

    /**
     * Lets a caller give rows of the same layout different view types, or rows of different
     * layouts the same one.
     */
    public ListItem(ListItemType layoutType, int viewType) {
        mLayoutType = layoutType;
        mViewType = viewType;
    }

    public ListItemType getLayoutType() { return mLayoutType; }
    public ListItemType getItemType() { return mLayoutType; }
    public int getViewType() { return mViewType; }

    public int getThemeResId() { return mThemeResId; }
    public void setThemeResId(int themeResId) { mThemeResId = themeResId; }
    public void setStyle(int themeResId) { setThemeResId(themeResId); }
    public void setStyleResId(int themeResId) { setThemeResId(themeResId); }

    public CharSequence getTitle() { return mTitle; }
    public CharSequence getText() { return mTitle; }
    public void setTitle(CharSequence title) { mTitle = title; }
    /** The first text; rows of subtexts only (no title view) show it as their first subtext. */
    public void setText(CharSequence title) {
        // Only these two layouts redirect. For example, setText("Kitchen") on a
        // LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON row sets mSubtitle1 to "Kitchen" and leaves mTitle
        // unchanged, so getText() does not return it.
        if (mLayoutType == ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON || mLayoutType == ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON) {
            // A null value stays null instead of calling toString on it; a styled text loses its
            // spans here, because toString yields a plain String.
            setSubtitle(title == null ? null : title.toString());
        } else {
            setTitle(title);
        }
    }

    /**
     * getSubtitle1, getSubtitle and getSubtext all read the same field.
     */
    public String getSubtitle1() { return mSubtitle1; }
    public String getSubtitle() { return mSubtitle1; }
    public String getSubtext() { return mSubtitle1; }
    /**
     * Every other first-subtitle setter forwards here.
     */
    public void setSubtitle(String subtitle) { mSubtitle1 = subtitle; }
    public void setSubtext(String subtitle) { setSubtitle(subtitle); }
    public void setSubText(String subtitle) { setSubtitle(subtitle); }

    public String getSubtitle2() { return mSubtitle2; }
    /**
     * Four more setter names forward here.
     */
    public void setSecondSubtitle(String subtitle) { mSubtitle2 = subtitle; }
    public void setSecondSubtext(String subtitle) { setSecondSubtitle(subtitle); }
    public void setSecondSubText(String subtitle) { setSecondSubtitle(subtitle); }
    public void setSecondText(String subtitle) { setSecondSubtitle(subtitle); }
    public void setSubtext2(String subtitle) { setSecondSubtitle(subtitle); }

    public String getSubtitle3() { return mSubtitle3; }
    public void setThirdSubtext(String subtitle) { mSubtitle3 = subtitle; }
    public void setThirdText(String subtitle) { setThirdSubtext(subtitle); }

    public String getSubtitle4() { return mSubtitle4; }
    public void setFourthSubtext(String subtitle) { mSubtitle4 = subtitle; }

    public String getInfo() { return mInfo; }
    public void setInfo(String info) { mInfo = info; }
    public void setInfoText(String info) { setInfo(info); }
    /**
     * Reached only through getStatus and setStatus; no other setter writes it.
     */
    private String mStatus;
    public String getStatus() { return mStatus; }
    public void setStatus(String status) { mStatus = status; }

    public String getArtUrl() { return mArtUrl; }
    public void setArtUrl(String artUrl) { mArtUrl = artUrl; }
    public void setImageUrl(String artUrl) { setArtUrl(artUrl); }
    public void setArtworkUrl(String artUrl) { setArtUrl(artUrl); }
    public void setThumbnailUrl(String artUrl) { setArtUrl(artUrl); }
    public void setAlbumArtUrl(String artUrl) { setArtUrl(artUrl); }
    public void setImageUri(String artUrl) { setArtUrl(artUrl); }
    public void setImage(String artUrl) { setArtUrl(artUrl); }

    public int getImageResId() { return mImageResId; }
    public void setImageResId(int imageResId) { mImageResId = imageResId; }
    /**
     * setIcon(int) sets the main image id; the setIcon(Drawable) overload below writes the
     * drawable field instead.
     */
    public void setIcon(int imageResId) { setImageResId(imageResId); }
    public void setIconResId(int imageResId) { setImageResId(imageResId); }
    public void setIconRes(int imageResId) { setImageResId(imageResId); }
    public void setIconResource(int imageResId) { setImageResId(imageResId); }

    public Drawable getImageDrawable() { return mImageDrawable; }
    public void setIcon(Drawable drawable) { mImageDrawable = drawable; }

    public int getDefaultImageResId() { return mDefaultImageResId; }
    /**
     * Three more setter names forward here.
     */
    public void setDefaultImageResId(int resId) { mDefaultImageResId = resId; }
    public void setDefaultImageRes(int resId) { setDefaultImageResId(resId); }
    public void setDefaultArtResId(int resId) { setDefaultImageResId(resId); }
    public void setPlaceholderResId(int resId) { setDefaultImageResId(resId); }

    /**
     * Returns -1 unless setSecondaryIconResId has been called.
     */
    public int getIconResId() { return mIconResId; }

    public String getIconNumber() { return mIconNumber; }
    public void setIconNumber(String iconNumber) { mIconNumber = iconNumber; }

    public int getMenuResId() { return mMenuResId; }
    /**
     * Six more setter names forward here.
     */
    public void setMenuResId(int menuResId) { mMenuResId = menuResId; }
    public void setMenuId(int menuResId) { setMenuResId(menuResId); }
    public void setMenuResource(int menuResId) { setMenuResId(menuResId); }
    public void setContextMenu(int menuResId) { setMenuResId(menuResId); }
    public void setContextMenuId(int menuResId) { setMenuResId(menuResId); }
    public void setContextMenuResId(int menuResId) { setMenuResId(menuResId); }
    public void setPopupMenuResource(int menuResId) { setMenuResId(menuResId); }

    public CharSequence getCounterText() { return mCounterText; }
    public void setCounterText(CharSequence counterText) { mCounterText = counterText; }

    public String getButtonText() { return mButtonText; }
    public void setButtonText(String buttonText) { mButtonText = buttonText; }

    public boolean isChecked() { return mChecked; }
    public void setChecked(boolean checked) { mChecked = checked; }
    public int getCheckBoxTint() { return mCheckBoxTint; }
    public void setCheckBoxTint(int tint) { mCheckBoxTint = tint; }

    public boolean isMuted() { return mMuted; }
    public void setMuted(boolean muted) { mMuted = muted; }
    public int getSeekProgress() { return mSeekProgress; }
    /**
     * Written directly or by setProgress on speaker seek bar rows.
     */
    public void setSeekProgress(int progress) { mSeekProgress = progress; }
    public int getSeekMax() { return mSeekMax; }
    public void setSeekMax(int max) { mSeekMax = max; }
    public int getSeekBarColor() { return mSeekBarColor; }
    public void setSeekBarColor(int color) { mSeekBarColor = color; }

    public int getProgressValue() { return mProgressValue; }
    public void setProgressValue(int progress) { mProgressValue = progress; }

    public boolean isDisabled() { return mDisabled; }
    public void setDisabled(boolean disabled) { mDisabled = disabled; }
    /**
     * Stores the inverse: setEnabled(true) gives isDisabled() == false.
     */
    public void setEnabled(boolean enabled) { setDisabled(!enabled); }

    public boolean isTitleDimmed() { return mTitleDimmed; }
    public void setDimmed(boolean dimmed) { mTitleDimmed = dimmed; }

    public boolean isSelectable() { return mSelectable; }
    public void setSelectable(boolean selectable) { mSelectable = selectable; }
    public void setClickable(boolean selectable) { setSelectable(selectable); }
    /**
     * Stores the inverse: setNotSelectable(true) gives isSelectable() == false.
     */
    public void setNotSelectable(boolean notSelectable) { setSelectable(!notSelectable); }

    /**
     * Despite its name, this only reports the flag; it hides nothing.
     */
    public boolean hideEmptySubtitle1() { return mHideEmptySubtitle1; }
    public void setHideEmptySubtitle1(boolean hide) { mHideEmptySubtitle1 = hide; }

    public boolean useDefaultSubtitle1Color() { return mUseDefaultSubtitle1Color; }
    public int getSubtitle1Color() { return mSubtitle1Color; }
    /** Subtitle colour: the layout's own when useDefault, else the given one. */
    public void setSubtitleColor(boolean useDefault, int color) {
        mUseDefaultSubtitle1Color = useDefault;
        mSubtitle1Color = color;
    }
    /**
     * This two-argument form sets the subtitle colour, whereas the one-argument setTextColor(int)
     * sets the seek bar colour.
     */
    public void setTextColor(boolean useDefault, int color) { setSubtitleColor(useDefault, color); }

    public String getImageUrl() { return mArtUrl; }
    /**
     * Stores into mInfo; setCountText below stores into mIconNumber.
     */
    public void setActionText(String text) { setInfo(text); }
    public void setCountText(String count) { setIconNumber(count); }
    public void setSecondaryIconResId(int iconResId) { mIconResId = iconResId; }
    public void setTextStyle(int themeResId) { setThemeResId(themeResId); }
    public void setContextMenuEnabled(int menuResId) { setMenuResId(menuResId); }
    /**
     * The two setContextMenuEnabled overloads are chosen by argument type: an int sets the menu
     * resource, a boolean sets selectability.
     */
    public void setContextMenuEnabled(boolean enabled) { setSelectable(enabled); }
    /**
     * Goes through setEnabled, so setPlayEnabled(false) sets the disabled flag to true.
     */
    public void setPlayEnabled(boolean enabled) { setEnabled(enabled); }
    public void setGreyedOut(boolean greyedOut) { setDisabled(greyedOut); }
    public void setLocked(boolean locked) { setDimmed(locked); }
    public void setProgressVisible(boolean visible) { setDisabled(visible); }
    public void setShowProgress(boolean visible) { setDisabled(visible); }
    public void setLoadingStyle(boolean loading) { setDimmed(loading); }
    /** Speaker level rows: the level; progress rows: the progress (0 to 100). */
    public void setProgress(int progress) {
        // For example, setProgress(70) on a LIST_ITEM_SPEAKER_SEEKBAR row sets mSeekProgress to 70
        // and leaves mProgressValue at -1; any other layout gets the reverse.
        if (mLayoutType == ListItemType.LIST_ITEM_SPEAKER_SEEKBAR) {
            setSeekProgress(progress);
        } else {
            setProgressValue(progress);
        }
    }
    /** Speaker level rows take the colour for their bar. */
    public void setTextColor(int color) { setSeekBarColor(color); }

    /** Row hints that this adapter's layouts have no view for; kept with the row. */
    private int mItemFlags;
    private int mDefaultPosition = -1;
    private int mLayoutId = -1;
    private Drawable mInfoIcon;
    private boolean mHighlighted;
    private boolean mWarningShown;
    private boolean mIconVisible = true;
    private int mIconTint = -666;
    public void setItemFlags(int flags) { mItemFlags = flags; }
    public void setDefaultPosition(int position) { mDefaultPosition = position; }
    public void setLayoutId(int layoutId) { mLayoutId = layoutId; }
    public void setInfoIcon(Drawable icon) { mInfoIcon = icon; }
    public void setHighlighted(boolean highlighted) { mHighlighted = highlighted; }
    public void setWarningShown(boolean shown) { mWarningShown = shown; }
    public void setIconVisible(boolean visible) { mIconVisible = visible; }
    /**
     * The tint passed in is dropped when useDefault is true: setTintState(true, 5) stores -666,
     * and setTintState(false, 5) stores 5.
     */
    public void setTintState(boolean useDefault, int tint) { mIconTint = useDefault ? -666 : tint; }
    public void setIconForegroundColor(boolean useDefault, int color) { setTintState(useDefault, color); }

    public Object getData() { return mData; }
    /**
     * Every data getter returns this one field and every data setter forwards here, so the last
     * call wins whichever name it used.
     */
    public void setData(Object data) { mData = data; }
    public Object getTag() { return mData; }
    public void setTag(Object data) { setData(data); }
    public Object getPayload() { return mData; }
    public void setPayload(Object data) { setData(data); }
    public Object getItemData() { return mData; }
    public void setItemData(Object data) { setData(data); }
    public Object getItem() { return mData; }
    public void setItem(Object data) { setData(data); }
    public Object getItemObject() { return mData; }
    public void setItemObject(Object data) { setData(data); }
    public Object getItemInfo() { return mData; }
    public void setItemInfo(Object data) { setData(data); }
    public Object getValue() { return mData; }
    public void setValue(Object data) { setData(data); }
    public Object getExtra() { return mData; }
    public void setExtra(Object data) { setData(data); }
}
