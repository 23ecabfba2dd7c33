/*
 * Shows predictive search results for one query, which comes from the fragment arguments and can
 * be replaced later through search(). createTask supplies a PredictiveSearchTask, which calls
 * iHeartRadio.search with the fragment's current query and page size and reports back by
 * broadcasting the success action with the result set, or the fail action with an error code. For
 * display it picks a top-hit row out of the result set by matching its id and bolds the query
 * inside row titles. Activating one of six item data kinds broadcasts a more-results request
 * carrying a result type and the query.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.iheartradio.ui.results.AbstractSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.results.StationListFragment;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.ContentType;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.CatalogType;
import com.solrovia.playfi.sdk.iheartradio.ImageUrlBuilder.ImageSize;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.ShowRestValue;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.Locale;

/**
 * Fragment showing the predictive search results for the current query.
 */
public class PredictiveSearchResultFragment extends AbstractSearchResultsFragment {
	/**
	 * Query to search for and highlight; set from the search_query argument in onCreate and
	 * replaced by search(). It is read by the background task when it runs and sent with every
	 * more-results broadcast.
	 */
	private String searchQuery;
    /**
     * Taken from the is_search argument and false when there are no arguments. Returned by
     * hasNumericIds, which gates the station, talk show and featured station top hits.
     */
    private boolean searchMode;

    @Override
    protected int getViewType() {
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		AppLogger.debug(TAG, "onCreate [" + this + "]");
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Without arguments both fields keep their defaults: a null query and searchMode false.
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			searchQuery = bundle.getString("com.solrovia.playfi.iheartradio.extra.search_query");
            searchMode = bundle.getBoolean("com.solrovia.playfi.iheartradio.extra.is_search");
		}
	}

	@Override
	protected View createEmptyView(final LayoutInflater inflater) {
		TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
		emptyView.setText(R.string.IHeartRadio_No_Results_Found);

		return emptyView;
	}

    @Override
    protected int getProgressLayoutResId() {
        return R.layout.rhapsody_list_search_progress;
    }

	@Override
	protected BackgroundTask createTask(final int pageNumber, final int countPerPage) {
		// The page number is not used, so each run fetches a single page. countPerPage is handed
		// to the task.
		return new PredictiveSearchTask(countPerPage);
	}

    /**
     * deliverResult broadcasts this action on success, and the getFailAction one on failure,
     * through getBroadcastContext.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.search_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.iheartradio.search_fail";
    }

    @Override
    protected int getRowsPerSection() {
        return 3;
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioPredictiveSearchResultFragment";
    }

    /**
     * Starts a new search when the term is longer than one character.
     * @param entitySearchTerm Search parameter text.
     */
	public void search(String entitySearchTerm) {
		// Terms of zero or one character are ignored, leaving the current items, query and results
		// untouched.
		if (entitySearchTerm.length() > 1) {
			clearItems();
			searchQuery = entitySearchTerm;
			// Drops the inherited result set together with the items, so nothing from the previous
			// query is kept when reloadResults runs.
			searchResults = null;
			reloadResults();
		}
	}

    @Override
    protected void onItemActivated(AdapterView<?> listView, View view, int position, long id, ListItem item) {
        super.onItemActivated(listView, view, position, id, item);
        Object itemData = item.getData();

        // Only six item data classes lead to a broadcast; each maps to one ResultType whose
        // ordinal is sent with the current query under the more_results_fragment action, so a
        // receiver must decode it with the same ResultType order. Any other data gets only the
        // base handling.
        Intent intent = null;

        // UnusedEmptyItem requests stations, UnusedHeaderItem albums, UnusedSectionItem tracks,
        // UnusedFooterItem artists, UnusedDividerItem featured stations and UnusedDisplayItem
        // podcasts.
        if (itemData instanceof StationListFragment.UnusedEmptyItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_STATION.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (itemData instanceof StationListFragment.UnusedHeaderItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_ALBUM.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (itemData instanceof StationListFragment.UnusedSectionItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_TRACK.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (itemData instanceof StationListFragment.UnusedFooterItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_ARTIST.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (itemData instanceof StationListFragment.UnusedDividerItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_FEATURED_STATION.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (itemData instanceof StationListFragment.UnusedDisplayItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", ResultType.TYPE_PODCAST.ordinal());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        }

        // Still null when the data matched none of the classes above, so nothing is sent.
        if(intent != null){
            getBroadcastContext().sendBroadcast(intent);
        }
	}

    @Override
    protected boolean showsTopHit() {
        return true;
    }

    @Override
    protected ListItem buildTopHitItem(SearchSuperSet searchSet) {
		// Finds the top hit by comparing getTopHitId with the ids in the list for the set's object
		// type and builds one row for the first match, with small art from ImageUrlBuilder for
		// that catalog type and a title bolded by makeTitle. Returns null when that list is null,
		// nothing matches or the type has no case.
		ContentType type = searchSet.getObjectType();

		ListItem item = null;

        switch (type) {
		case STATION: {
			// Stations, talk shows and featured stations are considered only when hasNumericIds is
			// true, which is search mode; artists and tracks are matched regardless.
			if (searchSet.getStations() != null && hasNumericIds()) {
				for (Station st : searchSet.getStations()) {
					if (st.getStationId() == searchSet.getTopHitId()) {
						item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_STATION.ordinal());
                        item.setTitle(makeTitle(st.getName()));
                        item.setSubtitle(st.getDescription());
						String artUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(st.getStationId()), CatalogType.TYPE_LIVE_STATION, ImageSize.SIZE_SMALL);
						item.setArtUrl(artUrl);
						item.setData(new StationListFragment.LiveRadioItem(st.getStationId(), st.getName(), artUrl));
						// Leaves only the for loop at the first match; the break after the block
						// then leaves the switch.
						break;
					}
				}
			}
		}
			break;
		case ARTIST: {
			if (searchSet.getArtists() != null) {
				for (Artist a : searchSet.getArtists()) {
					if (a.getArtistId() == searchSet.getTopHitId()) {
						item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ResultType.TYPE_ARTIST.ordinal());
						item.setTitle(makeTitle(a.getArtistName()));
						String artUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(a.getArtistId()), CatalogType.TYPE_ARTIST, ImageSize.SIZE_SMALL);
						item.setArtUrl(artUrl);
						item.setData(new StationListFragment.ArtistItem(a.getArtistId(), a.getArtistName(), a.getLink()));
						break;
					}
				}
			}
		}
			break;
		case TALK_SHOW: {
			if (searchSet.getTalkShows() != null && hasNumericIds()) {
				for (ShowRestValue r : searchSet.getTalkShows()) {
					if (r.getId() == searchSet.getTopHitId()) {
						item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_PODCAST.ordinal());
						item.setTitle(makeTitle(r.getTitle()));
                        item.setSubtitle(r.getDescription());
						String artUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(r.getId()), CatalogType.TYPE_PODCASTS, ImageSize.SIZE_SMALL);
						item.setArtUrl(artUrl);
						item.setData(new StationListFragment.PodcastItem(r.getId(), r.getTitle(), r.getImagePath(), r.getDescription()));
						break;
					}
				}
			}
		}
			break;
		case FEATURED_STATION: {
			if (searchSet.getFeaturedStations() != null && hasNumericIds()) {
				for (Station st : searchSet.getFeaturedStations()) {
					if (st.getStationId() == searchSet.getTopHitId()) {
						item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_FEATURED_STATION.ordinal());
						item.setTitle(makeTitle(st.getName()));
						item.setSubtitle(st.getDescription());
						String artUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(st.getStationId()), CatalogType.TYPE_FEATURED_STATION, ImageSize.SIZE_SMALL);
						item.setArtUrl(artUrl);
						// The station id is passed twice, once as a number and once in its string
						// form.
						item.setData(new StationListFragment.FeaturedStationItem(st.getStationId(), String.valueOf(st.getStationId()), st.getName(), artUrl,
								st.getStationType(), -1L));
						break;
					}
				}
			}
		}
			break;
		case TRACK: {
			if (searchSet.getTracks() != null) {
				for (Track t : searchSet.getTracks()) {
					if (t.getTrackId() == searchSet.getTopHitId()) {
						item = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ResultType.TYPE_TRACK.ordinal());
						item.setTitle(makeTitle(t.getTitle()));
						item.setSubtitle(t.getArtist());
						String artUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(t.getTrackId()), CatalogType.TYPE_TRACK, ImageSize.SIZE_SMALL);
						item.setArtUrl(artUrl);
						item.setData(new StationListFragment.TrackItem(t.getTrackId(), t.getTitle(), t.getImagePath(), t.getArtistName()));
						break;
					}
				}
			}
		}
			break;
		default:
			break;
		}

		return item;
	}

	@Override
	protected CharSequence makeTitle(final String title) {
		final Spannable newTitle = new SpannableString(title);
		final String name = title;
		final String term = searchQuery;
		// Finds the first case-insensitive occurrence of the query in the title, lowercasing both
		// with the default locale, and bolds that span. Example: title "Rock Nation" with query
		// "roc" gives start 0 and end 3, so "Roc" is bold; a title that does not contain the query
		// comes back with no span.
		int start = name.toLowerCase(Locale.getDefault()).indexOf(term.toLowerCase(Locale.getDefault()));

		if (start != -1) {
			int end = start + term.length();
			// A null family, size -1 and null colors leave those attributes unset, so only the
			// bold style is applied.
			newTitle.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, null, null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return newTitle;
	}

	@Override
	protected boolean hasNumericIds() {
        return searchMode;
	}

	/**
	 * Background task to perform a predictive search.
	 */
	private class PredictiveSearchTask extends BackgroundTask {
		/**
		 * Page size for the single search request, fixed at construction.
		 */
		private int countPerPage;
		/**
		 * Set by performSearch; stays null if the call throws or returns null, and deliverResult
		 * then sends an empty SearchSuperSet on success.
		 */
		private SearchSuperSet result;

        protected IHeartRadioResult performSearch(Void... params) {
            IHeartRadioResult searchResult = IHeartRadioResult.SUCCESS;
			try {
				// Uses the fragment's searchQuery as it is when this line runs, not a copy taken
				// when the task was created.
				result = iHeartRadio.search(searchQuery, countPerPage);
			} catch (IHeartRadioException ex) {
                // The error enum carried by the exception becomes the task's outcome; the result
                // field keeps its earlier value.
                searchResult = ex.getIHeartRadioErrorEnum();
			}

            return searchResult;
		}

		/**
		 * Deliver results.
		 */
        protected void deliverResult(IHeartRadioResult result) {

			// The parameter shadows the field of the same name, so this.result is the search data
			// and result is the outcome.
			if (result == IHeartRadioResult.SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(getSuccessAction());
                if (this.result == null) {
                    // A successful call with no data still broadcasts an empty set rather than
                    // null.
                    this.result = new SearchSuperSet();
                }
				intent.putExtra("ResultSet", this.result);
				// NoMoreData is always true, in line with createTask fetching a single page.
				intent.putExtra("NoMoreData", true);
				getBroadcastContext().sendBroadcast(intent);

			} else {
				Intent intent = new Intent();
				intent.setAction(getFailAction());
				// The failure broadcast carries only the error enum, no result set.
				intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
				getBroadcastContext().sendBroadcast(intent);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Expects the IHeartRadioResult that runInBackground returns from performSearch.
			deliverResult((IHeartRadioResult) result);
		}

        @Override
        protected Object runInBackground(Object[] params) {
            // params are cast to Void[] only to fit performSearch's signature; performSearch does
            // not read them.
            return performSearch((Void[]) params);
        }

        /**
         * Only the page size is captured; the query is read from the fragment when the search
         * runs.
         */
        PredictiveSearchTask(int countPerPage) {
			this.countPerPage = countPerPage;
		}
	}
}
