/*
 * Lists featured posts in pages of 20, each shown as a row with artwork, a title and a content
 * subtitle. FeaturedPostsTask fetches a page through rhapsodyService and broadcasts it, and
 * appendResults merges each arriving page into the accumulated resultSet. buildListItems turns
 * posts into rows. For a post that has no content yet, it starts a PostsDetailTask, which later
 * fills that row's subtitle and refreshes the adapter. isTablet decides which content entry
 * becomes the subtitle. onAttach sets rhapsodyService and isTablet, and both tasks and
 * buildListItems use them. Tapping a row broadcasts an intent that opens that post's contents.
 */
package com.solrovia.playfi.rhapsody.ui.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUiManager;
import com.solrovia.playfi.rhapsody.ui.search.RhapsodyListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeaturedFragment extends RhapsodyListFragment {
    /**
     * Holds every page loaded so far. appendResults replaces it with a merged copy, and it
     * survives saved state through saveResultSet and restoreResultSet.
     */
    private RhapsodyPostsResultSet resultSet;

    /**
     * Assigned in onAttach, and used by FeaturedPostsTask and PostsDetailTask while they run in
     * the background.
     */
    protected RhapsodyService rhapsodyService;

    /**
     * Stops the header row from being added again on later builds, and resetHeaderState clears it
     * so the next build can add it once more.
     */
    private boolean headerShown;

    /**
     * Tablets prefer content entry 2 for subtitles and phones prefer entry 1.
     */
    private boolean isTablet;

    @Override
    protected String getLogTag() {
        return "RhapsodyFeaturedFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Posts;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView, so the layout's root element must be a TextView.
        View headerView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)headerView).setText(R.string.No_Content_Message);
        return headerView;
    }

    @Override
    protected int getMaxCount() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Rhapsody_Featured);
    }

    @Override
    protected Object getData() {
        return resultSet;
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Set here so that loaders created later through createLoader, and detail tasks started
        // from buildListItems, have a service to call.
        rhapsodyService = RhapsodyService.getInstance();
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoader(int offset, int limit) {
        // A new task is created for each page, and offset and limit pass straight through to
        // getFeaturedPosts.
        return new FeaturedPostsTask(offset, limit);
    }

    @Override
    protected void handleError(Intent intent) {
        // Reads the status that FeaturedPostsTask puts on the failure broadcast.
        RhapsodyStatus errorCode = (RhapsodyStatus) intent.getSerializableExtra("error_code");
        RhapsodyUiManager.showError(getHostActivity(), errorCode);
    }

    @Override
    protected int appendResults(Intent intent) {
        RhapsodyPostsResultSet incoming = (RhapsodyPostsResultSet) intent.getSerializableExtra("ResultSet");
        if (null != resultSet) {
            // Builds a new set instead of changing the old one: 20 held posts plus 20 incoming
            // give 40 posts, with the incoming page's offset. ArrayUtils.addAll copies whichever
            // side is non-null when the other is null.
            RhapsodyPostsResultSet updated = new RhapsodyPostsResultSet();
            updated.setOffset(incoming.getOffset());
            updated.setPostses(ArrayUtils.addAll(resultSet.getPostses(), incoming.getPostses()));
            resultSet = updated;
        } else {
            resultSet = incoming;
        }
        RhapsodyPosts[] plItems = incoming.getPostses();
        // Returns the size of the new page only, not the merged total: after 20 + 20 it returns
        // 20, and a null array returns 0.
        return null != plItems ? plItems.length : 0;
    }

    @Override
    protected void resetHeaderState() {
        headerShown = false;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.featured_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.featured_success";
    }

    @Override
    protected void saveResultSet(Bundle bundle, String key) {
        bundle.putSerializable(key, resultSet);
    }

    @Override
    protected void restoreResultSet(Bundle bundle, String key) {
        resultSet = (RhapsodyPostsResultSet) bundle.getSerializable(key);
    }


    @Override
    protected void openPostsContents(final AdapterView<?> l, final View v, final int position, final long id, final ListItem item) {
        // Rows without data, or whose data is not a PostsItem, do nothing when tapped.
        if (null != item) {
            if (null != item.getData()) {
                final Object object = item.getData();
                if (object instanceof PostsItem) {
                    final PostsItem postsItem = (PostsItem) object;
                    final Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_id", postsItem.id);
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.posts_name", postsItem.name);
                    // Search stays enabled on the contents screen that opens.
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                    intent.setAction("com.solrovia.playfi.rhapsody.posts_contents_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }


    @Override
    protected List<ListItem> buildListItems(final Object containerObject) {
        // Anything else, including null, is rejected.
        if (!(containerObject instanceof RhapsodyPostsResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyPostsResultSet");
        }
        final List<ListItem> listDataSet = new ArrayList<>();
        final RhapsodyPosts[] plItems = ((RhapsodyPostsResultSet)containerObject).getPostses();
        final int length = null != plItems ? plItems.length : 0;
        // The header needs three things: it has not been shown yet, there is at least one post,
        // and shouldShowHeader returns true. In this class shouldShowHeader returns false, so only
        // a subclass can turn the header on.
        if (!headerShown && length > 0 && shouldShowHeader()) {
            final ListItem listItemHeader = new ListItem(ListItemType.LIST_ITEM_HEADER);
            String featured = getResources().getString(R.string.Rhapsody_Featured_Posts).toUpperCase(Locale.getDefault());
            listItemHeader.setTitle(featured);
            listItemHeader.setSelectable(false);
            listDataSet.add(listItemHeader);
            headerShown = true;
        }
        for (int i = 0; i < length; ++i) {
            final String name = plItems[i].getName();
            final String id = plItems[i].getId();
            // The resized URL is also written back into the post, so the stored result set keeps
            // the thumbnail URL too; any "500x500" in the URL becomes "150x100".
            final String imageUrl = resizeImageUrl(plItems[i].getImage());
            plItems[i].setImage(imageUrl);
            final ListItem listItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
            listItem.setTitle(name);
            listItem.setImageUrl(plItems[i].getImage());
            final PostsItem postsItem = new PostsItem(id, name);
            listItem.setData(postsItem);
            if (null == plItems[i].getContent()) {
                // Content is loaded in the background; show a blank subtitle until it arrives
                new PostsDetailTask(plItems[i], listItem).execute();
                // applyDetail replaces this placeholder only when the fetch succeeds and yields
                // some content text.
                listItem.setSubtitle(" ");
            } else if (null != plItems[i].getContent() && plItems[i].getContent().length > 0) {
                // Tablets use the third content entry, phones the second, falling back to the first
                String contentString = null;
                if (isTablet) {
                    if (plItems[i].getContent().length > 2) {
                        contentString = plItems[i].getContent()[2].getContent();
                    }
                } else {
                    if (plItems[i].getContent().length > 1) {
                        contentString = plItems[i].getContent()[1].getContent();
                    }
                }
                // Falls back to entry 0 when the preferred entry does not exist or its text is
                // null. For example, a tablet post with 2 entries and a phone post with 1 entry
                // both use entry 0.
                if (null == contentString) {
                    contentString = plItems[i].getContent()[0].getContent();
                }
                listItem.setSubtitle(contentString);
            }
            // A post whose content array is empty gets no subtitle at all.
            listDataSet.add(listItem);
        }
        return listDataSet;
    }

    protected boolean shouldShowHeader() {
        // Protected so subclasses can turn on the featured header, which is otherwise never added.
        return false;
    }

    /**
     * The row payload stored in ListItem data, which openPostsContents reads back to build the
     * contents intent.
     */
    private static class PostsItem {
        private final String id;
        private final String name;

        public PostsItem(final String id, final String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * An inner class, so it reads the fragment's rhapsodyService and isTablet and calls
     * refreshAdapter on it. It holds the same post object that sits in the list and the row built
     * from it.
     */
    private class PostsDetailTask extends BackgroundTask<Void, Void, RhapsodyStatus> {
        private final ListItem item;
        private final RhapsodyPosts posts;
        private RhapsodyPosts postsDetail;

        @Override
        protected RhapsodyStatus doInBackground(final Void... params) {
            return fetchPostsDetail(params);
        }

        @Override
        protected void onPostExecute(final RhapsodyStatus result) {
            applyDetail(result);
        }

        PostsDetailTask(final RhapsodyPosts plItem, final ListItem li) {
            this.posts = plItem;
            item = li;
        }

        @Override
        protected int getTaskType() {
            return 2;
        }

        protected RhapsodyStatus fetchPostsDetail(final Void... params) {
            RhapsodyStatus status = RhapsodyStatus.SUCCESS;
            try {
                AppLogger.debug("===============>>>>>>>>>", " ID = " + posts.getId());
                // Fetches the full post by id; only its content array is used afterwards.
                postsDetail = rhapsodyService.getPosts(posts.getId());
            } catch (RhapsodyException e) {
                status = e.getErrorEnum();
            }
            return status;
        }

        protected void applyDetail(final RhapsodyStatus status) {
            if (RhapsodyStatus.SUCCESS == status) {
                if (null != postsDetail) {
                    // Writes the content onto the list's own post object, so a later
                    // buildListItems over that post takes the content branch instead of starting
                    // another fetch.
                    posts.setContent(postsDetail.getContent());
                    if (null != item) {
                        String contentString = null;
                        if (null != posts.getContent() && posts.getContent().length > 0) {
                            // Uses the same entry choice as buildListItems: tablets prefer entry
                            // 2, phones entry 1, and both fall back to entry 0.
                            if (isTablet) {
                                if (posts.getContent().length > 2) {
                                    contentString = posts.getContent()[2].getContent();
                                }
                            } else {
                                if (posts.getContent().length > 1) {
                                    contentString = posts.getContent()[1].getContent();
                                }
                            }
                            if (null == contentString) {
                                contentString = posts.getContent()[0].getContent();
                            }
                        }
                        // The row changes only when some text was found, and refreshAdapter(true)
                        // then redraws the list to show it.
                        if (null != contentString) {
                            item.setSubtitle(contentString);
                            refreshAdapter(true);
                        }
                    }
                } else {
                    // Resetting the content to null means the next buildListItems treats this post
                    // as unloaded and fetches it again.
                    posts.setContent(null);
                }
            } else {
                posts.setContent(null);
            }
        }

    }

    private class FeaturedPostsTask extends BackgroundTask<Void, Void, RhapsodyStatus> {

        /**
         * Shadows the fragment's field and holds only the page this task fetched.
         */
        private RhapsodyPostsResultSet resultSet;
        private final int offset;
        private final int count;

        @Override
        protected RhapsodyStatus doInBackground(final Void... params) {
            return fetchPosts(params);
        }

        @Override
        protected void onPostExecute(final RhapsodyStatus result) {
            broadcastResult(result);
        }

        FeaturedPostsTask(int offset, int count) {
            this.offset = offset;
            this.count = count;
        }

        protected RhapsodyStatus fetchPosts(final Void... params) {
            RhapsodyStatus status = RhapsodyStatus.SUCCESS;
            try {
                resultSet = rhapsodyService.getFeaturedPosts(offset, count);
            } catch (RhapsodyException e) {
                status = e.getErrorEnum();
            }
            return status;
        }

        protected void broadcastResult(final RhapsodyStatus status) {
            if (RhapsodyStatus.SUCCESS == status) {
                final Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyPosts[] content = resultSet.getPostses();
                // Uses the same end-of-data rule as the track loader: 20 posts give NoMoreData
                // false, 13 give true, and a null array gives true.
                intent.putExtra("NoMoreData", 20 != (null != content ? content.length : 0));
                getBroadcastManager().sendBroadcast(intent);
            } else if (RhapsodyStatus.RHAPSODY_NOT_FOUND == status) {
                final Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", new RhapsodyPostsResultSet());
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Every other status goes out on the failure action, where handleError shows it to
                // the user.
                final Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("error_code", status);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    // Requests the smaller thumbnail variant of the artwork
    private String resizeImageUrl(final String imageUrl) {
        // A null URL stays null. The pattern has no regex special characters, so it matches
        // literally, and every occurrence is replaced.
        return null != imageUrl ? imageUrl.replaceAll("500x500", "150x100") : null;
    }

}
