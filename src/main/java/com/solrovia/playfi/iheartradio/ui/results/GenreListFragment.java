/*
 * Lists iHeartRadio genres, leaving the actual fetch to the abstract fetchGenres(). createLoadTask
 * starts a GenreLoadTask that calls fetchGenres() off the UI thread and broadcasts either a
 * success intent carrying the GenreDataSet or a failure intent. getResultCount reads that set from
 * the success intent and caches it in genreData, which getLoadedData, saveData and restoreData
 * also use. setParameter turns a GenreDataSet into text rows that each carry a GenreItem. Tapping
 * a row broadcasts the genre's id and name under the genre-contents action.
 */
package com.solrovia.playfi.iheartradio.ui.results;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.Genre;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base iHeartRadio Fragment class that renders iHeartRadio Genres available to the user.  Subclasses must override the 'fetchGenres()' method.
 */

abstract public class GenreListFragment extends ItemListFragment {

	protected IHeartRadioManager iHeartRadio;
	/**
	 * Holds the last loaded set. getResultCount and restoreData write it; getLoadedData and
	 * saveData read it. It stays null until one of those two writers has run.
	 */
	private GenreDataSet genreData;

	@Override
	protected Drawable getActionBarIcon() {
		return ApplicationSingleton.getInstance().combineImages(getResources(), R.drawable.generic_noskin_ic_arrow_back_small, R.drawable.iheartradio_ab_main_icon);
	}

	@Override
    public void onAttach(Context context) {
		super.onAttach(context);
		iHeartRadio = IHeartRadioManager.getInstance();
	}

	@Override
	protected List<ListItem> setParameter(Object param) {
		List<ListItem> list = new ArrayList<ListItem>();

		if (param != null) {
			Genre[] genres = ((GenreDataSet) param).getGenreInfo();

			int n = 0;
			if (genres != null) {
				n = genres.length;
			}

			for (int i = 0; i < n; i ++)
			{
				// Null entries are skipped, so the list can be shorter than the array: three
				// genres with one null give two rows.
				if (genres[i] != null)
				{
					final String genreName = genres[i].getGenreName();
					final int genreId = genres[i].getGenreId();

					ListItem item = new ListItem (ListItemType.LIST_ITEM_TEXT);
					item.setTitle(genreName);
					// The GenreItem payload is what onItemActivated checks for and reads the id
					// and name from.
					item.setItemData(new GenreItem(genreId,genreName));
					list.add(item);
				}
			}
		}

		return list;
	}
	
	@Override
	protected void onItemActivated(AdapterView<?> p, View v, int position, long id, ListItem li) {
		// Rows without a GenreItem payload, and null rows, are ignored, so taps on them send
		// nothing.
		if ((li != null) && (li.getItemData() instanceof GenreItem)) {
            GenreItem item = (GenreItem) (li.getItemData());
			Intent i = new Intent();
			i.putExtra("com.solrovia.playfi.iheartradio.extra.genre_id", item.getGenreId());
			i.putExtra("com.solrovia.playfi.iheartradio.extra.genre_name", item.getGenreName());
			i.setAction(getGenreContentsAction());
			getBroadcastManager().sendBroadcast(i);
		}
	}

	private String getGenreContentsAction() {
		return "com.solrovia.playfi.iheartradio.genre_contents_fragment";
	}

	@Override
	protected View createEmptyView (LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)view).setText(R.string.Rhapsody_No_Stations_Found);
		return view;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected int getNoMoreDataTextResId() {
		return R.string.Rdio_No_More_Data;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_IHeartRadio;
	}

	@Override
	protected int getItemsPerLoad() {
		// Only a batch size reported to the base class: createLoadTask ignores skip and batchSize,
		// so every genre arrives in one load.
		return 20;
	}

	@Override
	protected Object getLoadedData() {
		return genreData;
	}

	@Override
	protected void onLoadFailed(Intent i) {
		Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	// Must be overridden by subclasses; returns the genres to list.
	protected abstract GenreDataSet fetchGenres() throws IHeartRadioException;

	@Override
	protected BackgroundTask createLoadTask(int skip, int batchSize) {
		// The skip and batchSize arguments are not used, because fetchGenres() has no paging
		// parameters.
		return new GenreLoadTask();
	}

	@Override
	protected int getResultCount(Intent i) {
		int size = 0;

		// The chained assignment caches the set even when it is null, so a success intent without
		// a "ResultSet" extra clears genreData and returns 0. Twelve genres return 12.
		GenreDataSet dataSet = genreData = (GenreDataSet)i.getSerializableExtra("ResultSet");
		if (dataSet != null) {
			Genre[] genres = dataSet.getGenreInfo();

			if (genres != null) {
				size = genres.length;
			}
		}

		return size;
	}

	@Override
	protected void saveData(Bundle outState, String key) {
		// Saving the cached set under the caller's key lets restoreData bring it back when the
		// fragment is recreated, without fetching again.
		outState.putSerializable(key, genreData);
	}

	@Override
	protected void restoreData(Bundle savedInstanceState, String key) {
		genreData = (GenreDataSet)savedInstanceState.getSerializable(key);
	}

	@Override
	protected String getLogTag() {
		return "IHeartRadioAbsGenreFragment";
	}

	private static class GenreItem {
		private int genreId;
		private String genreName;

		public GenreItem (final int id, final String name) {
			genreId = id;
			genreName = name;
		}

		public int getGenreId() {
			return genreId;
		}

		public String getGenreName() {
			return genreName;
		}
	}

	private class GenreLoadTask extends BackgroundTask {

		/**
		 * Written on the background thread by loadGenres, then read by broadcastResult when the
		 * task completes.
		 */
		private GenreDataSet result;

		@Override
		protected Object runInBackground (Object[] params) {
			return loadGenres((Void[])params);
		}

		/**
		 * Returns SUCCESS when fetchGenres() returns normally, even if it returns null. An
		 * IHeartRadioException is printed and turned into a null result, which broadcastResult
		 * treats as failure.
		 */
		protected IHeartRadioResult loadGenres(Void... params) {
			IHeartRadioResult res;

			res = IHeartRadioResult.SUCCESS;
			try {
				result = fetchGenres();
			} catch (IHeartRadioException e) {
				e.printStackTrace();
				res = null;
			}

			return res;
		}

		@Override
		protected void onTaskComplete(Object result) {
			broadcastResult((IHeartRadioResult)result);
		}
		
		protected void broadcastResult(IHeartRadioResult result) {
			// Only SUCCESS takes this branch, so the null returned after an exception goes to the
			// failure branch.
			if (result == IHeartRadioResult.SUCCESS) {
				Intent i = new Intent();
				i.setAction(getSuccessAction());
				i.putExtra("ResultSet", this.result);
				// Always true, because the whole genre set comes back in one fetch.
				i.putExtra("NoMoreData", true);
				getBroadcastManager().sendBroadcast(i);
			}
			else {
				Intent i = new Intent();
				i.setAction(getFailureAction());
				// On this path result is null when it came from loadGenres, so the error-code
				// extra is null.
				i.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
				getBroadcastManager().sendBroadcast(i);
			}
		}
	}
}
